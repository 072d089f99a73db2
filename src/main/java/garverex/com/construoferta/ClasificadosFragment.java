/*
 * Shows classified property listings in a two-column grid and wires a bottom bar of buttons to the
 * profile, favourites, search, map and builders screens. The listings come from one of two
 * sources. When the device is online, onCreate queues a Volley GET. When it is offline,
 * onViewCreated reads a bundled raw JSON resource. Both loaders map each entry of the
 * "clasificados" array the same way into an Inmueble with its DetalleInmueble and DetalleProyecto.
 * They append to the shared inmuebles list and then notify adaptador, so both objects must already
 * exist, and onViewCreated creates them.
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
 * The fragment must be built through newInstance, because onCreate reads "mecanismo" and "person"
 * from the arguments Bundle without a null check.
 */
public class ClasificadosFragment extends Fragment {

    /**
     * Starts as the Person from the arguments; onCreate replaces it with the stored session person
     * when its Email is empty.
     */
    Person person;
    /**
     * The value "anonimo" makes the profile and favourites buttons show a login prompt instead of
     * opening PerfilActivity.
     */
    String mecanismo;

    /**
     * Of the two layout managers below, only mLayoutManager2, a two-column grid, is attached to
     * this RecyclerView.
     */
    private RecyclerView contenedorInmuebles;
    LinearLayoutManager mLayoutManager;
    GridLayoutManager mLayoutManager2;

    AdaptadorProyectos adaptador;
    /**
     * The adapter holds this same list instance, so adding to it and then calling
     * notifyDataSetChanged is how loaded listings reach the screen.
     */
    private ArrayList<Inmueble> inmuebles;
    ProgressDialog progressdialog;

    ImageView btnbuscador;
    ImageView btnfavoritos;
    ImageView btnmapa;
    ImageView btnperfil;
    ImageView btnconstructoras;

