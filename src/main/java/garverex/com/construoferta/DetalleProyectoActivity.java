/*
 * Shows the detail screen for one property listing, which is either a project or a classified. The
 * listing comes from the serialized "proyecto" extra or, when that extra is missing, is fetched by
 * id. Once an Inmueble is available, a fixed binding sequence fills the text views and hides the
 * blocks that don't apply to its Estatus. It then starts Volley requests for the gallery,
 * amenities, unit classes and subsidy info; their callbacks write into views and field lists. The
 * favorite heart keeps its state in islike, and Back or Up restarts MainActivity with a "vista"
 * extra derived from vistaprev.
 */
package garverex.com.construoferta;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import garverex.com.construoferta.Adapter.AdaptadoCampos;
import garverex.com.construoferta.Adapter.AdaptadorClases;
import garverex.com.construoferta.Adapter.SimpleAdapter;
import garverex.com.construoferta.Adapter.SimpleSectionedRecyclerViewAdapter;
import garverex.com.construoferta.Modelo.CamposAdicionales;
import garverex.com.construoferta.Modelo.ClasesInmuebles;
import garverex.com.construoferta.Modelo.DetalleInmueble;
import garverex.com.construoferta.Modelo.DetalleProyecto;
import garverex.com.construoferta.Modelo.Inmueble;
import garverex.com.construoferta.Modelo.Person;
import garverex.com.construoferta.Utilidades.DividerItemDecoration;
import garverex.com.construoferta.Utilidades.SessionManagment;
import garverex.com.construoferta.Utilidades.ShareHelper;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xyz.hanks.library.SmallBang;
import xyz.hanks.library.SmallBangListener;

/**
 * Fields are shared between onCreate and the Volley response callbacks, which run on the main
 * thread after onCreate has returned and fill views and lists in whatever order their responses
 * arrive.
 */
public class DetalleProyectoActivity extends AppCompatActivity {

    private SliderLayout sliderDestacados;
    /**
     * txtBarrios receives the bathroom count (Detalle.Banios), while txtbarrio receives the
     * neighborhood name; tipoEntidad and nombreEntidad are set by the status branch and by the
     * subsidy response respectively.
     */
    private TextView txtUbicacion, txtPrecio, txtDireccion, txtHabitaciones, txtArea, txtBarrios, txtDescrip, txtgaraje, txtNombre, txtTorres, txtEstado, txtParqueadero, txtcontacto, txtdireccionsala, txtnrocontacto, txtbarrio, txtinfoestrato,txtSubsidio, txtEmailcontacto, tipoEntidad, nombreEntidad;
    private TextView txttipopropiedad, txtcomuna, txtdirecciondesc, txtunidades;
    private RecyclerView contenedorClases, contenedorCampos;
    private Inmueble inmueble;
    private Button btnContactar, btnContactar2;
    /**
     * Id of the listing being shown, copied in during binding; validateLike and Dolike read it
     * only when Volley builds their form parameters, so it has to be set before either request is
     * queued.
     */
    private int IdContenido;
    /**
     * Sent unchanged as the "tipo" form field when a favorite is added.
     */
    private String tipo = "inmuebles";
    ImageView shared;
    AdaptadoCampos adaptadorcam;
    AdaptadorClases adaptadorcla;
    Boolean dolike = false;
    /**
     * Favorite id reported by validateLike: 0 means not a favorite, so like() adds one, and any
     * positive value makes like() remove, sending this value as idfavorito; EliminarLike puts it
     * back to 0 when the server reports success.
     */
    int islike = 0;
    Boolean dislike = false;
    /**
     * Holds the last positive islike that validateLike received.
     */
    int isliketmp = 0;
    /**
     * Screen code from the "vistaprev" extra; when it arrives as 0, binding sets it to 1 for
     * project or launch listings and to 2 otherwise, and Back or Up turn it into MainActivity's
     * "vista" extra.
     */
    int vistaprev = 0;
    /**
     * Login mechanism from the extras, defaulting to "app"; like() treats "anonimo" as a user who
     * must sign in before saving favorites.
     */
    private String mecanismo;
    private ImageView mImage;
    private SmallBang mSmallBang;
    Person person;
    private TextView lbltorres;
    /**
     * Maps a slide caption key to its image URL; filled by ObtenerGalerias, then read back to
     * build the slider pages.
     */
    HashMap<String, String> url_maps;
    /**
     * Start positions and titles of the amenity headers, built by ObtenerCampos and handed to the
     * sectioned adapter.
     */
    List<SimpleSectionedRecyclerViewAdapter.Section> sections;
    private SimpleAdapter mAdapter;
    /**
     * items and tipos are parallel lists in response order, holding each amenity's name and type;
     * headers holds every distinct type once, in first-seen order.
     */
    public ArrayList<String> items;
    public ArrayList<String> headers;
    public ArrayList<String> tipos;
    private ArrayList<ClasesInmuebles> clases;
    private ArrayList<CamposAdicionales> campos;
    LinearLayoutManager mLayoutManager;
    LinearLayoutManager mLayoutManager2;
    /**
     * Layout blocks that desabilitarClasificados and desabilitarProyectos hide depending on
     * whether the listing is a project or a classified.
     */
    LinearLayout infobanio, infohabitaciones, infoparqueo, infoestado, infotorres, infosubsidio, indirecciondesc, lytipos, lymayores, lycampos;

