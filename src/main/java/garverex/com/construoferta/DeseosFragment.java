/*
 * Fetches the signed-in person's favourites from the server and shows them as a vertical list,
 * opening a detail screen or a web page when a row is tapped. onCreate reads the Person from
 * SessionManagment and starts the GET request. onViewCreated builds the RecyclerView and, once per
 * fragment instance, the deseos list and its AdaptadorDeseos. The response handler appends to that
 * same list and then notifies the adapter, so it depends on onViewCreated having already created
 * deseos and adaptador. Row clicks map the clicked row's position back to its Deseo entry and
 * route on tipoContenido.
 */
package garverex.com.construoferta;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import garverex.com.construoferta.Adapter.AdaptadorDeseos;
import garverex.com.construoferta.Modelo.Deseo;
import garverex.com.construoferta.Modelo.Person;
import garverex.com.construoferta.Utilidades.DividerItemDecoration;
import garverex.com.construoferta.Utilidades.SessionManagment;
import garverex.com.construoferta.Utilidades.ShareHelper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeseosFragment extends Fragment {

    /**
     * Session person read in onCreate; Email and mecanismo form the request path, and mecanismo is
     * passed on to the detail screen.
     */
    Person person;

    private RecyclerView contenedorDeseos;
    AdaptadorDeseos adaptador;
    /**
     * List the adapter displays, filled in place by the response handler; the adapter and handler
     * must share this one instance for notifyDataSetChanged to show the new rows.
     */
    private ArrayList<Deseo> deseos;
    LinearLayoutManager mLayoutManager;
    ProgressDialog progressdialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_deseos, container, false);

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.appbar);

        return inflater.inflate(R.layout.fragment_deseos, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        contenedorDeseos = (RecyclerView) getView().findViewById(R.id.contenedorDeseos);

        TextView textView = (TextView) getView().findViewById(R.id.textView);
        textView.setTextColor(getResources().getColor(R.color.white));


        this.mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);

        contenedorDeseos.setLayoutManager(this.mLayoutManager);
        // Item decoration and animator are added on every view creation, because the RecyclerView
        // is new each time.
        contenedorDeseos.addItemDecoration(new DividerItemDecoration(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL));
        contenedorDeseos.setItemAnimator(new DefaultItemAnimator());

        // A view made again without onCreate keeps the list and adapter that the request fills.
        if (adaptador == null) {
            deseos = new ArrayList<Deseo>();
            adaptador = new AdaptadorDeseos(deseos);
        }
        contenedorDeseos.setAdapter(adaptador);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SessionManagment sessionManagment = new SessionManagment();
        person = sessionManagment.GetPersonSession(getActivity().getApplicationContext());

        // The fetch starts in onCreate, so it runs once per fragment instance and not each time
        // the view is rebuilt.
        ObtenerListaDeseos();
    }

    private void ObtenerListaDeseos() {
        // Email and mecanismo become the last two path segments; for example, a mecanismo of "app"
        // ends the path with "/app".
        String url = "http://portal.example/api/v1/favorito/" + person.Email + "/" + person.mecanismo;
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        // The activity is captured so the progress dialog is only shown while attached.
        final Activity activity = getActivity();

        if(activity != null){
            pDialog.setMessage("Cargando favoritos...");
            pDialog.show();
        }

        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                if(getActivity() != null)
                    pDialog.dismiss();

                try {

                    // Each entry must have all six fields. A missing one throws JSONException and
                    // ends the loop, leaving earlier entries in deseos but skipping
                    // notifyDataSetChanged and the click listener below.
                    JSONArray lista = response.getJSONArray("deseos");

                    for (Integer i = 0; i < lista.length(); i += 1) {
                        JSONObject entidad = lista.getJSONObject(i);

                        Integer id = entidad.getInt("id");
                        Integer idusuario = entidad.getInt("idusuarioapp");
                        Integer idcontenido = entidad.getInt("idcontenido");
                        String tipocontenido = entidad.getString("tipocontenido");
                        String descripcion = entidad.getString("descripcion");
                        String url = entidad.getString("url");

                        deseos.add(new Deseo(id, idusuario, idcontenido, tipocontenido, descripcion, url));
                    }

                    // The click listener is set only after a successful parse, so on a parse
                    // failure the rows have no click handling.
                    adaptador.notifyDataSetChanged();
                    adaptador.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            ShareHelper shareHelper = new ShareHelper();


                            Log.d("clickDeseos", "deseos");
                            // The clicked row's child position is used as its index into deseos,
                            // which holds entries in the order the server returned them.
                            Deseo entry = deseos.get(contenedorDeseos.getChildPosition(v));
                            // inmuebles and clasificados both open DetalleProyectoActivity with
                            // the same extras. The four web types open a page through ShareHelper,
                            // and any other tipoContenido does nothing.
                            if (entry.tipoContenido.equals("inmuebles")){
                                Intent detalleProyecto = new Intent(getActivity(), DetalleProyectoActivity.class);
                                detalleProyecto.putExtra("mecanismo", person.mecanismo);
                                detalleProyecto.putExtra("proyectoid", entry.IdContenido);
                                startActivity(detalleProyecto);
                            }

                            if (entry.tipoContenido.equals("clasificados")){
                                Intent detalleProyecto = new Intent(getActivity(), DetalleProyectoActivity.class);
                                detalleProyecto.putExtra("mecanismo", person.mecanismo);
                                detalleProyecto.putExtra("proyectoid", entry.IdContenido);
                                startActivity(detalleProyecto);
                            }

                            if (entry.tipoContenido.equals("noticias")){
                                // Only news links carry the content id; the other web types open
                                // fixed listing pages.
                                shareHelper.abrirURL("http://www.portal.example/articulodet/"+entry.IdContenido+"/show", getActivity().getApplicationContext());
                            }

                            if (entry.tipoContenido.equals("materiales")){
                                shareHelper.abrirURL("http://www.portal.example/materiales", getActivity().getApplicationContext());
                            }

                            if (entry.tipoContenido.equals("constructoras")){
                                shareHelper.abrirURL("http://www.portal.example/constructoras", getActivity().getApplicationContext());
                            }

                            if (entry.tipoContenido.equals("inmobiliarias")){
                                shareHelper.abrirURL("http://www.portal.example/inmobiliarias", getActivity().getApplicationContext());
                            }

                        }
                    });

                } catch (JSONException e) {
                    Log.d("error",e.getMessage());
                    // The failure dialog and dismissal happen only while attached; a detached
                    // fragment leaves the progress dialog as it is.
                    if(getActivity() != null) {
                        new AlertDialog.Builder(DeseosFragment.this.getActivity())
                                .setTitle("Reporte").setMessage("Ocurrió un error al cargar las constructoras")
                                .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }).show();
                        pDialog.dismiss();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures show a connection dialog, then close the progress
                // dialog, but only while the fragment is attached.
                if(getActivity() != null) {
                    new AlertDialog.Builder(DeseosFragment.this.getActivity())
                            .setTitle("Registro de usuario").setMessage("Existe problemas con la conexión a internet")
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).show();

                    pDialog.dismiss();
                }
            }
        });

        // Queued without a tag, unlike the requests in CuentaFragment.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
}
