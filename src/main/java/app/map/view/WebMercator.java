/*
 * Converts longitude and latitude to and from tile-space coordinates of a Mercator grid 2^zoom
 * tiles wide. It also clamps points to a fixed tile window at low zoom and turns a distance in
 * meters into pixels. tileCount supplies the grid size that every conversion uses.
 */
package app.map.view;

public class WebMercator {
    public static String appKey;
    public static boolean authorized;
    public static boolean configLoaded;

    public static double clampLongitude(float zoom, double longitude) {
        if (!(zoom < 4.0F) && !(longitude < 112.5) && !(longitude > 157.5)) {
            return longitude;
        } else {
            // The window runs from tile 3q+1 to 4q-1, where q = 2^(zoom-2). At zoom 4, q = 4 of 16
            // tiles gives 13/16*360-180 = 112.5 and 15/16*360-180 = 157.5, the bounds tested
            // above. At zoom 5 the window widens to 101.25..168.75.
            int quarterTiles = (int)Math.pow(2.0D, (double)(zoom - 2.0F));
            double firstTile = (double)(quarterTiles * 3);
            double afterFirst = firstTile + 1.0D;
            double tiles = tileCount(zoom);
            double minLongitude = afterFirst / tiles * 360.0D - 180.0D;
            double quarter = (double)quarterTiles;
            double lastTile = firstTile + quarter - 1.0D;
            tiles = tileCount(zoom);
            double maxLongitude = lastTile / tiles * 360.0D - 180.0D;
            if (!(longitude < minLongitude) && !(longitude > maxLongitude)) {
                return longitude;
            } else {
                // Out-of-window values are pulled 0.0001 degrees inside the nearer bound.
                return longitude < minLongitude ? minLongitude + 1.0E-4D : maxLongitude - 1.0E-4D;
            }
        }
    }

    public int metersToPixels(float zoom, double latitude, double longitude, double meters, float tileSize, int pixels) {
        double centerX = this.longitudeToX(zoom, longitude);
        this.latitudeToY(zoom, latitude);
        double pixelSpan = (double)pixels;
        double size = (double)tileSize;
        // Half the pixel span in tile units, e.g. 256 pixels with 256-pixel tiles reaches 0.5 tile
        // either side of the longitude.
        double halfSpan = pixelSpan / (size * 2.0D);
        double leftLongitude = this.xToLongitude(zoom, centerX - halfSpan);
        double rightLongitude = this.xToLongitude(zoom, centerX + halfSpan);
        // Haversine distance in meters on a sphere of radius 6371 km
        double latitudeDelta = Math.toRadians(latitude - latitude);
        double longitudeDelta = Math.toRadians(rightLongitude - leftLongitude);
        double halfLatitude = latitudeDelta / 2.0D;
        double sinHalfLatitude = Math.sin(halfLatitude);
        double sinLatitudeSquared = Math.sin(halfLatitude) * sinHalfLatitude;
        double cosLatitude = Math.cos(Math.toRadians(latitude));
        double cosLatitudeSquared = Math.cos(Math.toRadians(latitude)) * cosLatitude;
        double halfLongitude = longitudeDelta / 2.0D;
        double partial = Math.sin(halfLongitude) * cosLatitudeSquared;
        double haversine = Math.sin(halfLongitude) * partial + sinLatitudeSquared;
        double distance = Math.atan2(Math.sqrt(haversine), Math.sqrt(1.0D - haversine)) * 2.0D * 6371.0D * 1000.0D;
        // At zoom 10, latitude 0, 256 pixels and tileSize 256, the span is one tile of 360/1024
        // degrees, about 39092 m. So 1000 m gives 256/39092*1000, which truncates to 6 pixels.
        return (int)(pixelSpan / distance * meters);
    }

