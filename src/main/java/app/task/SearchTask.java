/*
 * Sends a search request and splits the ONLINE_MP3 object of the reply into three lists, parsed in
 * order: albums from search_album, then artists from search_artist, then songs from search_songs.
 * The callback's onStart runs on the UI thread before the request. The parsing runs on the
 * background thread, and onEnd then receives the result code and all three lists. ONLINE_MP3 is
 * read here as an object rather than an array, and no success or msg status is read.
 */
package app.task;

import android.os.AsyncTask;

import app.callback.SearchCallback;
import app.model.Album;
import app.model.Artist;
import app.model.Song;

import com.lorvatro.utils.AppState;
import com.lorvatro.utils.HttpUtils;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchTask extends AsyncTask<String, String, String> {

    private SearchCallback callback;
    private RequestBody body;

    private ArrayList<Song> songs = new ArrayList<>();
    private ArrayList<Album> albums = new ArrayList<>();
    private ArrayList<Artist> artists = new ArrayList<>();

    public SearchTask(SearchCallback callback,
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
            // getJSONObject throws if ONLINE_MP3 is missing or not an object, which ends the parse
            // with result "0" and all three lists empty.
            JSONObject jsonObject = object.getJSONObject("ONLINE_MP3");

            // Each getJSONArray throws when its key is absent, so a reply without search_album
            // also skips artists and songs; a missing search_songs still leaves albums and artists
            // filled.
            JSONArray arrayAlbum = jsonObject.getJSONArray("search_album");
            for (int i = 0; i < arrayAlbum.length(); i++) {
                JSONObject obj = arrayAlbum.getJSONObject(i);
                String id = obj.getString("aid");
                String name = obj.getString("album_name");
                String image = obj.getString("album_image");
                String thumb = obj.getString("album_image_thumb");
                Album album = new Album(id, name, image, thumb);
                albums.add(album);
            }

            JSONArray arrayArtist = jsonObject.getJSONArray("search_artist");
            for (int i = 0; i < arrayArtist.length(); i++) {
                JSONObject obj = arrayArtist.getJSONObject(i);
                // Artist entries use the key id, while album entries use aid.
                String id = obj.getString("id");
                String name = obj.getString("artist_name");
                String image = obj.getString("artist_image");
                String thumb = obj.getString("artist_image_thumb");
                Artist artist = new Artist(id, name, image, thumb);
                artists.add(artist);
            }

            JSONArray arraySongs = jsonObject.getJSONArray("search_songs");
            for (int i = 0; i < arraySongs.length(); i++) {
                JSONObject obj = arraySongs.getJSONObject(i);
                final String id = obj.getString("id");
                final String cat_id = obj.getString("cat_id");
                final String category_name = obj.getString("category_name");
                final String mp3_artist = obj.getString("mp3_artist");
                final String mp3_title = obj.getString("mp3_title");
                final String mp3_url = obj.getString("mp3_url");
                final String mp3_description = obj.getString("mp3_description");
                final String mp3_duration = obj.getString("mp3_duration");
                // Only spaces in thumbnail URLs are percent-encoded, e.g. "my cover.jpg" becomes
                // "my%20cover.jpg"; mp3_url is passed through unchanged.
                final String mp3_thumbnail_b = obj.getString("mp3_thumbnail_b").replace(" ", "%20");
                final String mp3_thumbnail_s = obj.getString("mp3_thumbnail_s").replace(" ", "%20");
                final String total_rate = obj.getString("total_rate");
                final String rate_avg = obj.getString("rate_avg");
                final String total_views = obj.getString("total_views");
                final String total_download = obj.getString("total_download");
                // Argument order differs from read order: mp3_url comes before the thumbnails and
                // mp3_title after them.
                Song s = new Song(id, cat_id, category_name, mp3_artist, mp3_url, mp3_thumbnail_b,
                        mp3_thumbnail_s, mp3_title, mp3_duration, mp3_description, total_rate, rate_avg,
                        total_views, total_download);
                songs.add(s);
            }
            // Reached only when all three arrays parsed to the end.
            result = "1";
        } catch (Exception e) {
            e.printStackTrace();
            // Items parsed before the failure remain in their lists and are still handed to onEnd
            // with "0".
            result = "0";
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // The lists are passed as songs, artists, albums, the reverse of the order they were
        // parsed in.
        callback.onEnd(result, songs, artists, albums);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }
}
