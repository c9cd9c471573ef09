package app.adapter;

import com.lorvatro.production.R;

import app.model.Artist;

import java.util.ArrayList;

/**
 * Horizontal strip of artist cards on the home and search screens.
 */
public class ArtistResultsAdapter extends NamedRowsAdapter<Artist> {

    public ArtistResultsAdapter(ArrayList<Artist> artists) {
        super(artists, R.layout.row_card, false);
    }

    @Override
    String nameOf(Artist artist) {
        return artist.getName();
    }
}
