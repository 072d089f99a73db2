/*
 * Shows the terms-and-conditions HTML, taken from a string resource, in a JavaScript-enabled
 * WebView under a toolbar with the up arrow enabled. The hardware back key does not simply pop
 * this screen: it starts MainActivity explicitly and passes back the mecanismo value this activity
 * received when it was launched.
 */
package garverex.com.construoferta;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class PoliticasActivity extends AppCompatActivity {
    /**
     * Read from the launching intent and handed back to MainActivity on back. It stays null when
     * the intent has no extras at all, because the "app" default only applies when a Bundle exists
     * but lacks the key.
     */
    private String mecanismo;
    private WebView politicas;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_politicas);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        politicas = (WebView) findViewById(R.id.Webviewpoliticas);
        //mecanismo
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mecanismo = extras.getString("mecanismo","app");
        }
        WebSettings webSettings = politicas.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The markup is rendered as UTF-8 text/html with no base URL and no history URL.
        politicas.loadDataWithBaseURL(null, getResources().getString(R.string.terminosycondiciones), "text/html", "UTF-8", null);
        politicas.setVerticalScrollBarEnabled(true);
        politicas.setHorizontalScrollBarEnabled(true);
    }
    //controlar boton back
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean respuesta;
        // Back starts a new MainActivity instead of popping the stack, and finish() then removes
        // this screen so it is not returned to. Returning true consumes the key so the default
        // back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent irPrincipal = new Intent(PoliticasActivity.this, MainActivity.class);
            irPrincipal.putExtra("mecanismo",mecanismo);
            startActivity(irPrincipal);
            finish();
            respuesta = true;
        }else{
            respuesta = super.onKeyDown(keyCode, event);
        }
        return respuesta;
    }
}
