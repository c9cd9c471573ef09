package app.callback;

import app.model.Album;

import java.util.ArrayList;

/**
 * Receives the albums of one request, with the server's status entry.
 */
public interface AlbumCallback {

    void onStart();

    void onEnd(String status, String code, String message, ArrayList<Album> albums);
}
