/*
 * Shows a two-column grid of project launches with a row of navigation buttons. onCreate reads the
 * mecanismo and Person arguments, and swaps in the session's Person when the passed one has an
 * empty email. When a connection exists, onCreate queues a GET whose response fills the shared
 * inmuebles list; without one, onViewCreated parses the bundled raw JSON resource instead. Both
 * loaders read the same fields of a "lanzamientos" array into Inmueble objects and then notify the
 * adapter. Profile and favorites require a non-anonymous mecanismo, while the search, map and
 * builders buttons navigate directly.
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
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import garverex.com.construoferta.Adapter.AdaptadorProyectos;
import garverex.com.construoferta.Modelo.DetalleInmueble;
import garverex.com.construoferta.Modelo.DetalleProyecto;
import garverex.com.construoferta.Modelo.Inmueble;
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
 * Must be created through newInstance or with equivalent arguments: onCreate reads both keys and
 * dereferences person.Email, so a missing Person throws there, and a null mecanismo would throw in
 * the profile and favorites click handlers.
 */
public class LanzamientosFragment extends Fragment {

    //propiedades
    private RecyclerView contenedorInmuebles;
    /**
     * Single list shared by both loaders and handed to the adapter; entries are only appended,
     * then the adapter is notified.
     */
    private ArrayList<Inmueble> inmuebles;
    /**
     * The layout manager actually installed on the RecyclerView, with two columns.
     */
    GridLayoutManager mLayoutManager2;
    LinearLayoutManager mLayoutManager;
    AdaptadorProyectos adaptador;
    TextView txtLanzamientos;

    /**
     * Login mechanism passed on to every launched screen; the value "anonimo" blocks profile and
     * favorites behind a login prompt.
     */
    String mecanismo;
    /**
     * Taken from the arguments, or replaced by the session's Person when its Email is empty.
     */
    Person person;
    ImageView btnperfil, btnfavoritos, btnbuscador, btnmapa, btnconstructoras;
    ProgressDialog progressdialog;



    /**
     * Builds the fragment with its arguments. The keys "mecanismo" and "person" must match the
     * ones read in onCreate. The mecanismo value is stored under "mecanismo", and the Person must
     * be Serializable to fit in the Bundle.
     */
    public static LanzamientosFragment newInstance(String mecanismo, Person person) {
        LanzamientosFragment myFragment = new LanzamientosFragment();

        Bundle args = new Bundle();
        args.putString("mecanismo", mecanismo);
        args.putSerializable("person", person);
        myFragment.setArguments(args);

        return myFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_lanzamientos, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // getView() already returns the view inflated in onCreateView at this point, so these
        // lookups match using the view parameter.
        btnperfil = (ImageView)getView().findViewById(R.id.btnperfil);
        btnfavoritos = (ImageView)getView().findViewById(R.id.btnfavoritos);
        btnbuscador = (ImageView)getView().findViewById(R.id.btnbuscador);
        btnmapa = (ImageView)getView().findViewById(R.id.btnmapa);
        btnconstructoras = (ImageView)getView().findViewById(R.id.btnconstructoras);

        TextView frasesprincipales = (TextView)getView().findViewById(R.id.textView);
        frasesprincipales.setTextColor(getResources().getColor(R.color.white));

        contenedorInmuebles = (RecyclerView)getView().findViewById(R.id.contenedorInmuebles);
        txtLanzamientos = (TextView)getView().findViewById(R.id.txtLanzamientos);

        // The RecyclerView's size does not depend on its contents, so adapter changes skip a full
        // relayout of the list itself.
        contenedorInmuebles.setHasFixedSize(true);
        // Disabling nested scrolling lets an enclosing scrolling parent scroll the grid together
        // with the rest of the screen.
        contenedorInmuebles.setNestedScrollingEnabled(false);
        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(),LinearLayoutManager.VERTICAL,false);
        mLayoutManager2 = new GridLayoutManager(getActivity().getApplicationContext(),2);
        // Only the two-column grid is installed; the divider below is drawn with vertical
        // orientation regardless.
        contenedorInmuebles.setLayoutManager(mLayoutManager2);
        contenedorInmuebles.addItemDecoration(
                new DividerItemDecoration(getActivity().getApplicationContext(),LinearLayoutManager.VERTICAL));
        contenedorInmuebles.setItemAnimator(new DefaultItemAnimator());
        // Created here, after onCreate may already have queued the online request; the response
        // handler writes into this list and this adapter, so both must exist before it runs.
        inmuebles = new ArrayList<Inmueble>();
        // The list passed here is the one both loaders fill later, which is why a bare
        // notifyDataSetChanged is enough to show the new entries.
        adaptador = new AdaptadorProyectos(inmuebles, mecanismo,person,"inmuebles",getActivity().getApplicationContext());
        contenedorInmuebles.setAdapter(adaptador);

