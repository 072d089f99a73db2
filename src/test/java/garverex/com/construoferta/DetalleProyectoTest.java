/*
 * Tests the project and classified detail screen, and the favourite hearts across the app's lists,
 * against the test backend. Screens are opened either from a list row through info, which
 * reproduces the intent the list builds, or by id through porId, as the favourites list does. The
 * detail then loads from the backend, so each test waits for views to fill before asserting.
 * guardado checks favourites directly on the backend, while galeria and slides read the image
 * slider's real adapter.
 */
package garverex.com.construoferta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garverex.com.construoferta.Utilidades.SessionManagment;

public class DetalleProyectoTest extends PruebaConServidor {

    @Test
    public void projectFromTheListShowsGalleryDataClassesSubsidyAndSectionedExtrasThenCallsAndShares() throws Exception {
        sesion("Ana Gómez", "ana@correo.example", "3001234567", "app");
        // The first row of the projects list (vista 2).
        final DetalleProyectoActivity detalle = abrir(DetalleProyectoActivity.class, info(2, 0));
        final RecyclerView tipos = (RecyclerView) detalle.findViewById(R.id.contenedorTipos);
        final RecyclerView campos = (RecyclerView) detalle.findViewById(R.id.contenedorCampos);
        final TextView subsidio = (TextView) detalle.findViewById(R.id.txtSubsidio);
        // Gallery, class types, extras and subsidy load separately, so the test waits for all four
        // together.
        esperar(() -> slides(detalle) == 3 && tipos.getAdapter().getItemCount() == 2
                && campos.getAdapter() != null && subsidio.getText().length() > 0);

        assertEquals("Torres del Parque", texto(detalle.findViewById(R.id.txtName)));
        assertEquals("3001112233", texto(detalle.findViewById(R.id.txtnrocontacto)));
        assertEquals("Constructora", texto(detalle.findViewById(R.id.tipoEntidad)));
        String urls = "";
        for (int i = 0; i < 3; i++) {
            urls += galeria(detalle).getSliderView(i).getUrl() + " ";
        }
        // Spaces in image file names reach the slider percent-encoded.
        assertTrue(urls, urls.contains("/images/proyectos/101/sala%20comedor.jpg "));
        assertEquals(Color.WHITE, ((TextView) detalle.findViewById(R.id.timayo)).getCurrentTextColor());
        assertTrue(subsidio.getText().toString().startsWith("Subsidio de vivienda"));
        View tipoA = fila(tipos, 0);
        assertEquals("Tipo A", texto(tipoA.findViewById(R.id.clNombre)));
        // Class prices are shown with a dollar sign and comma thousands separators.
        assertEquals("$ 350,000,000", texto(tipoA.findViewById(R.id.clPrecio)));

        String[] esperado = {"Zonas Comunes", "Piscina", "Gimnasio", "Seguridad", "Portería 24 horas",
                "Circuito cerrado de TV", "Acabados", "Cocina integral"};
        // The extras list is sectioned: three groups of two items give headers at combined
        // positions 0, 3 and 6, each a section_text view, and the other rows are plain TextViews.
        assertEquals(esperado.length, campos.getAdapter().getItemCount());
        for (int i = 0; i < esperado.length; i++) {
            View vista = fila(campos, i);
            boolean encabezado = i == 0 || i == 3 || i == 6;
            assertEquals(encabezado, vista.getId() == R.id.section_text);
            assertEquals(esperado[i], ((TextView) vista).getText().toString());
        }

        subsidio.performClick();
        assertEquals("http://www.comfa.example/vivienda", siguiente(detalle).getDataString());

        // Without CALL_PHONE, the tap shows a toast and requests the permission instead of
        // calling.
        detalle.findViewById(R.id.txtnrocontacto).performClick();
        assertEquals("No Tiene permisos para llamar", ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(detalle).getLastRequestedPermission().requestedPermissions[0]);
        siguiente(detalle);
        // Once the permission is granted, the same tap starts an ACTION_CALL to the contact
        // number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detalle.findViewById(R.id.txtnrocontacto).performClick();
        Intent llamada = siguiente(detalle);
        assertEquals(Intent.ACTION_CALL, llamada.getAction());
        assertEquals("tel:3001112233", llamada.getDataString());

        detalle.findViewById(R.id.share).performClick();
        // Share starts a chooser whose wrapped intent is the ACTION_SEND carrying the project's
        // page URL.
        Intent enviar = siguiente(detalle).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, enviar.getAction());
        assertTrue(enviar.getStringExtra(Intent.EXTRA_TEXT).endsWith("/propiedadesdetalle/101/show"));
    }

    @Test
    public void classifiedHidesProjectPartsAndProjectsByIdComeFromTheBackend() throws Exception {
        sesion("Ana Gómez", "ana@correo.example", "3001234567", "app");
        // The first row of the classifieds list (vista 3).
        final DetalleProyectoActivity clasificado = abrir(DetalleProyectoActivity.class, info(3, 0));
        esperar(() -> slides(clasificado) == 2);
        assertEquals("Detalle Clasificado", clasificado.getTitle().toString());
        assertEquals("Apartamento en Laureles", texto(clasificado.findViewById(R.id.txtName)));
        assertEquals("$ 320,000,000", texto(clasificado.findViewById(R.id.txtPrecio)));
        assertEquals("Inmobiliaria", texto(clasificado.findViewById(R.id.tipoEntidad)));
        // A classified hides the project-only blocks: extras, types, subsidy and towers.
        for (int id : new int[]{R.id.lycampos, R.id.lytipos, R.id.infosubsidio, R.id.infotorres}) {
            assertEquals(View.GONE, clasificado.findViewById(id).getVisibility());
        }

        // Project 104 shows subsidy text, yet tapping it starts nothing, and its price is hidden.
        final DetalleProyectoActivity subsidiado = abrir(DetalleProyectoActivity.class, porId(104));
        final TextView subsidio = (TextView) subsidiado.findViewById(R.id.txtSubsidio);
        esperar(() -> subsidio.getText().length() > 0 && slides(subsidiado) == 1);
        assertEquals("Mirador de Belén", texto(subsidiado.findViewById(R.id.txtName)));
        assertEquals("3", texto(subsidiado.findViewById(R.id.txtInfoEstrato)));
        assertEquals(View.GONE, subsidiado.findViewById(R.id.txtPrecio).getVisibility());
        subsidio.performClick();
        assertNull(siguiente(subsidiado));

        // Project 103 has no gallery, so the slider falls back to a single logo image; even with
        // CALL_PHONE granted, its number starts no call.
        final DetalleProyectoActivity sinGaleria = abrir(DetalleProyectoActivity.class, porId(103));
        esperar(() -> slides(sinGaleria) == 1);
        assertEquals("Casas del Esmeraldal", texto(sinGaleria.findViewById(R.id.txtName)));
        assertTrue(galeria(sinGaleria).getSliderView(0).getUrl().endsWith("/template/img/logo.png"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        sinGaleria.findViewById(R.id.txtnrocontacto).performClick();
        assertNull(siguiente(sinGaleria));
    }

    @Test
    public void heartOnTheDetailShowsASavedFavouriteAndRemovesAndAddsItOnTheBackend() throws Exception {
        sesion("Luis Pérez", "luis@correo.example", "3109876543", "app");
        final DetalleProyectoActivity detalle = abrir(DetalleProyectoActivity.class, porId(101));
        final ImageView corazon = (ImageView) detalle.findViewById(R.id.image);
        // The signed-in person already has 101 saved on the backend, so the heart starts red.
        esperar(() -> dibujo(corazon) == R.drawable.heart_red);

        corazon.performClick();
        // A tap removes the favourite on the backend and turns the heart plain.
        esperar(() -> dibujo(corazon) == R.drawable.heart && !guardado("luis@correo.example", 101));
        corazon.performClick();
        // the next tap needs the new favourite's id, which the detail asks the backend for
        esperar(() -> dibujo(corazon) == R.drawable.heart_red && guardado("luis@correo.example", 101) && detalle.islike > 0);
        corazon.performClick();
        esperar(() -> dibujo(corazon) == R.drawable.heart && !guardado("luis@correo.example", 101));
    }

    @Test
    public void heartInTheProjectsListAddsAndRemovesOnTheBackend() throws Exception {
        sesion("Ana Gómez", "ana@correo.example", "3001234567", "app");
        // 101 is not yet saved for this person, so one tap adds it and the next removes it.
        final ImageView corazon = (ImageView) fila(principal("app", 2), 0).findViewById(R.id.favorito);
        corazon.performClick();
        esperar(() -> dibujo(corazon) == R.drawable.heart_red && guardado("ana@correo.example", 101));
        corazon.performClick();
        esperar(() -> dibujo(corazon) == R.drawable.heart && !guardado("ana@correo.example", 101));
    }

    @Test
    public void aListRowsHeartFollowsTheItemItIsBoundTo() throws Exception {
        sesion("Ana Gómez", "ana@correo.example", "3001234567", "app");
        // Pairs of a main-screen vista and the list view it shows.
        int[][] listas = {{2, R.id.contenedorInmuebles}, {1, R.id.contenedorNoticias},
                {4, R.id.contenedorConstructoras}, {5, R.id.contenedorInmobiliarias}};
        for (int[] lista : listas) {
            corazonAlReusar(principal("app", lista[0]), lista[1]);
        }
        MainActivity principal = principal("app", 0);
        ((NavigationView) principal.findViewById(R.id.navview)).getMenu().performIdentifierAction(R.id.linkMateriales, 0);
        corazonAlReusar(principal, R.id.contenedorMateriales);
        // the builder 2's projects, 103 and 104: the projects list above has saved 101
        corazonAlReusar(abrir(ProyectosEntidadActivity.class, new Intent().putExtra("entidad", 2).putExtra("mecanismo", "app")
                .putExtra("person", new SessionManagment().GetPersonSession(RuntimeEnvironment.getApplication()))),
                R.id.contenedorProyectos);
    }

    /** Likes the first row's item, then binds that row to it again and to the next item, as scrolling does. */
    private static void corazonAlReusar(Activity pantalla, int id) throws Exception {
        // Lets pending main-thread work, such as a drawer navigation, finish before the list is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView lista = (RecyclerView) pantalla.findViewById(id);
        // Two rows are needed so the first can be rebound to a second item that is not liked.
        esperarFilas(lista, 2);
        final ImageView corazon = (ImageView) fila(lista, 0).findViewById(R.id.favorito);
        corazon.performClick();
        esperar(() -> dibujo(corazon) == R.drawable.heart_red);
        // Rebinding to the same item must keep the heart red, and binding the next item must show
        // a plain heart, so the heart follows the item and not the reused view.
        assertEquals(R.drawable.heart_red, dibujo((ImageView) reusar(lista, 0, 0).findViewById(R.id.favorito)));
        assertEquals(R.drawable.heart, dibujo((ImageView) reusar(lista, 0, 1).findViewById(R.id.favorito)));
    }

    @Test
    public void guestTappingAHeartIsAskedToSignIn() throws Exception {
        sesion("Invitado", "", "", "anonimo");
        // The later putExtra replaces porId's mecanismo with anonimo.
        final DetalleProyectoActivity detalle = abrir(DetalleProyectoActivity.class, porId(101).putExtra("mecanismo", "anonimo"));
        esperar(() -> texto(detalle.findViewById(R.id.txtName)).length() > 0);
        detalle.findViewById(R.id.image).performClick();
        iniciarSesionDesdeElAviso();

        fila(principal("anonimo", 2), 0).findViewById(R.id.favorito).performClick();
        iniciarSesionDesdeElAviso();
    }

    @Test
    public void shareAndContactDoNothingWhileTheProjectByIdIsMissing() throws Exception {
        sesion("Ana Gómez", "ana@correo.example", "3001234567", "app");
        // With the backend stopped, the detail by id never loads and shows an error dialog
        // instead.
        servidor.stop();
        DetalleProyectoActivity detalle = abrir(DetalleProyectoActivity.class, porId(101));
        esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        for (int boton : new int[]{R.id.share, R.id.btnContactar, R.id.btnContactar2}) {
            detalle.findViewById(boton).performClick();
            assertNull(siguiente(detalle));
        }
    }

    private static void iniciarSesionDesdeElAviso() {
        AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Para agregar a favoritos debes iniciar sesión",
                ((TextView) aviso.findViewById(android.R.id.message)).getText().toString());
        // The positive button must open LoginActivity with loginre set, which makes it show the
        // form even though a guest session exists.
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("loginre", false));
    }

    /** The detail by id, as the favourites list opens it. */
    private static Intent porId(int id) {
        // Explicit intent with mecanismo app; callers may add extras that replace it.
        return new Intent(RuntimeEnvironment.getApplication(), DetalleProyectoActivity.class)
                .putExtra("mecanismo", "app").putExtra("proyectoid", id);
    }

    /** The main screen on one of its lists (vista 2 projects, 3 classifieds). */
    private static MainActivity principal(String mecanismo, int vista) {
        // Opens MainActivity with a vista, so it shows that list instead of the featured one.
        return abrir(MainActivity.class, new Intent().putExtra("mecanismo", mecanismo).putExtra("vista", vista));
    }

    /** Taps Info on a row of that list: the detail's intent, built by the list. */
    private static Intent info(int vista, int posicion) throws Exception {
        MainActivity principal = principal("app", vista);
        // Waits for the row; its Info button then starts the detail the list builds.
        fila(principal, posicion).findViewById(R.id.btnInfo).performClick();
        return siguiente(principal);
    }

    private static View fila(MainActivity principal, int posicion) throws Exception {
        RecyclerView filas = (RecyclerView) principal.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame).getView().findViewById(R.id.contenedorInmuebles);
        // Waits until the list inside the current fragment has that row.
        esperarFilas(filas, posicion + 1);
        return fila(filas, posicion);
    }

    private boolean guardado(String email, int id) throws Exception {
        // Searches the backend's raw JSON for this content id among the person's app favourites.
        return consultar("favorito/" + email + "/app/inmuebles").contains("\"idcontenido\":" + id);
    }

    private static SliderAdapter galeria(DetalleProyectoActivity detalle) {
        ViewPagerEx pager = (ViewPagerEx) detalle.findViewById(R.id.daimajia_slider_viewpager);
        // The slider wraps its adapter in InfinitePagerAdapter. The result is null until the
        // gallery is set, which slides counts as zero.
        return pager.getAdapter() == null ? null : ((InfinitePagerAdapter) pager.getAdapter()).getRealAdapter();
    }

    private static int slides(DetalleProyectoActivity detalle) {
        return galeria(detalle) == null ? 0 : galeria(detalle).getCount();
    }
}
