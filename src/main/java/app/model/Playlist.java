package app.model;

/**
 * A playlist kept on the server; its song screen gets it under "item".
 */
public class Playlist extends CatalogItem {

    public Playlist(String id, String name, String image, String thumb) {
        super(id, name, image, thumb);
    }
}
