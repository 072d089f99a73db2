/*
 * Shows an array of strings as a RecyclerView list, one platform simple_list_item_1 row per entry:
 * onCreateViewHolder inflates the row, the holder looks up its text1 view once, and
 * onBindViewHolder only copies the string at the bound position into it.
 */
package garverex.com.construoferta.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SimpleAdapter extends RecyclerView.Adapter<SimpleAdapter.SimpleViewHolder> {
    private final Context contexto;
    private final String[] datos;

    public SimpleAdapter(Context contexto, String[] datos) {
        this.contexto = contexto;
        this.datos = datos;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(contexto).inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        return new SimpleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder viewHolder, int pos) {
        viewHolder.titulo.setText(datos[pos]);
    }

    @Override
    public int getItemCount() {
        // The row count is the array length, so a null array fails here.
        return datos.length;
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        private final TextView titulo;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            titulo = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}
