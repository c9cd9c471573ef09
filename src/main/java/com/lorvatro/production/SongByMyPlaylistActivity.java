package com.lorvatro.production;

import app.music.model.Playlist;

import com.lorvatro.utils.PlaylistManager;

/**
 * The songs of one of the user's own playlists (extra "item"), read from PlaylistManager.
 */
public class SongByMyPlaylistActivity extends SongByCatActivity {

    @Override
    protected void loadSongs() {
        Playlist playlist = (Playlist) getIntent().getSerializableExtra("item");
        setTitle(playlist.getName());
        showSongs(new PlaylistManager(this).getPlaylistSongs(playlist.getId()));
    }
}
