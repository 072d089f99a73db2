/*
 * Exercises MainActivity's navigation: the "vista" extra that picks the first screen, the drawer
 * items and header, the overflow menu, the Inicio tiles and bottom buttons, and the paths that
 * close the session and return to the login. Each test first stores a session with sesion and
 * opens the main screen, usually through principal, which also waits for the requests the screen
 * starts. Screens are then checked either by reading the fragment in content_frame or by taking
 * the next started intent with siguiente. Guest sessions use the "anonimo" mechanism and signed-in
 * ones "app", and most checks require that value to be passed on to each screen started.
 */
package garverex.com.construoferta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garverex.com.construoferta.Utilidades.SessionManagment;

public class NavegacionTest extends PruebaConServidor {

    @Test
    public void vistaExtraChoosesTheScreenAndAnyOtherValueShowsInicio() throws Exception {
        sesion("Invitado", "", "", "anonimo");
        // Entry i is the screen expected for vista i; the last entry, vista 6, lies past the
        // listed screens and must fall back to Inicio.
        Class<?>[] pantallas = {InicioFragment.class, NoticiasFragment.class, ProyectosFragment.class,
                ClasificadosFragment.class, ConstructorasFragment.class, InmobiliariasFragment.class, InicioFragment.class};
        for (int vista = 0; vista < pantallas.length; vista++) {
            MainActivity principal = principal("anonimo", vista);
            // The vista number goes into the message so a failure names which value picked the
            // wrong screen.
            assertEquals("vista " + vista, pantallas[vista], fragmento(principal).getClass());
        }
    }

    @Test
    public void drawerItemsOpenTheirScreensAndTheHeaderShowsTheUser() throws Exception {
        sesion("Luis P\u00e9rez", "luis@correo.example", "3109876543", "app");
        MainActivity principal = abrir(MainActivity.class, new Intent().putExtra("mecanismo", "app"));
        NavigationView drawer = (NavigationView) principal.findViewById(R.id.navview);
        // The header is the drawer's first header view and shows the email and name stored by
        // sesion above.
        assertEquals("luis@correo.example", texto(drawer.getHeaderView(0), R.id.email));
        assertEquals("Luis P\u00e9rez", texto(drawer.getHeaderView(0), R.id.username));

        // items and pantallas are parallel arrays: the item at index i must put the fragment at
        // index i into content_frame.
        int[] items = {R.id.nav_inicio, R.id.linkBuscador, R.id.linkProyectos, R.id.linkLanzamientos,
                R.id.linkClasificados, R.id.linkConstructoras, R.id.linkMateriales, R.id.link_inmobiliarias,
                R.id.linkNoticias, R.id.linkEventos, R.id.linkFavoritos};
        Class<?>[] pantallas = {InicioFragment.class, buscadorViviendaFragment.class, ProyectosFragment.class,
                LanzamientosFragment.class, ClasificadosFragment.class, ConstructorasFragment.class,
                MaterialesFragment.class, InmobiliariasFragment.class, NoticiasFragment.class,
                EventosFragment.class, DeseosFragment.class};
        Menu menu = drawer.getMenu();
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            // Screens load data as they open, so the check waits for pending requests before
            // reading the fragment.
            esperarPeticiones();
            assertEquals(pantallas[i], fragmento(principal).getClass());
            // The action bar title must equal the menu item's title, so renaming a drawer item
            // changes what the screen shows.
            assertEquals(menu.findItem(items[i]).getTitle().toString(), principal.getSupportActionBar().getTitle().toString());
        }

        // The map is an activity rather than a fragment, so it is read from the started intent,
        // which must keep the "app" mechanism.
        menu.performIdentifierAction(R.id.linkmapas, 0);
        Intent mapa = siguiente(principal);
        assertEquals(MapaProyectosActivity.class.getName(), mapa.getComponent().getClassName());
        assertEquals("app", mapa.getStringExtra("mecanismo"));

