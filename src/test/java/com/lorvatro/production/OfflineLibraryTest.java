/*
 * Checks the offline library and offline playback. A test ContentProvider registered under
 * MediaStore's authority serves fixed songs, albums and artists. Each test opens MainActivity,
 * goes on to OfflineMusicActivity and one of its tabs, and then searches, taps rows or manages
 * offline playlists. Media info for each file path is registered in setUp so the shadow player can
 * play device files. Shared static state in AppState, EventBusHelper and PlayerService is reset in
 * setUp and tearDown.
 */
package com.lorvatro.production;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.model.Song;
import app.music.model.Playlist;

import com.lorvatro.utils.AppState;
import com.lorvatro.utils.EventBusHelper;
import com.lorvatro.utils.PlaylistManager;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offline music library: its tabs over the device's MediaStore and the offline playlists,
 * and playing the device's files.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineLibraryTest {

    /**
     * Each test gets a new stub server, and AppState.SERVER_URL is pointed at it.
     */
    private final AppHost host = new AppHost();

    /** The device's part: MediaStore's songs, albums and artists, filtered by "column = ?". */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * In each table, row 0 holds the column names and every later row holds values in that
         * order. Album 10 has Rain and Night, album 11 has Sun, artist 20 has Rain and Sun, and
         * artist 21 has Night.
         */
        static final Object[][] SONGS = {{"_id", "title", "artist", "_data", "album_id", "artist_id"},
                {1L, "Rain", "Ann", "/sdcard/Music/rain.mp3", 10L, 20L}, {2L, "Sun", "Ann", "/sdcard/Music/sun.mp3", 11L, 20L},
                {3L, "Night", "Bob", "/sdcard/Music/night.mp3", 10L, 21L}};
        static final Object[][] ALBUMS = {{"_id", "album", "artist", "album_art", "numsongs"},
                {10L, "Rainy Days", "Ann", null, 2}, {11L, "Sunny Days", "Ann", null, 1}};
        static final Object[][] ARTISTS = {{"_id", "artist"}, {20L, "Ann"}, {21L, "Bob"}};
        /**
         * When true, queries on every table return no rows while keeping the requested columns.
         */
        static boolean none;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI's last segment picks the table. "media" gives SONGS, "albums" gives ALBUMS,
            // and any other segment gives ARTISTS.
            String table = uri.getLastPathSegment();
            Object[][] rows = table.equals("media") ? SONGS : table.equals("albums") ? ALBUMS : ARTISTS;
            List<Object> columns = Arrays.asList(rows[0]);
            MatrixCursor cursor = new MatrixCursor(projection);
            // A range from 1 to 1 is empty, which is how none empties the result.
            for (Object[] row : Arrays.copyOfRange(rows, 1, none ? 1 : rows.length)) {
                // Only selections of the form "column = ?" are handled. The first word names the
                // column, and its value as a string must equal args[0]. For example, "album_id =
                // ?" with "11" keeps only Sun.
                if (selection == null || String.valueOf(row[columns.indexOf(selection.split(" ")[0])]).equals(args[0])) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // Every projected column must exist in the table. Otherwise indexOf gives
                        // -1 and the row lookup throws.
                        values[i] = row[columns.indexOf(projection[i])];
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        /**
         * Returning true lets the provider's creation succeed.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        // Clears AppState's queue, position and type, and the cached album and artist lists, so no
        // test sees what an earlier one loaded.
        AppState.queue.clear();
        AppState.playPosition = 0;
        AppState.queueType = "";
        // Starts as online, so a test can see playback of a device file turn it off.
        AppState.isOnline = true;
        AppState.albumList.clear();
        AppState.offlineArtists.clear();
        MediaStoreProvider.none = false;
        // Registers the test provider under "media", the authority MediaStore's URIs use.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        EventBusHelper.getBus().removeAllStickyEvents();
        // Gives each row's _data value a 1000 ms duration so the shadow player can prepare those
        // paths.
        for (Object[] song : MediaStoreProvider.SONGS) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) song[3]), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    @After
    public void tearDown() {
        // PlayerService.player is static, so it is released and cleared before the next test.
        if (PlayerService.player != null) {
            PlayerService.player.release();
            PlayerService.player = null;
        }
        host.stop();
    }

    /** Opens the music library from the drawer, or the dashboard's centre button, at tab. */
    private OfflineMusicActivity openLibrary(int tab, boolean centreButton) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.run();
        // Child 2 of the bottom bar is the centre button.
        if (centreButton) {
            ((ViewGroup) main.findViewById(R.id.space)).getChildAt(2).performClick();
        } else {
            main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_music_library));
        }
        // The app only starts an intent. The test builds the library from it, then switches the
        // pager to the tab.
        OfflineMusicActivity library = Robolectric.buildActivity(OfflineMusicActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        host.run();
        ((ViewPager) library.findViewById(R.id.viewpager_offline_music)).setCurrentItem(tab, false);
        host.run();
        return library;
    }

    private RecyclerView list(Activity activity, int id) {
        // Idles the looper so the list's adapter has bound its rows before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(id);
    }

    /** Taps a row as a finger does: the lists take taps through RecyclerItemClickListener. */
    private void tap(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        // One pixel inside the row's top-left corner, so the touch lands on that row.
        float x = row.getLeft() + 1, y = row.getTop() + 1;
        // A down and an up at the same point, 10 ms apart, make the tap that
        // RecyclerItemClickListener detects.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private String rowName(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.tv_name)).getText().toString();
    }

    private void search(Activity activity, String text) throws Exception {
        Toolbar bar = activity.findViewById(R.id.toolbar_offline_music);
        SearchView search = (SearchView) bar.getMenu().findItem(R.id.menu_search).getActionView();
        // Opens the search view before setting the query. host.run then lets the filter apply.
        search.setIconified(false);
        search.setQuery(text, false);
        host.run();
    }

    @Test
    public void albumsTabListsFiltersAndOpensAlbumSongs() throws Exception {
        OfflineMusicActivity library = openLibrary(0, false);
        RecyclerView albums = list(library, R.id.rv_albums);
        // The two albums appear with Rainy Days first.
        assertEquals(2, albums.getAdapter().getItemCount());
        assertEquals("Rainy Days", rowName(albums, 0));

        // "sun" matches only Sunny Days.
        search(library, "sun");
        assertEquals(1, albums.getAdapter().getItemCount());
        tap(list(library, R.id.rv_albums), 0);
        Intent intent = shadowOf(library).getNextStartedActivity();
        assertEquals(SongByOfflineActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries the album's id, 11, as a string.
        assertEquals("11", intent.getStringExtra("id"));
        Activity songs = Robolectric.buildActivity(SongByOfflineActivity.class, intent).setup().get();
        // Album 11 holds one song, Sun.
        assertEquals(1, list(songs, R.id.rv_song_by_cat).getAdapter().getItemCount());
    }

    @Test
    public void noAlbumsShowsNoDataView() throws Exception {
        // Every table is empty, so the albums tab finds nothing.
        MediaStoreProvider.none = true;
        OfflineMusicActivity library = openLibrary(0, false);
        // With no albums, the list is hidden and the empty message is shown.
        assertEquals(View.GONE, library.findViewById(R.id.rv_albums).getVisibility());
        TextView empty = library.findViewById(R.id.tv_empty_msg);
        assertTrue(empty.isShown());
        assertEquals(library.getString(R.string.err_no_albums_found), empty.getText().toString());
    }

    @Test
    public void artistsTabListsFiltersAndOpensArtistSongs() throws Exception {
        // Opens the artists tab through the centre button instead of the drawer.
        OfflineMusicActivity library = openLibrary(1, true);
        RecyclerView artists = list(library, R.id.rv_cat);
        assertEquals(2, artists.getAdapter().getItemCount());
        // "bo" matches only Bob.
        search(library, "bo");
        assertEquals(1, artists.getAdapter().getItemCount());
        assertEquals("Bob", rowName(list(library, R.id.rv_cat), 0));
        tap(artists, 0);
        Intent intent = shadowOf(library).getNextStartedActivity();
        assertEquals(SongByOfflineActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(library.getString(R.string.artist), intent.getStringExtra("type"));
        // The intent carries the artist type and Bob's id, 21.
        assertEquals("21", intent.getStringExtra("id"));
    }

    @Test
    public void playlistsTabAddsReloadsOpensAndDeletesPlaylist() throws Exception {
        OfflineMusicActivity library = openLibrary(2, false);
        // The false flag reads the offline playlists, which are kept apart from the online ones.
        PlaylistManager store = new PlaylistManager(library);
        library.findViewById(R.id.button_add_myplaylist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.et_dialog_addplay);
        name.setText("  ");
        dialog.findViewById(R.id.button_addplay_add).performClick();
        assertTrue(dialog.isShowing());
        // The blank name created no playlist.
        assertEquals(0, store.getPlaylists(false).size());
        name.setText("Road");
        dialog.findViewById(R.id.button_addplay_add).performClick();
        assertFalse(dialog.isShowing());

        // The player panel adds a song while the tab is away; the tab reloads when it shows again.
        store.addSongToPlaylist(store.getPlaylists(false).get(0).getId(), new Song("1", "", "", "Ann",
                "/sdcard/Music/rain.mp3", "", "", "Rain", "", "", "", "", "", ""));
        ViewPager pager = library.findViewById(R.id.viewpager_offline_music);
        // Switching to another tab and back makes the tab reload, which picks up the song added
        // directly to the store.
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(2, false);
        RecyclerView grid = list(library, R.id.rv_myplaylist);
        assertEquals("Road", rowName(grid, 0));
        grid.getChildAt(0).performClick();
        Intent intent = shadowOf(library).getNextStartedActivity();
        assertEquals(SongByOFFPlaylistActivity.class.getName(), intent.getComponent().getClassName());
        // The tapped playlist is passed whole in the intent, with its one song.
        assertEquals(1, ((Playlist) intent.getSerializableExtra("item")).getSongs().size());

        grid.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        assertEquals(0, store.getPlaylists(false).size());
        assertEquals(View.GONE, grid.getVisibility());
    }

    private void assertPlaysSunFile() throws Exception {
        // Playback starts in the background, so this waits until the static player exists and is
        // playing.
        host.runUntil(() -> PlayerService.player != null && PlayerService.player.isPlaying());
        // Playing a device file leaves the app marked offline.
        assertFalse(AppState.isOnline);
        assertEquals(DataSource.toDataSource("/sdcard/Music/sun.mp3"), shadowOf(PlayerService.player).getDataSource());
    }

    @Test
    public void deviceSongsPlayFromFilesAndPanelOffersOfflinePlaylists() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PlaylistManager playlists = new PlaylistManager(context);
        // The online playlist must not show up among the offline choices below.
        playlists.addPlaylist("Online", true);
        Playlist road = playlists.addPlaylist("Road", false).get(0);
        // Artist 20 lists Rain and Sun, so row 1 is Sun.
        Intent byArtist = new Intent(context, SongByOfflineActivity.class).putExtra("type", context.getString(R.string.artist))
                .putExtra("id", "20");
        Activity artist = Robolectric.buildActivity(SongByOfflineActivity.class, byArtist).setup().get();
        list(artist, R.id.rv_song_by_cat).getChildAt(1).performClick();
        assertPlaysSunFile();

        // Removes the active network and sets the flag to true again. The assertion after start
        // then shows that MainActivity itself found it offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppState.isOnline = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.run();
        assertFalse(AppState.isOnline);
        // The download button is hidden while offline.
        assertEquals(View.GONE, main.findViewById(R.id.button_panel_download).getVisibility());
        main.findViewById(R.id.button_panel_playlist).performClick();
        AlertDialog dialog = (AlertDialog) main.activeDialog;
        // The panel offers only the offline playlist Road.
        assertEquals(1, dialog.getListView().getAdapter().getCount());
        assertEquals("Road", dialog.getListView().getAdapter().getItem(0));
        // Adds the playing Sun to Road.
        shadowOf(dialog.getListView()).performItemClick(0);

        // Releases the player and sets the flag to online again, so the next assertion shows that
        // this playback, too, turns it off.
        PlayerService.player.release();
        PlayerService.player = null;
        AppState.isOnline = true;
        // road was read before Sun was added, yet row 0 of this activity plays Sun.
        Activity offline = Robolectric.buildActivity(SongByOFFPlaylistActivity.class,
                new Intent(context, SongByOFFPlaylistActivity.class).putExtra("item", road)).setup().get();
        list(offline, R.id.rv_song_by_cat).getChildAt(0).performClick();
        assertPlaysSunFile();
    }
}
