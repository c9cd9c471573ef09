package app.model;

/**
 * An album; also the sticky "now playing" event, built from the playing song.
 */
public class Album extends CatalogItem {

    private String artist = "";

    public Album(String id, String name, String image, String thumb) {
        super(id, name, image, thumb);
    }

    public Album(String id, String name, String image, String thumb, String artist) {
        super(id, name, image, thumb);
        this.artist = artist;
    }

    public String getArtist() {
        return artist;
    }
}
