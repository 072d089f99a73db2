/*
 * Shows a list of Noticia items in a RecyclerView, each row with a title, a shortened HTML body,
 * an image, a button that opens the full article, a share action and a favourite heart. As in the
 * materials list, the adapter owns one favoritos id list, filled by a Volley request started in
 * the constructor and shared with every view holder. Heart taps go through HacerLike or
 * HacerDislike and a ResultadoListener callback that updates the heart after the outcome is known.
 * News items are stored under the "noticias" category.
 */
package garverex.com.construoferta.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import garverex.com.construoferta.AppController;
import garverex.com.construoferta.DetalleNoticiaActivity;
import garverex.com.construoferta.LoginActivity;
import garverex.com.construoferta.Modelo.Noticia;
import garverex.com.construoferta.Modelo.Person;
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

public class AdaptadorNoticias extends RecyclerView.Adapter<AdaptadorNoticias.NoticiasViewHolder> implements View.OnClickListener {

    /**
     * Held by reference; getItemCount reads its size on each call.
     */
    private ArrayList<Noticia> datos;
    private View.OnClickListener listener;
    private String mecanismo;
    private Person person;
    /**
     * Ids of favourite news items, shared with every holder and written only on the main thread.
     */
    private ArrayList<Integer> favoritos;

    /**
     * Unlike the materials adapter, only mecanismo is checked here. With any value other than
     * "anonimo", person must be non-null, because its Email is read right away to build the
     * request.
     */
    public AdaptadorNoticias(ArrayList<Noticia> datos, String _mecanismo, Person person, Context _context) {
        this.datos=datos;
        this.mecanismo=_mecanismo;
        this.person=person;
        favoritos = new ArrayList<Integer>();
        if(!mecanismo.equals("anonimo")){
            ObtenerFavoritosNoticias(person,_context);
        }
    }

