package com.lorvatro.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.Song;
import app.music.model.Playlist;

import java.util.ArrayList;

/**
 * The device's own lists in SQLite: recently played, favourites, downloads, and the user's
 * playlists of online and offline songs. Each table keeps a song whole, with all its fields.
 */
public class PlaylistManager extends SQLiteOpenHelper {

    private static final String SONG_COLUMNS = "id, cat_id, category_name, artist, url, image_big, image_small, "
            + "title, duration, description, total_rate, rate_avg, total_views, total_download, file_path";

    public PlaylistManager(Context context) {
        super(context, "music.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String song = "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + SONG_COLUMNS.replace(",", " TEXT,") + " TEXT";
        db.execSQL("CREATE TABLE recent (" + song + ", online TEXT)");
        db.execSQL("CREATE TABLE favourites (" + song + ")");
        db.execSQL("CREATE TABLE downloads (" + song + ")");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, online TEXT)");
        db.execSQL("CREATE TABLE playlist_songs (" + song + ", playlist_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The most recently played songs of one kind, newest first, at most limit of them.
     */
    public ArrayList<Song> getRecentSongs(boolean online, String limit) {
        return readSongs("SELECT " + SONG_COLUMNS + " FROM recent WHERE online = ? ORDER BY _id DESC LIMIT ?",
                flag(online), limit);
    }

    /**
     * Records a played song; one played before moves to the top.
     */
    public void addRecentSong(Song song, boolean online) {
        ContentValues values = songValues(song);
        values.put("online", flag(online));
        putSong("recent", values, "id = ? AND online = ?", song.getId(), flag(online));
    }

    public ArrayList<Song> getFavoriteSongs() {
        return readSongs("SELECT " + SONG_COLUMNS + " FROM favourites ORDER BY _id");
    }

    public boolean isFavorite(String songId) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id FROM favourites WHERE id = ?",
                new String[]{songId});
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    public void addFavorite(Song song) {
        putSong("favourites", songValues(song), "id = ?", song.getId());
    }

    public void removeFavorite(String songId) {
        getWritableDatabase().delete("favourites", "id = ?", new String[]{songId});
    }

    public ArrayList<Song> getDownloadedSongs() {
        return readSongs("SELECT " + SONG_COLUMNS + " FROM downloads ORDER BY _id");
    }

    /**
     * Records a downloaded song; its file path is kept with it.
     */
    public void addDownload(Song song) {
        putSong("downloads", songValues(song), "id = ?", song.getId());
    }

    /**
     * Adds a playlist of one kind and returns all the playlists of that kind.
     */
    public ArrayList<Playlist> addPlaylist(String name, boolean online) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("online", flag(online));
        getWritableDatabase().insert("playlists", null, values);
        return getPlaylists(online);
    }

    public ArrayList<Playlist> getPlaylists(boolean online) {
        ArrayList<Playlist> playlists = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT _id, name FROM playlists WHERE online = ? ORDER BY _id",
                new String[]{flag(online)});
        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            playlists.add(new Playlist(id, cursor.getString(1), getPlaylistSongs(id)));
        }
        cursor.close();
        return playlists;
    }

    /**
     * Deletes a playlist with its songs.
     */
    public void removePlaylist(String playlistId) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("playlist_songs", "playlist_id = ?", new String[]{playlistId});
        db.delete("playlists", "_id = ?", new String[]{playlistId});
    }

    /**
     * Adds a song to a playlist; a song already there moves to its end.
     */
    public void addSongToPlaylist(String playlistId, Song song) {
        ContentValues values = songValues(song);
        values.put("playlist_id", playlistId);
        putSong("playlist_songs", values, "playlist_id = ? AND id = ?", playlistId, song.getId());
    }

    public ArrayList<Song> getPlaylistSongs(String playlistId) {
        return readSongs("SELECT " + SONG_COLUMNS + " FROM playlist_songs WHERE playlist_id = ? ORDER BY _id",
                playlistId);
    }

    private static String flag(boolean online) {
        return online ? "1" : "0";
    }

    /**
     * Replaces the rows that where matches with one row of values, added last.
     */
    private void putSong(String table, ContentValues values, String where, String... args) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(table, where, args);
        db.insert(table, null, values);
    }

    private ContentValues songValues(Song song) {
        String[] columns = SONG_COLUMNS.split(", ");
        String[] fields = {song.getId(), song.getCatId(), song.getCategoryName(), song.getArtist(), song.getUrl(),
                song.getImageBig(), song.getImageSmall(), song.getTitle(), song.getDuration(), song.getDescription(),
                song.getTotalRate(), song.getRateAvg(), song.getTotalViews(), song.getTotalDownload(),
                song.getFilePath()};
        ContentValues values = new ContentValues();
        for (int i = 0; i < columns.length; i++) {
            values.put(columns[i], fields[i]);
        }
        return values;
    }

    /**
     * Runs a query over SONG_COLUMNS and builds a Song from each row.
     */
    private ArrayList<Song> readSongs(String sql, String... args) {
        ArrayList<Song> songs = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        while (c.moveToNext()) {
            Song song = new Song(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                    c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9),
                    c.getString(10), c.getString(11), c.getString(12), c.getString(13));
            song.setFilePath(c.getString(14));
            songs.add(song);
        }
        c.close();
        return songs;
    }
}
