package app.model;

import java.util.ArrayList;

/**
 * A home-screen banner with the songs it opens; its image is not kept, as its page shows its name.
 */
public class Banner {

    private String id;
    private String name;
    private ArrayList<Song> songs;

    public Banner(String id, String name, String image, ArrayList<Song> songs) {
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
