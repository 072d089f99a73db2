/*
 * Contact form for one property (Inmueble) received through the "proyecto" extra. onCreate
 * pre-fills name and email from the session person when that person has an email. The button runs
 * a validation chain that stops at the first bad field, and a fully valid form is POSTed
 * form-encoded together with the property id. The outcome is reported in an alert dialog.
 */
package garverex.com.construoferta;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import garverex.com.construoferta.Modelo.Inmueble;
import garverex.com.construoferta.Modelo.Person;
import garverex.com.construoferta.Utilidades.CustomValidation;
import garverex.com.construoferta.Utilidades.SessionManagment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class ContactoActivity extends AppCompatActivity {

    private Person person;
    private Inmueble inmueble;
    private Button btnRegistro;
    private TextView txtNombrePersona, txtRegEmail, txtCelular, txtAsunto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacto);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txtNombrePersona = (TextView) findViewById(R.id.txtNombrePersona);
        txtRegEmail = (TextView) findViewById(R.id.txtRegEmail);
        txtCelular = (TextView) findViewById(R.id.txtCelular);
        btnRegistro = (Button) findViewById(R.id.btnRegistro);
        txtAsunto = (TextView) findViewById(R.id.txtAsunto);

        SessionManagment sessionmg = new SessionManagment();
        person = sessionmg.GetPersonSession(this.getApplicationContext());

        // Pre-fills only when the session email is non-empty; the fields stay editable either way.
        if (!person.Email.isEmpty()){
            txtNombrePersona.setText(person.Nombre);
            txtRegEmail.setText(person.Email);
        }

        // Must be passed as a Serializable extra named "proyecto"; its Id is read when the form is
        // submitted.
        inmueble = (Inmueble) getIntent().getSerializableExtra("proyecto");

        btnRegistro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ValidarRegistro();
            }
        });
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, so each press marks at most
     * one field. Example: name filled and email "abc" marks only the email with "Ingrese un email
     * válido", even if the phone is also empty.
     */
    public void ValidarRegistro(){
        Boolean validarCampos = false;
        if (!CustomValidation.ValidateRequerid(txtNombrePersona.getText().toString(), 1)) {
            txtNombrePersona.setError("Campo Requerido");
            validarCampos = false;
        } else if (!CustomValidation.ValidateRequerid(txtRegEmail.getText().toString(), 1)) {
            txtRegEmail.setError("Campo Requerido");
            validarCampos = false;
        } else if (!CustomValidation.validateEmail(txtRegEmail.getText().toString())) {
            txtRegEmail.setError("Ingrese un email válido");
            validarCampos = false;
        } else if (!CustomValidation.ValidateRequerid(txtCelular.getText().toString(), 1)) {
            txtCelular.setError("Campo Requerido");
            validarCampos = false;
        } else if (!CustomValidation.ValidateRequerid(txtCelular.getText().toString(), 10)) {
            txtCelular.setError("El Celular debe ser mínimo de 10 caracteres");
            validarCampos = false;
        }else if (!CustomValidation.ValidateRequerid(txtAsunto.getText().toString(), 1)) {
            txtAsunto.setError("Campo Requerido");
            validarCampos = false;
        }else {
            validarCampos = true;
        }

        if (validarCampos) {
            // Sends the property id as a string because the form parameters are all strings.
            RegistrarContacto(txtNombrePersona.getText().toString(), txtRegEmail.getText().toString(),txtCelular.getText().toString(),txtAsunto.getText().toString(), Integer.toString(inmueble.Id));
        }
    }

    /**
     * Posts the form, closing the progress dialog in both the success and error callbacks.
     */
    public void RegistrarContacto(final String name, final String email, final String phone, final String asunto, final String idInmueble){
        // Tag used to cancel the request
        String tag_json_obj = "json_obj_req";

        // Shows the dialog before queuing so it is visible while the POST is in flight.
        String url = "https://servidor.example/api/v1/contacto/guardar";
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Guardando...");
        pDialog.show();
        StringRequest sr = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                AlertDialog alert = new AlertDialog.Builder(ContactoActivity.this)
                        .setTitle("Contacto")
                        .setMessage("Muchas gracias por contactarnos, pronto un asesor de la Constructora o Inmobiliaria le contactará. Sigue buscando tu vivienda de interés en Construoferta!")
                        .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                AlertDialog alert = new AlertDialog.Builder(ContactoActivity.this)
                        .setTitle("Contacto")
                        .setMessage("Ocurrio un error al conectarse con el servidor")
                        .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("nombre", name);
                params.put("email", email);
                params.put("asunto",asunto);
                params.put("celular",phone);
                params.put("idInmueble", idInmueble);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        Log.d("volleyre",sr.toString());
        // Callbacks are delivered on the main thread, which lets them dismiss the dialog and build
        // alerts directly.
        AppController.getInstance().addToRequestQueue(sr,tag_json_obj);
    }

}
