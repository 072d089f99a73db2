/*
 * Drives the project map screen under Robolectric against the test backend of PruebaConServidor.
 * The setup grants location and feeds one GPS fix, and each test then changes the filter panel and
 * reads the markers back. Markers are read as the child views of the map fragment's view, each
 * named by its content description, so marcadores, marcador and vistaMapa all depend on that
 * layout. filtrar is only used after the first answer has arrived, which is why each test first
 * waits for the one-marker result of the default 1 km filter.
 */
package garverex.com.construoferta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import garverex.com.construoferta.Modelo.Inmueble;

public class MapaTest extends PruebaConServidor {

    /**
     * Set in abrirMapa before every test; searchWithLocationRefusedAnswersWithoutMarkers replaces
     * it with a second activity opened with location denied.
     */
    private MapaProyectosActivity mapa;

    /** First use, GPS on, in El Poblado (Medellín): the map asks for location, the user allows it, a fix comes. */
    @Before
    public void abrirMapa() throws Exception {
        // The provider is switched on through the shadow before the activity is built, so the
        // screen finds GPS available when it first asks for location.
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<MapaProyectosActivity> pantalla =
                Robolectric.buildActivity(MapaProyectosActivity.class, new Intent().putExtra("mecanismo", "anonimo")).setup();
        ShadowActivity.PermissionsRequest pedido = shadowOf(pantalla.get()).getLastRequestedPermission();
        // Permissions are granted in the application shadow before the result callback runs, so
        // any check the activity makes in reaction sees them held. The result array carries two
        // grants because two permissions are expected in the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(pedido.requestedPermissions);
        pantalla.get().onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Runs the work the callback posted to the main looper, so the screen has reacted to the
        // grant before the fix is simulated below.
        shadowOf(Looper.getMainLooper()).idle();
        mapa = pantalla.get();
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(6.2000);
        aqui.setLongitude(-75.5700);
        // The fix is stamped with the current time so it reads as a fresh position.
        aqui.setTime(System.currentTimeMillis());
        shadowOf(gps).simulateLocation(aqui);
    }

    @Test
    public void markersWithinTheChosenKmOpenTheirProjectsDetail() throws Exception {
        // 1 km (the first choice): Torres del Parque at 0.3 km
        esperar(() -> marcadores().size() == 1);
        assertEquals(Arrays.asList("Torres del Parque"), marcadores());

        // 5 km: also Casas del Esmeraldal (3.9 km) and Mirador de Belén (4.9 km), not Reserva de Laureles (5.6 km)
        filtrar("5", "Todos", 900);
        assertEquals(Arrays.asList("Torres del Parque", "Casas del Esmeraldal", "Mirador de Belén"), marcadores());

        // marcador takes the child view at the index the title has in marcadores, so this click
        // reaches the Mirador de Belén marker.
        marcador("Mirador de Belén").performClick();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertEquals("Dirección: Calle 30 # 80-45", ((TextView) dialogo.findViewById(R.id.dirProy)).getText().toString());
        dialogo.findViewById(R.id.btnIrproyecto).performClick();
        Intent detalle = siguiente(mapa);
        assertEquals(DetalleProyectoActivity.class.getName(), detalle.getComponent().getClassName());
        // The detail receives the whole project as a serializable Inmueble, so its Id is read from
        // that extra rather than from a separate id extra.
        assertEquals(104, ((Inmueble) detalle.getSerializableExtra("proyecto")).Id);
    }

    @Test
    public void estratoAndPriceFiltersReplaceTheMarkers() throws Exception {
        esperar(() -> marcadores().size() == 1);
        // At 10 km all four projects named in the first test are in range, so only the estrato 4
        // filter narrows the list to one.
        filtrar("10", "4", 900);
        assertEquals(Arrays.asList("Casas del Esmeraldal"), marcadores());

        // Lowering the top price to 300 keeps two projects, in the order the marker views were
        // added to the map.
        filtrar("10", "Todos", 300);
        assertEquals(Arrays.asList("Reserva de Laureles", "Mirador de Belén"), marcadores());

        filtrar("10", "1", 900);
        assertEquals(0, marcadores().size());
        // An empty result shows the no-results text rather than leaving a blank map.
        assertEquals(View.VISIBLE, mapa.findViewById(R.id.txtNoAlianzas).getVisibility());
    }

    @Test
    public void searchWithLocationRefusedAnswersWithoutMarkers() throws Exception {
        // Denied before the second activity is built, so its own permission request finds nothing
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        mapa = abrir(MapaProyectosActivity.class, new Intent().putExtra("mecanismo", "anonimo"));
        ShadowActivity.PermissionsRequest pedido = shadowOf(mapa).getLastRequestedPermission();
        mapa.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Even the widest distance, 20 km, returns nothing because no location fix was given to
        // this activity.
        filtrar("20", "Todos", 900);
        assertEquals(0, marcadores().size());
    }

    /** Opens the filter panel, picks distance, estrato and top price, and waits for the new answer. */
    private void filtrar(String km, String estrato, int precioMaximo) throws Exception {
        mapa.findViewById(R.id.btnFiltrar).performClick();
        elegir((Spinner) mapa.findViewById(R.id.lstkms), km);
        elegir((Spinner) mapa.findViewById(R.id.lstEstrato), estrato);
        ((RangeSeekBar) mapa.findViewById(R.id.barraprecios)).setSelectedMaxValue(precioMaximo);
        // The last dialog is captured before the search starts, so the wait below needs a newer
        // dialog that has also been dismissed; checking isShowing alone could pass at once on an
        // earlier closed dialog.
        Dialog cargando = ShadowDialog.getLatestDialog();
        mapa.findViewById(R.id.btnBuscador).performClick();
        esperar(() -> ShadowDialog.getLatestDialog() != cargando && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void elegir(Spinner lista, String texto) throws Exception {
        // Every item is compared and a match is selected without animation; if no item matches,
        // the selection stays as it was and the wait below never holds.
        for (int i = 0; i < lista.getCount(); i++) {
            if (texto.equals(lista.getItemAtPosition(i))) lista.setSelection(i, false);
        }
        // The wait also covers a selection the spinner applies after this call returns.
        esperar(() -> texto.equals(lista.getSelectedItem()));
    }

    private ViewGroup vistaMapa() {
        // The children of this fragment view are treated as the markers, in the order they were
        // added.
        return (ViewGroup) mapa.getSupportFragmentManager().findFragmentById(R.id.mapAlliance).getView();
    }

    private List<String> marcadores() {
        List<String> titulos = new ArrayList<>();
        // Index i keeps the title list in the same order as the child views, which marcador relies
        // on.
        for (int i = 0; i < vistaMapa().getChildCount(); i++) {
            titulos.add(vistaMapa().getChildAt(i).getContentDescription().toString());
        }
        return titulos;
    }

    private View marcador(String titulo) {
        return vistaMapa().getChildAt(marcadores().indexOf(titulo));
    }
}
