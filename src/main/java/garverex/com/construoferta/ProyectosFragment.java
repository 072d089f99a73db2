/*
 * Shows real-estate projects in a two-column grid, with a row of buttons that lead to the profile,
 * favorites, search, map and builders screens. onCreate reads the login mechanism and Person
 * stored by newInstance, falls back to the saved session when the email is empty, and, if a
 * connection exists, queues a network GET for the project list. onViewCreated builds the shared
 * `inmuebles` list, its adapter and the RecyclerView, and, if there is no connection, fills the
 * list from a bundled raw JSON resource instead. Both loaders turn the same "proyectos" array into
 * Inmueble objects, append them to that one list, and then notify the adapter.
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
 * Its instances are meant to be built through newInstance, because onCreate reads both of its
 * arguments from the Bundle without checking that one exists.
 */
public class ProyectosFragment extends Fragment {

    /**
     * The five toolbar buttons are looked up in onViewCreated, and each gets its click listener
     * there.
     */
    ImageView btnperfil;
    ImageView btnfavoritos;
    ImageView btnbuscador;
    ImageView btnmapa;
    ImageView btnconstructoras;
    /*UI*/

    private RecyclerView contenedorInmuebles;

    /*Adaptadores */
    LinearLayoutManager mLayoutManager;
    /**
     * The two-column grid is the manager actually attached to the RecyclerView; the linear manager
     * is built alongside it but is never set.
     */
    GridLayoutManager mLayoutManager2;
    /**
     * This is the adapter's backing list. Both loaders append to this same instance, and then call
     * notifyDataSetChanged so the grid picks up the new items.
     */
    private ArrayList<Inmueble> inmuebles;
    AdaptadorProyectos adaptador;

    /**
     * The value "anonimo" makes the profile and favorites buttons show a login prompt instead of
     * opening PerfilActivity.
     */
    String mecanismo; /*Mecanismo para iniciar sesion*/
    Person person; /*Persona que inicio sesion*/

