/*
 * Lists real-estate agencies in a RecyclerView. onCreate takes mecanismo and a Person from the
 * arguments, falls back to the session Person when its Email is empty, and starts a Volley GET
 * when a connection is present. onViewCreated builds the list and adapter, and with no connection
 * it fills them from a bundled raw JSON file instead. Both loaders parse the same "entidad" array
 * into Entidad objects and then notify the adapter. The network response is delivered later, so it
 * depends on onViewCreated having created entidadades and adaptador first. The five navigation
 * icons behave as on the home screen.
 */
package garverex.com.construoferta;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import garverex.com.construoferta.Adapter.AdaptadorInmobiliarias;
import garverex.com.construoferta.Modelo.Entidad;
import garverex.com.construoferta.Modelo.Person;
import garverex.com.construoferta.Utilidades.DividerItemDecoration;
import garverex.com.construoferta.Utilidades.GeneralUtilities;
import garverex.com.construoferta.Utilidades.SessionManagment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link InmobiliariasFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InmobiliariasFragment extends Fragment {

    /**
     * Vertical list bound to adaptador, configured in onViewCreated.
     */
    private RecyclerView contenedorInmobiliarias;
    /**
     * Backing list for adaptador. Both loaders append to it and then call notifyDataSetChanged; it
     * is recreated empty each time the view is created.
     */
    private ArrayList<Entidad> entidadades;
    AdaptadorInmobiliarias adaptador;
    ProgressDialog progressdialog;
    LinearLayoutManager mLayoutManager;

    /**
     * Access mode from the arguments; "anonimo" gates profile and favourites, and it is handed to
     * the adapter and every screen opened from here.
     */
    String mecanismo;
    Person person;

    ImageView btnperfil;
    ImageView btnfavoritos;
    ImageView btnbuscador;
    ImageView btnmapa;
    ImageView btnconstructoras;

    public InmobiliariasFragment() {
        // Required empty public constructor
    }

    /**
     * The Person is stored as a Serializable so it can travel in the arguments Bundle. onCreate
     * casts it back and expects it to be non-null.
     */
    public static InmobiliariasFragment newInstance(String mecanismo,Person _person) {
        InmobiliariasFragment fragment = new InmobiliariasFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mecanismo",mecanismo);
        bundle.putSerializable("person", _person);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mecanismo = getArguments().getString("mecanismo");
        person = (Person) getArguments().getSerializable("person");

        // An argument Person with an empty Email is replaced by the one kept in the session. A
        // null person or Email would fail at this check.
        if(person.Email.isEmpty()) {
            SessionManagment sessionmg = new SessionManagment();
            person = sessionmg.GetPersonSession(getActivity().getApplicationContext());
        }

        // Online loading starts here, before the view exists. The offline path is taken in
        // onViewCreated, so at most one loader runs per creation, chosen by separate connection
        // checks.
        if (GeneralUtilities.verificaConexion(getActivity().getApplicationContext())) {
            ObtenerInmobiliarias();
        }
    }

    @Override
    public void onViewCreated(View view,Bundle savedInstanceState) {

        btnperfil = (ImageView)getView().findViewById(R.id.btnperfil);
        btnfavoritos = (ImageView)getView().findViewById(R.id.btnfavoritos);
        btnbuscador = (ImageView)getView().findViewById(R.id.btnbuscador);
        btnmapa = (ImageView)getView().findViewById(R.id.btnmapa);
        btnconstructoras = (ImageView)getView().findViewById(R.id.btnconstructoras);

        TextView textView = (TextView)getView().findViewById(R.id.textView);
        textView.setTextColor(getResources().getColor(R.color.white));
        contenedorInmobiliarias = (RecyclerView)getView().findViewById(R.id.contenedorInmobiliarias);
        // The RecyclerView's own size does not depend on its content, so adapter changes do not
        // trigger a full relayout.
        contenedorInmobiliarias.setHasFixedSize(true);

        // Turning off nested scrolling lets an enclosing scrolling parent move the whole list,
        // instead of the list scrolling inside it.
        contenedorInmobiliarias.setNestedScrollingEnabled(false);
        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        contenedorInmobiliarias.setLayoutManager(mLayoutManager);

        contenedorInmobiliarias.addItemDecoration(new DividerItemDecoration(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL));
        contenedorInmobiliarias.setItemAnimator(new DefaultItemAnimator());

        // Each new view gets a fresh empty list and an adapter built over it, together with the
        // person and mecanismo read in onCreate.
        entidadades = new ArrayList<Entidad>();
        adaptador = new AdaptadorInmobiliarias(entidadades, person, mecanismo, getActivity().getApplicationContext());
        contenedorInmobiliarias.setAdapter(adaptador);

        // Offline fallback from the bundled resource. A failure to read or close the stream is
        // logged under "destacados" and leaves the list empty.
        if(!GeneralUtilities.verificaConexion(getActivity().getApplicationContext())) {
            try {
                ObtenerInmobiliariasOffline();
            } catch (IOException e1) {
                Log.d("destacados",e1.getMessage());
            }
        }

        // Activity captured for the profile dialog and login intent; the favourites handler
        // resolves getActivity() at click time.
        final Context _context = getActivity();

        btnperfil.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                // Anonymous users get a login prompt whose positive button opens LoginActivity
                // with "loginre" true. Others go to PerfilActivity with mecanismo and person.
                if(mecanismo.equals("anonimo")){

                    new AlertDialog.Builder(_context)
                            .setTitle("Mensaje")
                            .setMessage("Debes iniciar sesión")
                            .setPositiveButton("Iniciar Sesión", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(_context, LoginActivity.class);
                                    intent.putExtra("loginre",true);
                                    _context.startActivity(intent);
                                }
                            })
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .show();

                }else {
                    Intent perfil = new Intent(getActivity(), PerfilActivity.class);
                    perfil.putExtra("mecanismo",mecanismo);
                    perfil.putExtra("person",person);
                    startActivity(perfil);
                }
            }
        });

        btnfavoritos.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                if(mecanismo.equals("anonimo")){

                    new android.support.v7.app.AlertDialog.Builder(getActivity())
                            .setTitle("Mensaje")
                            .setMessage("Debes iniciar sesión")
                            .setPositiveButton("Iniciar Sesión", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    intent.putExtra("loginre",true);
                                    getActivity().startActivity(intent);
                                }
                            })
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .show();

                }else {
                    // Identical to the profile launch except for "tab" = 1.
                    Intent perfil = new Intent(getActivity(), PerfilActivity.class);
                    perfil.putExtra("mecanismo",mecanismo);
                    perfil.putExtra("person",person);
                    perfil.putExtra("tab", 1);
                    startActivity(perfil);
                }
            }
        });

        btnbuscador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the content of the activity's content_frame without adding a back-stack
                // entry, so Back does not return to this list.
                FragmentTransaction tx = getActivity().getSupportFragmentManager().beginTransaction();
                buscadorViviendaFragment fragment = buscadorViviendaFragment.newInstance(mecanismo,person);
                tx.replace(R.id.content_frame, fragment);
                tx.commit();
            }
        });

        btnmapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mapas = new Intent(getActivity(), MapaProyectosActivity.class);
                mapas.putExtra("mecanismo",mecanismo);
                startActivity(mapas);
            }
        });

        btnconstructoras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ConstructoraaActivity.class);
                intent.putExtra("mecanismo",mecanismo);
                intent.putExtra("person",person);
                startActivity(intent);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        inflater.inflate(R.layout.fragment_inmobiliarias, container, false);
        Toolbar toolbar = (Toolbar)getActivity().findViewById(R.id.appbar);
        // This inflated view is the one returned and later passed to onViewCreated, where all the
        // lookups run.
        return inflater.inflate(R.layout.fragment_inmobiliarias, container, false);
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
    }

    /**
     * Fetches agencies from the API with a Volley JSON GET, showing a progress dialog while it
     * runs. On success it parses the "entidad" array into entidadades and refreshes the adapter. A
     * parse failure shows a "Reporte" dialog, and a network failure shows a connection dialog.
     */
    private void ObtenerInmobiliarias() {
        String url = "http://portal-inmuebles.example/api/v1/entidades/inmobiliaria";

        // The dialog is created unconditionally, but it is shown only when the fragment is
        // attached to an activity.
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        Activity act = getActivity();
        if(act != null) {
            // Showing progress dialog before making http request
            pDialog.setMessage("Cargando Inmobiliarias...");
            pDialog.show();
        }

        // A null request body makes this a plain GET. Volley calls both listeners on the main
        // thread, so they may touch views and the adapter directly.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // The fragment may have been detached while the request was in flight, so UI work
                // here is guarded by a getActivity() check.
                Activity act = getActivity();
                if(act != null) {
                    pDialog.dismiss();
                }
                try {
                    // Parsing json object response
                    // response will be a json object
                    JSONArray lista = response.getJSONArray("entidad");

                    for (int i = 0; i < lista.length(); i++) {
                        JSONObject entidad = lista.getJSONObject(i);

                        Integer id = entidad.getInt("id");
                        String nombre = entidad.getString("nombre");
                        String descripcion = entidad.getString("descripcion");
                        String telefono = entidad.getString("telefono");
                        String celular = entidad.getString("celular");
                        String email = entidad.getString("email");
                        String web = entidad.getString("web");
                        String direccion = entidad.getString("direccion");
                        String logo = entidad.getString("logo");
                        // The "tipo" value is discarded; reading it only makes the key mandatory.
                        // Every entry is given the fixed type "Inmobiliarias" below.
                        entidad.getString("tipo");
                        String contacto = entidad.getString("contacto");
                        String facebook = entidad.getString("facebook");
                        String twitter = entidad.getString("twitter");

                        // The logo is a bare file name joined to the images path, so a logo
                        // "abc.png" becomes the images/constructoras/ URL ending in "abc.png".
                        // Twitter is passed before facebook in this constructor call.
                        entidadades.add(new Entidad(id, nombre, descripcion, telefono, celular, email, web, direccion, "Inmobiliarias", contacto, "http://portal-inmuebles.example/images/constructoras/" + logo, twitter, facebook));

                    }

                    // A single notification after the whole loop redraws the list once with every
                    // parsed entry.
                    adaptador.notifyDataSetChanged();

                } catch (JSONException e) {
                    Log.d("error",e.getMessage());
                    if (getActivity() != null)
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Reporte")
                                .setMessage("Ocurrió un error al cargar las constructoras")
                                .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    // hide() keeps the dialog object, unlike the dismiss() used on success.
                    pDialog.hide();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors show a dialog and close the progress dialog only while
                // attached. With no activity nothing is shown, and the progress dialog is left as
                // it is.
                if (getActivity() != null) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Inmobiliarias")
                            .setMessage("Existe problemas con la conexión a internet")
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                    pDialog.dismiss();
                }
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * Reads the raw resource "inmobiliarias" as UTF-8 text and parses it into the same Entidad
     * list as the network loader. Read errors are logged, and parsing continues with whatever text
     * was collected.
     */
    public void ObtenerInmobiliariasOffline() throws IOException {
        InputStream is = getResources().openRawResource(R.raw.inmobiliarias);
        Writer writer = new StringWriter();
        // Chunks of up to 1024 characters are copied until read() returns -1 at end of stream, so
        // files of any length are handled.
        char[] buffer = new char[1024];

        try {
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        }catch(UnsupportedEncodingException e) {
            Log.d("destacados1",e.getMessage());
        }
        catch(IOException ee){
            Log.d("destacados2",ee.getMessage());
        }
        finally {
            // The stream is always closed. An IOException from close() is the one error thrown to
            // the caller, which logs it in onViewCreated.
            is.close();
        }

        // If reading stopped early, this string is partial and the JSONObject parse below throws;
        // that exception is only logged, leaving the list unchanged.
        String jsonString = writer.toString();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray lista = jsonObject.getJSONArray("entidad");

            for (int i = 0; i < lista.length(); i++) {
                JSONObject entidad = lista.getJSONObject(i);

                Integer id = entidad.getInt("id");
                String nombre = entidad.getString("nombre");
                String descripcion = entidad.getString("descripcion");
                String telefono = entidad.getString("telefono");
                String celular = entidad.getString("celular");
                String email = entidad.getString("email");
                String web = entidad.getString("web");
                String direccion = entidad.getString("direccion");
                String logo = entidad.getString("logo");
                entidad.getString("tipo");
                String contacto = entidad.getString("contacto");
                String facebook = entidad.getString("facebook");
                String twitter = entidad.getString("twitter");

                // Same mapping as the online loader: fixed type "Inmobiliarias", logo prefixed
                // with the images URL, twitter before facebook.
                entidadades.add(new Entidad(id, nombre, descripcion, telefono, celular, email, web, direccion, "Inmobiliarias", contacto, "http://portal-inmuebles.example/images/constructoras/" + logo, twitter, facebook));

            }

            adaptador.notifyDataSetChanged();

        } catch (JSONException e) {
            // Unlike the online path, a malformed file shows no dialog. The error is only logged,
            // and any entries added before the failure stay in the list without an adapter
            // refresh.
            Log.d("error",e.getMessage());

        }

    }

}
