/*
 * Holds one class or variant of a property: its own id, the id of the Inmueble it belongs to, a
 * name, a description, and area and price as text.
 */
package garverex.com.construoferta.Modelo;

public class ClasesInmuebles {


    public int Id;
    public int IdInmueble;
    public String Nombre;
    public String Descripcion;
    public String Area;
    public String Precio;

    public ClasesInmuebles(int _id, int _idinmuebles,  String _nombre, String _descripcion, String _area, String _precio){
        this.Id = _id;
        this.IdInmueble = _idinmuebles;
        this.Nombre = _nombre;
        this.Descripcion = _descripcion;
        this.Area = _area;
        this.Precio = _precio;
    }
}
