/*
 * Shows construction projects as markers on a Google map around the device's location, filtered by
 * stratum, price range and radius. onCreate wires up the map, the filter panel and the spinners,
 * asks for location permission and registers a location listener. The first location fix calls
 * ObtenerInmuebles, which fetches projects with Volley, rebuilds the shared inmuebles list and
 * passes it to mostrarMarcador to place markers within km of loc. Tapping a marker finds the
 * project in inmuebles again by latitude and opens a detail dialog that can start
 * DetalleProyectoActivity. The filter fields estrato, km, precio1 and precio2 are shared state,
 * read when a request is built and when markers are drawn.
 */
package garverex.com.construoferta;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import garverex.com.construoferta.Modelo.DetalleInmueble;
import garverex.com.construoferta.Modelo.DetalleProyecto;
import garverex.com.construoferta.Modelo.Inmueble;
import garverex.com.construoferta.Utilidades.GeolocalizationHelper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.florescu.android.rangeseekbar.RangeSeekBar;

public class MapaProyectosActivity extends AppCompatActivity {
    private GoogleMap mapa;
    private int vista = 0;
    /**
     * Read from the launching intent's "mecanismo" extra and passed on unchanged to
     * DetalleProyectoActivity and MainActivity; it stays null when the intent carries no extras.
     */
    String mecanismo;
    TextView txtNoAlianzas;
    /**
     * Last position the camera was centred on; both at 0.0 means no fix has been handled yet,
     * which is how onMyLocationChange recognises the first fix.
     */
    Double milatitud,miLongitud;
    /**
     * Most recent device position, null until the first fix; mostrarMarcador measures every
     * project's distance from it.
     */
    LatLng loc;
    private static final int REQUEST_CODE_LOCATION = 2;
    /**
     * Projects from the latest response; the marker click handler searches it, so it must describe
     * the markers currently on the map.
     */
    List<Inmueble> inmuebles = new ArrayList<Inmueble>();
    /**
     * Holds the result of the last successful marker lookup and keeps it between calls.
     */
    Inmueble ubicacionEncontrada;
    Spinner lstEstratos,lstkms;
    RangeSeekBar barraprecios;
    Button btnBuscador,btnFiltrar;
    LinearLayout lymapa,lyfilto;
    ArrayAdapter<String> adaptadorEstratos,adaptadorKms;
    String[] estratos,kms;
    int estrato=0;
    /**
     * Marker radius, always one of the kms values; 1 matches the spinner's first entry.
     */
    int km=1;

    /**
     * Price bounds sent to the server as digit strings; these defaults apply until the search
     * button is pressed, after which the seek bar supplies them.
     */
    String precio1="0";
    String precio2="1000000000";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Must run here, before onCreate, so that classes in secondary dex files can be loaded.
        MultiDex.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Zeroing both coordinates marks "no fix yet" for myLocationChangeListener.
        milatitud=0.0;
        miLongitud=0.0;
        setContentView(R.layout.activity_mapa_proyectos);

