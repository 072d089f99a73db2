/*
 * Covers PerfilActivity and its three tabs, account, favourites and notification settings, backed
 * by the test backend. pagina selects a tab, runs the main looper and returns the fragment of the
 * wanted class, so each test reaches a tab's views only through it; mensaje reads whatever alert
 * is showing and is how backend answers are checked. abrirPerfil builds the profile from the
 * person held in the session, so sesion must run first. Two tests also check, through
 * antesDeLaRespuesta, that leaving a tab before the backend answers is handled.
 */
package garverex.com.construoferta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import garverex.com.construoferta.Modelo.Person;
import garverex.com.construoferta.Utilidades.SessionManagment;

public class PerfilTest extends PruebaConServidor {

    @Test
    public void profileOpensFromTheBottomBarAndSavesNameAndMobileIntoTheSession() throws Exception {
        sesion("Luis Pérez", "luis@correo.example", "3109876543", "app");
        MainActivity principal = abrir(MainActivity.class, new Intent().putExtra("mecanismo", "app"));
        principal.findViewById(R.id.btnperfil).performClick();
        Intent intent = siguiente(principal);
        assertEquals(PerfilActivity.class.getName(), intent.getComponent().getClassName());

        PerfilActivity perfil = abrir(PerfilActivity.class, intent);
        // Tab 0 is the account page; the email shown there comes from the stored session.
        View cuenta = pagina(perfil, 0, CuentaFragment.class).getView();
        assertEquals("luis@correo.example", ((TextView) cuenta.findViewById(R.id.cuentaMail)).getText().toString());
        ((EditText) cuenta.findViewById(R.id.cuentaNombre)).setText("Luis Pérez Rojas");
        EditText celular = (EditText) cuenta.findViewById(R.id.cuentaCelular);
        // Nine digits are refused before any request and marked as an error on the field; the ten
        // digits set next pass.
        celular.setText("320000000");
        cuenta.findViewById(R.id.btnUpdate).performClick();
        assertNotNull(celular.getError());

        celular.setText("3200000000");
        cuenta.findViewById(R.id.btnUpdate).performClick();
        // The success alert appears only once the backend answers, so the test waits for it.
        esperar(() -> mensaje() != null);
        assertEquals("La información se ha cambiado Correctamente.", mensaje());
        // The saved name and mobile are written into the session, not only shown on screen.
        Person persona = new SessionManagment().GetPersonSession(principal);
        assertEquals("Luis Pérez Rojas", persona.Nombre);
        assertEquals("3200000000", persona.movil);

        ((EditText) cuenta.findViewById(R.id.cuentaNombre)).setText("Luis Rojas");
        // The click is made and the tab changed before the answer arrives; the session must still
        // get the new name even though the account page has been let go.
        antesDeLaRespuesta(() -> {
            cuenta.findViewById(R.id.btnUpdate).performClick();
            ((ViewPager) perfil.findViewById(R.id.pager)).setCurrentItem(2, false); // the account tab is let go
        });
        assertEquals("Luis Rojas", new SessionManagment().GetPersonSession(principal).Nombre);
    }

