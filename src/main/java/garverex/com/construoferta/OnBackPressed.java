/*
 * Declares one no-argument onBackPressed callback for implementing classes.
 */
package garverex.com.construoferta;

public interface OnBackPressed {
    void onBackPressed();
}
