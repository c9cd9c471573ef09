/*
 * Fetches categories through CatalogTask, reading each item from the keys cid, category_name,
 * category_image and category_image_thumb. It reports start and end to a CategoryLoadListener.
 */
package app.task;

import app.listener.CategoryLoadListener;
import app.model.Category;

import okhttp3.RequestBody;

/**
 * Loads one page of categories and any status entry; results reach the listener on the UI thread.
 */
public class CategoryLoader extends CatalogTask<Category> {

    private CategoryLoadListener callback;

    public CategoryLoader(CategoryLoadListener callback,
            RequestBody body) {
        super(body, "cid", "category_name", "category_image", "category_image_thumb");
        this.callback = callback;
    }

    @Override
    Category create(String id, String name, String image, String thumb) {
        return new Category(id, name, image, thumb);
    }

    @Override
    protected void onPostExecute(String result) {
        // The listener's status slot gets the parse result; the server's success value goes into
        // its code slot.
        callback.onResult(result, status, message, items);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }
}
