package app.callback;

import app.model.Artist;

import java.util.ArrayList;

/**
 * Receives the artists of one request, with the server's status entry.
 */
public interface ArtistListCallback {

    void onStart();

    void onEnd(String status, String code, String message, ArrayList<Artist> artists);
}