    @Test
    public void passwordChangeRefusesAWrongCurrentPasswordThenSendsToTheLoginWhereOnlyTheNewOneWorks() throws Exception {
        sesion("Ana Gómez", "ana@correo.example", "3001234567", "app");
        PerfilActivity perfil = abrirPerfil();
        View cuenta = pagina(perfil, 0, CuentaFragment.class).getView();
        // The password section is shown for an account whose mechanism is "app".
        assertEquals(View.VISIBLE, cuenta.findViewById(R.id.lycambiarclave).getVisibility());
        ((EditText) cuenta.findViewById(R.id.txtclaveactual)).setText("otra");
        ((EditText) cuenta.findViewById(R.id.txtclavenueva)).setText("nueva456");
        cuenta.findViewById(R.id.btnNormal).performClick();
        esperar(() -> mensaje() != null);
        assertEquals("Los datos suministrados son incorrectos", mensaje());
        // A refused current password keeps the user on the profile, so no activity is started.
        assertNull(siguiente(perfil));

        ((EditText) cuenta.findViewById(R.id.txtclaveactual)).setText("clave123");
        cuenta.findViewById(R.id.btnNormal).performClick();
        // The wait names the success text, because the earlier error alert may still be the latest
        // dialog.
        esperar(() -> "La clave se ha cambiado Correctamente.".equals(mensaje()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = siguiente(perfil);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("loginre", false));
        // The session email is emptied before the login opens.
        assertEquals("", new SessionManagment().GetPersonSession(perfil).Email);

        LoginActivity login = abrir(LoginActivity.class, intent);
        // The old password is now rejected by the backend, and only the new one finishes the
        // login.
        ingresar(login, "clave123");
        assertEquals("El correo o la clave son incorrectos", mensaje());
        ingresar(login, "nueva456");
        assertTrue(login.isFinishing());
    }

    @Test
    public void favouritesListTheSavedItemsAndASavedProjectOpensItsDetail() throws Exception {
        sesion("Luis Pérez", "luis@correo.example", "3109876543", "app");
        PerfilActivity perfil = abrirPerfil();
        // Tab 1 lists the favourites in a RecyclerView.
        RecyclerView lista = (RecyclerView) pagina(perfil, 1, DeseosFragment.class).getView()
                .findViewById(R.id.contenedorDeseos);
        esperarFilas(lista, 3);
        // Rows are bound at layout time, so the first holder may not exist yet even after three
        // items are counted.
        esperar(() -> lista.findViewHolderForAdapterPosition(0) != null);
        assertEquals(3, lista.getAdapter().getItemCount());
        View fila = lista.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Torres del Parque", ((TextView) fila.findViewById(R.id.nombreDeseo)).getText().toString());
        // Each row shows its name and the kind of item it is.
        assertEquals("proyectos", ((TextView) fila.findViewById(R.id.tipo)).getText().toString());

        fila.performClick();
        Intent detalle = siguiente(perfil);
        assertEquals(DetalleProyectoActivity.class.getName(), detalle.getComponent().getClassName());
        // Unlike the map, which sends the whole project, a favourite sends only the project id as
        // an int extra, plus the mechanism.
        assertEquals(101, detalle.getIntExtra("proyectoid", 0));
        assertEquals("app", detalle.getStringExtra("mecanismo"));

        // its view made again without onCreate (detached and attached) still lists them
        DeseosFragment deseos = pagina(perfil, 1, DeseosFragment.class);
        // commitNow runs each step at once; detaching destroys the view and attaching builds it
        // again from the same fragment instance.
        perfil.getSupportFragmentManager().beginTransaction().detach(deseos).commitNow();
        perfil.getSupportFragmentManager().beginTransaction().attach(deseos).commitNow();
        assertEquals(3, ((RecyclerView) deseos.getView().findViewById(R.id.contenedorDeseos)).getAdapter().getItemCount());
    }

    @Test
    public void notificationSwitchesAreStoredWithTheDeviceRegistrationAndShownWhenReopened() throws Exception {
        sesion("Luis Pérez", "luis@correo.example", "3109876543", "app");
        View ajustes = pagina(abrirPerfil(), 2, ConfiguracionFragment.class).getView();
        // A one-element array lets the lambda below keep the id it reads, since a lambda cannot
        // assign a local variable.
        final String[] registro = new String[1];
        // The wait needs both the device's registration id in the "gcm" preferences and a settings
        // row for it on the backend, because the switches are stored under that id.
        esperar(() -> {
            registro[0] = AppController.getInstance().getSharedPreferences("gcm", Context.MODE_PRIVATE)
                    .getString("registration_id", "");
            return !registro[0].isEmpty() && ajusteEnServidor(registro[0]) != null;
        });

        ((Switch) ajustes.findViewById(R.id.togeneral)).performClick();
        // Each switch click is checked on the backend, where a switched-on setting reads "1".
        esperar(() -> ajusteEnServidor(registro[0]).getString("generales").equals("1"));
        ((Switch) ajustes.findViewById(R.id.togclasificados)).performClick();
        esperar(() -> ajusteEnServidor(registro[0]).getString("clasificados").equals("1"));

        // A new profile reads the settings back: the two switches turned on show checked, and
        // togproyectos, never touched, stays off.
        View otraVez = pagina(abrirPerfil(), 2, ConfiguracionFragment.class).getView();
        esperar(() -> ((Switch) otraVez.findViewById(R.id.togclasificados)).isChecked());
        assertTrue(((Switch) otraVez.findViewById(R.id.togeneral)).isChecked());
        assertFalse(((Switch) otraVez.findViewById(R.id.togproyectos)).isChecked());

        PerfilActivity dejado = abrirPerfil();
        // The settings tab is opened and left at once; nothing is asserted afterwards, so the test
        // only requires that the late answer causes no failure.
        antesDeLaRespuesta(() -> {
            pagina(dejado, 2, ConfiguracionFragment.class);
            pagina(dejado, 0, CuentaFragment.class); // the settings tab is let go before the answer
        });
    }

    private static PerfilActivity abrirPerfil() {
        // The profile shows whoever sesion stored, with that person's mechanism.
        Person persona = new SessionManagment().GetPersonSession(AppController.getInstance());
        return abrir(PerfilActivity.class, new Intent().putExtra("mecanismo", persona.mecanismo).putExtra("person", persona));
    }

    /** Selects a tab and returns its fragment. */
    private static <T extends Fragment> T pagina(PerfilActivity perfil, int tab, Class<T> clase) {
        ((TabLayout) perfil.findViewById(R.id.tabs)).getTabAt(tab).select();
        // Selecting a tab posts the page change; idling lets the pager create or show the fragment
        // before the search below.
        shadowOf(Looper.getMainLooper()).idle();
        // The first fragment of the wanted class is returned.
        for (Fragment f : perfil.getSupportFragmentManager().getFragments()) {
            if (clase.isInstance(f)) {
                return clase.cast(f);
            }
        }
        // Fails the test when the tab produced no fragment of the expected class.
        throw new AssertionError("no page " + clase.getSimpleName());
    }

    /** The message of the alert on screen, or null. */
    private static String mensaje() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog or one that is not an alert counts as no message, so an earlier
        // closed alert is never read as a new answer.
        if (!(d instanceof AlertDialog) || !d.isShowing()) {
            return null;
        }
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static void ingresar(final LoginActivity login, String clave) throws Exception {
        ((EditText) login.findViewById(R.id.txtEmail)).setText("ana@correo.example");
        ((EditText) login.findViewById(R.id.txtClave)).setText(clave);
        login.findViewById(R.id.btnIngresar).performClick();
        // Waits for either outcome: the login finishing on success or an alert on failure.
        esperar(() -> login.isFinishing() || mensaje() != null);
    }

    /** This device's notification settings as the backend holds them, or null. */
    private JSONObject ajusteEnServidor(String registro) throws Exception {
        // The query combines the signed-in email, the "app" mechanism and the device id; a device
        // with no stored settings gets an empty list.
        JSONArray ajustes = new JSONObject(consultar("notificacion/luis@correo.example/app/" + registro))
                .getJSONArray("notificaciones");
        // Only the first entry is read; an empty list gives null, which the waits treat as not yet
        // stored.
        return ajustes.length() == 0 ? null : ajustes.getJSONObject(0);
    }
}
