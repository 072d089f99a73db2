/*
 * Holds one event with its name, description, address, url, logo, a cost kept as text and a date.
 */
package garverex.com.construoferta.Modelo;

import java.util.Date;

public class Evento {

        public int Id;
        public String Nombre;
        public String Descripcion;
        public String Direccion;
        public String Url;
        public String Logo;
        public String Costo;
        /**
         * The Date reference passed in is stored directly, so later changes to that Date object
         * show up here.
         */
        public Date Fecha;

        public Evento(int _id, String _nombre, String _descripcion, String _direccion, String _url, String _logo , String _costo, Date _fecha) {
            this.Id = _id;
            this.Nombre = _nombre;
            this.Descripcion = _descripcion;
            this.Direccion = _direccion;
            this.Url = _url;
            this.Logo = _logo;
            this.Costo = _costo;
            this.Fecha = _fecha;
        }

}
