/*
 * UI tests of the property search screens against the test backend of PruebaConServidor, run as a
 * guest unless a test signs someone in. Spinners and result lists fill asynchronously. So elegir
 * waits for an entry to appear and be selected, buscar presses Buscar and waits for a new adapter,
 * and idEn reads an item's id from the detail intent its Info button starts.
 */
package garverex.com.construoferta;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import garverex.com.construoferta.Modelo.Inmueble;

public class BuscadorTest extends PruebaConServidor {

    @Before
    public void invitado() {
        // Guest session with mecanismo anonimo before every test; a test may replace it, as the
        // favourites test does.
        sesion("Invitado", "", "", "anonimo");
    }

    @Test
    public void searchFromTiposListsTheMatchesAndOpensTheDetail() throws Exception {
        TiposActivity tipos = abrir(TiposActivity.class,
                new Intent().putExtra("tipo", 1).putExtra("mecanismo", "anonimo"));
        // Choosing the house option in TiposActivity must reach the searcher as clase 2.
        tipos.findViewById(R.id.rcasa).performClick();
        tipos.findViewById(R.id.btnSiguiente).performClick();
        Intent irBuscador = siguiente(tipos);
        assertEquals(2, irBuscador.getIntExtra("clase", 0));

        miniBuscadorActivity buscador = abrir(miniBuscadorActivity.class, irBuscador);
        // Envigado is picked first, so the barrio spinner reloads with Envigado's barrios before
        // Zúñiga is chosen.
        elegir(buscador.findViewById(R.id.lstMunicipios), "Envigado");
        elegir(buscador.findViewById(R.id.lstBarrios), "Zúñiga");
        elegir(buscador.findViewById(R.id.lstEstrato), "6");
        RecyclerView lista = buscar(buscador.findViewById(android.R.id.content));
        // Casa en Zúñiga 202 (estrato 6); 206 in the same barrio is estrato 4
        assertEquals(1, lista.getAdapter().getItemCount());
        assertEquals("Se Encontraron 1 resultados", texto(buscador.findViewById(R.id.txtContador)));

        fila(lista, 0).findViewById(R.id.btnInfo).performClick();
        Intent detalle = siguiente(buscador);
        assertEquals(DetalleProyectoActivity.class.getName(), detalle.getComponent().getClassName());
        assertEquals(202, ((Inmueble) detalle.getSerializableExtra("proyecto")).Id);
    }

    @Test
    public void anotherMunicipioDropsTheBarrioOfThePreviousOne() throws Exception {
        miniBuscadorActivity buscador = abrir(miniBuscadorActivity.class,
                new Intent().putExtra("tipo", 2).putExtra("mecanismo", "anonimo").putExtra("clase", 2));
        Spinner barrios = buscador.findViewById(R.id.lstBarrios);
        elegir(buscador.findViewById(R.id.lstMunicipios), "Medellín");
        elegir(barrios, "Laureles");
        elegir(buscador.findViewById(R.id.lstMunicipios), "Envigado");
        esperar(() -> barrios.getCount() == 3);
        assertEquals("Todos", barrios.getSelectedItem());
        // every house in Envigado, new and used: 103, 202, 206
        assertEquals(3, buscar(buscador.findViewById(android.R.id.content)).getAdapter().getItemCount());
    }

    @Test
    public void viviendaSearchFiltersByPropertyTypeTenureAndMunicipio() throws Exception {
        MainActivity principal = abrir(MainActivity.class, new Intent().putExtra("mecanismo", "anonimo"));
        ((NavigationView) principal.findViewById(R.id.navview)).getMenu().performIdentifierAction(R.id.linkBuscador, 0);
        esperar(() -> principal.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof buscadorViviendaFragment);
        Fragment buscador = principal.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        View vista = buscador.getView();

        elegir(vista.findViewById(R.id.lstTipoInmuebles), "Apartamento");
        elegir(vista.findViewById(R.id.lstMunicipios), "Envigado");
        elegir(vista.findViewById(R.id.lstBarrios), "El Esmeraldal");
        // Picking Medellín after an Envigado barrio must reload Medellín's four barrio entries and
        // drop El Esmeraldal.
        elegir(vista.findViewById(R.id.lstMunicipios), "Medellín");
        esperar(() -> ((Spinner) vista.findViewById(R.id.lstBarrios)).getCount() == 4);
        RecyclerView lista = buscar(vista); // Nuevos: the projects 101, 102 and 104
        assertEquals("Se Encontraron 3 resultados", texto(vista.findViewById(R.id.txtContador)));
        assertEquals(3, lista.getAdapter().getItemCount());

        // After the fab, choosing Usados in lstTipos switches the same filters to used listings.
        vista.findViewById(R.id.fab).performClick();
        elegir(vista.findViewById(R.id.lstTipos), "Usados");
        lista = buscar(vista); // the classified 201; 205 in Medellín is a Local
        assertEquals(1, lista.getAdapter().getItemCount());
        assertEquals(201, idEn(lista, 0));
    }

    @Test
    public void aSavedProjectHasARedHeartInTheResults() throws Exception {
        sesion("Luis Pérez", "luis@correo.example", "3109876543", "app");
        miniBuscadorActivity buscador = abrir(miniBuscadorActivity.class,
                new Intent().putExtra("tipo", 0).putExtra("mecanismo", "app").putExtra("clase", 1));
        elegir(buscador.findViewById(R.id.lstMunicipios), "Medellín");
        elegir(buscador.findViewById(R.id.lstBarrios), "El Poblado");
        RecyclerView lista = buscar(buscador.findViewById(android.R.id.content));
        assertEquals(101, idEn(lista, 0)); // Torres del Parque, among Luis's favourites
        // Waited for rather than asserted, since the row may be drawn before its heart changes to
        // red.
        esperar(() -> dibujo((ImageView) fila(lista, 0).findViewById(R.id.favorito)) == R.drawable.heart_red);
    }

    /** Picks the entry with that text, once the spinner has it, and lets its listener run. */
    private static void elegir(View vista, String texto) throws Exception {
        Spinner lista = (Spinner) vista;
        // The spinner may still be loading. Selecting without animation and then waiting for the
        // selected item lets the selection listener run before the next step.
        esperar(() -> posicion(lista, texto) >= 0);
        lista.setSelection(posicion(lista, texto), false);
        esperar(() -> texto.equals(lista.getSelectedItem()));
    }

    private static int posicion(Spinner lista, String texto) {
        for (int i = 0; i < lista.getCount(); i++) {
            if (texto.equals(lista.getItemAtPosition(i))) return i;
        }
        // Returns -1 when no entry equals the text; entries are compared with equals, so they must
        // be these exact strings.
        return -1;
    }

    /** Presses Buscar in the form and waits for the answer's list. */
    private static RecyclerView buscar(View raiz) throws Exception {
        RecyclerView lista = raiz.findViewById(R.id.contenedorProyectos);
        RecyclerView.Adapter antes = lista.getAdapter();
        raiz.findViewById(R.id.btnBuscador).performClick();
        // Relies on each search installing a new adapter; comparing identity tells the new results
        // from the old list.
        esperar(() -> lista.getAdapter() != antes);
        return lista;
    }

    private static int idEn(RecyclerView lista, int posicion) {
        fila(lista, posicion).findViewById(R.id.btnInfo).performClick();
        // The row's context is the screen hosting the list, whose next started intent is the
        // detail.
        Intent detalle = siguiente((android.app.Activity) lista.getContext());
        return ((Inmueble) detalle.getSerializableExtra("proyecto")).Id;
    }
}