    @Override
    public NoticiasViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()). inflate(R.layout.list_item_noticia, viewGroup, false);
        // Routes every row click to the single external listener set through setOnClickListener.
        itemView.setOnClickListener(this);
        NoticiasViewHolder tvh = new NoticiasViewHolder(itemView);
        return tvh;
    }

    @Override
    public void onBindViewHolder(NoticiasViewHolder viewHolder, int pos) {
        Noticia item = datos.get(pos);
        // The shared favoritos list is passed so hearts stay consistent as rows are reused.
        viewHolder.bindNoticia(item,viewHolder.logoNoticia.getContext(), mecanismo,person,favoritos);
    }

    @Override
    public int getItemCount() {
        return datos.size();
}

    public void setOnClickListener(View.OnClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener != null){
            listener.onClick(view);
        }
    }


    /**
     * Same contract as in the materials adapter: Context, Person, id, category and title in that
     * order; any exception yields false.
     */
    private static class HacerLike extends AsyncTask<Object, Integer, Boolean> {
        private ResultadoListener mListener;

        public HacerLike(ResultadoListener mListener) {
            this.mListener = mListener;
        }
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean probar;
            try {
                ShareHelper shareHelper = new ShareHelper();
                shareHelper.adicionarFavorito((Context)params[0],(Person)params[1],params[2].toString(),params[3].toString(),params[4].toString());
                probar = true;
            }
            catch (Exception ex){
               probar = false;
            }
            return probar;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(mListener!=null){
                mListener.onResultado(result);
            }

        }

    }
    /**
     * Takes Context, Person, id and category; the id is turned into text with toString, so an
     * Integer is accepted.
     */
    private static class HacerDislike extends AsyncTask<Object, Integer, Boolean> {
        private ResultadoListener mListener;

        public HacerDislike(ResultadoListener mListener) {
            this.mListener = mListener;
        }
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean probar;
            try {
                ShareHelper shareHelper = new ShareHelper();
                shareHelper.EliminaFavorito((Context)params[0],(Person)params[1],params[2].toString(),params[3].toString());
                probar = true;
            }
            catch (Exception ex){
                probar = false;
            }
            return probar;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(mListener!=null){
                mListener.onResultado(result);
            }

        }

    }
    /**
     * Called on the main thread with true when the helper call completed without an exception.
     */
    public interface ResultadoListener{
        void onResultado(boolean result);
    }


    public static class NoticiasViewHolder extends RecyclerView.ViewHolder {

        private TextView txtTitulo;
        private ImageView logoNoticia;
        private TextView  lblNoticia;
        private Button ampliarnoticia;
        private ImageView shared;
        private ImageView favorito;

        public NoticiasViewHolder(View itemView) {
            super(itemView);
            txtTitulo = (TextView) itemView.findViewById(R.id.lbltitulo);
            logoNoticia = (ImageView) itemView.findViewById(R.id.logoNoticia);
            lblNoticia = (TextView) itemView.findViewById(R.id.lblNoticia);
            ampliarnoticia=(Button) itemView.findViewById(R.id.ampliarnoticia);
            shared=(ImageView) itemView.findViewById(R.id.share);
            favorito=(ImageView) itemView.findViewById(R.id.favorito);
        }



        /**
         * t.Mensaje must be non-null. Every bind resets the heart and listeners because the holder
         * may have shown another item before.
         */
        public void bindNoticia(final Noticia t, final Context _contexto, final String mecanismo, final Person person, final ArrayList<Integer> favoritos) {

            txtTitulo.setText(t.Titulo);
            txtTitulo.setTextColor(_contexto.getResources().getColor(R.color.white));
            // Only the first 240 characters are parsed as HTML: a 1000-character message shows
            // characters 0 to 239, and a 100-character one shows all of it.
            lblNoticia.setText(Html.fromHtml(t.Mensaje.substring(0,Math.min(240, t.Mensaje.length()))));
            // The tag keeps the drawable currently shown, so a tap knows whether to add or remove the favourite
            if(favoritos.contains(t.Id)){
                favorito.setImageResource(R.drawable.heart_red);
                favorito.setTag(R.drawable.heart_red);
            }
            else{
                favorito.setImageResource(R.drawable.heart);
                favorito.setTag(R.drawable.heart);
            }
            final ShareHelper share = new ShareHelper();
            // The logo drawable shows while loading, and the fallback drawable shows if the image
            // fails to load.
            Picasso.with(_contexto).load(t.Image).placeholder(R.drawable.logo).error(R.drawable.cyanpentagonalbackground).into(logoNoticia);

            ampliarnoticia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i=new Intent(_contexto, DetalleNoticiaActivity.class);
                    // The whole item travels as an Intent extra, which requires Noticia to be
                    // Serializable or Parcelable. mecanismo goes along so the detail screen knows
                    // the session type.
                    i.putExtra("noticia", t);
                    i.putExtra("mecanismo", mecanismo);
                    _contexto.startActivity(i);
                }
            });

            shared.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url="http://ofertas-obra.example/articulodet/"+t.Id+"/show";
                    share.SharedGeneral(url,"Construoferta",_contexto);

                }
            });

            favorito.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Anonymous users get a dialog offering LoginActivity with loginre set to
                    // true; nothing else changes.
                    if(mecanismo.equals("anonimo")){
                        final Context _context=v.getContext();
                        new AlertDialog.Builder(_context)
                                .setTitle("Mensaje").setMessage("Para agregar a favoritos debes iniciar sesión").setPositiveButton("Iniciar Sesión", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        Intent intent = new Intent(_context, LoginActivity.class);
                                        intent.putExtra("loginre", true);
                                        _context.startActivity(intent);
                                    }
                                })

                                .setNeutralButton("Cerrar", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                    else{
                        // Safe to cast because bindNoticia always sets an Integer tag before a tap
                        // can happen.
                        int resource = (int)favorito.getTag();
                        if(resource==R.drawable.heart) {
                            // On success the id is added to the shared list and the heart turns
                            // red; on failure it is set back to empty.
                            ResultadoListener resultadoListener=new ResultadoListener() {
                                @Override
                                public void onResultado(boolean result) {
                                    if(result){
                                        favoritos.add(t.Id);
                                        favorito.setImageResource(R.drawable.heart_red);
                                        favorito.setTag(R.drawable.heart_red);
                                    }else{
                                        favorito.setImageResource(R.drawable.heart);
                                        favorito.setTag(R.drawable.heart);
                                    }

                                }
                            };
                            HacerLike dolike=new HacerLike(resultadoListener);
                            // Sends the id as text, the "noticias" category and the title as the
                            // display name.
                            dolike.execute(_contexto,person,Integer.toString(t.Id),"noticias",t.Titulo);
                        }else{
                            ResultadoListener resultadoListener=new ResultadoListener() {
                                @Override
                                public void onResultado(boolean result) {
                                    if(result){
                                        // Integer.valueOf forces removal by value rather than by
                                        // index.
                                        favoritos.remove(Integer.valueOf(t.Id));
                                        favorito.setImageResource(R.drawable.heart);
                                        favorito.setTag(R.drawable.heart);
                                    }else{
                                        favorito.setImageResource(R.drawable.heart_red);
                                        favorito.setTag(R.drawable.heart_red);
                                    }

                                }
                            };
                            HacerDislike dodislike=new HacerDislike(resultadoListener);
                            dodislike.execute(_contexto,person,Integer.valueOf(t.Id),"noticias");
                        }

                    }

                }
            });

        }
    }
    /**
     * Builds the GET path from the user's Email and mecanismo plus "noticias". It appends each
     * "deseos" element's idcontenido to favoritos, then rebinds all rows so saved items show red
     * hearts.
     */
    private void ObtenerFavoritosNoticias(Person person, Context _contexto) {

        String url;
        url= "http://ofertas-obra.example/api/v1/favorito/"+person.Email+"/"+person.mecanismo+"/noticias";

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONObject>() {


            @Override
            public void onResponse(JSONObject response) {

                try {
                    JSONArray lista=response.getJSONArray("deseos");
                    for (int i=0; i<lista.length(); i++) {
                        JSONObject entidad=lista.getJSONObject(i);
                        Integer idcontenido=entidad.getInt("idcontenido");
                        Integer id=entidad.getInt("id");
                        favoritos.add(idcontenido);
                    }
                    notifyDataSetChanged();


                } catch (JSONException e) {

                    // A missing key or a malformed element stops the loop and shows this message.
                    Toast.makeText(_contexto, "Error al traer favoritos", Toast.LENGTH_LONG).show();

                    Log.d("error", e.getMessage());
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A connection or HTTP failure only shows a message; the hearts stay
                        // empty.
                        Toast.makeText(_contexto, "Existe problemas con la conexión a internet", Toast.LENGTH_LONG).show();
                    }
                });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
}
