/*
 * Lists Evento items in a RecyclerView using list_eventos rows, showing name, HTML description,
 * address, date, cost and a logo, plus a "see more" button when the event has a link. As in the
 * other adapters here, each row sends its taps to the adapter, which forwards them to the one
 * listener set with setOnClickListener. Each bind resets the button's visibility and loads the
 * logo with Picasso, so recycled rows take on the new event's state.
 */
package garverex.com.construoferta.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import garverex.com.construoferta.Modelo.Evento;
import garverex.com.construoferta.R;
import garverex.com.construoferta.Utilidades.ShareHelper;

import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.ArrayList;

public class AdaptadorEventos extends RecyclerView.Adapter<AdaptadorEventos.EventosViewHolder>
        implements View.OnClickListener
{
    /**
     * The caller's list is kept by reference and read by position on every bind.
     */
    private ArrayList<Evento> datos;
    private View.OnClickListener listener;

    public AdaptadorEventos(ArrayList<Evento> datos) {
        this.datos = datos;
    }

    @Override
    public EventosViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        //creacmos la vista a partir del layout list_item del directorio res/layout
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_eventos, viewGroup, false);

        //le pasamos la vista para que se cree el View de acuerdo al layout
        itemView.setOnClickListener(this);
        EventosViewHolder tvh = new EventosViewHolder(itemView);

        //devolvemos el ViewHolder
        return tvh;
    }

    @Override
    public void onBindViewHolder(EventosViewHolder viewHolder, int pos) {
        //obtenemos un elemento de los datos de acuerdo a la posicion actual
        Evento item = datos.get(pos);

        //realizamos el bindeo
        viewHolder.bindEvento(item,viewHolder.logoEvento.getContext());
    }

    @Override
    public int getItemCount() {
        //retornamos el tamaño de los datos
        return datos.size();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Relays a row tap to the registered listener, if any.
     */
    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onClick(view);
        }
    }

    public static class EventosViewHolder extends RecyclerView.ViewHolder


    {
        private TextView txtNombre;
        private TextView txtDescripcion;
        private TextView txtDireccion;
        private TextView txtFecha;
        private TextView txtCosto;
        private ImageView logoEvento;
        private Button btnVermas;

        public EventosViewHolder(View itemView) {
            super(itemView);

            txtNombre = (TextView) itemView.findViewById(R.id.lblNombreEve);
            txtDescripcion = (TextView) itemView.findViewById(R.id.lblDescripcionEve);
            txtDireccion = (TextView) itemView.findViewById(R.id.lblDireccionEve);
            txtFecha = (TextView) itemView.findViewById(R.id.lblFechaEve);
            txtCosto = (TextView) itemView.findViewById(R.id.lblCostoEve);
            logoEvento = (ImageView) itemView.findViewById(R.id.logoEventos);
            btnVermas = (Button) itemView.findViewById(R.id.btnVermas);
        }

        /**
         * Descripcion, Fecha and Url must be non-null, because each of them is parsed, formatted
         * or measured here.
         */
        public void bindEvento(final Evento t, final Context _contexto) {

            txtNombre.setText(t.Nombre);
            txtDescripcion.setText(Html.fromHtml(t.Descripcion));
            txtDireccion.setText(t.Direccion);
            // These logs write the raw date and its day-of-week value under the "eventoa" tag and
            // do not affect what is displayed.
            Log.d("eventoa",t.Fecha.toString());
            Log.d("eventoa",Integer.toString(t.Fecha.getDay()));
            txtFecha.setText(t.Fecha.toGMTString());
            // The text left on screen is DateFormat's default date style for the device locale,
            // which replaces the GMT string set on the line before.
            txtFecha.setText(DateFormat.getDateInstance().format(t.Fecha));
            txtCosto.setText(t.Costo);
            // The button is shown only for a Url longer than five characters. Both branches set
            // the visibility because rows are recycled, so a button hidden for one event becomes
            // visible again for the next event that has a link. GONE also frees the button's space
            // in the layout.
            if(t.Url.length()>5) {
                btnVermas.setVisibility(View.VISIBLE);
                btnVermas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareHelper shareHelper = new ShareHelper();
                        // The link opens through ShareHelper.abrirURL, using the context captured
                        // when the row was bound.
                        shareHelper.abrirURL(t.Url, _contexto);
                    }
                });
            }else{
                btnVermas.setVisibility(View.GONE);
            }

            // The logo loads in the background, with the app logo as a placeholder and
            // nodisponible if the load fails. Loading into the same ImageView again replaces a
            // pending load from a previous binding.
            Picasso.with(_contexto).load(t.Logo)
                    .placeholder(R.drawable.logo)
                    .error(R.drawable.nodisponible)
                    .into(logoEvento);
        }


    }
}
