/*
 * Neighbourhood record holding its id, its municipio's id, a name and a comuna, all public fields
 * set by the constructor.
 */
package garverex.com.construoferta.Modelo;

public class Barrio {

    public int Id;
    public int IdMunicipio;
    public String Nombre;
    public String Comuna;
    public Barrio(int _id, int _idmunicipio, String _nombre, String _comuna) {
        this.Id = _id;
        this.IdMunicipio = _idmunicipio;
        this.Nombre = _nombre;
        this.Comuna = _comuna;
    }
}
