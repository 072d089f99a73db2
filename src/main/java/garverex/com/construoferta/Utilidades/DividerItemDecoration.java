/*
 * Subclass of the support library's DividerItemDecoration that only forwards its constructor
 * arguments.
 */
package garverex.com.construoferta.Utilidades;

import android.content.Context;

public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