    public static double clampLatitude(float zoom, double latitude) {
        if (!(zoom < 4.0F) && !(latitude < 21.943045D) && !(latitude > 55.776573D)) {
            return latitude;
        } else {
            int quarterTiles = (int)Math.pow(2.0D, (double)(zoom - 2.0F));
            int halfTiles = (int)Math.pow(2.0D, (double)(zoom - 1.0F));
            // With h = 2^(zoom-1) and q = 2^(zoom-2), zoom 4 gives rows 9 and 11, about 21.943 and
            // 55.777 degrees, which match the shortcut bounds. abs makes both bounds positive.
            double minLatitude = Math.abs(yToLatitude(zoom, halfTiles + 1));
            double maxLatitude = Math.abs(yToLatitude(zoom, halfTiles + quarterTiles - 1));
            if (!(latitude < minLatitude) && !(latitude > maxLatitude)) {
                return latitude;
            } else {
                return latitude < minLatitude ? minLatitude + 1.0E-4D : maxLatitude - 1.0E-4D;
            }
        }
    }

    public static double yToLatitude(float zoom, double y) {
        double sign;
        // For y below 0 the sinh value is negated before atan, unlike mercatorYToLatitude.
        if (y < 0.0D) {
            sign = -1.0D;
        } else {
            sign = 1.0D;
        }

        double sinh = Math.sinh((1.0D - y * 2.0D / tileCount(zoom)) * Math.PI);
        return Math.atan(sinh * sign) * 180.0D / Math.PI;
    }

    public static double tileCount(float zoom) {
        if (zoom >= 0.0F) {
            double value = (double)zoom;
            double floor = Math.floor(value);
            // Non-negative zooms within 0.05 above an integer use a shift, e.g. 3.02 gives 1 << 3
            // = 8. A zoom of 3.5 falls through to Math.pow and gives about 11.31.
            if (value - floor < 0.05000000074505806D) {
                return (double)(1 << (int)zoom);
            }
        }

        return Math.pow(2.0D, (double)zoom);
    }

    public double mercatorYToLatitude(float zoom, double y) {
        double sinh = Math.sinh((1.0D - y * 2.0D / tileCount(zoom)) * Math.PI);
        return Math.atan(sinh) * 180.0D / Math.PI;
    }

    public double xToLongitude(float zoom, double x) {
        return x / tileCount(zoom) * 360.0D - 180.0D;
    }

    public double longitudeToX(float zoom, double longitude) {
        // Shifts by whole turns into -180..180, e.g. 190 becomes -170. x then runs from 0 to
        // tileCount, with 0 degrees at tileCount/2.
        while(longitude < -180.0D || longitude > 180.0D) {
            if (longitude < 0.0D) {
                longitude += 360.0D;
            } else {
                longitude -= 360.0D;
            }
        }

        return tileCount(zoom) * ((longitude + 180.0D) / 360.0D);
    }

    public double latitudeToY(float zoom, double latitude) {
        // Out-of-range latitudes are shifted by 180 degrees, e.g. 100 becomes -80. Latitude 0 maps
        // to y = tileCount/2.
        while(latitude < -90.0D || latitude > 90.0D) {
            if (latitude < 0.0D) {
                latitude += 180.0D;
            } else {
                latitude -= 180.0D;
            }
        }

        double tan = Math.tan(Math.toRadians(latitude));
        double log = Math.log(tan + 1.0D / Math.cos(Math.toRadians(latitude)));
        // At exactly ±90 the log diverges (in doubles it can also come out finite but far off),
        // so the pole case falls through to the fixed ±89.9 value.
        if (!Double.isInfinite(log) && !Double.isNaN(log) && Math.abs(latitude) < 90.0D) {
            return tileCount(zoom) * ((1.0D - log / Math.PI) / 2.0D);
        }

        // Fall back to a latitude just short of the pole
        double limit = latitude < 0.0D ? -89.9D : 89.9D;
        tan = Math.tan(Math.toRadians(limit));
        double secant = 1.0D / Math.cos(Math.toRadians(limit));
        log = Math.log(tan + secant);
        return tileCount(zoom) * ((1.0D - log / Math.PI) / 2.0D);
    }
}
