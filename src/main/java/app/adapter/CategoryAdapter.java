package app.adapter;

import android.content.Context;

import com.lorvatro.production.R;

import app.model.Category;

import java.util.ArrayList;

/**
 * Grid of categories ending in a full-width loading row until showEndOfList is called.
 */
public class CategoryAdapter extends NamedRowsAdapter<Category> {

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        super(categories, R.layout.row_grid, true);
    }

    @Override
    String nameOf(Category category) {
        return category.getName();
    }

    public boolean isFooter(int position) {
        return isLoadingRow(position);
    }

    public void showEndOfList() {
        hideLoadingRow();
    }
}
