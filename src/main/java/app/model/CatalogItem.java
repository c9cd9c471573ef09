package app.model;

import java.io.Serializable;

/**
 * What albums, artists, categories and server playlists share: an id and a name. The server's
 * image and thumbnail are taken as the callers pass them but not kept, since rows show the plain
 * placeholder art. Serializable, since screens pass artists and playlists under "item".
 */
public class CatalogItem implements Serializable {

    private String id;
    private String name;

    public CatalogItem(String id, String name, String image, String thumb) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
