package app.adapter;

import android.content.Context;

import com.lorvatro.production.R;

import app.model.Playlist;

import java.util.ArrayList;

/**
 * Grid of server playlists ending in a full-width loading row until hideFooter is called.
 */
public class ServerPlaylistAdapter extends NamedRowsAdapter<Playlist> {

    public ServerPlaylistAdapter(Context context, ArrayList<Playlist> playlists) {
        super(playlists, R.layout.row_grid, true);
    }

    @Override
    String nameOf(Playlist playlist) {
        return playlist.getName();
    }

    public boolean isFullSpanItem(int position) {
        return isLoadingRow(position);
    }

    public void hideFooter() {
        hideLoadingRow();
    }
}
