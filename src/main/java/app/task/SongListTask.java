/*
 * Posts a request and parses songs from the reply's ONLINE_MP3 array. The songs come either
 * straight from that array or from a songs_list array nested in its first entry. Entries with a
 * success key set status and message instead of adding a song. The callback's onStart runs before
 * the request and onEnd runs after it on the UI thread, with result "1" for a full parse or "0"
 * when anything threw.
 */
package app.task;

import android.os.AsyncTask;

import app.callback.SongListCallback;
import app.model.Song;

import com.lorvatro.utils.AppState;
import com.lorvatro.utils.HttpUtils;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongListTask extends AsyncTask<String, String, String> {

    private SongListCallback callback;
    private RequestBody body;

    private ArrayList<Song> songs = new ArrayList<>();
    private String status = "0";
    private String message = "";

    public SongListTask(SongListCallback callback,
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
            // When the first entry holds songs_list, that nested array replaces the outer one and
            // only it is scanned. For example, [{songs_list:[a,b]},{success:...}] yields songs a
            // and b and leaves status at "0", because the outer second entry is never read.
            if (array.length() > 0) {
                if (array.getJSONObject(0).has("songs_list")) {
                    array = array.getJSONObject(0).getJSONArray("songs_list");
                }
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // Status entries mixed into the array are not songs; the last such entry decides
                // status and message.
                if (!obj.has("success")) {
                    final String id = obj.getString("id");
                    final String cat_id = obj.getString("cat_id");
                    final String category_name = obj.getString("category_name");
                    final String mp3_artist = obj.getString("mp3_artist");
                    final String mp3_title = obj.getString("mp3_title");
                    final String mp3_url = obj.getString("mp3_url");
                    final String mp3_description = obj.getString("mp3_description");
                    final String mp3_duration = obj.getString("mp3_duration");
                    // Spaces in both thumbnail URLs become %20, e.g. "a b.png" gives "a%20b.png";
                    // other characters are left as they are.
                    final String mp3_thumbnail_b = obj.getString("mp3_thumbnail_b").replace(" ", "%20");
                    final String mp3_thumbnail_s = obj.getString("mp3_thumbnail_s").replace(" ", "%20");
                    final String total_rate = obj.getString("total_rate");
                    final String rate_avg = obj.getString("rate_avg");
                    final String total_views = obj.getString("total_views");
                    final String total_download = obj.getString("total_download");
                    // mp3_url comes before the thumbnails and mp3_title after them in this call,
                    // unlike the read order.
                    Song s = new Song(id, cat_id, category_name, mp3_artist, mp3_url, mp3_thumbnail_b,
                            mp3_thumbnail_s, mp3_title, mp3_duration, mp3_description, total_rate, rate_avg,
                            total_views, total_download);
                    songs.add(s);
                } else {
                    status = obj.getString("success");
                    message = obj.getString("msg");
                }
            }
            result = "1";
        } catch (Exception e) {
            e.printStackTrace();
            // Songs parsed before the exception are kept and passed to onEnd.
            result = "0";
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onEnd(result, status, message, songs);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }
}
