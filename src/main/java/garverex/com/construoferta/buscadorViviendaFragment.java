package garverex.com.construoferta;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import garverex.com.construoferta.Adapter.AdaptadorResultados;
import garverex.com.construoferta.Modelo.Barrio;
import garverex.com.construoferta.Modelo.DetalleInmueble;
import garverex.com.construoferta.Modelo.DetalleProyecto;
import garverex.com.construoferta.Modelo.Inmueble;
import garverex.com.construoferta.Modelo.Municipio;
import garverex.com.construoferta.Modelo.Person;
import garverex.com.construoferta.Modelo.TipoInmueble;
import garverex.com.construoferta.Utilidades.DividerItemDecoration;
import garverex.com.construoferta.Utilidades.SessionManagment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.florescu.android.rangeseekbar.RangeSeekBar;

public class buscadorViviendaFragment extends Fragment {
    Button btnBuscador;
    /**
     * Passed unchanged to every AdaptadorResultados built from search results.
     */
    String mecanismo;
    /**
     * Taken from the arguments and possibly replaced from the session in onCreate; also passed to
     * the results adapter.
     */
    Person person;
    private RecyclerView contenedorProyectos;
    AdaptadorResultados adaptador;
    LinearLayoutManager mLayoutManager;
    GridLayoutManager mLayoutManager2;
    LinearLayout lybuscador;
    CoordinatorLayout lyresultados;
    TextView txtContador;
    Spinner lstTipoInmuebles,lstTipos,lstMunicipios,lstBarrios,lstEstratos;
    private ArrayList<TipoInmueble> tipoInmuebles;
    private ArrayList<Municipio> municipios;
    private ArrayList<Barrio> barrios;
    ArrayList<String> lsmunicipios;
    ArrayList<String> lsbarrios;
    ArrayList<String> lstiposinmuebles;
    ArrayAdapter<String> adaptadorTipos;
    ArrayAdapter<String> adaptadorTI;
    ArrayAdapter<String> adaptadorMunicipios;
    ArrayAdapter<String> adaptadorBarrios;
    ArrayAdapter<String> adaptadorEstratos;
    /**
     * Kept as a field so the estrato listener can map a spinner position back to its label and
     * parse it.
     */
    String[] estratos;
    int idMunicipio,idBarrio,IdTipoInmuebles,tenencia=0,idEstrato;

    RangeSeekBar barraprecios;
    org.florescu.android.rangeseekbar.RangeSeekBar barraprecios2;
    /**
     * Prices as digit strings built when the search button is pressed, e.g. "5000000"; they are
     * not set before the first search.
     */
    String precio1,precio2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keys read here must match those written by newInstance.
        mecanismo = getArguments().getString("mecanismo");
        person = (Person) getArguments().getSerializable("person");

