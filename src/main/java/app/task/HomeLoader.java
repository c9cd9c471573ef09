/*
 * Posts one request and parses the home payload's arrays home_banner, home_albums, home_artists
 * and home_songs into four lists, then hands them with the result string to the listener. Parsing
 * runs in doInBackground off the UI thread. onPreExecute and onPostExecute call onStart and
 * onHomeLoaded on the UI thread. The lists are filled in place, so when parsing fails partway the
 * listener gets result "0" along with whatever was added before the failure.
 */
package app.task;

import android.os.AsyncTask;

import app.listener.HomeLoadListener;
import app.model.Album;
import app.model.Artist;
import app.model.Banner;
import app.model.Song;

import com.lorvatro.utils.AppState;
import com.lorvatro.utils.HttpUtils;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the home screen in one request: banners with their songs, albums, artists and trending
 * songs; results reach the listener on the UI thread.
 */
public class HomeLoader extends AsyncTask<String, String, String> {

    private HomeLoadListener callback;
    private RequestBody body;

    /**
     * These lists are filled in doInBackground and read in onPostExecute, which AsyncTask runs
     * only after the background work ends.
     */
    private ArrayList<Banner> banners = new ArrayList<>();
    private ArrayList<Album> albums = new ArrayList<>();
    private ArrayList<Artist> artists = new ArrayList<>();
    private ArrayList<Song> songs = new ArrayList<>();

    public HomeLoader(HomeLoadListener callback,
            RequestBody body) {
        this.callback = callback;
        this.body = body;
    }

    @Override
    protected String doInBackground(String... strings) {
        String result;
        try {
            String response = HttpUtils.postRequest(AppState.SERVER_URL, body);
            // ONLINE_MP3 is an object here; a status array (e.g. a stale session) fails parsing
            // and gives result "0".
            JSONObject object = new JSONObject(response).getJSONObject("ONLINE_MP3");

            // Each banner gets a fresh song list from its own songs_list. banner_image must be
            // present or the whole parse fails, though Banner does not keep it.
            JSONArray arrayBanner = object.getJSONArray("home_banner");
            for (int i = 0; i < arrayBanner.length(); i++) {
                JSONObject obj = arrayBanner.getJSONObject(i);
                ArrayList<Song> bannerSongs = new ArrayList<>();
                JSONArray arraySongs = obj.getJSONArray("songs_list");
                for (int j = 0; j < arraySongs.length(); j++) {
                    bannerSongs.add(parseSong(arraySongs.getJSONObject(j)));
                }
                banners.add(new Banner(obj.getString("bid"), obj.getString("banner_title"),
                        obj.getString("banner_image"), bannerSongs));
            }

            JSONArray arrayAlbum = object.getJSONArray("home_albums");
            for (int i = 0; i < arrayAlbum.length(); i++) {
                JSONObject obj = arrayAlbum.getJSONObject(i);
                // Albums and artists use the same keys as AlbumListTask and ArtistListTask, so
                // items from home match those from their own pages.
                albums.add(new Album(obj.getString("aid"), obj.getString("album_name"),
                        obj.getString("album_image"), obj.getString("album_image_thumb")));
            }

            JSONArray arrayArtist = object.getJSONArray("home_artists");
            for (int i = 0; i < arrayArtist.length(); i++) {
                JSONObject obj = arrayArtist.getJSONObject(i);
                artists.add(new Artist(obj.getString("id"), obj.getString("artist_name"),
                        obj.getString("artist_image"), obj.getString("artist_image_thumb")));
            }

            JSONArray arraySongs = object.getJSONArray("home_songs");
            for (int i = 0; i < arraySongs.length(); i++) {
                songs.add(parseSong(arraySongs.getJSONObject(i)));
            }
            // This is reached only when every array and key was present; getJSONArray and
            // getString throw on a missing one, which leaves result at "0".
            result = "1";
        } catch (Exception e) {
            e.printStackTrace();
            result = "0";
        }
        return result;
    }

    /**
     * Builds a song from its server object; only spaces in the thumbnail URLs are encoded, as in
     * SongListTask.
     */
    private Song parseSong(JSONObject obj) throws Exception {
        // One song with a missing key fails the whole home load. Example: a thumbnail of a b.jpg
        // becomes a%20b.jpg; every other character is left as it is.
        return new Song(obj.getString("id"), obj.getString("cat_id"), obj.getString("category_name"),
                obj.getString("mp3_artist"), obj.getString("mp3_url"),
                obj.getString("mp3_thumbnail_b").replace(" ", "%20"),
                obj.getString("mp3_thumbnail_s").replace(" ", "%20"), obj.getString("mp3_title"),
                obj.getString("mp3_duration"), obj.getString("mp3_description"), obj.getString("total_rate"),
                obj.getString("rate_avg"), obj.getString("total_views"), obj.getString("total_download"));
    }

    @Override
    protected void onPostExecute(String result) {
        // This is called even when result is "0", so the listener must check result before
        // trusting lists that may be partly filled.
        callback.onHomeLoaded(result, banners, albums, artists, songs);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground starts.
        callback.onStart();
        super.onPreExecute();
    }
}
