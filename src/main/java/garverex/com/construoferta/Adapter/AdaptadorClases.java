/*
 * Lists ClasesInmuebles items in a RecyclerView with one list_item_clases row each, showing name,
 * HTML-rendered description, area and a formatted price. Every row reports its taps to the
 * adapter, which forwards them to the one listener the caller registers with setOnClickListener.
 * The price is kept as text in the model and is parsed and reformatted on every bind, so it must
 * always hold a number.
 */
package garverex.com.construoferta.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import garverex.com.construoferta.Modelo.ClasesInmuebles;
import garverex.com.construoferta.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class AdaptadorClases extends RecyclerView.Adapter<AdaptadorClases.ClasesViewHolder> implements View.OnClickListener {
    /**
     * Held by reference; the adapter reads the caller's list on every count and bind.
     */
    private ArrayList<ClasesInmuebles> datos;
    private View.OnClickListener listener;
    public AdaptadorClases(ArrayList<ClasesInmuebles> datos) {
        this.datos = datos;
    }

    @Override
    public ClasesViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        //creacmos la vista a partir del layout list_item del directorio res/layout
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_clases, viewGroup, false);

        //le pasamos la vista para que se cree el View de acuerdo al layout
        itemView.setOnClickListener(this);
        ClasesViewHolder tvh = new ClasesViewHolder(itemView);

        //devolvemos el ViewHolder
        return tvh;
    }

    @Override
    public void onBindViewHolder(ClasesViewHolder viewHolder, int pos) {
        //obtenemos un elemento de los datos de acuerdo a la posicion actual
        ClasesInmuebles item = datos.get(pos);

        //realizamos el bindeo
        viewHolder.bindClases(item,viewHolder.clNombre.getContext());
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
     * Forwards a row tap to the registered listener, or drops it when none is set.
     */
    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onClick(view);
        }
    }

    public static class ClasesViewHolder extends RecyclerView.ViewHolder

    {
        private TextView clNombre;
        private TextView clDesc;
        private TextView clArea;
        private TextView clPrecio;

        public ClasesViewHolder(View itemView) {
            super(itemView);

            clNombre = (TextView) itemView.findViewById(R.id.clNombre);
            clDesc = (TextView) itemView.findViewById(R.id.clDesc);
            clArea = (TextView) itemView.findViewById(R.id.clArea);
            clPrecio = (TextView) itemView.findViewById(R.id.clPrecio);
        }

        /**
         * Builds the price text by parsing Precio with Double.parseDouble, which throws on
         * non-numeric text, so Precio must be a plain number.
         */
        public void bindClases(ClasesInmuebles clase, Context _context) {

            // English symbols fix the comma as the grouping mark and the dot as the decimal mark,
            // whatever the device locale.
            DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.ENGLISH);
            // Groups thousands and keeps at most two decimals with no trailing zeros: 1234567.5
            // formats as "1,234,567.5" and 2500.0 as "2,500"; extra decimals are rounded with
            // DecimalFormat's default HALF_EVEN mode.
            DecimalFormat formatovalor = new DecimalFormat("###,###.##",dfs);
            Double valor = Double.parseDouble(clase.Precio);
            clNombre.setText(clase.Nombre);
            // Descripcion is parsed as HTML, so its tags render as styling instead of showing as
            // text.
            clDesc.setText(Html.fromHtml(clase.Descripcion));
            clArea.setText(clase.Area);
            // Example: Precio "85000000" is shown as "$ 85,000,000".
            clPrecio.setText("$ "+formatovalor.format(valor).toString());
        }

    }
}
