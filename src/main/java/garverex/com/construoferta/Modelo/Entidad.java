/*
 * Describes an organisation or contact entity by id, name, descriptive text, phone, mobile, email,
 * web, address, type, contact person, logo and social links.
 */
package garverex.com.construoferta.Modelo;

import java.io.Serializable;

public class Entidad implements Serializable{
    public int Id;
    public String Nombre;
    public String Descripcion;
    public String Telefono;
    public String Celular;
    public String Email;
    public String Web;
    public String Direccion;
    public String Tipo;
    public String Contacto;
    public String Logo;
    public String Facebook;
    public String Twitter;

    /**
     * p_twitter comes before p_facebook in this parameter list, the reverse of the field order, so
     * callers must pass them in parameter order; the body assigns each one to its matching field.
     */
    public Entidad(int p_id, String p_nombre, String p_descripcion,
                   String p_telefono, String p_celular, String p_email, String p_web,
                   String p_direccion, String p_tipo, String p_contacto, String p_logo, String p_twitter, String p_facebook) {

        this.Id = p_id;
        this.Nombre = p_nombre;
        this.Descripcion = p_descripcion;
        this.Telefono = p_telefono;
        this.Celular = p_celular;
        this.Email = p_email;
        this.Web = p_web;
        this.Direccion = p_direccion;
        this.Tipo = p_tipo;
        this.Contacto = p_contacto;
        this.Logo = p_logo;
        this.Facebook = p_facebook;
        this.Twitter = p_twitter;
    }
}
