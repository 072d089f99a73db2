/*
 * Shows a list of news articles with a tag filter and a row of navigation buttons. newInstance
 * stores the mecanismo string and a Person in the arguments, and onCreate reads them back. When
 * there is a connection, onCreate also starts Volley requests for articles and tags. onViewCreated
 * builds the RecyclerView, the tag Spinner and the button handlers, and loads bundled raw JSON
 * when offline. Every loader appends Noticia objects to noticias, or names and ids to the parallel
 * lstags/idtags lists, and then notifies the matching adapter. Choosing a tag after the first
 * automatic selection clears the list and fetches that tag's articles.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import garverex.com.construoferta.Adapter.AdaptadorNoticias;
import garverex.com.construoferta.Modelo.Noticia;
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
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticiasFragment extends Fragment {

    /**
     * Compared against "anonimo" to decide whether the profile and favourites buttons ask for
     * login, and passed on to the adapter and to every activity or fragment this screen opens.
     */
    String mecanismo;
    private RecyclerView contendorNoticias;
    AdaptadorNoticias adaptador;
    /**
     * Rows shown by the RecyclerView; the click handlers look up the clicked row by its child
     * position, so entries must stay in the order they were added and notified.
     */
    private ArrayList<Noticia> noticias;
    ImageView btnperfil;
    ImageView btnfavoritos;
    ImageView btnbuscador;
    ImageView btnmapa;
    ImageView btnconstructoras;
    Noticia noticia;
    /**
     * Must be non-null after onCreate, since onCreate dereferences its Email field and the profile
     * buttons pass it on as an extra.
     */
    Person person;
    Spinner tags;
    /**
     * Parallel to idtags: index i holds the name shown in the Spinner and idtags index i holds
     * that tag's id, so both are always appended together.
     */
    ArrayList<String> lstags;
    ArrayList<Integer> idtags;
    ArrayAdapter<String> adaptadortags;
    /**
     * Starts false so the Spinner's automatic first selection does not clear the list or fire a
     * tag request.
     */
    Boolean primeraSeleccionHecha = false;
    TextView notnews;
    ProgressDialog progressdialog;
    LinearLayoutManager mLayoutManager;

    /**
     * Packs both values into the arguments Bundle rather than fields, so onCreate can read them
     * back with getArguments.
     */
    public static NoticiasFragment newInstance(String mecanismo, Person person) {
        NoticiasFragment myFragment = new NoticiasFragment();

        Bundle args = new Bundle();
        args.putString("mecanismo", mecanismo);
        args.putSerializable("person", person);
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * Runs after onCreateView has inflated fragment_noticias, so every findViewById here resolves
     * against that layout.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        //maneja todos los botones
        btnperfil = (ImageView) getView().findViewById(R.id.btnperfil);
        btnfavoritos = (ImageView) getView().findViewById(R.id.btnfavoritos);
        btnbuscador = (ImageView) getView().findViewById(R.id.btnbuscador);
        btnmapa = (ImageView) getView().findViewById(R.id.btnmapa);
        btnconstructoras = (ImageView) getView().findViewById(R.id.btnconstructoras);
        TextView textView = (TextView) getView().findViewById(R.id.textView);
        textView.setTextColor(getResources().getColor(R.color.white));

        //maneja todas las noticias
        contendorNoticias = (RecyclerView) getView().findViewById(R.id.contenedorNoticias);

        tags = (Spinner) getView().findViewById(R.id.seltags);

        notnews = (TextView) getView().findViewById(R.id.notnews);

        // A vertical linear layout; nested scrolling is turned off so the list scrolls with its
        // enclosing container.
        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        contendorNoticias.setLayoutManager(mLayoutManager);
        contendorNoticias.setHasFixedSize(true);
        contendorNoticias.setNestedScrollingEnabled(false);
        contendorNoticias.addItemDecoration(new DividerItemDecoration(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL));
        contendorNoticias.setItemAnimator(new DefaultItemAnimator());
        // The list and adapter are created here, and every loader writes to them, so nothing may
        // append news before this point.
        noticias = new ArrayList<>();
        adaptador = new AdaptadorNoticias(noticias, mecanismo, person, getActivity().getApplicationContext());
        contendorNoticias.setAdapter(adaptador);

        lstags = new ArrayList<String>();
        idtags = new ArrayList<Integer>();

        // ArrayAdapter keeps a reference to lstags, so appending to lstags and calling
        // notifyDataSetChanged is enough to show new tags in the Spinner.
        adaptadortags = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner, lstags);
        adaptadortags.setDropDownViewResource(R.layout.simple_spinner);
        tags.setAdapter(adaptadortags);

        tags.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // la primera selección (automática al cargar) se ignora
                if (primeraSeleccionHecha) {
                    // The Spinner position maps straight to idtags; for example, picking the third
                    // tag sends idtags.get(2) to the server.
                    int idtag = idtags.get(position);

                    // Clearing before the request makes the tag results replace the current list
                    // instead of being appended to it.
                    noticias.clear();
                    adaptador.notifyDataSetChanged();

                    ObtenerNoticiastag(idtag);
                }
                primeraSeleccionHecha = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The offline counterpart of the online load in onCreate; it runs here because the raw
        // loaders need the adapters and lists created above, and a close failure only gets logged.
        if(!GeneralUtilities.verificaConexion(getActivity().getApplicationContext()))
        {
            try {
                ObtenerNoticiasOffline();
                ObtenerTagsOffline();
            } catch (IOException e) {
                Log.d("destacados",e.getMessage());
            }
        }

        // Captured once so the anonymous click handlers below can build dialogs and intents from
        // the hosting activity.
        final Context _context = this.getActivity();

        btnperfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Anonymous users get a dialog offering login instead of the profile screen.
                if (mecanismo.equals("anonimo")) {

                    new AlertDialog.Builder(_context).setTitle("Mensaje")
                            .setMessage("Debes iniciar sesión").setPositiveButton(
                                    "Iniciar Sesión", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent i = new Intent(_context, LoginActivity.class);
                                            // The loginre extra is set true for LoginActivity
                                            // whenever login is started from this screen.
                                            i.putExtra("loginre", true);
                                            _context.startActivity(i);
                                        }
                                    })
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    Intent perfil = new Intent(getActivity(), PerfilActivity.class);
                    perfil.putExtra("mecanismo", mecanismo);
                    perfil.putExtra("person", person);
                    startActivity(perfil);
                }
            }
        });

        btnfavoritos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same login check as the profile button; a logged-in user is sent to
                // PerfilActivity on its Favoritos tab.
                if (mecanismo.equals("anonimo")) {

                    new AlertDialog.Builder(getActivity()).setTitle("Mensaje")
                            .setMessage("Debes iniciar sesión").setPositiveButton(
                                    "Iniciar Sesión", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent i = new Intent(getActivity(), LoginActivity.class);
                                            i.putExtra("loginre", true);
                                            getActivity().startActivity(i);
                                        }
                                    })
                            .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    Intent perfil = new Intent(getActivity(), PerfilActivity.class);
                    perfil.putExtra("mecanismo", mecanismo);
                    perfil.putExtra("person", person);
                    // Same extras as the profile button plus tab 1, which PerfilActivity receives
                    // for its Favoritos tab.
                    perfil.putExtra("tab", 1);
                    startActivity(perfil);
                }
            }
        });

        btnbuscador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Swaps this fragment out of content_frame for the search fragment, passing on the
                // same mecanismo and person.
                FragmentTransaction tx = getActivity().getSupportFragmentManager().beginTransaction();
                tx.replace(R.id.content_frame, buscadorViviendaFragment.newInstance(mecanismo, person));
                tx.commit();
            }
        });

        btnmapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mapas = new Intent(getActivity(), MapaProyectosActivity.class);
                mapas.putExtra("mecanismo", mecanismo);
                startActivity(mapas);
            }
        });

        btnconstructoras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ConstructoraaActivity.class);
                intent.putExtra("mecanismo", mecanismo);
                intent.putExtra("person", person);
                startActivity(intent);
            }
        });

    }

    /**
     * Only inflates the layout; the views are wired up later in onViewCreated.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_noticias, container, false);
    }

    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
    }

    /**
     * Reads the arguments written by newInstance; the Person must be present, because Email is
     * dereferenced right away.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mecanismo = getArguments().getString("mecanismo");
        person = (Person) getArguments().getSerializable("person");

        // An empty Email makes the stored session user replace the Person from the arguments.
        if(person.Email.isEmpty())
        {
            SessionManagment sessionmg = new SessionManagment();
            person = sessionmg.GetPersonSession(getActivity().getApplicationContext());
        }

        // The response callbacks of these requests use noticias, adaptador and the tag lists,
        // which are created in onViewCreated, so they depend on the view existing before the
        // responses are delivered.
        if(GeneralUtilities.verificaConexion(getActivity().getApplicationContext())) {
            ObtenerNoticias();
            ObtenerTags();
        }
    }

    //Procesos para obtencion de noticias online
    private void ObtenerNoticias() {
        // Fetches every article; unlike ObtenerNoticiastag it never changes the visibility of
        // notnews or the list.
        String url = "http://portal.example/api/v1/articulos";
        // The dialog is shown only while attached, and each callback dismisses or hides it only
        // under the same getActivity check.
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        if (getActivity() != null) {
            pDialog.setMessage("Cargando Noticias...");
            pDialog.show();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() != null) {
                    pDialog.dismiss();
                }
                try {
                    //obtenemos la lista de articulos
                    JSONArray lista = response.getJSONArray("articulos");

                    // Each click sends the Noticia at the clicked row's position and mecanismo to
                    // DetalleNoticiaActivity.
                    adaptador.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getActivity(), DetalleNoticiaActivity.class);
                            noticia = noticias.get(contendorNoticias.getChildPosition(v));
                            i.putExtra("noticia", noticia);
                            i.putExtra("mecanismo", mecanismo);
                            startActivity(i);
                        }
                    });

                    // getInt and getString throw JSONException on a missing key; for example, if
                    // the third entry lacks "autor", the first two stay in noticias and the catch
                    // block runs.
                    for (int i = 0; i < lista.length(); i++) {
                        //Obtenemos cada entidad en el arreglo
                        JSONObject entidad = lista.getJSONObject(i);

                        //obtenemos el id del articulo
                        int id = entidad.getInt("id");
                        //obtenemos el titulo del articulo
                        String titulo = entidad.getString("titulo");

                        String tipo = entidad.getString("categoria");

                        String mensaje = entidad.getString("contenido");

                        String logo = entidad.getString("logo");

                        String autor = entidad.getString("autor");

                        // Each article is stamped with the current time, not with a date from the
                        // response.
                        Date fecha = new Date();

                        noticias.add(new Noticia(id, titulo, tipo, mensaje, "http://portal.example/images/articulos/" + logo, autor, fecha));

                    }

                    adaptador.notifyDataSetChanged();

                } catch (JSONException e) {
                    // JSON error
                    Log.d("error", e.getMessage());
                    // Notifies even on failure, so entries parsed before the bad one are still
                    // shown.
                    adaptador.notifyDataSetChanged();
                    if (getActivity() != null)
                        new AlertDialog.Builder(getActivity()).setTitle("Noticias")
                                .setMessage("Ocurrió un error al cargar las noticias").setNeutralButton(
                                "Cerrar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }).show();
                    // The dialog was already dismissed at the top of onResponse when attached, so
                    // this call runs after it.
                    pDialog.hide();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure shows a connection message, but only while the
                // fragment is still attached.
                if (getActivity() != null) {
                    new AlertDialog.Builder(getActivity()).setTitle("Noticias")
                            .setMessage("Existe problemas con la conexión a internet").setNeutralButton(
                            "Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).show();
                    pDialog.dismiss();
                }
            }
        });

        // Queued on the app-wide Volley queue; the listeners above run later, when the response
        // arrives.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    //Procesos para obtencion de noticias offline
    public void ObtenerNoticiasOffline() throws IOException {
        // Reads the bundled articulos resource as UTF-8 text in 1024-character chunks.
        InputStream is = getResources().openRawResource(R.raw.articulos);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }

        } catch (UnsupportedEncodingException e1) {
            Log.d("destacados1",e1.getMessage());
        } catch (IOException e1) {
            Log.d("destacados2",e1.getMessage());
        } finally {
            // The read errors above are caught and logged, so close is the only call left that can
            // throw the declared IOException.
            is.close();
        }

        // Parsing goes ahead with whatever text was read, even if reading stopped early.
        String jsonString = writer.toString();

        try {
            JSONObject object = new JSONObject(jsonString);
            //obtenemos la lista de articulos
            JSONArray lista = object.getJSONArray("articulos");

            for (int i = 0; i < lista.length(); i++) {
                //Obtenemos cada entidad en el arreglo
                JSONObject entidad = lista.getJSONObject(i);

                //obtenemos el id del articulo
                int id = entidad.getInt("id");
                //obtenemos el titulo del articulo
                String titulo = entidad.getString("titulo");

                String tipo = entidad.getString("categoria");

                String mensaje = entidad.getString("contenido");

                String logo = entidad.getString("logo");

                String autor = entidad.getString("autor");

                Date fecha = new Date();

                // Builds the same image URL as the online loader, so offline rows still point to
                // server images.
                noticias.add(new Noticia(id, titulo, tipo, mensaje, "http://portal.example/images/articulos/" + logo, autor, fecha));

            }

            adaptador.notifyDataSetChanged();

            // Registered after the rows are added, with the same detail-screen behaviour as the
            // online loaders.
            adaptador.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), DetalleNoticiaActivity.class);
                    noticia = noticias.get(contendorNoticias.getChildPosition(v));
                    i.putExtra("noticia", noticia);
                    i.putExtra("mecanismo", mecanismo);
                    startActivity(i);
                }
            });
        }catch (JSONException e) {
            // JSON error
            Log.d("error", e.getMessage());
        }
    }

    /**
     * Fills the Spinner from the bundled tags resource, reading it the same way as
     * ObtenerNoticiasOffline.
     */
    public void ObtenerTagsOffline() throws IOException
    {
        InputStream is = getResources().openRawResource(R.raw.tags);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }

        } catch (UnsupportedEncodingException e) {
            Log.d("destacados1",e.getMessage());
        } catch (IOException e) {
            Log.d("destacados2",e.getMessage());
        } finally {
            is.close();
        }

        String jsonString = writer.toString();

        try {
            JSONObject object = new JSONObject(jsonString);
            //obtenemos la lista de tags
            JSONArray lista = object.getJSONArray("tags");

            for (int i = 0; i < lista.length(); i++) {
                //Obtenemos cada entidad en el arreglo
                JSONObject entidad = lista.getJSONObject(i);

                //obtenemos el id del tag
                Integer id = entidad.getInt("id");
                //obtenemos el nombre del tag
                String nombre = entidad.getString("nombre");

                // Name and id go into the two lists at the same index, which the selection
                // listener depends on.
                lstags.add(nombre);
                idtags.add(id);
            }

            // Giving the spinner items triggers its first automatic selection, which the listener
            // skips through the primeraSeleccionHecha flag.
            adaptadortags.notifyDataSetChanged();
        } catch (JSONException e) {
            // JSON error
            Log.d("error", e.getMessage());
        }

    }

    /**
     * Appends the server's tags to lstags/idtags without clearing them first.
     */
    private void ObtenerTags() {
        String url = "http://portal.example/api/v1/tags";
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        if (getActivity() != null) {
            pDialog.setMessage("Cargando Tags...");
            pDialog.show();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() != null) {
                    pDialog.dismiss();
                }
                try {
                    //obtenemos la lista de tags
                    JSONArray lista = response.getJSONArray("tags");

                    for (int i = 0; i < lista.length(); i++) {
                        //Obtenemos cada entidad en el arreglo
                        JSONObject entidad = lista.getJSONObject(i);

                        //obtenemos el id del tag
                        Integer id = entidad.getInt("id");
                        //obtenemos el nombre del tag
                        String nombre = entidad.getString("nombre");

                        lstags.add(nombre);
                        idtags.add(id);
                    }

                    adaptadortags.notifyDataSetChanged();

                } catch (JSONException e) {
                    // JSON error
                    Log.d("error", e.getMessage());
                    adaptadortags.notifyDataSetChanged();
                    if (getActivity() != null)
                        new AlertDialog.Builder(getActivity()).setTitle("Noticias")
                                .setMessage("Ocurrió un error al cargar los tags").setNeutralButton(
                                "Cerrar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }).show();
                    pDialog.hide();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the article loaders, a failed tag request shows no dialog and only closes
                // the progress dialog.
                if (getActivity() != null) {
                    pDialog.dismiss();
                }
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Loads the articles of one tag into noticias, which the selection listener has already
     * cleared.
     */
    private void ObtenerNoticiastag(int tag) {
        String url = "http://portal.example/api/v1/articulos/" + tag;
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        if (getActivity() != null) {
            pDialog.setMessage("Cargando Noticias...");
            pDialog.show();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() != null) {
                    pDialog.dismiss();
                }
                try {
                    //obtenemos la lista de articulos
                    JSONArray lista = response.getJSONArray("articulos");
                    // An empty array shows the notnews message in place of the list; a non-empty
                    // array shows the list again after an earlier empty result.
                    if (lista.length() > 0) {
                        notnews.setVisibility(View.GONE);
                        contendorNoticias.setVisibility(View.VISIBLE);
                    } else {
                        notnews.setVisibility(View.VISIBLE);
                        contendorNoticias.setVisibility(View.GONE);
                    }

                    adaptador.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getActivity(), DetalleNoticiaActivity.class);
                            noticia = noticias.get(contendorNoticias.getChildPosition(v));
                            i.putExtra("noticia", noticia);
                            i.putExtra("mecanismo", mecanismo);
                            startActivity(i);
                        }
                    });

                    for (int i = 0; i < lista.length(); i++) {
                        //Obtenemos cada entidad en el arreglo
                        JSONObject entidad = lista.getJSONObject(i);

                        //obtenemos el id del articulo
                        int id = entidad.getInt("id");
                        //obtenemos el titulo del articulo
                        String titulo = entidad.getString("titulo");

                        String tipo = entidad.getString("categoria");

                        String mensaje = entidad.getString("contenido");

                        String logo = entidad.getString("logo");

                        String autor = entidad.getString("autor");

                        Date fecha = new Date();

                        noticias.add(new Noticia(id, titulo, tipo, mensaje, "http://portal.example/images/articulos/" + logo, autor, fecha));

                    }

                    adaptador.notifyDataSetChanged();

                } catch (JSONException e) {
                    // JSON error
                    Log.d("error", e.getMessage());
                    adaptador.notifyDataSetChanged();
                    if (getActivity() != null)
                        new AlertDialog.Builder(getActivity()).setTitle("Noticias")
                                .setMessage("Ocurrió un error al cargar las noticias").setNeutralButton(
                                "Cerrar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }).show();
                    pDialog.hide();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    new AlertDialog.Builder(getActivity()).setTitle("Noticias")
                            .setMessage("Existe problemas con la conexión a internet").setNeutralButton(
                            "Cerrar", new DialogInterface.OnClickListener() {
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

}
