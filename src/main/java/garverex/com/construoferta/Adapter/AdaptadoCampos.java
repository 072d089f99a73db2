/*
 * Feeds a RecyclerView with CamposAdicionales items, inflating one list_item_adicionales row per
 * item and showing its Tipo as a capitalized title with Nombre beneath it. The adapter is itself
 * the click listener of every row and passes each tap to the single listener registered through
 * setOnClickListener, so the caller decides what a tap does. Rows are bound by reading the
 * caller's list by position, so changes to that list only show after the adapter is notified.
 */
package garverex.com.construoferta.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import garverex.com.construoferta.Modelo.CamposAdicionales;
import garverex.com.construoferta.R;

import java.util.ArrayList;

public class AdaptadoCampos extends RecyclerView.Adapter<AdaptadoCampos.CamposViewHolder>
  implements View.OnClickListener
{
    /**
     * Kept by reference, not copied; getItemCount and onBindViewHolder read it directly.
     */
    private ArrayList<CamposAdicionales> datos;
    private View.OnClickListener listener;
    public AdaptadoCampos(ArrayList<CamposAdicionales> datos) {
        this.datos = datos;
    }

    @Override
    public CamposViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        //creacmos la vista a partir del layout list_item del directorio res/layout
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_adicionales, viewGroup, false);

        //le pasamos la vista para que se cree el View de acuerdo al layout
        itemView.setOnClickListener(this);
        CamposViewHolder tvh = new CamposViewHolder(itemView);

        //devolvemos el ViewHolder
        return tvh;
    }

    @Override
    public void onBindViewHolder(CamposViewHolder viewHolder, int pos) {
        //obtenemos un elemento de los datos de acuerdo a la posicion actual
        CamposAdicionales item = datos.get(pos);

        //realizamos el bindeo
        viewHolder.bindCampo(item,viewHolder.cpTipo.getContext());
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
     * Every row routes its taps here; until a listener is set, taps are ignored.
     */
    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onClick(view);
        }
    }

    public static class CamposViewHolder extends RecyclerView.ViewHolder


    {
        private TextView cpTipo;
        private TextView cpDesc;
        public CamposViewHolder(View itemView) {
            super(itemView);

            cpTipo = (TextView) itemView.findViewById(R.id.cpTipo);
            cpDesc = (TextView) itemView.findViewById(R.id.cpDesc);
        }

        /**
         * Precondition: Tipo must be non-null and at least one character long, because
         * substring(0, 1) is taken. The formatted value is written back into the model, so a later
         * rebind starts from it; capitalizing it again changes nothing.
         */
        public void bindCampo(CamposAdicionales campo, Context _context) {

            // Example: "zonas_comunes" becomes "Zonas Comunes"; any other value only has its first
            // letter upper-cased, so "garaje" becomes "Garaje".
            if(campo.Tipo.equals("zonas_comunes")) campo.Tipo = "Zonas Comunes";
            campo.Tipo =
                    campo.Tipo.substring(0, 1).toUpperCase()+campo.Tipo.substring(1);
            cpTipo.setText(campo.Tipo);
            cpDesc.setText(campo.Nombre);
        }

    }
}
