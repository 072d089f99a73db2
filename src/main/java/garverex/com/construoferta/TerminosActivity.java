/*
 * Shows the terms and conditions, kept as HTML in a string resource, in a WebView with JavaScript
 * enabled. Both the hardware Back key and the toolbar Up button start MainActivity with the
 * "mecanismo" extra this screen received, and then finish this screen.
 */
package garverex.com.construoferta;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

public class TerminosActivity extends AppCompatActivity {

    private WebView terminos;

    TextView txtterminos;

    private String mecanismo;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        MultiDex.install(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminos);
        /*Toolbar*/
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        terminos = (WebView)findViewById(R.id.WebviewTerminos);

        txtterminos = (TextView)findViewById(R.id.txtTerminos);
        txtterminos.setTextColor(getResources().getColor(R.color.white));

        /*Bundle con datos*/
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // Without this key the value defaults to "app". With no extras at all, mecanismo stays
            // null and null is passed on to MainActivity.
            mecanismo = bundle.getString("mecanismo","app");
        }

        // Javascript inabled on webview
        WebSettings webSettings = terminos.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The HTML comes from a string resource and is read as UTF-8. Because the base URL is
        // null, relative links in it have no base to resolve against.
        terminos.loadDataWithBaseURL(null,getResources().getString(R.string.terminosycondiciones),"text/html", "UTF-8", null);

        terminos.setVerticalScrollBarEnabled(true);
        terminos.setHorizontalScrollBarEnabled(true);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts a new MainActivity and closes this screen, so it does not stay on the stack
        // beneath it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent irPrincipal = new Intent(TerminosActivity.this, MainActivity.class);
            irPrincipal.putExtra("mecanismo",mecanismo);
            startActivity(irPrincipal);
            finish();
            return true;
        }
        else {
            return super.onKeyDown(keyCode,event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up repeats the Back handling in onKeyDown, so the two paths need to be changed
                // together.
                Intent irPrincipal = new Intent(TerminosActivity.this, MainActivity.class);
                irPrincipal.putExtra("mecanismo",mecanismo);
                startActivity(irPrincipal);
                finish();
                return true;
        }
        // Menu items other than Home fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
