package app.map.view;

import java.util.ArrayList;

// Searches POIs by name or address; the listener gets null when the search fails or finds nothing.
public class PoiSearchThread extends Thread {
    public final ApiClient api;
    public final String keyword;
    public final ApiClient.ResultListener listener;

    public PoiSearchThread(ApiClient api, String keyword, ApiClient.ResultListener listener) {
        this.api = api;
        this.keyword = keyword;
        this.listener = listener;
    }

    @Override
    public void run() {
        ArrayList<LocationItem> pois = null;
        try {
            pois = api.searchPoi(keyword);
        } catch (Exception e) {
        }
        // Empty results become null, so listeners need to check only for null.
        listener.onResults(pois == null || pois.isEmpty() ? null : pois);
    }
}
