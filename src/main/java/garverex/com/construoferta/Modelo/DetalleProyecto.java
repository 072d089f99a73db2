/*
 * Holds project-level data for a property that belongs to a development: contacts, addresses, sale
 * status, parking, towers, comuna and units per stage.
 */
package garverex.com.construoferta.Modelo;

import java.io.Serializable;

/**
 * Serializable so an Inmueble holding one in its Proyecto field can be serialized too.
 */
public class DetalleProyecto implements Serializable {

    public int IdInmueble;
    public String Contacto;
    public String DireccionDescriptiva;
    public String DireccionSaladeventas;
    public String EstadoProyecto;
    public String NroContacto;
    public String Parqueaderos;
    /**
     * Torres is the only count stored as an int; parking and units per stage are kept as free
     * text.
     */
    public int Torres;
    public String Comuna;
    public String Unidadesetapa;

    public DetalleProyecto(int _id, String _contacto, String _direcciondesc, String _dirsala, String _estado,
                           String _nroContacto, String _parqueadero, int _torres, String _comuna, String _unidades) {

        this.IdInmueble = _id;
        this.Contacto = _contacto;
        this.DireccionDescriptiva = _direcciondesc;
        this.DireccionSaladeventas = _dirsala;
        this.EstadoProyecto = _estado;
        this.NroContacto = _nroContacto;
        this.Parqueaderos = _parqueadero;
        this.Torres = _torres;
        this.Comuna = _comuna;
        this.Unidadesetapa = _unidades;
    }
}
