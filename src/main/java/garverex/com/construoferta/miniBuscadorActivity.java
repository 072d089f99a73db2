/*
 * Runs a compact property search screen: a form with municipio, barrio and estrato spinners and a
 * price range bar, a results list, and a navigation drawer and bottom icon bar that open other
 * screens. onCreate wires everything up and queues the municipio download. Picking a municipio
 * queues the barrio download. The search button builds a URL from the shared filter fields and
 * fills the RecyclerView. Every request is a Volley JsonObjectRequest queued on AppController, and
 * its callbacks update the lists and adapters on the main thread. The mecanismo field decides
 * whether profile actions open PerfilActivity or ask the user to log in, and logout runs
 * CerrarSesion, which clears the stored session off the main thread and then opens LoginActivity.
 */
package garverex.com.construoferta;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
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

import garverex.com.construoferta.Adapter.AdaptadorResultados;
import garverex.com.construoferta.Modelo.Barrio;
import garverex.com.construoferta.Modelo.DetalleInmueble;
import garverex.com.construoferta.Modelo.DetalleProyecto;
import garverex.com.construoferta.Modelo.Inmueble;
import garverex.com.construoferta.Modelo.Municipio;
import garverex.com.construoferta.Modelo.Person;
import garverex.com.construoferta.Utilidades.DividerItemDecoration;
import garverex.com.construoferta.Utilidades.GeneralUtilities;
import garverex.com.construoferta.Utilidades.RoundImage;
import garverex.com.construoferta.Utilidades.SessionManagment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.florescu.android.rangeseekbar.RangeSeekBar;

/**
 * All filter state lives in plain fields that the spinner listeners and the search button write
 * and ObtenerInmuebles reads, so the filters must be chosen and the prices set before the request
 * URL is built.
 */
public class miniBuscadorActivity extends AppCompatActivity {
    /**
     * Holds the search results; every successful search replaces its adapter with a new
     * AdaptadorResultados instead of updating the existing one.
     */
    private RecyclerView contenedorProyectos;
    LinearLayoutManager mLayoutManager;
    /**
     * Grid manager with a span of one; this is the manager attached to contenedorProyectos, so
     * results are laid out as a single column.
     */
    GridLayoutManager mLayoutManager2;
    /**
     * toolbar y drawermenu
     */
    private Toolbar appbar;
    private DrawerLayout drawerLayout;
    private NavigationView navView;
    ImageView circle_image;
    TextView email, username;
    /**
     * Set asynchronously by ObtenerRevista and null until that reply arrives; while it is null,
     * the linkRevista drawer item shows the offline toast even when a connection exists.
     */
    String urlRevista;
    TextView verperfil;
    TextView irlogin;
    /**
     * Progress dialog owned by CerrarSesion: created in onPreExecute and dismissed in
     * onPostExecute, so it must not be reused elsewhere while a logout is running.
     */
    ProgressDialog progress;
    /**
     * variables del buscador
     */
    LinearLayout lybuscador;
    /**
     * Results pane; it and lybuscador are toggled so that only one is visible: the search button
     * shows results and the fab brings the form back.
     */
    CoordinatorLayout lyresultados;
    Spinner lstMunicipios,lstBarrios,lstEstratos;

    /**
     * These adapters wrap the lists below directly, so after a download appends to those lists,
     * the notifyDataSetChanged call is what makes the spinner show the new entries.
     */
    ArrayAdapter<String> adaptadorMunicipios,adaptadorBarrios,adaptadorEstratos;

    private ArrayList<Municipio> municipios;
    String[] estratos;
    ArrayList<String> lsmunicipios;
    private ArrayList<Barrio> barrios;
    ArrayList<String> lsbarrios;
    AdaptadorResultados adaptador;
    RangeSeekBar barraprecios;

    org.florescu.android.rangeseekbar.RangeSeekBar barraprecios2;
    ImageView btnperfil, btnbuscador,btnfavoritos,btnmapa,btnconstructoras;
    TextView txtContador;
    Button btnBuscador;
    /**
     * Taken from the launch extra tipo. The values 1 and 2 select colour themes in onCreate, the
     * value is sent in the search URL, and zero versus non-zero picks the label passed to
     * AdaptadorResultados.
     */
    int tipo=0;
    /**
     * Taken from the launch extra clase and sent as the first path segment of the search URL;
     * whether it is 0 also decides the boolean flag given to every Inmueble.
     */
    int IdTipoInmuebles=0;
    int tenencia=0;
    LinearLayout lytipos;
    int idBarrio,idMunicipio,idEstrato;
    /**
     * Price bounds as strings, built by the search button from the range bar in millions; they
     * stay null until the first search click.
     */
    String precio1,precio2;

