/*
 * Drives the app's list screens against the backend server from PruebaConServidor: home, projects,
 * launches, classifieds, builders, agencies, suppliers, news and events. Each test opens
 * MainActivity or a list activity and navigates through the drawer with menu. It then waits for
 * rows and clicks row buttons, checking the intent Robolectric records as the next started
 * activity. A guest session is stored before every test, and the fixed-body HttpServer that
 * responder may start is stopped afterwards. Tests point the app at a different server by changing
 * the "servidor" system property, so its value at the time a screen loads decides which server
 * answers.
 */
package garverex.com.construoferta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import garverex.com.construoferta.Modelo.Inmueble;
import garverex.com.construoferta.Modelo.Noticia;
import garverex.com.construoferta.Utilidades.SessionManagment;

public class ListasTest extends PruebaConServidor {

    private Application app;
    /**
     * Fixed-body server started by responder. It stays null unless a test called responder, hence
     * the null check in pararFalso.
     */
    private HttpServer falso;

    @Before
    public void invitado() {
        app = RuntimeEnvironment.getApplication();
        // Every test runs as a guest, with mechanism "anonimo" matching the extra the screens pass
        // along.
        sesion("Invitado", "", "", "anonimo");
    }

    @After
    public void pararFalso() {
        if (falso != null) {
            // A delay of 0 stops the server without waiting for exchanges still in progress.
            falso.stop(0);
        }
    }

    @Test
    public void homeShowsTheServersSlidesFeaturedClassifiedsAndSuppliersAndSeeAllOpensEachList() throws Exception {
        MainActivity principal = principal();
        Fragment inicio = pantalla(principal);
        // The slider wraps its adapter in an InfinitePagerAdapter. The real adapter is unwrapped
        // so the count is the two server slides, not the looping page count.
        SliderAdapter slides = ((InfinitePagerAdapter) ((ViewPagerEx) inicio.getView()
                .findViewById(R.id.daimajia_slider_viewpager)).getAdapter()).getRealAdapter();
        assertEquals(2, slides.getCount());
        // Slides are compared as a set of "description url" strings, so their order does not
        // matter. The second URL shows a space in an image name arriving encoded as %20.
        Set<String> vistas = new HashSet<String>();
        for (int i = 0; i < 2; i++) {
            vistas.add(slides.getSliderView(i).getDescription() + " " + slides.getSliderView(i).getUrl());
        }
        String galeria = "http://portal.example/images/galerias/galeria/";
        assertEquals(new HashSet<String>(Arrays.asList("Proyectos de la semana " + galeria + "semana.jpg",
                "Edición especial de vivienda " + galeria + "especial%20vivienda.jpg")), vistas);

        RecyclerView destacados = lista(inicio, R.id.contenedorProyectos);
        assertEquals(3, destacados.getAdapter().getItemCount());
        View torres = fila(destacados, 0);
        assertEquals("Torres del Parque", texto(torres, R.id.lblnombrepro));
        assertEquals("En construcción", texto(torres, R.id.lblpreciopro));
        // The first classified's price is shown with a currency sign and comma thousand
        // separators.
        assertEquals("$ 320,000,000", texto(fila(lista(inicio, R.id.contenedorClasificados), 0), R.id.lblpreciopro));
        assertEquals(3, lista(inicio, R.id.contenedorMateriales).getAdapter().getItemCount());

        int[] enlaces = {R.id.todosproyectos, R.id.viviendausada, R.id.todosmateriales};
        Class<?>[] destinos = {ProyectosFragment.class, ClasificadosFragment.class, MaterialesFragment.class};
        for (int i = 0; i < enlaces.length; i++) {
            // Each "see all" click replaces the home fragment, so every link after the first needs
            // a freshly loaded home screen.
            if (i > 0) {
                principal = principal();
            }
            pantalla(principal).getView().findViewById(enlaces[i]).performClick();
            assertEquals(destinos[i], pantalla(principal).getClass());
        }
    }

