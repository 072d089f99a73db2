/*
 * Shows the signed-in person's account data and lets them edit their name and mobile number or
 * change their password against the server. onViewCreated loads the Person from SessionManagment
 * into the person field, fills the form and wires the two buttons. Each button runs a validation
 * method that, only when its checks pass, posts a form-encoded request through the AppController
 * queue. Both request methods read person.Email, and ActualizarDatos also reads person.mecanismo,
 * so they rely on onViewCreated having run first. A successful password change wipes the stored
 * session and opens LoginActivity; a successful data update rewrites the stored name and mobile
 * number.
 */
package garverex.com.construoferta;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONObject;

public class CuentaFragment extends Fragment {

    EditText nombre;
    EditText celular;
    TextView email;
    /**
     * Session person loaded in onViewCreated; its Email identifies the account in both requests,
     * and its mecanismo decides whether the password panel shows and is sent as the update's
     * origen.
     */
    Person person;
    /**
     * Container of the password-change inputs, made visible only for people whose mecanismo is
     * "app".
     */
    LinearLayout lycambiarclave;

    TextView txtclaveactual;
    TextView txtclavenueva;
    Button btnNormal;
    TextView chclave;
    Button btnUpdate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_cuenta, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){

        nombre = (EditText) view.findViewById(R.id.cuentaNombre);
        email = (TextView) view.findViewById(R.id.cuentaMail);
        celular = (EditText) view.findViewById(R.id.cuentaCelular);
        lycambiarclave = (LinearLayout)view.findViewById(R.id.lycambiarclave);
        txtclaveactual = (TextView)view.findViewById(R.id.txtclaveactual);
        txtclavenueva = (TextView)view.findViewById(R.id.txtclavenueva);
        btnNormal = (Button) view.findViewById(R.id.btnNormal);
        btnUpdate = (Button) view.findViewById(R.id.btnUpdate);
        chclave = (TextView)view.findViewById(R.id.chclave);

        chclave.setTextColor(getResources().getColor(R.color.white));
        TextView ingrclave = (TextView)view.findViewById(R.id.ingrclave);
        ingrclave.setTextColor(getResources().getColor(R.color.white));
        TextView ingnue = (TextView)view.findViewById(R.id.ingnue);
        ingnue.setTextColor(getResources().getColor(R.color.white));
        TextView titlecuenta = (TextView)view.findViewById(R.id.titlecuenta);
        titlecuenta.setTextColor(getResources().getColor(R.color.white));



        SessionManagment sessionManagment = new SessionManagment();
        // The person is read again every time the view is rebuilt, so values saved by
        // ActualizarDatos appear after the next rebuild.
        person = sessionManagment.GetPersonSession(getActivity().getApplicationContext());

        // With an empty mecanismo the fields stay blank and the password panel keeps whatever
        // visibility the layout gives it.
        if(!person.mecanismo.isEmpty()){
            nombre.setText(person.Nombre);
            email.setText(person.Email);
            celular.setText(person.movil);

            // Any mecanismo other than "app" hides the password panel, so only "app" accounts can
            // reach ValidateClave through btnNormal.
            if(person.mecanismo.equals("app"))
                lycambiarclave.setVisibility(View.VISIBLE);
            else
                lycambiarclave.setVisibility(View.GONE);
        }

        btnNormal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ValidateClave();
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                validateUpdate();
            }
        });
    }

    /**
     * The else-if chain stops at the first failing check, so only one error shows at a time; an
     * empty name with a too-short mobile flags just the name.
     */
    public void validateUpdate(){
        Boolean validate = true;
        if(!CustomValidation.ValidateRequerid(nombre.getText().toString(),1)) {
            nombre.setError("Campo Requerido");
            validate = false;
        }
        else if(!CustomValidation.ValidateRequerid(celular.getText().toString(),1)) {
            celular.setError("Campo Requerido");
            validate = false;
        }
        else if(!CustomValidation.ValidateRequerid(celular.getText().toString(),10)) {
            celular.setError("El Celular debe ser mínimo de 10 caracteres");
            validate = false;
        }
        else if(validate){
            ActualizarDatos(person.Email, nombre.getText().toString(),celular.getText().toString());
        }
    }


    /**
     * Unlike validateUpdate, both checks are separate ifs, so empty current and new passwords are
     * flagged together in one pass.
     */
    public void ValidateClave(){
        Boolean validate = true;
        if(!CustomValidation.ValidateRequerid(txtclaveactual.getText().toString(),1)) {
            txtclaveactual.setError("Campo Requerido");
            validate = false;
        }
        if(!CustomValidation.ValidateRequerid(txtclavenueva.getText().toString(),1)) {
            txtclavenueva.setError("Campo Requerido");
            validate = false;
        }

        if(validate){
            CambiarClave(person.Email,txtclaveactual.getText().toString(),txtclavenueva.getText().toString());
        }
    }

    public void CambiarClave(final String email, final String claveactual, final String clavenueva)
    {
        String tag_json_obj = "json_obj_req";
        String url = "https://portal.example/api/v1/usuarioapp/cambiarclave";
        // The progress dialog is shown before the request is queued and is dismissed by whichever
        // listener runs.
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Cargando...");
        pDialog.show();
        StringRequest sr = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissal is skipped once the fragment is detached, since getActivity() then
                // returns null.
                if (CuentaFragment.this.getActivity() != null)
                    pDialog.dismiss();
                try {
                    JSONObject resp = new JSONObject(response);
                    // getBoolean throws when "success" is missing or not a boolean; that throw,
                    // like a non-JSON body, lands in the catch below.
                    Boolean rep = resp.getBoolean("success");
                    if(rep){
                        if (CuentaFragment.this.getActivity() != null)
                            new AlertDialog.Builder(CuentaFragment.this.getActivity())
                                    .setTitle("Cambio de clave").setMessage("La clave se ha cambiado Correctamente.")
                                    .setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            // After the user accepts, the session is closed and
                                            // both the "session" and "person" preference files are
                                            // cleared before LoginActivity starts. commit writes
                                            // synchronously, so both files are already empty when
                                            // the intent is sent.
                                            SessionManagment session = new SessionManagment();
                                            session.CloseSession(CuentaFragment.this.getActivity().getApplicationContext());
                                            SharedPreferences preferencias = CuentaFragment.this.getActivity()
                                                    .getSharedPreferences("session",Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = preferencias.edit();
                                            editor.clear();
                                            editor.commit();
                                            SharedPreferences person = CuentaFragment.this.getActivity().getSharedPreferences("person",Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor2 = person.edit();
                                            editor2.clear();
                                            editor2.commit();

                                            Intent logear = new Intent(CuentaFragment.this.getActivity(), LoginActivity.class);
                                            // The "loginre" flag is set to true on the intent that
                                            // opens LoginActivity.
                                            logear.putExtra("loginre", true);
                                            CuentaFragment.this.startActivity(logear);

                                        }
                                    }).show();
                    }else{
                        if (CuentaFragment.this.getActivity() != null)
                            new AlertDialog.Builder(CuentaFragment.this.getActivity())
                                    .setTitle("Cambiar Clave").setMessage("Los datos suministrados son incorrectos")
                                    .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    }).show();
                    }
                }catch (Throwable t) {
                    if (CuentaFragment.this.getActivity() != null)
                        new AlertDialog.Builder(CuentaFragment.this.getActivity())
                                .setTitle("Olvidé clave").setMessage("El correo ingresado no se encuentra en el sistema")
                                .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }).show();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error path dismisses the dialog and shows a toast only while
                        // attached; when detached nothing is shown.
                        if (CuentaFragment.this.getActivity() != null) {
                            pDialog.dismiss();
                            Toast.makeText(CuentaFragment.this.getActivity().getApplicationContext(),"Error al conectar con el servidor",Toast.LENGTH_LONG).show();
                        }
                    }
                } ){
            @Override
            protected Map<String, String> getParams () {
                Map<String,String> params = new HashMap<String, String>();
                params.put("email",email);
                params.put("claveactual",claveactual);
                params.put("clavenueva",clavenueva);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };
        // Both requests in this class use the same queue tag.
        AppController.getInstance().addToRequestQueue(sr,tag_json_obj);
    }

    /**
     * The nombre and celular parameters shadow the EditText fields with the same names, so inside
     * this method and its callbacks those names mean the submitted strings.
     */
    public void ActualizarDatos(final String email, final String nombre, final String celular)
    {
        String tag_json_obj = "json_obj_req";
        String url = "https://portal.example/api/v1/usuarioapp/actualizar";
        // The same show-then-dismiss rule as in CambiarClave applies to this progress dialog.
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Cargando...");
        pDialog.show();
        StringRequest sr = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (CuentaFragment.this.getActivity() != null)
                    pDialog.dismiss();
                try {
                    JSONObject resp = new JSONObject(response);
                    Boolean rep = resp.getBoolean("success");
                    if(rep){


                        // Saving goes through AppController rather than the activity, so the new
                        // values are stored even if the fragment is detached when the response
                        // arrives. The in-memory person keeps its old values.
                        SharedPreferences person = AppController.getInstance().getSharedPreferences("person",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor2 = person.edit();
                        editor2.putString("nombre",nombre);
                        editor2.putString("movil",celular);
                        editor2.commit();

                        if (CuentaFragment.this.getActivity() != null)
                            new AlertDialog.Builder(CuentaFragment.this.getActivity())
                                    .setTitle("Actualizar Datos").setMessage("La información se ha cambiado Correctamente.")
                                    .setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();

                                        }
                                    }).show();
                    }else{
                        if (CuentaFragment.this.getActivity() != null)
                            new AlertDialog.Builder(CuentaFragment.this.getActivity())
                                    .setTitle("Actualizar Datos").setMessage("Los datos suministrados son incorrectos")
                                    .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    }).show();
                    }
                }catch (Throwable t) {
                    if (CuentaFragment.this.getActivity() != null)
                        new AlertDialog.Builder(CuentaFragment.this.getActivity())
                                .setTitle("Actualizar Datos").setMessage("El usuario ingresado no se encuentra en el sistema")
                                .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }).show();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (CuentaFragment.this.getActivity() != null) {
                            pDialog.dismiss();
                            Toast.makeText(CuentaFragment.this.getActivity().getApplicationContext(),"Error al conectar con el servidor",Toast.LENGTH_LONG).show();
                        }
                    }
                } ){
            @Override
            protected Map<String, String> getParams () {
                Map<String,String> params = new HashMap<String, String>();
                params.put("email",email);
                params.put("nombre",nombre);
                params.put("celular",celular);
                // origen carries the session mecanismo, so an update always reports how the
                // account signs in.
                params.put("origen",person.mecanismo);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(sr,tag_json_obj);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
