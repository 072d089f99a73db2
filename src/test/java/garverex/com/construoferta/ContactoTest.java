/*
 * Tests the contact form reached from a project detail. A signed-in person's form is prefilled,
 * and submitting it reaches the backend with the project id. An empty or invalid form is refused
 * field by field, and nothing is sent.
 */
package garverex.com.construoferta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ContactoTest extends PruebaConServidor {

    @Test
    public void signedInPersonSendsTheFormFromTheDetailAndTheBackendKeepsIt() throws Exception {
        sesion("Ana Gómez", "ana@correo.example", "3001234567", "app");
        final DetalleProyectoActivity detalle = abrir(DetalleProyectoActivity.class,
                new Intent().putExtra("mecanismo", "app").putExtra("proyectoid", 101));
        esperar(() -> ((TextView) detalle.findViewById(R.id.txtName)).getText().length() > 0);
        detalle.findViewById(R.id.btnContactar).performClick();
        // The detail's Contactar button starts ContactoActivity; the test opens it with that same
        // intent, so it carries the project.
        final ContactoActivity contacto = abrir(ContactoActivity.class, siguiente(detalle));

        assertEquals("Ana Gómez", campo(contacto, R.id.txtNombrePersona).getText().toString());
        assertEquals("ana@correo.example", campo(contacto, R.id.txtRegEmail).getText().toString());
        campo(contacto, R.id.txtCelular).setText("3001234567");
        campo(contacto, R.id.txtAsunto).setText("Quiero visitar la sala de ventas");
        contacto.findViewById(R.id.btnRegistro).performClick();
        // Waits for both the stored contact and the confirmation AlertDialog, since both arrive
        // after the request completes.
        esperar(() -> servidor.getContactos().size() == 1 && ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);

        JSONObject enviado = servidor.getContactos().get(0);
        assertEquals("Ana Gómez", enviado.getString("nombre"));
        assertEquals("ana@correo.example", enviado.getString("email"));
        assertEquals("3001234567", enviado.getString("celular"));
        assertEquals("Quiero visitar la sala de ventas", enviado.getString("asunto"));
        // The project id travels as text, here 101.
        assertEquals("101", enviado.getString("idInmueble"));
        TextView mensaje = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(mensaje.getText().toString().startsWith("Muchas gracias por contactarnos"));
    }

    @Test
    public void eachMissingOrMalformedFieldIsRefusedWithItsMessageAndNothingIsSent() throws Exception {
        ContactoActivity contacto = abrir(ContactoActivity.class, new Intent());
        // field to fill before the next try, the value, then the field refused and its message
        Object[][] pasos = {
                {null, null, R.id.txtNombrePersona, "Campo Requerido"},
                {R.id.txtNombrePersona, "Pedro Páez", R.id.txtRegEmail, "Campo Requerido"},
                {R.id.txtRegEmail, "pedro@correo", R.id.txtRegEmail, "Ingrese un email válido"},
                {R.id.txtRegEmail, "pedro@correo.example", R.id.txtCelular, "Campo Requerido"},
                {R.id.txtCelular, "300123456", R.id.txtCelular, "El Celular debe ser mínimo de 10 caracteres"},
                {R.id.txtCelular, "3001234567", R.id.txtAsunto, "Campo Requerido"},
        };
        for (Object[] paso : pasos) {
            if (paso[0] != null) {
                // Clearing the old error first keeps a stale message from satisfying the next
                // assertion.
                campo(contacto, (Integer) paso[0]).setError(null);
                campo(contacto, (Integer) paso[0]).setText((String) paso[1]);
            }
            contacto.findViewById(R.id.btnRegistro).performClick();
            // Runs pending main-thread work, so the click's validation has finished before the
            // error is read.
            shadowOf(Looper.getMainLooper()).idle();
            // String.valueOf turns a missing error into "null", so a field that was not refused
            // fails with a readable mismatch.
            assertEquals(paso[3], String.valueOf(campo(contacto, (Integer) paso[2]).getError()));
            // No dialog may appear while a field is refused.
            assertNull(ShadowDialog.getLatestDialog());
        }
        // The backend recorded no contact from any of the refused tries.
        assertTrue(servidor.getContactos().isEmpty());
    }

    private static TextView campo(ContactoActivity contacto, int id) {
        return (TextView) contacto.findViewById(id);
    }
}
