package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.lorvatro.production.R;
import com.lorvatro.utils.AppState;

import app.listener.AdapterListener;
import app.model.Song;

import java.util.ArrayList;

/**
 * The song rows of every song list (type names it: "fav", "downloads", "online"): title and
 * artist, the playing song in bold. A tap reports the song's position in the caller's whole list,
 * which the callers index, also while a filter shows a part of it.
 */
public class FavoritesAdapter extends NamedRowsAdapter<Song> {

    private AdapterListener listener;

    public FavoritesAdapter(Context context, ArrayList<Song> songs, AdapterListener listener, String type) {
        this(songs, listener, R.layout.row_song);
    }

    FavoritesAdapter(ArrayList<Song> songs, AdapterListener listener, int rowLayout) {
        super(songs, rowLayout, false);
        this.listener = listener;
    }

    @Override
    String nameOf(Song song) {
        return song.getTitle();
    }

    @Override
    void bind(View row, final Song song) {
        super.bind(row, song);
        ((TextView) row.findViewById(R.id.tv_artist)).setText(song.getArtist());
        boolean playing = AppState.playPosition < AppState.queue.size()
                && AppState.queue.get(AppState.playPosition).getId().equals(song.getId());
        ((TextView) row.findViewById(R.id.tv_name)).setTypeface(null, playing ? Typeface.BOLD : Typeface.NORMAL);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(items.indexOf(song));
            }
        });
    }
}
