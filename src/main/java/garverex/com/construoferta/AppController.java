/*
 * Application subclass that keeps a static handle to itself and one lazily built Volley request
 * queue for the whole app. Its HTTP stack passes every URL through servidor, so when that system
 * property is set, all requests go to that host with their original path. Both addToRequestQueue
 * variants tag each request before queueing it.
 */
package garverex.com.construoferta;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        // Null until onCreate has run.
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack() {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    return super.createConnection(new URL(servidor(url.toString())));
                }
            });
        }
        return mRequestQueue;
    }

    // con la propiedad "servidor" (p. ej. http://127.0.0.1:8080) toda peticion va a ese servidor, con la misma ruta
    static String servidor(String url) {
        String base = System.getProperty("servidor");
        if (TextUtils.isEmpty(base)) {
            return url;
        }
        int inicioRuta = url.indexOf('/', url.indexOf("://") + 3);
        return base + (inicioRuta < 0 ? "" : url.substring(inicioRuta));
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to the class-name TAG.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void clear(Context context) {
        getRequestQueue().getCache().clear();
    }
}
