package app.model;

/**
 * A song category from the server.
 */
public class Category extends CatalogItem {

    public Category(String id, String name, String image, String thumb) {
        super(id, name, image, thumb);
    }
}
