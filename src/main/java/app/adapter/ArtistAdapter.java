package app.adapter;

import android.content.Context;

import com.lorvatro.production.R;

import app.model.Artist;

import java.util.ArrayList;

/**
 * Grid of artists. It has no loading row, since no caller says when the last page has come.
 */
public class ArtistAdapter extends NamedRowsAdapter<Artist> {

    public ArtistAdapter(Context context, ArrayList<Artist> artists) {
        super(artists, R.layout.row_grid, false);
    }

    @Override
    String nameOf(Artist artist) {
        return artist.getName();
    }

    public boolean isFooter(int position) {
        return isLoadingRow(position);
    }
}
