package app.model;

/**
 * An artist; AlbumsByArtistFragment gets it under "item".
 */
public class Artist extends CatalogItem {

    public Artist(String id, String name, String image, String thumb) {
        super(id, name, image, thumb);
    }
}
