package app.task;

import app.callback.AlbumCallback;
import app.model.Album;

import okhttp3.RequestBody;

/**
 * Loads one page of albums and any status entry; results reach the callback on the UI thread.
 */
public class AlbumListTask extends CatalogTask<Album> {

    private AlbumCallback callback;

    public AlbumListTask(AlbumCallback callback,
            RequestBody body) {
        super(body, "aid", "album_name", "album_image", "album_image_thumb");
        this.callback = callback;
    }

    @Override
    Album create(String id, String name, String image, String thumb) {
        return new Album(id, name, image, thumb);
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onEnd(result, status, message, items);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }
}
