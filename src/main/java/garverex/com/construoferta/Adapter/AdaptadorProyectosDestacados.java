/*
 * Shows featured projects as RecyclerView cards with a name, price or state, area or tower count,
 * city and image, plus a button that opens the detail screen. Unlike the main project list, it
 * makes no network calls and has no favourite or share controls. Row clicks are passed on to
 * whatever listener setOnClickListener supplied.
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class AdaptadorProyectosDestacados extends RecyclerView.Adapter<AdaptadorProyectosDestacados.ProyectosViewHolder>
        implements View.OnClickListener {

    // The items to display in your RecyclerView
    private ArrayList<Inmueble> datos;
    private View.OnClickListener listener;
    private String mecanismo;

    /**
     * The list is kept by reference, so later changes to it show up after the adapter is notified.
     */
    public AdaptadorProyectosDestacados(ArrayList<Inmueble> data, String mecanismo) {
        this.datos = data;
        this.mecanismo = mecanismo;
    }

    @Override
    public ProyectosViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_proyecto_destacado, viewGroup, false);

        // Row clicks go to onClick, which does nothing until a listener is set.
        itemView.setOnClickListener(this);

        ProyectosViewHolder tvh = new ProyectosViewHolder(itemView);
        return tvh;
    }

    @Override
    public void onBindViewHolder(ProyectosViewHolder viewHolder, int pos) {
        // Aqui actualizaremos el contenido del ViewHolder
        Inmueble item = datos.get(pos);

        viewHolder.bindProyecto(item, viewHolder.logoInmueble.getContext(), mecanismo);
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

    public static class ProyectosViewHolder extends RecyclerView.ViewHolder {

        private TextView txtNombre, lblAreades;
        private TextView txtPrecio;
        private TextView txtArea;
        private ImageView logoInmueble;
        private Button btnInfo;
        private TextView txtCiudad;

        public ProyectosViewHolder(View itemView) {
            super(itemView);

            txtNombre = (TextView) itemView.findViewById(R.id.lblnombrepro);
            txtPrecio = (TextView) itemView.findViewById(R.id.lblpreciopro);
            txtArea = (TextView) itemView.findViewById(R.id.txtarea);
            logoInmueble = (ImageView) itemView.findViewById(R.id.imgproyecto);
            btnInfo = (Button) itemView.findViewById(R.id.btnInfo);
            txtCiudad = (TextView)itemView.findViewById(R.id.lblciudadpro);
            lblAreades = (TextView)itemView.findViewById(R.id.lblAreades);
        }

        /**
         * Proyecto must not be null for any item, because the price view is first filled with its
         * state. Precio must parse as a double. "clasificado" replaces that text with the
         * formatted price and shows lblAreades. "proyecto" shows the tower count and hides
         * lblAreades. Other statuses keep the state text, and their area view is left as it was.
         */
        public void bindProyecto(final Inmueble t, final Context _contexto, final String mecanismo) {

            DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.ENGLISH);
            // For example, 2500000 with English symbols becomes "2,500,000", whatever the device
            // locale.
            DecimalFormat formatovalor = new DecimalFormat("###,###.##", dfs);
            Double valor = Double.parseDouble(t.Precio);

            txtNombre.setText(t.Nombre);
            txtPrecio.setText(t.Proyecto.EstadoProyecto);

            if (t.Estatus.equals("clasificado")) {
                txtArea.setText(t.Detalle.Area + " m2");
                lblAreades.setVisibility(View.VISIBLE);

                if(valor >0)
                    txtPrecio.setText("$ " +  formatovalor.format(valor).toString());
                else
                    txtPrecio.setText("$ no disponible ");

            }
            if(t.Estatus.equals("proyecto"))
            {
                txtPrecio.setText(t.Proyecto.EstadoProyecto);
                txtArea.setText( "Torres " + Integer.toString(t.Proyecto.Torres));

                lblAreades.setVisibility(View.GONE);
            }

            txtCiudad.setText(t.Municipio);



            // Spaces become %20 so the image URL stays valid. The catch covers a null UrlImagen.
            String s = t.UrlImagen;
            try {
                s = s.replace(" ", "%20");
            } catch (Exception ex) {

            }
            Picasso.with(_contexto).load(s).placeholder(R.xml.cargador).error(R.drawable.nodisponible).into(logoInmueble);

            // The detail screen gets the whole item and the mecanismo as extras.
            btnInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent detalleProyecto = new Intent(_contexto, DetalleProyectoActivity.class);
                    detalleProyecto.putExtra("proyecto", t);
                    detalleProyecto.putExtra("mecanismo", mecanismo);
                    _contexto.startActivity(detalleProyecto);

                }
            });
        }
    }
}