    @Test
    public void projectsLaunchesAndClassifiedsListTheServersItemsAndInfoOpensThatItem() throws Exception {
        // vista(2) opens MainActivity directly on the projects list.
        MainActivity principal = abrir(MainActivity.class, vista(2));
        RecyclerView proyectos = lista(pantalla(principal), R.id.contenedorInmuebles);
        esperarFilas(proyectos, 5);
        assertEquals(5, proyectos.getAdapter().getItemCount());
        // Row 1's info button starts DetalleProyectoActivity with the item serialized under
        // "proyecto", here server id 102. The guest mechanism is carried along with it.
        Intent detalle = pulsar(fila(proyectos, 1), R.id.btnInfo);
        assertEquals(DetalleProyectoActivity.class.getName(), detalle.getComponent().getClassName());
        assertEquals(102, ((Inmueble) detalle.getSerializableExtra("proyecto")).Id);
        assertEquals("anonimo", detalle.getStringExtra("mecanismo"));

        // The drawer item swaps the content fragment. Launches and classifieds reuse the
        // contenedorInmuebles id, so each list is fetched again from the new fragment.
        RecyclerView lanzamientos = lista(menu(principal, R.id.linkLanzamientos), R.id.contenedorInmuebles);
        esperarFilas(lanzamientos, 2);
        assertEquals(2, lanzamientos.getAdapter().getItemCount());
        assertEquals(105, info(lanzamientos, 1).Id);

        RecyclerView clasificados = lista(menu(principal, R.id.linkClasificados), R.id.contenedorInmuebles);
        esperarFilas(clasificados, 7);
        // Index 6 is the seventh classified, id 207, with its price formatted like the home
        // screen's.
        assertEquals("$ 380,000,000", texto(fila(clasificados, 6), R.id.lblpreciopro));
        assertEquals(207, info(clasificados, 6).Id);
    }

    @Test
    public void buildersAndAgenciesListTheirOwnProjectsAndBackReturnsToTheirList() throws Exception {
        Fragment constructoras = pantalla(abrir(MainActivity.class, vista(4)));
        // The first builder row is entity 1, listing two projects in order, and Back returns to
        // vista 4. The first agency row is entity 3, with three items and vista 5.
        proyectosDe(lista(constructoras, R.id.contenedorConstructoras), 1, 4, "Torres del Parque", "Reserva de Laureles");
        RecyclerView inmobiliarias = lista(pantalla(abrir(MainActivity.class, vista(5))),
                R.id.contenedorInmobiliarias);
        proyectosDe(inmobiliarias, 3, 5, "Apartamento en Laureles", "Casa en Zúñiga", "Local en El Poblado");

        // The builders fragment's btnconstructoras starts ConstructoraaActivity. Its second row
        // opens entity 2.
        ConstructoraaActivity pantalla = abrir(ConstructoraaActivity.class,
                pulsar(constructoras.getView(), R.id.btnconstructoras));
        RecyclerView lista = (RecyclerView) pantalla.findViewById(R.id.contenedorConstructoras);
        esperarFilas(lista, 2);
        assertEquals("Edificar Ltda.", texto(fila(lista, 1), R.id.lblNombre));
        assertEquals(2, pulsar(fila(lista, 1), R.id.verProyectos).getIntExtra("entidad", 0));
    }

    @Test
    public void buildersScreenClosedBeforeItsAnswerFailsShowsNoDialog() throws Exception {
        // With the server stopped, the builders request fails. The finished-request listener on
        // the app's request queue marks when that failure has been delivered.
        servidor.stop();
        final AtomicBoolean terminada = new AtomicBoolean();
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(peticion -> terminada.set(true));
        ActivityController<ConstructoraaActivity> pantalla = Robolectric.buildActivity(ConstructoraaActivity.class,
                new Intent().putExtra("mecanismo", "anonimo")).create();
        // The loading dialog shown during create is captured, then the screen is destroyed before
        // the failure arrives.
        Dialog cargando = ShadowDialog.getLatestDialog();
        pantalla.destroy();
        esperar(terminada::get);
        // The latest dialog is still the loading one, so the late failure opened no error dialog
        // for the destroyed screen.
        assertEquals(cargando, ShadowDialog.getLatestDialog());
    }

