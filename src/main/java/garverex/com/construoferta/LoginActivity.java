/*
 * Login screen that either skips itself or signs a person in. When a session username is already
 * stored and the intent lacks the loginre flag, it goes straight to MainActivity with the stored
 * mecanismo. Otherwise it shows email and password fields plus a guest button. A successful login
 * or guest entry stores the person and the session through SessionManagment. irPrincipal then
 * opens MainActivity with mecanismo "app" or "anonimo" and finishes this activity.
 */
package garverex.com.construoferta;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import garverex.com.construoferta.Utilidades.CustomValidation;
import garverex.com.construoferta.Utilidades.SessionManagment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    EditText txtEmail;
    EditText txtClave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManagment sessionmg = new SessionManagment();
        // loginre forces the form even when a session is stored; this is how a guest who taps a
        // favourite heart gets here to sign in. The early return matters because the fields below
        // are never inflated on that path.
        if (!getIntent().getBooleanExtra("loginre", false)
                && !sessionmg.GetSessionUsername(getApplicationContext()).isEmpty()) {
            irPrincipal(sessionmg.GetPersonSession(getApplicationContext()).mecanismo);
            return;
        }
        setContentView(R.layout.activity_login);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtClave = (EditText) findViewById(R.id.txtClave);
        Button btnIngresar = (Button) findViewById(R.id.btnIngresar);
        Button btnInvitado = (Button) findViewById(R.id.btnInvitado);

        btnIngresar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A value counts as given when at least one non-blank character remains after
                // trimming. The email is trimmed before sending, but the password is sent as
                // typed.
                if (!CustomValidation.ValidateRequerid(txtEmail.getText().toString(), 1)) {
                    txtEmail.setError("Campo Requerido");
                } else if (!CustomValidation.ValidateRequerid(txtClave.getText().toString(), 1)) {
                    txtClave.setError("Campo Requerido");
                } else {
                    Ingresar(txtEmail.getText().toString().trim(), txtClave.getText().toString());
                }
            }
        });

        btnInvitado.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SessionManagment session = new SessionManagment();
                // The guest gets name Invitado, empty contact fields and mecanismo anonimo, which
                // MainActivity receives through irPrincipal.
                session.SetPerson("Invitado", "", "", "", "anonimo", getApplicationContext());
                session.createSession("Invitado", getApplicationContext());
                irPrincipal("anonimo");
            }
        });
    }

    private void irPrincipal(String mecanismo) {
        Intent irMain = new Intent(this, MainActivity.class);
        irMain.putExtra("mecanismo", mecanismo);
        startActivity(irMain);
        // finish removes the login screen, so Back from MainActivity does not return to it.
        finish();
    }

    private void mensaje(String texto) {
        new AlertDialog.Builder(this).setTitle("Iniciar Sesi\u00f3n").setMessage(texto)
                .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
    }

    public void Ingresar(final String email, final String clave) {
        String tag_json_obj = "json_obj_req";
        String url = "https://portal.example/api/v1/usuarioapp/login";
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Cargando...");
        pDialog.show();
        // Volley calls the listener or the error listener on the main thread once the request
        // ends, and each dismisses the progress dialog first.
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                try {
                    JSONObject resp = new JSONObject(response);
                    // A body that is not JSON, or that lacks success, nombre or celular, throws
                    // into the catch below and is reported as wrong credentials, the same as
                    // success false.
                    if (resp.getBoolean("success")) {
                        SessionManagment session = new SessionManagment();
                        session.SetPerson(resp.getString("nombre"), "", email, resp.getString("celular"), "app", getApplicationContext());
                        // The session username is the email as sent, trimmed.
                        session.createSession(email, getApplicationContext());
                        irPrincipal("app");
                    } else {
                        mensaje("El correo o la clave son incorrectos");
                    }
                } catch (Throwable t) {
                    mensaje("El correo o la clave son incorrectos");
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        mensaje("Error al conectar con el servidor");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("clave", clave);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(sr, tag_json_obj);
    }
}
