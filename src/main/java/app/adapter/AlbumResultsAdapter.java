package app.adapter;

import com.lorvatro.production.R;

import app.model.Album;

import java.util.ArrayList;

/**
 * Horizontal strip of album cards on the home and search screens.
 */
public class AlbumResultsAdapter extends NamedRowsAdapter<Album> {

    public AlbumResultsAdapter(ArrayList<Album> albums) {
        super(albums, R.layout.row_card, false);
    }

    @Override
    String nameOf(Album album) {
        return album.getName();
    }
}