        // With an empty Email the passed Person is discarded and replaced by the one
        // SessionManagment.GetPersonSession returns for the application context.
        if(person.Email.isEmpty()) {
            SessionManagment sessionmg = new SessionManagment();
            person  = sessionmg.GetPersonSession(getActivity().getApplicationContext());
        }
        // Both requests run asynchronously; their handlers append to tipoInmuebles, municipios and
        // their adapters, which are created in onViewCreated.
        ObtenerTiposInmueble();
        ObtenerMunicipios();
    }
    /**
     * Packs both values into the fragment arguments so onCreate can read them back under the same
     * keys.
     */
    public static buscadorViviendaFragment newInstance(String mecanismo,Person person) {
        buscadorViviendaFragment fragment = new buscadorViviendaFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mecanismo", mecanismo);
        bundle.putSerializable("person", person);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_buscador_vivienda, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // getView() returns the view just produced by onCreateView, so these lookups see the
        // inflated layout.
        lybuscador = (LinearLayout) getView().findViewById(R.id.lybuscador);
        lyresultados = (CoordinatorLayout) getView().findViewById(R.id.lyresultados);
        btnBuscador = (Button)getView().findViewById(R.id.btnBuscador);
        lstTipoInmuebles = (Spinner)getView().findViewById(R.id.lstTipoInmuebles);
        lstTipos = (Spinner)getView().findViewById(R.id.lstTipos);
        lstEstratos = (Spinner)getView().findViewById(R.id.lstEstrato);
        lstMunicipios = (Spinner)getView().findViewById(R.id.lstMunicipios);
        lstBarrios = (Spinner)getView().findViewById(R.id.lstBarrios);
        barraprecios = (RangeSeekBar)getView().findViewById(R.id.barraprecios);
        txtContador = (TextView)getView().findViewById(R.id.txtContador);

        contenedorProyectos = (RecyclerView)getView().findViewById(R.id.contenedorProyectos);
        // Nested scrolling is turned off so the list scrolls together with its parent layout.
        contenedorProyectos.setHasFixedSize(true);
        contenedorProyectos.setNestedScrollingEnabled(false);
        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(),LinearLayoutManager.VERTICAL, false);
        mLayoutManager2 = new GridLayoutManager(getActivity().getApplicationContext(),1);
        // A one-column GridLayoutManager is the manager actually installed; it lays items out as a
        // single vertical column.
        contenedorProyectos.setLayoutManager(mLayoutManager2);
        contenedorProyectos.addItemDecoration(new DividerItemDecoration(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL));
        contenedorProyectos.setItemAnimator(new DefaultItemAnimator());

        tipoInmuebles = new ArrayList<>();
        lstiposinmuebles = new ArrayList<>();
        municipios = new ArrayList<>();
        lsmunicipios = new ArrayList<>();
        lsbarrios = new ArrayList<>();
        barrios = new ArrayList<>();

        // The bar runs from 5 to 1000 and starts with 5 to 900 selected, values the search button
        // later turns into full prices.
        barraprecios.setRangeValues(5,1000);
        barraprecios.setSelectedMinValue(5);
        barraprecios.setSelectedMaxValue(900);


        String tipos[] = { "Nuevos","Usados"};
        estratos = new String[]{ "Todos","1","2","3","4","5", "6"};

        lstiposinmuebles.add("Todos");
        lsmunicipios.add("Todos");
        lsbarrios.add("Todos");

        adaptadorTI = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner, lstiposinmuebles);
        adaptadorTI.setDropDownViewResource(R.layout.simple_spinner);
        lstTipoInmuebles.setAdapter(adaptadorTI);

        adaptadorTipos = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner, tipos);
        adaptadorTipos.setDropDownViewResource(R.layout.simple_spinner);
        lstTipos.setAdapter(adaptadorTipos);

        adaptadorEstratos = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner, estratos);
        adaptadorEstratos.setDropDownViewResource(R.layout.simple_spinner);
        lstEstratos.setAdapter(adaptadorEstratos);

        adaptadorMunicipios = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner, lsmunicipios);
        adaptadorMunicipios.setDropDownViewResource(R.layout.simple_spinner);
        lstMunicipios.setAdapter(adaptadorMunicipios);

        adaptadorBarrios = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner, lsbarrios);
        adaptadorBarrios.setDropDownViewResource(R.layout.simple_spinner);
        lstBarrios.setAdapter(adaptadorBarrios);


        // Selecting a municipality maps the spinner position to municipios and reloads that
        // municipality's neighbourhoods.
        lstMunicipios.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                int pos = position - 1;
                if (position > 0) {
                    idMunicipio = municipios.get(pos).Id;
                    ObtenerBarrios(idMunicipio);
                }else{ idMunicipio = 0;}
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                idMunicipio = 0;
            }
        });

        lstTipos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The position itself is the value sent to the server: 0 for "Nuevos", 1 for
                // "Usados".
                tenencia = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                idMunicipio = 0;
            }
        });
        lstTipoInmuebles.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Same one-place offset as municipalities: position 2 reads tipoInmuebles.get(1).
                int pos = position - 1;
                if (position > 0) {
                    IdTipoInmuebles = tipoInmuebles.get(pos).Id;
                }else{ IdTipoInmuebles = 0;}
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                IdTipoInmuebles = 0;
            }
        });

        lstBarrios.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // pos + 1 equals position, so position 2 reads barrios.get(2).
                int pos = position - 1;
                if (position > 0) {
                    // barrios keeps its own "Todos" entry at index 0, aligned with the spinner
                    idBarrio = barrios.get(pos+1).Id;
                }else{idBarrio = 0;}
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                idBarrio = 0;
            }
        });

        lstEstratos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if(!estratos[position].equals("Todos")) {
                    idEstrato = Integer.parseInt(estratos[position]);
                }else{idEstrato = 0;}
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                idEstrato = 0;
            }
        });


        final FloatingActionButton fab = (FloatingActionButton)getView().findViewById(R.id.fab);

        // The floating button returns from the results panel to the search form without clearing
        // the chosen filters.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lyresultados.setVisibility(View.GONE);
                lybuscador.setVisibility(View.VISIBLE);
            }
        });

        btnBuscador.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Switches the visible panel to results before the request completes, so the
                // progress dialog covers the wait.
                lybuscador.setVisibility(View.GONE);
                lyresultados.setVisibility(View.VISIBLE);
                // the price bar works in millions
                precio1 = barraprecios.getSelectedMinValue().toString() +  "000000";
                // With the default range 5 to 900, precio1 is "5000000" and precio2 is
                // "900000000".
                precio2 = barraprecios.getSelectedMaxValue().toString() +  "000000";

                AppController.getInstance().clear(v.getContext());
                // The search reads the filter fields as they are at this moment.
                ObtenerInmuebles();
            }
        });

    }


    /**
     * Builds the search URL from the filter fields, fetches matching projects and replaces the
     * list adapter with the parsed results.
     */
    private void ObtenerInmuebles(){
        String url = "http://portal.example/api/v1/buscarProyectos/"+IdTipoInmuebles+"/"+
                tenencia +"/"+idMunicipio+"/"+ idBarrio+"/"+ idEstrato +"/"+precio1+"/"+precio2;
        Log.d("buscador", url);

        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        Activity act = getActivity();
        final ArrayList<Inmueble> inmueblestemp = new ArrayList<Inmueble>();


        // The dialog is shown only while the fragment is attached to an activity.
        if(act != null) {
            pDialog.setMessage("Cargando resultados...");
            pDialog.show();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The fragment may have been detached while the request was in flight, so the
                // activity is checked again here.
                Activity act = getActivity();
                if(act != null) {
                    pDialog.dismiss();
                }

                try {

                    // A missing "proyectos" key, or any missing field below, throws JSONException
                    // and ends parsing with the error dialog.
                    JSONArray lista = response.getJSONArray("proyectos");

                    for (int i = 0; i < lista.length(); i++) {
                        JSONObject entidad = lista.getJSONObject(i);

                        Integer id = entidad.getInt("id");
                        String nombre = entidad.getString("nombre");
                        String descripcion = entidad.getString("descripcion");
                        String tiponom = entidad.getString("tiponombre");
                        String precio = entidad.getString("precio");
                        String estrato = entidad.getString("estrato");
                        String direccion = entidad.getString("direccion");
                        String barrio = entidad.getString("barrio");
                        String departamento = entidad.getString("departamento");
                        String municipio = entidad.getString("municipio");
                        int habitaciones = entidad.getInt("habitaciones");
                        int banos = entidad.getInt("banos");
                        String area  = entidad.getString("area");
                        int garaje = entidad.getInt("garaje");
                        String logo = entidad.getString("thumbnail");
                        String contacto = entidad.getString("contacto");
                        String dirdesc = entidad.getString("direccion_descriptiva");
                        String dirsala = entidad.getString("direccion_sala_ventas");
                        String estado = entidad.getString("nombrestado");
                        String nrocontacto = entidad.getString("numero_contacto");
                        String parqueadero = entidad.getString("parqueaderos");
                        int torres = entidad.getInt("torres");
                        String comuna = entidad.getString("comuna");
                        String unidades = entidad.getString("unidades_etapa");
                        String estatus = entidad.getString("estatus");

                        // estrato arrives as a string and is parsed here; a non-numeric value
                        // throws NumberFormatException, which the catch below also handles.
                        DetalleInmueble detalle = new DetalleInmueble(id,descripcion,Integer.parseInt(estrato),habitaciones,banos,garaje,area);
                        DetalleProyecto proyecto = new DetalleProyecto(id,contacto,dirdesc,dirsala,estado,nrocontacto,parqueadero,torres,comuna,unidades);

                        Inmueble inmueble;
                        // The boolean passed to Inmueble is true only for "Nuevos" (tenencia 0);
                        // everything else is identical.
                        if(tenencia == 0) {
                             // The image URL is built from the project id and the thumbnail file
                             // name, so id 7 with "a.jpg" gives .../proyectos/7/thumbs/a.jpg.
                             inmueble = new Inmueble(id, nombre, precio, 0.00, 0.00, tiponom, "http://portal.example/images/proyectos/" + id + "/thumbs/" + logo, barrio, municipio, departamento, direccion, detalle,proyecto,true,estatus);

                        }else{
                             inmueble = new Inmueble(id, nombre, precio, 0.00, 0.00, tiponom, "http://portal.example/images/proyectos/" + id + "/thumbs/" + logo, barrio, municipio, departamento, direccion, detalle,proyecto,false,estatus);

                        }
                        inmueblestemp.add(inmueble);
                    }
                    String tipo;
                    // The same tenencia value picks the category string handed to the adapter.
                    if(tenencia == 0){
                        tipo =  "inmuebles";
                    }else{
                        tipo =  "clasificados";
                    }
                    // A new adapter is built for every search instead of updating the previous
                    // one, so the old results disappear only once parsing succeeds.
                    adaptador = new AdaptadorResultados(inmueblestemp,mecanismo,person,tipo,contenedorProyectos.getContext().getApplicationContext());
                    contenedorProyectos.setAdapter(adaptador);
                    // The count is the number of projects parsed, including zero when the array is
                    // empty.
                    txtContador.setText("Se Encontraron "+inmueblestemp.size()+" resultados");

                } catch (JSONException | NumberFormatException e) {

                    // On a parse failure no adapter is set, so the previous results, if any, stay
                    // on screen.
                    if (getActivity() != null) {
                        AlertDialog.Builder reporte = new AlertDialog.Builder(getActivity())
                                .setTitle("Reporte")
                                .setMessage("Ocurrió un error al cargar las inmuebles")
                                .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        reporte.show();
                    }
                    pDialog.hide();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, including a non-success HTTP status, ends here; the alert
                // needs an attached activity, but the progress dialog is always hidden.
                if (getActivity() != null) {
                    AlertDialog.Builder reporte = new AlertDialog.Builder(getActivity())
                            .setTitle("Materiales")
                            .setMessage("Existe problemas con la conexión a internet")
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    reporte.show();
                }
                pDialog.hide();
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Fetches the property types once and appends them to both the model list and the spinner
     * labels.
     */
    private void ObtenerTiposInmueble(){
        String url = "http://portal.example/api/v1/tiposinmueble";
        final ProgressDialog pDialog = new ProgressDialog(getActivity());

        Activity act = getActivity();

        if(act != null) {
            pDialog.setMessage("Cargando Tipo Inmuebles...");
            pDialog.show();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                Activity act = getActivity();
                if(act != null) {
                    pDialog.dismiss();
                }

                try {

                    JSONArray lista = response.getJSONArray("tipoinmuebles");

                    for (int i = 0; i < lista.length(); i++) {

                        JSONObject entidad = lista.getJSONObject(i);

                        Integer id = entidad.getInt("id");
                        String nombre = entidad.getString("nombre");
                        String logo = entidad.getString("logo");

                        // Model and label are appended together so tipoInmuebles index i stays
                        // paired with spinner position i + 1.
                        tipoInmuebles.add(new TipoInmueble(id,nombre,logo));
                        lstiposinmuebles.add(nombre);
                    }
                    // Tells the spinner its backing list grew; without it the new names would not
                    // appear.
                    adaptadorTI.notifyDataSetChanged();

                } catch (JSONException e) {
                    if (getActivity() != null) {
                        AlertDialog.Builder reporte = new AlertDialog.Builder(getActivity())
                                .setTitle("Buscador")
                                .setMessage("Ocurrió un error al cargar los tipos inmuebles")
                                .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        reporte.show();
                    }
                    pDialog.hide();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AlertDialog.Builder reporte = new AlertDialog.Builder(getActivity())
                            .setTitle("Buscador")
                            .setMessage("Existe problemas con la conexión a internet")
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    reporte.show();
                }
                pDialog.hide();
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Fetches all municipalities and appends them to municipios and the spinner labels in
     * parallel, in the same way as property types.
     */
    private void ObtenerMunicipios(){
        String url = "http://portal.example/api/v1/municipios";
        final ProgressDialog pDialog = new ProgressDialog(getActivity());

        Activity act = getActivity();

        if(act != null) {
            pDialog.setMessage("Cargando Municipios...");
            pDialog.show();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                Activity act = getActivity();
                if(act != null) {
                    pDialog.dismiss();
                }

                try {

                    JSONArray lista = response.getJSONArray("municipios");

                    for (int i = 0; i < lista.length(); i++) {

                        JSONObject entidad = lista.getJSONObject(i);

                        Integer id = entidad.getInt("id");
                        String nombre = entidad.getString("nombre");

                        // Kept in step with lsmunicipios so the listener's position - 1 lookup
                        // finds the right Id.
                        municipios.add(new Municipio(id,nombre));
                        lsmunicipios.add(nombre);
                    }
                    adaptadorMunicipios.notifyDataSetChanged();

                } catch (JSONException e) {
                    Log.d("error",e.getMessage());
                    if (getActivity() != null) {
                        AlertDialog.Builder reporte = new AlertDialog.Builder(getActivity())
                                .setTitle("Buscador")
                                .setMessage("Ocurrió un error al cargar los municipios")
                                .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        reporte.show();
                    }
                    pDialog.hide();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    AlertDialog.Builder reporte = new AlertDialog.Builder(getActivity())
                            .setTitle("Buscador")
                            .setMessage("Existe problemas con la conexión a internet")
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    reporte.show();
                }
                pDialog.hide();
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    private void ObtenerBarrios(int idMunicipio){

        // Both lists are emptied so neighbourhoods from an earlier municipality never remain
        // selectable.
        if(!lsbarrios.isEmpty()){
            lsbarrios.clear();
        }
        if(!barrios.isEmpty()){
            barrios.clear();
        }
        lsbarrios.add("Todos");
        barrios.add(new Barrio(0,0,"Todos","1"));
        lstBarrios.setSelection(0);

        // The municipality id is sent as the last path segment, e.g. /barrios/12 for id 12.
        String url = "http://portal.example/api/v1/barrios/"+idMunicipio;
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        Activity act = getActivity();

        if(act != null) {
            pDialog.setMessage("Cargando Barrios...");
            pDialog.show();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                Activity act = getActivity();
                if(act != null) {
                    pDialog.dismiss();
                }

                try {

                    JSONArray lista = response.getJSONArray("barrios");

                    for (int i = 0; i < lista.length(); i++) {

                        JSONObject entidad = lista.getJSONObject(i);

                        Integer id = entidad.getInt("id");

                        String nombre = entidad.getString("nombre");
                       int municipio = entidad.getInt("municipio");

                        // Each neighbourhood lands one slot after the placeholder, keeping barrios
                        // and lsbarrios the same length.
                        barrios.add(new Barrio(id,municipio,nombre,"1"));
                        lsbarrios.add(nombre);
                    }

                    txtContador.setText("Se Encontraron n resultados.");
                    adaptadorBarrios.notifyDataSetChanged();

                } catch (JSONException e) {
                    Log.d("error",e.getMessage());
                    if (getActivity() != null) {
                        AlertDialog.Builder reporte = new AlertDialog.Builder(getActivity())
                                .setTitle("Buscador")
                                .setMessage("Ocurrió un error al cargar los barrios")
                                .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        reporte.show();
                    }
                    pDialog.hide();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The alert text here also includes Volley's own error message after the
                // connection warning.
                if (getActivity() != null) {
                    AlertDialog.Builder reporte = new AlertDialog.Builder(getActivity())
                            .setTitle("Buscador")
                            .setMessage("Existe problemas con la conexión a internet" +error.getMessage())
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    reporte.show();
                }
                pDialog.hide();
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
}
