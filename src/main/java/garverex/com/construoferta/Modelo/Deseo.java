/*
 * Records one wishlist entry linking a person id to a content id, with the content's type, name
 * and url, all set by the constructor.
 */
package garverex.com.construoferta.Modelo;

public class Deseo {
    public int Id;
    public int IdPersona;
    public int IdContenido;
    public String tipoContenido;
    public String Nombre;
    public String Url;

    public Deseo(int _id, int _idpersona, int _idcontenido, String _tipoContenido, String _nombre, String _url) {
        this.Id = _id;
        this.IdPersona = _idpersona;
        this.IdContenido = _idcontenido;
        this.tipoContenido = _tipoContenido;
        this.Nombre = _nombre;
        this.Url = _url;
    }
}
