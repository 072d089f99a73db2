/*
 * Shows Entidad records with contact data, a logo and action icons, and lets a signed-in user mark
 * each one as a favorite. The constructor starts a Volley request that fills the shared favoritos
 * id list and then rebinds all rows, and each bind colors the heart by checking that list. A heart
 * tap runs HacerLike or HacerDislike as an AsyncTask, whose ResultadoListener callback updates
 * both the list and the icon on the main thread. In "anonimo" mode the tap shows a dialog that
 * leads to LoginActivity instead. The other icons and labels open the projects screen, dial, send
 * mail, open links or share through ShareHelper.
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
import garverex.com.construoferta.LoginActivity;
import garverex.com.construoferta.Modelo.Entidad;
import garverex.com.construoferta.Modelo.Person;
import garverex.com.construoferta.ProyectosEntidadActivity;
import garverex.com.construoferta.R;
import garverex.com.construoferta.Utilidades.ShareHelper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdaptadorConstructora extends RecyclerView.Adapter<AdaptadorConstructora.ConstructorasViewHolder>
        implements View.OnClickListener
{
    private ArrayList<Entidad> datos;
    private View.OnClickListener listener;
    /**
     * Session mode; "anonimo" skips the favorites fetch and turns heart taps into a login prompt.
     * It is also passed on to ProyectosEntidadActivity.
     */
    private String mecanismo;
    private Person person;
    /**
     * Ids of the entities marked as favorites. One list is shared by reference with every bound
     * holder and with the like and dislike callbacks, so a change made after a tap is seen by
     * later binds. It starts empty, so rows show the plain heart until the fetch completes.
     */
    private ArrayList<Integer> favoritos;

    public AdaptadorConstructora(ArrayList<Entidad> datos, String _mecanismo, Person person,Context _context) {
        this.datos = datos;
        this.mecanismo = _mecanismo;
        this.person = person;
        this.favoritos = new ArrayList<Integer>();
        // Short-circuit order matters: when mecanismo is "anonimo", person.Email is never read.
        // Otherwise person must be non-null, and an empty email skips the fetch because the email
        // forms part of the request path.
        if(!mecanismo.equals("anonimo") && !person.Email.isEmpty()) {
            ObtenerFavoritosConstructoras(person, _context);
        }
    }

    @Override
    public ConstructorasViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        //creacmos la vista a partir del layout list_item del directorio res/layout
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_constructora, viewGroup, false);

        //le pasamos la vista para que se cree el View de acuerdo al layout
        itemView.setOnClickListener(this);
        ConstructorasViewHolder tvh = new ConstructorasViewHolder(itemView);

        //devolvemos el ViewHolder
        return tvh;
    }

    @Override
    public void onBindViewHolder(ConstructorasViewHolder viewHolder, int pos) {
        //obtenemos un elemento de los datos de acuerdo a la posicion actual
        Entidad item = datos.get(pos);

        //realizamos el bindeo
        viewHolder.bindConstructora(item,viewHolder.logoConstructora.getContext(),mecanismo,person,favoritos);
    }

    @Override
    public int getItemCount() {
        //retornamos el tamaño de los datos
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

    public static class ConstructorasViewHolder extends RecyclerView.ViewHolder

    {

        private TextView txtNombre;
        private TextView txtDireccion;
        private TextView txtEmail;
        private TextView txtTelefono;
        private TextView txtWeb;
        private TextView txtMovil;
        private Button verProyectos;
        private ImageView facebook;
        private ImageView twitter;
        private ImageView shared;
        private ImageView favorito;
        private ImageView logoConstructora;

        public ConstructorasViewHolder(View itemView) {
            super(itemView);

            txtNombre = (TextView) itemView.findViewById(R.id.lblNombre);
            txtDireccion = (TextView) itemView.findViewById(R.id.lblDireccion);
            txtEmail = (TextView) itemView.findViewById(R.id.lblEmail);
            txtTelefono = (TextView) itemView.findViewById(R.id.lblTelefono);
            txtWeb = (TextView) itemView.findViewById(R.id.lblUrl);
            txtMovil = (TextView) itemView.findViewById(R.id.lblCelular);
            verProyectos = (Button) itemView.findViewById(R.id.verProyectos);
            facebook = (ImageView) itemView.findViewById(R.id.facebook);
            twitter = (ImageView) itemView.findViewById(R.id.twitter);
            shared = (ImageView) itemView.findViewById(R.id.share);
            favorito = (ImageView) itemView.findViewById(R.id.favorito);
            logoConstructora = (ImageView) itemView.findViewById(R.id.logoConstructora);
        }

        /**
         * Sets every listener again on each bind because holders are recycled: each contact field
         * either gets a new listener for this item or has its listener cleared, so a reused row
         * never acts on the previous item's data. Celular, Telefono, Email, Web, Facebook and
         * Twitter must be non-null, since their length or emptiness is checked.
         */
        public void bindConstructora(Entidad t, Context _contexto, String mecanismo,Person person,ArrayList<Integer> favoritos) {

            txtNombre.setText(t.Nombre);
            txtDireccion.setText(t.Direccion);
            txtEmail.setText(t.Email);
            txtTelefono.setText(t.Telefono);
            txtWeb.setText(t.Web);
            txtMovil.setText(t.Celular);

            // contains compares with Integer equality on the boxed t.Id, matching the Integer
            // values added by the fetch and by the like callback.
            if(favoritos.contains(t.Id)){
                favorito.setImageResource(R.drawable.heart_red);
                // The tag records the heart state, and the heart's click handler reads it back
                // instead of checking favoritos again, so the image and the tag are always set
                // together.
                favorito.setTag(R.drawable.heart_red);
            }
            else{
                favorito.setImageResource(R.drawable.heart);
                favorito.setTag(R.drawable.heart);
            }

            final ShareHelper share = new ShareHelper();
            // Picasso loads the logo in the background, shows the cargador resource while loading
            // and nodisponible if the load fails. A new load into the same ImageView replaces the
            // earlier one, so a recycled row ends up with its own logo.
            Picasso.with(_contexto).load(t.Logo)
                    .placeholder(R.xml.cargador)
                    .error(R.drawable.nodisponible)
                    .into(logoConstructora);

            verProyectos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the projects screen with the entity id, the mode, the person and a
                    // vistaprev value of 1. Putting person in an Intent requires Person to be
                    // Serializable or Parcelable.
                    Intent irproyectos = new Intent(_contexto,ProyectosEntidadActivity.class);
                    irproyectos.putExtra("entidad",t.Id);
                    irproyectos.putExtra("mecanismo",mecanismo);
                    irproyectos.putExtra("person",person);
                    irproyectos.putExtra("vistaprev",1);
                    _contexto.startActivity(irproyectos);
                }
            });
            // An empty mobile number leaves the label with no listener, so tapping it does
            // nothing.
            if(!t.Celular.isEmpty()) {
                txtMovil.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        share.LlamarTelefono(t.Celular, _contexto);
                    }
                });
            } else {
                txtMovil.setOnClickListener(null);
            }
            if(!t.Telefono.isEmpty()) {
                txtTelefono.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        share.LlamarTelefono(t.Telefono, _contexto);
                    }
                });
            } else {
                txtTelefono.setOnClickListener(null);
            }
            if(!t.Email.isEmpty()) {
                txtEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        share.EnviarCorreo(t.Email,_contexto);
                    }
                });
            } else {
                txtEmail.setOnClickListener(null);
            }
            if(!t.Web.isEmpty()) {
                txtWeb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        share.abrirURL(t.Web, _contexto);
                    }
                });
            } else {
                txtWeb.setOnClickListener(null);
            }

            if(!t.Facebook.isEmpty()) {
                facebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        share.abrirURL(t.Facebook, _contexto);
                    }
                });
            } else {
                facebook.setOnClickListener(null);
            }

            // The Twitter icon becomes active only when the value is longer than four characters;
            // a value of four characters or fewer leaves it with no listener.
            if(t.Twitter.length()>4) {
                twitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        share.abrirURL(t.Twitter, _contexto);
                    }
                });
            } else {
                twitter.setOnClickListener(null);
            }

            shared.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares a link built from the entity id through ShareHelper.SharedGeneral;
                    // this icon is active for every row.
                    share.SharedGeneral("http://portal-inmuebles.example/constproyecto/"+t.Id+"/show","Portal Inmuebles",_contexto);
                }
            });

            //---------------------------------------------------------------
            // Agregando a Favoritos
            //---------------------------------------------------------------

            favorito.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog and LoginActivity use the tapped view's context, while the like
                    // and dislike tasks use the context that was passed to the bind.
                    final Context _context = v.getContext();
                    if(mecanismo.equals("anonimo")){
                        new android.support.v7.app.AlertDialog.Builder(_context).setTitle("Mensaje").setMessage("Para agregar a favoritos debes iniciar sesión").setPositiveButton("Iniciar Sesión",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(_context, LoginActivity.class);
                                        // LoginActivity is started with the "loginre" extra set to
                                        // true.
                                        intent.putExtra("loginre", true);
                                        _context.startActivity(intent);
                                    }
                                }).setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                    else{
                        // Reads the state set during the bind or by the last callback. The plain
                        // heart means the entity is not yet a favorite, so the tap adds it; the
                        // red heart means the tap removes it. The cast needs an Integer tag, and
                        // every path in this class sets one.
                        if ((Integer) favorito.getTag() == R.drawable.heart) {
                            // onResultado is called from onPostExecute, which runs on the main
                            // thread, so it can update the views and favoritos directly.
                            HacerLike dolike = new HacerLike(new ResultadoListener() {
                                @Override
                                public void onResultado(boolean result) {
                                    // On success the id joins favoritos so that later binds keep
                                    // the red heart. On failure the icon stays plain.
                                    if(result) {
                                        favoritos.add(t.Id);
                                        favorito.setImageResource(R.drawable.heart_red);
                                        favorito.setTag(R.drawable.heart_red);
                                    }
                                    else {
                                        favorito.setImageResource(R.drawable.heart);
                                        favorito.setTag(R.drawable.heart);
                                    }
                                }
                            });
                            // The argument order must match HacerLike.doInBackground: context,
                            // person, id as text, content type, then name.
                            dolike.execute(_contexto, person, Integer.toString(t.Id), "constructoras", t.Nombre);
                        } else {
                            HacerDislike dodislike = new HacerDislike(new ResultadoListener() {
                                @Override
                                public void onResultado(boolean result) {
                                    if(result) {
                                        // Integer.valueOf makes remove() delete the element equal
                                        // to the id and not the element at index t.Id. For
                                        // example, with [7, 3] and id 3, the list becomes [7].
                                        favoritos.remove(Integer.valueOf(t.Id));
                                        favorito.setImageResource(R.drawable.heart);
                                        favorito.setTag(R.drawable.heart);
                                    }
                                    else{
                                        favorito.setImageResource(R.drawable.heart_red);
                                        favorito.setTag(R.drawable.heart_red);
                                    }
                                }
                            });
                            // The id is passed as an int here; HacerDislike turns it into text
                            // with toString.
                            dodislike.execute(_contexto, person, t.Id, "constructoras");
                        }
                    }

                }
            });


        }

    }

    /**
     * Receives true when the background favorite call returned without throwing, and false
     * otherwise.
     */
    public interface ResultadoListener {
        public void onResultado (boolean result);
    }

    /**
     * Runs ShareHelper.adicionarFavorito off the main thread. Being static, it holds no adapter
     * reference, only its listener.
     */
    private static class HacerLike extends AsyncTask<Object, Integer, Boolean> {


        private ResultadoListener mListener;

        public HacerLike (ResultadoListener aListener){
            mListener = aListener;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            try {
                ShareHelper shareHelper = new ShareHelper();

                // Any exception, including a ClassCastException or an index error from a wrong
                // argument list, ends up as a false result.
                shareHelper.adicionarFavorito((Context) params[0], (Person) params[1], params[2].toString(), params[3].toString(), params[4].toString());
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result){
            // With no listener the result is dropped and the icon keeps the state it had before
            // the tap.
            if(mListener != null){
                mListener.onResultado (result);
            }
        }
    }

    /**
     * Same pattern as HacerLike, but it calls EliminaFavorito with four arguments: context,
     * person, id and content type.
     */
    private static class HacerDislike extends AsyncTask<Object, Integer, Boolean> {

        private ResultadoListener mListener;

        public HacerDislike (ResultadoListener aListener){
            mListener = aListener;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            try {
                ShareHelper shareHelper = new ShareHelper();

                // Any exception from this call becomes false, which puts the red heart back.
                shareHelper.EliminaFavorito((Context)params[0], (Person)params[1], params[2].toString(),params[3].toString());


                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result){
            if(mListener != null){
                mListener.onResultado (result);
            }
        }
    }

    /**
     * Sends a GET request whose path is built from the user's email, person.mecanismo and
     * "constructoras". Volley delivers the response and error callbacks on the main thread. New
     * ids are appended without clearing the list first, so a second call would add duplicates,
     * although contains checks would still match.
     */
    private void ObtenerFavoritosConstructoras(Person person,final Context context){

        String urlserver = "http://portal-inmuebles.example/api/v1/favorito/"+person.Email+"/"+person.mecanismo+"/constructoras";

        Log.d("favoritosconst",urlserver);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                urlserver, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    // The response must hold a "deseos" array whose elements carry integer
                    // "idcontenido" and "id" fields. A missing field raises JSONException and
                    // shows a toast, and ids added before that point stay in the list.
                    JSONArray lista = response.getJSONArray("deseos");

                    for (int i = 0; i < lista.length(); i++) {
                        JSONObject entidad = lista.getJSONObject(i);
                        Integer idcontenido = entidad.getInt("idcontenido");
                        entidad.getInt("id");
                        favoritos.add(idcontenido);
                    }
                    // Rebinds every row so the hearts reflect the loaded ids.
                    notifyDataSetChanged();

                } catch (JSONException e) {
                    Toast.makeText(context, "Error al traer favoritos", Toast.LENGTH_LONG).show();
                    Log.d("error", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, including an error status from the server, shows the same
                // connection message.
                Toast.makeText(context, "Existe problemas con la conexión a internet", Toast.LENGTH_LONG).show();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }
}
