/*
 * Binds a list of Inmueble records into RecyclerView rows that show name, address, price,
 * municipality and an image. Each row has an info button that opens DetalleProyectoActivity for
 * that record. The adapter is also each row's click listener and forwards taps to an optional
 * external listener.
 */
package garverex.com.construoferta.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import garverex.com.construoferta.DetalleProyectoActivity;
import garverex.com.construoferta.Modelo.Inmueble;
import garverex.com.construoferta.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdaptadorInmuebles  extends RecyclerView.Adapter<AdaptadorInmuebles.InmueblesViewHolder> implements View.OnClickListener{
    private ArrayList<Inmueble> datos;
    private View.OnClickListener listener;

    public AdaptadorInmuebles(ArrayList<Inmueble> datos){
        this.datos = datos;
    }

    @Override
    public AdaptadorInmuebles.InmueblesViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_clasificado, viewGroup, false);

        // Row taps go to the adapter, which passes them on only if setOnClickListener has supplied
        // a listener; otherwise they are ignored.
        itemView.setOnClickListener(this);
        InmueblesViewHolder tvh = new InmueblesViewHolder(itemView);

        return tvh;
    }

    @Override
    public void onBindViewHolder(AdaptadorInmuebles.InmueblesViewHolder viewHolder, int pos) {
        Inmueble item = datos.get(pos);

        // Picasso and the detail Intent both use the context of the row's image view.
        viewHolder.bindInmueble(item,viewHolder.logoInmueble.getContext());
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
        if (listener != null) listener.onClick(view);
    }

    public static class InmueblesViewHolder extends RecyclerView.ViewHolder {
        private TextView txtNombre;
        private TextView txtDireccion;
        private TextView txtPrecio;
        private TextView txtCiudad;
        private ImageView logoInmueble;
        private ImageView iconoInmueble;
        private Button btnInfo;
        private int lastPosition;

        public InmueblesViewHolder(View itemView) {
            super(itemView);
            txtNombre = (TextView) itemView.findViewById(R.id.lblnombreinmo);
            txtDireccion = (TextView) itemView.findViewById(R.id.lbldireccionInmo);
            txtPrecio = (TextView) itemView.findViewById(R.id.lblprecioinmo);
            txtCiudad = (TextView) itemView.findViewById(R.id.lblciudadinmo);
            logoInmueble = (ImageView) itemView.findViewById(R.id.imginmueble);
            btnInfo = (Button) itemView.findViewById(R.id.btnInfo);
        }

        /**
         * Called on every reuse of a recycled holder. The info listener is replaced each time, so
         * the button always opens the record currently shown.
         */
        public void bindInmueble(Inmueble t, final Context _contexto) {
            txtNombre.setText(t.Nombre);
            txtDireccion.setText(t.Direccion);
            txtPrecio.setText(t.Precio);
            txtCiudad.setText(t.Municipio);
            // Picasso shows the logo drawable while loading and nodisponible if the image fails to
            // load.
            Picasso.with(_contexto).load(t.UrlImagen).placeholder(R.drawable.logo).error(R.drawable.nodisponible).into(logoInmueble);

            btnInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent detalleProyecto = new Intent(_contexto,DetalleProyectoActivity.class);
                    // The whole Inmueble goes into the extra proyecto, so the type must be
                    // Serializable or Parcelable for this putExtra call to compile.
                    detalleProyecto.putExtra("proyecto", t);
                     _contexto.startActivity(detalleProyecto);
                }
            });
        }

    }
}
