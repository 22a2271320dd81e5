package app.map.view;

// Checks WebMercator.appKey with the map server; the map is authorized once it answers "OK".
public class ApiKeyThread extends Thread {
    public final ApiClient.StringCallback callback;

    public ApiKeyThread(ApiClient.StringCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        String message;
        try {
            message = new ApiClient().checkKey(WebMercator.appKey);
        } catch (Exception e) {
            // On failure the exception text goes to the callback. Only an exact "OK" sets
            // authorized, and nothing here clears it.
            message = e.toString();
        }
        if (message.equals("OK")) {
            WebMercator.authorized = true;
        }
        callback.onResponse(message);
    }
}
