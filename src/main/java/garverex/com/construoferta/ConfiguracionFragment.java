/*
 * Lets the user switch three kinds of push alerts (generales, nuevos, clasificados) on or off, and
 * keeps a server record of those choices tied to the device's GCM registration id. onCreate takes
 * the mechanism and the Person from the arguments and reads a cached registration id from the
 * "gcm" preferences. With no usable id it registers in the background with TareaRegistroGCM; with
 * a usable id it fetches the saved flags with ObtenerNotificaciones to set the switches. The three
 * txt fields hold the last known flag of each switch as "0" or "1". Every switch change posts all
 * three flags together through adicionarNotificacion, so those fields must stay in step with the
 * switches.
 */
package garverex.com.construoferta;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import garverex.com.construoferta.Modelo.Person;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfiguracionFragment extends Fragment {

    static final String TAG = "GCMDemo";

    /**
     * Keys in the "gcm" preferences file; setRegistrationId writes all three and getRegistrationId
     * reads them back.
     */
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_USER = "user";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_EXPIRATION_TIME = "onServerExpirationTimeMs";
    /**
     * Lifetime of a cached registration: 1000 * 3600 * 24 * 7 = 604,800,000 ms, which is seven
     * days and still fits in the int arithmetic before it is widened to long.
     */
    public static final long EXPIRATION_TIME_MS = 1000 * 3600 * 24 * 7;

    /**
     * Substitute you own sender ID here. This is the project number you got
     * from the API Console, as described in "Getting Started."
     */
    String SENDER_ID="YOUR_SENDER_ID";



    String mecanismo;
    Person person;
    Switch general,nuevos,clasificados;
    /**
     * Request code handed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    GoogleCloudMessaging gcm;
    /**
     * The switch listeners post only while this differs from the empty string that onCreate or
     * getRegistrationId set when no usable id exists.
     */
    private String regid;
    /**
     * Last known state of each alert kind, "1" for on and "0" for off. A switch listener sends the
     * other two flags from these fields, so ObtenerNotificaciones and the listeners must keep them
     * current.
     */
    private String txtgenerales="0";
    private String txtclasificados="0";
    private String txtnuevos="0";

    /**
     * Packs the mechanism and the Person into the arguments Bundle that onCreate reads; the Person
     * goes in as a Serializable, so the fragment still has it when it is recreated.
     */
    public static ConfiguracionFragment newInstance(String _mecanismo,Person person) {
        ConfiguracionFragment fragment = new ConfiguracionFragment();
        Bundle args = new Bundle();
        args.putString("mecanismo", _mecanismo);
        args.putSerializable("person",person);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_configuracion, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on newInstance having set the arguments; without them getArguments() returns
        // null.
        mecanismo = getArguments().getString("mecanismo");
        person = (Person)getArguments().getSerializable("person");

        if (checkPlayServices()) {
            regid = getRegistrationId(getActivity().getApplicationContext());
        }

       // An empty id means nothing is cached, or the cached id belongs to another app version or
       // is past its expiry, so a fresh registration runs off the main thread. A valid id instead
       // loads the saved flags so the switches can be set.
       if(regid!=null){
        if (regid.equals("")) {

                TareaRegistroGCM tarea=new TareaRegistroGCM();
                tarea.execute();

        }else {
            ObtenerNotificaciones(person,getActivity().getApplicationContext(),regid);
        }
       }else{
           // no Play services, no registration id: the switches post nothing
           regid = "";
       }
    }

    /**
     * Returns the cached id only when it exists, was stored under the current versionCode and its
     * expiry is still ahead; in every other case it returns "". Example: an id saved under
     * versionCode 3 is dropped after an update to 4, even if its seven days have not run out.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "gcm",
                Context.MODE_PRIVATE);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.length() == 0) {
            Log.d("GCMDemo", "Registro GCM no encontrado.");
            registrationId="";
            return registrationId;
        }

        // Integer.MIN_VALUE and -1 are fallbacks for missing entries; an expiry of -1 makes the
        // check below treat the id as expired.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);

        long expirationTime =
                prefs.getLong(PROPERTY_EXPIRATION_TIME, -1);

        String expirationDate = new SimpleDateFormat("dd/MM/yyyy HH:mm",
                Locale.getDefault()).format(new Date(expirationTime));
        Log.d("GCMDemo", "Registro GCM encontrado (usuario=x,version=" + registeredVersion +
                ", expira=" + expirationDate + ")");

        // Verificar si cambió la version
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.d("GCMDemo", "Nueva versión de la aplicación.");
            registrationId="";
            return registrationId;
        } else if (System.currentTimeMillis() > expirationTime) {
            Log.d("GCMDemo", "Registro GCM expirado.");
            registrationId="";
            return registrationId;
        }
        else {
            Log.d("regid1", registrationId);
            return registrationId;
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are looked up here, after onCreateView has inflated the layout;
        // ObtenerNotificaciones later sets these same switches when its answer arrives.
        general=(Switch)getView().findViewById(R.id.togeneral);
        nuevos=(Switch)getView().findViewById(R.id.togproyectos);
        clasificados=(Switch)getView().findViewById(R.id.togclasificados);
        TextView textView=(TextView)getView().findViewById(R.id.textView);
        textView.setTextColor(getResources().getColor(R.color.white));

        // Each listener sends all three flags: a literal for its own switch and the stored txt
        // values for the other two, and only then records its own new value. Example: with general
        // on and nuevos off, checking clasificados posts generales "1", nuevos "0", clasificados
        // "1". Only this switch shows a toast, and only when it is checked.
        clasificados.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d("regid",regid);
                if (isChecked && regid != "") {

                    adicionarNotificacion(getActivity().getApplicationContext(), person, regid, txtgenerales, txtnuevos, "1");
                    toast("se actualizo alertas", getActivity().getApplicationContext());

                    txtclasificados="1";
                }
                if (!isChecked  && regid != "") {
                    adicionarNotificacion(getActivity().getApplicationContext(), person, regid, txtgenerales, txtnuevos, "0");
                    txtclasificados="0";
                }
            }
        });

        nuevos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && regid != "") {

                    adicionarNotificacion(getActivity().getApplicationContext(), person, regid, txtgenerales, "1", txtclasificados);

                    txtnuevos="1";
                }
                if (!isChecked && regid != "") {
                    adicionarNotificacion(getActivity().getApplicationContext(), person, regid, txtgenerales, "0", txtclasificados);
                    txtnuevos="0";
                }
            }
        });

        general.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && regid != "") {

                    adicionarNotificacion(getActivity().getApplicationContext(), person, regid, "1", txtnuevos, txtclasificados);

                    txtgenerales="1";
                }
                if (!isChecked  && regid != "") {
                    adicionarNotificacion(getActivity().getApplicationContext(), person, regid, "0", txtnuevos, txtclasificados);
                    txtgenerales="0";
                }
            }
        });


    }

/**
 * Reads the versionCode of this app's own package; a NameNotFoundException is rethrown as a
 * RuntimeException, so callers never handle a checked error.
 */
private static int getAppVersion(Context context) {
        try {
PackageInfo packageInfo = context.getPackageManager()
        .getPackageInfo(context.getPackageName(), 0);
        return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        throw new RuntimeException("Error al obtener versión: " + e);
        }
        }

/**
 * Returns true only when Play services reports SUCCESS. A recoverable error shows the resolution
 * dialog with PLAY_SERVICES_RESOLUTION_REQUEST and still returns false, so onCreate skips the
 * cached id that time.
 */
private boolean checkPlayServices() {
        int resultCode =
        GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
        GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),PLAY_SERVICES_RESOLUTION_REQUEST).show();
        } else {
        Log.i("error","Dispositivo no soportado.");
        }
        return false;
        }
        return true;
        }
