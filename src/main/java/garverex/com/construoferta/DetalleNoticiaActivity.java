/*
 * Shows one Noticia received through the launching Intent. Its title and header image go into
 * views, and its HTML body is rendered in a WebView. When the device is online, the item's tags
 * are also fetched over HTTP and joined into one label. Both the toolbar up arrow and the back key
 * leave by starting MainActivity with the stored mecanismo and vista 1, then finishing this
 * screen. txttags is the only field the network callback writes into.
 */
package garverex.com.construoferta;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import garverex.com.construoferta.Modelo.Noticia;
import garverex.com.construoferta.Utilidades.GeneralUtilities;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetalleNoticiaActivity extends AppCompatActivity {
    TextView titleNew; //titulo de la noticia
    TextView tags; //tags asociadas a la noticia
    TextView lbltags;
    /**
     * Collects every tag name returned by ObtenerTags, starting empty, so each name is appended
     * after a dash.
     */
    String txttags  ="";
    ImageView imgNew; //imagen catabeza con titulo
    WebView htmNew; //texto con html-imagen destacada
    Noticia noticia; //elemento noticia a cargar
    /**
     * Entry mode passed back to MainActivity on exit; stays null when the Intent carries no extras
     * at all.
     */
    private String mecanismo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_noticia);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //recibe el extra de la noticia;
        Intent intent = getIntent();
        // The launcher must put a Noticia under "noticia", because its fields are read below
        // without a null check.
        noticia = (Noticia) intent.getSerializableExtra("noticia");

        //get the data from intents
        Bundle bundle=getIntent().getExtras();

        if(bundle!=null){
            // Falls back to "app" only when the extras exist but lack this key.
            mecanismo=bundle.getString("mecanismo","app");
        }

        titleNew = (TextView) findViewById(R.id.txtNew);
        titleNew.setTextColor(getResources().getColor(R.color.white));
        tags=(TextView)findViewById(R.id.tags);
        lbltags=(TextView) findViewById(R.id.lblTags);
        imgNew = (ImageView) findViewById(R.id.imgNew);
        htmNew = (WebView) findViewById(R.id.WebviewNoticia);

        //carga la info en los contenedores respectivos
        titleNew.setText(noticia.Titulo);
        // Picasso loads the image asynchronously, showing the cargador drawable meanwhile and the
        // logo if the load fails.
        Picasso.with(getApplicationContext())
                .load(noticia.Image)
                .error(R.drawable.logo)
                .placeholder(R.xml.cargador)
                .into(imgNew);
        WebSettings webSettings = htmNew.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // With a null base URL the HTML is loaded as data under about:blank, and scripts in the
        // body can run because of the setting above.
        htmNew.loadDataWithBaseURL(null, noticia.Mensaje, "text/html", "UTF-8", null);
        htmNew.setVerticalScrollBarEnabled(true);
        htmNew.setHorizontalScrollBarEnabled(true);



        // Offline, the tag caption and label are hidden rather than left empty, and no request is
        // queued.
        if (GeneralUtilities.verificaConexion(getApplicationContext())) {
            //si hay conexion se hace la carga de los tags
            ObtenerTags(noticia.Id);
        }
        else{
            lbltags.setVisibility(View.GONE);
            tags.setVisibility(View.GONE);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean response=true;
        // The up arrow gets the same exit as the back key in onKeyDown: a new MainActivity with
        // vista 1 and the saved mecanismo, then finish so this screen leaves the back stack.
        // Returning true marks the event as consumed.
        switch (item.getItemId()){
            case android.R.id.home:
                Log.d("detalle not","1");
                Intent irPrincipal = new Intent(this,MainActivity.class);
                irPrincipal.putExtra("mecanismo",mecanismo);
                irPrincipal.putExtra("vista",1);
                startActivity(irPrincipal);
                finish();

                break;
            default:
                response= super.onOptionsItemSelected(item);
                break;
        }
        return  response;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean response=true;
        // Back is fully intercepted, so the default back behavior never runs; all other keys fall
        // through to the superclass.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            Log.d("detalle not","2");
            Intent irPrincipal = new Intent(this,MainActivity.class);
            irPrincipal.putExtra("mecanismo",mecanismo);
            irPrincipal.putExtra("vista",1);
            startActivity(irPrincipal);
            finish();
        }
        else{
            response= super.onKeyDown(keyCode, event);
        }

        return response;
    }

    //Obtener tags de una noticia especifica
    private void ObtenerTags(int id) {
        // GETs the tags of the news item with this id and writes them into the tags view. Volley
        // delivers both callbacks on the main thread, so views are touched directly. The progress
        // dialog stays up until a callback dismisses it.
        String url="http://api.example/api/v1/tags/"+id;//url a consultar
        final ProgressDialog pDialog = new ProgressDialog(this); //panel de carga

        if (this != null) {
            pDialog.setMessage("Cargando Tags...");
            pDialog.show();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // Skips the dismiss when the activity's fragment manager is destroyed,
                        // meaning the screen closed before the response arrived.
                        if (!getSupportFragmentManager().isDestroyed()) {
                            pDialog.dismiss();
                        }
                        try {

                            // Expects a "tags" array whose items each carry a "nombre" string; a
                            // missing key throws JSONException and lands in the catch.
                            JSONArray lista = response.getJSONArray("tags");

                            for (int i = 0; i < lista.length(); i++) {
                                JSONObject entidad = lista.getJSONObject(i);
                                String tag=entidad.getString("nombre");
                                // With names "a" and "b" the text becomes "-a-b", with a dash
                                // before each name.
                                txttags+="-"+tag;
                            }

                            tags.setText(txttags);

                        } catch (JSONException e) {
                            Log.d("error", e.getMessage());
                            // A parse failure shows a dismissable alert. Any names already
                            // appended stay in txttags but are not displayed, because setText was
                            // never reached.
                            new android.support.v7.app.AlertDialog.Builder(DetalleNoticiaActivity.this)
                                    .setTitle("Noticias")
                                    .setMessage("Ocurrió un error al cargar los tags")
                                    .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();

                                        }
                                    }).show();
                            pDialog.hide();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors show a connection alert and close the loader, but only
                // while the activity is still alive.
                if (!getSupportFragmentManager().isDestroyed()) {
                    new android.support.v7.app.AlertDialog.Builder(DetalleNoticiaActivity.this)
                            .setTitle("Noticias")
                            .setMessage("Existe problemas con la conexión a internet")
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                }
                            }).show();
                    pDialog.dismiss();
                }
            }
        });
        // The request runs on the app-wide queue held by AppController.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
}
