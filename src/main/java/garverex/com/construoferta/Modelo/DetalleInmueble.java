/*
 * Holds the physical details of one property keyed by IdInmueble: a description, estrato, room,
 * bathroom and garage counts, and the area as text.
 */
package garverex.com.construoferta.Modelo;

import java.io.Serializable;

/**
 * Serializable because Inmueble, which is serializable, keeps one of these in its Detalle field.
 */
public class DetalleInmueble implements Serializable{

    public int IdInmueble;
    public String Descripcion;
    public int Estrato;
    public int Habitaciones;
    public int Banios;
    public int Garage;
    public String Area;

    public DetalleInmueble(int _id, String _descripcion, int _estrato, int _habitaciones, int _banios,
                           int _garage, String _area) {
        this.IdInmueble = _id;
        this.Descripcion = _descripcion;
        this.Estrato = _estrato;
        this.Habitaciones = _habitaciones;
        this.Banios = _banios;
        this.Garage = _garage;
        this.Area = _area;
    }
}
