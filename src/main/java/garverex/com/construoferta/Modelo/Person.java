/*
 * Holds a user's name, email, photo url, mobile number and sign-in mechanism, as rebuilt by
 * SessionManagment from stored preferences.
 */
package garverex.com.construoferta.Modelo;

import java.io.Serializable;

public  class Person implements Serializable {

    public String Nombre;
    public String Email;
    public String urlphoto;
    public String movil;
    /**
     * ShareHelper.adicionarFavorito treats the value "anonimo" as not signed in.
     */
    public String mecanismo;

    public Person(String p_nombre, String p_email, String p_urlfoto, String p_movil, String p_mecanismo) {

        this.Nombre = p_nombre;
        this.Email = p_email;
        this.urlphoto = p_urlfoto;
        this.movil = p_movil;
        this.mecanismo = p_mecanismo;
    }
}
