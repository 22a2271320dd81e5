/*
 * Every call appends a path and URL-encoded query to the static apiBaseUrl, fetches it with get,
 * and parses the JSON reply into the map's model types. get blocks on network I/O for up to 10
 * seconds per connect and per read, so the thread classes of this package call these methods
 * inside their run methods.
 */
package app.map.view;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

// The map server's REST calls under apiBaseUrl: key check, POI search, traffic and reverse label.
public class ApiClient {
    public static String restUrl;
    public static String apiBaseUrl;

    public interface StringCallback {
        void onResponse(String message);
    }

    public interface TrafficCallback {
        void onTrafficReceived(ArrayList<PathStyle> list);
    }

    public interface LabelCallback {
        void onLabelReceived(LabelInfo label);
    }

    public interface ResultListener {
        void onResults(ArrayList<LocationItem> pois);
    }

    /**
     * Any status other than 200 becomes an IOException carrying the code. The body is read in 4 KB
     * chunks and decoded as UTF-8, and disconnect runs in finally even when reading throws.
     */
    public String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(apiBaseUrl + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * String.valueOf turns a null argument into the text "null", so URLEncoder never receives
     * null.
     */
    public static String encode(String text) throws IOException {
        return URLEncoder.encode(String.valueOf(text), "UTF-8");
    }

    // "OK" when the server accepts the key, else its error text
    public String checkKey(String appKey) throws IOException {
        return get("auth?appKey=" + encode(appKey)).trim();
    }

    /**
     * The reply's fields are stored in LocationItem slots with other names: id goes to address,
     * tel to description, rpFlag to type. name, id, lon and lat are required, and getString throws
     * JSONException when one is missing. tel, rpFlag and address use optString, which gives ""
     * when absent.
     */
    public ArrayList<LocationItem> searchPoi(String keyword) throws IOException, JSONException {
        JSONArray pois = new JSONObject(get("pois?searchKeyword=" + encode(keyword))).getJSONArray("pois");
        ArrayList<LocationItem> list = new ArrayList<LocationItem>();
        for (int i = 0; i < pois.length(); i++) {
            JSONObject poi = pois.getJSONObject(i);
            LocationItem item = new LocationItem();
            item.name = poi.getString("name");
            item.address = poi.getString("id");
            item.description = poi.optString("tel");
            item.type = poi.optString("rpFlag");
            item.gp_x = poi.getString("lon");
            item.gp_y = poi.getString("lat");
            item.summary = poi.optString("address");
            list.add(item);
        }
        return list;
    }

    /**
     * Each road's color text goes through Color.parseColor, for example "#FF0000", which throws
     * IllegalArgumentException on an unknown format. Each points entry is a two-number array that
     * is read as longitude then latitude, matching GeoPoint's constructor order.
     */
    public ArrayList<PathStyle> traffic(double minLon, double minLat, double maxLon, double maxLat, float zoom) throws IOException, JSONException {
        JSONArray roads = new JSONObject(get("traffic?minLon=" + minLon + "&minLat=" + minLat + "&maxLon=" + maxLon
                + "&maxLat=" + maxLat + "&zoom=" + zoom)).getJSONArray("roads");
        ArrayList<PathStyle> list = new ArrayList<PathStyle>();
        for (int i = 0; i < roads.length(); i++) {
            JSONObject road = roads.getJSONObject(i);
            PathStyle style = new PathStyle();
            style.lineColor = Color.parseColor(road.getString("color"));
            JSONArray points = road.getJSONArray("points");
            for (int j = 0; j < points.length(); j++) {
                style.points.add(new GeoPoint(points.getJSONArray(j).getDouble(0), points.getJSONArray(j).getDouble(1)));
            }
            list.add(style);
        }
        return list;
    }

    /**
     * Only the reply's name field is kept; a reply without name throws JSONException.
     */
    public LabelInfo reverseLabel(int zoom, GeoPoint point) throws IOException, JSONException {
        LabelInfo label = new LabelInfo();
        label.name = new JSONObject(get("label?zoom=" + zoom + "&lon=" + point.longitude + "&lat=" + point.latitude)).getString("name");
        return label;
    }
}