    /**
     * Installs MultiDex as soon as the base context is attached, so classes in secondary dex files
     * can be loaded before onCreate runs.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Binds every view, wires the click handlers, and then either binds the listing from the
     * intent right away or hands that job to the ObtenerInmuebles response when only an id was
     * passed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_proyecto);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without extras, mecanismo and vistaprev keep their field defaults; with extras, a
        // missing "mecanismo" becomes "app" and a missing "vistaprev" becomes 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mecanismo = extras.getString("mecanismo", "app");
            vistaprev = extras.getInt("vistaprev", 0);
        }

        // The session Person supplies the email and origin sent with every favorite request, and
        // its Email is checked with isEmpty below, so it must not be null.
        SessionManagment sessionmg = new SessionManagment();
        person = sessionmg.GetPersonSession(this.getApplicationContext());

        //vincula los componentes
        sliderDestacados = (SliderLayout) findViewById(R.id.slider);
        txtUbicacion = (TextView) findViewById(R.id.txtUbicacion);
        txtDireccion = (TextView) findViewById(R.id.txtdireccion);
        txtPrecio = (TextView) findViewById(R.id.txtPrecio);
        txtHabitaciones = (TextView) findViewById(R.id.txtHabitaciones);
        txtArea = (TextView) findViewById(R.id.txtArea);
        txtBarrios = (TextView) findViewById(R.id.txtBarrios);
        txtgaraje = (TextView) findViewById(R.id.txtgaraje);
        txtDescrip = (TextView) findViewById(R.id.txtDescrip);
        txtNombre = (TextView) findViewById(R.id.txtName);
        // The title and section captions are forced to white at runtime, whatever color the layout
        // sets.
        txtNombre.setTextColor(getResources().getColor(R.color.white));

        TextView titdesc = (TextView) findViewById(R.id.titdesc);
        titdesc.setTextColor(getResources().getColor(R.color.white));
        TextView titadi = (TextView) findViewById(R.id.titadi);
        titadi.setTextColor(getResources().getColor(R.color.white));
        TextView titipos = (TextView) findViewById(R.id.titipos);
        titipos.setTextColor(getResources().getColor(R.color.white));
        TextView timayo = (TextView) findViewById(R.id.timayo);
        timayo.setTextColor(getResources().getColor(R.color.white));

        infobanio = (LinearLayout) findViewById(R.id.infobanio);
        infohabitaciones = (LinearLayout) findViewById(R.id.infohabitaciones);
        infotorres = (LinearLayout) findViewById(R.id.infotorres);
        infoestado = (LinearLayout) findViewById(R.id.infoestado);
        infoparqueo = (LinearLayout) findViewById(R.id.infoparqueo);
        lycampos = (LinearLayout) findViewById(R.id.lycampos);
        indirecciondesc = (LinearLayout) findViewById(R.id.indirecciondesc);
        lytipos = (LinearLayout) findViewById(R.id.lytipos);
        lymayores = (LinearLayout) findViewById(R.id.lymayores);
        infosubsidio = (LinearLayout) findViewById(R.id.infosubsidio);


        txttipopropiedad = (TextView) findViewById(R.id.txttipopropiedad);
        txtcomuna = (TextView) findViewById(R.id.txtcomuna);
        txtdirecciondesc = (TextView) findViewById(R.id.txtdirecciondesc);
        txtTorres = (TextView) findViewById(R.id.txtTorres);
        txtunidades = (TextView) findViewById(R.id.txtunidades);
        txtEstado = (TextView) findViewById(R.id.txtEstado);
        txtParqueadero = (TextView) findViewById(R.id.txtParqueadero);
        txtdireccionsala = (TextView) findViewById(R.id.txtDireccionsala);
        txtcontacto = (TextView) findViewById(R.id.txtcontacto);
        txtnrocontacto = (TextView) findViewById(R.id.txtnrocontacto);
        txtinfoestrato = (TextView) findViewById(R.id.txtInfoEstrato);
        txtbarrio = (TextView) findViewById(R.id.txtbarrio);
        lbltorres = (TextView) findViewById(R.id.lbltorres);
        shared = (ImageView) findViewById(R.id.share);
        txtSubsidio = (TextView) findViewById(R.id.txtSubsidio);
        txtEmailcontacto = (TextView) findViewById(R.id.txtEmailcontacto);
        tipoEntidad = (TextView) findViewById(R.id.tipoEntidad);
        nombreEntidad = (TextView) findViewById(R.id.nombreEntidad);

        btnContactar = (Button) findViewById(R.id.btnContactar);
        btnContactar2 = (Button) findViewById(R.id.btnContactar2);

        // Attaches the SmallBang overlay to this window so like() can play the burst animation
        // over the heart image.
        mSmallBang = SmallBang.attach2Window(this);
        Intent miintent = getIntent();
        // Null when the screen was opened with only a listing id; in that case the whole binding
        // block below is skipped and the same steps run inside the ObtenerInmuebles response
        // instead.
        inmueble = (Inmueble) miintent.getSerializableExtra("proyecto");

        if (inmueble == null) {
            // A missing "proyectoid" extra falls back to id 1.
            Integer idpry = miintent.getIntExtra("proyectoid", 1);
            ObtenerInmuebles(idpry);
        }

        mImage = (ImageView) findViewById(R.id.image);

        // Tapping the heart image routes to like(), which decides between prompting for login,
        // adding a favorite or removing one.
        mImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                like(view);
            }
        });

        final ShareHelper share = new ShareHelper();
        shared.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Listeners are registered before the listing may have loaded, so each one checks
                // inmueble and does nothing until it is set.
                if (inmueble != null)
                    share.SharedGeneral("http://inmuebles.example/propiedadesdetalle/" + inmueble.Id + "/show", "Construoferta", DetalleProyectoActivity.this);
            }
        });

        btnContactar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inmueble != null) {
                    Intent irContacto = new Intent(DetalleProyectoActivity.this, ContactoActivity.class);
                    irContacto.putExtra("proyecto", inmueble);
                    startActivity(irContacto);
                }
            }
        });

        btnContactar2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("contactar2", "doy click");
                if (inmueble != null) {
                    Intent irContacto = new Intent(DetalleProyectoActivity.this, ContactoActivity.class);
                    irContacto.putExtra("proyecto", inmueble);
                    startActivity(irContacto);
                }
            }
        });

        //carga los datos en el detalle
        if (inmueble != null) {
            //obtiene las caracteristicas
            DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.ENGLISH);
            DecimalFormat formatovalor = new DecimalFormat("###,###.##", dfs);

            // Precio must hold a plain decimal number, because Double.parseDouble throws
            // NumberFormatException for anything else.
            Double valor = Double.parseDouble(inmueble.Precio);
            IdContenido = inmueble.Id;

            // For the "Casa" type the towers caption is relabelled to "Etapas"; the number shown
            // under it is still Proyecto.Torres.
            if (inmueble.Tipo.equals("Casa")) {
                lbltorres.setText("Etapas");
            }
            //asigna las caracteristicas al detalle
            txtUbicacion.setText(inmueble.Municipio);
            txtDireccion.setText(inmueble.Direccion);
            txtNombre.setText(inmueble.Nombre);
            txtbarrio.setText(inmueble.Barrio);
            txtPrecio.setText("$ " + formatovalor.format(valor));
            txtHabitaciones.setText(Integer.toString(inmueble.Detalle.Habitaciones));
            txtArea.setText(inmueble.Detalle.Area + " m2");
            txtBarrios.setText(Integer.toString(inmueble.Detalle.Banios));
            txtgaraje.setText(Integer.toString(inmueble.Detalle.Garage));
            // The description carries HTML markup, which Html.fromHtml renders as styled text
            // instead of showing raw tags.
            txtDescrip.setText(Html.fromHtml(inmueble.Detalle.Descripcion));

            txttipopropiedad.setText(inmueble.Tipo);
            txtcomuna.setText(inmueble.Proyecto.Comuna);
            txtdirecciondesc.setText(inmueble.Proyecto.DireccionDescriptiva.toLowerCase());
            txtTorres.setText(Integer.toString(inmueble.Proyecto.Torres));
            txtunidades.setText(inmueble.Proyecto.Unidadesetapa);
            txtEstado.setText(inmueble.Proyecto.EstadoProyecto);
            txtParqueadero.setText(inmueble.Proyecto.Parqueaderos);
            txtcontacto.setText(inmueble.Proyecto.Contacto);
            txtdireccionsala.setText(inmueble.Proyecto.DireccionSaladeventas);
            txtnrocontacto.setText(inmueble.Proyecto.NroContacto);

            // A stratum of 0 or below leaves the view with whatever text the layout gives it.
            if (inmueble.Detalle.Estrato > 0)
                txtinfoestrato.setText(Integer.toString(inmueble.Detalle.Estrato));

            Log.d("galeria2", inmueble.UrlImagen);

            // The favorite state is queried only for a user with an email; IdContenido was
            // assigned above, and validateLike needs it when Volley builds the request parameters.
            if (person.Email.isEmpty()) {
                Log.d("sinemail", person.Email);
            } else {
                validateLike();
            }

            // Both RecyclerViews get vertical layout managers and dividers here; contenedorCampos
            // receives its adapter only when the amenities response arrives.
            contenedorClases = (RecyclerView) findViewById(R.id.contenedorTipos);
            mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            mLayoutManager2 = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            contenedorCampos = (RecyclerView) findViewById(R.id.contenedorCampos);
            contenedorCampos.setHasFixedSize(true);

            contenedorCampos.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
            contenedorCampos.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
            sections = new ArrayList<SimpleSectionedRecyclerViewAdapter.Section>();

            contenedorClases.setLayoutManager(mLayoutManager2);
            contenedorClases.addItemDecoration(new DividerItemDecoration(getApplicationContext(), LinearLayoutManager.VERTICAL));
            contenedorClases.setItemAnimator(new DefaultItemAnimator());
            // All lists and the slide map are created fresh before any fetch starts, because the
            // response handlers below only append into these fields.
            campos = new ArrayList<>();
            items = new ArrayList<>();
            headers = new ArrayList<>();
            tipos = new ArrayList<>();
            clases = new ArrayList<ClasesInmuebles>();
            url_maps = new HashMap<>();

            adaptadorcam = new AdaptadoCampos(campos);
            adaptadorcla = new AdaptadorClases(clases);

            // The classes adapter is attached while its list is still empty; ObtenerClases fills
            // that same list object and then notifies the adapter.
            contenedorClases.setAdapter(adaptadorcla);
            //obtiene los datos del servicios
            ObtenerGalerias(inmueble.Id, inmueble.Nombre);
            Log.d("estatus", inmueble.Estatus);

            // Estatus "proyecto" or "lanzamiento" selects the project layout, which also loads
            // amenities and unit classes; any other value is treated as a classified and the
            // project-only blocks are hidden. Both branches load subsidies.
            if (inmueble.Estatus.equals("proyecto") || inmueble.Estatus.equals("lanzamiento")) {
                desabilitarClasificados();
                ObtenerCampos(inmueble.Id);
                ObtenerClases(inmueble.Id);
                ObtenerSubsidios(inmueble.Id);
                tipoEntidad.setText("Constructora");
                // vistaprev is overwritten only when the caller sent 0, so a nonzero value from
                // the intent is kept for the Back or Up navigation.
                if (vistaprev == 0) {
                    vistaprev = 1;
                    Log.d("vista", "asigno1");
                }
            } else {
                desabilitarProyectos();
                ObtenerSubsidios(inmueble.Id);
                tipoEntidad.setText("Inmobiliaria");
                if (vistaprev == 0) {
                    vistaprev = 2;
                    Log.d("vista", "asigno2");
                }
            }


            // The contact number becomes tappable only when it is non-empty; the tap passes it to
            // ShareHelper.LlamarTelefono.
            if (!inmueble.Proyecto.NroContacto.isEmpty()) {
                txtnrocontacto.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShareHelper sharetmp = new ShareHelper();
                        sharetmp.LlamarTelefono(inmueble.Proyecto.NroContacto, DetalleProyectoActivity.this);
                    }
                });
            }
        }
    }

    /**
     * Hides the bathroom and room blocks and the price for project listings.
     */
    public void desabilitarClasificados() {
        infobanio.setVisibility(View.GONE);
        infohabitaciones.setVisibility(View.GONE);
        txtPrecio.setVisibility(View.GONE);

    }

