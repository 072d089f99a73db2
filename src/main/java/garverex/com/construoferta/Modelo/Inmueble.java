/*
 * Represents one property listing: id, name, price as text, coordinates, type, image url, barrio,
 * municipio, departamento and address. It also carries a DetalleInmueble, a DetalleProyecto, an
 * Esproyecto flag and an Estatus string, all public and filled by the single constructor.
 */
package garverex.com.construoferta.Modelo;

import java.io.Serializable;

/**
 * Java serialization also walks the Detalle and Proyecto fields, and both of those types are
 * Serializable, so a whole listing can be serialized.
 */
public class Inmueble implements Serializable{
    public int Id;
    public String Nombre;
    public String Precio;
    /**
     * The coordinates are boxed Doubles and may be null; unboxing a null one throws
     * NullPointerException.
     */
    public Double Latitud;
    public Double Longitud;
    public String Tipo;
    public String UrlImagen;
    public String Barrio;
    public String Municipio;
    public String Departamento;
    public String Direccion;
    public DetalleInmueble Detalle;
    public DetalleProyecto Proyecto;
    public Boolean Esproyecto;
    public String Estatus;

    public Inmueble(int _id, String _nombre, String _precio, Double _latitud, Double _longitud, String _tipo,
                    String _urlImagen, String _barrio, String _municipio, String _departamento, String _direccion, DetalleInmueble _detalle,
                    DetalleProyecto _proyecto, Boolean esproyecto, String _estatus) {

        this.Id = _id;
        this.Nombre = _nombre;
        this.Precio = _precio;
        this.Latitud = _latitud;
        this.Longitud = _longitud;
        this.Tipo = _tipo;
        this.UrlImagen = _urlImagen;
        this.Barrio = _barrio;
        this.Municipio = _municipio;
        this.Departamento = _departamento;
        this.Direccion = _direccion;
        this.Detalle = _detalle;
        this.Proyecto = _proyecto;
        this.Esproyecto = esproyecto;
        this.Estatus = _estatus;

    }
}
