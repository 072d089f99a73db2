/*
 * Fills a RecyclerView with property listings (Inmueble), one card per item. Each card shows
 * price, area or project state depending on the item's status, loads its image with Picasso, and
 * wires detail, share and favourite buttons. Unless the mechanism is "anonimo", the constructor
 * asks the server through Volley for the user's favourite ids; the response fills the shared
 * favoritos list and redraws every card. Each bound card reads that same list to pick its heart
 * icon. Favourite toggles run HacerLike or HacerDislike in the background and update the list and
 * icon through a ResultadoListener callback.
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
 * Adaptador para el RecyclerView
 */

public class AdaptadorResultados extends RecyclerView.Adapter<AdaptadorResultados.ProyectosViewHolder>
        implements View.OnClickListener{

    /**
     * Receives clicks on whole cards: every card is registered on the adapter itself and onClick
     * forwards here, so this can be set even after cards exist.
     */
    private View.OnClickListener listener;
    private ArrayList<Inmueble> datos;
    /**
     * The value "anonimo" skips the favourites fetch and makes the heart open a login prompt
     * instead of toggling.
     */
    private String mecanismo;
    private Person person;
    private String tipo;
    /**
     * Ids of favourite listings. Starts empty, is filled by ObtenerFavoritos, and is passed by
     * reference to every bound card, so toggles there change this same list.
     */
    private ArrayList<Integer> favoritos;


    /**
     * mecanismo must not be null, since it is logged and compared at once. The favourites request
     * is asynchronous, so the first binds show every heart empty until the response arrives and
     * notifyDataSetChanged redraws them.
     */
    public AdaptadorResultados(ArrayList<Inmueble> datos,String mecanismo,Person person,String tipo,Context _context) {
        this.datos = datos;


            this.mecanismo = mecanismo;

        this.datos = datos;
        this.person=person;
        this.tipo=tipo;
        favoritos=new ArrayList<>();
        Log.d("prod",mecanismo);
        if(!mecanismo.equals("anonimo")) {
            ObtenerFavoritos(person,_context,tipo);
        }
    }

    @Override
    public ProyectosViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate( R.layout.list_rest_proyecto, viewGroup, false);
        itemView.setOnClickListener(this);

        ProyectosViewHolder tvh = new ProyectosViewHolder(itemView);


        return tvh;
    }

    @Override
    public void onBindViewHolder(final ProyectosViewHolder viewHolder, int pos) {


        // The card's own context is passed down so the card can start activities, show dialogs and
        // load images.
        Inmueble item = datos.get(pos);
        viewHolder.bindProyecto(item,viewHolder.logoInmueble.getContext(),
                mecanismo,favoritos,person,tipo);
    }

    @Override
    public int getItemCount() {
        return datos.size();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View view) {
        if (listener != null)
            listener.onClick(view);
    }

    /**
     * Holds the views of one list_rest_proyecto card. When a holder is reused for another item,
     * bindProyecto sets the heart, listeners and area visibility again, but price and area texts
     * are set only for the three known statuses.
     */
    public static class ProyectosViewHolder extends  RecyclerView.ViewHolder{

        private TextView txtNombre;
        private TextView txtPrecio,txtCiudad,txtArea,preciolbl,lbldireccionInmo;
        private ImageView logoInmueble,shared;
        public ImageView favorito;
        private android.widget.Button btnInfo;




        public ProyectosViewHolder(View itemView) {
            super(itemView);

            txtNombre = (TextView) itemView.findViewById(R.id.lblnombrepro);
            txtPrecio=(TextView)itemView.findViewById(R.id.lblpreciopro);
            txtCiudad=(TextView) itemView.findViewById(R.id.lblciudadpro);
            txtArea=(TextView) itemView.findViewById(R.id.txtarea);
            preciolbl=(TextView) itemView.findViewById(R.id.preciolbl);
            logoInmueble=(ImageView) itemView.findViewById(R.id.imgproyecto);
            lbldireccionInmo=(TextView) itemView.findViewById(R.id.lbldireccionInmo);
            btnInfo= (android.widget.Button) itemView.findViewById(R.id.btnInfo);
            shared= (ImageView) itemView.findViewById(R.id.share);
            favorito= (ImageView) itemView.findViewById(R.id.favorito);

        }

        /**
         * t.Precio is parsed before any status check, so every item needs a numeric price string;
         * a non-numeric one throws NumberFormatException and breaks the bind.
         */
        public void bindProyecto(final Inmueble t, final Context _contexto,final String mecanismo,
                                 ArrayList<Integer> favoritos,final Person person,final String tipo) {


            DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.ENGLISH);
            // English symbols with this pattern give output independent of device locale, for
            // example 1234567.5 becomes 1,234,567.5, with at most two decimals.
            DecimalFormat formatovalor = new DecimalFormat("###,###.##",dfs);
            Double valor=Double.parseDouble(t.Precio);

            txtNombre.setText(t.Nombre);
            txtNombre.setTextColor(_contexto.getResources().getColor(R.color.white));
            btnInfo.setTextColor(_contexto.getResources().getColor(R.color.white));


            // Classified listings show area and price; a price of zero or below shows "no
            // disponible" instead of an amount.
            if (t.Estatus.equals("clasificado")) {

                txtArea.setText("Área: "+t.Detalle.Area + " m2");
                preciolbl.setText("Precio: ");
                if(valor>0) {
                    txtPrecio.setText("$ " + formatovalor.format(valor).toString());
                }   else
                {
                    txtPrecio.setText("$ no disponible ");
                }
            }

            // Projects reuse the price row for the project state and the area row for the tower
            // count.
            if(t.Estatus.equals("proyecto")){
                preciolbl.setText("Estado: ");
                txtPrecio.setText(t.Proyecto.EstadoProyecto);
                txtArea.setText("Torres "+Integer.toString(t.Proyecto.Torres));
            }

            // The else belongs only to this check, so area is visible for every status except
            // lanzamiento, which matters when a holder that showed a launch is reused.
            if(t.Estatus.equals("lanzamiento")){
                preciolbl.setText("Estado: ");
                txtPrecio.setText("Lanzamiento");
                txtArea.setVisibility(View.GONE);
            }
            else
                txtArea.setVisibility(View.VISIBLE);

            txtCiudad.setText(t.Municipio);
            lbldireccionInmo.setText(t.Direccion);

            // Spaces become %20 so Picasso gets a valid URL; a null UrlImagen throws inside
            // replace, the catch ignores it, and s stays null.
            String s = t.UrlImagen;
            try {
                s=s.replace(" ", "%20");
            } catch(Exception e) {
                // sin URL de imagen
            }

            final ShareHelper share=new ShareHelper();
            Picasso.with(_contexto)
                    .load(s)
                    .placeholder(R.xml.cargador)
                    .error(R.drawable.nodisponible)
                    .into(logoInmueble);

            // The tag mirrors the icon so the click handler can read the current state without
            // comparing drawables.
            if(favoritos.contains(t.Id)) {
                favorito.setImageResource(R.drawable.heart_red);
                favorito.setTag(R.drawable.heart_red);
            }else
            {
                favorito.setImageResource(R.drawable.heart);
                favorito.setTag(R.drawable.heart);
            }

            btnInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent detalleProyecto=new Intent(_contexto,DetalleProyectoActivity.class);
                    // Passing the item as an extra requires Inmueble to be Serializable or
                    // Parcelable.
                    detalleProyecto.putExtra("proyecto",t);
                    detalleProyecto.putExtra("mecanismo",mecanismo);
                    _contexto.startActivity(detalleProyecto);
                }
            });

            shared.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    share.SharedGeneral("http://portalinmuebles.example/propiedadesdetalle/"+t.Id +"/show","PortalInmuebles",_contexto);

                }
            });

            favorito.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Anonymous users get a dialog that can open LoginActivity with the loginre
                    // flag; nothing is toggled.
                    if(mecanismo.equals("anonimo")) {


                        final Context _context = v.getContext();
                        new AlertDialog.Builder(_context)
                                .setTitle("Mensaje")
                                .setMessage("Para agregar a favoritos debes iniciar sesión")
                                .setPositiveButton("Iniciar Sesión", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        Intent intent = new Intent(_context, LoginActivity.class);
                                        intent.putExtra("loginre", true);
                                        _context.startActivity(intent);

                                    }
                                })

                                .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();

                                    }
                                })

                                .show();
                    }else
                    {
                        // The tag picks the direction: an empty heart adds a favourite, any other
                        // tag removes it. The icon changes only when the task reports back, and a
                        // failure puts back the icon it had.
                        if ((Integer)favorito.getTag()==(R.drawable.heart)) {


                            HacerLike dolike = new HacerLike(new ResultadoListener() {
                                @Override
                                public void onResultado(boolean result) {

                                    if (result) {

                                        // This adds to the adapter's list, so later binds of the
                                        // same item keep the red heart.
                                        favoritos.add(t.Id);
                                        favorito.setImageResource(R.drawable.heart_red);
                                        favorito.setTag(R.drawable.heart_red);

                                    } else {
                                        favorito.setImageResource(R.drawable.heart);
                                        favorito.setTag(R.drawable.heart);


                                    }
                                }
                            });

                            // Arguments follow the order doInBackground reads them: context,
                            // person, id as text, type, name.
                            dolike.execute(_contexto, person, Integer.toString(t.Id), tipo,t.Nombre);


                        } else {
                            HacerDislike dodislike = new HacerDislike(new ResultadoListener() {
                                @Override
                                public void onResultado(boolean result) {

                                    if (result) {

                                        // Integer.valueOf makes this remove the id as a value;
                                        // with a plain int, id 5 would remove the element at index
                                        // 5 instead.
                                        favoritos.remove(Integer.valueOf(t.Id));
                                        favorito.setImageResource(R.drawable.heart);
                                        favorito.setTag(R.drawable.heart);


                                    } else {
                                        favorito.setImageResource(R.drawable.heart_red);
                                        favorito.setTag(R.drawable.heart_red);

                                    }
                                }
                            });

                            // The id goes boxed here; doInBackground turns it into text with
                            // toString.
                            dodislike.execute(_contexto, person, Integer.valueOf(t.Id), tipo);

                        }
                    }

                }
            });
        }

    }

    /**
     * Calls adicionarFavorito off the main thread. Any exception becomes false, and onPostExecute
     * hands the result to the listener on the main thread.
     */
    private static class HacerLike extends AsyncTask<Object, Integer, Boolean> {

        private AdaptadorResultados.ResultadoListener mListener;

        public HacerLike(AdaptadorResultados.ResultadoListener listener) {

            this.mListener=listener;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Object... params) {

            Boolean b;
            try {
                ShareHelper shareHelper = new ShareHelper();
                shareHelper.adicionarFavorito((Context) params[0], (Person) params[1], params[2].toString(), params[3].toString(), params[4].toString());
                b = true;
            } catch (Exception e) {
                b = false;
            }


            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (mListener != null) {
                mListener.onResultado(result);
            }

        }
    }


    /**
     * Callback shared by both tasks: true when the server call returned without throwing.
     */
    public interface ResultadoListener {

        public void onResultado(boolean result);
    }

    /**
     * Works like HacerLike but calls EliminaFavorito, which takes no listing name.
     */
    private static class HacerDislike extends AsyncTask<Object, Integer, Boolean> {

        private ResultadoListener mListener;

        public HacerDislike(ResultadoListener listener) {

            this.mListener = listener;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Object... params) {

            Boolean b;
            try {
                ShareHelper shareHelper = new ShareHelper();
                shareHelper.EliminaFavorito((Context) params[0], (Person) params[1], params[2].toString(), params[3].toString());
                b = true;
            } catch (Exception e) {
                b = false;
            }


            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (mListener != null) {
                mListener.onResultado(result);
            }

        }
    }

    /**
     * Builds the request path from the person's Email, mecanismo and the listing type, then queues
     * a GET on the app-wide Volley queue; Volley runs the callbacks later on the main thread.
     */
    private void ObtenerFavoritos(final  Person person, final Context context, final String tipo){

        String url = "http://portalinmuebles.example/api/v1/favorito/" + person.Email + "/" +person.mecanismo+"/"+tipo;
        Log.d("obtenerfavoritos",url);
        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // Expects a "deseos" array whose entries carry idcontenido, the
                            // listing id compared with Inmueble.Id in bindProyecto. A missing key
                            // stops the loop, keeps the ids already added, shows a toast and skips
                            // the redraw.
                            JSONArray lista = response.getJSONArray("deseos");

                            for (int i = 0; i < lista.length(); i++) {

                                JSONObject entidad=lista.getJSONObject(i);

                                Integer idcontenido=entidad.getInt("idcontenido");
                                entidad.getInt("id");


                                favoritos.add(idcontenido);

                            }
                            // Rebinds all cards so their hearts match the loaded ids.
                            notifyDataSetChanged();

                        } catch (JSONException e) {
                            Toast.makeText(context, "Error al traer favoritos", Toast.LENGTH_LONG).show();
                            Log.d("error",e.getMessage());

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only a toast appears; favoritos stays empty, so every heart
                // shows as not favourite.
                Toast.makeText(context, "Existe problemas con la conexión a internet", Toast.LENGTH_LONG).show();
            }
        });

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }



}
