package app.task;

import android.os.AsyncTask;

import app.callback.LoginStatusCallback;

import com.lorvatro.utils.AppState;
import com.lorvatro.utils.HttpUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts a login and hands the server's success flag and message, with the user id and token of a
 * successful login, to the callback on the UI thread.
 */
public class LoginTask extends AsyncTask<String, String, String> {

    private LoginStatusCallback callback;
    private RequestBody body;

    private String status = "0";
    private String message = "";
    private String userId = "";
    private String token = "";

    public LoginTask(LoginStatusCallback callback,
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
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                status = object.getString("success");
                message = object.getString("msg");
                // Only an accepted login carries the user's id and token.
                if (status.equals("1")) {
                    userId = object.getString("user_id");
                    token = object.getString("token");
                }
            }
            // Means the request and parsing succeeded; status says whether the login was accepted.
            result = "1";
        } catch (Exception e) {
            e.printStackTrace();
            result = "0";
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onEnd(result, status, message, userId, token);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }
}
