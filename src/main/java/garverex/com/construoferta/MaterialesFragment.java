/*
 * Shows a scrolling list of material suppliers under a bar of navigation buttons. When the device
 * is online, onCreate starts a Volley request for the supplier JSON; when it is offline,
 * onViewCreated reads the same JSON shape from a bundled raw resource. Both paths turn each entry
 * of the "proveedores" array into an Entidad, add it to the shared entidadades list, and then
 * notify adaptador, so the list and the adapter must already exist when parsing runs. The buttons
 * open the profile, favorites, search, map and builders screens, passing mecanismo and person
 * along. Profile and favorites are refused to anonymous users.
 */
package garverex.com.construoferta;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import garverex.com.construoferta.Adapter.AdaptadorMateriales;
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

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterialesFragment extends Fragment {
    private RecyclerView contenedorMateriales;

    LinearLayoutManager mLayoutManager;
    private boolean loading = true;
    int pastVisiblesItems, visibleItemCount, totalItemCount;

    /**
     * List that backs adaptador, created in onViewCreated. Both loaders append to it and never
     * clear it, so loading again adds duplicates.
     */
    private ArrayList<Entidad> entidadades;
    AdaptadorMateriales adaptador;

    ImageView btnperfil;
    ImageView btnfavoritos;
    ImageView btnbuscador;
    ImageView btnmapa;
    ImageView btnconstructoras;

    /**
     * Access mode passed in by the caller. The value "anonimo" blocks the profile and favorites
     * buttons, and every screen this fragment opens receives it.
     */
    String mecanismo;
    Person person;

    ProgressDialog progressdialog;

    /**
     * Factory that stores both values in the arguments Bundle, where onCreate reads them back.
     * Person must be Serializable for putSerializable, and its Email field must not be null,
     * because onCreate calls isEmpty on it.
     */
    public static MaterialesFragment newInstance(String _mecanismo, Person _person){
        MaterialesFragment materialesfragment = new MaterialesFragment();

        Bundle args = new Bundle();
        args.putString("mecanismo",_mecanismo);
        args.putSerializable("person",_person);

        materialesfragment.setArguments(args);
        return materialesfragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        mecanismo = getArguments().getString("mecanismo");
        person = (Person) getArguments().getSerializable("person");

        // An empty email means the caller passed a placeholder person, so the person saved in the
        // session replaces it.
        if (person.Email.isEmpty()){
            SessionManagment sessionmg = new SessionManagment();
            person = sessionmg.GetPersonSession(getActivity().getApplicationContext());
        }

        // The online load starts here, before the view exists. The response is handled
        // asynchronously and writes into entidadades and adaptador, which onViewCreated assigns,
        // so the callback depends on onViewCreated having run first.
        if ( GeneralUtilities.verificaConexion(getActivity().getApplicationContext())){
            ObtenerMateriales();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_materiales, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // Views are looked up through getView(), which returns the root view inflated by
        // onCreateView above.
        btnperfil = (ImageView) getView().findViewById(R.id.btnperfil);
        btnfavoritos = (ImageView) getView().findViewById(R.id.btnfavoritos);
        btnbuscador = (ImageView) getView().findViewById(R.id.btnbuscador);
        btnmapa = (ImageView) getView().findViewById(R.id.btnmapa);
        btnconstructoras = (ImageView)getView().findViewById(R.id.btnconstructoras);

        TextView textView=(TextView)getView().findViewById(R.id.textView);
        textView.setTextColor(getResources().getColor(R.color.white));

        //recyclerview
        contenedorMateriales= (RecyclerView)getView().findViewById(R.id.contenedorMateriales);
        // Content changes do not change the RecyclerView's own size, so adding items does not
        // force the parent to lay out again.
        contenedorMateriales.setHasFixedSize(true);
        // Turning off nested scrolling keeps the list out of nested scroll dispatch with a
        // scrolling parent.
        contenedorMateriales.setNestedScrollingEnabled(false);

        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(),
                LinearLayoutManager.VERTICAL, false);
        contenedorMateriales.setLayoutManager(mLayoutManager);

        // Draws a divider between the rows of the vertical list. SlideInUpAnimator on the next
        // line animates rows as they are inserted.
        contenedorMateriales.addItemDecoration(new DividerItemDecoration(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL));
        contenedorMateriales.setItemAnimator(new SlideInUpAnimator());

        // A fresh empty list is created each time the view is created, and the adapter holds this
        // same list, so later adds to entidadades appear after notifyDataSetChanged.
        entidadades = new ArrayList<Entidad>();
        adaptador = new AdaptadorMateriales(entidadades,mecanismo,person,getActivity().getApplicationContext());

        contenedorMateriales.setAdapter(adaptador);

        // The offline fallback runs only when there is no connection, the mirror of the check in
        // onCreate, so only one source fills the list. A read failure is only logged and leaves
        // the list empty.
        if (!GeneralUtilities.verificaConexion(getActivity().getApplicationContext())){
            try {
                ObtenerMaterialesOffline();
            } catch (IOException e) {
                Log.d("destacados",e.getMessage());
            }
        }

        // The activity is captured in a final local so the anonymous listeners below can use it as
        // a dialog and Intent context.
        final Context _context=getActivity();
        btnperfil.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An anonymous user gets a dialog that opens LoginActivity with "loginre" set to
                // true. Any other user goes to PerfilActivity with mecanismo and person.
                if (mecanismo.equals("anonimo")) {
                    new AlertDialog.Builder(_context)
                            .setTitle("Mensaje")
                            .setMessage("Debes iniciar sesión")
                            .setPositiveButton("Iniciar Sesión", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(_context, LoginActivity.class);
                                    intent.putExtra("loginre", true);
                                    _context.startActivity(intent);
                                }
                            })
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    Intent perfil = new Intent(getActivity(), PerfilActivity.class);
                    perfil.putExtra("mecanismo", mecanismo);
                    perfil.putExtra("person", person);
                    startActivity(perfil);
                }
            }}
        );

        btnfavoritos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same gate as the profile button. The only difference is the extra "tab" set to
                // 1, so PerfilActivity opens on its second tab.
                if (mecanismo.equals("anonimo")){
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Mensaje")
                            .setMessage("Debes iniciar sesión")
                            .setPositiveButton("Iniciar Sesión", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent=new Intent(getActivity(),LoginActivity.class);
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
                    Intent perfil = new Intent(getActivity(), PerfilActivity.class);
                    perfil.putExtra("mecanismo", mecanismo);
                    perfil.putExtra("person", person);
                    perfil.putExtra("tab", 1);
                    startActivity(perfil);
                }
            }}
        );

        btnbuscador.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Replaces whatever fragment is in content_frame with the search fragment. No
                // addToBackStack call is made, so the back button does not return to this list.
                FragmentTransaction tx = getActivity().getSupportFragmentManager().beginTransaction();
                tx.replace(R.id.content_frame, buscadorViviendaFragment.newInstance(mecanismo, person));
                tx.commit();
            }}
        );
        btnmapa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only mecanismo is passed to the map screen, not person.
                Intent mapas=new Intent(getActivity(),MapaProyectosActivity.class);
                mapas.putExtra("mecanismo",mecanismo);
                startActivity(mapas);
            }}
        );
        btnconstructoras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),ConstructoraaActivity.class);
                intent.putExtra("mecanismo",mecanismo);
                intent.putExtra("person",person);
                startActivity(intent);
            }}
        );

    }



    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
    }

    /**
     * Loads the bundled supplier JSON when the device is offline. It must run after onViewCreated
     * has set entidadades and adaptador.
     */
    public void ObtenerMaterialesOffline() throws IOException{
        InputStream is=getResources().openRawResource(R.raw.materiales);
        Writer writer = new StringWriter();
        // Reads the resource in chunks of up to 1024 chars until read returns -1. For example, a
        // 2500-char file takes reads of 1024, 1024 and 452.
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (UnsupportedEncodingException e) {
            Log.d("destacados1",e.getMessage());
        }catch (IOException e){
            Log.d("destacados2",e.getMessage());
        } finally {
            // The stream is closed whether or not reading succeeds. If close itself throws, the
            // IOException goes to the caller.
            is.close();
        }
        String jsonString = writer.toString();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray lista = jsonObject.getJSONArray("proveedores");

            // getInt and getString throw when a key is missing. The catch then skips all later
            // entries and the notify call, while the entries added before the failure stay in the
            // list.
            for (int i = 0; i < lista.length(); i++) {
                JSONObject entidad = lista.getJSONObject(i);
                Integer id = entidad.getInt("id");
                String nombre = entidad.getString("nombre");
                String telefono = entidad.getString("telefono");
                String celular = entidad.getString("celular");
                String email = entidad.getString("email");
                String web = entidad.getString("pagina_web");
                String direccion = entidad.getString("direccion");
                String logo = entidad.getString("logo");
                String facebook = entidad.getString("facebook");
                String twitter = entidad.getString("twitter");
                // The category is fixed to "Materiales", two fields are left as empty strings, and
                // the logo file name is appended to the server's materials image path. For
                // example, a logo of "a.png" becomes that path followed by "a.png".
                entidadades.add(new Entidad(id, nombre, "", telefono, celular, email, web, direccion, "Materiales","","http://catalogo.example/images/materiales/" + logo,twitter,facebook));
            }
            adaptador.notifyDataSetChanged();

        } catch (JSONException e) {
            Log.d("error",e.getMessage());
        }
    }

    /**
     * Fetches the supplier list with a GET request queued on the shared AppController queue.
     * Volley calls the listener or the error listener asynchronously.
     */
    private void ObtenerMateriales() {

        String url = "http://catalogo.example/api/v1/proveedores";
        final ProgressDialog pDialog = new ProgressDialog(getActivity());


        // The progress dialog is shown only while the fragment is attached to an activity.
        if (getActivity() != null){
            // Showing progress dialog before making http request
            pDialog.setMessage("Cargando Materiales...");
            pDialog.show();
        }

        JsonObjectRequest jsonObjReq=new JsonObjectRequest(Request.Method.GET, url,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is dismissed only if the fragment is still attached, because
                        // it belongs to that activity's window.
                        if (getActivity() != null){
                            pDialog.dismiss();
                        }

                        try{
                            JSONArray lista = response.getJSONArray("proveedores");

                            // Same parsing as the offline loader, except that the JSON comes from
                            // the response body. A missing key stops the loop, and the items added
                            // so far remain.
                            for (int i = 0; i < lista.length(); i++) {
                                JSONObject entidad = lista.getJSONObject(i);

                                Integer id = entidad.getInt("id");
                                String nombre = entidad.getString("nombre");
                                String telefono = entidad.getString("telefono");
                                String celular = entidad.getString("celular");
                                String email = entidad.getString("email");
                                String web = entidad.getString("pagina_web");
                                String direccion = entidad.getString("direccion");
                                String logo=entidad.getString("logo");
                                String facebook=entidad.getString("facebook");
                                String twitter=entidad.getString("twitter");

                                entidadades.add(new Entidad(id,nombre,"", telefono, celular, email, web, direccion, "Materiales","","http://catalogo.example/images/materiales/" + logo,twitter,facebook));
                            }
                            adaptador.notifyDataSetChanged();
                        } catch (JSONException e) {
                            Log.d("error",e.getMessage());
                            // Only the single statement that builds and shows the alert is guarded
                            // by the null check. pDialog.hide() below runs either way.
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

                            pDialog.hide();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, such as a timeout, no network or an error status, is
                // reported as a connection problem, and the list stays unchanged.
                if (getActivity() != null)
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Materiales")
                            .setMessage("Existe problemas con la conexión a internet")
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                pDialog.hide();
            }
        });

        // Adding the request to the request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
}
