package app.task;

import android.os.AsyncTask;

import com.lorvatro.utils.AppState;
import com.lorvatro.utils.HttpUtils;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one page of albums, artists or categories and any status entry from one request; the
 * subclass builds each item and hands the results to its callback on the UI thread.
 */
abstract class CatalogTask<T> extends AsyncTask<String, String, String> {

    private RequestBody body;
    /**
     * The JSON keys of an item's id, name, image and thumb.
     */
    private String[] keys;

    String status = "0";
    String message = "";
    ArrayList<T> items = new ArrayList<>();

    CatalogTask(RequestBody body, String... keys) {
        this.body = body;
        this.keys = keys;
    }

    abstract T create(String id, String name, String image, String thumb);

    @Override
    protected String doInBackground(String... strings) {
        String result;
        try {
            String response = HttpUtils.postRequest(AppState.SERVER_URL, body);
            JSONArray array = new JSONObject(response).getJSONArray("ONLINE_MP3");
            // Objects carrying "success" are status entries; the last one seen sets status and
            // message.
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                if (!obj.has("success")) {
                    items.add(create(obj.getString(keys[0]), obj.getString(keys[1]), obj.getString(keys[2]),
                            obj.getString(keys[3])));
                } else {
                    status = obj.getString("success");
                    message = obj.getString("msg");
                }
            }
            // Only says that parsing finished; status carries the server's verdict.
            result = "1";
        } catch (Exception e) {
            e.printStackTrace();
            result = "0";
        }
        return result;
    }
}
