/*
 * Follows a push message from its broadcast to GCMIntentService, to the notification the service
 * posts and to the NotificacionesActivity that notification opens, including the fallback texts
 * used when the message lacks a title or link. recibir runs the service directly on an intent and
 * expects exactly one notification, so each test relies on starting with none posted.
 */
package garverex.com.construoferta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificacionesTest extends PruebaConServidor {

    @Test
    public void pushMessagePostsANotificationThatOpensTheMessageAndItsLink() {
        // The message fields travel as the "msg", "title" and "link" extras of a receive intent.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "Torres del Parque abre ventas")
                .putExtra("title", "Nuevo proyecto").putExtra("link", "http://www.portal.example/proyectos/101");
        AppController.getInstance().sendBroadcast(push);
        // Delivers the broadcast so its receiver can start the service before the started service
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent servicio = shadowOf(AppController.getInstance()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), servicio.getComponent().getClassName());

        // The service is run on the intent it was started with, because a started service is only
        // recorded here, not executed.
        Notification aviso = recibir(servicio);
        assertEquals("Torres del Parque abre ventas", aviso.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The screen is built from the intent saved in the notification's content intent, the same
        // one a tap would deliver.
        NotificacionesActivity pantalla = abrir(NotificacionesActivity.class, shadowOf(aviso.contentIntent).getSavedIntent());
        assertEquals("Nuevo proyecto", texto(pantalla, R.id.notTitulo));
        assertEquals("Torres del Parque abre ventas", texto(pantalla, R.id.notMensaje));
        assertEquals("http://www.portal.example/proyectos/101", texto(pantalla, R.id.notLink));
        pantalla.findViewById(R.id.notLink).performClick();
        Intent web = siguiente(pantalla);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.portal.example/proyectos/101", web.getDataString());
    }

    @Test
    public void messageWithoutTitleOrLinkShowsTheDefaults() {
        // An empty link is treated like a missing one and replaced by the default portal address,
        // just as the missing title becomes "titulo".
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "Hola").putExtra("link", "");
        NotificacionesActivity pantalla = abrir(NotificacionesActivity.class,
                shadowOf(recibir(push).contentIntent).getSavedIntent());
        assertEquals("titulo", texto(pantalla, R.id.notTitulo));
        assertEquals("Hola", texto(pantalla, R.id.notMensaje));
        assertEquals("http://www.portal.example", texto(pantalla, R.id.notLink));

        // With no extras at all every field shows its default, including "mensaje" for the text.
        NotificacionesActivity sinDatos = abrir(NotificacionesActivity.class, new Intent());
        assertEquals("titulo", texto(sinDatos, R.id.notTitulo));
        assertEquals("mensaje", texto(sinDatos, R.id.notMensaje));
        assertEquals("http://www.portal.example", texto(sinDatos, R.id.notLink));
    }

    /** Runs the service on the message and returns the one notification it posts. */
    private static Notification recibir(Intent mensaje) {
        // onHandleIntent is called by hand after create, so the notification is posted before the
        // manager is read.
        Robolectric.buildIntentService(GCMIntentService.class, mensaje).create().get().onHandleIntent(mensaje);
        NotificationManager avisos = (NotificationManager) AppController.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> todos = shadowOf(avisos).getAllNotifications();
        // Exactly one must be posted; none or a second one fails here.
        assertEquals(1, todos.size());
        return todos.get(0);
    }

    private static String texto(NotificacionesActivity pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }
}