    /**
     * Puts both values into the fragment's arguments Bundle so they survive the fragment being
     * recreated. onCreate reads them back under the same keys, "mecanismo" and "person", so the
     * keys must stay in step. Person must be Serializable for putSerializable.
     */
    public static ProyectosFragment newInstance(String mecanismo, Person person) {
        ProyectosFragment fragment = new ProyectosFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mecanismo", mecanismo);
        bundle.putSerializable("person", person);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_proyectos, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // getView() returns the view just inflated by onCreateView, so these lookups search the
        // fragment's own layout.
        btnperfil = (ImageView)getView().findViewById(R.id.btnperfil);
        btnfavoritos = (ImageView)getView().findViewById(R.id.btnfavoritos);
        btnbuscador = (ImageView)getView().findViewById(R.id.btnbuscador);
        btnmapa = (ImageView)getView().findViewById(R.id.btnmapa) ;
        btnconstructoras = (ImageView)getView().findViewById(R.id.btnconstructoras);

        TextView text = (TextView)getView().findViewById(R.id.textView);
        text.setTextColor(getResources().getColor(R.color.white));

        contenedorInmuebles = (RecyclerView) getView().findViewById(R.id.contenedorInmuebles);
        // Fixed size tells the RecyclerView that adapter changes do not alter its own dimensions.
        // With nested scrolling off, the RecyclerView does not pass its scrolling on to an
        // enclosing scroll container.
        contenedorInmuebles.setHasFixedSize(true);
        contenedorInmuebles.setNestedScrollingEnabled(false);
        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mLayoutManager2 = new GridLayoutManager(getActivity().getApplicationContext(), 2);
        // The grid manager replaces the linear one; the divider below still uses vertical
        // orientation.
        contenedorInmuebles.setLayoutManager(mLayoutManager2);
        contenedorInmuebles.addItemDecoration(
                new DividerItemDecoration(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL));
        contenedorInmuebles.setItemAnimator(new DefaultItemAnimator());
        inmuebles = new ArrayList<>();
        // The adapter keeps a reference to `inmuebles`, so later add calls followed by
        // notifyDataSetChanged show the new items without building a new adapter. The literal
        // "inmuebles" is passed as given.
        adaptador = new AdaptadorProyectos(inmuebles, mecanismo, person,"inmuebles", getActivity().getApplicationContext());
        contenedorInmuebles.setAdapter(adaptador);


        // Offline loading runs here and not in onCreate because it fills the list and adapter
        // synchronously, and both exist only from this method on. If the resource read fails with
        // an IOException, the message is logged and the grid stays empty.
        if(GeneralUtilities.verificaConexion(getActivity().getApplicationContext()) == false) {
            try {
                ObtenerProyectosOffline();
            } catch (IOException e) {
                Log.d("destacados",e.getMessage());
            }
        }

        // The dialogs and Intents need the Activity itself rather than the application context, so
        // it is captured once for the listener below.
        final Context _context = getActivity();
        btnperfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Anonymous users get a dialog instead of the profile. Its positive button opens
            // LoginActivity with "loginre" set to true; its neutral button only closes the dialog.
            // Signed-in users go to PerfilActivity with both the mechanism and the Person.
            if(mecanismo.equals("anonimo") == true){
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
                perfil.putExtra("mecanismo", mecanismo);
                perfil.putExtra("person",person);
                startActivity(perfil);
            }
            }
        });

        btnfavoritos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same login gate as the profile button. A signed-in user reaches
                // PerfilActivity with the extra "tab" set to 1.
                if(mecanismo.equals("anonimo") == true){
                    new AlertDialog.Builder(getActivity())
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
                    Intent perfil = new Intent(getActivity(), PerfilActivity.class);
                    perfil.putExtra("mecanismo", mecanismo);
                    perfil.putExtra("person",person);
                    perfil.putExtra("tab", 1);
                    startActivity(perfil);
                }
            }
        });

        btnbuscador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the search fragment into the activity's content_frame. The transaction is
                // never added to the back stack, so Back does not return to this fragment through
                // the fragment manager.
                FragmentTransaction tx = getActivity().getSupportFragmentManager().beginTransaction();
                tx.replace(R.id.content_frame, buscadorViviendaFragment.newInstance(mecanismo, person));
                tx.commit();
            }
        });

        btnmapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The map screen receives only the mechanism, not the Person.
               Intent mapas = new Intent(getActivity(), MapaProyectosActivity.class);
               mapas.putExtra("mecanismo",mecanismo);
               startActivity(mapas);
            }
        });

        btnconstructoras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The builders screen receives both the mechanism and the Person.
               Intent intent = new Intent(getActivity(), ConstructoraaActivity.class);
               intent.putExtra("mecanismo",mecanismo);
               intent.putExtra("person", person);
               startActivity(intent);

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, which holds only when the fragment was made
        // through newInstance; otherwise this line throws a NullPointerException.
        mecanismo = getArguments().getString("mecanismo");
        person = (Person)getArguments().getSerializable("person");

        // A Person whose Email is an empty string is replaced by the one from the saved session.
        // This needs both person and its Email to be non-null.
        if(person.Email.isEmpty() == true){
            SessionManagment sessionmg = new SessionManagment();
            person = sessionmg.GetPersonSession(getActivity().getApplicationContext());
        }
        // Runs before the request below is queued, so the clear call on the AppController
        // singleton always comes first.
        AppController.getInstance().clear(getActivity().getApplicationContext());
        // The online request starts here. Its response handler appends to `inmuebles` and notifies
        // `adaptador`, which onViewCreated creates, so it relies on the view existing by the time
        // the response arrives.
        if(GeneralUtilities.verificaConexion(getActivity().getApplicationContext()) == true) {
            ObtenerProyectos();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    //region Proyectodes Offline
    /*Metodo para obtener Proyectodes Offline*/
    public void ObtenerProyectosOffline() throws IOException {
        // Reads the whole raw resource into a string, then parses it. Read errors are only logged,
        // so parsing goes on with whatever text was read up to that point. The stream is closed in
        // the finally block whether or not reading succeeded.
        InputStream is = getResources().openRawResource(R.raw.proyectos);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            // Each read fills up to 1024 chars, and only the n chars read are copied. For example,
            // a 2500-char file takes reads of 1024, 1024 and 452, and then read returns -1 and the
            // loop ends.
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        }catch (UnsupportedEncodingException ex){
            Log.d("destacados1",ex.getMessage());
        }catch (IOException ex){
            Log.d("destacados2",ex.getMessage());
        }finally {
            is.close();
        }


        String jsonString = writer.toString();

        // A missing key or a non-numeric estrato throws, and the broad catch logs it. Items added
        // before the failure stay in the list, but notifyDataSetChanged is skipped.
        try {
            JSONObject json = new JSONObject(jsonString);
            JSONArray lista = json.getJSONArray("proyectos");
            for (int i = 0; i < lista.length(); i++) {
                //+++Obtención de los POJO+++
                JSONObject entidad = lista.getJSONObject(i);
                Integer id = entidad.getInt("id");
                String nombre = entidad.getString("nombre");
                String desc = entidad.getString("descripcion");
                String tipo = entidad.getString("tiponombre");
                String precio = entidad.getString("precio");
                String estrato = entidad.getString("estrato");
                String direccion = entidad.getString("direccion");
                String barrio = entidad.getString("barrio");
                String departamento = entidad.getString("departamento");
                String municipio = entidad.getString("municipio");
                int habitaciones = entidad.getInt("habitaciones");
                int banos =  entidad.getInt("banos");
                String areaconst = entidad.getString("area");
                int garaje =  entidad.getInt("garaje");
                String thumbnail = entidad.getString("thumbnail");
                String contacto = entidad.getString("contacto");
                String dirdesc = entidad.getString("direccion_descriptiva");
                String dirsala = entidad.getString("direccion_sala_ventas");
                String nombrestado = entidad.getString("nombrestado");
                String numero_contacto = entidad.getString("numero_contacto");
                String parqueaderos = entidad.getString("parqueaderos");
                int torres = entidad.getInt("torres");
                String comuna = entidad.getString("comuna");
                String unidades_etapa = entidad.getString("unidades_etapa");
                String estatus = entidad.getString("estatus");
                //+++creamos el POJO con los datos encontrados+++
                DetalleInmueble detalleinmueble = new DetalleInmueble(id, desc, Integer.parseInt(estrato), habitaciones, banos, garaje, areaconst);
                DetalleProyecto detailproyecto = new DetalleProyecto(id, contacto, dirdesc, dirsala, nombrestado, numero_contacto, parqueaderos, torres, comuna, unidades_etapa);
                // Both double arguments are fixed at 0.0 and the boolean at true. The thumbnail
                // address joins the id and the file name: id 12 with thumbnail "a.jpg" gives a
                // path ending in "/12/thumbs/a.jpg".
                Inmueble proyecto = new Inmueble(id, nombre, precio, 0.0, 0.0, tipo, "http://inmuebles-app.example/images/proyectos/" + id + "/thumbs/" + thumbnail, barrio,
                        municipio, departamento, direccion, detalleinmueble,detailproyecto , true, estatus);
                inmuebles.add(proyecto);
            }
            //-->avisamos
            adaptador.notifyDataSetChanged();
        } catch (Exception ex) {
            Log.d("destacados3",ex.getMessage());
        }
    }
    //endregion Fin de Proyectodes offline

    //region Servicio Proyectos
    /*Metodo para obtener los Proyectos*/
    private void ObtenerProyectos() {
        // The query path is fixed; nothing from the user, the Person or the session is put into
        // it.
        String url = "http://inmuebles-app.example/api/v1/buscarProyectos/0/0/0/0/0/0/9999999999";
        // The dialog is built with getActivity() before the null check below, and it is shown only
        // while the fragment is attached.
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        if( getActivity() != null){
            pDialog.setMessage("Cargando Proyectos...");
            pDialog.show();
        }
        // Volley calls both listeners on the main thread, which is why they can touch the adapter
        // and show dialogs directly.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed only while attached. If the fragment was detached first,
                // the dialog object is left as it is.
                if(getActivity() != null){
                    pDialog.dismiss();
                }
                try {
                    // The field parsing mirrors ObtenerProyectosOffline key for key, so a change
                    // to the JSON format has to be made in both places.
                    JSONArray lista = response.getJSONArray("proyectos");
                    for (int i = 0; i < lista.length(); i++) {
                        //+++Obtención de los POJO+++
                        JSONObject entidad = lista.getJSONObject(i);
                        Integer id = entidad.getInt("id");
                        String nombre = entidad.getString("nombre");
                        String desc = entidad.getString("descripcion");
                        String tipo = entidad.getString("tiponombre");
                        String precio = entidad.getString("precio");
                        String estrato = entidad.getString("estrato");
                        String direccion = entidad.getString("direccion");
                        String barrio = entidad.getString("barrio");
                        String departamento = entidad.getString("departamento");
                        String municipio = entidad.getString("municipio");
                        int habitaciones = entidad.getInt("habitaciones");
                        int banos =  entidad.getInt("banos");
                        String areaconst = entidad.getString("area");
                        int garaje =  entidad.getInt("garaje");
                        String thumbnail = entidad.getString("thumbnail");

                        String contacto = entidad.getString("contacto");
                        String dirdesc = entidad.getString("direccion_descriptiva");
                        String dirsala = entidad.getString("direccion_sala_ventas");
                        String nombrestado = entidad.getString("nombrestado");
                        String numero_contacto = entidad.getString("numero_contacto");
                        String parqueaderos = entidad.getString("parqueaderos");
                        int torres = entidad.getInt("torres");
                        String comuna = entidad.getString("comuna");
                        String unidades_etapa = entidad.getString("unidades_etapa");
                        String estatus = entidad.getString("estatus");
                        //+++creamos el POJO con los datos encontrados+++
                        DetalleInmueble detalleinmueble = new DetalleInmueble(id, desc, Integer.parseInt(estrato), habitaciones, banos, garaje, areaconst);
                        DetalleProyecto detailproyecto = new DetalleProyecto(id, contacto, dirdesc, dirsala, nombrestado, numero_contacto, parqueaderos, torres, comuna, unidades_etapa);
                        Inmueble proyecto = new Inmueble(id, nombre, precio, 0.0, 0.0, tipo, "http://inmuebles-app.example/images/proyectos/" + id + "/thumbs/" + thumbnail, barrio,
                                municipio, departamento, direccion, detalleinmueble,detailproyecto , true, estatus);
                        inmuebles.add(proyecto);
                    }
                    //-->avisamos
                    adaptador.notifyDataSetChanged();
                } catch (JSONException | NumberFormatException e) {
                    //si ocurre un error lo mostramos por el LOG
                    Log.d("error", e.getMessage());
                    // On a parse failure, items parsed before the bad entry stay in the list but
                    // the adapter is not notified. The message is shown only if the fragment is
                    // still attached.
                    if(getActivity() != null)
                        new android.support.v7.app.AlertDialog.Builder(getActivity())
                                .setTitle("Proyectos")
                                .setMessage("Ocurrió un error al cargar los proyectos")
                                .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error, including an HTTP error status, closes the progress dialog
                // and shows the same connection message. The list is left unchanged.
                if(getActivity() != null){
                    pDialog.dismiss();
                }
                if(getActivity() != null)
                    new android.support.v7.app.AlertDialog.Builder(getActivity())
                            .setTitle("Proyectos")
                            .setMessage("Existe problemas con la conexión a internet")
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                            .show();
            }
        });
        // Añadir petición a la cola
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
    //endregion Fin de servicio de proyectos

}
