/*
 * getLayer copies the current tileUrl into a new layer on each call, so setTileUrl must come
 * first. A later setTileUrl does not change layers that were already built.
 */
package app.map.view;

// The tile layer built from the configured tile URL ({z}, {x}, {y} are filled in).
public class TileLayerData {
    public static String tileUrl;

    public static void setTileUrl(String url) {
        tileUrl = url;
    }

    public static DefaultLayer getLayer() {
        return new DefaultLayer(tileUrl);
    }

    public static class DefaultLayer implements TileLayer {
        public final String url;
        public int tileSize = 512;
        public int minZoom = 6;
        public int maxZoom = 19;
        public int yDirection = 1;
        public int tileCount = 1;
        public String extension = ".png";
        public WebMercator projection = new WebMercator();

        public DefaultLayer(String url) {
            this.url = url;
        }

        /**
         * Every placeholder occurrence is replaced. For "tiles/{z}/{x}/{y}.png" with column 5, row
         * 9 and zoom 12, the result is "tiles/12/5/9.png".
         */
        public String tileUrl(int column, int row, int zoom) {
            return url.replace("{z}", String.valueOf(zoom)).replace("{x}", String.valueOf(column)).replace("{y}", String.valueOf(row));
        }
    }
}
