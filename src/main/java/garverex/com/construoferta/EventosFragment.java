/*
 * Lists events in a RecyclerView. Once the host activity exists, it reads the signed-in Person
 * from the session and wires the bar buttons. It then fills the eventos list either from the web
 * API when online or from the bundled raw eventos JSON when offline. Both loaders parse the same
 * "eventos" array layout, append Evento objects to the list the adapter was built with, and call
 * notifyDataSetChanged; an empty array swaps the list for a no-events text. The buttons lead to
 * the profile, favorites, search, map and builders screens, and profile and favorites require
 * login when the session mechanism is "anonimo".
 */
package garverex.com.construoferta;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import garverex.com.construoferta.Adapter.AdaptadorEventos;
import garverex.com.construoferta.Modelo.Evento;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventosFragment extends Fragment {

    //tab auxiliares
    AdaptadorEventos adaptador;
    ProgressDialog progressdialog;

    //referencia a botones
    ImageView btnperfil;
    ImageView btnfavoritos;
    ImageView btnbuscador;
    ImageView btnmapa;
    ImageView btnconstructoras;


    //lista de los eventos
    private RecyclerView contenedorEventos;
    /**
     * Backing list handed to AdaptadorEventos. The loaders only append to it, so the adapter shows
     * new rows once it is notified.
     */
    private ArrayList<Evento>eventos;
    /**
     * Copied from the session Person and compared with "anonimo" to decide whether a button needs
     * login first.
     */
    String mecanismo; //tipo de ingreso

    Person person;
    //layout auxiliar para el recycler
    LinearLayoutManager mLayoutManager;
    /**
     * Shown in place of the list when the source returns an empty array.
     */
    TextView txtNoeventos; //txt para noclasificados

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_eventos, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // person is dereferenced right away, so the session lookup must return a Person.
        SessionManagment sessionManagment=new SessionManagment();
        person=sessionManagment.GetPersonSession(getActivity().getApplicationContext());
        mecanismo=person.mecanismo;

        //referencia los botones de las barras
        btnperfil=(ImageView)getView().findViewById(R.id.btnperfil);
        btnfavoritos=(ImageView)getView().findViewById(R.id.btnfavoritos);
        btnbuscador=(ImageView)getView().findViewById(R.id.btnbuscador);
        btnmapa=(ImageView)getView().findViewById(R.id.btnmapa);
        btnconstructoras=(ImageView)getView().findViewById(R.id.btnconstructoras);
        TextView textView=(TextView)getView().findViewById(R.id.textView);
        textView.setTextColor(getResources().getColor(R.color.white));


        contenedorEventos=(RecyclerView) getView().findViewById(R.id.contenedorEventos);
        txtNoeventos=(TextView) getView().findViewById(R.id.txtNoeventos); //texto para eventos

        //manejo de configuracion
        contenedorEventos.setHasFixedSize(true);
        // A fixed size lets RecyclerView skip re-measuring itself when items change. With nested
        // scrolling off, an enclosing scroll view drives the scrolling.
        contenedorEventos.setNestedScrollingEnabled(false);

        mLayoutManager=  new LinearLayoutManager(getActivity().getApplicationContext(),LinearLayoutManager.VERTICAL,false);
        contenedorEventos.setLayoutManager(mLayoutManager);
        contenedorEventos.addItemDecoration(new DividerItemDecoration(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL));
        contenedorEventos.setItemAnimator(new DefaultItemAnimator());
        // The adapter is bound to this exact list instance before any data arrives. Assigning a
        // new list later instead of adding to this one would leave the adapter showing the old
        // one.
        eventos=new ArrayList<>();
        adaptador=new AdaptadorEventos(eventos);
        contenedorEventos.setAdapter(adaptador);

        //usa el llamado respectivo
        if (GeneralUtilities.verificaConexion(getActivity().getApplicationContext())){
            // The source is chosen once. Offline, an IOException from the raw file is only logged,
            // which leaves the list empty.
            ObtenerEventos();
        }
        else{
            try {
                ObtenerEventosOffline();
            } catch (IOException e) {
                Log.d("destacados",e.getMessage());
            }
        }

        //Clicl al boton perfil
        final Context _context=getActivity();
        // Keeps the activity as a Context for the dialog and Intent built inside the click
        // callback.
        btnperfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Anonymous users get a dialog offering login, which opens LoginActivity with the
                // "loginre" flag.
                if(mecanismo.equals("anonimo")){
                    //no puede ir al perfil

                    new AlertDialog.Builder(_context)
                            .setTitle("Mensaje")
                            .setMessage("Debes iniciar sesión")
                            .setPositiveButton("Iniciar Sesión", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    Intent intent = new Intent(_context, LoginActivity.class);
                                    intent.putExtra("loginre", true);
                                    _context.startActivity(intent);
                                }
                            })
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                }
                            }).show();

                }
                else{
                    // Signed-in users go to PerfilActivity carrying their Person and mecanismo.
                    Intent perfil=new Intent(getActivity(),PerfilActivity.class);
                    perfil.putExtra("mecanismo",mecanismo);
                    perfil.putExtra("person",person);
                    startActivity(perfil);
                }
            }
        });


        //CLICL AL BOTON DE MIS FAVORITOS
        btnfavoritos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same login gate as the profile button.
                if(mecanismo.equals("anonimo")){
                    //no puede ir al perfil

                    new AlertDialog.Builder(getActivity())
                            .setTitle("Mensaje")
                            .setMessage("Debes iniciar sesión")
                            .setPositiveButton("Iniciar Sesión", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    intent.putExtra("loginre", true);
                                    getActivity().startActivity(intent);
                                }
                            })
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                }
                            }).show();

                }
                else{

                    Intent perfil=new Intent(getActivity(),PerfilActivity.class);
                    perfil.putExtra("mecanismo",mecanismo);
                    perfil.putExtra("person",person);
                    // Same destination and extras as the profile button, plus tab 1.
                    perfil.putExtra("tab", 1);
                    startActivity(perfil);
                }
            }
        });


        //CLICL AL BOTON DEL BUSCADOR
        btnbuscador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the fragment in content_frame without addToBackStack, so this fragment
                // is not kept on the fragment back stack.
                FragmentTransaction tx = getActivity().getSupportFragmentManager().beginTransaction();
                tx.replace(R.id.content_frame,buscadorViviendaFragment.newInstance(mecanismo,person));
                tx.commit();

            }
        });

        //CLICL AL BOTON DEL MAPA
        btnmapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The map screen receives only mecanismo, not the Person.
                Intent mapas=new Intent(getActivity(),MapaProyectosActivity.class);
                mapas.putExtra("mecanismo",mecanismo);
                startActivity(mapas);
            }
        });


        //CLICLK EN EL BOTON DE CONSTRUCTORAS
        btnconstructoras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(),ConstructoraaActivity.class);
                intent.putExtra("mecanismo",mecanismo);
                intent.putExtra("person",person);
                startActivity(intent);
            }
        });
    }
    //obtener los eventos ONLINE
    private void ObtenerEventos() {
        // Fetches events from the API and appends them without clearing the list first, so each
        // call adds its rows to whatever is already there.
        Log.d("eventos","eventos");
        String url="http://api.example/api/v1/eventos";//url a consultar
        final ProgressDialog pDialog = new ProgressDialog(getActivity()); //panel de carga

        if (getActivity() != null) {
            pDialog.setMessage("Cargando Eventos...");
            pDialog.show();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // Dismisses the loader only while the fragment is still attached to an
                        // activity.
                        if (getActivity() != null) {
                            pDialog.dismiss();
                        }
                        try {

                            // Each item needs Id, Nombre, Descripcion, Url, Logo, Costo, Fecha and
                            // Lugar. A missing key throws JSONException and stops the loop; events
                            // added so far stay in the list, but the adapter is not notified.
                            JSONArray lista = response.getJSONArray("eventos");

                            // An empty array shows the no-events text and hides the list; any
                            // other length does the reverse.
                            if (lista.length() == 0) {
                                txtNoeventos.setVisibility(View.VISIBLE);
                                contenedorEventos.setVisibility(View.GONE);
                            } else {
                                txtNoeventos.setVisibility(View.GONE);
                                contenedorEventos.setVisibility(View.VISIBLE);

                                for (int i = 0; i < lista.length(); i++) {
                                    JSONObject entidad = lista.getJSONObject(i);

                                    Integer id = entidad.getInt("Id");
                                    String nombre = entidad.getString("Nombre");
                                    String descripcion = entidad.getString("Descripcion");
                                    String url = entidad.getString("Url");
                                    String logo = entidad.getString("Logo");
                                    String costo = entidad.getString("Costo");
                                    String fecha = entidad.getString("Fecha");
                                    String lugar = entidad.getString("Lugar");

                                    Date d;
                                    try {
                                        // SimpleDateFormat.parse reads only from the start of the
                                        // text. A Fecha that begins with a yyyy-MM-dd date
                                        // followed by a time part still parses, to midnight of
                                        // that day in the default time zone.
                                        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
                                        d =sdf.parse(fecha);

                                    } catch (ParseException ex) {
                                        // Text that cannot be parsed falls back to the current
                                        // moment, so the event is kept rather than dropped.
                                        d =new Date();
                                    }


                                    eventos.add(new Evento(id, nombre, descripcion,lugar,url,logo,costo, d));
                                }

                            }
                            // Sits after the branch, so the adapter is refreshed in both the empty
                            // and the filled case.
                            adaptador.notifyDataSetChanged();

                        } catch (JSONException e) {
                            // Always logs; the alert is shown only while the fragment is still
                            // attached.
                            Log.d("error", e.getMessage());
                            if (getActivity() != null) {
                                new android.support.v7.app.AlertDialog.Builder(getActivity())
                                        .setTitle("Eventos")
                                        .setMessage("Ocurrió un error al cargar los eventos")
                                        .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();

                                            }
                                        }).show();
                                pDialog.dismiss();
                            }
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors such as no network, timeouts or HTTP error codes show a connection
                // alert, but only while the fragment is attached.
                if (getActivity() != null) {
                    new android.support.v7.app.AlertDialog.Builder(getActivity())
                            .setTitle("Eventos")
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
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    //OBTENER LOS EVENTOS EN FORMA LOCAL
    public void ObtenerEventosOffline() throws IOException {

        // Offline fallback that reads the bundled R.raw.eventos resource. The only IOException it
        // throws comes from closing the stream.
        InputStream is = getResources().openRawResource(R.raw.eventos);
        Writer writer = new StringWriter();
        // Reads in 1024-char chunks and writes only the n characters each read returned. For
        // example, 2500 characters arrive as 1024, 1024, then 452.
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch ( UnsupportedEncodingException ex){
            // Read failures are only logged, and parsing goes on with the text gathered so far. If
            // that text is truncated, the JSON step below throws and the error is logged there.
            Log.d("eventosoff1",ex.getMessage());

        } catch ( IOException ex){
            Log.d("eventosoff2",ex.getMessage());
        }
        finally {
            // Closing in finally releases the resource stream even after a read failure. An
            // IOException from close itself propagates to onActivityCreated.
            is.close();
        }

        String jsonString = writer.toString();

        try {

            JSONObject jsonObject = new JSONObject(jsonString);

            // Same layout as the API response: an "eventos" array of objects with the same keys.
            JSONArray lista = jsonObject.getJSONArray("eventos");

            Log.d("eventosoff3",Integer.toString(lista.length()));

            // length() < 1 is the same empty test as == 0 in the online loader.
            if (lista.length() < 1) {
                txtNoeventos.setVisibility(View.VISIBLE);
                contenedorEventos.setVisibility(View.GONE);
            } else {
                txtNoeventos.setVisibility(View.GONE);
                contenedorEventos.setVisibility(View.VISIBLE);
                for (int i = 0; i < lista.length(); i++) {
                    JSONObject entidad = lista.getJSONObject(i);

                    Integer id = entidad.getInt("Id");
                    String nombre = entidad.getString("Nombre");
                    String descripcion = entidad.getString("Descripcion");
                    String url = entidad.getString("Url");
                    String logo = entidad.getString("Logo");
                    String costo = entidad.getString("Costo");
                    String fecha = entidad.getString("Fecha");

                    Date d;
                    try {
                        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
                        d =sdf.parse(fecha);

                    } catch (ParseException ex) {
                        d =new Date();
                    }


                    // Lugar is read inline here, but a missing key has the same result as online:
                    // JSONException stops the loop.
                    eventos.add(new Evento(id, nombre, descripcion,entidad.getString("Lugar"),url,logo,costo, d));

                }
            }

            adaptador.notifyDataSetChanged();

        }catch (Exception ex) {
            // Catches every exception, JSON errors included, and only logs it. No alert is shown
            // offline, and events added before a failure stay in the list without the adapter
            // being notified.
            Log.d("constructorasoff3", ex.getMessage());
        }
    }
}
