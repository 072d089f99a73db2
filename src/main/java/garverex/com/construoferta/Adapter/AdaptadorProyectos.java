/*
 * Shows property listings as RecyclerView cards and lets a signed-in user mark or unmark each one
 * as a favourite. For any mecanismo other than "anonimo", the constructor asks the server for the
 * user's favourite ids. When they arrive it appends them to `favoritos` and calls
 * notifyDataSetChanged so the visible rows repaint their hearts. Every view holder gets that same
 * list on each bind. A heart tap runs HacerLike or HacerDislike off the main thread, and the
 * result comes back through ResultadoListener, which updates both the list and the icon.
 */
package garverex.com.construoferta.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import garverex.com.construoferta.AppController;
import garverex.com.construoferta.DetalleProyectoActivity;
import garverex.com.construoferta.LoginActivity;
import garverex.com.construoferta.Modelo.Inmueble;
import garverex.com.construoferta.Modelo.Person;
import garverex.com.construoferta.R;
import garverex.com.construoferta.Utilidades.ShareHelper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for every row's root view and hands each click on to the
 * listener given to setOnClickListener.
 */
public class AdaptadorProyectos extends RecyclerView.Adapter<AdaptadorProyectos.ProyectosViewHolder>
        implements View.OnClickListener {

    // The items to display in your RecyclerView
    private ArrayList<Inmueble> datos;
    private View.OnClickListener listener;
    private String mecanismo;
    private Person person;
    /**
     * Ids of the items the user has marked as favourite. The list starts empty and is filled
     * asynchronously by ObtenerFavoritos. The holders' heart callbacks also add and remove ids,
     * since they receive this same instance.
     */
    private ArrayList<Integer> favoritos;
    private String tipo;

    /**
     * mecanismo must not be null, because equals is called on it. With "anonimo" no favourites are
     * fetched, so every heart starts empty. Filtro is used in the favourites URL and is passed on
     * to every like or dislike call. _context is only used by the fetch's toasts.
     */
    public AdaptadorProyectos(ArrayList<Inmueble> data, String mecanismo, Person _person, String Filtro, Context _context
    ) {
        this.datos = data;
        this.mecanismo = mecanismo;
        datos = data;
        person = _person;
        tipo=Filtro;
        favoritos=new ArrayList<Integer>();
        Log.d("prod", mecanismo);
        if(!mecanismo.equals("anonimo"))
            ObtenerFavoritos(_person, _context, Filtro);
    }

    @Override
    public ProyectosViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_proyecto, viewGroup, false);

        // Row clicks go to this adapter's onClick, which does nothing until setOnClickListener has
        // supplied a listener.
        itemView.setOnClickListener(this);

        ProyectosViewHolder tvh = new ProyectosViewHolder(itemView);
        return tvh;
    }

    @Override
    public void onBindViewHolder(ProyectosViewHolder viewHolder, int pos) {
        // Aqui actualizaremos el contenido del ViewHolder
        Inmueble item = datos.get(pos);

        // The context is taken from a child view of the row. favoritos is passed by reference, so
        // ids fetched or toggled later show up on the next bind.
        viewHolder.bindProyecto(item, viewHolder.logoInmueble.getContext(), mecanismo, favoritos, person, tipo);
    }

    @Override
    public int getItemCount() {
        // Devolvemos el tamaño del conjunto de datos (invocado por el layout manager)
        return datos.size();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onClick(view);
        }
    }

    /**
     * Looks up the card's views by id once, when the row is created, so binding only assigns
     * content.
     */
    public static class ProyectosViewHolder extends RecyclerView.ViewHolder
    {

        private TextView txtNombre;
        private TextView txtPrecio;
        private TextView txtCiudad;
        private TextView txtArea;
        private ImageView logoInmueble;
        private TextView lbldireccionInmo;
        public ImageView favorito;
        private Button btnInfo;
        private ImageView shared;

        public ProyectosViewHolder(View itemView)
        {
            super(itemView);

            txtNombre = (TextView)itemView.findViewById(R.id.lblnombrepro);
            txtPrecio = (TextView)itemView.findViewById(R.id.lblpreciopro);
            txtCiudad =(TextView) itemView.findViewById(R.id.lblciudadpro);
            txtArea = (TextView) itemView.findViewById(R.id.txtarea);
            logoInmueble = (ImageView) itemView.findViewById(R.id.imgproyecto);
            lbldireccionInmo=(TextView) itemView.findViewById(R.id.lbldireccionInmo);
            btnInfo = (Button) itemView.findViewById(R.id.btnInfo);
            shared=(ImageView) itemView.findViewById(R.id.share);
            favorito=(ImageView) itemView.findViewById(R.id.favorito);
        }

        /**
         * Precio must parse as a double, or this throws NumberFormatException. Estatus must not be
         * null. Only "clasificado", "proyecto" and "lanzamiento" set the price and area text. For
         * any other status those two views keep whatever they were last given, while the name,
         * city, address, image and listeners are always set.
         */
        public void bindProyecto(final Inmueble t, final Context _contexto, final String mecanismo, final ArrayList<Integer> favoritos, final Person person, final String tipo) {

            DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.ENGLISH);
            // English symbols fix the output to comma grouping and a dot decimal whatever the
            // device locale. For example, 1234567.891 becomes "1,234,567.89".
            DecimalFormat formatovalor = new DecimalFormat("###,###.##", dfs);
            Double valor = Double.parseDouble(t.Precio);

            txtNombre.setText(t.Nombre);

            txtArea.setTextColor(_contexto.getResources().getColor(R.color.white));
            // A non-positive price, such as 0, shows "$ no disponible " instead of an amount.
            if (t.Estatus.equals("clasificado")) {
                txtArea.setText("Área: " + t.Detalle.Area + " m2");

                if(valor >0)
                    txtPrecio.setText("$ " +   formatovalor.format(valor).toString());
                else
                    txtPrecio.setText("$ no disponible ");

            }

            // The price view shows the project state. The area view shows Proyecto.Torres,
            // labelled "Torres" for Tipo "Apartamento" and "Etapas" for any other type.
            if (t.Estatus.equals("proyecto")) {
                txtPrecio.setText(t.Proyecto.EstadoProyecto);

                Log.d("contactar2", t.Tipo);
                if(t.Tipo.equals("Apartamento"))
                    txtArea.setText("Torres" + Integer.toString(t.Proyecto.Torres));
                else
                    txtArea.setText("Etapas" + Integer.toString(t.Proyecto.Torres));
            }

            // Visibility is set on every bind because holders are reused: the else restores the
            // area view that an earlier "lanzamiento" row may have hidden.
            if (t.Estatus.equals("lanzamiento"))
            {
                txtPrecio.setText("Lanzamiento");
                txtArea.setVisibility(View.GONE);
            }
            else
                txtArea.setVisibility(View.VISIBLE);
            txtCiudad.setText(t.Municipio);
            lbldireccionInmo.setText(t.Direccion);
            String s = t.UrlImagen;
            // Spaces are encoded as %20 so the image URL stays valid. The catch covers a null
            // UrlImagen, in which case s stays null.
            try {
                s = s.replace(" ", "%20");
            } catch (Exception ex) {

            }

            final ShareHelper share=new ShareHelper();
            // The cargador placeholder shows while the image loads, and nodisponible shows if the
            // load fails.
            Picasso.with(_contexto).load(s).placeholder(R.xml.cargador).error(R.drawable.nodisponible).into(logoInmueble);

            // The tag keeps the drawable currently shown, so a click knows whether to like or dislike
            if(favoritos.contains(t.Id)){
                favorito.setImageResource(R.drawable.heart_red);
                favorito.setTag(R.drawable.heart_red);
            }else{
                favorito.setImageResource(R.drawable.heart);
                favorito.setTag(R.drawable.heart);
            }

            btnInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole Inmueble goes as the "proyecto" extra, together with the
                    // mecanismo, so the detail screen gets the item without another request.
                    Intent detalleProyecto = new Intent(_contexto, DetalleProyectoActivity.class);
                    detalleProyecto.putExtra("proyecto", t);
                    detalleProyecto.putExtra("mecanismo", mecanismo);
                    _contexto.startActivity(detalleProyecto);

                }
            });

            shared.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared link is built only from the item id.
                    String Link = "http://portal.example/propiedadesdetalle/" + t.Id + "/show";
                    share.SharedGeneral(Link,"Vitrina",_contexto);
                }


            });

            favorito.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Anonymous users get a dialog instead of a request. Its login button opens
                    // LoginActivity with "loginre" set to true.
                    if(mecanismo.equals("anonimo")){
                        final Context _context = v.getContext();
                        AlertDialog.Builder builder = new AlertDialog.Builder(_context)
                                .setTitle("Mensaje")
                                .setMessage("Para agregar a favoritos debes iniciar sesión")
                                .setPositiveButton("Iniciar Sesión",new DialogInterface.OnClickListener() {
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
                                });
                        AlertDialog alertDialog = builder.show();
                    }else{

                        // The tag holds the drawable id currently shown: an empty heart means add,
                        // a red heart means remove.
                        if((int)favorito.getTag() == R.drawable.heart){
                            // The icon only changes once the task finishes. On success the id is
                            // added to favoritos so later binds keep the red heart; on failure the
                            // empty heart is set again.
                            HacerLike dolike = new HacerLike(new ResultadoListener() {
                                @Override
                                public void onResultado(boolean inserto) {
                                    if (inserto) {
                                        favoritos.add(t.Id);
                                        favorito.setImageResource(R.drawable.heart_red);
                                        favorito.setTag(R.drawable.heart_red);
                                    }else {
                                        favorito.setImageResource(R.drawable.heart);
                                        favorito.setTag(R.drawable.heart);
                                    }
                                }
                            });
                            // The order must match the casts in HacerLike.doInBackground: context,
                            // person, id as text, tipo, name.
                            dolike.execute(_contexto, person, Integer.toString(t.Id),tipo, t.Nombre);
                        }
                        else{
                            HacerDislike dodislike = new HacerDislike(new ResultadoListener() {
                                @Override
                                public void onResultado(boolean borro) {
                                    if (borro) {
                                        // Integer.valueOf makes this call remove(Object), deleting
                                        // the id value rather than the element at index t.Id.
                                        favoritos.remove(Integer.valueOf(t.Id));
                                        favorito.setImageResource(R.drawable.heart);
                                        favorito.setTag(R.drawable.heart);
                                    }else {
                                        favorito.setImageResource(R.drawable.heart_red);
                                        favorito.setTag(R.drawable.heart_red);
                                    }
                                }
                            });
                            // The int id is autoboxed here, and HacerDislike turns it into text
                            // with toString.
                            dodislike.execute(_contexto, person, t.Id, tipo);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends a GET request to a URL built from person.Email, person.mecanismo and tipo, so person
     * must not be null. The reply must be a JSON object whose "deseos" array holds objects with
     * integer "idcontenido" and "id" keys. A missing key raises JSONException and shows an error
     * toast. Ids parsed before the failure stay in favoritos, but the rows are not refreshed.
     */
    private void ObtenerFavoritos(final Person person, final Context context, final String tipo)
    {
        String url = "http://portal.example/api/v1/favorito/" + person.Email + "/" + person.mecanismo + "/" + tipo;
        Log.d("obtenerfavoritos", url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            JSONArray lista = response.getJSONArray("deseos");
                            // Ids are appended without checking for duplicates. The heart only
                            // uses contains, so a repeated id shows the same way.
                            for (int i = 0; i < lista.length(); i++) {
                                JSONObject entidad = lista.getJSONObject(i);

                                Integer idcontenido = entidad.getInt("idcontenido");
                                Integer id = entidad.getInt("id");
                                favoritos.add(idcontenido);


                            }
                            // Rebinds every row once the whole list has been read, so the hearts
                            // match the fetched ids.
                            notifyDataSetChanged();

                        } catch (JSONException e) {
                            Toast.makeText(context, "Error al traer favoritos", Toast.LENGTH_LONG).show();
                            Log.d("error", e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, such as a timeout or a server error status, shows this same
                // connection message.
                Toast.makeText(context, "Existe problemas con la conexión a internet", Toast.LENGTH_LONG).show();
            }
        });
        // The request goes into the queue that AppController shares across the app.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Calls ShareHelper.adicionarFavorito on a background thread. It is static, so the task keeps
     * no reference to the adapter; the listener carries the result back.
     */
    private static class HacerLike extends AsyncTask<Object, Integer, Boolean> {
        private ResultadoListener mListener;

        public HacerLike(ResultadoListener _listener) {
            mListener = _listener;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // Success means only that adicionarFavorito returned without throwing. Any exception,
            // including a wrong parameter cast, gives false.
            boolean inserto = true;
            try {
                ShareHelper shareHelper = new ShareHelper();
                shareHelper.adicionarFavorito((Context)params[0], (Person)params[1],(params[2]).toString(),(params[3]).toString(), (params[4]).toString());

            }catch(Exception ex){
                inserto = false;
            }
            return inserto;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mListener != null) {
                mListener.onResultado(result);
            }
        }
    }

    /**
     * Same as HacerLike, but calls EliminaFavorito with four parameters: context, person, id and
     * tipo.
     */
    private static class HacerDislike extends AsyncTask<Object, Integer, Boolean> {
        private ResultadoListener mListener;

        public HacerDislike(ResultadoListener _listener) {
            mListener = _listener;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // Success means only that EliminaFavorito did not throw.
            boolean borro = true;
            try {
                ShareHelper shareHelper = new ShareHelper();
                shareHelper.EliminaFavorito((Context)params[0], (Person)params[1],(params[2]).toString(),(params[3]).toString());

            }catch(Exception ex){
                borro = false;
            }
            return borro;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mListener != null) {
                mListener.onResultado(result);
            }
        }
    }

    /**
     * Receives true when the background call finished without an exception, and false otherwise.
     */
    public interface ResultadoListener {

        public void onResultado(boolean result);
    }


}
