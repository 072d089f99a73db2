/*
 * Lists construction projects, fetched as JSON from a remote endpoint, in a single-column
 * RecyclerView. onCreate reads mecanismo and a serialized Person from the intent, attaches an
 * adapter to an empty list and then calls ObtenerInmuebles. That method shows a progress dialog
 * and queues a Volley GET through the AppController singleton. On success, each element of the
 * "proyectos" array becomes a DetalleInmueble, a DetalleProyecto and an Inmueble, which is
 * appended to the list before the adapter is notified; a parse or network failure shows an alert
 * dialog instead.
 */
package garverex.com.construoferta;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import garverex.com.construoferta.Adapter.AdaptadorProyectos;
import garverex.com.construoferta.Modelo.DetalleInmueble;
import garverex.com.construoferta.Modelo.DetalleProyecto;
import garverex.com.construoferta.Modelo.Inmueble;
import garverex.com.construoferta.Modelo.Person;
import garverex.com.construoferta.Utilidades.DividerItemDecoration;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProyectosActivity extends AppCompatActivity {
    private RecyclerView contenedorProyectos;
    /**
     * Copied from the intent and forwarded to the adapter; it stays null when the launching intent
     * carries no extras.
     */
    String mecanismo;
    LinearLayoutManager mLayoutManager;
    GridLayoutManager mLayoutManager2;
    AdaptadorProyectos adaptador;
    /**
     * Filled only inside the Volley response callback, so it stays empty until the request
     * succeeds.
     */
    private ArrayList<Inmueble> inmuebles;
    //persona datos
    Person person;
    ProgressDialog progressdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proyectos);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mecanismo = extras.getString("mecanismo",  "app");
            // The Person arrives as a Serializable extra and is null when the key is absent. Both
            // it and mecanismo are passed on unchanged to the adapter.
            person  = (Person)extras.getSerializable("person");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //carga de buscador de texto
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // The floating button only shows a long Snackbar. Because setAction gets a null listener,
        // the Snackbar has no working action.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "CARGAR BUSCADOR ", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        contenedorProyectos = (RecyclerView) findViewById(R.id.contenedorProyectos);
        mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        // A GridLayoutManager with a span count of 1 lays items out as a single vertical column,
        // which matches the vertical divider added below.
        mLayoutManager2 = new GridLayoutManager(getApplicationContext(), 1);
        contenedorProyectos.setLayoutManager(mLayoutManager2);

        contenedorProyectos.addItemDecoration(new DividerItemDecoration(getApplicationContext(), LinearLayoutManager.VERTICAL));
        contenedorProyectos.setItemAnimator(new DefaultItemAnimator());
        //lista vacia.
        inmuebles = new ArrayList<Inmueble>();
        // The adapter is built before any data arrives. The response handler appends to this same
        // inmuebles list object and then calls notifyDataSetChanged.
        adaptador = new AdaptadorProyectos(inmuebles,mecanismo, person,"inmuebles",getApplicationContext());
        contenedorProyectos.setAdapter(adaptador);
        // This must run after setAdapter, because the callback both appends to inmuebles and
        // notifies adaptador.
        ObtenerInmuebles();
    }
    /**
     * Each call queues a new request and appends its results without clearing the list, so calling
     * it twice adds every project twice. Volley delivers both listeners on the main thread, so
     * they can touch views and the list directly.
     */
    private void ObtenerInmuebles() {
        String url = "http://inmuebles.example/api/v1/proyectos";
        // Declared final so the anonymous listeners below can dismiss or hide it when the request
        // ends.
        final ProgressDialog pDialog = new ProgressDialog(this);
        if (this != null) {
            pDialog.setMessage("Cargando Proyectos...");
            pDialog.show();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Checks whether the activity's fragment manager is destroyed, so a
                        // response that arrives after the screen is gone does not dismiss a dialog
                        // on a dead window. Parsing runs either way.
                        if (!getSupportFragmentManager().isDestroyed())
                            pDialog.dismiss();
                        try {
                            // A missing "proyectos" key, or a getter on any key that is absent or
                            // cannot be converted, throws JSONException. Control then jumps to the
                            // catch block, and the loop ends at that element.
                            JSONArray jsonarray = response.getJSONArray("proyectos");
                            for (int j = 0; j < jsonarray.length(); j++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(j);
                                // Every field is read with a throwing getter, so each element must
                                // carry all of these keys. getString turns non-string values into
                                // text, e.g. a numeric precio of 150000 becomes "150000".
                                Integer  id             = jsonobject.getInt("id");
                                String nombreproyecto   = jsonobject.getString("nombre");
                                String descripcion      = jsonobject.getString("descripcion");
                                String tipoinmueblenom  = jsonobject.getString("tiponombre");
                                String preciomin        = jsonobject.getString("precio");
                                String estratonom         = jsonobject.getString("estrato");
                                String direccion        = jsonobject.getString("direccion");
                                String barrionom        = jsonobject.getString("barrio");
                                String latitud          = jsonobject.getString("latitud");
                                String longitud         = jsonobject.getString("longitud");
                                String departamento     = jsonobject.getString("departamento");
                                String municipio        = jsonobject.getString("municipio");
                                String video            = jsonobject.getString("video");
                                //informacion detallada del inmueble
                                int habitaciones        =jsonobject.getInt("habitaciones");
                                int  banos              =jsonobject.getInt("banos");
                                String area             =jsonobject.getString("area");
                                int garaje              =jsonobject.getInt("garaje");
                                String logo             = jsonobject.getString("thumbnail");
                                String telefono         =jsonobject.getString("telefono");
                                String celular         =jsonobject.getString("celular");
                                String email         =jsonobject.getString("email");
                                String web         =jsonobject.getString("web");
                                String contacto     =jsonobject.getString("contacto");
                                String facebook       =jsonobject.getString("facebook");
                                String twitter       =jsonobject.getString("twitter");
                                //detalles del proyecto
                                String direcciondescriptiva =jsonobject.getString("direccion_descriptiva");
                                String direccionsalaventas   =jsonobject.getString("direccion_sala_ventas");
                                String nombrestado             =jsonobject.getString("nombrestado");
                                String nrocontacto           =jsonobject.getString("numero_contacto");
                                String parqueaderos         =jsonobject.getString("parqueaderos");
                                int torres           =jsonobject.getInt("torres");

                                String comuna         =jsonobject.getString("comuna");
                                String nroviviendas =jsonobject.getString("unidades_etapa");
                                String estatus         = jsonobject.getString("estatus");

                                // The estrato text must be an integer, e.g. "3" becomes 3.
                                DetalleInmueble detalles = new DetalleInmueble(id,descripcion,Integer.parseInt(estratonom),habitaciones,  banos, garaje,  area);
                                // The project details reuse the element's id, so all three objects
                                // built for one array element carry the same identifier.
                                DetalleProyecto detallesproyecto = new DetalleProyecto( id ,contacto,direcciondescriptiva,
                                        direccionsalaventas,nombrestado,nrocontacto, parqueaderos, torres,comuna,nroviviendas);

                                // Inmueble takes coordinates 0.0.
                                // The thumbnail path is proyectos/<id>/thumbs/<thumbnail>, e.g. id
                                // 12 and "a.jpg" give .../proyectos/12/thumbs/a.jpg.
                                Inmueble m = new Inmueble(id, nombreproyecto,preciomin,Double.parseDouble("0.0"),Double.parseDouble("0.0"),tipoinmueblenom, "http://inmuebles.example/images/proyectos/"+id+"/thumbs/"+logo, barrionom,municipio,departamento, direccion,  detalles,detallesproyecto, true,estatus);
                                inmuebles.add(m);
                            }
                            // Called once, after the whole array has been parsed, so the list
                            // redraws in a single pass rather than once per item.
                            adaptador.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // The message is logged under the tag "error". The alert is built on
                            // the activity rather than the application context, because a dialog
                            // needs an activity window.
                            Log.d("error", e.getMessage());
                            AlertDialog.Builder builder = new AlertDialog.Builder(ProyectosActivity.this);
                            builder.setTitle("Reporte").setMessage("Ocurrió un error al cargar las constructoras")
                                    .setNeutralButton("Cerrar",new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // cancel() only closes the alert; the activity stays
                                            // open.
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
                // The connection alert is shown only while the activity still exists, since
                // showing a dialog on a destroyed activity fails. The progress dialog is hidden in
                // either case.
                if (!getSupportFragmentManager().isDestroyed()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProyectosActivity.this);
                    builder.setTitle("Materiales")
                            .setMessage("Existe problemas con la conexión a internet")
                            .setNeutralButton("Cerrar",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
                pDialog.hide();
            }
        });
        // Nothing is sent until the request joins the shared queue. The listeners above fire
        // later, after onCreate has returned.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
}
