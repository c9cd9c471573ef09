package app.model;

import java.io.Serializable;

/**
 * What albums, artists, categories and server playlists share: an id, a name, an image and its
 * thumbnail. Serializable, since screens pass artists and playlists under "item".
 */
public class CatalogItem implements Serializable {

    private String id;
    private String name;
    private String image;
    private String thumb;

    public CatalogItem(String id, String name, String image, String thumb) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getThumb() {
        return thumb;
    }
}
