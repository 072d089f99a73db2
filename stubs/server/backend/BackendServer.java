/*
 * Stand-in for the app's backend: the HTTP API under /api/v1 that the app calls (catalogue,
 * search, favourites, app accounts, contact messages, notification settings). Written from the app's
 * callers only. It loads its data from stubs/server/backend/datos.json at start, computes every answer
 * from that data and from what earlier calls stored, and keeps in memory what the app sends.
 * Images (/images/..., /template/...) are not served: they answer 404.
 *
 * Run: see README.md. Tests: BackendServer s = BackendServer.start(0);
 * System.setProperty("servidor", "http://127.0.0.1:" + s.getPort()); ... s.stop();
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer implements HttpHandler {

    static final String DATOS = "stubs/server/backend/datos.json";
    static final String API = "/api/v1/";

    private final HttpServer server;
    private final JSONObject datos;

    // what the app sends, kept while the server runs
    private final List<JSONObject> usuarios = new ArrayList<JSONObject>();
    private final List<JSONObject> favoritos = new ArrayList<JSONObject>();
    private final List<JSONObject> contactos = new ArrayList<JSONObject>();
    private final List<JSONObject> notificaciones = new ArrayList<JSONObject>();
    private int ultimoFavorito;

    private BackendServer(HttpServer server, JSONObject datos) throws JSONException {
        this.server = server;
        this.datos = datos;
        for (JSONObject u : lista("usuarios")) {
            u.put("origen", "app");
            usuarios.add(u);
        }
        for (JSONObject f : lista("favoritos")) {
            favoritos.add(f);
            ultimoFavorito = Math.max(ultimoFavorito, f.getInt("id"));
        }
    }

    /**
     * Starts the server on 127.0.0.1:port (0 = a free port), with the data of stubs/server/backend/datos.json,
     * or of the file named by the system property "datos" (a test with other data, e.g. no events).
     */
    public static BackendServer start(int port) throws IOException {
        String datos = System.getProperty("datos", DATOS);
        String texto = new String(Files.readAllBytes(Paths.get(datos)), StandardCharsets.UTF_8);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer backend;
        try {
            backend = new BackendServer(http, new JSONObject(texto));
        } catch (JSONException e) {
            throw new IOException(datos + ": " + e.getMessage(), e);
        }
        http.createContext("/", backend);
        http.start();
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The contact messages received (nombre, email, asunto, celular, idInmueble), oldest first. */
    public synchronized List<JSONObject> getContactos() {
        return new ArrayList<JSONObject>(contactos);
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on http://127.0.0.1:" + s.getPort() + API);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------------------------------------

    /** A request the server refuses: answered with this status and {"error": message}. */
    static class Rechazo extends Exception {
        private static final long serialVersionUID = 1L;
        final int estado;

        Rechazo(int estado, String mensaje) {
            super(mensaje);
            this.estado = estado;
        }
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        int estado = 200;
        JSONObject respuesta;
        try {
            String ruta = ex.getRequestURI().getRawPath();
            if (!ruta.startsWith(API)) {
                throw new Rechazo(404, "no such file: " + ruta);
            }
            String[] partes = ruta.substring(API.length()).split("/", -1);
            for (int i = 0; i < partes.length; i++) {
                partes[i] = decodificar(partes[i]);
            }
            String metodo = ex.getRequestMethod();
            if (metodo.equals("GET")) {
                respuesta = get(partes, ex.getRequestHeaders().getFirst("Host"));
            } else if (metodo.equals("POST")) {
                respuesta = post(partes, formulario(ex.getRequestBody()));
            } else {
                throw new Rechazo(405, "method not allowed: " + metodo);
            }
        } catch (Rechazo r) {
            estado = r.estado;
            respuesta = new JSONObject();
            poner(respuesta, "error", r.getMessage());
        } catch (JSONException | RuntimeException e) {
            estado = 500;
            respuesta = new JSONObject();
            poner(respuesta, "error", "stand-in failed: " + e);
        }
        byte[] cuerpo = respuesta.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(estado, cuerpo.length);
        OutputStream os = ex.getResponseBody();
        os.write(cuerpo);
        os.close();
    }

    private JSONObject get(String[] p, String host) throws Rechazo, JSONException {
        String recurso = p[0];
        int n = p.length;
        if (n == 1 && recurso.equals("municipios")) {
            return respuesta("municipios", campos(lista("municipios"), "id", "nombre"));
        } else if (n == 2 && recurso.equals("barrios")) {
            int municipio = entero(p[1]);
            List<JSONObject> r = new ArrayList<JSONObject>();
            for (JSONObject b : lista("barrios")) {
                if (b.getInt("municipio") == municipio) r.add(b);
            }
            return respuesta("barrios", campos(r, "id", "nombre", "municipio"));
        } else if (n == 1 && recurso.equals("tiposinmueble")) {
            return respuesta("tipoinmuebles", campos(lista("tiposinmueble"), "id", "nombre", "logo"));
        } else if (n == 1 && recurso.equals("revista")) {
            return respuesta("revista", campos(lista("revista"), "url"));
        } else if (n == 1 && recurso.equals("galerias")) {
            return respuesta("galerias", campos(lista("galerias"), "id", "nombre", "logo", "url", "tipo"));
        } else if (n == 1 && recurso.equals("destacados")) {
            List<JSONObject> r = new ArrayList<JSONObject>();
            for (JSONObject i : inmuebles(1)) {
                if (i.optBoolean("destacado")) r.add(i);
            }
            return respuesta("proyectos", registros(r));
        } else if (n == 1 && recurso.equals("clasificados")) {
            return respuesta("clasificados", registros(inmuebles(2)));
        } else if (n == 1 && recurso.equals("lanzamientos")) {
            List<JSONObject> r = new ArrayList<JSONObject>();
            for (JSONObject i : inmuebles(1)) {
                if (i.getString("estatus").equals("lanzamiento")) r.add(i);
            }
            return respuesta("lanzamientos", registros(r));
        } else if (n == 1 && recurso.equals("proyectos")) {
            return respuesta("proyectos", registros(inmuebles(1)));
        } else if (n == 2 && recurso.equals("proyectos")) {
            int entidad = entero(p[1]);
            List<JSONObject> r = new ArrayList<JSONObject>();
            for (JSONObject i : lista("inmuebles")) {
                if (i.getInt("entidad") == entidad) r.add(i);
            }
            return respuesta("proyectos", registros(r));
        } else if (n == 2 && recurso.equals("proyecto")) {
            JSONObject i = porId(lista("inmuebles"), "id", entero(p[1]));
            List<JSONObject> r = new ArrayList<JSONObject>();
            if (i != null) r.add(i);
            return respuesta("proyectos", registros(r));
        } else if (n == 2 && recurso.equals("galeria")) {
            List<JSONObject> r = new ArrayList<JSONObject>();
            for (String nombre : textos(parte(entero(p[1]), "imagenes"))) {
                r.add(objeto("nombre", nombre));
            }
            return respuesta("imagenes", r);
        } else if (n == 2 && recurso.equals("clases")) {
            return respuesta("clases", campos(objetos(parte(entero(p[1]), "clases")),
                    "id", "nombre", "descripcion", "area_desde", "precio_desde"));
        } else if (n == 2 && recurso.equals("subsidios")) {
            return respuesta("subsidios", campos(objetos(parte(entero(p[1]), "subsidios")),
                    "subsidio", "url", "email", "nombre"));
        } else if (n == 2 && recurso.equals("adicionales")) {
            // grouped by tipo, in the order each tipo first appears: the app puts a section header
            // at the running count of the earlier tipos
            Map<String, List<JSONObject>> grupos = new LinkedHashMap<String, List<JSONObject>>();
            for (JSONObject a : objetos(parte(entero(p[1]), "adicionales"))) {
                String tipo = a.getString("tipo");
                if (!grupos.containsKey(tipo)) grupos.put(tipo, new ArrayList<JSONObject>());
                grupos.get(tipo).add(a);
            }
            List<JSONObject> r = new ArrayList<JSONObject>();
            for (List<JSONObject> g : grupos.values()) r.addAll(g);
            return respuesta("adicionales", campos(r, "id", "nombre", "tipo"));
        } else if (n == 2 && recurso.equals("entidades")) {
            if (!p[1].equals("constructora") && !p[1].equals("inmobiliaria")) {
                throw new Rechazo(404, "no such kind of entity: " + p[1]);
            }
            List<JSONObject> r = new ArrayList<JSONObject>();
            for (JSONObject e : lista("entidades")) {
                if (e.getString("tipo").equals(p[1])) r.add(e);
            }
            return respuesta("entidad", campos(r, "id", "nombre", "descripcion", "telefono", "celular", "email",
                    "web", "direccion", "logo", "tipo", "contacto", "facebook", "twitter"));
        } else if (n == 1 && recurso.equals("proveedores")) {
            return respuesta("proveedores", campos(lista("proveedores"), "id", "nombre", "telefono", "celular",
                    "email", "pagina_web", "direccion", "logo", "facebook", "twitter"));
        } else if ((n == 1 || n == 2) && recurso.equals("articulos")) {
            List<JSONObject> r = new ArrayList<JSONObject>();
            for (JSONObject a : lista("articulos")) {
                if (n == 1 || enteros(a.getJSONArray("tags")).contains(entero(p[1]))) r.add(a);
            }
            return respuesta("articulos", campos(r, "id", "titulo", "categoria", "contenido", "logo", "autor"));
        } else if (n == 1 && recurso.equals("tags")) {
            return respuesta("tags", campos(lista("tags"), "id", "nombre"));
        } else if (n == 2 && recurso.equals("tags")) {
            JSONObject articulo = porId(lista("articulos"), "id", entero(p[1]));
            List<JSONObject> r = new ArrayList<JSONObject>();
            if (articulo != null) {
                for (int id : enteros(articulo.getJSONArray("tags"))) {
                    JSONObject t = porId(lista("tags"), "id", id);
                    if (t != null) r.add(t);
                }
            }
            return respuesta("tags", campos(r, "id", "nombre"));
        } else if (n == 1 && recurso.equals("eventos")) {
            return eventos(host);
        } else if (n == 8 && recurso.equals("buscarProyectos")) {
            return buscar(entero(p[1]), entero(p[2]), entero(p[3]), entero(p[4]), entero(p[5]),
                    largo(p[6]), largo(p[7]));
        } else if ((n == 3 || n == 4) && recurso.equals("favorito")) {
            return deseos(p[1], p[2], n == 4 ? p[3] : null);
        } else if (n == 4 && recurso.equals("notificacion")) {
            List<JSONObject> r = new ArrayList<JSONObject>();
            JSONObject ajuste = ajuste(p[1], p[2], p[3]);
            if (ajuste != null) r.add(ajuste);
            return respuesta("notificaciones", campos(r, "clasificados", "generales", "nuevos"));
        }
        throw new Rechazo(404, "no such call: GET " + API + unir(p));
    }

    private JSONObject post(String[] p, Map<String, String> f) throws Rechazo, JSONException {
        String llamada = unir(p);
        if (llamada.equals("favorito/adicionar")) {
            return exito(adicionarFavorito(f));
        } else if (llamada.equals("favorito/obtener")) {
            // the property detail asks whether it is a favourite: the favourite's id, 0 when none
            int idcontenido = entero(campo(f, "idcontenido"));
            int id = 0;
            for (JSONObject fav : favoritosDe(campo(f, "email"), campo(f, "origen"))) {
                String tipo = fav.getString("tipo");
                if (fav.getInt("idcontenido") == idcontenido && (tipo.equals("inmuebles") || tipo.equals("clasificados"))) {
                    id = fav.getInt("id");
                }
            }
            return objeto("success", id);
        } else if (llamada.equals("favorito/eliminar")) {
            int idfavorito = entero(campo(f, "idfavorito"));
            boolean quitado = false;
            for (JSONObject fav : favoritosDe(campo(f, "email"), campo(f, "origen"))) {
                if (fav.getInt("id") == idfavorito) quitado = favoritos.remove(fav);
            }
            return exito(quitado);
        } else if (llamada.equals("favorito/eliminartipo")) {
            int idcontenido = entero(campo(f, "idcontenido"));
            String tipo = campo(f, "tipo");
            boolean quitado = false;
            for (JSONObject fav : favoritosDe(campo(f, "email"), campo(f, "origen"))) {
                if (fav.getInt("idcontenido") == idcontenido && fav.getString("tipo").equals(tipo)) {
                    quitado |= favoritos.remove(fav);
                }
            }
            return exito(quitado);
        } else if (llamada.equals("usuarioapp/login")) {
            JSONObject u = cuenta(campo(f, "email"));
            if (u == null || !u.getString("clave").equals(campo(f, "clave"))) {
                return exito(false);
            }
            JSONObject r = exito(true);
            r.put("nombre", u.getString("nombre"));
            r.put("celular", u.getString("celular"));
            return r;
        } else if (llamada.equals("usuarioapp/cambiarclave")) {
            JSONObject u = cuenta(campo(f, "email"));
            String nueva = campo(f, "clavenueva");
            if (u == null || !u.getString("clave").equals(campo(f, "claveactual")) || nueva.isEmpty()) {
                return exito(false);
            }
            u.put("clave", nueva);
            return exito(true);
        } else if (llamada.equals("usuarioapp/actualizar")) {
            return exito(actualizarUsuario(f));
        } else if (llamada.equals("contacto/guardar")) {
            JSONObject m = new JSONObject();
            for (String k : new String[]{"nombre", "email", "asunto", "celular", "idInmueble"}) {
                if (campo(f, k).isEmpty()) throw new Rechazo(400, "missing " + k);
                m.put(k, campo(f, k));
            }
            if (porId(lista("inmuebles"), "id", entero(campo(f, "idInmueble"))) == null) {
                throw new Rechazo(400, "no such property: " + campo(f, "idInmueble"));
            }
            contactos.add(m);
            return exito(true);
        } else if (llamada.equals("notificacion/adicionar")) {
            String email = campo(f, "email"), origen = campo(f, "origen"), registro = campo(f, "idregistro");
            if (email.isEmpty() || registro.isEmpty()) return exito(false);
            JSONObject a = ajuste(email, origen, registro);
            if (a == null) {
                a = objeto("email", email);
                a.put("origen", origen);
                a.put("idregistro", registro);
                notificaciones.add(a);
            }
            for (String k : new String[]{"generales", "nuevos", "clasificados"}) {
                a.put(k, campo(f, k).equals("0") || campo(f, k).isEmpty() ? "0" : "1");
            }
            a.put("so", campo(f, "so"));
            return exito(true);
        }
        throw new Rechazo(404, "no such call: POST " + API + llamada);
    }

    // ---- catalogue ------------------------------------------------------------------------------

    /** Properties by tenure: 1 = new (proyecto, lanzamiento), 2 = used (clasificado), else all. */
    private List<JSONObject> inmuebles(int cuales) throws JSONException {
        List<JSONObject> r = new ArrayList<JSONObject>();
        for (JSONObject i : lista("inmuebles")) {
            boolean nuevo = !i.getString("estatus").equals("clasificado");
            if (cuales == 1 ? nuevo : cuales == 2 ? !nuevo : true) r.add(i);
        }
        return r;
    }

    /** tenencia 0 = new projects, 1 = classifieds, else all; 0 = any for clase, municipio, barrio, estrato. */
    private JSONObject buscar(int clase, int tenencia, int municipio, int barrio, int estrato, long min, long max)
            throws JSONException {
        List<JSONObject> r = new ArrayList<JSONObject>();
        for (JSONObject i : inmuebles(tenencia == 0 ? 1 : tenencia == 1 ? 2 : 3)) {
            JSONObject b = porId(lista("barrios"), "id", i.getInt("barrio"));
            long precio = i.getLong("precio");
            if ((clase == 0 || i.getInt("tipo") == clase)
                    && (municipio == 0 || (b != null && b.getInt("municipio") == municipio))
                    && (barrio == 0 || i.getInt("barrio") == barrio)
                    && (estrato == 0 || i.getInt("estrato") == estrato)
                    && precio >= min && precio <= max) {
                r.add(i);
            }
        }
        return respuesta("proyectos", registros(r));
    }

    /** The full project record every reader takes (names resolved, the owner's contact data). */
    private List<JSONObject> registros(List<JSONObject> inmuebles) throws JSONException {
        List<JSONObject> r = new ArrayList<JSONObject>();
        for (JSONObject i : inmuebles) {
            JSONObject b = porId(lista("barrios"), "id", i.getInt("barrio"));
            JSONObject m = b == null ? null : porId(lista("municipios"), "id", b.getInt("municipio"));
            JSONObject t = porId(lista("tiposinmueble"), "id", i.getInt("tipo"));
            JSONObject e = porId(lista("entidades"), "id", i.getInt("entidad"));
            JSONObject o = new JSONObject();
            o.put("id", i.getInt("id"));
            o.put("nombre", i.optString("nombre"));
            o.put("descripcion", i.optString("descripcion"));
            o.put("tiponombre", t == null ? "" : t.getString("nombre"));
            o.put("precio", i.getLong("precio"));
            o.put("estrato", i.getInt("estrato"));
            o.put("direccion", i.optString("direccion"));
            o.put("barrio", b == null ? "" : b.getString("nombre"));
            o.put("latitud", i.getDouble("latitud"));
            o.put("longitud", i.getDouble("longitud"));
            o.put("departamento", m == null ? "" : m.getString("departamento"));
            o.put("municipio", m == null ? "" : m.getString("nombre"));
            o.put("video", i.optString("video"));
            o.put("habitaciones", i.optInt("habitaciones"));
            o.put("banos", i.optInt("banos"));
            o.put("area", i.optString("area"));
            o.put("garaje", i.optInt("garaje"));
            o.put("thumbnail", i.optString("thumbnail"));
            for (String k : new String[]{"telefono", "celular", "email", "web", "facebook", "twitter"}) {
                o.put(k, e == null ? "" : e.optString(k));
            }
            o.put("contacto", i.optString("contacto"));
            o.put("direccion_descriptiva", i.optString("direccion_descriptiva"));
            o.put("direccion_sala_ventas", i.optString("direccion_sala_ventas"));
            o.put("nombrestado", i.optString("nombrestado"));
            o.put("numero_contacto", i.optString("numero_contacto"));
            o.put("parqueaderos", i.optString("parqueaderos"));
            o.put("torres", i.optInt("torres"));
            o.put("comuna", b == null ? "" : b.optString("comuna"));
            o.put("unidades_etapa", i.optString("unidades_etapa"));
            o.put("estatus", i.getString("estatus"));
            r.add(o);
        }
        return r;
    }

    /** A list inside one property (imagenes, clases, subsidios, adicionales); empty for an unknown id. */
    private JSONArray parte(int idInmueble, String clave) throws JSONException {
        JSONObject i = porId(lista("inmuebles"), "id", idInmueble);
        return i == null ? new JSONArray() : i.getJSONArray(clave);
    }

    /** Events by date; the logo is an absolute URL on this server (the app loads it as it comes). */
    private JSONObject eventos(String host) throws JSONException {
        List<JSONObject> r = campos(lista("eventos"), "Id", "Nombre", "Descripcion", "Url", "Logo", "Costo", "Fecha", "Lugar");
        Collections.sort(r, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return a.optString("Fecha").compareTo(b.optString("Fecha"));
            }
        });
        String base = "http://" + (host == null ? "127.0.0.1:" + getPort() : host) + "/images/eventos/";
        for (JSONObject e : r) {
            e.put("Logo", base + e.getString("Logo"));
        }
        return respuesta("eventos", r);
    }

    // ---- favourites -----------------------------------------------------------------------------

    private List<JSONObject> favoritosDe(String email, String origen) throws JSONException {
        List<JSONObject> r = new ArrayList<JSONObject>();
        for (JSONObject f : favoritos) {
            if (!email.isEmpty() && f.getString("email").equals(email) && f.getString("origen").equals(origen)) {
                r.add(f);
            }
        }
        return r;
    }

    /** GET favorito/{email}/{origen}[/{tipo}]: the user's favourites, of one content type if given. */
    private JSONObject deseos(String email, String origen, String tipo) throws JSONException {
        JSONObject cuenta = origen.equals("app") ? cuenta(email) : null;
        List<JSONObject> r = new ArrayList<JSONObject>();
        for (JSONObject f : favoritosDe(email, origen)) {
            if (tipo != null && !f.getString("tipo").equals(tipo)) continue;
            JSONObject o = objeto("id", f.getInt("id"));
            o.put("idusuarioapp", cuenta == null ? 0 : cuenta.getInt("id"));
            o.put("idcontenido", f.getInt("idcontenido"));
            o.put("tipocontenido", f.getString("tipo"));
            o.put("descripcion", f.optString("descripcion"));
            o.put("url", f.optString("url"));
            r.add(o);
        }
        return respuesta("deseos", r);
    }

    /** Which data list holds each content type that can be a favourite. */
    private static final Map<String, String> CONTENIDOS = new HashMap<String, String>();
    static {
        CONTENIDOS.put("inmuebles", "inmuebles");
        CONTENIDOS.put("clasificados", "inmuebles");
        CONTENIDOS.put("noticias", "articulos");
        CONTENIDOS.put("materiales", "proveedores");
        CONTENIDOS.put("constructoras", "entidades");
        CONTENIDOS.put("inmobiliarias", "entidades");
    }

    private boolean adicionarFavorito(Map<String, String> f) throws Rechazo, JSONException {
        String email = campo(f, "email"), origen = campo(f, "origen"), tipo = campo(f, "tipo");
        int idcontenido = entero(campo(f, "idcontenido"));
        if (email.isEmpty() || origen.isEmpty() || origen.equals("anonimo") || !CONTENIDOS.containsKey(tipo)
                || porId(lista(CONTENIDOS.get(tipo)), "id", idcontenido) == null) {
            return false;
        }
        for (JSONObject fav : favoritosDe(email, origen)) {
            if (fav.getInt("idcontenido") == idcontenido && fav.getString("tipo").equals(tipo)) return true;
        }
        JSONObject fav = objeto("id", ++ultimoFavorito);
        fav.put("email", email);
        fav.put("origen", origen);
        fav.put("idcontenido", idcontenido);
        fav.put("tipo", tipo);
        fav.put("descripcion", campo(f, "descripcion"));
        fav.put("url", campo(f, "url"));
        favoritos.add(fav);
        return true;
    }

    // ---- accounts and notification settings -----------------------------------------------------

    /** The app account (origen "app", with a password) of this e-mail, or null. */
    private JSONObject cuenta(String email) throws JSONException {
        for (JSONObject u : usuarios) {
            if (u.getString("origen").equals("app") && u.getString("email").equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    /** Name and mobile: an app account must exist; a facebook/google user's profile is kept on first update. */
    private boolean actualizarUsuario(Map<String, String> f) throws JSONException {
        String email = campo(f, "email"), origen = campo(f, "origen");
        if (email.isEmpty() || origen.isEmpty() || origen.equals("anonimo")) return false;
        JSONObject u = null;
        for (JSONObject x : usuarios) {
            if (x.getString("origen").equals(origen) && x.getString("email").equalsIgnoreCase(email)) u = x;
        }
        if (u == null) {
            if (origen.equals("app")) return false;
            int id = 0;
            for (JSONObject x : usuarios) id = Math.max(id, x.getInt("id"));
            u = objeto("id", id + 1);
            u.put("email", email);
            u.put("origen", origen);
            usuarios.add(u);
        }
        u.put("nombre", campo(f, "nombre"));
        u.put("celular", campo(f, "celular"));
        return true;
    }

    private JSONObject ajuste(String email, String origen, String registro) throws JSONException {
        for (JSONObject a : notificaciones) {
            if (a.getString("email").equals(email) && a.getString("origen").equals(origen)
                    && a.getString("idregistro").equals(registro)) return a;
        }
        return null;
    }

    // ---- helpers --------------------------------------------------------------------------------

    private List<JSONObject> lista(String clave) throws JSONException {
        return objetos(datos.getJSONArray(clave));
    }

    private static List<JSONObject> objetos(JSONArray a) throws JSONException {
        List<JSONObject> r = new ArrayList<JSONObject>();
        for (int i = 0; i < a.length(); i++) r.add(a.getJSONObject(i));
        return r;
    }

    private static List<String> textos(JSONArray a) throws JSONException {
        List<String> r = new ArrayList<String>();
        for (int i = 0; i < a.length(); i++) r.add(a.getString(i));
        return r;
    }

    private static List<Integer> enteros(JSONArray a) throws JSONException {
        List<Integer> r = new ArrayList<Integer>();
        for (int i = 0; i < a.length(); i++) r.add(a.getInt(i));
        return r;
    }

    private static JSONObject porId(List<JSONObject> l, String clave, int id) throws JSONException {
        for (JSONObject o : l) {
            if (o.getInt(clave) == id) return o;
        }
        return null;
    }

    /** Copies of the records with only these keys, in this order. */
    private static List<JSONObject> campos(List<JSONObject> l, String... claves) throws JSONException {
        List<JSONObject> r = new ArrayList<JSONObject>();
        for (JSONObject o : l) {
            JSONObject c = new JSONObject();
            for (String k : claves) c.put(k, o.get(k));
            r.add(c);
        }
        return r;
    }

    private static JSONObject respuesta(String clave, List<JSONObject> l) throws JSONException {
        return objeto(clave, new JSONArray(l));
    }

    private static JSONObject objeto(String clave, Object valor) throws JSONException {
        return new JSONObject().put(clave, valor);
    }

    private static JSONObject exito(boolean ok) throws JSONException {
        return objeto("success", ok);
    }

    private static void poner(JSONObject o, String clave, String valor) {
        try {
            o.put(clave, valor);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int entero(String s) throws Rechazo {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Rechazo(400, "not a whole number: '" + s + "'");
        }
    }

    private static long largo(String s) throws Rechazo {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            throw new Rechazo(400, "not a whole number: '" + s + "'");
        }
    }

    private static String campo(Map<String, String> f, String clave) {
        String v = f.get(clave);
        return v == null ? "" : v;
    }

    private static String unir(String[] p) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < p.length; i++) sb.append(i == 0 ? "" : "/").append(p[i]);
        return sb.toString();
    }

    /** %xx decoding of a path segment ('+' stays a plus sign). */
    private static String decodificar(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** An application/x-www-form-urlencoded body (UTF-8). */
    private static Map<String, String> formulario(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) bytes.write(buf, 0, n);
        Map<String, String> f = new HashMap<String, String>();
        for (String par : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            if (par.isEmpty()) continue;
            int igual = par.indexOf('=');
            String k = igual < 0 ? par : par.substring(0, igual);
            String v = igual < 0 ? "" : par.substring(igual + 1);
            try {
                f.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException e) {
                f.put(k, v);
            }
        }
        return f;
    }
}
