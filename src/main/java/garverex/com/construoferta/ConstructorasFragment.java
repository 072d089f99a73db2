/*
 * Shows a vertical list of construction companies, loaded either from a server or from a bundled
 * JSON resource. onCreate reads mecanismo and person from the arguments and falls back to the
 * session person when the passed one has an empty email; if a connection exists it starts the
 * network request. onViewCreated builds the RecyclerView and adapter over the shared entidadades
 * list and, when there is no connection, fills that list from the raw resource instead. Both
 * loaders parse the same "entidad" array into Entidad objects and call notifyDataSetChanged on the
 * shared adapter. The bottom buttons open the profile, favourites, search, map and company
 * screens, and profile and favourites first send anonymous users to a login prompt.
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

import garverex.com.construoferta.Adapter.AdaptadorConstructora;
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

public class ConstructorasFragment extends Fragment {

    AdaptadorConstructora adaptador;
    private RecyclerView contenedorConstructoras;
    /**
     * Backing list handed to the adapter by reference; both loaders only append to it, and nothing
     * in this class clears or replaces it.
     */
    private ArrayList<Entidad> entidadades;
    LinearLayoutManager mLayoutManager;
    /**
     * Compared against "anonimo" to decide whether profile and favourites need a login, and
     * forwarded to the adapter and to every screen launched from here.
     */
    String mecanismo;
    Person person;
    ProgressDialog progressdialog;
    ImageView btnperfil,btnfavoritos, btnbuscador, btnmapa, btnconstructoras;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    private boolean loading = true;


    /**
     * Stores both values under the keys "mecanismo" and "person", which onCreate reads back
     * without checking for a missing bundle, so the fragment should be created through this
     * method; person must be Serializable to go into the bundle.
     */
    public static ConstructorasFragment newInstance(String _mecanismo, Person _person) {
        ConstructorasFragment fragment = new ConstructorasFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mecanismo",_mecanismo);
        bundle.putSerializable("person",_person);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The framework re-creates fragments through a public no-argument constructor, so all state
     * travels in the argument bundle rather than in constructor parameters.
     */
    public ConstructorasFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewProyecto = inflater.inflate(R.layout.fragment_constructoras, container, false);
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.appbar);
        return viewProyecto;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        contenedorConstructoras = (RecyclerView) getView().findViewById(R.id.contenedorConstructoras);
        btnperfil = (ImageView) getView().findViewById(R.id.btnperfil);
        btnfavoritos = (ImageView) getView().findViewById(R.id.btnfavoritos);
        btnbuscador = (ImageView) getView().findViewById(R.id.btnbuscador);
        btnmapa = (ImageView) getView().findViewById(R.id.btnmapa);
        btnconstructoras = (ImageView) getView().findViewById(R.id.btnconstructoras);
        final TextView textView = (TextView) getView().findViewById(R.id.textView);
        textView.setTextColor(getResources().getColor(R.color.white));

        // Fixed size tells RecyclerView that adapter changes don't alter the list's own
        // dimensions; nested scrolling is turned off on the list itself.
        contenedorConstructoras.setHasFixedSize(true);
        contenedorConstructoras.setNestedScrollingEnabled(false);

        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        contenedorConstructoras.setLayoutManager(mLayoutManager);
        contenedorConstructoras.addItemDecoration(new DividerItemDecoration(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL));
        contenedorConstructoras.setItemAnimator(new DefaultItemAnimator());

        entidadades = new ArrayList<Entidad>();
        // The adapter gets the same list instance, so later add() calls followed by
        // notifyDataSetChanged update the screen without building a new adapter.
        adaptador = new AdaptadorConstructora(entidadades,mecanismo,person,getActivity().getApplicationContext());
        contenedorConstructoras.setAdapter(adaptador);

        // Pairs with the check in onCreate: with a connection the list comes from the server
        // there, and without one it is read here from the raw resource after the adapter exists.
        // The two connectivity checks run at different moments.
        if(!GeneralUtilities.verificaConexion(getActivity().getApplicationContext())){
            try {
                ObtenerEntidadesOffline();
            } catch (IOException e) {
                Log.d("destacados",e.getMessage());
            }
        }

        // Held in a final local so the anonymous listener classes below can capture it.
        final Context _context = getActivity();
        btnperfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "anonimo" marks a user without a session: a dialog offers LoginActivity with the
                // extra "loginre" set to true; any other value opens the profile with mecanismo
                // and person.
                if (mecanismo.equals("anonimo")){
                    AlertDialog alert = new AlertDialog.Builder(_context)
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
                    perfil.putExtra("mecanismo",mecanismo);
                    perfil.putExtra("person",person);
                    startActivity(perfil);
                }
            }
        });

        btnfavoritos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mecanismo.equals("anonimo")){
                    AlertDialog alert = new AlertDialog.Builder(getActivity())
                            .setTitle("Mensaje")
                            .setMessage("Debes iniciar sesión")
                            .setPositiveButton("Iniciar Sesión", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    intent.putExtra("loginre", true);
                                    getActivity().startActivity(intent);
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
                    perfil.putExtra("mecanismo",mecanismo);
                    perfil.putExtra("person",person);
                    // Same flow as the profile button, plus a "tab" extra of 1 for PerfilActivity.
                    perfil.putExtra("tab", 1);
                    startActivity(perfil);

                }
            }
        });

        btnbuscador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //modal busqueda de vivienda
                FragmentTransaction tx = getActivity().getSupportFragmentManager().beginTransaction();
                // The transaction is not added to the back stack, so pressing back does not return
                // to this list through the fragment manager.
                tx.replace(R.id.content_frame, buscadorViviendaFragment.newInstance(mecanismo,person));
                tx.commit();
            }
        });

        //btn mapa
        btnmapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mapas = new Intent(getActivity(), MapaProyectosActivity.class);
                // The map screen receives only mecanismo, not the person.
                mapas.putExtra("mecanismo",mecanismo);
                startActivity(mapas);
            }
        });

        btnconstructoras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ConstructoraaActivity.class);
                intent.putExtra("mecanismo",mecanismo);
                intent.putExtra("person",person);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the keys written by newInstance; person must be non-null for the email check
        // that follows.
        this.mecanismo = getArguments().getString("mecanismo");
        this.person = (Person) getArguments().getSerializable("person");
        // An empty Email on the passed person is treated as "no identified user", and the
        // session's stored person replaces it.
        if (person.Email.isEmpty()){
            SessionManagment sessionmg = new SessionManagment();
            this.person = sessionmg.GetPersonSession(getActivity().getApplicationContext());
        }


        // The request is queued here, before onViewCreated has created entidadades and adaptador.
        // The response handler uses both, so it relies on being delivered after the view is built.
        if(GeneralUtilities.verificaConexion(getActivity().getApplicationContext())){
            ObtenerConstructoras();
        }
    }

    /**
     * Fetches companies with a GET and fills entidadades. The progress dialog is shown only while
     * an activity is attached. Volley delivers the callbacks on the main thread, where they append
     * rows and notify the adapter once after the whole loop.
     */
    private void ObtenerConstructoras (){
        String url = "http://servidor.example/api/v1/entidades/constructora";
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        Activity activity=getActivity();
        if(activity!=null) {
            pDialog.setMessage("Cargando constructoras...");
            pDialog.show();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The response can arrive after the fragment has left its activity, so dialog work
                // is guarded by a fresh getActivity() check.
                Activity activity=getActivity();
                if(activity!=null) {
                    pDialog.dismiss();
                }
                try {
                    // getJSONArray, getInt and getString throw JSONException when a key is
                    // missing. In that case rows parsed before the bad element stay in
                    // entidadades, notifyDataSetChanged is skipped, and the catch below shows an
                    // error dialog.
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
                        String contacto = entidad.getString("contacto");
                        String facebook = entidad.getString("facebook");
                        String twitter = entidad.getString("twitter");
                        entidadades.add(new Entidad(id, nombre, descripcion, telefono, celular, email, web, direccion ,"constructora", contacto, "http://servidor.example/images/constructoras/" + logo , twitter, facebook));
                    }
                    adaptador.notifyDataSetChanged();
                } catch (JSONException e) {
                    Log.d("error",e.getMessage());
                    if (getActivity() != null) {
                        AlertDialog alert = new AlertDialog.Builder(getActivity())
                                .setTitle("Reporte")
                                .setMessage("Ocurrió un error al cargar las constructoras")
                                .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                        pDialog.dismiss();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure (timeout, no connection, error status) lands here; the alert
                // and the dismissal only happen while an activity is attached.
                if (getActivity() != null) {
                    AlertDialog alert = new AlertDialog.Builder(getActivity())
                            .setTitle("Registro de usuario")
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
        // Added to the app-wide Volley queue owned by AppController, with no tag.
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }


    /**
     * Offline loader: reads the bundled constructoras resource as UTF-8 in 1024-char chunks, then
     * applies the same parsing and logo mapping as the network path. Read errors are only logged,
     * and whatever text was read is still parsed. Only a failure of is.close() propagates as
     * IOException, which onViewCreated catches and logs.
     */
    public void ObtenerEntidadesOffline() throws IOException {
        Log.d("constructorasoff3", "entro offline");
        InputStream is = getResources().openRawResource(R.raw.constructoras);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        }   catch (UnsupportedEncodingException e) {
            Log.d("constructorasoff1",e.getMessage());
        } catch (IOException e) {
            Log.d("constructorasoff1",e.getMessage());
        } finally {
            is.close();
        }
        // If reading stopped early this is partial text, and the JSONObject constructor below
        // throws on it, which the catch logs.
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
                String contacto = entidad.getString("contacto");
                String facebook = entidad.getString("facebook");
                String twitter = entidad.getString("twitter");
                // Identical mapping to the online path, so rows from either source have the same
                // shape and logo URL form.
                entidadades.add(new Entidad(id,nombre,descripcion,telefono,celular,email,web,direccion ,"constructora", contacto, "http://servidor.example/images/constructoras/" + logo ,twitter,facebook));
            }
            Log.d("constructorasoffx", Integer.toString(entidadades.size()));
            // Parse errors of any kind go to the catch below, and rows added before the failure
            // remain in the list without a notify.
            adaptador.notifyDataSetChanged();
        } catch (Exception ex){
            Log.d("constructorasoff3",ex.getMessage());
        }
    }

}
