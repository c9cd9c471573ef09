package app.callback;

import app.model.Song;

import java.util.ArrayList;

/**
 * Receives the songs of one request, with the server's status entry.
 */
public interface SongListCallback {

    void onStart();

    void onEnd(String status, String code, String message, ArrayList<Song> songs);
}
