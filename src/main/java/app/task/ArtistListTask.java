/*
 * Fetches artists through CatalogTask, reading each item from the keys id, artist_name,
 * artist_image and artist_image_thumb. It reports start and end to an ArtistListCallback.
 */
package app.task;

import app.callback.ArtistListCallback;
import app.model.Artist;

import okhttp3.RequestBody;

/**
 * Loads one page of artists and any status entry; results reach the callback on the UI thread.
 */
public class ArtistListTask extends CatalogTask<Artist> {

    private ArtistListCallback callback;

    public ArtistListTask(ArtistListCallback callback,
            RequestBody body) {
        super(body, "id", "artist_name", "artist_image", "artist_image_thumb");
        this.callback = callback;
    }

    @Override
    Artist create(String id, String name, String image, String thumb) {
        return new Artist(id, name, image, thumb);
    }

    @Override
    protected void onPostExecute(String result) {
        // The result, "1" when parsed and "0" on failure, fills the callback's status slot. The
        // server's success value goes in as code and its msg as message.
        callback.onEnd(result, status, message, items);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }
}
