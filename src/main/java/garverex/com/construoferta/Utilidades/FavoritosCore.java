/*
 * Declares one private Boolean field and no methods or constructors.
 */
package garverex.com.construoferta.Utilidades;

public class FavoritosCore {

    private Boolean respo;
}
