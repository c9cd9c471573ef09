/*
 * Lists the device's songs of one album or artist. It picks a MediaStore id column from the "type"
 * extra, queries external audio for rows whose column equals the "id" extra, and turns each row
 * into an offline Song for the inherited list.
 */
package com.lorvatro.production;

import android.database.Cursor;
import android.provider.MediaStore;

import app.model.Song;

import java.util.ArrayList;

/**
 * The device's songs of one album or artist (extras "type", "id", "name"), read from MediaStore.
 */
public class SongByOfflineActivity extends SongByCatActivity {

    @Override
    protected void loadSongs() {
        online = false;
        // Only the exact albums string filters by album id; any other type, artists included,
        // filters by artist id.
        String column = getIntent().getStringExtra("type").equals(getString(R.string.albums))
                ? MediaStore.Audio.Media.ALBUM_ID : MediaStore.Audio.Media.ARTIST_ID;
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA};
        ArrayList<Song> list = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                column + " = ?", new String[]{getIntent().getStringExtra("id")}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Cursor indexes follow the projection: 0 id, 1 title, 2 artist, 3 file path,
                // which fills both the url slot and filePath.
                Song song = new Song(cursor.getString(0), "", "", cursor.getString(2), cursor.getString(3), "", "",
                        cursor.getString(1), "", "", "", "", "", "");
                song.setFilePath(cursor.getString(3));
                list.add(song);
            }
            cursor.close();
        }
        showSongs(list);
    }
}