    Person person;
    /**
     * Login mechanism compared against anonimo, app, facebook and google. It is read from the
     * stored Person and then overwritten from the launch extras whenever any extras are present.
     */
    String mecanismo;

    Integer vista=0;

    /**
     * Builds the screen in one pass: toolbar and drawer, header profile from the stored session,
     * drawer navigation, header click handlers, the optional revista download, the search form
     * with its spinners and price bar, and the bottom icon bar. The municipio download is queued
     * before the lists it fills are created. This works because Volley delivers its reply on the
     * main thread only after onCreate has returned, so the lists and adapter exist by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mini_buscador);
        /**
         *  toolbar
         */
        appbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(appbar);
        // The home button shows a custom icon; onOptionsItemSelected maps its android.R.id.home
        // click to opening the drawer.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_all_white_36dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navView = (NavigationView) findViewById(R.id.navview);// obtenemos el navigationview
        /**
         * informaci\u00f3n de perfil de usuario web
         */
        View header =  navView.getHeaderView(0);
        circle_image= (ImageView) header.findViewById(R.id.circle_image);
        email= (TextView) header.findViewById(R.id.email);
        username= (TextView) header.findViewById(R.id.username);
        verperfil= (TextView) header.findViewById(R.id.verperfill);
        irlogin= (TextView) header.findViewById(R.id.irlogin);
        irlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent logear = new Intent(miniBuscadorActivity.this,LoginActivity.class);
                // Every route to LoginActivity in this class sets the loginre extra to true; its
                // effect is decided by LoginActivity.
                logear.putExtra("loginre",true);
                startActivity(logear);
            }
        });

        SessionManagment sessionmg =new SessionManagment();
        // The stored Person seeds mecanismo before any launch extras are considered, and person is
        // later handed to fragments and to PerfilActivity.
        person=  sessionmg.GetPersonSession(getApplicationContext());
        mecanismo= person.mecanismo;

        // The default avatar is loaded first so the header always shows a rounded image;
        // setearUsuario may then replace it with the facebook photo.
        Picasso.with(getApplicationContext())
                .load(R.drawable.defaultavatar)
                .error(R.drawable.defaultavatar)
                .placeholder(R.drawable.defaultavatar)
                .transform(new RoundImage())
                .into(circle_image);

        /*
         seteo mecanismo es previamente seteado con sp
         */
        setearUsuario();


        // Drawer items either swap a fragment into content_frame or start something else. Items
        // that set fragmentTransaction also check the menu entry and retitle the toolbar, while
        // mapas, revista and cerrar leave the current content and title as they are. In every case
        // the drawer is closed and true is returned, so each item counts as handled.
        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                boolean fragmentTransaction = false;
                Fragment fragment = null;
                switch (menuItem.getItemId()) {
                    case R.id.nav_inicio:
                        fragment = InicioFragment.newInstance(mecanismo);
                        fragmentTransaction = true;
                        break;
                    case R.id.linkBuscador:
                        fragment = buscadorViviendaFragment.newInstance(mecanismo, person);
                        fragmentTransaction = true;
                        break;
                    case R.id.linkProyectos:
                        fragment = ProyectosFragment.newInstance(mecanismo, person);
                        fragmentTransaction = true;
                        break;
                    case R.id.linkmapas:
                        Intent mapas = new Intent(miniBuscadorActivity.this, MapaProyectosActivity.class);
                        mapas.putExtra("mecanismo", mecanismo);
                        startActivity(mapas);
                        break;
                    case R.id.linkLanzamientos:
                        fragment = LanzamientosFragment.newInstance(mecanismo, person);
                        fragmentTransaction = true;
                        break;
                    case R.id.linkClasificados:
                        fragment = ClasificadosFragment.newInstance(mecanismo, person);
                        fragmentTransaction = true;
                        break;
                    case R.id.linkConstructoras:
                        fragment = ConstructorasFragment.newInstance(mecanismo, person);
                        fragmentTransaction = true;
                        break;
                    case R.id.linkMateriales:
                        fragment = MaterialesFragment.newInstance(mecanismo, person);
                        fragmentTransaction = true;
                        break;
                    case R.id.link_inmobiliarias:
                        fragment = InmobiliariasFragment.newInstance(mecanismo, person);
                        fragmentTransaction = true;
                        break;
                    case R.id.linkRevista:
                        // Both a live connection and a received urlRevista are required; if either
                        // is missing, the same offline message is shown.
                        if (GeneralUtilities.verificaConexion(getApplicationContext()) && urlRevista != null) {
                            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(urlRevista));
                            startActivity(browse);
                        } else {
                            Toast.makeText(getApplicationContext(), "Informaci\u00f3n no disponible sin conexi\u00f3n a internet", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.linkNoticias:
                        fragment = NoticiasFragment.newInstance(mecanismo, person);
                        fragmentTransaction = true;
                        break;
                    case R.id.linkEventos:
                        fragment = new EventosFragment();
                        fragmentTransaction = true;
                        break;
                    case R.id.linkFavoritos:
                        fragment = new DeseosFragment();
                        fragmentTransaction = true;
                        break;
                    case R.id.linkCerrar:
                        // Logout goes through the AsyncTask so that the preference clearing in
                        // CloseSession runs off the UI thread.
                        CerrarSesion cerrar = new CerrarSesion();
                        cerrar.execute();
                        break;
                }
                // fragment is non-null whenever this flag is true, because every case that sets
                // the flag also assigns a fragment.
                if (fragmentTransaction) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
                    menuItem.setChecked(true);
                    getSupportActionBar().setTitle(menuItem.getTitle());
                }
                drawerLayout.closeDrawers();

                return true;
            }
        });
        // The email field, verperfil, the avatar and btnperfil share one gate. An anonimo user
        // gets a dialog offering LoginActivity. Anyone else goes to PerfilActivity with mecanismo
        // and person as extras.
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mecanismo.equals("anonimo")) {
                    new AlertDialog.Builder(miniBuscadorActivity.this).setTitle("Mensaje")
                            .setMessage("Debes iniciar sesi\u00f3n")
                            .setPositiveButton("Iniciar Sesi\u00f3n", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                    intent.putExtra("loginre", true);
                                    startActivity(intent);
                                }
                            })
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    Intent perfil = new Intent(miniBuscadorActivity.this, PerfilActivity.class);
                    perfil.putExtra("mecanismo", mecanismo);
                    perfil.putExtra("person", person);
                    startActivity(perfil);
                }
            }
        });
        // Same login gate as the email field.
        verperfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mecanismo.equals("anonimo")){
                    new AlertDialog.Builder(miniBuscadorActivity.this).setTitle("Mensaje")
                            .setMessage("Debes iniciar sesi\u00f3n")
                            .setPositiveButton("Iniciar Sesi\u00f3n", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                    intent.putExtra("loginre",true);
                                    startActivity(intent);
                                }
                            })
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
                else{
                    Intent perfil = new Intent(miniBuscadorActivity.this, PerfilActivity.class);
                    perfil.putExtra("mecanismo",mecanismo);
                    perfil.putExtra("person",person);
                    startActivity(perfil);
                }
            }
        });
        // Same login gate as the email field, triggered from the avatar.
        circle_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mecanismo.equals("anonimo")){
                    new AlertDialog.Builder(miniBuscadorActivity.this).setTitle("Mensaje")
                            .setMessage("Debes iniciar sesi\u00f3n")
                            .setPositiveButton("Iniciar Sesi\u00f3n", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                    intent.putExtra("loginre",true);
                                    startActivity(intent);
                                }
                            })
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
                else{
                    Intent perfil = new Intent(miniBuscadorActivity.this, PerfilActivity.class);
                    perfil.putExtra("mecanismo",mecanismo);
                    perfil.putExtra("person",person);
                    startActivity(perfil);
                }
            }
        });

        // The revista link is requested only when the device is online at startup and is not
        // retried later, so without a connection at that moment the drawer item stays unavailable
        // for this activity instance.
        if (GeneralUtilities.verificaConexion(getApplicationContext())) {
            ObtenerRevista();
        }
        /*
        buscador*/
        /**
         * botones principales
         */
        btnBuscador=(Button)findViewById(R.id.btnBuscador);
        btnBuscador.setTextColor(getResources().getColor(R.color.white));
        lytipos=(LinearLayout)findViewById(R.id.linearLayout2);
        txtContador=(TextView)findViewById(R.id.txtContador);
        btnperfil=(ImageView)findViewById(R.id.btnperfil);
        btnfavoritos=(ImageView)findViewById(R.id.btnfavoritos);
        btnbuscador=(ImageView)findViewById(R.id.btnbuscador);
        btnmapa=(ImageView)findViewById(R.id.btnmapa);
        btnconstructoras=(ImageView)findViewById(R.id.btnconstructoras);

        // Launch extras override the state read so far. tipo and clase default to 0 when absent,
        // and mecanismo is replaced by the extra. This runs after setearUsuario, so the header
        // reflects the session's mechanism while the later click handlers compare against the
        // extra's value.
        Bundle bundle = this.getIntent().getExtras();
        if(bundle!=null) {
            tipo=bundle.getInt("tipo", 0);
            mecanismo=bundle.getString("mecanismo");
            Log.d("debug ","tipo:"+ Integer.toString(tipo));
            IdTipoInmuebles=bundle.getInt("clase", 0);
        }

        // tipo 1 colours the search button, toolbar and type strip orange, and 2 colours them
        // green; any other value keeps the layout's own colours.
        if (tipo==1) {
            btnBuscador.setBackgroundColor(getResources().getColor(R.color.orangeblack));
            appbar.setBackgroundColor(getResources().getColor(R.color.orangecasa));
            lytipos.setBackgroundColor(getResources().getColor(R.color.orangeblack));
        }
        if (tipo==2) {
            btnBuscador.setBackgroundColor(getResources().getColor(R.color.verdeoscuro));
            appbar.setBackgroundColor(getResources().getColor(R.color.verdecasa));
            lytipos.setBackgroundColor(getResources().getColor(R.color.verdeoscuro));
        }

        // The reply is processed only after onCreate finishes, which is why the lists and adapter
        // it appends to can be created further down.
        ObtenerMunicipios();

        lybuscador =(LinearLayout)findViewById(R.id.lybuscador);
        lyresultados= (CoordinatorLayout)findViewById(R.id.lyresultados);
        lstEstratos=(Spinner)findViewById(R.id.lstEstrato);
        lstMunicipios=(Spinner)findViewById(R.id.lstMunicipios);
        lstBarrios=(Spinner)findViewById(R.id.lstBarrios);
        barraprecios =(RangeSeekBar)findViewById(R.id.barraprecios);
        contenedorProyectos= (RecyclerView)findViewById(R.id.contenedorProyectos);
        // setHasFixedSize tells the list that item changes never alter its own size. Nested
        // scrolling is turned off so the list does not dispatch nested scroll events to its
        // parent.
        contenedorProyectos.setHasFixedSize(true);
        contenedorProyectos.setNestedScrollingEnabled(false);
        mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mLayoutManager2 = new GridLayoutManager(getApplicationContext(),1);
        contenedorProyectos.setLayoutManager(mLayoutManager2);
        contenedorProyectos.addItemDecoration(new DividerItemDecoration(getApplicationContext(), LinearLayoutManager.VERTICAL));
        contenedorProyectos.setItemAnimator(new DefaultItemAnimator());

        municipios= new ArrayList<Municipio>();
        lsmunicipios= new ArrayList<String>();
        lsbarrios= new ArrayList<String>();
        barrios= new ArrayList<Barrio>();
        // The price bar runs from 5 to 1000, with 5 to 900 preselected. The units are millions,
        // because the search button appends six zeros to each value.
        barraprecios.setRangeValues(5,1000);
        barraprecios.setSelectedMinValue(5);
        barraprecios.setSelectedMaxValue(900);
        estratos= new String[]{"Todos","1","2","3","4","5","6"};
        lsmunicipios.add("Todos");
        lsbarrios.add("Todos");

        adaptadorEstratos = new ArrayAdapter<String>(this,R.layout.simple_spinner,estratos);
        adaptadorEstratos.setDropDownViewResource(R.layout.simple_spinner);
        lstEstratos.setAdapter(adaptadorEstratos);

        adaptadorMunicipios = new ArrayAdapter<String>(this,R.layout.simple_spinner,lsmunicipios);
        adaptadorMunicipios.setDropDownViewResource(R.layout.simple_spinner);
        lstMunicipios.setAdapter(adaptadorMunicipios);

        adaptadorBarrios = new ArrayAdapter<String>(this,R.layout.simple_spinner,lsbarrios);
        adaptadorBarrios.setDropDownViewResource(R.layout.simple_spinner);
        lstBarrios.setAdapter(adaptadorBarrios);

        lstMunicipios.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int pos=position-1;
                if (position>0){
                    idMunicipio=municipios.get(pos).Id;
                    ObtenerBarrios(idMunicipio);
                }
                else{
                    idMunicipio=0;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                idMunicipio=0;
            }
        });
        lstBarrios.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int pos=position-1;
                if (position>0){
                    idBarrio=barrios.get(pos+1).Id;
                }
                else{
                    idBarrio=0;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                idBarrio=0;
            }
        });
        lstEstratos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!estratos[position].equals("Todos")){
                    idEstrato=Integer.parseInt(estratos[position]);
                }else{
                    idEstrato=0;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                idEstrato=0;
            }
        });

        /**
         * fab
         */
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Returns to the form without clearing results or filters, so the previous choices are
        // still selected when the user searches again.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lyresultados.setVisibility(View.GONE);
                lybuscador.setVisibility(View.VISIBLE);
            }
        });
        /**
         * botones de buscador
         */
        btnBuscador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the results pane and the accent colour before the request is queued,
                // so the list area is visible while results load.
                lybuscador.setVisibility(View.GONE);
                lyresultados.setVisibility(View.VISIBLE);
                appbar.setBackgroundColor(getResources().getColor(R.color.accent));
                // Turns the bar's values into full amounts by appending six zeros: min 5 becomes
                // 5000000 and max 900 becomes 900000000. They must be set here, before
                // ObtenerInmuebles reads them into the URL.
                precio1= barraprecios.getSelectedMinValue().toString()+"000000";
                precio2= barraprecios.getSelectedMaxValue().toString()+"000000";
                // AppController.clear is called with the view's context before every search, ahead
                // of queuing the new request.
                AppController.getInstance().clear(v.getContext());
                ObtenerInmuebles();
            }
        });

        // Captured so the nested dialog listener can reach the activity; it refers to the same
        // instance as miniBuscadorActivity.this in the other handlers.
        final miniBuscadorActivity activity =this;
        btnperfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mecanismo.equals("anonimo")){
                    new AlertDialog.Builder(activity).setTitle("Mensaje")
                            .setMessage("Debes iniciar sesi\u00f3n")
                            .setPositiveButton("Iniciar Sesi\u00f3n", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(activity,LoginActivity.class);
                                    intent.putExtra("loginre",true);
                                    activity.startActivity(intent);
                                }
                            })
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
                else{
                    Intent perfil = new Intent(miniBuscadorActivity.this, PerfilActivity.class);
                    perfil.putExtra("mecanismo",mecanismo);
                    perfil.putExtra("person",person);
                    startActivity(perfil);
                }
            }
        });
        // Same login gate as the profile button, but the extra tab set to 1 is passed on to
        // PerfilActivity.
        btnfavoritos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mecanismo.equals("anonimo")){
                    new AlertDialog.Builder(miniBuscadorActivity.this).setTitle("Mensaje")
                            .setMessage("Debes iniciar sesi\u00f3n")
                            .setPositiveButton("Iniciar Sesi\u00f3n", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(miniBuscadorActivity.this,LoginActivity.class);
                                    intent.putExtra("loginre",true);
                                    startActivity(intent);
                                }
                            })
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
                else{
                    Intent perfil = new Intent(miniBuscadorActivity.this, PerfilActivity.class);
                    perfil.putExtra("mecanismo",mecanismo);
                    perfil.putExtra("person",person);
                    perfil.putExtra("tab", 1);
                    startActivity(perfil);
                }
            }
        });
        btnbuscador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts MainActivity with no extras, so mecanismo and person are not forwarded on
                // this route.
                Intent irMain = new Intent(miniBuscadorActivity.this, MainActivity.class);
                startActivity(irMain);
            }
        });
        btnmapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map screen receives only mecanismo, the same extra the drawer's linkmapas
                // item sends.
                Intent mapas = new Intent(miniBuscadorActivity.this, MapaProyectosActivity.class);
                mapas.putExtra("mecanismo",mecanismo);
                startActivity(mapas);
            }
        });
        btnconstructoras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ConstructoraaActivity receives both mecanismo and person, matching what
                // PerfilActivity gets.
                Intent intent = new Intent(miniBuscadorActivity.this, ConstructoraaActivity.class);
                intent.putExtra("mecanismo",mecanismo);
                intent.putExtra("person",person);
                startActivity(intent);
            }
        });

    }

    private void ObtenerInmuebles() {

        String url ="http://portal.example/api/v1/buscarProyectos/"+IdTipoInmuebles+"/"+tipo+"/"+idMunicipio+"/"+idBarrio+"/"+idEstrato+"/"+precio1+"/"+precio2;
        Log.d("produ",url);
        final ProgressDialog pDialog = new ProgressDialog(this);
        final ArrayList<Inmueble> inmueblestemp = new ArrayList<Inmueble>();
        // this is never null inside an instance method, so the dialog is shown on every call.
        if (this!=null) {
            pDialog.setMessage("Cargando resultados...");
            pDialog.show();
        }
        // Creating volley request obj
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is dismissed only while the fragment manager is not
                        // destroyed, so a reply that arrives after the activity is gone does not
                        // touch its window.
                        if (!getSupportFragmentManager().isDestroyed()) {
                            pDialog.dismiss();
                        }
                        try {

                            // Every key is read with getString or getInt, which throw
                            // JSONException when a key is missing, so one incomplete entry sends
                            // control to the catch block.
                            JSONArray lista = response.getJSONArray("proyectos");

                            for (int i = 0; i < lista.length(); i++) {
                                JSONObject entidad = lista.getJSONObject(i);
                                Integer id = entidad.getInt("id");
                                String nombre = entidad.getString("nombre");
                                String descripcion= entidad.getString("descripcion");
                                String tiponom= entidad.getString("tiponombre");
                                String precio = entidad.getString("precio");
                                String estrato = entidad.getString("estrato");
                                String direccion = entidad.getString("direccion");
                                String barrio = entidad.getString("barrio");
                                String departamento = entidad.getString("departamento");
                                String municipio = entidad.getString("municipio");
                                int habitaciones=entidad.getInt("habitaciones");
                                int banos = entidad.getInt("banos");
                                String area = entidad.getString("area");
                                int garaje = entidad.getInt("garaje");
                                String logo=entidad.getString("thumbnail");
                                String contacto= entidad.getString("contacto");
                                String dirdesc= entidad.getString("direccion_descriptiva");
                                String dirsala= entidad.getString("direccion_sala_ventas");
                                String estado= entidad.getString("nombrestado");
                                String nrocontacto= entidad.getString("numero_contacto");
                                String parqueadero = entidad.getString("parqueaderos");
                                int torres = entidad.getInt("torres");
                                String comuna= entidad.getString("comuna");
                                String unidades= entidad.getString("unidades_etapa");
                                String estatus= entidad.getString("estatus");
                                Log.d("prod",estatus);

                                // estrato arrives as a string and is converted to an int for
                                // DetalleInmueble, while the project-level values go into a
                                // separate DetalleProyecto that shares the same id.
                                DetalleInmueble detalle=  new DetalleInmueble(id,descripcion,Integer.parseInt(estrato),
                                        habitaciones,banos,garaje,area);


                            DetalleProyecto proyecto= new DetalleProyecto(id,contacto,dirdesc,dirsala,
                                    estado,nrocontacto,parqueadero,torres,comuna,unidades);

                                Inmueble inmueble;
                                // The two branches differ only in the boolean passed to Inmueble:
                                // true when IdTipoInmuebles is 0 and false otherwise. Latitude and
                                // longitude are passed as 0.0, and the thumbnail URL is built from
                                // the project id and the thumbnail file name.
                                if (IdTipoInmuebles==0){
                                    inmueble = new Inmueble(id,nombre, precio, 0.0,0.0, tiponom,
                                            "http://portal.example/images/proyectos/"+id+"/thumbs/"+logo,barrio, municipio
                                            , departamento,direccion,detalle,proyecto,true,estatus);
                                }
                                else {
                                    inmueble = new Inmueble(id,nombre, precio, 0.0,0.0, tiponom,
                                            "http://portal.example/images/proyectos/"+id+"/thumbs/"+logo,barrio, municipio
                                            , departamento,direccion,detalle,proyecto,false,estatus);
                                }
                                // Adding inmueble to list
                                inmueblestemp.add(inmueble);
                            }
                            // tipo 0 labels the results inmuebles and any other value labels them
                            // clasificados for AdaptadorResultados.
                            String tipoa;
                            if (tipo==0){
                                tipoa="inmuebles";
                            }
                            else{
                                tipoa="clasificados";
                            }
                            // person.mecanismo, the value from the stored session, is used here
                            // rather than the mecanismo field that the launch extras may have
                            // replaced.
                            adaptador= new AdaptadorResultados(inmueblestemp,person.mecanismo,person,tipoa,getApplicationContext());
                            contenedorProyectos.setAdapter(adaptador);
                            // Shows how many entries the reply contained, 0 when the proyectos
                            // array is empty; on a parse error this text is not updated.
                            txtContador.setText("Se Encontraron "+inmueblestemp.size()+" resultados");

                        } catch (JSONException e) {
                            new AlertDialog.Builder(miniBuscadorActivity.this).setTitle("Reporte")
                                    .setMessage("Ocurri\u00f3 un error al cargar las inmuebles")
                                    .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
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
                // The error dialog is shown only while the fragment manager is alive, but the
                // progress dialog is hidden in either case.
                if (!getSupportFragmentManager().isDestroyed()) {
                    new AlertDialog.Builder(miniBuscadorActivity.this).setTitle("Materiales")
                            .setMessage("Existe problemas con la conexi\u00f3n a internet")
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
                pDialog.hide();
            }
        });

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Downloads the municipio list and appends each entry to both municipios and lsmunicipios in
     * the same order, which keeps the one-step offset the spinner listener relies on. It appends
     * rather than replaces, so a second call would duplicate every entry; onCreate calls it once.
     */
    private void ObtenerMunicipios() {
        String url = "http://portal.example/api/v1/municipios";
        final ProgressDialog pDialog = new ProgressDialog(this);
        if (this!=null) {
            pDialog.setMessage("Cargando Municipios...");
            pDialog.show();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (!getSupportFragmentManager().isDestroyed()) {
                            pDialog.dismiss();
                        }
                        try {

                            JSONArray lista = response.getJSONArray("municipios");
                            Municipio municipiotemp;
                            for (int i = 0; i < lista.length(); i++) {
                                JSONObject entidad = lista.getJSONObject(i);
                                Integer id = entidad.getInt("id");
                                String nombre = entidad.getString("nombre");
                                municipiotemp = new Municipio(id,nombre);
                                municipios.add(municipiotemp);
                                lsmunicipios.add(nombre);
                            }
                            // The spinner adapter wraps lsmunicipios, so this notification is what
                            // makes the new names appear.
                            adaptadorMunicipios.notifyDataSetChanged();

                        } catch (JSONException e) {
                            Log.d("error",e.getMessage());
                            new AlertDialog.Builder(miniBuscadorActivity.this).setTitle("Buscador")
                                    .setMessage("Ocurri\u00f3 un error al cargar los municipios")
                                    .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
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
                if (!getSupportFragmentManager().isDestroyed()) {
                    new AlertDialog.Builder(miniBuscadorActivity.this).setTitle("Buscador")
                            .setMessage("Existe problemas con la conexi\u00f3n a internet")
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
                pDialog.hide();
            }
        });

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    private void ObtenerBarrios(int idMunicipio) {
        if (!lsbarrios.isEmpty()){
            lsbarrios.clear();
        }
        if (!barrios.isEmpty()){
            barrios.clear();
        }
        lsbarrios.add("Todos");
        barrios.add(new Barrio(0,0,"Todos","1"));
        lstBarrios.setSelection(0);
        String url = "http://portal.example/api/v1/barrios/"+idMunicipio;
        final ProgressDialog pDialog = new ProgressDialog(this);
        if (this!=null) {
            pDialog.setMessage("Cargando Barrios...");
            pDialog.show();
        }
        // Creating volley request obj
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (!getSupportFragmentManager().isDestroyed()) {
                            pDialog.dismiss();
                        }
                        try {

                            JSONArray lista = response.getJSONArray("barrios");
                            Barrio barriotemp;
                            for (int i = 0; i < lista.length(); i++) {
                                JSONObject entidad = lista.getJSONObject(i);
                                Integer id = entidad.getInt("id");
                                String nombre = entidad.getString("nombre");
                                // Each barrio keeps the municipio id from the reply rather than
                                // the idMunicipio argument.
                                int municipio = entidad.getInt("municipio");
                                barriotemp = new Barrio(id,municipio,nombre,"1");
                                barrios.add(barriotemp);
                                lsbarrios.add(nombre);
                            }
                            adaptadorBarrios.notifyDataSetChanged();

                        } catch (JSONException e) {
                            Log.d("error",e.getMessage());
                            new AlertDialog.Builder(miniBuscadorActivity.this).setTitle("Buscador")
                                    .setMessage("Ocurri\u00f3 un error al cargar los barrios")
                                    .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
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
                if (!getSupportFragmentManager().isDestroyed()) {
                    // Unlike the other error dialogs here, this one appends the Volley error
                    // message to the text.
                    new AlertDialog.Builder(miniBuscadorActivity.this).setTitle("Buscador")
                            .setMessage("Existe problemas con la conexi\u00f3n a internet"+error.getMessage())
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
                pDialog.hide();
            }
        });

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Home opens the drawer, the two legal entries open their activities with mecanismo, and
     * action_settings logs out through CerrarSesion; only unknown items fall through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean val=false;
        switch (item.getItemId()){

            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                val=true;
                break;
            case R.id.action_terminos:
                Intent terminos= new Intent(this, TerminosActivity.class);
                terminos.putExtra("mecanismo",mecanismo);
                startActivity(terminos);
                val=true;
                break;
            case R.id.action_politicas:
                Intent politicas= new Intent(this, PoliticasActivity.class);
                politicas.putExtra("mecanismo",mecanismo);
                startActivity(politicas);
                val=true;
                break;
            case R.id.action_settings:
                CerrarSesion cerrar = new CerrarSesion();
                cerrar.execute();
                val=true;
                break;

            default:
                val=super.onOptionsItemSelected(item);
                break;
        }
        return val;
    }

    /*
    seteo usuario
     */
    private void setearUsuario(){
        // Fills the drawer header according to mecanismo. anonimo stores a guest Person through
        // SessionManagment and shows Invitado. app shows name and email only when an email is
        // stored. facebook also loads person.urlphoto into the rounded avatar, falling back to the
        // default image on error. google only logs, and any other value shows the default avatar.
        // It runs before the launch extras are read, so it always uses the session's mechanism.
        if (mecanismo.equals("anonimo")) {
            username.setText("Invitado");
            SessionManagment sessionmg = new SessionManagment();
            sessionmg.SetPerson("Invitado", "", "", "", mecanismo, getApplicationContext());

            Picasso.with(getApplicationContext())
                    .load(R.drawable.defaultavatar)
                    .error(R.drawable.defaultavatar)
                    .placeholder(R.drawable.defaultavatar)
                    .transform(new RoundImage())
                    .into(circle_image);
        }
        else if (mecanismo.equals("app")) {
            // An empty stored email leaves the header fields unchanged apart from a log entry.
            if (person.Email.equals("")) {
                Log.d("custom", "obtener usuario propio");
            }
            else{
                email.setText(person.Email);
                username.setText(person.Nombre);
            }
        }
        else if(mecanismo.equals("facebook")){
            Picasso.with(getApplicationContext())
                    .load(person.urlphoto)
                    .error(R.drawable.defaultavatar)
                    .placeholder(R.drawable.defaultavatar)
                    .transform(new RoundImage())
                    .into(circle_image);
            email.setText(person.Email);
            username.setText(person.Nombre);
        }
        else if(mecanismo.equals("google")){
            Log.d("debug","seteo usuario google");
        }
        else{
            Picasso.with(getApplicationContext())
                    .load(R.drawable.defaultavatar)
                    .error(R.drawable.defaultavatar)
                    .placeholder(R.drawable.defaultavatar)
                    .transform(new RoundImage())
                    .into(circle_image);
        }
    }

    /**
     * Fetches the revista entries and keeps only the url of the last one, because each loop pass
     * overwrites urlRevista; an empty array leaves it null. Network errors are ignored without any
     * message, while a malformed reply shows a dialog.
     */
    private void ObtenerRevista() {
        String url = "http://portal.example/api/v1/revista";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            JSONArray lista = response.getJSONArray("revista");

                            for (int i = 0; i < lista.length(); i++) {
                                JSONObject entidad = lista.getJSONObject(i);
                                urlRevista = entidad.getString("url");


                            }
                        } catch (JSONException e) {
                            Log.d("error",e.getMessage());
                            new AlertDialog.Builder(miniBuscadorActivity.this).setTitle("Inicio")
                                    .setMessage("Ocurri\u00f3 un error al cargar url revista")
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
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Clears the session through SessionManagment and also wipes the session and person preference
     * files directly. commit writes synchronously, which fits because this is called from
     * doInBackground.
     */
    private void CloseSession() {
        SessionManagment session = new SessionManagment();
        session.CloseSession(getApplicationContext());


        SharedPreferences preferencias = getSharedPreferences("session", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();
        editor.clear();
        editor.commit();

        SharedPreferences person = getSharedPreferences("person", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = person.edit();
        editor2.clear();
        editor2.commit();
    }

    /**
     * cargar fragment defecto
     */
    public void fragmentdefecto(){
        // Shows InicioFragment with the current mecanismo in content_frame; regresarDetalle falls
        // back to this for unknown views.
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.content_frame, InicioFragment.newInstance(mecanismo));
        tx.commit();
    }
    //regresar detalle
    public void regresarDetalle(int vista){
        // Reloads person from the session first, so the new fragment receives current data. It
        // then maps vista to a fragment: 1 NoticiasFragment, 2 ProyectosFragment, 3
        // ClasificadosFragment, 4 ConstructorasFragment and 5 InmobiliariasFragment. Anything
        // else, including 0, shows InicioFragment. The parameter hides the vista field, which is
        // left untouched.
        SessionManagment sessionmg = new SessionManagment();
        person =  sessionmg.GetPersonSession(getApplicationContext());
        Log.d("vista", Integer.toString(vista));
        if (vista==1){
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.replace(R.id.content_frame, NoticiasFragment.newInstance(mecanismo,person));
            tx.commit();
        }
        else if (vista==2){
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.replace(R.id.content_frame, ProyectosFragment.newInstance(mecanismo,person));
            tx.commit();
        }
        else if (vista==3){
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.replace(R.id.content_frame, ClasificadosFragment.newInstance(mecanismo,person));
            tx.commit();
        }
        else if (vista==4){
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.replace(R.id.content_frame, ConstructorasFragment.newInstance(mecanismo,person));
            tx.commit();
        }
        else if (vista==5){
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.replace(R.id.content_frame, InmobiliariasFragment.newInstance(mecanismo,person));
            tx.commit();
        }
        else{
            fragmentdefecto();
        }
    }

    // Inflate the menu; this adds items to the action bar if it is present.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true shows the inflated menu_main, which supplies the items handled in
        // onOptionsItemSelected.
        return true;
    }
    /**
     * cerrar sesi\u00f3n de manera asincronica
     */
    private class CerrarSesion extends AsyncTask<String, Integer, Boolean> {
        /**
         * Runs CloseSession on a background thread and maps any exception to false. onPreExecute
         * shows an indeterminate progress dialog. onPostExecute opens LoginActivity on success or
         * shows a toast on failure, and dismisses the dialog in both cases; the activity itself is
         * not finished.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = true;
            try {
                CloseSession();

            } catch (Exception e) {
                result = false;
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(miniBuscadorActivity.this, null, "Cerrando sesion", true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                Intent irLogin = new Intent(miniBuscadorActivity.this, LoginActivity.class);
                irLogin.putExtra("loginre",true);
                startActivity(irLogin);
            } else {
                Toast.makeText(getApplicationContext(), "Error al cerrar sesi\u00f3n", Toast.LENGTH_LONG).show();
            }
            progress.dismiss();
        }
    }
}
