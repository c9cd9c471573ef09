/*
 * Shows the device-kept playlists with row_playlist. A row tap reports the row's position in
 * shown. The delete button removes the playlist through PlaylistManager, then refills items with
 * the store's online or offline playlists. It also drops the playlist from shown, redraws and
 * calls onListChanged.
 */
package app.adapter;

import android.content.Context;
import android.view.View;

import com.lorvatro.production.R;
import com.lorvatro.utils.PlaylistManager;

import app.listener.AdapterListener;
import app.music.model.Playlist;

import java.util.ArrayList;

/**
 * Grid of the user's own playlists, online or offline. A row's delete button removes its playlist
 * from the store, refills the caller's list from it and tells the listener.
 */
public class PlaylistAdapter extends NamedRowsAdapter<Playlist> {

    private AdapterListener listener;
    private PlaylistManager playlistManager;
    private boolean online;

    public PlaylistAdapter(Context context, ArrayList<Playlist> playlists, AdapterListener listener, boolean online) {
        super(playlists, R.layout.row_playlist, false);
        this.listener = listener;
        this.playlistManager = new PlaylistManager(context);
        this.online = online;
    }

    @Override
    String nameOf(Playlist playlist) {
        return playlist.getName();
    }

    @Override
    void bind(View row, final Playlist playlist) {
        super.bind(row, playlist);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is in shown, the list on screen, whether or not it is filtered.
                listener.onItemClick(shown.indexOf(playlist));
            }
        });
        row.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playlistManager.removePlaylist(playlist.getId());
                // items is the caller's list, so the caller sees the refilled store contents. With
                // no filter, shown is that same list and is already refilled. Playlist defines no
                // equals, so remove only drops the old instance from a filtered copy.
                items.clear();
                items.addAll(playlistManager.getPlaylists(online));
                shown.remove(playlist);
                notifyDataSetChanged();
                listener.onListChanged();
            }
        });
    }
}
