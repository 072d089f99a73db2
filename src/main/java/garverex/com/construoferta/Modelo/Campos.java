/*
 * Pairs a private title with a private array of item strings.
 */
package garverex.com.construoferta.Modelo;

public class Campos {

    private String Titulo;
    private String[] Items;
    public Campos(String titulo, String[] items) {
        this.Titulo = titulo;
        this.Items = items;
    }

}
