/*
 * Holds a property type as an id, a name and a logo string.
 */
package garverex.com.construoferta.Modelo;

public class TipoInmueble {

    public int Id;
    public String Nombre;
    public String Logo;
    public TipoInmueble(int _id, String _nombre, String _logo) {
        this.Id = _id;
        this.Nombre = _nombre;
        this.Logo = _logo;
    }
}
