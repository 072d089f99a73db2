/*
 * Shows the list of construction companies in a RecyclerView. The list is filled from the backend
 * when the device is online, or from the bundled raw resource when it is not. Both paths parse the
 * same "entidad" JSON array into Entidad objects and append them to the list the adapter was built
 * on, then call notifyDataSetChanged, so that list must stay the same instance. The Person always
 * comes from the session, replacing any Person passed in the Intent.
 */
package garverex.com.construoferta;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import garverex.com.construoferta.Adapter.AdaptadorConstructora;
import garverex.com.construoferta.Modelo.Entidad;
import garverex.com.construoferta.Modelo.Person;
import garverex.com.construoferta.Utilidades.DividerItemDecoration;
import garverex.com.construoferta.Utilidades.GeneralUtilities;
import garverex.com.construoferta.Utilidades.SessionManagment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConstructoraaActivity extends AppCompatActivity {

    LinearLayoutManager mLayoutManager;
    private RecyclerView contenedorConstructoras;
    AdaptadorConstructora adaptador;
    String mecanismo;
    ProgressDialog progressdialog;
    Person person;
    private ArrayList<Entidad> entidadades;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_constructoraa);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();

        if(bundle != null)
        {
            // mecanismo defaults to "app" only when the Intent has extras; without extras it stays
            // null, and the adapter receives null.
            mecanismo = bundle.getString("mecanismo","app");
            person =(Person)bundle.getSerializable("person");
        }

        SessionManagment sessionperson=new SessionManagment();
        // The session's Person replaces the one read from the extras, so the extras value is never
        // used after this point.
        person= sessionperson.GetPersonSession(getApplicationContext());

        contenedorConstructoras = (RecyclerView) findViewById(R.id.contenedorConstructoras);
        contenedorConstructoras.setHasFixedSize(true);
        contenedorConstructoras.setNestedScrollingEnabled(false);

        mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        contenedorConstructoras.setLayoutManager(mLayoutManager);
        contenedorConstructoras.addItemDecoration(new DividerItemDecoration(getApplicationContext(),LinearLayoutManager.VERTICAL));
        contenedorConstructoras.setItemAnimator(new DefaultItemAnimator());

        // The adapter keeps this list; both loaders add to it rather than replacing it, which is
        // why notifyDataSetChanged is enough to show new rows.
        entidadades = new ArrayList<Entidad>();
        adaptador = new AdaptadorConstructora(entidadades,mecanismo,person,getApplicationContext());


        contenedorConstructoras.setAdapter(adaptador);

        // With no connection the bundled copy fills the list; with a connection only the server
        // request runs.
        if (!GeneralUtilities.verificaConexion(getApplicationContext())) {
            try {
                ObtenerEntidadesOffline();
            } catch (IOException e) {
                Log.d("destacados", e.getMessage());
            }
        }

        if (GeneralUtilities.verificaConexion(getApplicationContext())) {
            ObtenerConstructoras();
        }
    }


    /**
     * Shows a progress dialog, then requests the full list. On success it appends one Entidad per
     * entry, with the type "constructora" and the logo file name prefixed by the backend's images
     * folder.
     */
    private void ObtenerConstructoras() {

        String url="http://backend.example/api/v1/entidades/constructora";

        final  ProgressDialog pDialog = new ProgressDialog(this);
        if (this != null) {
            pDialog.setMessage("Cargando constructoras...");
            pDialog.show();
        }


        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // The answer may arrive after the activity is gone; a destroyed fragment
                        // manager is taken as the sign of that, and the dialog is dismissed only
                        // while the manager is still alive.
                        if (!getSupportFragmentManager().isDestroyed()) {
                            pDialog.dismiss();
                        }

                        try {
                            // getInt and getString throw on any missing field, so one incomplete
                            // entry stops the loop; entries added before it stay in the list.
                            JSONArray lista = response.getJSONArray("entidad");
                            for (int i = 0; i < lista.length(); i++) {

                                JSONObject entidad = lista.getJSONObject(i);

                                Integer id = entidad.getInt("id");

                                String nombre = entidad.getString("nombre");
                                String descripcion = entidad.getString("descripcion");
                                String telefono = entidad.getString("telefono");
                                String celular = entidad.getString("celular");
                                String email = entidad.getString("email");
                                String web = entidad.getString("web");
                                String direccion = entidad.getString("direccion");
                                String logo = entidad.getString("logo");
                                String contacto = entidad.getString("contacto");
                                String facebook = entidad.getString("facebook");
                                String twitter = entidad.getString("twitter");

                                // twitter is passed before facebook here, in the same order the
                                // offline parser uses.
                                entidadades.add(new Entidad(id.intValue(), nombre, descripcion, telefono, celular, email, web, direccion,"constructora",contacto, "http://backend.example/images/constructoras/" + logo, twitter, facebook));
                            }

                            adaptador.notifyDataSetChanged();
                        } catch (JSONException e) {
                            Log.d("error", e.getMessage());
                            new AlertDialog.Builder(ConstructoraaActivity.this)
                                    .setTitle("Reporte")
                                    .setMessage("Ocurrió un error al cargar las constructoras")

                                    .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    })

                                    .show();

                            pDialog.hide();
                        }



                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows the connection alert and closes the progress dialog only while the
                // activity is still alive.
                if (!getSupportFragmentManager().isDestroyed()) {
                    new AlertDialog.Builder(ConstructoraaActivity.this)
                            .setTitle("Registro de usuario")
                            .setMessage("Existe problemas con la conexión a internet")

                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })

                            .show();

                    pDialog.dismiss();
                }
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Reads the raw resource constructoras as UTF-8 text in 1024-char chunks, then parses it the
     * same way as the server answer. Read errors are only logged, and parsing goes on with
     * whatever text was read; parse errors are logged too, so the list may stay empty. Only
     * closing the stream can throw the declared IOException.
     */
    public void ObtenerEntidadesOffline() throws IOException {
        Log.d("constructorasoff3", "entro offline");

        InputStream is = getResources().openRawResource(R.raw.constructoras);
        Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            // read returns the number of chars it filled, or -1 at the end, so each write copies
            // exactly the part of the buffer just read.
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (UnsupportedEncodingException e) {
            Log.d("constructorasoff1", e.getMessage());

        } catch (IOException e) {
            Log.d("constructorasoff1", e.getMessage());

        } finally {
            // Closing the raw stream in finally releases the resource even when reading failed.
            is.close();
        }
        String jsonString = writer.toString();

        try {

            // Text that is empty or cut short fails here, and the catch below logs it without
            // adding any entries.
            JSONObject jsonObject = new JSONObject(jsonString);

            JSONArray lista = jsonObject.getJSONArray("entidad");

            for (int i = 0; i < lista.length(); i++) {

                JSONObject entidad = lista.getJSONObject(i);

                Integer id = entidad.getInt("id");

                String nombre = entidad.getString("nombre");
                String descripcion = entidad.getString("descripcion");
                String telefono = entidad.getString("telefono");
                String celular = entidad.getString("celular");
                String email = entidad.getString("email");
                String web = entidad.getString("web");
                String direccion = entidad.getString("direccion");
                String logo = entidad.getString("logo");
                String contacto = entidad.getString("contacto");
                String facebook = entidad.getString("facebook");
                String twitter = entidad.getString("twitter");


                entidadades.add(new Entidad(id.intValue(), nombre, descripcion, telefono, celular, email, web, direccion,"constructora",contacto, "http://backend.example/images/constructoras/" + logo, twitter, facebook));
            }

            Log.d("constructorasoffx", Integer.toString(entidadades.size()));
            // Runs only after every entry has parsed; on a failure the catch logs it, and the
            // adapter is not notified.
            adaptador.notifyDataSetChanged();

        } catch (Exception e) {

            Log.d("constructorasoff3", e.getMessage());
        }



    }

}
