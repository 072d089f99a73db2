/*
 * Exercises the login screen against the backend server run by PruebaConServidor. It covers four
 * cases: guest entry, account sign-in, form validation with a wrong password, and skipping the
 * form when a session is already stored. Each test opens LoginActivity with the inherited abrir,
 * acts on its views, then reads the activity it started through siguiente. Where it matters, the
 * test also reads the stored session through SessionManagment. Responses arrive asynchronously, so
 * every assertion on server results is preceded by esperar or esperarFilas.
 */
package garverex.com.construoferta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import garverex.com.construoferta.Modelo.Person;
import garverex.com.construoferta.Utilidades.SessionManagment;

public class InicioSesionTest extends PruebaConServidor {

    @Test
    public void guestReachesTheHomeScreenWithItsListsAndTheGuestHeader() throws Exception {
        LoginActivity login = abrir(LoginActivity.class, new Intent());
        login.findViewById(R.id.btnInvitado).performClick();
        // The guest button starts MainActivity with the "mecanismo" extra "anonimo". That same
        // intent is then used to open MainActivity, so the home screen is built exactly as the
        // guest would reach it.
        Intent main = siguiente(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("anonimo", main.getStringExtra("mecanismo"));

        MainActivity principal = abrir(MainActivity.class, main);
        Fragment inicio = principal.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(inicio instanceof DestacadosFragment);
        // The three home lists fill asynchronously, so each is awaited before asserting. The
        // classifieds list must settle at exactly six rows from the server data.
        esperarFilas((RecyclerView) inicio.getView().findViewById(R.id.contenedorProyectos), 1);
        RecyclerView clasificados = (RecyclerView) inicio.getView().findViewById(R.id.contenedorClasificados);
        esperarFilas(clasificados, 6);
        assertEquals(6, clasificados.getAdapter().getItemCount());
        esperarFilas((RecyclerView) inicio.getView().findViewById(R.id.contenedorMateriales), 1);
        NavigationView drawer = (NavigationView) principal.findViewById(R.id.navview);
        // The drawer header's username label shows "Invitado" for the guest rather than an account
        // name.
        assertEquals("Invitado", ((TextView) drawer.getHeaderView(0).findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void appAccountSignsInThroughTheBackendAndIsStored() throws Exception {
        final LoginActivity login = abrir(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.txtEmail)).setText("ana@correo.example");
        ((EditText) login.findViewById(R.id.txtClave)).setText("clave123");
        login.findViewById(R.id.btnIngresar).performClick();
        // Sign-in is answered asynchronously. The login activity finishing is the signal that the
        // backend accepted the credentials and the next screen was started.
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals("app", siguiente(login).getStringExtra("mecanismo"));
        // The session is read back from storage to prove the email and the "app" mechanism were
        // persisted, not only passed along in the intent.
        Person persona = new SessionManagment().GetPersonSession(login);
        assertEquals("ana@correo.example", persona.Email);
        assertEquals("app", persona.mecanismo);
    }

    @Test
    public void wrongPasswordIsToldAndEmptyFieldIsNotSent() throws Exception {
        LoginActivity login = abrir(LoginActivity.class, new Intent());
        EditText clave = (EditText) login.findViewById(R.id.txtClave);
        ((EditText) login.findViewById(R.id.txtEmail)).setText("ana@correo.example");
        // With the password empty, the click only sets an error on the password field. No dialog
        // appears, which shows no request was sent.
        login.findViewById(R.id.btnIngresar).performClick();
        assertNotNull(clave.getError());
        assertNull(ShadowDialog.getLatestDialog());

        clave.setText("otra");
        login.findViewById(R.id.btnIngresar).performClick();
        // A rejected password is reported as an AlertDialog once the server answers, so the test
        // waits for that dialog before checking the outcome.
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog;
            }
        });
        // After the rejection no activity was started and no username was stored.
        assertNull(siguiente(login));
        assertEquals("", new SessionManagment().GetSessionUsername(login));
    }

    @Test
    public void storedSessionSkipsTheFormUnlessLoginIsRequested() {
        // A stored "app" session makes LoginActivity go straight to MainActivity without showing
        // the form.
        sesion("Ana", "ana@correo.example", "3001234567", "app");
        LoginActivity directo = abrir(LoginActivity.class, new Intent());
        assertEquals(MainActivity.class.getName(), siguiente(directo).getComponent().getClassName());

        // The "loginre" extra set to true forces the form even with a stored session. In that case
        // nothing is started and the email field exists.
        LoginActivity pedido = abrir(LoginActivity.class, new Intent().putExtra("loginre", true));
        assertNull(siguiente(pedido));
        assertNotNull(pedido.findViewById(R.id.txtEmail));
    }
}
