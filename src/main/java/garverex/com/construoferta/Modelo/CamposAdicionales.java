/*
 * Describes one additional field by id, name and type string, all public and set by the
 * constructor.
 */
package garverex.com.construoferta.Modelo;

public class CamposAdicionales {

    public int Id;
    public String Nombre;
    public String Tipo;
    public CamposAdicionales(int _id, String _nombre, String _tipo)
    {
        this.Id = _id;
        this.Nombre = _nombre;
        this.Tipo = _tipo;
    }
}
