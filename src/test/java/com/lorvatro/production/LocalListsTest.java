/*
 * Checks the lists the player fills on the device through PlaylistManager: recent songs,
 * favourites, downloads and the user's playlists. Most tests write history or favourites into the
 * same store the app reads, start the app with PlayerTest.startPlaying, then open pages, search
 * and tap rows. After each step they call host.run or host.runUntil so that service starts and
 * background loads finish before any assertion. The last two tests call PlaylistManager directly
 * and open no activity.
 */
package com.lorvatro.production;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Song;

import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.lorvatro.utils.AppState;
import com.lorvatro.utils.PlaylistManager;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static com.lorvatro.production.PlayerTest.rows;
import static com.lorvatro.production.PlayerTest.startPlaying;
import static com.lorvatro.production.PlayerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The local lists the player feeds: recently played, favourites, downloads and the user's playlists.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalListsTest {

    /**
     * Each test instance gets its own AppHost. Its constructor points AppState.SERVER_URL at a new
     * stub server before store is built.
     */
    private final AppHost host = new AppHost();
    /**
     * Uses the application context the app also uses, so data written here is what the activity
     * reads, and the app's writes can be checked here.
     */
    private final PlaylistManager store = new PlaylistManager(RuntimeEnvironment.getApplication());
    private MainActivity activity;

    /**
     * Stops this instance's stub server after each test.
     */
    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Builds a Song whose id also picks its file under the stub server. For example, id "2" gives
     * the server url + "songs/2.mp3". All other fields are fixed filler.
     */
    private Song song(String id, String title) {
        return new Song(id, "1", "Pop", "Mara Vell", host.server.url() + "songs/" + id + ".mp3", "", "", title,
                "3:00", "", "0", "0", "0", "0");
    }

    /** Songs 2, 3 and 4 played before, then the app started: Home plays "Rust and Rain". */
    private void startAfterHistory() throws Exception {
        // The true flag selects the recent kind that these tests later read back. Each later call
        // counts as newer, so the history before start reads 4, 3, 2, newest first.
        store.addRecentSong(song("2", "Window Seat"), true);
        store.addRecentSong(song("3", "Small Hours Radio"), true);
        store.addRecentSong(song("4", "Letters to June"), true);
        // startPlaying runs the app until Home's song plays. The recent tab then lists that song
        // ahead of these three.
        activity = startPlaying(host).get();
    }

    /**
     * Selects a drawer item and runs the work it starts. Then it looks the fragment up by a tag
     * equal to its title string. If navItem and title don't match, findFragmentByTag returns null
     * and getView throws.
     */
    private View open(int navItem, int title) throws Exception {
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(navItem));
        host.run();
        return activity.getSupportFragmentManager().findFragmentByTag(activity.getString(title)).getView();
    }

    /**
     * Idles the looper first so pending UI work is done before the toolbar's search item is looked
     * up. Submit true sends the query as a submit, while false only changes the text. Idling again
     * lets the filter apply before any rows are read.
     */
    private void search(String query, boolean submit) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, submit);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * rows is called here only so the row views exist before getChildAt reads them.
     */
    private void tapAndPlay(RecyclerView list, int row, String title) throws Exception {
        rows(list);
        list.getChildAt(row).performClick();
        // Waits for both conditions: the player is playing and the panel title matches. This way a
        // song still playing from before does not end the wait.
        host.runUntil(() -> PlayerService.player.isPlaying()
                && title.equals(text(activity.getWindow().getDecorView(), R.id.tv_panel_title)));
    }

    /**
     * Counts only plain BOLD as bold. A null typeface or BOLD_ITALIC both give false.
     */
    private static boolean bold(RecyclerView list, int row) {
        rows(list);
        Typeface face = ((TextView) list.getChildAt(row).findViewById(R.id.tv_name)).getTypeface();
        return face != null && face.getStyle() == Typeface.BOLD;
    }

    /**
     * Clicks a view in the activity, then runs one host step so the work it started can land.
     */
    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        host.run();
    }

    @Test
    public void recentTabListsPlayedSongsNewestFirstUpToLimitAndPlaysThem() throws Exception {
        startAfterHistory();
        // The limit is a string and is set after start, so it takes effect when the Recent tab
        // loads. Four entries are cut to three, which drops Window Seat, the oldest.
        AppState.recentLimit = "3";
        ((SpaceNavigationView) activity.findViewById(R.id.space)).changeCurrentItem(1);
        // The bottom bar's item 1 opens the Recent tab. host.run lets its list load.
        host.run();
        RecyclerView list = activity.findViewById(R.id.rv_recent);
        assertEquals("Rust and Rain,Letters to June,Small Hours Radio", rows(list));
        // The row of the song now playing is drawn bold.
        assertTrue(bold(list, 0));
        search("hours", false);
        assertEquals("Small Hours Radio", rows(list));
        // Small Hours Radio is not playing yet, so its filtered row is plain.
        assertFalse(bold(list, 0));
        tapAndPlay(list, 0, "Small Hours Radio");
        // Once the tapped song plays, the same row turns bold.
        assertTrue(bold(list, 0));
    }

    @Test
    public void homeRecentSectionPlaysItsSong() throws Exception {
        startAfterHistory();
        RecyclerView list = activity.findViewById(R.id.rv_home_recent);
        // Home's recent section shows the three earlier songs, newest first, and not Rust and
        // Rain.
        assertEquals("Letters to June,Small Hours Radio,Window Seat", rows(list));
        tapAndPlay(list, 2, "Window Seat");
        // Playing from Home's recent section sets the queue type to "recent".
        assertEquals("recent", AppState.queueType);
        // The Recent tab shares the tag, its list in the new order: a tap plays its own row.
        ((SpaceNavigationView) activity.findViewById(R.id.space)).changeCurrentItem(1);
        host.run();
        list = activity.findViewById(R.id.rv_recent);
        // The replay moved Window Seat to the top, so Rust and Rain is now row 1. Tapping row 1
        // must play Rust and Rain, not the song at that position in the old order.
        assertTrue(rows(list).startsWith("Window Seat,Rust and Rain,"));
        tapAndPlay(list, 1, "Rust and Rain");
    }

    @Test
    public void panelFavouriteTogglesAndFavouritesListFiltersAndPlays() throws Exception {
        // Before start, song 2 is the only favourite.
        store.addFavorite(song("2", "Window Seat"));
        activity = startPlaying(host).get();
        // The panel button marks the playing song. Its id is 9, which is Rust and Rain.
        click(R.id.button_panel_favourite);
        assertTrue(store.isFavorite("9"));
        RecyclerView list = open(R.id.nav_favourite, R.string.favourite).findViewById(R.id.rv_song_by_cat);
        // Window Seat, the earlier favourite, comes first and Rust and Rain second.
        assertEquals("Window Seat,Rust and Rain", rows(list));
        // This search is submitted, unlike the one in the Recent tab test.
        search("window", true);
        assertEquals("Window Seat", rows(list));
        tapAndPlay(list, 0, "Window Seat");
        // Window Seat is playing now, so the same button unmarks song 2.
        click(R.id.button_panel_favourite);
        assertFalse(store.isFavorite("2"));
        // Reopening the page reloads the list, which leaves Rust and Rain as row 0.
        list = open(R.id.nav_favourite, R.string.favourite).findViewById(R.id.rv_song_by_cat);
        tapAndPlay(list, 0, "Rust and Rain");
    }

    @Test
    public void downloadsAskPermissionThenSaveThePlayingSongAndPlayItsFile() throws Exception {
        activity = startPlaying(host).get();
        // Without the storage permission, choosing Downloads asks for it.
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_downloads));
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // A denial for request code 1 shows the error toast.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.err_cannot_use_features), ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission granted, the panel saves the playing song, id 9. The file goes to
        // the temp folder under the app name in external storage.
        click(R.id.button_panel_download);
        final File file = new File(Environment.getExternalStorageDirectory(),
                activity.getString(R.string.app_name) + "/temp/9.mp3");
        // The download finishes in the background, so this waits for its toast.
        host.runUntil(() -> activity.getString(R.string.song_downloaded).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(file.length() > 0);
        // The media player shadow has no info for the new file, so it gets a 1000 ms duration and
        // no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));

        RecyclerView list = open(R.id.nav_downloads, R.string.downloads).findViewById(R.id.rv_song_by_cat);
        // One more step lets the downloads list finish loading.
        host.run();
        assertEquals("Rust and Rain", rows(list));
        tapAndPlay(list, 0, "Rust and Rain");
        // Playing from Downloads uses the saved file, not the server URL.
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), shadowOf(PlayerService.player).getDataSource());
    }

    @Test
    public void downloadsListEachSavedSongOnce() throws Exception {
        activity = startPlaying(host).get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView trending = activity.findViewById(R.id.rv_home_songs);
        // Home's trending rows 7 and 1 are songs 1 and 21, saved as 1.mp3 and 21.mp3.
        int[] saved = {7, 1};
        // Saves two different songs one after another.
        for (int n = 0; n < saved.length; n++) {
            int row = saved[n], count = n + 1;
            // Scrolls first, then calls rows, so findViewByPosition finds row 7 as well as row 1.
            trending.scrollToPosition(row);
            rows(trending);
            trending.getLayoutManager().findViewByPosition(row).performClick();
            // Waits until this row is the playing position, so the download takes the new song and
            // not the previous one.
            host.runUntil(() -> AppState.playPosition == row && PlayerService.player.isPlaying());
            click(R.id.button_panel_download);
            // Waits until the store holds n + 1 downloads before the next song is tapped.
            host.runUntil(() -> store.getDownloadedSongs().size() == count);
        }
        RecyclerView list = open(R.id.nav_downloads, R.string.downloads).findViewById(R.id.rv_song_by_cat);
        // Waits until the list shows both rows.
        host.runUntil(() -> OnlineBrowsingTest.count(list) == 2);
        String[] shown = rows(list).split(",");
        // Sorted, so the check does not depend on the order the list uses.
        Arrays.sort(shown);
        assertEquals("Neon Tide,Paper Skies", String.join(",", shown));
    }

    @Test
    public void myPlaylistsAddFillFromPanelPlayAndDelete() throws Exception {
        activity = startPlaying(host).get();
        View page = open(R.id.nav_myplaylist, R.string.myplaylist);
        RecyclerView list = page.findViewById(R.id.rv_myplaylist);
        page.findViewById(R.id.button_add_myplaylist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.et_dialog_addplay);
        // A blank name keeps the dialog open and adds nothing.
        name.setText("  ");
        dialog.findViewById(R.id.button_addplay_add).performClick();
        assertTrue(dialog.isShowing());
        name.setText("Road trip");
        dialog.findViewById(R.id.button_addplay_add).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Road trip", rows(list));

        // The panel's playlist button shows its dialog through activity.activeDialog, and back
        // closes it.
        click(R.id.button_panel_playlist);
        assertTrue(activity.activeDialog.isShowing());
        activity.onBackPressed();
        assertFalse(activity.activeDialog.isShowing());
        click(R.id.button_panel_playlist);
        ListView choices = ((androidx.appcompat.app.AlertDialog) activity.activeDialog).getListView();
        // Picks choice 0, Road trip, which adds the playing song to that playlist.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);

        // The tap only starts an intent. The test then builds SongByMyPlaylistActivity from that
        // intent itself.
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongByMyPlaylistActivity.class.getName(), intent.getComponent().getClassName());
        SongByMyPlaylistActivity songs = Robolectric.buildActivity(SongByMyPlaylistActivity.class, intent).setup().get();
        RecyclerView songList = songs.findViewById(R.id.rv_song_by_cat);
        assertEquals("Rust and Rain", rows(songList));
        songList.getChildAt(0).performClick();
        // Playing from that activity sets the queue type to its class name.
        host.runUntil(() -> "SongByMyPlaylistActivity".equals(AppState.queueType) && PlayerService.player.isPlaying());

        // Deleting the only playlist hides the list and shows the empty view.
        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.fl_empty).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void recentKeepsKindsApartAndMovesAReplayToTheTop() {
        store.addRecentSong(song("1", "a"), true);
        store.addRecentSong(song("2", "b"), true);
        // The false kind is kept apart from the true kind.
        store.addRecentSong(song("3", "c"), false);
        // Re-adding song 1 moves it to the top without a second entry. A limit of "1" therefore
        // returns just a.
        store.addRecentSong(song("1", "a"), true);
        assertEquals("a,b", titles(store.getRecentSongs(true, "10")));
        assertEquals("a", titles(store.getRecentSongs(true, "1")));
        assertEquals("c", titles(store.getRecentSongs(false, "10")));
    }

    @Test
    public void playlistKeepsASongOnceAndDropsItsSongsWhenRemoved() {
        // Element 0 of the list that addPlaylist returns is taken as the playlist just added.
        String id = store.addPlaylist("p", true).get(0).getId();
        store.addSongToPlaylist(id, song("1", "a"));
        // Adding the same song twice keeps a single entry.
        store.addSongToPlaylist(id, song("1", "a"));
        assertEquals("a", titles(store.getPlaylistSongs(id)));
        store.removePlaylist(id);
        assertEquals(0, store.getPlaylists(true).size());
        // Removing the playlist also drops its songs, so the lookup by the old id is empty.
        assertEquals("", titles(store.getPlaylistSongs(id)));
    }

    /**
     * Joins the titles with commas and returns "" for an empty list.
     */
    private static String titles(java.util.List<Song> songs) {
        StringBuilder titles = new StringBuilder();
        for (Song song : songs) {
            titles.append(titles.length() > 0 ? "," : "").append(song.getTitle());
        }
        return titles.toString();
    }
}
