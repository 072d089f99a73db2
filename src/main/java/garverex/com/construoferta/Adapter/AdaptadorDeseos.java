/*
 * Shows Deseo entries in a RecyclerView, one list_item_deseo row each, with the entry's name and a
 * label for its content type. Every row passes its taps to the adapter, which forwards them to the
 * single listener set through setOnClickListener, so the caller chooses what opening an entry
 * does. The list given to the constructor is read by position on every bind and is not copied.
 */
package garverex.com.construoferta.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import garverex.com.construoferta.Modelo.Deseo;
import garverex.com.construoferta.R;

import java.util.ArrayList;

public class AdaptadorDeseos extends RecyclerView.Adapter<AdaptadorDeseos.DeseosViewHolder>
        implements View.OnClickListener {

    /**
     * Held by reference and indexed directly by onBindViewHolder.
     */
    private ArrayList<Deseo> datos;
    private View.OnClickListener listener;

    public AdaptadorDeseos(ArrayList<Deseo> datos) {
        this.datos = datos;
    }

    @Override
    public DeseosViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        //creacmos la vista a partir del layout list_item del directorio res/layout
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_deseo, viewGroup, false);

        //le pasamos la vista para que se cree el View de acuerdo al layout
        itemView.setOnClickListener(this);
        DeseosViewHolder tvh = new DeseosViewHolder(itemView);

        //devolvemos el ViewHolder
        return tvh;
    }

    @Override
    public void onBindViewHolder(DeseosViewHolder viewHolder, int pos) {
        //obtenemos un elemento de los datos de acuerdo a la posicion actual
        Deseo item = datos.get(pos);

        //realizamos el bindeo
        viewHolder.bindDeseo(item,viewHolder.txtNombre.getContext());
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
     * Forwards a row tap to the registered listener; with none set, the tap is ignored.
     */
    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onClick(view);
        }
    }

    public static class DeseosViewHolder extends RecyclerView.ViewHolder


    {
        private TextView txtNombre;
        private TextView txtTipo;
        private ImageView logoTipo;

        public DeseosViewHolder(View itemView) {
            super(itemView);

            txtNombre = (TextView) itemView.findViewById(R.id.nombreDeseo);
            txtTipo = (TextView) itemView.findViewById(R.id.tipo);
            logoTipo = (ImageView) itemView.findViewById(R.id.imgTipo);
        }

        /**
         * Only the name and type labels are filled; tipoContenido must be non-null, because equals
         * is called on it.
         */
        public void bindDeseo(Deseo t, Context _contexto) {

            txtNombre.setText(t.Nombre);
            // The type "inmuebles" is displayed as "proyectos", and every other type is shown
            // unchanged, so "constructoras" stays "constructoras".
            txtTipo.setText(t.tipoContenido.equals("inmuebles") ? "proyectos" : t.tipoContenido);
        }


    }
}
