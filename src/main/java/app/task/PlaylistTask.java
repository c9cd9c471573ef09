/*
 * Posts a request body to AppState.SERVER_URL off the UI thread and turns the ONLINE_MP3 array of
 * the reply into Playlist objects. onPreExecute calls callback.onStart on the UI thread.
 * doInBackground then fills playlists, status and message. onPostExecute hands all of them to
 * callback.onEnd together with a result of "1" when the request and parsing completed, or "0" when
 * anything threw.
 */
package app.task;

import android.os.AsyncTask;

import app.callback.PlaylistCallback;
import app.model.Playlist;

import com.lorvatro.utils.AppState;
import com.lorvatro.utils.HttpUtils;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistTask extends AsyncTask<String, String, String> {

    private PlaylistCallback callback;
    private RequestBody body;

    /**
     * Stays "0", and message stays empty, unless an array entry carries a success key.
     */
    private String status = "0";
    private String message = "";
    private ArrayList<Playlist> playlists = new ArrayList<>();

    public PlaylistTask(PlaylistCallback callback,
            RequestBody body) {
        this.callback = callback;
        this.body = body;
    }

    @Override
    protected String doInBackground(String... strings) {
        String result;
        try {
            String response = HttpUtils.postRequest(AppState.SERVER_URL, body);
            JSONObject object = new JSONObject(response);
            JSONArray array = object.getJSONArray("ONLINE_MP3");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // An entry with a success key is a status record rather than a playlist; if
                // several appear, the last one's success and msg win.
                if (!obj.has("success")) {
                    String id = obj.getString("pid");
                    String name = obj.getString("playlist_name");
                    String image = obj.getString("playlist_image");
                    String thumb = obj.getString("playlist_image_thumb");
                    Playlist playlist = new Playlist(id, name, image, thumb);
                    playlists.add(playlist);
                } else {
                    status = obj.getString("success");
                    message = obj.getString("msg");
                }
            }
            result = "1";
        } catch (Exception e) {
            e.printStackTrace();
            // Playlists parsed before the exception stay in the list and still reach onEnd
            // alongside "0".
            result = "0";
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onEnd(result, status, message, playlists);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }
}
