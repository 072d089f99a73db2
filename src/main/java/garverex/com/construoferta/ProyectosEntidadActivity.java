/*
 * Lists the projects of one entity, identified by the int "entidad" extra, by fetching them from
 * the API and showing them through AdaptadorResultados in a single-column RecyclerView. onCreate
 * reads the entity id, the vistaprev flag, mecanismo and the Person, builds an empty list and
 * adapter, then calls ObtenerInmuebles with the id. The response handler creates one Inmueble per
 * array element and then notifies the adapter; failures appear as alert dialogs. Both the toolbar
 * up arrow and the hardware back key restart MainActivity with mecanismo and a "vista" value
 * chosen from vistapre, then finish this screen.
 */
package garverex.com.construoferta;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;

import garverex.com.construoferta.Adapter.AdaptadorResultados;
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

public class ProyectosEntidadActivity extends AppCompatActivity {
    private RecyclerView contenedorProyectos;
    LinearLayoutManager mLayoutManager;
    GridLayoutManager mLayoutManager2;
    AdaptadorResultados adaptador;
    /**
     * Filled only by the response callback of ObtenerInmuebles, so it stays empty until the
     * request succeeds.
     */
    ArrayList<Inmueble> inmueblestemp;
    //vista previa de origen; define la vista a la que se regresa
    int vistapre = 1;
    //id de la entidad seleccionada
    int entidad;
    //mecanismo y persona
    String mecanismo;
    Person person;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proyectos_entidad);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //obtner el id de la entidad
        Intent intent = getIntent();
        // A missing extra gives entidad 0, which is still sent in the URL, e.g. .../proyectos/0.
        entidad = intent.getIntExtra("entidad", 0);
        // The extra key is "vistaprev" while the field is vistapre, and it defaults to 1. A value
        // of 1 makes both exit paths send vista 4; any other value, e.g. 2, makes them send vista
        // 5.
        vistapre = intent.getIntExtra("vistaprev", 1);

        contenedorProyectos = (RecyclerView) findViewById(R.id.contenedorProyectos);
        // Declares that the RecyclerView's own size does not change with its contents, so item
        // changes need not re-measure the view itself.
        contenedorProyectos.setHasFixedSize(true);
        // Stops the list from dispatching nested scroll events to a scrolling parent.
        contenedorProyectos.setNestedScrollingEnabled(false);
        mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mLayoutManager2 = new GridLayoutManager(getApplicationContext(), 1);
        contenedorProyectos.setLayoutManager(mLayoutManager2);
        contenedorProyectos.addItemDecoration(new DividerItemDecoration(getApplicationContext(), LinearLayoutManager.VERTICAL));
        contenedorProyectos.setItemAnimator(new DefaultItemAnimator());

        //obtener variables del mecanismo
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The "app" default applies only when extras exist but lack the key. With no extras,
            // mecanismo and person stay null and are passed to the adapter and to MainActivity
            // that way.
            mecanismo = extras.getString("mecanismo",  "app");
            person  = (Person)extras.getSerializable("person");
        }
        inmueblestemp = new ArrayList<Inmueble>();
        // The callback appends to this same inmueblestemp list object and then calls
        // notifyDataSetChanged, so the adapter must exist before the fetch starts.
        adaptador = new AdaptadorResultados(inmueblestemp,mecanismo, person,"inmuebles",getApplicationContext());
        contenedorProyectos.setAdapter(adaptador);
        //obtener los inmuebles con la entidad
        ObtenerInmuebles(entidad);
    }
    private void ObtenerInmuebles(int idEntidad) {
        // The entity id is appended as a path segment, e.g. 7 gives .../api/v1/proyectos/7. The
        // full URL is logged under the tag "url".
        String url = "http://inmuebles.example/api/v1/proyectos/"+idEntidad;
        Log.d("url",url);
        // Declared final so both listeners can close it once the request ends.
        final ProgressDialog pDialog = new ProgressDialog(this);
        if (this != null) {
            pDialog.setMessage("Cargando proyectos...");
            pDialog.show();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Checks whether the activity's fragment manager is destroyed, so a late
                        // response does not dismiss a dialog on a dead window. The array is parsed
                        // regardless.
                        if (!getSupportFragmentManager().isDestroyed())
                            pDialog.dismiss();
                        try {
                            // A missing "proyectos" key, or any getter on an absent or
                            // non-convertible key, throws JSONException. The loop then stops at
                            // that element and the catch block runs.
                            JSONArray jsonarray = response.getJSONArray("proyectos");
                            for (int j = 0; j < jsonarray.length(); j++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(j);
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

                                // estrato arrives as text and must parse as a whole number, e.g.
                                // "4" gives 4.
                                DetalleInmueble detalles = new DetalleInmueble(id,descripcion,Integer.parseInt(estratonom),habitaciones,  banos, garaje,  area);
                                DetalleProyecto detallesproyecto = new DetalleProyecto( id ,contacto,direcciondescriptiva,
                                        direccionsalaventas,nombrestado,nrocontacto, parqueaderos, torres,comuna,nroviviendas);

                                // The thumbnail URL joins the project id and the thumbnail file
                                // name, e.g. id 5 and "b.png" give .../proyectos/5/thumbs/b.png.
                                Inmueble m = new Inmueble(id, nombreproyecto,preciomin,Double.parseDouble("0.0"),Double.parseDouble("0.0"),tipoinmueblenom, "http://inmuebles.example/images/proyectos/"+id+"/thumbs/"+logo, barrionom,municipio,departamento, direccion,  detalles,detallesproyecto, true,estatus);
                                inmueblestemp.add(m);
                            }
                            // Notified once, after every element has been appended, so the list
                            // redraws in one pass.
                            adaptador.notifyDataSetChanged();
                        } catch (JSONException e) {
                            Log.d("error", e.getMessage());
                            // The dialog is built on the activity rather than the application
                            // context, because an AlertDialog needs an activity window.
                            AlertDialog.Builder builder = new AlertDialog.Builder(ProyectosEntidadActivity.this);
                            builder.setTitle("Reporte").setMessage("Ocurrió un error al cargar los proyectos de la constructora")
                                    .setNeutralButton("Cerrar",new DialogInterface.OnClickListener() {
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
                // The no-connection alert is shown only while the activity is alive, because
                // showing a dialog on a destroyed activity fails. The progress dialog is hidden
                // either way.
                if (!getSupportFragmentManager().isDestroyed()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProyectosEntidadActivity.this);
                    builder.setTitle("Proyectos ").setMessage("Información no disponible sin conexión a internet")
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
        // The request is only sent once it is queued through the AppController singleton. Both
        // listeners run later, on the main thread.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * The up arrow reports android.R.id.home, since home-as-up was enabled in onCreate. It starts
     * MainActivity with mecanismo and vista 4 when vistapre is 1, or vista 5 otherwise, then
     * finishes this screen. Any other menu item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Log.d("vistapre",Integer.toString(vistapre));
        switch (item.getItemId()) {
            //se devuelve usando el ARROW
            case android.R.id.home:
                Intent irPrincipal = new Intent(ProyectosEntidadActivity.this, MainActivity.class);
                irPrincipal.putExtra("mecanismo",mecanismo);
                if(vistapre ==1) {
                    irPrincipal.putExtra("vista", 4);
                }else{
                    irPrincipal.putExtra("vista",5);                }
                startActivity(irPrincipal);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    //controlar boton back
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the up-arrow branch for the hardware back key, so the two vista mappings must be
        // changed together. Returning true consumes the key so the default back handling does not
        // also finish the activity.
        boolean respuesta;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("vistapre",Integer.toString(vistapre));
            Intent irPrincipal = new Intent(ProyectosEntidadActivity.this, MainActivity.class);
            irPrincipal.putExtra("mecanismo",mecanismo);
            if(vistapre ==1) {
                irPrincipal.putExtra("vista",4);
            }else{
                irPrincipal.putExtra("vista",5);
            }
            startActivity(irPrincipal);
            finish();
            respuesta = true;
        }else{
            // Keys other than back keep their default handling.
            respuesta = super.onKeyDown(keyCode, event);
        }
        return respuesta;
    }
}
