/*
 * Main screen built on miniBuscadorActivity with its search bar hidden. A vista extra asks
 * regresarDetalle for that list; otherwise DestacadosFragment fills content_frame for the current
 * mecanismo.
 */
package garverex.com.construoferta;

import android.os.Bundle;
import android.view.View;

public class MainActivity extends miniBuscadorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lybuscador.setVisibility(View.GONE);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("vista")) {
            regresarDetalle(bundle.getInt("vista"));
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, DestacadosFragment.newInstance(mecanismo)).commit();
        }
    }
}
