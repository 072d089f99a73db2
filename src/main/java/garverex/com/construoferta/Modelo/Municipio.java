/*
 * Holds one municipio as an id and a name, both set by the constructor.
 */
package garverex.com.construoferta.Modelo;

public class Municipio {

    public int Id;
    public String Nombre;

    public Municipio(int _id, String _nombre) {
        this.Id = _id;
        this.Nombre = _nombre;
    }
}
