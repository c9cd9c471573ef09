package app.callback;

import app.model.Playlist;

import java.util.ArrayList;

/**
 * Receives the server playlists of one request, with the server's status entry.
 */
public interface PlaylistCallback {

    void onStart();

    void onEnd(String status, String code, String message, ArrayList<Playlist> playlists);
}
