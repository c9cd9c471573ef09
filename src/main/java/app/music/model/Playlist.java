package app.music.model;

import app.model.Song;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A playlist the user keeps on the device, with its songs; passed to its song screen under "item".
 */
public class Playlist implements Serializable {

    private String id;
    private String name;
    private ArrayList<Song> songs;

    public Playlist(String id, String name, ArrayList<Song> songs) {
        this.id = id;
        this.name = name;
        this.songs = songs;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }
}
