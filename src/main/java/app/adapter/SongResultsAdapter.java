package app.adapter;

import android.content.Context;

import com.lorvatro.production.R;

import app.listener.AdapterListener;
import app.model.Song;

import java.util.ArrayList;

/**
 * Horizontal strip of song cards on the home and search screens, with the song rows' behaviour.
 */
public class SongResultsAdapter extends FavoritesAdapter {

    public SongResultsAdapter(Context context, ArrayList<Song> songs, AdapterListener listener) {
        super(songs, listener, R.layout.row_song_card);
    }
}
