/*
 * Wraps another adapter and inserts a header row before the item at each given base position.
 * setSections sorts the sections and records each one's position in the combined list. The other
 * methods then treat a recorded position as a header, and map any other position back to the base
 * adapter by subtracting the headers at or before it. Base view types are shifted up by one so
 * they never collide with the header type 0, and onCreateViewHolder shifts them back down.
 */
package garverex.com.construoferta.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

// envuelve un adaptador y pone una fila de encabezado antes de cada seccion
public class SimpleSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int SECCION = 0;

    private final int layoutSeccion;
    private final int textoSeccion;
    private final LayoutInflater inflater;
    private final RecyclerView.Adapter baseAdapter;
    /**
     * Keyed by position in the combined list and filled in ascending key order by setSections,
     * which lets the mapping loop stop at the first header past the position.
     */
    private final SparseArray<Section> secciones = new SparseArray<Section>();

    public SimpleSectionedRecyclerViewAdapter(Context contexto, int layoutSeccion, int textoSeccion, RecyclerView.Adapter baseAdapter) {
        this.layoutSeccion = layoutSeccion;
        this.textoSeccion = textoSeccion;
        this.inflater = LayoutInflater.from(contexto);
        this.baseAdapter = baseAdapter;
    }

    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView titulo;

        public SectionViewHolder(View itemView, int textoSeccion) {
            super(itemView);
            titulo = (TextView) itemView.findViewById(textoSeccion);
        }
    }

    public void setSections(Section[] sections) {
        secciones.clear();
        // Sorts the caller's array in place, by base position.
        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section a, Section b) {
                return a.firstPosition - b.firstPosition;
            }
        });
        int desplazamiento = 0;
        for (Section section : sections) {
            // Each earlier header pushes this one down by one: sections at base positions 0, 2 and
            // 4 land at 0, 3 and 6. Two sections at the same base position get consecutive keys,
            // and both show.
            section.sectionedPosition = section.firstPosition + desplazamiento;
            secciones.append(section.sectionedPosition, section);
            desplazamiento++;
        }
        notifyDataSetChanged();
    }

    private int sectionedPositionToPosition(int sectionedPosition) {
        int desplazamiento = 0;
        // Counts the headers whose combined position is at or before this one. With headers at 0
        // and 4, position 5 maps to base 3 and position 1 maps to base 0.
        for (int i = 0; i < secciones.size() && secciones.valueAt(i).sectionedPosition <= sectionedPosition; i++) {
            desplazamiento--;
        }
        return sectionedPosition + desplazamiento;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECCION) {
            return new SectionViewHolder(inflater.inflate(layoutSeccion, parent, false), textoSeccion);
        }
        return baseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Section section = secciones.get(position);
        if (section != null) {
            ((SectionViewHolder) holder).titulo.setText(section.title);
        } else {
            baseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (secciones.get(position) != null) {
            return SECCION;
        }
        return baseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    @Override
    public int getItemCount() {
        return baseAdapter.getItemCount() + secciones.size();
    }
}