    /**
     * Sets the classified title and hides every project-only block, including the subsidy info,
     * for listings that aren't projects or launches.
     */
    public void desabilitarProyectos() {
        setTitle("Detalle Clasificado");
        infotorres.setVisibility(View.GONE);
        infoestado.setVisibility(View.GONE);
        infoparqueo.setVisibility(View.GONE);
        lycampos.setVisibility(View.GONE);
        indirecciondesc.setVisibility(View.GONE);
        lytipos.setVisibility(View.GONE);
        lymayores.setVisibility(View.GONE);
        infosubsidio.setVisibility(View.GONE);
    }

    /**
     * Fetches the unit classes of listing idn and appends each one as a ClasesInmuebles that
     * carries idn as its parent id. A network error is ignored, so the list stays as it was.
     */
    private void ObtenerClases(int idn) {
        String url = "http://inmuebles.example/api/v1/clases/" + idn;

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray lista = response.getJSONArray("clases");

                            for (int i = 0; i < lista.length(); i++) {
                                JSONObject entidad = lista.getJSONObject(i);
                                Integer id = entidad.getInt("id");
                                String nombre = entidad.getString("nombre");
                                String desc = entidad.getString("descripcion");
                                String area = entidad.getString("area_desde");
                                String precio = entidad.getString("precio_desde");

                                // Entries are appended and never replaced, so the list shows only
                                // one listing's classes because clases is recreated before each
                                // fetch.
                                clases.add(new ClasesInmuebles(id, idn, nombre, desc, area, precio));
                            }

                            // One notify after the loop redraws the whole list; a malformed
                            // response is only logged and skips this notify.
                            adaptadorcla.notifyDataSetChanged();
                        } catch (JSONException e) {
                            Log.d("error", e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Loads subsidy and entity info for listing idn. Every entry in "subsidios" overwrites the
     * same three text views and their click listeners, so with several entries the last one is
     * what the user sees and taps.
     */
    private void ObtenerSubsidios(int idn) {
        final ShareHelper share = new ShareHelper();

        String url = "http://inmuebles.example/api/v1/subsidios/" + idn;

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray lista = response.getJSONArray("subsidios");

                            for (int i = 0; i < lista.length(); i++) {
                                JSONObject entidad = lista.getJSONObject(i);
                                final String subsidio = entidad.getString("subsidio");
                                final String url = entidad.getString("url");
                                final String email_contacto = entidad.getString("email");
                                final String nombre = entidad.getString("nombre");


                                txtEmailcontacto.setText(email_contacto);
                                txtSubsidio.setText(subsidio);
                                nombreEntidad.setText(nombre);
                                // Only a non-empty email gets a click handler; an empty one leaves
                                // the view as plain text.
                                if (!email_contacto.isEmpty()) {
                                    txtEmailcontacto.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent send = new Intent(Intent.ACTION_SENDTO);
                                            // Builds a mailto URI with the address, subject and
                                            // body each URI-encoded, where the subject and body
                                            // are a single encoded space.
                                            String uriText = "mailto:" + Uri.encode(email_contacto) + "?subject=" + Uri.encode(" ") + "&body=" + Uri.encode(" ");
                                            Uri uri = Uri.parse(uriText);

                                            // With NEW_TASK the mail app opens in its own task
                                            // instead of this one.
                                            send.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                            send.setData(uri);
                                            // A chooser lets the user pick a mail app instead of
                                            // using a default one.
                                            startActivity(Intent.createChooser(send, "Enviar mail..."));
                                        }
                                    });
                                }
                                txtSubsidio.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // A url of "#" means there is no link, so tapping the
                                        // subsidy text does nothing.
                                        if (!url.equals("#"))
                                            share.abrirURL(url, getApplicationContext());
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            Log.d("error", e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Loads the extra amenities for listing id, collects their names and types in response order,
     * and builds a sectioned list with one header per type.
     */
    private void ObtenerCampos(int id) {
        String url = "http://inmuebles.example/api/v1/adicionales/" + id;

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray lista = response.getJSONArray("adicionales");

                            for (int i = 0; i < lista.length(); i++) {
                                JSONObject entidad = lista.getJSONObject(i);
                                Integer id = entidad.getInt("id");
                                String nombre = entidad.getString("nombre");
                                String tipo = entidad.getString("tipo");

                                campos.add(new CamposAdicionales(id, nombre, tipo));
                                items.add(nombre);
                                tipos.add(tipo);


                                // Each type is added the first time it appears; both branches give
                                // the same result, a list of distinct types in first-seen order.
                                if (i == 0) {
                                    headers.add(tipo);
                                } else {
                                    if (!headers.contains(tipo)) {
                                        headers.add(tipo);
                                    }
                                }

                            }

                            // cada seccion empieza en la posicion acumulada de los items anteriores
                            int temp = 0;
                            // Example: for tipos [zonas_comunes, zonas_comunes, interior], headers
                            // become [zonas_comunes, interior] with counts 2 and 1, so the
                            // sections start at 0 and 2 and are titled "Zonas Comunes" and
                            // "Interior". These positions assume that items of the same type
                            // arrive next to each other in the response.
                            for (int x = 0; x < headers.size(); x++) {
                                // Counts how many amenities share this header's type; that count
                                // moves the start of the next section forward.
                                int cantidad = Collections.frequency(tipos, headers.get(x));
                                Log.d("header", headers.get(x));
                                Log.d("header nro", Integer.toString(cantidad));
                                String tipo = headers.get(x);
                                // "zonas_comunes" gets a display name; other types show as sent,
                                // with the first letter capitalized, so a type must be at least
                                // one character long for substring to work.
                                if (tipo.equals("zonas_comunes")) {
                                    tipo = "Zonas Comunes";
                                }
                                tipo = tipo.substring(0, 1).toUpperCase() + tipo.substring(1);

                                sections.add(new SimpleSectionedRecyclerViewAdapter.Section(temp, tipo));
                                temp = temp + cantidad;
                            }


                            // The plain item adapter receives the names in response order, and the
                            // sectioned adapter inserts header rows into it at the positions
                            // computed above.
                            mAdapter = new SimpleAdapter(DetalleProyectoActivity.this, items.toArray(new String[items.size()]));
                            // This array only fixes the element type and size for toArray.
                            SimpleSectionedRecyclerViewAdapter.Section[] dummy = new SimpleSectionedRecyclerViewAdapter.Section[sections.size()];
                            SimpleSectionedRecyclerViewAdapter mSectionedAdapter = new SimpleSectionedRecyclerViewAdapter(DetalleProyectoActivity.this, R.layout.section, R.id.section_text, mAdapter);
                            mSectionedAdapter.setSections(sections.toArray(dummy));
                            // A new adapter is set on every response, replacing whatever the list
                            // showed before.
                            contenedorCampos.setAdapter(mSectionedAdapter);
                        } catch (JSONException e) {
                            Log.d("error", e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes the favorite whose id is stored in islike, so it is meaningful only after
     * validateLike has stored a positive id. The heart goes back to the plain icon on any
     * parseable reply, but islike resets to 0 only when success is true, so after a failed removal
     * the next tap tries to remove again.
     */
    public void EliminarLike() {
        // Tag used to cancel the request
        String tag_json_obj = "json_obj_req";
        String url = "http://inmuebles.example/api/v1/favorito/eliminar";

        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    dislike = obj.getBoolean("success");
                    Log.d("favorito4", dislike.toString());
                    mImage.setImageResource(R.drawable.heart);
                    if(dislike)
                        islike = 0;
                } catch (Throwable t) {

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {}
        }) { @Override
        protected Map<String, String> getParams() { Map<String, String> params = new HashMap<String, String>(); params.put("email", person.Email);
            params.put("origen", person.mecanismo);
            params.put("idfavorito", Integer.toString(islike));
            return params;
        }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(sr, tag_json_obj);
    }


    /**
     * Asks the server whether the current user has this listing as a favorite; the integer
     * "success" in the reply is stored as the favorite id, with 0 meaning none.
     */
    public void
    validateLike() {
        // Tag used to cancel the request
        String tag_json_obj = "json_obj_req";
        String url = "http://inmuebles.example/api/v1/favorito/obtener";

        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    islike = obj.getInt("success");
                    Log.d("favorito3", Integer.toString(islike));
                    // Only a positive id turns the heart red; a 0 reply leaves the icon as it is.
                    if (islike > 0) {
                        isliketmp = islike;
                        mImage.setImageResource(R.drawable.heart_red);
                    }

                } catch (Throwable t) {

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {}
        }) { @Override
        protected Map<String, String> getParams() { Map<String, String> params = new HashMap<String, String>(); params.put("email", person.Email);
            params.put("origen", person.mecanismo);
            params.put("idcontenido", Integer.toString(IdContenido));
            return params;
        }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(sr, tag_json_obj);
    }


    /**
     * Adds the listing to the user's favorites. On success it turns the heart red and calls
     * validateLike to load the new favorite id into islike, which the next like() tap needs in
     * order to remove it.
     */
    public void Dolike() {
        // Tag used to cancel the request
        String tag_json_obj = "json_obj_req";
        String url = "http://inmuebles.example/api/v1/favorito/adicionar";

        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    dolike = obj.getBoolean("success");
                    Log.d("favorito2", dolike.toString());
                    if (dolike) {
                        mImage.setImageResource(R.drawable.heart_red);
                        validateLike();
                        toast("Se adicionó a tu lista de deseos");
                    } else {
                        toast("Error al adicionar");
                    }

                } catch (Throwable t) {
                    // An unparseable reply or a network error marks the add as failed, and no
                    // toast is shown.
                    dolike = false;
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dolike = false;
            }
        }) { @Override
        protected Map<String, String> getParams() { Map<String, String> params = new HashMap<String, String>(); params.put("email", person.Email);
            params.put("origen", person.mecanismo);
            params.put("idcontenido", Integer.toString(IdContenido));
            params.put("tipo", tipo);
            // The listing name is sent as the favorite's description, and the url field is always
            // empty.
            params.put("descripcion", inmueble.Nombre);
            params.put("url", "");
            return params;
        }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(sr, tag_json_obj);
    }