    /**
     * Values go into the arguments Bundle so the framework can restore them when it recreates the
     * fragment; Person is stored with putSerializable, so it has to be Serializable.
     */
    public static ClasificadosFragment newInstance(String mecanismo,Person person) {
        ClasificadosFragment fragment = new ClasificadosFragment();
        Bundle args = new Bundle();
        args.putString("mecanismo", mecanismo);
        args.putSerializable("person",person);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clasificados, container, false);
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.appbar);
        // The view returned here is what getView() yields in onViewCreated, where every child view
        // is looked up.
        return inflater.inflate(R.layout.fragment_clasificados, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {

        // getView() is usable here because onCreateView has already returned the root view.
        btnperfil=getView().findViewById(R.id.btnperfil);
        btnfavoritos=getView().findViewById(R.id.btnfavoritos);
        btnbuscador=getView().findViewById(R.id.btnbuscador);
        btnmapa=getView().findViewById(R.id.btnmapa);
        btnconstructoras=getView().findViewById(R.id.btnconstructoras);

        TextView textView=getView().findViewById(R.id.textView);
        textView.setTextColor(getResources().getColor(R.color.white));

        contenedorInmuebles = (RecyclerView) getView().findViewById(R.id.contenedorInmuebles);
        // setHasFixedSize tells RecyclerView that item changes don't alter its own size; nested
        // scrolling is turned off so the grid scrolls with its parent.
        contenedorInmuebles.setHasFixedSize(true);
        contenedorInmuebles.setNestedScrollingEnabled(false);

        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mLayoutManager2 = new GridLayoutManager(getActivity().getApplicationContext(), 2);
        contenedorInmuebles.setLayoutManager(mLayoutManager2);
        contenedorInmuebles.addItemDecoration(new DividerItemDecoration(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL));
        contenedorInmuebles.setItemAnimator(new DefaultItemAnimator());
        inmuebles = new ArrayList<>();
        // onCreate runs before onViewCreated, so mecanismo and person are already set when they
        // reach the adapter; "clasificados" is passed as a plain string argument.
        adaptador = new AdaptadorProyectos(inmuebles,mecanismo,person,"clasificados",getActivity().getApplicationContext());
        contenedorInmuebles.setAdapter(adaptador);

        // Without a connection, fall back to the bundled raw resource
        if(!GeneralUtilities.verificaConexion(getActivity().getApplicationContext())){
            // The offline load has to run here and not in onCreate, because it needs inmuebles and
            // adaptador. An IOException, which comes from closing the raw stream, is only logged.
            try {
                ObtenerClasificafosOffline();
            } catch (IOException e) {
                Log.d("destacados",e.getMessage()) ;
            }
        }

        // The hosting activity is captured once so the dialog listeners below can use it as their
        // Context.
        final Context _context=getActivity();
        btnperfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mecanismo.equals("anonimo")) {
                    // The positive button opens LoginActivity with "loginre" set to true; the
                    // neutral button only closes the dialog.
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
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
                else{
                    // Logged-in users open PerfilActivity, which gets mecanismo and person as
                    // extras.
                    Intent perfil=new Intent(getActivity(),PerfilActivity.class);
                    perfil.putExtra("mecanismo",mecanismo);
                    perfil.putExtra("person",person);
                    startActivity(perfil);
                }
            }
        });

        btnfavoritos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The favourites button uses the same login gate as the profile button and opens
                // PerfilActivity on its Favoritos tab.
                if(mecanismo.equals("anonimo")) {
                    new AlertDialog.Builder(getActivity())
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
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
                else{
                    Intent perfil=new Intent(getActivity(),PerfilActivity.class);
                    perfil.putExtra("mecanismo",mecanismo);
                    perfil.putExtra("person",person);
                    // Tab index 1 is what tells PerfilActivity to open on Favoritos rather than on
                    // its default tab.
                    perfil.putExtra("tab", 1);
                    startActivity(perfil);

                }
            }
        });

        btnbuscador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Replaces this fragment in R.id.content_frame with the search fragment. There is
                // no addToBackStack call, so the Back button will not bring this list back.
                FragmentTransaction tx = getActivity().getSupportFragmentManager().beginTransaction();
                tx.replace(R.id.content_frame, buscadorViviendaFragment.newInstance(mecanismo,person));
                tx.commit();
            }
        });

        btnmapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only mecanismo is passed to the map screen; person is not sent.
                Intent mapas=new Intent(getActivity(),MapaProyectosActivity.class);
                mapas.putExtra("mecanismo",mecanismo);
                startActivity(mapas);
            }
        });

        btnconstructoras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), ConstructoraaActivity.class);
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

        // The arguments come from newInstance; without them getArguments() returns null and these
        // lines fail.
        mecanismo = getArguments().getString("mecanismo");
        person = (Person) getArguments().getSerializable("person");

        // Person.Email must be non-null for this check to run. An empty Email swaps in the Person
        // that SessionManagment returns for the application context.
        if (person.Email.isEmpty()) {
            SessionManagment sessionmg = new SessionManagment();
            person = sessionmg.GetPersonSession(getActivity().getApplicationContext());
        }

        // AppController.clear runs before the network request is queued, and only on fragment
        // creation.
        AppController.getInstance().clear(getActivity().getApplicationContext());
        // Connectivity is checked here and again in onViewCreated. Because the checks run at
        // different lifecycle points, a change in connection between them can cause neither load
        // or both loads to run.
        if (GeneralUtilities.verificaConexion(getActivity().getApplicationContext())) {
            ObtenerClasificados();
        }
    }

    private void ObtenerClasificados(){

        // GET with no request body; the response is expected to be a JSON object holding a
        // "clasificados" array.
        String url = "http://portal.example/api/v1/clasificados";

        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        final Activity activity=getActivity();
        // The progress dialog is shown only while the fragment is attached to an activity.
        if(activity!=null)
        {
            pDialog.setMessage("Cargando Clasificados...");
            pDialog.show();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Volley calls this on the main thread after the request completes; the
                        // dialog is dismissed only if the fragment is still attached.
                        final Activity activity=getActivity();
                        if(activity!=null)
                        {
                            pDialog.dismiss();
                        }
                        try {
                            // Every key below is read with getString or getInt, which throw
                            // JSONException when the key is missing. The first bad entry ends the
                            // loop, while entries added before it stay in inmuebles.
                            JSONArray lista=response.getJSONArray("clasificados");

                            for (int i=0;i<lista.length();i++) {
                                JSONObject entidad = lista.getJSONObject(i);

                                Integer id = entidad.getInt("id");
                                String nombre = entidad.getString("nombre");
                                String descripcion= entidad.getString("descripcion");
                                String tipo = entidad.getString("tiponombre");
                                String precio = entidad.getString("precio");
                                String estrato=entidad.getString("estrato");
                                String direccion = entidad.getString("direccion");
                                String barrio = entidad.getString("barrio");
                                String departamento=entidad.getString("departamento");
                                String municipio=entidad.getString("municipio");
                                int habitaciones=entidad.getInt("habitaciones");
                                int banos=entidad.getInt("banos");

                                String area=entidad.getString("area");
                                int garaje=entidad.getInt("garaje");
                                String logo=entidad.getString("thumbnail");
                                String contacto=entidad.getString("contacto");
                                String dirdesc=entidad.getString("direccion_descriptiva");
                                String dirsala=entidad.getString("direccion_sala_ventas");
                                // Estado is never read from the response; every DetalleProyecto
                                // receives an empty string.
                                String estado="";
                                String nrocontacto=entidad.getString("numero_contacto");
                                String parqueadero=entidad.getString("parqueaderos");
                                int torres=entidad.getInt("torres");
                                String comuna= entidad.getString("comuna");
                                String unidades=entidad.getString("unidades_etapa");
                                String estatus=entidad.getString("estatus");

                                // Estrato arrives as a string and is parsed to an int. For
                                // example, "3" gives 3, while "3.0" throws NumberFormatException,
                                // which the catch below handles.
                                DetalleInmueble detalleinmueble = new DetalleInmueble(id, descripcion, Integer.parseInt(estrato),habitaciones,banos,garaje,area);
                                DetalleProyecto detalleproyecto = new DetalleProyecto(id,contacto,dirdesc,dirsala,estado,nrocontacto,parqueadero,torres,comuna,unidades);
                                // Coordinates are fixed at 0.0, 0.0 and the flag is false. The
                                // thumbnail URL combines the id and the file name: id 7 with
                                // thumbnail "a.jpg" gives .../images/proyectos/7/thumbs/a.jpg.
                                Inmueble inmueble=new Inmueble(id, nombre, precio, 0.0, 0.0,tipo, "http://portal.example/images/proyectos/"+id+"/thumbs/"+logo, barrio, municipio,departamento,direccion,detalleinmueble,detalleproyecto,false,estatus);

                                inmuebles.add(inmueble);
                            }
                            // One notification after the loop refreshes the whole grid with every
                            // listing added.
                            adaptador.notifyDataSetChanged();

                        } catch (JSONException | NumberFormatException e) {
                            Log.d("error",e.getMessage()) ;

                            // Parse failures show an error dialog and dismiss the progress dialog,
                            // but only while the fragment is still attached.
                            if (getActivity() != null) {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle("Clasificados")
                                        .setMessage("Ocurrió un error al cargar los clasificados")
                                        .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                            @Override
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

                if (getActivity() != null) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Materiales")
                            .setMessage("Existe problemas con la conexión a internet")
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).show();

                    pDialog.dismiss();
                }
            }
        });

        // The request is queued on the app-wide AppController queue; nothing on the screen changes
        // until one of the two listeners runs.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Reads the raw "clasificados" resource as UTF-8 into a string, then parses it with the same
     * field mapping as the network loader.
     */
    public void ObtenerClasificafosOffline() throws IOException {

        InputStream is = getResources().openRawResource(R.raw.clasificados);

        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            // read returns the number of characters it filled, or -1 at end of stream. Only the
            // first n characters of the 1024-character buffer are written each time.
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        }
        catch (UnsupportedEncodingException e) {
            Log.d("destacados1",e.getMessage()) ;
        }
        catch (IOException ex) {
            Log.d("destacados2",ex.getMessage()) ;
        }
        finally {
            // Closing runs whether or not reading succeeded. A failure to close is the IOException
            // this method declares, and onViewCreated catches it.
            is.close();
        }

        String jsonString = writer.toString();

        // Only JSONException is caught here. A NumberFormatException from parsing estrato is
        // unchecked and propagates out of this method.
        try {
            JSONObject jsonObject=new JSONObject(jsonString);
            JSONArray lista=jsonObject.getJSONArray("clasificados");
            for (int i=0;i<lista.length();i++) {
                JSONObject entidad = lista.getJSONObject(i);

                Integer id = entidad.getInt("id");
                String nombre = entidad.getString("nombre");
                String descripcion= entidad.getString("descripcion");
                String tipo = entidad.getString("tiponombre");
                String precio = entidad.getString("precio");
                String estrato=entidad.getString("estrato");

                String direccion = entidad.getString("direccion");
                String barrio = entidad.getString("barrio");
                String departamento=entidad.getString("departamento");
                String municipio=entidad.getString("municipio");

                int habitaciones=entidad.getInt("habitaciones");
                int banos=entidad.getInt("banos");
                String area=entidad.getString("area");
                int garaje=entidad.getInt("garaje");
                String logo=entidad.getString("thumbnail");

                String contacto=entidad.getString("contacto");
                String dirdesc=entidad.getString("direccion_descriptiva");
                String dirsala=entidad.getString("direccion_sala_ventas");
                String estado="";
                String nrocontacto=entidad.getString("numero_contacto");
                String parqueadero=entidad.getString("parqueaderos");
                int torres=entidad.getInt("torres");
                String comuna= entidad.getString("comuna");
                String unidades=entidad.getString("unidades_etapa");
                String estatus=entidad.getString("estatus");

                DetalleProyecto detalleproyecto = new DetalleProyecto(id,contacto,dirdesc,dirsala,estado,nrocontacto,parqueadero,torres,comuna,unidades);
                DetalleInmueble detalleinmueble=new DetalleInmueble(id,descripcion,Integer.parseInt(estrato),habitaciones,banos,garaje,area);
                // The Inmueble is built exactly as in the network loader, so a thumbnail URL is
                // built here even for offline data.
                Inmueble inmueble=new Inmueble(id, nombre, precio, 0.0, 0.0,tipo, "http://portal.example/images/proyectos/"+id+"/thumbs/"+logo, barrio, municipio,departamento,direccion,detalleinmueble,detalleproyecto,false,estatus);

                inmuebles.add(inmueble);
            }
            // Entries parsed before a JSONException stay in the list, but the adapter is notified
            // only when the whole array parses.
            adaptador.notifyDataSetChanged();

        } catch (JSONException e) {
            Log.d("error",e.getMessage()) ;
        }
    }
}
