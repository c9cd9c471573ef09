/*
 * Performs one POST in the background and passes the result code, the server status and the
 * message to the callback. onStart is called before the request and onEnd after it, both on the UI
 * thread.
 */
package app.task;

import android.os.AsyncTask;

import app.callback.StatusCallback;

import com.lorvatro.utils.AppState;
import com.lorvatro.utils.HttpUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts body to AppState.SERVER_URL and hands the server's success flag and message to the callback
 * on the UI thread.
 */
public class StatusTask extends AsyncTask<String, String, String> {

    private StatusCallback callback;
    private String status = "0";
    private String message = "";
    private RequestBody body;

    public StatusTask(StatusCallback callback,
            RequestBody body) {
        this.callback = callback;
        this.body = body;
    }

    @Override
    protected String doInBackground(String... strings) {
        String result;
        try {
            String response = HttpUtils.postRequest(AppState.SERVER_URL, body);
            JSONArray array = new JSONObject(response).getJSONArray("ONLINE_MP3");
            // Later entries overwrite earlier ones, so only the final entry's success and msg are
            // reported; with no entries, onEnd gets status "0" and an empty message.
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // A missing success or msg key throws, and onEnd then gets "0" plus any values
                // read before the failure.
                status = object.getString("success");
                message = object.getString("msg");
            }
            result = "1";
        } catch (Exception e) {
            e.printStackTrace();
            result = "0";
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onEnd(result, status, message);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }
}
