package app.adapter;

import android.content.Context;

import com.lorvatro.production.R;

import app.model.Album;

import java.util.ArrayList;

/**
 * Grid of albums; with a footer, a loading row ends it until hideFooter says no more pages come.
 */
public class AlbumsAdapter extends NamedRowsAdapter<Album> {

    public AlbumsAdapter(Context context, ArrayList<Album> albums, Boolean withFooter) {
        super(albums, R.layout.row_grid, withFooter);
    }

    @Override
    String nameOf(Album album) {
        return album.getName();
    }

    public boolean isFooter(int position) {
        return isLoadingRow(position);
    }

    public void hideFooter() {
        hideLoadingRow();
    }
}
