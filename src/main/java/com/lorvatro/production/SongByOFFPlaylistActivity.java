package com.lorvatro.production;

/**
 * The songs of a playlist of device songs; they play offline.
 */
public class SongByOFFPlaylistActivity extends SongByMyPlaylistActivity {

    @Override
    protected void loadSongs() {
        online = false;
        super.loadSongs();
    }
}
