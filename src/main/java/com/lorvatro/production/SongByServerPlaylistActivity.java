package com.lorvatro.production;

import app.model.Playlist;

/**
 * The songs of a server playlist (extra "item"), on the song list screen.
 */
public class SongByServerPlaylistActivity extends SongByCatActivity {

    @Override
    protected void loadSongs() {
        Playlist playlist = (Playlist) getIntent().getSerializableExtra("item");
        setTitle(playlist.getName());
        requestSongs(utils.buildRequest("playlist_songs", 0, "", "", "", "", "", playlist.getId(), "", "", "", "", "", "", "", "", "", null));
    }
}
