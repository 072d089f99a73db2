/*
 * Lets the user choose a property class with radio buttons, then opens miniBuscadorActivity with
 * the "tipo", "mecanismo" and "clase" extras. The incoming "tipo" extra sets the screen's colors,
 * image and label: 1 and 2 each have their own look, and any other value keeps the layout's
 * defaults. onRadioButtonClicked is called from the layout and updates clase, which the Next
 * button reads when it is clicked.
 */
package garverex.com.construoferta;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TiposActivity extends AppCompatActivity {

    /*UI*/
    ImageView imgTipo;
    TextView txtTipo;
    Button btnSiguiente;
    RelativeLayout lytipos;
    /*Parametro de tipos*/
    int tipo = 0;

    /**
     * Starts at 1, the same value as the rapto case, so 1 is sent if no radio button is ever
     * clicked.
     */
    int clase = 1;
    String mecanismo;/*Mecanismo de autenticacion*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tipos);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnSiguiente = (Button) findViewById(R.id.btnSiguiente);
        lytipos = (RelativeLayout) findViewById(R.id.lytipos);
        imgTipo = (ImageView) findViewById(R.id.imgTipo);
        txtTipo = (TextView) findViewById(R.id.txtTipo);

        btnSiguiente.setTextColor(getResources().getColor(R.color.white));
        txtTipo.setTextColor(getResources().getColor(R.color.white));

        /*
        * Bundle para datos del tipo y mecanismo
        * de autenticación
        * */
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // Defaults to 0 when the key is missing. mecanismo becomes null if its key is absent.
            tipo = bundle.getInt("tipo",0);
            mecanismo = bundle.getString("mecanismo");
            Log.d("debug ","tipo:" + Integer.toString(tipo));
        }

        // The two separate checks match only 1 or 2. Every other value, including the default 0,
        // leaves the layout's own colors, image and text.
        if(tipo == 1 ){
            btnSiguiente.setBackgroundColor(getResources().getColor(R.color.orangeblack));
            toolbar.setBackgroundColor(getResources().getColor(R.color.orangecasa));
            lytipos.setBackgroundColor(getResources().getColor(R.color.orangecasa));
            imgTipo.setImageResource(R.drawable.cmarilla);
            txtTipo.setText("Usados");
        }

        if(tipo == 2){
            btnSiguiente.setBackgroundColor(getResources().getColor(R.color.verdeoscuro));
            toolbar.setBackgroundColor(getResources().getColor(R.color.verdecasa));
            lytipos.setBackgroundColor(getResources().getColor(R.color.verdecasa));
            txtTipo.setText("Todos");
            imgTipo.setImageResource(R.drawable.cverde);
        }

        btnSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The extras are read when the button is clicked, so the latest radio choice is the
               // one sent.
               Intent irBuscador = new Intent(TiposActivity.this, miniBuscadorActivity.class);
                irBuscador.putExtra("tipo",tipo);
                irBuscador.putExtra("mecanismo",mecanismo);
                irBuscador.putExtra("clase",clase); /*Tipo de inmueble: casa, finca, lote etc.*/
                startActivity(irBuscador);
            }
        });
    }



    /**
     * Public, with a single View parameter, so a layout onClick attribute can call it. clase
     * changes only when the clicked button is checked, and ids not listed here leave it unchanged.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.rapto:
                if (checked)
                    clase = 1; //APTO
                break;
            case R.id.rcasa:
                if (checked)
                    clase = 2;
                // Casa
                break;
            case R.id.rlote:
                if (checked)
                    clase = 3;
                // Lote
                break;
            case R.id.roficina:
                if (checked)
                    clase = 4; // Oficina
                break;
            case R.id.rcentro:
                if (checked)
                    clase = 5;
                break;
           // This button maps to 9, not to the next number in order; the values follow no
           // sequence, and the receiving screen gets these exact numbers.
           case R.id.rhabitaciones:
                if (checked)
                    clase = 9; // Habitaciones
                break;
            case R.id.rfinca:
                if (checked)
                    clase = 7; // Finca
                break;
            case R.id.rcomercial:
                if (checked)
                    clase = 8;
                break;

        }
    }
}
