/*
 * Shows a notification's title, message and link, taken from the intent extras or from fixed
 * defaults. Tapping the link opens it in a viewer through ACTION_VIEW.
 */
package garverex.com.construoferta;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class NotificacionesActivity extends AppCompatActivity {

    /**
     * Defaults used when the activity is started without extras.
     */
    String titulo = "titulo", mensaje = "mensaje", link = "http://www.portal.example";
    TextView notTitulo, notMensaje, notLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificaciones);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //recibimos los datos de la notificacion
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null)
        {
            Log.d("not", "buenas notificaciones");
            // The defaults apply when a key is absent or its value is null, as they do without extras.
            titulo = bundle.getString("titulo","titulo");
            mensaje = bundle.getString("mensaje","mensaje");
            link = bundle.getString("link","http://www.portal.example");
        }

        notTitulo = (TextView) findViewById(R.id.notTitulo);
        notMensaje = (TextView) findViewById(R.id.notMensaje);
        notLink = (TextView) findViewById(R.id.notLink);
        // The handler reads the link field when tapped, so it opens the value after the empty-link
        // replacement below.
        notLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browse = new Intent( Intent.ACTION_VIEW, Uri.parse( link) );
                startActivity( browse );
            }
        });

        Log.d("not",titulo);
        Log.d("not",mensaje);
        Log.d("not",link);

        // An empty string extra passes getString unchanged, so this check is what swaps it for the
        // default address.
        if(link.isEmpty())
            link = "http://www.portal.example";

        notTitulo.setText(titulo);
        notMensaje.setText(mensaje);
        notLink.setText(link);
    }

}
