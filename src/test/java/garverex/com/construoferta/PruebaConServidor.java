/*
 * Base for Robolectric tests that drive the app's screens against a live HTTP backend. Before each
 * test it starts BackendServer on a free loopback port and publishes that base URL in the system
 * property "servidor"; after the test it stops the server. A queue listener counts the app's
 * Volley requests in flight, so esperarPeticiones and antesDeLaRespuesta can run the main looper
 * until every answer has arrived. The other helpers lay out RecyclerView rows and rebind them as
 * scrolling would. They also read texts and drawables, open activities and fetch the intent an
 * activity started.
 */
package garverex.com.construoferta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import garverex.com.construoferta.Utilidades.SessionManagment;

/** Each test gets a fresh backend stand-in on a free loopback port, which the app's requests reach. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaConServidor {

    protected BackendServer servidor;
    /**
     * Requests queued minus requests finished. It is atomic because the queue's listener may be
     * reached from threads other than the test's.
     */
    private final AtomicInteger enCurso = new AtomicInteger();

    @Before
    public void arrancarServidor() throws Exception {
        // Port 0 lets the system choose a free port, which getPort then reads back.
        servidor = BackendServer.start(0);
        System.setProperty("servidor", "http://127.0.0.1:" + servidor.getPort());
    }

    @After
    public void pararServidor() {
        servidor.stop();
    }

    /** What the backend stand-in answers to GET /api/v1/ + ruta, read straight from it. */
    protected String consultar(String ruta) throws Exception {
        URL url = new URL("http://127.0.0.1:" + servidor.getPort() + "/api/v1/" + ruta);
        try (Scanner s = new Scanner(url.openStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /** Runs the main looper until the condition holds (the app's Volley answers arrive on it). */
    protected static void esperar(Callable<Boolean> condicion) throws Exception {
        // A 15-second wall-clock limit. Each round idles the looper, checks the condition, then
        // sleeps 20 ms so network threads can finish.
        long limite = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.call()) {
                return;
            }
            if (System.currentTimeMillis() > limite) {
                throw new AssertionError("the condition never held");
            }
            Thread.sleep(20);
        }
    }

    /** Counts the app's requests that are queued and not yet finished. */
    @Before
    public void contarPeticiones() {
        // JUnit sets no order between this method and arrancarServidor; this one does not need the
        // server.
        AppController.getInstance().getRequestQueue().addRequestEventListener((peticion, evento) -> {
            if (evento == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                enCurso.incrementAndGet();
            } else if (evento == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                enCurso.decrementAndGet();
            }
        });
    }

    /** Runs the main looper until every request the app sent has its answer. */
    protected void esperarPeticiones() throws Exception {
        // Returns at once when nothing was queued.
        esperar(() -> enCurso.get() == 0);
    }

    /**
     * Runs the steps with the app's requests held back, so that their answers come only after them
     * (e.g. after a screen was left), then lets the requests go and waits for every answer.
     */
    protected void antesDeLaRespuesta(Runnable pasos) throws Exception {
        RequestQueue cola = AppController.getInstance().getRequestQueue();
        // Stopping halts the dispatchers, so requests queued by pasos stay in the queue until
        // start, though they are already counted.
        cola.stop();
        pasos.run();
        cola.start();
        esperarPeticiones();
    }

    protected static void esperarFilas(final RecyclerView lista, final int filas) throws Exception {
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                // Uses >= so the wait ends once at least that many rows exist; a null adapter
                // counts as not ready.
                return lista.getAdapter() != null && lista.getAdapter().getItemCount() >= filas;
            }
        });
    }

    /** Stores a signed-in person as the login screen does. */
    protected static void sesion(String nombre, String email, String movil, String mecanismo) {
        SessionManagment sesion = new SessionManagment();
        sesion.SetPerson(nombre, "", email, movil, mecanismo, AppController.getInstance());
        // With an empty e-mail the name becomes the session key, so sesion("x", "", ...) stores
        // the key "x".
        sesion.createSession(email.isEmpty() ? nombre : email, AppController.getInstance());
    }

    /** Lays the list out so that its row views exist, and gives the row at that position. */
    protected static View fila(RecyclerView lista, int posicion) {
        shadowOf(Looper.getMainLooper()).idle();
        // A 6000 px square, measured and laid out exactly, so rows are bound up to that size and
        // findViewHolderForAdapterPosition can find them.
        int grande = View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY);
        lista.measure(grande, grande);
        lista.layout(0, 0, 6000, 6000);
        return lista.findViewHolderForAdapterPosition(posicion).itemView;
    }

    /** Binds the row that shows one position to the item at another, as scrolling reuses a row, and gives it. */
    @SuppressWarnings("unchecked")
    protected static View reusar(RecyclerView lista, int de, int a) {
        fila(lista, de);
        RecyclerView.ViewHolder fila = lista.findViewHolderForAdapterPosition(de);
        // Binds straight through the adapter without recycling, so the holder of position de now
        // shows item a. For example, reusar(lista, 0, 3) gives row 0's view showing item 3.
        lista.getAdapter().onBindViewHolder(fila, a);
        return fila.itemView;
    }

    protected static String texto(View vista) {
        return ((TextView) vista).getText().toString();
    }

    protected static String texto(View raiz, int id) {
        return texto(raiz.findViewById(id));
    }

    /** The drawable resource an image shows (a heart: R.drawable.heart or heart_red). */
    protected static int dibujo(ImageView imagen) {
        // Reads the resource id that Robolectric's shadow recorded when the drawable was loaded.
        return shadowOf(imagen.getDrawable()).getCreatedFromResId();
    }

    protected static <T extends Activity> T abrir(Class<T> pantalla, Intent intent) {
        // setup runs create, start, post-create, resume, visible and post-resume.
        return Robolectric.buildActivity(pantalla, intent).setup().get();
    }

    protected static Intent siguiente(Activity desde) {
        // Each call consumes that intent, so a second call gives the next started activity, or
        // null.
        return shadowOf(desde).getNextStartedActivity();
    }
}
