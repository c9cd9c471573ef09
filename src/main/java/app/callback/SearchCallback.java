package app.callback;

import app.model.Album;
import app.model.Artist;
import app.model.Song;

import java.util.ArrayList;

/**
 * Receives the songs, artists and albums that one search found.
 */
public interface SearchCallback {

    void onStart();

    void onEnd(String status, ArrayList<Song> songs, ArrayList<Artist> artists, ArrayList<Album> albums);
}
