/*
 * Great-circle distance between two latitude/longitude points given in degrees, on a sphere of
 * radius 6371 km. For example, one degree of latitude along a meridian gives about 111.19 km.
 */
package garverex.com.construoferta.Utilidades;

public class GeolocalizationHelper {

    private static final double RADIO_TIERRA_KM = 6371.0;

    // distancia en kilometros entre dos puntos (formula del haversine)
    public static Double getDistancePoints(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return RADIO_TIERRA_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
