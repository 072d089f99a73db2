/*
 * Holds one news item: id, title, type, message body, image, author and date, with a getter for
 * the title.
 */
package garverex.com.construoferta.Modelo;

import java.io.Serializable;
import java.util.Date;

public class Noticia implements Serializable {

    public int Id;
    public String Titulo;
    public String Tipo;
    public String Mensaje;
    public String Image;
    public Date Fecha;
    public String Autor;

    /**
     * The author parameter comes before the date, so callers must pass them in that order.
     */
    public Noticia(int p_id, String p_titulo, String p_tipo, String p_mensaje,
                   String p_imagen,String p_autor ,Date p_fecha) {

        this.Id = p_id;
        this.Titulo = p_titulo;
        this.Tipo = p_tipo;
        this.Mensaje = p_mensaje;
        this.Image = p_imagen;
        this.Fecha = p_fecha;
        this.Autor = p_autor;
    }

    public String getTitulo() {
        return this.Titulo;
    }
}
