/*
 * Reports connectivity: true only when the system has an active network that is connected. With no
 * active network the info is null and the result is false.
 */
package garverex.com.construoferta.Utilidades;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class GeneralUtilities {

    public static boolean verificaConexion(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo red = connectivity.getActiveNetworkInfo();
        return red != null && red.isConnected();
    }
}
