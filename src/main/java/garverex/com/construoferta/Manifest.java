/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package garverex.com.construoferta;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="garverex.com.construoferta.permission.C2D_MESSAGE";
    }
}