        // Sin conexión se cargan los proyectos incluidos en los recursos
        if(!GeneralUtilities.verificaConexion(getActivity().getApplicationContext())){
            try {
                // Offline data is only loaded here, while the online request starts in onCreate;
                // the two paths are exclusive because both test the same connection check.
                ObtenerProyectosOffline();
            } catch (IOException e) {
                Log.d("destacados",e.getMessage());
            }
        }

        // Captured once as a final local so the anonymous listeners below can use the hosting
        // activity as their dialog and intent context.
        final Context _context = getActivity();
        btnperfil.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An anonymous user gets a prompt instead of the profile; choosing to log in opens
                // LoginActivity with the "loginre" flag set.
                if(mecanismo.equals("anonimo")){
                    new AlertDialog.Builder(_context)
                            .setTitle("Mensaje")
                            .setMessage("Debes iniciar sesión")
                            .setPositiveButton("Iniciar Sesión", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent i = new Intent(_context, LoginActivity.class);
                                    i.putExtra("loginre",true);
                                    _context.startActivity(i);
                                }
                            })
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                else{
                    // A logged-in user goes to the profile screen with the current mechanism and
                    // Person.
                    Intent i = new Intent(getActivity(), PerfilActivity.class);
                    i.putExtra("mecanismo", mecanismo);
                    i.putExtra("person",person);
                    startActivity(i);
                }
            }
        });

        btnfavoritos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same login gate as the profile button, but it builds from getActivity() at click
                // time rather than the captured context.
                if(mecanismo.equals("anonimo")){
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Mensaje")
                            .setMessage("Debes iniciar sesión")
                            .setPositiveButton("Iniciar Sesión", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent i = new Intent(getActivity(), LoginActivity.class);
                                    i.putExtra("loginre",true);
                                    getActivity().startActivity(i);
                                }
                            })
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                else{
                    Intent i = new Intent(getActivity(), PerfilActivity.class);
                    i.putExtra("mecanismo", mecanismo);
                    i.putExtra("person", person);
                    // Same profile screen as the profile button, but with tab index 1 preselected.
                    i.putExtra("tab", 1);
                    startActivity(i);
                }
            }
        });

        btnbuscador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this fragment in content_frame without addToBackStack, so Back does not
                // return to the launches grid.
                FragmentTransaction tx = getActivity().getSupportFragmentManager().beginTransaction();
                tx.replace(R.id.content_frame, buscadorViviendaFragment.newInstance(mecanismo,person));
                tx.commit();
            }
        });

        btnmapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map screen receives only the mechanism, not the Person.
                Intent i = new Intent(getActivity(), MapaProyectosActivity.class);
                i.putExtra("mecanismo", mecanismo);
                startActivity(i);
            }
        });

        btnconstructoras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The builders screen receives the mechanism and the Person.
                Intent i = new Intent(getActivity(), ConstructoraaActivity.class);
                i.putExtra("mecanismo", mecanismo);
                i.putExtra("person", person);
                startActivity(i);
            }
        });


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both keys must match those written by newInstance.
        mecanismo = getArguments().getString("mecanismo");
        person = (Person)getArguments().getSerializable("person");
        // An empty Email on the passed Person switches to the Person stored in the session for the
        // application context.
        if(person.Email.isEmpty()){
            SessionManagment sessionmg = new SessionManagment();
            person = sessionmg.GetPersonSession(getActivity().getApplicationContext());
        }

        // Runs before the request below is queued, so the queue call sees the controller after
        // this clear.
        AppController.getInstance().clear(getActivity().getApplicationContext());
        if(GeneralUtilities.verificaConexion(getActivity().getApplicationContext())){
            // The request is asynchronous; its handler runs later and relies on views and the
            // adapter that onViewCreated sets up.
            ObtenerProyectos();
        }

    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    /**
     * Loads the launches from the raw resource proyectos, using the same JSON shape as the online
     * endpoint. Read failures are logged rather than thrown, and a failure while closing the
     * stream is the only IOException that reaches the caller.
     */
    public void ObtenerProyectosOffline() throws IOException {

        // The stream is closed in the finally block below, whether or not the read succeeds.
        InputStream is = getResources().openRawResource(R.raw.proyectos);
        Writer writer = new StringWriter();
        // Copies the resource into the writer in chunks of up to 1024 chars; read returns -1 at
        // end of stream and the loop stops.
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (UnsupportedEncodingException ex) {
            Log.d("destacados1", ex.getMessage());
        }catch (IOException e) {
            Log.d("destacados2", e.getMessage());
        }finally {
            is.close();
        }
        // An empty or partial read makes the JSONObject constructor throw, which the catch below
        // only logs.
        String jsonString = writer.toString();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray lista;
            // getJSONArray throws when the key is missing, so nothing is added in that case.
            lista = jsonObject.getJSONArray("lanzamientos");

            for (int i = 0; i < lista.length(); i++) {
                JSONObject entidad = lista.getJSONObject(i);
                // Each required field uses getInt or getString, which throw on a missing key; a
                // failing entry ends the loop, entries already added stay in the list, and the
                // notify call is skipped.
                Integer id = entidad.getInt("id");
                String nombre = entidad.getString("nombre");
                String descripcion = entidad.getString("descripcion");
                String tipo = entidad.getString("tiponombre");
                String precio = entidad.getString("precio");
                // estrato is read as a string and converted with Integer.parseInt below, so "3"
                // becomes 3 while a non-numeric value throws NumberFormatException.
                String estrato = entidad.getString("estrato");
                String direccion = entidad.getString("direccion");
                String barrio = entidad.getString("barrio");
                String departamento = entidad.getString("departamento");
                String municipio = entidad.getString("municipio");

                int habitaciones = entidad.getInt("habitaciones");
                int banos = entidad.getInt("banos");
                String area_const = entidad.getString("area");
                int garages = entidad.getInt("garaje");
                String logo = entidad.getString("thumbnail");
                String contacto = entidad.getString("contacto");
                String direccion_descriptiva = entidad.getString("direccion_descriptiva");
                String direccion_sala_ventas = entidad.getString("direccion_sala_ventas");
                String estado = entidad.getString("nombrestado");
                String numero_contacto = entidad.getString("numero_contacto");
                String parqueaderos = entidad.getString("parqueaderos");
                int torres = entidad.getInt("torres");
                String comuna = entidad.getString("comuna");
                String unidades_etapa = entidad.getString("unidades_etapa");
                String estatus = entidad.getString("estatus");

                // Per-unit details, all keyed by the same project id.
                DetalleInmueble detInmueble = new DetalleInmueble(id, descripcion, Integer.parseInt(estrato),
                        habitaciones, banos, garages, area_const);
                // Project-level contact, address, state and tower data, also keyed by id.
                DetalleProyecto detProyecto = new DetalleProyecto(id,contacto,direccion_descriptiva,direccion_sala_ventas,estado,numero_contacto,parqueaderos,torres,comuna,unidades_etapa);
                // The thumbnail URL is the images path plus the id, "/thumbs/" and the file name;
                // for example id 12 with thumbnail "a.jpg" ends in
                // ".../proyectos/12/thumbs/a.jpg".
                Inmueble inmueble = new Inmueble(id, nombre, precio, 0.0, 0.0, tipo,
                                "http://portal.example/images/proyectos/" + id + "/thumbs/" + logo,
                                barrio, municipio, departamento, direccion,
                                detInmueble, detProyecto, true, estatus);


                inmuebles.add(inmueble);
            }
            // One notification after the loop refreshes the whole grid at once.
            adaptador.notifyDataSetChanged();

        } catch (Exception e) {
            Log.d("destacados3",e.getMessage());
        }

    }



    /**
     * Queues a GET for the launches list; the listener fills the grid, and both error paths show a
     * dialog only while the fragment is still attached to an activity.
     */
    private void ObtenerProyectos() {

        String url = "http://portal.example/api/v1/lanzamientos";

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url,
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            JSONArray lista;
                            // Missing key or malformed entries jump to the catch below and show
                            // the loading-error dialog.
                            lista = response.getJSONArray("lanzamientos");



                            // An empty array only reveals the txtLanzamientos message; the grid
                            // keeps whatever visibility the layout gave it.
                            if(lista.length() == 0){
                                txtLanzamientos.setVisibility(View.VISIBLE);
                            }
                            else{
                                // With entries, the empty message is hidden and the grid is made
                                // visible before it is filled.
                                txtLanzamientos.setVisibility(View.GONE);
                                contenedorInmuebles.setVisibility(View.VISIBLE);
                                for (int i = 0; i < lista.length(); i++) {
                                    JSONObject entidad = lista.getJSONObject(i);
                                    Integer id = entidad.getInt("id");
                                    String nombre = entidad.getString("nombre");
                                    String descripcion = entidad.getString("descripcion");
                                    String tipo = entidad.getString("tiponombre");
                                    String precio = entidad.getString("precio");
                                    String estrato = entidad.getString("estrato");
                                    String direccion = entidad.getString("direccion");
                                    String barrio = entidad.getString("barrio");
                                    String departamento = entidad.getString("departamento");
                                    String municipio = entidad.getString("municipio");

                                    int habitaciones = entidad.getInt("habitaciones");
                                    int banos = entidad.getInt("banos");
                                    String area_const = entidad.getString("area");
                                    int garages = entidad.getInt("garaje");
                                    String logo = entidad.getString("thumbnail");
                                    String contacto = entidad.getString("contacto");
                                    String direccion_descriptiva = entidad.getString("direccion_descriptiva");
                                    String direccion_sala_ventas = entidad.getString("direccion_sala_ventas");
                                    String estado = entidad.getString("nombrestado");
                                    String numero_contacto = entidad.getString("numero_contacto");
                                    String parqueaderos = entidad.getString("parqueaderos");
                                    int torres = entidad.getInt("torres");
                                    String comuna = entidad.getString("comuna");
                                    String unidades_etapa = entidad.getString("unidades_etapa");
                                    String estatus = entidad.getString("estatus");

                                    // Integer.parseInt on estrato can throw NumberFormatException,
                                    // which is why the catch below lists it next to JSONException.
                                    DetalleInmueble detInmueble = new DetalleInmueble(id, descripcion, Integer.parseInt(estrato),
                                            habitaciones, banos, garages, area_const);
                                    DetalleProyecto detProyecto = new DetalleProyecto(id,contacto,direccion_descriptiva,direccion_sala_ventas,estado,numero_contacto,parqueaderos,torres,comuna,unidades_etapa);
                                    // Same URL rule as the offline loader: images path, id,
                                    // "/thumbs/", then the thumbnail file name.
                                    Inmueble inmueble = new Inmueble(id, nombre, precio, 0.0, 0.0, tipo,
                                            "http://portal.example/images/proyectos/" + id + "/thumbs/" + logo,
                                            barrio, municipio, departamento, direccion,
                                            detInmueble, detProyecto, true, estatus);


                                    // Appends to the existing list without clearing it first.
                                    inmuebles.add(inmueble);
                                }
                                adaptador.notifyDataSetChanged();
                            }


                        } catch (JSONException | NumberFormatException e) {
                            Log.d("error",e.getMessage());
                            // The response can arrive after the fragment is detached;
                            // getActivity() is then null and no dialog is built.
                            if (getActivity() != null)
                                new AlertDialog.Builder(getActivity())
                                        .setTitle("Proyectos")
                                        .setMessage("Ocurrió un error al cargar los proyectos")
                                        .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(final DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        })
                                        .show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Covers network and HTTP failures reported by Volley, again only while an
                // activity is attached.
                if (getActivity() != null)
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Proyectos")
                            .setMessage("Existe problemas con la conexión a internet")
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                            .show();
            }
        });
        // Nothing is sent until the request is queued; Volley delivers both listeners on the main
        // thread.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

}