@Override
public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        }

private void toast(String text, Context context) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
        }

/**
 * Counterpart of getRegistrationId: stores the id with the current versionCode and an expiry of
 * now plus EXPIRATION_TIME_MS. A later launch then reuses the id for seven days, or until the
 * versionCode changes. commit() writes synchronously, and the caller runs on the task's worker
 * thread.
 */
private void setRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = context.getSharedPreferences(
        "gcm",
        Context.MODE_PRIVATE);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
// Establecer fecha de expiración. (Actual + EXPIRATION_TIME_MS)
        long expirationTime = System.currentTimeMillis() + EXPIRATION_TIME_MS;
        editor.putLong(PROPERTY_EXPIRATION_TIME, expirationTime);
        editor.commit();
        }

    /**
     * Registers with GCM on a worker thread; on success it sets regid, sends the current flags for
     * the new id and caches the id. An IOException leaves regid and the preferences as they were.
     * The returned message is always empty.
     */
    private class TareaRegistroGCM extends AsyncTask<String, Integer, String> {

        // taken on the main thread: the user may leave the screen while the task registers
        private final Context contexto = getActivity().getApplicationContext();

        @Override
        protected String doInBackground(String... params) {
            String msg = "";

            try {

                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(contexto);
                }
                // The server post and the cache write below both use this id; if register throws,
                // neither of them runs.
                regid = gcm.register(SENDER_ID);
                Log.d("GCMDemo", "Registrado en GCM: registration_id=" + regid);

                adicionarNotificacion(contexto, person, regid, txtgenerales, txtnuevos, txtclasificados);

                setRegistrationId(contexto,regid);
            } catch (IOException ex) {
                Log.d("GCMDemo", "Error registro en GCM:" + ex.getMessage());
            }
            return msg;
        }
    }

    /**
     * Posts the device's id and the three flags as form fields to the backend through the app-wide
     * Volley queue. The answer is checked only for its success flag; a false flag, an unparseable
     * body and a network error all end in the same toast. Nothing is retried.
     */
    public void adicionarNotificacion(final Context _context, final Person person, String idregistro, final String generales, final String nuevos, final String clasificados){

        String tag_json_obj = "json_obj_req";

        String url = "http://backend.example/api/v1/notificacion/adicionar";

        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsnobject = new JSONObject(response);

                        Boolean exito = jsnobject.getBoolean("success");

                        if (!exito) {
                            toast("Error al adicionar", _context);
                        }



                } catch (Throwable t) {
                    Log.d("error",t.getMessage());
                    toast("Error al adicionar " , _context);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                toast("Error al adicionar" , _context);

            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", person.Email);
                params.put("origen",person.mecanismo);
                params.put("idregistro",idregistro);
                params.put("generales",generales);
                params.put("nuevos",nuevos);
                params.put("clasificados",clasificados);
                params.put("so","android");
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


    /**
     * Fetches the flags saved for this user, origin and registration id, all three placed in the
     * URL path, and mirrors them onto the switches and the txt fields.
     */
    private void ObtenerNotificaciones(final Person person, final Context context,final String idregistro) {

        String url = "http://backend.example/api/v1/notificacion/" + person.Email + "/" + person.mecanismo + "/" + idregistro;

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // the switches' listeners need the activity: a screen left before the answer keeps them
                        if (getActivity() == null) return;

                        try {
                            // Every entry overwrites the same fields and switches, so with several
                            // entries the last one wins; an empty list turns all three switches
                            // off.
                            JSONArray lista = response.getJSONArray("notificaciones");
                            if (lista.length() > 0) {

                                for (int i = 0; i < lista.length(); i++) {

                                    JSONObject entidad = lista.getJSONObject(i);

                                     // The fields are set before setChecked because setChecked
                                     // fires a switch's listener when its state changes, and that
                                     // listener posts the txt values of the other two switches.
                                     txtclasificados = entidad.getString("clasificados");
                                     txtgenerales = entidad.getString("generales");
                                     txtnuevos = entidad.getString("nuevos");


                                    // Only "0" means off; any other value, not just "1", checks
                                    // the switch.
                                    if(txtclasificados.equals("0")){
                                        clasificados.setChecked(false);
                                    }else{
                                        clasificados.setChecked(true);
                                    }

                                    if(txtgenerales.equals("0")){
                                        general.setChecked(false);
                                    }else{
                                        general.setChecked(true);
                                    }

                                    if(txtnuevos.equals("0")){
                                        nuevos.setChecked(false);
                                    }else{
                                        nuevos.setChecked(true);
                                    }
                                }

                            } else {
                                clasificados.setChecked(false);
                                general.setChecked(false);
                                nuevos.setChecked(false);
                            }


                        } catch (JSONException e) {
                            // A missing notificaciones array or field ends here with a toast;
                            // switches already set from earlier entries keep their state.
                            Toast.makeText(context, "Error al traer favoritos", Toast.LENGTH_LONG).show();
                            Log.d("error", e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Existe problemas con la conexión a internet", Toast.LENGTH_LONG).show();
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

}
