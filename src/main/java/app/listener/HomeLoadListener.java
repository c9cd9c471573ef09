package app.listener;

import app.model.Album;
import app.model.Artist;
import app.model.Banner;
import app.model.Song;

import java.util.ArrayList;

/**
 * Receives the home screen's banners, albums, artists and trending songs.
 */
public interface HomeLoadListener {

    void onStart();

    void onHomeLoaded(String status, ArrayList<Banner> banners, ArrayList<Album> albums, ArrayList<Artist> artists,
            ArrayList<Song> songs);
}
