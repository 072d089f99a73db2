/*
 * Builds a home screen with an image slider of galleries and three horizontally scrolling lists:
 * featured projects, up to six classifieds and materials suppliers. onCreate reads the mecanismo
 * argument and the session person. When a connection is available it also queues Volley requests
 * whose callbacks parse JSON into the shared lists inmuebles, inmueblescla and entidadades; the
 * gallery request is queued either way. onViewCreated creates those lists and binds each to its
 * adapter and RecyclerView, and with no connection it fills them from bundled raw JSON resources
 * read with the same keys. Tapping a project or classified opens DetalleProyectoActivity with the
 * tapped Inmueble, and the three text links swap in the full listing fragments.
 */
package garverex.com.construoferta;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import garverex.com.construoferta.Adapter.AdaptadorMateriales;
import garverex.com.construoferta.Adapter.AdaptadorProyectosDestacados;
import garverex.com.construoferta.Modelo.DetalleInmueble;
import garverex.com.construoferta.Modelo.DetalleProyecto;
import garverex.com.construoferta.Modelo.Entidad;
import garverex.com.construoferta.Modelo.Inmueble;
import garverex.com.construoferta.Modelo.Person;
import garverex.com.construoferta.Utilidades.DividerItemDecoration;
import garverex.com.construoferta.Utilidades.GeneralUtilities;
import garverex.com.construoferta.Utilidades.SessionManagment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DestacadosFragment extends Fragment {


    /**
     * Copied from the arguments in onCreate and forwarded unchanged to both adapters, to every
     * detail Intent and to the listing fragments opened from the text links.
     */
    String mecanismo;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_destacados, container, false);
    }

    LinearLayoutManager mLayoutManager;
    LinearLayoutManager mLayoutManagercla;
    /**
     * A GridLayoutManager with a span count of 1 and horizontal orientation lays the items out as
     * a single row that scrolls sideways; the three lists are set up this way.
     */
    GridLayoutManager mLayoutManager2;
    GridLayoutManager mLayoutManager2cla;
    GridLayoutManager mLayoutManager2ma;
    LinearLayoutManager mLayoutManagerma;

    /**
     * Filled only by ObtenerGalerias, one TextSliderView per entry of url_maps.
     */
    private SliderLayout sliderDestacados;

    private RecyclerView contenedorProyectos;
    private RecyclerView contenedorClasificados;
    private RecyclerView contenedorMateriales;
    /**
     * Backing list of adaptador. The click listeners index it by the tapped child's position, so
     * its order must match the order the adapter shows.
     */
    private ArrayList<Inmueble> inmuebles;
    /**
     * Backing list of adaptadorcla. Each classifieds load appends at most six entries.
     */
    private ArrayList<Inmueble> inmueblescla;
    ProgressDialog progressdialog;
    /**
     * Backing list of adaptadorma, filled from the "proveedores" array by the online or offline
     * materials loader.
     */
    private ArrayList<Entidad> entidadades;


    /**
     * Maps each gallery name to its image URL. ObtenerGalerias recreates it on each call, and each
     * key becomes one slide.
     */
    HashMap<String, String> url_maps ;
    AdaptadorProyectosDestacados adaptador;
    AdaptadorProyectosDestacados adaptadorcla;
    AdaptadorMateriales adaptadorma;
    TextView viviendausada;
    TextView todosproyectos;
    TextView todosmateriales;
    /**
     * Session user read in onCreate. It is handed to the materials adapter and to the listing
     * fragments the text links open.
     */
    Person person;


    /**
     * Stores mecanismo in the arguments Bundle, which the framework keeps when it re-creates the
     * fragment, so onCreate can read it back on every creation.
     */
    public static DestacadosFragment newInstance(String mecanismo) {
        DestacadosFragment fragment = new DestacadosFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mecanismo", mecanismo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // getView() returns the view just produced by onCreateView, so each findViewById here
        // searches fragment_destacados.
        sliderDestacados = (SliderLayout)getView().findViewById(R.id.slider);

        contenedorProyectos =(RecyclerView)getView().findViewById(R.id.contenedorProyectos);
        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(),LinearLayout.HORIZONTAL,false);
        mLayoutManager2 = new GridLayoutManager(getActivity().getApplicationContext(),1,LinearLayout.HORIZONTAL,false);
        contenedorProyectos.setLayoutManager(mLayoutManager2);
        contenedorProyectos.addItemDecoration(new DividerItemDecoration(getActivity().getApplicationContext(), LinearLayoutManager.HORIZONTAL));
        contenedorProyectos.setItemAnimator(new DefaultItemAnimator());

        contenedorClasificados =(RecyclerView)getView().findViewById(R.id.contenedorClasificados);
        mLayoutManagercla = new LinearLayoutManager(getActivity().getApplicationContext(),LinearLayout.HORIZONTAL,false);
        mLayoutManager2cla = new GridLayoutManager(getActivity().getApplicationContext(),1,LinearLayout.HORIZONTAL,false);
        contenedorClasificados.setLayoutManager(mLayoutManager2cla);
        contenedorClasificados.addItemDecoration(new DividerItemDecoration(getActivity().getApplicationContext(), GridLayoutManager.HORIZONTAL));
        contenedorClasificados.setItemAnimator(new DefaultItemAnimator());

        contenedorClasificados.addItemDecoration(new DividerItemDecoration(getActivity().getApplicationContext(), LinearLayoutManager.HORIZONTAL));
        contenedorProyectos.setItemAnimator(new DefaultItemAnimator());

        contenedorClasificados.setItemAnimator(new DefaultItemAnimator());

        viviendausada=(TextView)getView().findViewById(R.id.viviendausada);
        // Each of the three links replaces whatever is in content_frame. The transaction is not
        // added to the back stack, so pressing back does not bring this fragment back.
        viviendausada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction tx =getActivity().getSupportFragmentManager().beginTransaction();
                tx.replace(R.id.content_frame, ClasificadosFragment.newInstance(mecanismo,person));
                tx.commit();
            }
        });

        todosproyectos=(TextView)getView().findViewById(R.id.todosproyectos);
        todosproyectos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction tx =getActivity().getSupportFragmentManager().beginTransaction();
                tx.replace(R.id.content_frame, ProyectosFragment.newInstance(mecanismo,person));
                tx.commit();
            }
        });

        todosmateriales=(TextView)getView().findViewById(R.id.todosmateriales);
        todosmateriales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction tx =getActivity().getSupportFragmentManager().beginTransaction();
                tx.replace(R.id.content_frame, MaterialesFragment.newInstance(mecanismo,person));
                tx.commit();
            }
        });

        contenedorMateriales =(RecyclerView)getView().findViewById(R.id.contenedorMateriales);
        mLayoutManagerma = new LinearLayoutManager(getActivity().getApplicationContext(),LinearLayout.HORIZONTAL,false);
        mLayoutManager2ma = new GridLayoutManager(getActivity().getApplicationContext(),1,LinearLayout.HORIZONTAL,false);
        contenedorMateriales.setLayoutManager(mLayoutManager2ma);
        contenedorMateriales.addItemDecoration(new DividerItemDecoration(getActivity().getApplicationContext(), LinearLayoutManager.HORIZONTAL));
        contenedorMateriales.setItemAnimator(new DefaultItemAnimator());
        contenedorMateriales.addItemDecoration(new DividerItemDecoration(getActivity().getApplicationContext(), LinearLayoutManager.HORIZONTAL));

        contenedorMateriales.setItemAnimator(new DefaultItemAnimator());

        // The lists are created here, after onCreate has already queued the online requests. Those
        // callbacks append to these fields and notify these adapters, so they depend on this
        // method having run first.
        inmuebles = new ArrayList<Inmueble>();
        inmueblescla=new ArrayList<Inmueble>();
        entidadades=new ArrayList<Entidad>();
        adaptador = new AdaptadorProyectosDestacados(inmuebles,mecanismo);
        adaptadorcla = new AdaptadorProyectosDestacados(inmueblescla,mecanismo);
        // The session person is passed at construction, so onCreate must have loaded it before
        // this point.
        adaptadorma = new AdaptadorMateriales(entidadades,mecanismo,person,getActivity().getApplicationContext());
        contenedorProyectos.setAdapter(adaptador);
        contenedorClasificados.setAdapter(adaptadorcla);
        contenedorMateriales.setAdapter(adaptadorma);


        // Offline path. Each loader sits in its own try, so an IOException from one, which can
        // only come from closing its resource stream, still lets the next loader run.
        if(!GeneralUtilities.verificaConexion(getActivity().getApplicationContext()))
        {
            try {
                ObtenerDestacadosOffline();
            } catch (IOException e) {
                Log.d("destacados",e.getMessage());
            }
            try {
                ObtenerClasificafosOffline();
            } catch (IOException e) {
                Log.d("destacados",e.getMessage());
            }
            try {
                ObtenerMaterialesOffline();
            } catch (IOException e) {
                Log.d("destacados",e.getMessage());
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is non-null only when the fragment was built through newInstance, which
        // always puts the "mecanismo" key.
        mecanismo= getArguments().getString("mecanismo");

        SessionManagment sessionManagment = new SessionManagment();
        person=sessionManagment.GetPersonSession(getActivity().getApplicationContext());


        // Requires Email to be non-null. When it is empty, the session is read a second time with
        // the same call and the same context.
        if(person.Email.isEmpty())
        {
            SessionManagment sesion = new SessionManagment();
            person=sesion.GetPersonSession(getActivity().getApplicationContext());
        }
        // The requests are only queued here. Their results arrive later through the listeners,
        // which fill the lists created in onViewCreated.
        if(GeneralUtilities.verificaConexion(getActivity().getApplicationContext()))
        {
            ObtenerProyectosDestacados();
            ObtenerClasificados();
            ObtenerMateriales();
        }
        // Queued even without a connection. In that case the error listener just hides the loading
        // dialog and the slider stays empty.
        ObtenerGalerias();
    }


    /**
     * Reads res/raw/destacados into one string and builds each "proyectos" entry into an Inmueble,
     * exactly as the online projects callback does. It then appends the entries to inmuebles and
     * installs the click listener.
     */
    public void ObtenerDestacadosOffline() throws IOException {
        InputStream is = getResources().openRawResource(R.raw.destacados);
        Writer writer = new StringWriter();

        // Copies the stream in 1024-character chunks until read returns -1. Each write uses n,
        // because the last chunk is usually shorter than the buffer.
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        }
        catch(UnsupportedEncodingException ex)
        {
            Log.d("destacados1",ex.getMessage());
        }
        catch(IOException ex1)
        {
            Log.d("destacados2",ex1.getMessage());
        }
        finally {
            // The stream is closed even when reading fails. An IOException from close is the only
            // one that leaves this method, since read errors are only logged.
            is.close();
        }

        // If reading stopped early, only the text read so far is parsed, and a truncated document
        // then fails in the JSON step below.
        String jsonString = writer.toString();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            JSONArray lista = jsonObject.getJSONArray("proyectos");

            for (int i = 0; i < lista.length(); i++) {
                JSONObject entidad = lista.getJSONObject(i);
                Integer id = entidad.getInt("id");
                String nombre = entidad.getString("nombre");
                String descripcion = entidad.getString("descripcion");
                String tipo= entidad.getString("tiponombre");
                String precio= entidad.getString("precio");
                String estrato= entidad.getString("estrato");
                String direccion=entidad.getString("direccion");
                String barrio=entidad.getString("barrio");
                String departamento=entidad.getString("departamento");
                String municipio=entidad.getString("municipio");
                int habitaciones=entidad.getInt("habitaciones");
                int banos=entidad.getInt("banos");
                String area=entidad.getString("area");
                int garaje=entidad.getInt("garaje");
                String logo=entidad.getString("thumbnail");
                String contacto=entidad.getString("contacto");
                String dirdesc=entidad.getString("direccion_descriptiva");
                String dirsala= entidad.getString("direccion_sala_ventas");
                String estado=entidad.getString("nombrestado");
                String nrocontacto= entidad.getString("numero_contacto");
                String parqueadero= entidad.getString("parqueaderos");
                int torres=entidad.getInt("torres");
                String comuna=entidad.getString("comuna");
                String unidades= entidad.getString("unidades_etapa");
                String estatus=entidad.getString("estatus");
                DetalleProyecto proyecto=new DetalleProyecto(id,contacto,dirdesc,dirsala,estado,nrocontacto,parqueadero,torres,comuna,unidades);
                // estrato arrives as a string and must be a whole number. For example, "3" becomes
                // 3, while "3.5" or "" throws NumberFormatException.
                DetalleInmueble detalle=new DetalleInmueble(id,descripcion,Integer.parseInt(estrato),habitaciones,banos,garaje,area);
                // Thumbnail URLs follow images/proyectos/{id}/thumbs/{thumbnail}, so id 12 with
                // thumbnail "a.jpg" gives ".../images/proyectos/12/thumbs/a.jpg". Both coordinates
                // are 0.0, and the flag passed is true for projects and false in the classifieds
                // loaders.
                Inmueble inmueble=new Inmueble(id,nombre,precio,0.0,0.0,tipo, "http://portal.example/images/proyectos/" +id + "/thumbs/" + logo,barrio,municipio,departamento,direccion,detalle,proyecto,true,estatus);
                inmuebles.add(inmueble);
            }
            // Notification happens only after the loop. If an entry throws, the entries already
            // appended stay in inmuebles but the adapter is not told about them.
            adaptador.notifyDataSetChanged();
            // Each load installs a new listener, replacing any set by an earlier load on the same
            // adapter.
            adaptador.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent detalleProyecto=new Intent(getActivity(), DetalleProyectoActivity.class);
                    // getChildPosition turns the tapped item view into its adapter position, which
                    // is used directly as an index into inmuebles.
                    Inmueble proy = inmuebles.get(contenedorProyectos.getChildPosition(v));
                    detalleProyecto.putExtra("proyecto",proy);
                    detalleProyecto.putExtra("mecanismo",mecanismo);
                    startActivity(detalleProyecto);
                }
            });

        } catch (Exception ex) {
            Log.d("destacados3",ex.getMessage());

        }
    }

    /**
     * Reads res/raw/clasificados and builds at most the first six "clasificados" entries into
     * inmueblescla, using the same keys as the projects loaders. It leaves estado empty and passes
     * false as the Inmueble flag.
     */
    public void ObtenerClasificafosOffline() throws IOException {
        InputStream is = getResources().openRawResource(R.raw.clasificados);
        Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        }
        catch(UnsupportedEncodingException ex)
        {
            Log.d("destacados1",ex.getMessage());
        }
        catch(IOException ex1)
        {
            Log.d("destacados2",ex1.getMessage());
        }
        finally {
            is.close();
        }

        String jsonString = writer.toString();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            JSONArray lista = jsonObject.getJSONArray("clasificados");
            // Caps the loop at six entries. A list of 10 loads indices 0 to 5, and a list of 4
            // lowers control to 4 so getJSONObject stays in range.
            int control = 6;
            if(lista.length()<control)
            {
                control=lista.length();
            }
            for (int i = 0; i < control; i++) {
                JSONObject entidad = lista.getJSONObject(i);
                Integer id = entidad.getInt("id");
                String nombre = entidad.getString("nombre");
                String descripcion = entidad.getString("descripcion");
                String tipo= entidad.getString("tiponombre");
                String precio= entidad.getString("precio");
                String estrato= entidad.getString("estrato");
                String direccion=entidad.getString("direccion");
                String barrio=entidad.getString("barrio");
                String departamento=entidad.getString("departamento");
                String municipio=entidad.getString("municipio");
                int habitaciones=entidad.getInt("habitaciones");
                int banos=entidad.getInt("banos");
                String area=entidad.getString("area");
                int garaje=entidad.getInt("garaje");
                String logo=entidad.getString("thumbnail");
                String contacto=entidad.getString("contacto");
                String dirdesc=entidad.getString("direccion_descriptiva");
                String dirsala= entidad.getString("direccion_sala_ventas");
                // Classifieds are not read for "nombrestado", so DetalleProyecto gets an empty
                // estado.
                String estado="";
                String nrocontacto= entidad.getString("numero_contacto");
                String parqueadero= entidad.getString("parqueaderos");
                int torres=entidad.getInt("torres");
                String comuna=entidad.getString("comuna");
                String unidades= entidad.getString("unidades_etapa");
                String estatus=entidad.getString("estatus");
                DetalleProyecto proyecto=new DetalleProyecto(id,contacto,dirdesc,dirsala,estado,nrocontacto,parqueadero,torres,comuna,unidades);
                DetalleInmueble detalle=new DetalleInmueble(id,descripcion,Integer.parseInt(estrato),habitaciones,banos,garaje,area);
                Inmueble inmueble=new Inmueble(id,nombre,precio,0.0,0.0,tipo, "http://portal.example/images/proyectos/" +id + "/thumbs/" + logo,barrio,municipio,departamento,direccion,detalle,proyecto,false,estatus);
                inmueblescla.add(inmueble);
            }
            adaptadorcla.notifyDataSetChanged();
            adaptadorcla.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent detalleProyecto=new Intent(getActivity(), DetalleProyectoActivity.class);
                    Inmueble proy = inmueblescla.get(contenedorClasificados.getChildPosition(v));
                    detalleProyecto.putExtra("proyecto",proy);
                    detalleProyecto.putExtra("mecanismo",mecanismo);
                    startActivity(detalleProyecto);
                }
            });

        } catch (JSONException ex) {
            Log.d("error",ex.getMessage());
        }

    }


    /**
     * Reads res/raw/materiales and turns every "proveedores" entry into an Entidad appended to
     * entidadades. No click listener is installed on the materials adapter here.
     */
    public void ObtenerMaterialesOffline() throws IOException {
        InputStream is = getResources().openRawResource(R.raw.materiales);
        Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        }
        catch(UnsupportedEncodingException ex)
        {
            Log.d("destacados1",ex.getMessage());
        }
        catch(IOException ex1)
        {
            Log.d("destacados2",ex1.getMessage());
        }
        finally {
            is.close();
        }

        String jsonString = writer.toString();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            JSONArray lista = jsonObject.getJSONArray("proveedores");

            for (int i = 0; i < lista.length(); i++) {

                JSONObject entidad = lista.getJSONObject(i);

                Integer id = entidad.getInt("id");
                String nombre = entidad.getString("nombre");
                String telefono = entidad.getString("telefono");
                String celular = entidad.getString("celular");
                String email = entidad.getString("email");
                String web= entidad.getString("pagina_web");
                String direccion= entidad.getString("direccion");
                String logo= entidad.getString("logo");
                String facebook= entidad.getString("facebook");
                String twitter= entidad.getString("twitter");
                // The third and tenth constructor arguments are empty strings, the category is
                // fixed to "Materiales", and the logo becomes a path under images/materiales/.
                // Twitter is passed before facebook, the reverse of the order they are read.
                entidadades.add(new Entidad(id,nombre,"",telefono,celular,email,web,direccion,"Materiales","","http://portal.example/images/materiales/" + logo,twitter,facebook));

            }
            adaptadorma.notifyDataSetChanged();

        } catch (JSONException ex) {
            Log.d("error",ex.getMessage());
        }

    }

    /**
     * Loads featured projects from the API into inmuebles, behind a progress dialog. A JSON error
     * and a network error both show an alert while the fragment is attached. In those cases the
     * dialog is hidden rather than dismissed.
     */
    private void ObtenerProyectosDestacados()
    {
        String url = "http://portal.example/api/v1/destacados";
        // The dialog is built from getActivity() before the attachment check, so only showing it
        // depends on the fragment being attached.
        final ProgressDialog pDialog = new ProgressDialog(getActivity());

        if ( null != getActivity() ) {
            pDialog.setMessage("Cargando Proyectos...");
            pDialog.show();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,url,null,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // On success the dialog is dismissed before parsing, so it is already gone by the
                // time a parse error is reported.
                if ( null != getActivity() ) {
                    pDialog.dismiss();
                }

                try {
                    JSONArray lista = response.getJSONArray("proyectos");

                    for (int i = 0; i < lista.length(); i++) {
                        JSONObject entidad = lista.getJSONObject(i);
                        Integer id = entidad.getInt("id");
                        String nombre = entidad.getString("nombre");
                        String descripcion = entidad.getString("descripcion");
                        String tipo= entidad.getString("tiponombre");
                        String precio= entidad.getString("precio");
                        String estrato= entidad.getString("estrato");
                        String direccion=entidad.getString("direccion");
                        String barrio=entidad.getString("barrio");
                        String departamento=entidad.getString("departamento");
                        String municipio=entidad.getString("municipio");
                        int habitaciones=entidad.getInt("habitaciones");
                        int banos=entidad.getInt("banos");
                        String area=entidad.getString("area");
                        int garaje=entidad.getInt("garaje");
                        String logo=entidad.getString("thumbnail");
                        String contacto=entidad.getString("contacto");
                        String dirdesc=entidad.getString("direccion_descriptiva");
                        String dirsala= entidad.getString("direccion_sala_ventas");
                        String estado=entidad.getString("nombrestado");
                        String nrocontacto= entidad.getString("numero_contacto");
                        String parqueadero= entidad.getString("parqueaderos");
                        int torres=entidad.getInt("torres");
                        String comuna=entidad.getString("comuna");
                        String unidades= entidad.getString("unidades_etapa");
                        String estatus=entidad.getString("estatus");
                        DetalleProyecto proyecto=new DetalleProyecto(id,contacto,dirdesc,dirsala,estado,nrocontacto,parqueadero,torres,comuna,unidades);
                        DetalleInmueble detalle=new DetalleInmueble(id,descripcion,Integer.parseInt(estrato),habitaciones,banos,garaje,area);
                        Inmueble inmueble=new Inmueble(id,nombre,precio,0.0,0.0,tipo, "http://portal.example/images/proyectos/" +id + "/thumbs/" + logo,barrio,municipio,departamento,direccion,detalle,proyecto,true,estatus);
                        inmuebles.add(inmueble);
                    }
                    adaptador.notifyDataSetChanged();
                    adaptador.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent detalleProyecto=new Intent(getActivity(), DetalleProyectoActivity.class);
                            Inmueble proy = inmuebles.get(contenedorProyectos.getChildPosition(v));
                            detalleProyecto.putExtra("proyecto",proy);
                            detalleProyecto.putExtra("mecanismo",mecanismo);
                            startActivity(detalleProyecto);
                        }
                    });


                } catch (JSONException | NumberFormatException ex) {
                    Log.d("error",ex.getMessage());
                    // Any malformed entry, or an estrato that is not a whole number, reaches this
                    // alert. Entries parsed before it remain in inmuebles but are not announced to
                    // the adapter.
                    if ( null != getActivity() )
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Proyectos")
                                .setMessage("Ocurri\u00f3 un error al cargar los proyectos")
                                .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }).show();
                    pDialog.hide();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if ( null != getActivity() )
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Proyectos")
                            .setMessage("Existe problemas con la conexi\u00f3n a internet")
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).show();
                pDialog.hide();
            }
        });

        // The request goes to the shared queue held by AppController. Volley delivers both
        // listeners on the main thread, which lets them touch adapters and views directly.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }


    /**
     * Fetches the gallery list, maps each entry's name to an image URL under
     * images/galerias/galeria/, and adds one captioned slide per name to sliderDestacados. A
     * loading dialog is shown while the request runs.
     */
    private void ObtenerGalerias()
    {
        // Recreated on each call, so the slides come only from the latest response. The slider
        // itself is not cleared here.
        url_maps = new HashMap<String, String>();
        String url = "http://portal.example/api/v1/galerias";
        final ProgressDialog pDialog = new ProgressDialog(getActivity());

        if ( null != getActivity() ) {
            pDialog.setMessage("Cargando Galerias...");
            pDialog.show();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,url,null,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if ( null != getActivity() ) {
                    pDialog.dismiss();
                }

                try {
                    JSONArray lista = response.getJSONArray("galerias");

                    for (int i = 0; i < lista.length(); i++) {
                        JSONObject entidad = lista.getJSONObject(i);
                        Integer id = entidad.getInt("id");
                        String nombre = entidad.getString("nombre");
                        String logo=entidad.getString("logo");
                        // Every entry must carry id, nombre, logo, url and tipo. A missing key
                        // throws JSONException, which ends the loop before any slide is added.
                        String url=entidad.getString("url");

                        String tipo=entidad.getString("tipo");
                        String urlcomplete="http://portal.example/images/galerias/" + "galeria/" + logo;
                        Log.d("galeria",urlcomplete);
                        try
                        {
                            // Spaces in the logo file name are percent-encoded, so "obra
                            // nueva.jpg" becomes "obra%20nueva.jpg"; no other characters are
                            // escaped.
                            urlcomplete=urlcomplete.replace(" ","%20");
                        }
                        catch (Exception ex)
                        {

                        }
                        // The gallery name is the key, so two galleries with the same nombre
                        // produce one slide with the later entry's image.
                        url_maps.put(nombre, urlcomplete);
                    }
                    // An empty "galerias" array still yields exactly one slide: the fixed caption
                    // with the site logo.
                    if(lista.length()==0)
                    {
                        url_maps.put("Construoferta. La revista de los proyectos","http://portal.example/template/img/logo.png");
                    }
                    // HashMap iteration order is not the response order, so the slides may appear
                    // in a different sequence than the server listed them.
                    for(String name : url_maps.keySet()){
                        // Slides are built with the application context, taken from the slider so
                        // that an answer arriving after the fragment was left still has it.
                        TextSliderView textSliderView = new TextSliderView(sliderDestacados.getContext().getApplicationContext());
                        textSliderView
                                .description(name)
                                .image(url_maps.get(name))
                                .setScaleType(BaseSliderView.ScaleType.FitCenterCrop)
                                .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                    @Override
                                    public void onSliderClick(BaseSliderView slider) {

                                    }
                                });
                        // Each slide carries its caption in its own Bundle under "extra". The
                        // click listener above does nothing with it.
                        textSliderView.bundle(new Bundle());
                        textSliderView.getBundle().putString("extra",name);

                        sliderDestacados.addSlider(textSliderView);
                    }
                    sliderDestacados.setPresetTransformer(SliderLayout.Transformer.Default);
                    sliderDestacados.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                    sliderDestacados.setCustomAnimation(new DescriptionAnimation());
                    // Each slide stays for 5000 milliseconds before the slider moves to the next
                    // one.
                    sliderDestacados.setDuration(5000);
                    sliderDestacados.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int i, float v, int i1) {

                        }

                        @Override
                        public void onPageSelected(int i) {

                        }

                        @Override
                        public void onPageScrollStateChanged(int i) {

                        }
                    });


                } catch (JSONException ex) {
                    Log.d("error",ex.getMessage());
                    // On a parse error the dialog is hidden, and any slides are skipped because
                    // slides are only added after the loop completes.
                    pDialog.hide();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only hides the loading dialog, with no alert, leaving the slider
                // empty on a first load.
                pDialog.hide();
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }


    /**
     * Online counterpart of ObtenerClasificafosOffline: it loads at most six classifieds into
     * inmueblescla. It shows no loading dialog and no alert; failures only reach the log.
     */
    private void ObtenerClasificados()
    {

        String url = "http://portal.example/api/v1/clasificados";

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,url,null,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray lista = response.getJSONArray("clasificados");
                    // Same cap of six as offline. For example, 8 entries load indices 0 to 5.
                    int control = 6;
                    if(lista.length()<control)
                    {
                        control=lista.length();
                    }
                    for (int i = 0; i < control; i++) {
                        JSONObject entidad = lista.getJSONObject(i);
                        Integer id = entidad.getInt("id");
                        String nombre = entidad.getString("nombre");
                        String descripcion = entidad.getString("descripcion");
                        String tipo= entidad.getString("tiponombre");
                        String precio= entidad.getString("precio");
                        String estrato= entidad.getString("estrato");
                        String direccion=entidad.getString("direccion");
                        String barrio=entidad.getString("barrio");
                        String departamento=entidad.getString("departamento");
                        String municipio=entidad.getString("municipio");
                        int habitaciones=entidad.getInt("habitaciones");
                        int banos=entidad.getInt("banos");
                        String area=entidad.getString("area");
                        int garaje=entidad.getInt("garaje");
                        String logo=entidad.getString("thumbnail");
                        String contacto=entidad.getString("contacto");
                        String dirdesc=entidad.getString("direccion_descriptiva");
                        String dirsala= entidad.getString("direccion_sala_ventas");
                        String estado="";
                        String nrocontacto= entidad.getString("numero_contacto");
                        String parqueadero= entidad.getString("parqueaderos");
                        int torres=entidad.getInt("torres");
                        String comuna=entidad.getString("comuna");
                        String unidades= entidad.getString("unidades_etapa");
                        String estatus=entidad.getString("estatus");
                        DetalleProyecto proyecto=new DetalleProyecto(id,contacto,dirdesc,dirsala,estado,nrocontacto,parqueadero,torres,comuna,unidades);
                        DetalleInmueble detalle=new DetalleInmueble(id,descripcion,Integer.parseInt(estrato),habitaciones,banos,garaje,area);
                        Inmueble inmueble=new Inmueble(id,nombre,precio,0.0,0.0,tipo, "http://portal.example/images/proyectos/" +id + "/thumbs/" + logo,barrio,municipio,departamento,direccion,detalle,proyecto,false,estatus);
                        inmueblescla.add(inmueble);
                    }
                    adaptadorcla.notifyDataSetChanged();
                    adaptadorcla.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent detalleProyecto=new Intent(getActivity(), DetalleProyectoActivity.class);
                            Inmueble proy = inmueblescla.get(contenedorClasificados.getChildPosition(v));
                            detalleProyecto.putExtra("proyecto",proy);
                            detalleProyecto.putExtra("mecanismo",mecanismo);
                            startActivity(detalleProyecto);
                        }
                    });
                } catch (JSONException | NumberFormatException ex) {
                    // Entries parsed before the failing one stay in inmueblescla, but the adapter
                    // is not notified of them and the click listener is not installed.
                    Log.d("error",ex.getMessage());
                }
            }
        },new Response.ErrorListener() {
            // Network failures are ignored, so the classifieds list simply stays as it was.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Online counterpart of ObtenerMaterialesOffline: it appends every "proveedores" entry to
     * entidadades. Only a JSON error is reported to the user; a network error is silent.
     */
    private void ObtenerMateriales()
    {

        String url = "http://portal.example/api/v1/proveedores";

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,url,null,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray lista = response.getJSONArray("proveedores");

                    for (int i = 0; i < lista.length(); i++) {
                        JSONObject entidad = lista.getJSONObject(i);
                        Integer id = entidad.getInt("id");
                        String nombre = entidad.getString("nombre");
                        String telefono = entidad.getString("telefono");
                        String celular = entidad.getString("celular");
                        String email = entidad.getString("email");
                        String web= entidad.getString("pagina_web");
                        String direccion= entidad.getString("direccion");
                        String logo= entidad.getString("logo");
                        String facebook= entidad.getString("facebook");
                        String twitter= entidad.getString("twitter");
                        // Built with the same constants and logo path as the offline loader, so
                        // online and offline suppliers look the same to adaptadorma.
                        entidadades.add(new Entidad(id,nombre,"",telefono,celular,email,web,direccion,"Materiales","","http://portal.example/images/materiales/" + logo,twitter,facebook));
                    }
                    adaptadorma.notifyDataSetChanged();

                } catch (JSONException ex) {
                    Log.d("error",ex.getMessage());
                    // The alert is shown only while the fragment is attached. Suppliers appended
                    // before the error stay in entidadades without a notification.
                    if ( null != getActivity() )
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Reporte")
                                .setMessage("Ocurri\u00f3 un error al cargar materiales")
                                .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }).show();

                }
            }
        },new Response.ErrorListener() {
            // A failed request leaves entidadades unchanged and shows nothing to the user.
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
}
