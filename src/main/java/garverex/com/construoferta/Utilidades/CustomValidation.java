/*
 * Static input checks: a null string always fails, and both checks look at the trimmed text.
 */
package garverex.com.construoferta.Utilidades;

import android.util.Patterns;

public class CustomValidation {

    public static boolean ValidateRequerid(String valor, int minimo) {
        return valor != null && valor.trim().length() >= minimo;
    }

    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