    /**
     * Shows a progress dialog, fetches the image names for listing id, and fills the slider with
     * one page per image URL.
     */
    private void ObtenerGalerias(int id, String proyecto) {
        String url = "http://inmuebles.example/api/v1/galeria/" + id;
        Log.d("obtfaleria", url);

        final ProgressDialog pDialog = new ProgressDialog(this);
        // The dialog is shown only while the fragment manager is not destroyed, so a request
        // started as the screen closes doesn't try to show a dialog.
        if (!getSupportFragmentManager().isDestroyed()) {
            pDialog.setMessage("Cargando Galerias...");
            pDialog.show();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is dismissed before parsing, so it also closes when the JSON
                        // turns out to be malformed.
                        if (!getSupportFragmentManager().isDestroyed()) {
                            pDialog.dismiss();
                        }
                        try {
                            JSONArray lista = response.getJSONArray("imagenes");

                            for (int i = 0; i < lista.length(); i++) {
                                JSONObject entidad = lista.getJSONObject(i);
                                String nombre = entidad.getString("nombre");
                                // Each image URL is built from the listing id and the file name;
                                // only spaces are encoded, as %20, and all other characters pass
                                // through unchanged.
                                String urlcomplete = "http://inmuebles.example/images/proyectos/" + id + "/" + nombre;
                                try {
                                    urlcomplete = urlcomplete.replace(" ", "%20");
                                } catch (Exception e) {
                                }

                                // Keys are "Imagen 0", "Imagen 1" and so on, which keeps them
                                // unique within this response.
                                url_maps.put("Imagen " + i, urlcomplete);
                            }

                            // With no images, a single logo entry is added so the slider never
                            // ends up empty.
                            if (lista.length() == 0) {
                                url_maps.put("Construoferta. La revista de los proyectos", "http://inmuebles.example/template/img/logo.png");
                            }

                            Log.d("count", Integer.toString(url_maps.size()));
                            // url_maps is a HashMap, so slides are added in its iteration order,
                            // not in the order of i.
                            for (String name : url_maps.keySet()) {
                                TextSliderView textSliderView = new TextSliderView(getApplicationContext());
                                textSliderView
                                        .description(" ")
                                        .image(url_maps.get(name))
                                        .setScaleType(BaseSliderView.ScaleType.FitCenterCrop)
                                        .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                            @Override
                                            public void onSliderClick(BaseSliderView slider) {
                                                //do nothing
                                            }
                                        });

                                //add your extra information
                                textSliderView.bundle(new Bundle());
                                textSliderView.getBundle()
                                        .putString("extra", name);

                                sliderDestacados.addSlider(textSliderView);
                            }

                            // Uses the default page transform and centered bottom dots, and
                            // advances every 5000 ms.
                            sliderDestacados.setPresetTransformer(SliderLayout.Transformer.Default);
                            sliderDestacados.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                            sliderDestacados.setCustomAnimation(new DescriptionAnimation());
                            sliderDestacados.setDuration(5000);
                            sliderDestacados.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                }