        // The map comes from the fragment declared in the layout, so setContentView must run
        // before this lookup.
        SupportMapFragment myMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapAlliance);
        mapa = myMapFragment.getMap();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        txtNoAlianzas=(TextView)findViewById(R.id.txtNoAlianzas);

        lstEstratos=(Spinner)findViewById(R.id.lstEstrato);
        lstkms=(Spinner)findViewById(R.id.lstkms);
        barraprecios=(RangeSeekBar)findViewById(R.id.barraprecios);
        btnBuscador=(Button)findViewById(R.id.btnBuscador);
        lymapa=(LinearLayout) findViewById(R.id.lymapa);
        lyfilto=(LinearLayout) findViewById(R.id.lyfilto);
        btnFiltrar=(Button)findViewById(R.id.btnFiltrar);
        // Swaps the map panel for the filter panel; the two layouts are toggled so that only one
        // shows at a time.
        btnFiltrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lymapa.setVisibility(View.GONE);
                lyfilto.setVisibility(View.VISIBLE);
            }
        });
        // Applies the filters: reads the prices, shows the map again, removes old markers and
        // projects, then fetches. estrato and km are already current because the spinner listeners
        // update them on each selection.
        btnBuscador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The seek bar works in millions; appending six zeros turns a selection of 60 into
                // "60000000" and 900 into "900000000".
                precio1=barraprecios.getSelectedMinValue().toString()+"000000";

                precio2=barraprecios.getSelectedMaxValue().toString()+"000000";
                lymapa.setVisibility(View.VISIBLE);
                lyfilto.setVisibility(View.GONE);
                mapa.clear();
                if(inmuebles.size()>0) {
                    inmuebles.clear();
                }
                ObtenerInmuebles();
            }
        });
        // The bar spans 40 to 1000 (million) and starts at 60 to 900; precio1 and precio2 keep
        // their field defaults until search is pressed.
        barraprecios.setRangeValues(40,1000);
        barraprecios.setSelectedMinValue(60);
        barraprecios.setSelectedMaxValue(900);


        estratos=new String[7];
        estratos[0]="Todos";
        estratos[1]="1";
        estratos[2]="2";
        estratos[3]="3";
        estratos[4]="4";
        estratos[5]="5";
        estratos[6]="6";

        // Radius choices; the selected string is parsed directly into km.
        kms=new String[5];
        kms[0]="1";
        kms[1]="3";
        kms[2]="5";
        kms[3]="10";
        kms[4]="20";

        adaptadorEstratos= new ArrayAdapter<String>(this, R.layout.simple_spinner, estratos);

        adaptadorEstratos.setDropDownViewResource(R.layout.simple_spinner);
        lstEstratos.setAdapter(adaptadorEstratos);

        adaptadorKms= new ArrayAdapter<String>(this, R.layout.simple_spinner, kms);

        adaptadorKms.setDropDownViewResource(R.layout.simple_spinner);
        lstkms.setAdapter(adaptadorKms);

        lstEstratos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if(!estratos[position].equals("Todos")){
                    estrato=Integer.parseInt(estratos[position]);
                }
                else{
                    estrato=0;
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                estrato=0;
            }
        });

        lstkms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Example: position 3 yields "10", so km becomes 10 and projects up to 10 units
                // away are drawn.
                km=Integer.parseInt(kms[position]);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                km=1;
            }
        });

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            // The "app" default applies only when extras exist but lack the key.
            mecanismo= extras.getString("mecanismo","app");
        }

        final android.location.LocationManager manager = (android.location.LocationManager) getSystemService( Context.LOCATION_SERVICE );
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try{
            // Any exception here leaves the flag false, so a failed check counts as a disabled
            // provider.
            gps_enabled=manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        }
        catch (Exception ex){}

        try{
            network_enabled=manager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        }
        catch(Exception ex){}


        // Shown only when both providers are off. It offers the system location settings, and
        // setup continues either way.
        if (!gps_enabled && !network_enabled) {

            new AlertDialog.Builder(this)
                    .setTitle("Mapa de Proyectos")
                    .setMessage("El gps esta deshabilitado")
                    .setPositiveButton(getResources().getString(R.string.open_location_settings),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {
                                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(myIntent);
                                }
                            })
                    .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).show();
        }

        try {

            // Permission is requested only when neither fine nor coarse location is held. Without
            // it, the my-location layer and listener below are not set up, so nothing is fetched
            // until the grant recreates the activity.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION);
            }
            else{

                mapa.setMyLocationEnabled(true);
                mapa.getUiSettings().setAllGesturesEnabled(true);
                mapa.getUiSettings().setMyLocationButtonEnabled(true);
                mapa.getUiSettings().setZoomControlsEnabled(true);// Enable / Disable zooming controls
                mapa.getUiSettings().setZoomGesturesEnabled(true); // Enable / Disable zooming functionality
                mapa.getUiSettings().setCompassEnabled(true);
                mapa.getUiSettings().setRotateGesturesEnabled(true);
                mapa.getUiSettings().setScrollGesturesEnabled(true);
                // This listener is the only path from onCreate to the first ObtenerInmuebles call.
                mapa.setOnMyLocationChangeListener(myLocationChangeListener);
                // The request cache is cleared only when location permission is held. Otherwise it
                // is requested, and onRequestPermissionsResult makes the screen again once it is
                // allowed.
                inmuebles = new ArrayList<Inmueble>();
                AppController.getInstance().clear(this.getApplicationContext());
            }
        }
        catch(Exception ex){
            // Any exception while setting up the map ends in this toast; the marker listener below
            // is still registered.
            Toast.makeText(this.getApplicationContext(),"Este dispositivo no tiene soporte para google maps",Toast.LENGTH_LONG).show();
        }

        mapa.setOnMarkerClickListener(
                new GoogleMap.OnMarkerClickListener(){
                    @Override
                    public boolean onMarkerClick(Marker marker) {

                        // The dialog cannot be cancelled, so Button01 is the way to close it.
                        final Dialog dialog = new Dialog(MapaProyectosActivity.this,R.style.CustomDialogTheme);
                        dialog.setContentView(R.layout.detallemapa);
                        dialog.setTitle(marker.getTitle());
                        dialog.setCancelable(false);

                        // Looked up by the marker's position; the dialog's views are found before
                        // the null check.
                        final Inmueble ubicacion  = ObtenerUbicacionMarcador(marker);
                        TextView precio=(TextView) dialog.findViewById(R.id.precioProy);
                        TextView direccion=(TextView) dialog.findViewById(R.id.dirProy);

                        // If no project matches, the dialog already built is never shown.
                        if(ubicacion == null){
                            return false;
                        }
                        precio.setText("Tipo: " + ubicacion.Tipo);
                        direccion.setText("Dirección: " + ubicacion.Direccion);

                        Log.d("imagenmapa",ubicacion.UrlImagen);

                        ImageView img=(ImageView)dialog.findViewById(R.id.imageProyecto);

                        // An empty URL loads the nodisponible drawable directly. Otherwise Picasso
                        // shows customprogresbg while loading and nodisponible if the download
                        // fails.
                        if(!ubicacion.UrlImagen.isEmpty()) {
                            Picasso.with(getApplicationContext()).load(ubicacion.UrlImagen)
                                    .placeholder(R.drawable.customprogresbg)
                                    .error(R.drawable.nodisponible)
                                    .into(img);
                        }
                        else {

                            Picasso.with(getApplicationContext()).load(R.drawable.nodisponible)
                                    .placeholder(R.drawable.customprogresbg)
                                    .error(R.drawable.nodisponible)
                                    .into(img);
                        }

                        Button button = (Button) dialog.findViewById(R.id.Button01);
                        Button btnInfo = (Button) dialog.findViewById(R.id.btnIrproyecto);

                        btnInfo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Sends the matched project and the same mecanismo on to the
                                // detail screen; the dialog stays open underneath.
                                Intent detalleProyecto=new Intent( MapaProyectosActivity.this.getApplicationContext(),DetalleProyectoActivity.class);
                                detalleProyecto.putExtra("proyecto",ubicacion);
                                detalleProyecto.putExtra("mecanismo",mecanismo);
                                startActivity(detalleProyecto);
                            }
                        });

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();


                        // Returning false keeps the map's default marker behaviour, which moves
                        // the camera to the marker and shows its title in an info window, besides
                        // this dialog.
                        return false;
                    }
                });

    }

    /**
     * Matches on exact equality of latitude only, and the first match in list order wins. When
     * nothing matches, it returns whatever ubicacionEncontrada already held, which is null before
     * any match.
     */
    public Inmueble ObtenerUbicacionMarcador(Marker marker){

        for (Inmueble ubicacion : inmuebles) {
            if(ubicacion.Latitud == marker.getPosition().latitude){
                ubicacionEncontrada =ubicacion;
                break;
            }
        }

        return ubicacionEncontrada;
    }

    /**
     * Drives both the camera and the first fetch; the map calls it for each location update once
     * setMyLocationEnabled is on.
     */
    GoogleMap.OnMyLocationChangeListener myLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {
        @Override
        public void onMyLocationChange(Location location) {

            // First fix: centre the camera at zoom 15, remember the point, and load projects now
            // that loc exists for distance filtering.
            if(miLongitud == 0.0 && milatitud == 0.0){
                loc = new LatLng(location.getLatitude(), location.getLongitude());
                mapa.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 15));

                milatitud=location.getLatitude();
                miLongitud=location.getLongitude();

                Log.d("posicion3",loc.toString());
                // Projects are fetched only on this first fix; later moves update loc but do not
                // fetch or redraw.
                ObtenerInmuebles();

            }
            else{

                loc = new LatLng(location.getLatitude(), location.getLongitude());
                // Distance from the last centred point, measured by the same helper whose result
                // mostrarMarcador compares with km. The camera follows only after a move of more
                // than 1, so small jitter does not move it, while loc still tracks every fix.
                Double distancia = GeolocalizationHelper.getDistancePoints(milatitud,miLongitud,location.getLatitude(),location.getLongitude());

                if(distancia > 1){
                    mapa.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 15));
                    milatitud=location.getLatitude();
                    miLongitud=location.getLongitude();
                }
            }
        }
    };

    @Override
    protected void onResume(){
        super.onResume();
    }

    /**
     * Builds the filtered URL from the current filter fields, shows a progress dialog and queues a
     * GET request. On success the list is rebuilt and markers are drawn; on failure an error
     * dialog is shown.
     */
    private void ObtenerInmuebles(){

        // Cleared before the request, so the marker click lookup sees an empty list until the
        // response arrives.
        if(inmuebles.size()>0){
            inmuebles.clear();
        }

        // Four fixed "0" segments, then estrato, precio1 and precio2; with the defaults the path
        // ends in "/0/0/0/0/0/0/1000000000".
        String url ="http://proyectos.example/api/v1/buscarProyectos/" + "0/0/0/0/" + estrato + "/"+precio1+"/"+precio2;
        Log.d("mapa",url);

        final ProgressDialog pDialog = new ProgressDialog(this);

        if(this != null){
            pDialog.setMessage("Cargando Proyectos...");
            pDialog.show();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The progress dialog is dismissed only while the activity's fragment
                        // manager is still alive.
                        if(!getSupportFragmentManager().isDestroyed()){
                            pDialog.dismiss();
                        }
                        JSONObject entidad;

                        try {
                            // Every element of "proyectos" must carry each key read below. A
                            // missing key or a wrong type throws JSONException and leads to the
                            // error dialog; projects parsed before that stay in inmuebles, but no
                            // markers are drawn.
                            JSONArray lista = response.getJSONArray("proyectos") ;

                            for (int i = 0; i < lista.length(); i++) {
                                entidad = lista.getJSONObject(i);

                                Integer id=entidad.getInt("id");
                                String nombre=entidad.getString("nombre");
                                String descripcion=entidad.getString("descripcion");
                                String tipo = entidad.getString("tiponombre");
                                String precio = entidad.getString("precio");
                                String estrato = entidad.getString("estrato");
                                String direccion = entidad.getString("direccion");
                                String barrio = entidad.getString("barrio");
                                String latitud = entidad.getString("latitud");
                                String longitud = entidad.getString("longitud");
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

                                // Thumbnail URL built from the project id and file name; spaces
                                // become %20, so "a b.jpg" becomes "a%20b.jpg".
                                String urlcomplete="http://proyectos.example/images/proyectos/"+id+ "/thumbs/"+logo;
                                Log.d("galeria",urlcomplete);

                                try {
                                    urlcomplete=urlcomplete.replace(" ", "%20");
                                }
                                catch (Exception ex){

                                }

                                // The project-specific and property-specific details are built
                                // separately and both attached to the Inmueble that goes into the
                                // list.
                                DetalleProyecto proyecto=new DetalleProyecto(id,contacto,dirdesc,dirsala,estado,nrocontacto,parqueadero,torres,comuna,unidades);
                                // The stratum, latitude and longitude arrive as strings and are
                                // parsed to numbers here.
                                DetalleInmueble detalle=new DetalleInmueble(id,descripcion,Integer.parseInt(estrato), habitaciones,banos,garaje,area);
                                Inmueble inmueble = new Inmueble(id,nombre,precio, Double.parseDouble(latitud), Double.parseDouble(longitud), tipo,urlcomplete,barrio,municipio,departamento, direccion,detalle,proyecto,true,estatus);
                                inmuebles.add(inmueble);

                            }

                            // This checks how many projects the server returned, not how many fall
                            // inside the km radius. If the list is non-empty but every project is
                            // farther than km, the map shows no markers and the message stays
                            // hidden. Before the first location fix there is nothing to measure
                            // from; that fix fetches again and places the markers.
                            if(inmuebles.size()>0){
                                txtNoAlianzas.setVisibility(View.GONE);
                                if(loc != null){
                                    mostrarMarcador(loc,inmuebles);
                                }
                            }
                            else{

                                txtNoAlianzas.setVisibility(View.VISIBLE);
                            }
                        }
                        catch(JSONException e) {

                            Log.d("error",e.getMessage());
                            new android.support.v7.app.AlertDialog.Builder(MapaProyectosActivity.this)
                                    .setTitle("Proyectos")
                                    .setMessage("Ocurrió un error al cargar los proyectos")
                                    .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    }).show();

                            // The progress dialog is only hidden on this path, so it does not stay
                            // over the error message.
                            pDialog.hide();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The connection-error dialog appears only while the activity is alive; the
                // progress dialog is hidden either way.
                if(!getSupportFragmentManager().isDestroyed()){
                    new android.support.v7.app.AlertDialog.Builder(MapaProyectosActivity.this)
                            .setTitle("Mapa de Proyectos")
                            .setMessage("Existe problemas con la conexión a internet")
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).show();
                }

                pDialog.hide();
            }
        }
        );
        // Goes through the app-wide Volley queue, which delivers both listeners on the main
        // thread, so they can update views directly.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Adds one marker per project within km of location, with the boundary included: with km 3, a
     * project 3.0 away is drawn and one 3.1 away is not. Nothing is removed here; the search
     * button clears the map before fetching, and the map is still empty on the first fix.
     */
    private void mostrarMarcador(LatLng location,List<Inmueble> ubications){

        Log.d("distancia nro",Integer.toString(ubications.size()));
        for(int i = 0;i < ubications.size(); i++) {

            Inmueble ubicacion = ubications.get(i);
            Double distancia=GeolocalizationHelper.getDistancePoints(location.latitude,location.longitude,ubicacion.Latitud,ubicacion.Longitud);
            // The truncated value is used only for the log line; the filter compares the unrounded
            // distance.
            Integer dis=distancia.intValue();

            if(distancia<=km) {
                Log.d("distancia", Integer.toString(dis));
                LatLng coordenadas = new LatLng(ubicacion.Latitud, ubicacion.Longitud);

                // Every marker uses the same home icon and the project name as its title, which
                // the click handler reuses as the dialog title.
                BitmapDescriptor image = BitmapDescriptorFactory.fromResource(R.drawable.ic_action_home);

                MarkerOptions markerOptions = new MarkerOptions()
                        .position(coordenadas)
                        .title(ubicacion.Nombre)
                        .visible(true)
                        .draggable(true)
                        .icon(image);

                mapa.addMarker(markerOptions);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Fine or coarse location is enough, as in onCreate; the new screen takes its granted branch.
        for (int resultado : grantResults) {
            if (requestCode == REQUEST_CODE_LOCATION && resultado == PackageManager.PERMISSION_GRANTED) {
                recreate();
                return;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:

                // Up starts MainActivity again with mecanismo and finishes this screen instead of
                // returning through the back stack.
                Intent irPrincipal=new Intent(this, MainActivity.class);
                irPrincipal.putExtra("mecanismo",mecanismo);
                startActivity(irPrincipal);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled the same way as Up; returning true stops the default back handling from
        // also running.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            Intent irPrincipal=new Intent(this, MainActivity.class);
            irPrincipal.putExtra("mecanismo",mecanismo);
            startActivity(irPrincipal);
            finish();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
