/*
 * Wraps Android intents for sharing text, placing phone calls, opening web pages and composing
 * email. It also sends add and remove favourite requests for a Person to a remote API through
 * Volley. The favourite methods queue a form-encoded POST on AppController's request queue and
 * report failures with toasts. Only the add path checks the Person's sign-in mechanism first, and
 * it offers a route to LoginActivity when that mechanism is anonymous.
 */
package garverex.com.construoferta.Utilidades;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import garverex.com.construoferta.AppController;
import garverex.com.construoferta.LoginActivity;
import garverex.com.construoferta.Modelo.Person;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShareHelper {


    /**
     * Request code passed to requestPermissions for CALL_PHONE; the Activity receives it back in
     * its permission result callback.
     */
    private static final int RequestCallPhoneId = 0;

    public ShareHelper()
    {

    }

    /**
     * Opens a chooser whose main target is an HTML email, then adds extra entries for installed
     * plain-text senders whose package name contains twitter, mms or android.gm. For example, a
     * package ending in android.gm gets an entry carrying the HTML body, the subject and type
     * message/rfc822.
     */
    public void SharedGeneralCorreo(String mensaje,String titulo, final Context _context) {

        Intent emailIntent = new Intent();

        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when _context is not an Activity, such as
        // an application context.
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mensaje));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, titulo);
        emailIntent.setType("message/rfc822");
        PackageManager pm = _context.getPackageManager();
        // Serves only as the query template for queryIntentActivities and is never started.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        sendIntent.setType("text/plain");
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);



        Intent openInChooser = Intent.createChooser(emailIntent,mensaje );
        openInChooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Every activity that accepts plain-text ACTION_SEND is listed here, and the loop keeps
        // only the packages whose names match.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        Intent targetIntent=new Intent();
        for (int i = 0; i < resInfo.size(); i++) {

            // Extract the package and repackage it in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;

            // An email client found here pins the main email intent to its package instead of
            // getting an extra entry.
            if(packageName.contains("android.email")) {

                emailIntent.setPackage(packageName);

            } else if(packageName.contains("twitter") || packageName.contains("mms") || packageName.contains("android.gm")) {

                targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                targetIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                targetIntent.setAction(Intent.ACTION_SEND);
                targetIntent.setType("text/plain");

                if(packageName.contains("twitter")) {

                    targetIntent.putExtra(Intent.EXTRA_TEXT, mensaje);

                } else if(packageName.contains("mms")) {

                    targetIntent.putExtra(Intent.EXTRA_TEXT, mensaje);

                } else if(packageName.contains("android.gm")) {

                    // Unlike the twitter and mms entries, which get the raw message, this one gets
                    // HTML-styled text plus a subject.
                    targetIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mensaje));
                    targetIntent.putExtra(Intent.EXTRA_SUBJECT, titulo);
                    targetIntent.setType("message/rfc822");

                } else if(packageName.contains("whatsapp")) {

                    targetIntent.setPackage("com.whatsapp");
                    targetIntent.putExtra(Intent.EXTRA_TEXT, mensaje);


                }
                // Each entry takes its label and icon from the resolved activity, so it looks like
                // an ordinary chooser row.
                intentList.add(new LabeledIntent(targetIntent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }
        LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);
        // EXTRA_INITIAL_INTENTS places these entries in the chooser next to the targets it
        // resolves for the main email intent.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        _context.startActivity(openInChooser);
    }

    /**
     * Shares plain text through the system chooser with a fixed prefix: mensaje "casa 12" is sent
     * as "Ingresa a construoferta casa 12", with titulo as the subject.
     */
    public void SharedGeneral(String mensaje,String titulo,Context _context) {

        Intent sendIntent = new Intent();
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Ingresa a construoferta " + mensaje);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, titulo);

        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        sendIntent.setType("text/plain");
        _context.startActivity(Intent.createChooser(sendIntent, "Share  via.."));
    }

    /**
     * Places a direct call only when CALL_PHONE is already granted. Otherwise it shows a toast and
     * requests the permission, and nothing here retries the call after a grant, so the caller must
     * invoke it again.
     */
    public void LlamarTelefono(final String telefono, Context _context) {

        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:"+ telefono));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (ActivityCompat.checkSelfPermission(_context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(_context,"No Tiene permisos para llamar",Toast.LENGTH_SHORT).show();
            // In this branch _context must be an Activity; any other Context makes the cast throw
            // ClassCastException.
            Activity activity = (Activity)_context;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, RequestCallPhoneId);
        }
        else
            _context.startActivity(callIntent);
    }

    /**
     * Opens a web address in whichever app handles ACTION_VIEW. If startActivity throws, for
     * instance when no app can open the address, the exception is only logged.
     */
    public void abrirURL(String inURL, Context _context) {
        Log.d("url",Uri.parse(inURL).toString());
        // Add a scheme when the address has none
        if(!inURL.startsWith("http://") && !inURL.startsWith("https://"))
        inURL = "http://" + inURL;

        try {
            Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( inURL ) );
            browse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _context.startActivity( browse );
        }
        catch (Exception ev)
        {
            Log.d("url",ev.getMessage().toString());
        }
    }


    /**
     * Opens an email composer addressed to email. ACTION_SENDTO with a mailto URI limits the
     * choice to mail handlers, and the subject and body are each one space.
     */
    public void EnviarCorreo(String email,Context _context){


        Intent send = new Intent(Intent.ACTION_SENDTO);
        String uriText = "mailto:" + Uri.encode(email) +
                "?subject=" + Uri.encode(" ") +
                "&body=" + Uri.encode(" ");
        Uri uri = Uri.parse(uriText);
        send.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        send.setData(uri);
        _context.startActivity(Intent.createChooser(send, "Enviar mail..."));
    }

    /**
     * Shows a short toast; the Volley callbacks below use it to report failures.
     */
    private void toast(String text,Context context) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * For a signed-in user this adds a favourite through an asynchronous form POST, with success
     * staying silent. When person.mecanismo is "anonimo", it instead shows a dialog whose button
     * opens LoginActivity. person and its mecanismo must be non-null, since both are dereferenced
     * before the check.
     */
    public void adicionarFavorito(final Context _context, final Person person, final String idcontenido, final String tipo, final String descripcion)
    {
        Log.d("person",person.mecanismo);

        if(!person.mecanismo.equals("anonimo")) {



            String tag_json_obj = "json_obj_req";
            String url = "http://ofertas-inmobiliarias.example/api/v1/favorito/adicionar";
            // The success listener gets the raw body, which must be JSON with a boolean "success"
            // key; a reply with success false gets the same toast as a failure.
            StringRequest sr = new StringRequest(com.android.volley.Request.Method.POST, url,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                Boolean dolike = obj.getBoolean("success");
                                Log.d("favorito2", dolike.toString());

                                if (!dolike) {
                                    toast("Error al adicionar", _context);
                                }

                                return;
                            } catch (Throwable t) {
                                Log.d("error", t.getMessage());
                                toast("Error al adicionar ", _context);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    toast("Error al adicionar", _context);
                }
            }
            ) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("email", person.Email);
                    params.put("origen", person.mecanismo);
                    params.put("idcontenido", idcontenido);
                    params.put("tipo", tipo);
                    params.put("descripcion", descripcion);
                    params.put("url", "");
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(sr, tag_json_obj);
        }
        else
        {

            Log.d("person","cargar dialogo");

            // Showing the dialog needs an Activity context. Pressing Cerrar dismisses the dialog
            // and starts LoginActivity.
            new AlertDialog.Builder(_context)
                    .setTitle("Mensaje")
                    .setMessage("Para agregar a favoritos debes iniciar sesión")
                    .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Intent intent = new Intent(_context, LoginActivity.class);
                            _context.startActivity(intent);
                        }
                    })
                    .show();
        }

    }

    /**
     * Removes a favourite by content id and tipo with the same kind of form POST as
     * adicionarFavorito, but it runs for any person, without the anonimo check. The like argument
     * is sent as idcontenido.
     */
    public void EliminaFavorito(final Context _context, final Person person, final String like, final String tipo)
    {

        String tag_json_obj = "json_obj_req";
        String url = "http://ofertas-inmobiliarias.example" + "/api/v1/favorito/eliminartipo";
        StringRequest sr = new StringRequest(com.android.volley.Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            Boolean dislike = obj.getBoolean("success");
                            Log.d("favorito4", dislike.toString());

                            if (!dislike) {
                                toast("Error eliminando favorito", _context);
                            }

                            return;
                        } catch (Throwable t) {
                            Log.d("error", t.getMessage());

                            toast("Error eliminando favorito", _context);
                        }
                    }
                }, new Response.ErrorListener() {
            // Transport failures show a different message here than a rejected or unparsable reply
            // does.
            @Override
            public void onErrorResponse(VolleyError error) {
                toast("Error de servicio de internet", _context);
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", person.Email);
                params.put("origen", person.mecanismo);
                params.put("idcontenido", like);
                params.put("tipo", tipo);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(sr, tag_json_obj);

    }
}