                                @Override
                                public void onPageSelected(int position) {
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });
                        } catch (JSONException e) {
                            Log.d("error", e.getMessage());
                            // A malformed gallery response shows an error dialog; the slider is
                            // left without pages.
                            new AlertDialog.Builder(DetalleProyectoActivity.this)
                                    .setTitle("Galerias")
                                    .setMessage("Ocurrió un error al cargar las galerias")
                                    .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    }).show();
                            pDialog.hide();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only closes the dialog, with no message to the user.
                if (!getSupportFragmentManager().isDestroyed())
                    pDialog.dismiss();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }


    /**
     * Loads a listing by id when none came in the intent, builds the Inmueble from the "proyectos"
     * array, and then runs the same binding sequence that onCreate runs for an intent listing,
     * including all of its follow-up fetches.
     */
    private void ObtenerInmuebles(Integer id) {
        String url = "http://inmuebles.example/api/v1/proyecto/" + id;

        final ProgressDialog pDialog = new ProgressDialog(this);
        if (this != null) {
            pDialog.setMessage("Cargando Proyecto...");
            pDialog.show();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (!getSupportFragmentManager().isDestroyed()) {
                            pDialog.dismiss();
                        }

                        try {
                            JSONArray lista = response.getJSONArray("proyectos");

                            // Each array element replaces inmueble and runs the full binding
                            // again, so with several elements the screen ends up showing the last
                            // one.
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
                                String area = entidad.getString("area");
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


                                // estrato arrives as a string and must be an integer, because
                                // Integer.parseInt throws NumberFormatException otherwise, and
                                // that exception is not caught by the JSONException handler.
                                DetalleInmueble detalle = new DetalleInmueble(id, descripcion, Integer.parseInt(estrato), habitaciones, banos, garaje, area);
                                DetalleProyecto proyecto = new DetalleProyecto(id, contacto, dirdesc, dirsala, estado, nrocontacto, parqueadero, torres, comuna, unidades);

                                // The coordinates are fixed at 0.0, and the image URL points to
                                // the listing's thumbs folder built from its id and the thumbnail
                                // file name.
                                inmueble = new Inmueble(id, nombre, precio, 0.0, 0.0, tiponom, "http://inmuebles.example/images/proyectos/" + id + "/thumbs/" + logo, barrio, municipio, departamento, direccion, detalle, proyecto, true, estatus);

                                Log.d("detalle", "llame el proyecto");

                                //carga los datos
                                //obtiene las caracteristicas
                                DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.ENGLISH);
                                DecimalFormat formatovalor = new DecimalFormat("###,###.##", dfs);

                                Double valor = Double.parseDouble(inmueble.Precio);
                                IdContenido = inmueble.Id;

                                if (inmueble.Tipo.equals("Casa")) {
                                    lbltorres.setText("Etapas");
                                }
                                //asigna las caracteristicas al detalle
                                txtUbicacion.setText(inmueble.Municipio);
                                txtDireccion.setText(inmueble.Direccion);
                                txtNombre.setText(inmueble.Nombre);
                                txtbarrio.setText(inmueble.Barrio);
                                txtPrecio.setText("$ " + formatovalor.format(valor));
                                txtHabitaciones.setText(Integer.toString(inmueble.Detalle.Habitaciones));
                                txtArea.setText(inmueble.Detalle.Area + " m2");
                                txtBarrios.setText(Integer.toString(inmueble.Detalle.Banios));
                                txtgaraje.setText(Integer.toString(inmueble.Detalle.Garage));
                                txtDescrip.setText(Html.fromHtml(inmueble.Detalle.Descripcion));
                                txttipopropiedad.setText(inmueble.Tipo);
                                txtcomuna.setText(inmueble.Proyecto.Comuna);
                                txtdirecciondesc.setText(inmueble.Proyecto.DireccionDescriptiva.toLowerCase());
                                txtTorres.setText(Integer.toString(inmueble.Proyecto.Torres));
                                txtunidades.setText(inmueble.Proyecto.Unidadesetapa);
                                txtEstado.setText(inmueble.Proyecto.EstadoProyecto);
                                // In this path the parking text is lower-cased, and the stratum
                                // below is shown even when it is 0.
                                txtParqueadero.setText(inmueble.Proyecto.Parqueaderos.toLowerCase());
                                txtcontacto.setText(inmueble.Proyecto.Contacto);
                                txtdireccionsala.setText(inmueble.Proyecto.DireccionSaladeventas);
                                txtnrocontacto.setText(inmueble.Proyecto.NroContacto);

                                txtinfoestrato.setText(Integer.toString(inmueble.Detalle.Estrato));

                                Log.d("galeria2", inmueble.UrlImagen);

                                if (person.Email.isEmpty()) {
                                    Log.d("sinemail", person.Email);
                                } else {
                                    // IdContenido was set just above, so validateLike sends the id
                                    // of the listing that was just loaded.
                                    validateLike();
                                }

                                contenedorClases = (RecyclerView) findViewById(R.id.contenedorTipos);
                                mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                                mLayoutManager2 = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                                contenedorCampos = (RecyclerView) findViewById(R.id.contenedorCampos);
                                contenedorCampos.setHasFixedSize(true);

                                contenedorCampos.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                                contenedorCampos.addItemDecoration(new DividerItemDecoration(DetalleProyectoActivity.this, LinearLayoutManager.VERTICAL));
                                sections = new ArrayList<SimpleSectionedRecyclerViewAdapter.Section>();

                                contenedorClases.setLayoutManager(mLayoutManager2);
                                contenedorClases.addItemDecoration(new DividerItemDecoration(getApplicationContext(), LinearLayoutManager.VERTICAL));
                                contenedorClases.setItemAnimator(new DefaultItemAnimator());
                                // Lists are recreated for every element, so appends from an
                                // earlier element's fetches don't reach the adapters created here.
                                campos = new ArrayList<>();
                                items = new ArrayList<>();
                                headers = new ArrayList<>();
                                tipos = new ArrayList<>();
                                clases = new ArrayList<ClasesInmuebles>();
                                url_maps = new HashMap<>();

                                adaptadorcam = new AdaptadoCampos(campos);
                                adaptadorcla = new AdaptadorClases(clases);

                                contenedorClases.setAdapter(adaptadorcla);
                                //obtiene los datos del servicios
                                ObtenerGalerias(inmueble.Id, inmueble.Nombre);
                                Log.d("estatus", inmueble.Estatus);

                                if (inmueble.Estatus.equals("proyecto") || inmueble.Estatus.equals("lanzamiento")) {
                                    desabilitarClasificados();
                                    ObtenerCampos(inmueble.Id);
                                    ObtenerClases(inmueble.Id);
                                    ObtenerSubsidios(inmueble.Id);
                                    tipoEntidad.setText("Constructora");
                                    if (vistaprev == 0) {
                                        vistaprev = 1;
                                        Log.d("vista", "asigno1");
                                    }
                                } else {
                                    desabilitarProyectos();
                                    ObtenerSubsidios(inmueble.Id);
                                    tipoEntidad.setText("Inmobiliaria");
                                    if (vistaprev == 0) {
                                        Log.d("vista", "asigno2");
                                        vistaprev = 2;
                                    }
                                }


                                if (!inmueble.Proyecto.NroContacto.isEmpty()) {
                                    txtnrocontacto.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ShareHelper sharetmp = new ShareHelper();
                                            sharetmp.LlamarTelefono(inmueble.Proyecto.NroContacto, DetalleProyectoActivity.this);
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed response shows a report dialog; the screen keeps its
                            // empty views.
                            new AlertDialog.Builder(DetalleProyectoActivity.this)
                                    .setTitle("Reporte")
                                    .setMessage("Ocurrió un error al cargar las inmuebles")
                                    .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    }).show();
                            pDialog.hide();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a connection failure, the alert and the dismiss both run only while the
                // fragment manager is alive.
                if (!getSupportFragmentManager().isDestroyed()) {
                    new AlertDialog.Builder(DetalleProyectoActivity.this)
                            .setTitle("Proyecto")
                            .setMessage("Existe problemas con la conexión a internet")
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).show();
                    pDialog.dismiss();
                }
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }


    /**
     * Decides what a heart tap does: anonymous users get a dialog that can open LoginActivity with
     * "loginre" set; signed-in users add the favorite when islike is 0 and remove it otherwise.
     */
    public void like(View view) {

        if(mecanismo.equals("anonimo")){
            new AlertDialog.Builder(this)
                    .setTitle("Mensaje")
                    .setMessage("Para agregar a favoritos debes iniciar sesión")
                    .setPositiveButton("Iniciar Sesión", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Intent intent = new Intent(DetalleProyectoActivity.this, LoginActivity.class);
                            intent.putExtra("loginre", true);
                            startActivity(intent);

                        }
                    })
                    .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        else {
            // islike is updated only when the earlier request's reply arrives, so a tap before
            // validateLike has answered always takes the add path.
            if (islike == 0) {
                Dolike();
            }else{
                EliminarLike();
            }

            // The burst animation plays at once, whatever the favorite request later returns, and
            // its listener callbacks are empty.
            mSmallBang.bang(view);
            mSmallBang.setmListener(new SmallBangListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {

                }
            });
        }
    }

    /**
     * Up is handled by restarting MainActivity instead of popping the back stack; the current
     * mecanismo is passed along and this activity is finished.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                Log.d("vista pre", Integer.toString(vistaprev));
                Intent irPrincipal = new Intent(this, MainActivity.class);
                irPrincipal.putExtra("mecanismo", mecanismo);
                // vistaprev 1 through 4 map to vista 2 through 5, and any other value maps to 0;
                // for example, a classified opened with vistaprev 0 gets 2 during binding and
                // returns with vista 3.
                if(vistaprev == 1){
                    irPrincipal.putExtra("vista", 2);
                }
                else if(vistaprev == 2){
                    irPrincipal.putExtra("vista", 3);
                }
                else if(vistaprev == 3){
                    irPrincipal.putExtra("vista", 4);
                }
                else if(vistaprev == 4){
                    irPrincipal.putExtra("vista", 5);
                }
                else{
                    irPrincipal.putExtra("vista", 0);
                }
                startActivity(irPrincipal);
                finish();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The hardware Back key follows the same route as Up: it builds the same MainActivity intent
     * with the same vistaprev mapping, then consumes the event so the default back handling
     * doesn't run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Log.d("vista pre", Integer.toString(vistaprev));
            Intent irPrincipal = new Intent(this, MainActivity.class);
            irPrincipal.putExtra("mecanismo", mecanismo);
            // Same mapping as for Up: 1→2, 2→3, 3→4, 4→5, and anything else, including the initial
            // 0, becomes 0.
            if(vistaprev == 1){
                irPrincipal.putExtra("vista", 2);
            }
            else if(vistaprev == 2){
                irPrincipal.putExtra("vista", 3);
            }
            else if(vistaprev == 3){
                irPrincipal.putExtra("vista", 4);
            }
            else if(vistaprev == 4){
                irPrincipal.putExtra("vista", 5);
            }
            else{
                irPrincipal.putExtra("vista", 0);
            }
            startActivity(irPrincipal);
            finish();


            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