    @Test
    public void supplierRowStartsCallMailWebFacebookTwitterAndShare() throws Exception {
        RecyclerView lista = lista(menu(principal(), R.id.linkMateriales), R.id.contenedorMateriales);
        esperarFilas(lista, 3);
        View escuadra = fila(lista, 0);
        // Without CALL_PHONE, tapping the phone requests the permission and shows a toast. After
        // the grant, the same tap starts ACTION_CALL with a tel: URI.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", pulsar(escuadra, R.id.lblTelefono).getAction());
        assertEquals("No Tiene permisos para llamar", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent llamada = pulsar(escuadra, R.id.lblTelefono);
        assertEquals(Intent.ACTION_CALL + " tel:6042510000", llamada.getAction() + " " + llamada.getDataString());
        assertEquals("tel:3005550001", pulsar(escuadra, R.id.lblCelular).getDataString());
        // Mail and share go through a chooser, and elegido unwraps the intent inside it. The "@"
        // of the address appears as %40 in the mailto URI.
        Intent correo = elegido(pulsar(escuadra, R.id.lblEmail));
        assertEquals(Intent.ACTION_SENDTO, correo.getAction());
        assertTrue(correo.getDataString().startsWith("mailto:ventas%40laescuadra.example"));
        assertEquals("http://www.laescuadra.example", pulsar(escuadra, R.id.lblUrl).getDataString());
        assertEquals("https://facebook.example/laescuadra", pulsar(escuadra, R.id.facebook).getDataString());
        assertEquals("https://twitter.example/laescuadra", pulsar(escuadra, R.id.twitter).getDataString());
        Intent compartir = elegido(pulsar(escuadra, R.id.share));
        assertEquals(Intent.ACTION_SEND, compartir.getAction());
        // The shared text ends with the show path of item 301.
        assertTrue(compartir.getStringExtra(Intent.EXTRA_TEXT).endsWith("/constproyecto/301/show"));

        View ceramicas = fila(lista, 1);
        // The second supplier has no mobile, web, Facebook or Twitter data, so tapping those views
        // starts nothing.
        for (int sinDato : new int[]{R.id.lblCelular, R.id.lblUrl, R.id.facebook, R.id.twitter}) {
            assertNull(pulsar(ceramicas, sinDato));
        }
    }

    @Test
    public void projectsScreenListsAllProjectsInOneColumnAndInfoCarriesTheServerId() throws Exception {
        // getActivityInfo throws if ProyectosActivity is not declared in the manifest, failing the
        // test before the screen opens.
        app.getPackageManager().getActivityInfo(new ComponentName(app, ProyectosActivity.class), 0);
        ProyectosActivity pantalla = abrir(ProyectosActivity.class, new Intent(app, ProyectosActivity.class)
                .putExtra("mecanismo", "anonimo").putExtra("person", new SessionManagment().GetPersonSession(app)));
        RecyclerView lista = (RecyclerView) pantalla.findViewById(R.id.contenedorProyectos);
        esperarFilas(lista, 5);
        assertEquals(5, lista.getAdapter().getItemCount());
        // A span count of 1 means the projects grid shows a single column.
        assertEquals(1, ((GridLayoutManager) lista.getLayoutManager()).getSpanCount());
        assertEquals(103, info(lista, 2).Id);
    }

    @Test
    public void offlineListsShowTheBundledDataAndEventsTheirPlace() throws Exception {
        // Clearing the active network info makes the app see no connection. Every list then shows
        // bundled data, whose names differ from the server's, without any wait.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity principal = principal();
        Fragment inicio = pantalla(principal);
        assertEquals("Torre Mirador Sur", texto(fila(lista(inicio, R.id.contenedorProyectos), 0), R.id.lblnombrepro));
        assertEquals("Apartamento en Belén", texto(fila(lista(inicio, R.id.contenedorClasificados), 0), R.id.lblnombrepro));
        assertEquals("Depósito El Ladrillo", texto(fila(lista(inicio, R.id.contenedorMateriales), 0), R.id.lblNombre));
        assertEquals("Edificio Aurora", texto(fila(lista(menu(principal, R.id.linkProyectos), R.id.contenedorInmuebles), 0),
                R.id.lblnombrepro));
        assertEquals("Altos de Usaquén", texto(fila(lista(menu(principal, R.id.linkLanzamientos), R.id.contenedorInmuebles), 0),
                R.id.lblnombrepro));
        // Offline events also come from bundled data, with their place shown in lblDireccionEve.
        View evento = fila(lista(menu(principal, R.id.linkEventos), R.id.contenedorEventos), 0);
        assertEquals("Expo Construcción", texto(evento, R.id.lblNombreEve));
        assertEquals("Corferias, Bogotá", texto(evento, R.id.lblDireccionEve));
    }

    @Test
    public void newsOpenTheDetailWithBodyAndTagsTheGuestGoesBackToTheNewsAndTheListFiltersByTag() throws Exception {
        MainActivity principal = abrir(MainActivity.class, vista(1));
        Fragment noticias = pantalla(principal);
        final RecyclerView lista = lista(noticias, R.id.contenedorNoticias);
        esperarFilas(lista, 3);
        // Clicking the whole news row starts DetalleNoticiaActivity. Its tags load asynchronously
        // and are shown joined, each preceded by a dash.
        DetalleNoticiaActivity detalle = abrir(DetalleNoticiaActivity.class, pulsar(fila(lista, 0)));
        final TextView tags = (TextView) detalle.findViewById(R.id.tags);
        esperar(() -> tags.length() > 0);
        assertEquals("-Vivienda-Financiación", tags.getText().toString());
        // The body goes into the WebView through loadDataWithBaseURL, and the shadow keeps the
        // data of the last such call.
        assertEquals("<p>El subsidio se suma al ahorro y a las cesantías para completar la cuota inicial.</p>",
                shadowOf((WebView) detalle.findViewById(R.id.WebviewNoticia)).getLastLoadDataWithBaseURL().data);
        // Back from the detail starts MainActivity on vista 1, the news list, keeps the guest
        // mechanism, and finishes the detail.
        detalle.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent atras = siguiente(detalle);
        assertEquals(MainActivity.class.getName(), atras.getComponent().getClassName());
        assertEquals(1, atras.getIntExtra("vista", 0));
        assertEquals("anonimo", atras.getStringExtra("mecanismo"));
        assertTrue(detalle.isFinishing());

        final Spinner etiquetas = (Spinner) noticias.getView().findViewById(R.id.seltags);
        // Once the tags load, the spinner holds four entries. It is laid out, as on a device,
        // before entry 2 is selected without animation. The list then narrows to the single news
        // item with that tag, id 403.
        esperar(() -> etiquetas.getAdapter().getCount() == 4);
        maquetar(etiquetas);
        etiquetas.setSelection(2, false);
        esperar(() -> lista.getAdapter().getItemCount() == 1);
        Intent construccion = pulsar(fila(lista, 0));
        assertEquals(403, ((Noticia) construccion.getSerializableExtra("noticia")).Id);
        assertEquals("anonimo", construccion.getStringExtra("mecanismo"));
    }

    @Test
    public void eventsListOpenTheirLinkAndNoEventsShowTheNoEventsText() throws Exception {
        MainActivity principal = principal();
        RecyclerView lista = lista(menu(principal, R.id.linkEventos), R.id.contenedorEventos);
        esperarFilas(lista, 2);
        View seminario = fila(lista, 0);
        assertEquals("Seminario de acabados", texto(seminario, R.id.lblNombreEve));
        assertEquals("Centro de eventos El Tesoro", texto(seminario, R.id.lblDireccionEve));
        // The seminar has no link, so its "ver más" button is gone. The date assertion passes the
        // date text as its failure message.
        assertEquals(View.GONE, seminario.findViewById(R.id.btnVermas).getVisibility());
        assertTrue(texto(seminario, R.id.lblFechaEve), texto(seminario, R.id.lblFechaEve).contains("2027"));
        Intent web = pulsar(fila(lista, 1), R.id.btnVermas);
        assertEquals(Intent.ACTION_VIEW + " http://feriavivienda.example", web.getAction() + " " + web.getDataString());

        // The server is restarted with a copy of its bundled data whose "eventos" array is empty.
        servidor.stop();
        JSONObject datos = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/backend/datos.json")), "UTF-8"));
        File sinEventos = File.createTempFile("datos", ".json");
        sinEventos.deleteOnExit();
        Files.write(sinEventos.toPath(), datos.put("eventos", new JSONArray()).toString().getBytes("UTF-8"));
        // The "datos" property points BackendServer.start at the copy. It is cleared right after
        // so only this start uses the copy.
        System.setProperty("datos", sinEventos.getPath());
        servidor = BackendServer.start(0);
        System.clearProperty("datos");
        // Requests are redirected to the new server's port. Reopening the events item then shows
        // txtNoeventos and hides the list.
        System.setProperty("servidor", "http://127.0.0.1:" + servidor.getPort());
        Fragment eventos = menu(principal, R.id.linkEventos);
        final View ninguno = eventos.getView().findViewById(R.id.txtNoeventos);
        esperar(() -> ninguno.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, lista(eventos, R.id.contenedorEventos).getVisibility());
    }

    @Test
    public void aReusedRowShowsTheAreaAndLinkOfItsNewItem() throws Exception {
        MainActivity principal = principal();
        RecyclerView eventos = lista(menu(principal, R.id.linkEventos), R.id.contenedorEventos);
        esperarFilas(eventos, 2); // the seminar has no link, the fair has one
        // A row first bound to the linkless seminar and then reused for the fair must show its
        // button again, so a hidden state must not stick to a recycled row.
        assertEquals(View.VISIBLE, reusar(eventos, 0, 1).findViewById(R.id.btnVermas).getVisibility());
        RecyclerView proyectos = lista(menu(principal, R.id.linkProyectos), R.id.contenedorInmuebles);
        esperarFilas(proyectos, 5); // the launch 102 has no area, the project 101 has one
        assertEquals(View.VISIBLE, reusar(proyectos, 1, 0).findViewById(R.id.txtarea).getVisibility());
        // The same reuse check runs on ProyectosEntidadActivity for entity 1, whose second result
        // lacks an area.
        RecyclerView resultados = (RecyclerView) abrir(ProyectosEntidadActivity.class, new Intent()
                .putExtra("entidad", 1).putExtra("mecanismo", "anonimo")
                .putExtra("person", new SessionManagment().GetPersonSession(app))).findViewById(R.id.contenedorProyectos);
        esperarFilas(resultados, 2);
        assertEquals(View.VISIBLE, reusar(resultados, 1, 0).findViewById(R.id.txtarea).getVisibility());
    }

    @Test
    public void aReusedRowOpensNoContactItsNewEntityLacks() throws Exception {
        RecyclerView materiales = lista(menu(principal(), R.id.linkMateriales), R.id.contenedorMateriales);
        esperarFilas(materiales, 2);
        // A supplier row reused for the second supplier must drop the first supplier's contact
        // actions. Taps on the missing fields, including the logo, start nothing.
        View ceramicas = reusar(materiales, 0, 1);
        for (int sinDato : new int[]{R.id.lblCelular, R.id.lblUrl, R.id.logoMateriales, R.id.facebook, R.id.twitter}) {
            assertNull(pulsar(ceramicas, sinDato));
        }
        // Builder and agency rows get the same reuse check for their social and web links.
        RecyclerView constructoras = lista(pantalla(abrir(MainActivity.class, vista(4))), R.id.contenedorConstructoras);
        esperarFilas(constructoras, 2);
        View edificar = reusar(constructoras, 0, 1);
        assertNull(pulsar(edificar, R.id.facebook));
        assertNull(pulsar(edificar, R.id.twitter));
        RecyclerView inmobiliarias = lista(pantalla(abrir(MainActivity.class, vista(5))), R.id.contenedorInmobiliarias);
        esperarFilas(inmobiliarias, 2);
        View hogar = reusar(inmobiliarias, 0, 1);
        assertNull(pulsar(hogar, R.id.urlInmbo));
        assertNull(pulsar(hogar, R.id.facebook));
    }

    @Test
    public void aProjectOrLaunchWhoseStratumIsNoWholeNumberEndsTheLoadWithTheErrorMessage() throws Exception {
        // The first launch from the backend gets an empty "estrato". The fixed-body server then
        // answers with it as both the projects and the launches lists.
        JSONObject lanzamiento = new JSONObject(consultar("lanzamientos")).getJSONArray("lanzamientos").getJSONObject(0);
        JSONArray lista = new JSONArray().put(lanzamiento.put("estrato", ""));
        responder(new JSONObject().put("proyectos", lista).put("lanzamientos", lista).toString());
        MainActivity principal = abrir(MainActivity.class, vista(0));
        for (int item : new int[]{R.id.linkProyectos, R.id.linkLanzamientos}) {
            menu(principal, item);
            // The wait needs a showing AlertDialog. Because each dialog is dismissed after
            // checking, the next menu item's dialog is recognised as new.
            esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Ocurrió un error al cargar los proyectos", texto(aviso.findViewById(android.R.id.message)));
            aviso.dismiss();
        }
    }

    @Test
    public void aListLeftBeforeItsAnswerDoesNotCrash() throws Exception {
        String delServidor = System.getProperty("servidor");
        responder("{}");
        String malformadas = System.getProperty("servidor");
        // the answers come after each screen was left: the stand-in's, malformed ones, then refused connections
        String[] bases = {delServidor, malformadas, malformadas};
        for (int i = 0; i < bases.length; i++) {
            // The fixed-body server is stopped only before the third round, so its address now
            // refuses connections.
            if (i == 2) {
                falso.stop(0);
            }
            System.setProperty("servidor", bases[i]);
            // Each round opens every drawer screen, clicking the search button where a screen has
            // one, so their requests are still pending when the screens are left. The round passes
            // if nothing throws.
            antesDeLaRespuesta(() -> {
                MainActivity principal = abrir(MainActivity.class, new Intent()); // Destacados
                for (int item : new int[]{R.id.linkClasificados, R.id.linkConstructoras, R.id.linkEventos,
                        R.id.linkFavoritos, R.id.linkBuscador, R.id.link_inmobiliarias, R.id.linkLanzamientos,
                        R.id.linkMateriales, R.id.linkProyectos, R.id.linkNoticias, R.id.nav_inicio}) {
                    View buscar = menu(principal, item).getView().findViewById(R.id.btnBuscador);
                    if (buscar != null) {
                        buscar.performClick();
                    }
                }
            });
        }
    }

    /** "ver proyectos" on a row lists that entity's projects; Back goes to MainActivity with that list's vista. */
    private static void proyectosDe(RecyclerView entidades, int entidad, int vista, String... nombres)
            throws Exception {
        esperarFilas(entidades, 2);
        // The first row's "ver proyectos" intent carries the entity id under "entidad".
        Intent intent = pulsar(fila(entidades, 0), R.id.verProyectos);
        assertEquals(entidad, intent.getIntExtra("entidad", 0));
        ProyectosEntidadActivity propios = abrir(ProyectosEntidadActivity.class, intent);
        RecyclerView lista = (RecyclerView) propios.findViewById(R.id.contenedorProyectos);
        // Waits for exactly as many rows as names, then checks the names in server order.
        esperarFilas(lista, nombres.length);
        assertEquals(nombres.length, lista.getAdapter().getItemCount());
        for (int i = 0; i < nombres.length; i++) {
            assertEquals(nombres[i], texto(fila(lista, i), R.id.lblnombrepro));
        }
        propios.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent atras = siguiente(propios);
        assertEquals(MainActivity.class.getName(), atras.getComponent().getClassName());
        assertEquals(vista, atras.getIntExtra("vista", 0));
    }

    /** Answers every request with this text, in place of the backend stand-in. */
    private void responder(final String cuerpo) throws Exception {
        // Binds to the loopback address on port 0, so the system picks a free port, which is read
        // back when setting "servidor".
        falso = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        falso.createContext("/", intercambio -> {
            byte[] bytes = cuerpo.getBytes("UTF-8");
            // The content length is the UTF-8 byte count, not the character count, so accented
            // text keeps a correct length. Every path gets status 200 with the same body.
            intercambio.sendResponseHeaders(200, bytes.length);
            intercambio.getResponseBody().write(bytes);
            intercambio.close();
        });
        falso.start();
        System.setProperty("servidor", "http://127.0.0.1:" + falso.getAddress().getPort());
    }

    /** MainActivity on its home screen once the slider and its three lists have loaded, as a user sees it. */
    private static MainActivity principal() throws Exception {
        MainActivity principal = abrir(MainActivity.class, new Intent());
        final View inicio = pantalla(principal).getView();
        final ViewPagerEx slider = (ViewPagerEx) inicio.findViewById(R.id.daimajia_slider_viewpager);
        esperar(() -> {
            // Loading counts as done when the slider has at least one real page and each of the
            // three lists has a row, which adds up to 4.
            int cargadas = ((InfinitePagerAdapter) slider.getAdapter()).getRealCount() > 0 ? 1 : 0;
            for (int id : new int[]{R.id.contenedorProyectos, R.id.contenedorClasificados, R.id.contenedorMateriales}) {
                cargadas += ((RecyclerView) inicio.findViewById(id)).getAdapter().getItemCount() > 0 ? 1 : 0;
            }
            return cargadas == 4;
        });
        return principal;
    }

    /** MainActivity opened on a list as the detail screens return to it. */
    private static Intent vista(int vista) {
        return new Intent().putExtra("mecanismo", "anonimo").putExtra("vista", vista);
    }

    private static Fragment pantalla(FragmentActivity actividad) {
        // Idling the main looper commits pending fragment transactions before content_frame is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return actividad.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static Fragment menu(MainActivity principal, int item) {
        ((NavigationView) principal.findViewById(R.id.navview)).getMenu().performIdentifierAction(item, 0);
        return pantalla(principal);
    }

    private static RecyclerView lista(Fragment fragmento, int id) {
        return (RecyclerView) fragmento.getView().findViewById(id);
    }

    /** Lays the view out in a large frame, as a frame would (every row of a list exists), and idles. */
    private static void maquetar(View vista) {
        // An exact 6000-pixel spec on both axes gives the view room for all its children.
        int grande = View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY);
        vista.measure(grande, grande);
        vista.layout(0, 0, 6000, 6000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view and returns the activity intent it started, or null. */
    private static Intent pulsar(View vista) {
        vista.performClick();
        // getNextStartedActivity removes and returns the oldest recorded intent, or null when
        // none. Each call therefore sees only what its own click started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Intent pulsar(View fila, int id) {
        return pulsar(fila.findViewById(id));
    }

    private static Inmueble info(RecyclerView lista, int posicion) {
        // Clicks the row's info button and returns the Inmueble carried under "proyecto".
        return (Inmueble) pulsar(fila(lista, posicion), R.id.btnInfo).getSerializableExtra("proyecto");
    }

    private static Intent elegido(Intent selector) {
        // The chooser's action is checked first, then the intent it wraps under EXTRA_INTENT is
        // returned.
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        return (Intent) selector.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