        menu.performIdentifierAction(R.id.linkRevista, 0);
        // The magazine opens as a view intent whose address comes from the backend;
        // magazineWhoseLinkDidNotArriveIsNotOpened covers the case where it never arrives.
        Intent revista = siguiente(principal);
        assertEquals(Intent.ACTION_VIEW, revista.getAction());
        assertEquals("http://revista.example/ediciones/42", revista.getDataString());
    }

    @Test
    public void closingTheSessionFromDrawerOrMenuClearsItAndShowsTheLogin() throws Exception {
        // Pass 0 closes the session from the drawer item and pass 1 from the overflow item
        // action_settings; the session is stored again on each pass because the previous pass
        // cleared it.
        for (int via = 0; via < 2; via++) {
            sesion("Luis P\u00e9rez", "luis@correo.example", "3109876543", "app");
            final MainActivity principal = principal("app", 0);
            if (via == 0) {
                ((NavigationView) principal.findViewById(R.id.navview)).getMenu().performIdentifierAction(R.id.linkCerrar, 0);
            } else {
                shadowOf(principal).clickMenuItem(R.id.action_settings);
            }
            // The login is started only after the close has been handled, so the test waits until
            // a started activity is queued before taking it.
            esperar(new Callable<Boolean>() {
                public Boolean call() {
                    return shadowOf(principal).peekNextStartedActivity() != null;
                }
            });
            Intent login = siguiente(principal);
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertTrue(login.getBooleanExtra("loginre", false));
            // After the close, the stored name, email and mechanism all read back as empty
            // strings.
            SessionManagment sesion = new SessionManagment();
            assertEquals("", sesion.GetSessionUsername(principal));
            assertEquals("", sesion.GetPersonSession(principal).Email);
            assertEquals("", sesion.GetPersonSession(principal).mecanismo);
            // Opening the login with that same intent checks that it builds and shows the email
            // field.
            assertNotNull(abrir(LoginActivity.class, login).findViewById(R.id.txtEmail));
        }
    }

    @Test
    public void termsAndPoliciesOpenFromTheMenuAndBackReturnsToMain() throws Exception {
        sesion("Invitado", "", "", "anonimo");
        MainActivity principal = principal("anonimo", 0);
        // Both menu items start their activities from the main screen; each is then built from its
        // intent so back and Up can be tried on it.
        shadowOf(principal).clickMenuItem(R.id.action_terminos);
        TerminosActivity terminos = (TerminosActivity) abrir(TerminosActivity.class, siguiente(principal));
        shadowOf(principal).clickMenuItem(R.id.action_politicas);
        PoliticasActivity politicas = (PoliticasActivity) abrir(PoliticasActivity.class, siguiente(principal));

        // Back is sent as a single key-down event, which is enough for this screen to return to
        // the main one.
        atras(terminos);
        vuelveAPrincipal(terminos);
        // A fresh terms activity is built from the first one's intent to try Up, because the first
        // is already finishing.
        TerminosActivity arriba = (TerminosActivity) abrir(TerminosActivity.class, terminos.getIntent());
        shadowOf(arriba).clickMenuItem(android.R.id.home);
        vuelveAPrincipal(arriba);
        atras(politicas);
        vuelveAPrincipal(politicas);
    }

    @Test
    public void magazineWhoseLinkDidNotArriveIsNotOpened() throws Exception {
        sesion("Invitado", "", "", "anonimo");
        // The backend stops before the main screen opens, so the magazine link is never fetched.
        servidor.stop();
        MainActivity principal = principal("anonimo", 0);
        ((NavigationView) principal.findViewById(R.id.navview)).getMenu().performIdentifierAction(R.id.linkRevista, 0);
        // Without the link no view intent is started and the user gets the offline toast instead.
        assertNull(siguiente(principal));
        assertEquals("Informaci\u00f3n no disponible sin conexi\u00f3n a internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inicioTilesOpenTheClassPickerAndTheBottomBarOpensEachScreen() throws Exception {
        sesion("Luis P\u00e9rez", "luis@correo.example", "3109876543", "app");
        MainActivity principal = principal("app", 0);
        Fragment inicio = fragmento(principal);
        int[] mosaicos = {R.id.lyAzul, R.id.lynaranja, R.id.lyverde};
        // The tile index equals the "tipo" extra: the blue tile sends 0, the orange 1 and the
        // green 2.
        for (int tipo = 0; tipo < 3; tipo++) {
            inicio.getView().findViewById(mosaicos[tipo]).performClick();
            Intent tipos = siguiente(principal);
            assertEquals(TiposActivity.class.getName(), tipos.getComponent().getClassName());
            assertEquals(tipo, tipos.getIntExtra("tipo", -1));
            assertEquals("app", tipos.getStringExtra("mecanismo"));
        }

        int[] botones = {R.id.btnperfil, R.id.btnfavoritos, R.id.btnmapa, R.id.btnconstructoras};
        // Profile and favourites both start PerfilActivity;
        // favouritesButtonOpensTheProfileOnItsFavouritesTab checks which tab favourites lands on.
        Class<?>[] destinos = {PerfilActivity.class, PerfilActivity.class, MapaProyectosActivity.class,
                ConstructoraaActivity.class};
        for (int i = 0; i < botones.length; i++) {
            inicio.getView().findViewById(botones[i]).performClick();
            Intent destino = siguiente(principal);
            assertEquals(destinos[i].getName(), destino.getComponent().getClassName());
            assertEquals("app", destino.getStringExtra("mecanismo"));
        }

        // The search button swaps the fragment in place instead of starting an activity, so the
        // check reads content_frame once the requests finish.
        inicio.getView().findViewById(R.id.btnbuscador).performClick();
        esperarPeticiones();
        assertTrue(fragmento(principal) instanceof buscadorViviendaFragment);
    }

    @Test
    public void favouritesButtonOpensTheProfileOnItsFavouritesTab() throws Exception {
        sesion("Luis P\u00e9rez", "luis@correo.example", "3109876543", "app");
        MainActivity principal = principal("app", 0);
        // Every listed screen carries its own favourites button, and each one must open the
        // profile on page 1 of the pager.
        for (int item : new int[]{R.id.nav_inicio, R.id.link_inmobiliarias, R.id.linkLanzamientos, R.id.linkMateriales,
                R.id.linkProyectos, R.id.linkNoticias, R.id.linkClasificados, R.id.linkConstructoras, R.id.linkEventos}) {
            ((NavigationView) principal.findViewById(R.id.navview)).getMenu().performIdentifierAction(item, 0);
            esperarPeticiones();
            fragmento(principal).getView().findViewById(R.id.btnfavoritos).performClick();
            // The profile is built from the started intent so that its pager can be read.
            PerfilActivity perfil = abrir(PerfilActivity.class, siguiente(principal));
            assertEquals(1, ((ViewPager) perfil.findViewById(R.id.pager)).getCurrentItem());
        }
    }

    @Test
    public void guestGetsTheLoginPromptFromProfileAndFavourites() throws Exception {
        sesion("Invitado", "", "", "anonimo");
        MainActivity principal = principal("anonimo", 0);
        Fragment inicio = fragmento(principal);
        // Both buttons need an account, so for a guest each shows an alert whose positive button
        // leads to the login.
        for (int boton : new int[] {R.id.btnperfil, R.id.btnfavoritos}) {
            inicio.getView().findViewById(boton).performClick();
            AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
            aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The positive button's work is posted to the main looper, so it is run before the
            // started intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent login = siguiente(principal);
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertTrue(login.getBooleanExtra("loginre", false));
        }
    }

    /**
     * Opens the main screen with the given mechanism and first screen, then waits for the requests
     * it starts, so the fragment is ready when the caller reads it.
     */
    private MainActivity principal(String mecanismo, int vista) throws Exception {
        MainActivity principal = abrir(MainActivity.class,
                new Intent().putExtra("mecanismo", mecanismo).putExtra("vista", vista));
        esperarPeticiones();
        return principal;
    }

    private static Fragment fragmento(MainActivity principal) {
        // The screen on show is whatever fragment sits in content_frame at the moment; callers
        // compare its class.
        return principal.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void atras(Activity pantalla) {
        pantalla.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Checks that leaving a terms or policies screen starts MainActivity again and finishes the
     * screen left; "anonimo" is fixed here, so it only suits guest sessions.
     */
    private static void vuelveAPrincipal(Activity desde) {
        Intent principal = siguiente(desde);
        assertEquals(MainActivity.class.getName(), principal.getComponent().getClassName());
        assertEquals("anonimo", principal.getStringExtra("mecanismo"));
        assertTrue(desde.isFinishing());
    }
}
