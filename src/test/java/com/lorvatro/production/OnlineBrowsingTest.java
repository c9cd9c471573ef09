/*
 * Drives MainActivity and the song list screens under Robolectric and checks what each screen
 * shows, opens and plays. JUnit calls setUp before every test, which calls reset on the static
 * AppState, sticky events and any leftover player, and makes a new AppHost. tearDown stops that
 * host afterwards. Most tests call start and then act through the helpers. view and find look
 * inside a visible fragment by its string tag, rows waits for a list to fill, opened reads the
 * next started activity, and back presses Back and checks the title. Some tests stop the host's
 * server, then swap in a new AppHost to reach the retry path.
 */
package com.lorvatro.production;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorvatro.utils.AppState;
import com.lorvatro.utils.EventBusHelper;
import com.lorvatro.utils.PlaylistManager;

import app.model.Playlist;
import app.model.Song;
import app.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Online browsing against the stub server: from MainActivity Home, Search, the drawer's lists and
 * the dashboard tabs; then the song list screens (SongByCatActivity, SongByServerPlaylistActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineBrowsingTest {

    /**
     * Replaced in some tests after its server is stopped; tearDown stops only the host held at the
     * end.
     */
    AppHost host;
    /**
     * Set by start; tests that only open song list screens leave it null.
     */
    MainActivity activity;

    @Before
    public void setUp() {
        reset();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Static state outlives a single test in the same process, so it is put back to an empty queue
     * at position 0, logged out, online, with no query.
     */
    static void reset() {
        AppState.queue.clear();
        AppState.playPosition = 0;
        AppState.queueType = "";
        AppState.isLoggedIn = false;
        AppState.currentUser = null;
        AppState.isOnline = true;
        AppState.searchQuery = "";
        // Sticky events left by an earlier test are dropped so that a new subscriber does not
        // receive them.
        EventBusHelper.getBus().removeAllStickyEvents();
        // The player is released and nulled so that playing() reports nothing until a test starts
        // playback.
        if (PlayerService.player != null) {
            PlayerService.player.release();
            PlayerService.player = null;
        }
    }

    /** Taps a row as a finger does, for lists that listen to touches. */
    static void tap(RecyclerView list, int position) {
        // The row must be laid out; a position off screen has no view here, and the next line then
        // throws.
        View row = list.getLayoutManager().findViewByPosition(position);
        // Taps the row's centre in the list's coordinates: a row at left 0, width 400, top 100,
        // height 80 is hit at 200, 140.
        tap(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
    }

    /** A finger's touch at x, y of the view. */
    static void tap(View view, float x, float y) {
        // Down and up share the same down time, and the up event comes 20 ms later, well short of
        // a long press.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    static int count(RecyclerView list) {
        // A list with no adapter yet counts as zero rows, so waits can poll before it is bound.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static String playing() {
        // Empty unless the player exists and is playing; the title is taken from the queue at
        // playPosition, not from the player.
        return PlayerService.player != null && PlayerService.player.isPlaying()
                ? AppState.queue.get(AppState.playPosition).getTitle() : "";
    }

    static String message(View screen) {
        // Reads the empty-state text inside fl_empty; it works on a fragment's view as well as on
        // an activity's decor view.
        return ((TextView) screen.findViewById(R.id.fl_empty).findViewById(R.id.tv_empty_msg)).getText().toString();
    }

    void start() throws Exception {
        // setup takes the activity through create, start and resume before the wait.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait needs Home on show with its progress bar gone, so Home's first load has ended,
        // whether it succeeded or failed.
        host.runUntil(() -> view(R.string.home) != null && find(R.string.home, R.id.pb_home).getVisibility() == View.GONE);
    }

    /** The view of the visible fragment tagged with that string. */
    View view(int tag) {
        // Fragments are tagged with their title string, so one resource id serves as both tag and
        // title, as back relies on.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(activity.getString(tag));
        // A hidden or detached fragment gives null, so callers can wait on view(tag) != null to
        // know the screen is on show.
        return fragment == null || !fragment.isVisible() ? null : fragment.getView();
    }

    /** The tags of the fragments whose screens are on show. */
    String shown() {
        StringBuilder tags = new StringBuilder();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // isShown needs the view and all its ancestors visible, so a fragment kept underneath
            // but hidden is left out.
            if (fragment.getView() != null && fragment.getView().isShown()) {
                // Tags keep the manager's order and are joined by commas, for example dashboard
                // then search.
                tags.append(tags.length() > 0 ? "," : "").append(fragment.getTag());
            }
        }
        return tags.toString();
    }

    <T extends View> T find(int tag, int id) {
        // Throws when the fragment is not visible, because view then returns null; callers wait
        // for the screen first.
        return view(tag).findViewById(id);
    }

    /** Waits for the fragment's list to hold rows rows. */
    RecyclerView rows(int tag, int id, int rows) throws Exception {
        // Waits for an exact count, so a list that pages past rows never matches.
        host.runUntil(() -> view(tag) != null && count(find(tag, id)) == rows);
        return find(tag, id);
    }

    Intent opened(int type, String name) {
        // Robolectric hands back the oldest start not read yet, so each call consumes one start
        // request.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(type), intent.getStringExtra("type"));
        assertEquals(name, intent.getStringExtra("name"));
        return intent;
    }

    void drawer(int item) throws Exception {
        // Calls the activity's listener directly instead of opening the drawer, then lets the host
        // run before any check.
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(item));
        host.run();
    }

    void back(int title) throws Exception {
        activity.onBackPressed();
        host.run();
        // Both the toolbar title and the visibility of the fragment tagged with the same string
        // are checked after Back.
        assertEquals(activity.getString(title), activity.getSupportActionBar().getTitle());
        assertTrue(view(title) != null);
    }

    SearchView searchView() {
        // Idling the main looper first lets the toolbar's menu be inflated before menu_search is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        // Expanding the action item is what brings up the SearchView that setQuery then drives.
        item.expandActionView();
        return (SearchView) item.getActionView();
    }

    void addRecent(int songs) {
        // Song ids run from "1" to the count given.
        for (int id = 1; id <= songs; id++) {
            // Each song is stored through a new PlaylistManager with the true flag, the same flag
            // getRecentSongs is read with.
            new PlaylistManager(RuntimeEnvironment.getApplication()).addRecentSong(
                    new Song("" + id, "1", "Pop", "Mara Vell", "", "", "", "Song " + id, "3:00", "", "0", "0", "0", "0"), true);
        }
    }

    @Test
    public void homeShowsSectionsAndPlaysFirstTrendingSong() throws Exception {
        // With three stored recents the recent row shows, while two in the next test leave it
        // hidden.
        addRecent(3);
        start();
        assertEquals(3, ((ViewPager) find(R.string.home, R.id.viewPager_home)).getAdapter().getCount());
        assertEquals(10, count(find(R.string.home, R.id.rv_home_songs)));
        assertEquals(5, count(find(R.string.home, R.id.rv_home_artist)));
        assertEquals(8, count(find(R.string.home, R.id.rv_home_albums)));
        assertEquals(3, count(find(R.string.home, R.id.rv_home_recent)));
        assertEquals(View.VISIBLE, find(R.string.home, R.id.ll_recent).getVisibility());
        // No tap comes before this wait: Home starts its first trending song by itself and marks
        // the queue "home".
        host.runUntil(() -> playing().equals("Rust and Rain"));
        assertEquals("home", AppState.queueType);
    }

    @Test
    public void homeWithoutNetworkShowsRetryAndHidesShortRecent() throws Exception {
        addRecent(2);
        // The active network is kept so it can be put back after start has run with none.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network, start sees no connection, and Home shows its empty block instead
        // of ll_home.
        shadowOf(network).setActiveNetworkInfo(null);
        start();
        assertEquals(View.VISIBLE, find(R.string.home, R.id.fl_empty).getVisibility());
        assertEquals(View.GONE, find(R.string.home, R.id.ll_home).getVisibility());
        // The connection is back but the server is stopped, so the retry reaches the network and
        // fails with err_server.
        shadowOf(network).setActiveNetworkInfo(connected);
        // A request that fails offers the retry too, with the server's error.
        host.server.stop();
        find(R.string.home, R.id.btn_empty_try).performClick();
        host.runUntil(() -> find(R.string.home, R.id.pb_home).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, find(R.string.home, R.id.fl_empty).getVisibility());
        assertEquals(activity.getString(R.string.err_server), message(view(R.string.home)));
        // A new host stands in for the stopped one; the field is replaced so that tearDown stops
        // it.
        host = new AppHost();
        find(R.string.home, R.id.btn_empty_try).performClick();
        host.runUntil(() -> find(R.string.home, R.id.ll_home).getVisibility() == View.VISIBLE);
        // With two recents the row stays hidden, whereas three showed it.
        assertEquals(View.GONE, find(R.string.home, R.id.ll_recent).getVisibility());
        // Home's first play is an online song: it can be downloaded and counts among the online recents.
        host.runUntil(() -> playing().equals("Rust and Rain"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_panel_download).getVisibility());
        // The first of the online recents read back is Home's song, ahead of the two stored before
        // start.
        assertEquals("Rust and Rain", new PlaylistManager(activity).getRecentSongs(true, "1").get(0).getTitle());
    }

    @Test
    public void homeAllLabelsAndBannerOpenTheirScreens() throws Exception {
        start();
        // Each row holds the "all" label to click, the title string that tags the screen it opens,
        // and that screen's list id.
        int[][] labels = {{R.id.tv_home_artist_all, R.string.artist, R.id.rv_cat},
                {R.id.tv_home_albums_all, R.string.albums, R.id.rv_albums},
                {R.id.tv_home_songs_all, R.string.all_songs, R.id.rv_latest}};
        for (int[] label : labels) {
            find(R.string.home, label[0]).performClick();
            // Waits until the opened screen has at least one row; the title and Back to Home are
            // then checked.
            host.runUntil(() -> view(label[1]) != null && count(find(label[1], label[2])) > 0);
            assertEquals(activity.getString(label[1]), activity.getSupportActionBar().getTitle());
            back(R.string.home);
        }
        find(R.string.home, R.id.tv_home_recent_all).performClick();
        // Only the screen and its title are checked here, not its rows.
        host.run();
        assertTrue(view(R.string.recently_played) != null);
        assertEquals(activity.getString(R.string.recently_played), activity.getSupportActionBar().getTitle());

        ((ViewGroup) activity.findViewById(R.id.space)).getChildAt(0).performClick();
        // The first child of the space tab bar takes the dashboard back to Home, and the wait
        // needs ll_home on show.
        host.runUntil(() -> view(R.string.home) != null && find(R.string.home, R.id.ll_home).getVisibility() == View.VISIBLE);
        // The pager opens on its second banner, so that page is made first.
        ((ViewPager) find(R.string.home, R.id.viewPager_home)).getChildAt(0).performClick();
        // The banner starts SongByCatActivity with type banner and the banner's name; that intent
        // is then built into a real activity.
        Intent intent = opened(R.string.banner, "Rock Classics");
        SongByCatActivity banner = Robolectric.buildActivity(SongByCatActivity.class, intent).setup().get();
        host.run();
        assertEquals(3, count(banner.findViewById(R.id.rv_song_by_cat)));
    }

    @Test
    public void searchFromHomeShowsThreeListsAndOpensResults() throws Exception {
        start();
        // Submitting with true opens the Search screen over the dashboard.
        searchView().setQuery("lantern", true);
        host.runUntil(() -> view(R.string.search) != null && find(R.string.search, R.id.ll_search).getVisibility() == View.VISIBLE);
        for (int total : new int[]{R.id.tv_search_artist_tot, R.id.tv_search_albums_tot, R.id.tv_search_songs_tot}) {
            // Each total is shown in brackets, so "(1)" means one hit for artists, albums and
            // songs alike.
            assertEquals("(1)", ((TextView) find(R.string.search, total)).getText().toString());
        }
        // Artist and album results react to touches, so they get tap; the songs list takes
        // performClick on its first child.
        tap(find(R.string.search, R.id.rv_search_artist), 0);
        opened(R.string.artist, "The Copper Lanterns");
        tap(find(R.string.search, R.id.rv_search_albums), 0);
        opened(R.string.albums, "Lantern Road");
        ((RecyclerView) find(R.string.search, R.id.rv_search_songs)).getChildAt(0).performClick();
        host.runUntil(() -> playing().equals("Lantern Road"));

        // Each row holds the "all" link, the title string of the results screen it opens, and that
        // screen's list id.
        int[][] links = {{R.id.tv_search_songs_all, R.string.search_songs, R.id.rv_latest},
                {R.id.tv_search_artist, R.string.search_artist, R.id.rv_cat},
                {R.id.tv_search_albums, R.string.search_albums, R.id.rv_albums}};
        // Home's search leaves the dashboard under it; each result screen stands in Search's place.
        String under = activity.getString(R.string.dashboard) + ",";
        for (int[] link : links) {
            find(R.string.search, link[0]).performClick();
            rows(link[1], link[2], 1);
            // shown must list exactly the dashboard and the results screen, in that order.
            assertEquals(under + activity.getString(link[1]), shown());
            assertEquals(activity.getString(link[1]), activity.getSupportActionBar().getTitle());
            back(R.string.search);
            assertEquals(under + activity.getString(R.string.search), shown());
        }
        // The counts are the totals, though the "all" lists page.
        searchView().setQuery("e", true);
        // Search is already on show, so the wait is on the label changing from "(1)" to "(23)".
        host.runUntil(() -> ((TextView) find(R.string.search, R.id.tv_search_songs_tot)).getText().toString().equals("(23)"));
    }

    @Test
    public void trendingTapAfterASearchTapPlaysTheTrendingSong() throws Exception {
        start();
        // The trending list is held across the search so its rows can be tapped again after Back.
        RecyclerView trending = find(R.string.home, R.id.rv_home_songs);
        trending.getChildAt(0).performClick();
        searchView().setQuery("lantern", true);
        host.runUntil(() -> view(R.string.search) != null && count(find(R.string.search, R.id.rv_search_songs)) == 1);
        ((RecyclerView) find(R.string.search, R.id.rv_search_songs)).getChildAt(0).performClick();
        host.runUntil(() -> playing().equals("Lantern Road"));
        back(R.string.home);
        // The second trending row must play its own song, not the search queue's entry at the same
        // position.
        trending.getChildAt(1).performClick();
        host.runUntil(() -> playing().equals("Neon Tide"));
    }

    @Test
    public void searchWithoutHitsShowsNoData() throws Exception {
        start();
        searchView().setQuery("zzz", true);
        host.runUntil(() -> view(R.string.search) != null && find(R.string.search, R.id.fl_empty).getVisibility() == View.VISIBLE);
        // A search with no hits shows err_no_data_found, and Back still leads to Home.
        assertEquals(activity.getString(R.string.err_no_data_found), message(view(R.string.search)));
        back(R.string.home);
    }

    @Test
    public void drawerAlbumsPagesAndSearches() throws Exception {
        start();
        drawer(R.id.nav_albums);
        // The third album row, at position 2, opens that album by name.
        tap(rows(R.string.albums, R.id.rv_albums, 8), 2);
        opened(R.string.albums, "Rust and Rain");
        searchView().setQuery("neon tide", true);
        // The query is stored URL-encoded, with the space as %20.
        assertEquals("neon%20tide", AppState.searchQuery);
        // Searching on Albums opens a search_albums screen that holds the single match.
        rows(R.string.search_albums, R.id.rv_albums, 1);
        // A second search ends its loading row again.
        searchView().setQuery("lantern", true);
        rows(R.string.search_albums, R.id.rv_albums, 1);
        back(R.string.albums);
    }

    @Test
    public void drawerArtistOpensAlbumsAndSongs() throws Exception {
        start();
        drawer(R.id.nav_artist);
        // Waits for five or more rows, since the artist list can grow past the first page.
        host.runUntil(() -> count(find(R.string.artist, R.id.rv_cat)) >= 5);
        // The second artist opens its albums screen, a list of two.
        tap(find(R.string.artist, R.id.rv_cat), 1);
        tap(rows(R.string.albums, R.id.rv_albums, 2), 1);
        opened(R.string.albums, "Lantern Road");
        // The albums screen also links to all of the artist's songs, which opens as an artist
        // list.
        find(R.string.albums, R.id.ll_artist_all_songs).performClick();
        opened(R.string.artist, "The Copper Lanterns");
        back(R.string.artist);
    }

    @Test
    public void drawerPickFromAnArtistsAlbumsShowsItAloneAndBackReturnsHome() throws Exception {
        start();
        drawer(R.id.nav_artist);
        host.runUntil(() -> count(find(R.string.artist, R.id.rv_cat)) >= 5);
        tap(find(R.string.artist, R.id.rv_cat), 1);
        rows(R.string.albums, R.id.rv_albums, 2);
        // Opened from the drawer, the artist's albums show alone, with no dashboard under them.
        assertEquals(activity.getString(R.string.albums), shown());
        drawer(R.id.nav_allsongs);
        rows(R.string.all_songs, R.id.rv_latest, 10);
        assertEquals(activity.getString(R.string.all_songs), shown());
        back(R.string.home);
        // Back from a drawer screen lands on Home with the dashboard under it again.
        assertEquals(activity.getString(R.string.dashboard) + "," + activity.getString(R.string.home), shown());
    }

    @Test
    public void drawerAllSongsPagesToTheEndAndGrowsItsQueue() throws Exception {
        start();
        drawer(R.id.nav_allsongs);
        RecyclerView songs = rows(R.string.all_songs, R.id.rv_latest, 10);
        songs.getChildAt(0).performClick();
        host.runUntil(() -> playing().equals("Paper Skies"));
        // Scrolling to the last row on each pass asks for the next page, until 20 rows are shown.
        host.runUntil(() -> {
            songs.scrollToPosition(count(songs) - 1);
            return count(songs) == 20;
        });
        // The page asked for without a connection is asked for again once the list has left its
        // end and come back.
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // The page asked for while there is no connection does not arrive.
        shadowOf(network).setActiveNetworkInfo(null);
        host.run();
        shadowOf(network).setActiveNetworkInfo(connected);
        songs.scrollToPosition(0);
        host.run();
        host.runUntil(() -> {
            songs.scrollToPosition(count(songs) - 1);
            // The final total is 32 rows, and the queue must match it, so each new page is added
            // to the playing queue as well.
            return count(songs) == 32 && AppState.queue.size() == 32;
        });
        assertEquals(View.VISIBLE, songs.getVisibility());
    }

    @Test
    public void drawerPlaylistFiltersAsYouTypeAndOpensIt() throws Exception {
        start();
        drawer(R.id.nav_playlist);
        RecyclerView playlists = rows(R.string.playlist, R.id.rv_albums, 3);
        // Submitting with false filters in place as the text changes, here from three playlists to
        // one.
        searchView().setQuery("road", false);
        host.run();
        assertEquals(1, count(playlists));
        tap(playlists, 0);
        // A playlist opens with the Playlist object as its item extra, not with type and name.
        assertEquals("Road Trip", ((Playlist) shadowOf(activity).getNextStartedActivity().getSerializableExtra("item")).getName());
    }

    @Test
    public void dashboardCategoriesAndLatestTabs() throws Exception {
        start();
        ViewGroup tabs = activity.findViewById(R.id.space);
        // Index 3 of the tab bar is Categories and index 4 is Latest.
        tabs.getChildAt(3).performClick();
        host.runUntil(() -> view(R.string.categories) != null && count(find(R.string.categories, R.id.rv_cat)) == 4);
        // A submitted query filters the categories, so the first row is then Rock.
        searchView().setQuery("rock", true);
        host.run();
        tap(find(R.string.categories, R.id.rv_cat), 0);
        opened(R.string.categories, "Rock");

        tabs.getChildAt(4).performClick();
        RecyclerView latest = rows(R.string.latest, R.id.rv_latest, 10);
        host.runUntil(() -> {
            latest.scrollToPosition(count(latest) - 1);
            return count(latest) >= 20;
        });
        // The filter narrows the shown list to one row, while the queue keeps the 20 or more paged
        // songs, as the last check shows.
        searchView().setQuery("glass", false);
        host.run();
        assertEquals(1, count(latest));
        latest.getChildAt(0).performClick();
        host.runUntil(() -> playing().equals("Glass Ocean"));
        assertTrue(AppState.queue.size() >= 20);
    }

    @Test
    public void artistListShowsServerErrorThenRetries() throws Exception {
        start();
        // The server stops after Home has loaded, so only the artist request fails.
        host.server.stop();
        drawer(R.id.nav_artist);
        host.runUntil(() -> find(R.string.artist, R.id.fl_empty).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.err_server), message(view(R.string.artist)));
        host = new AppHost();
        find(R.string.artist, R.id.btn_empty_try).performClick();
        host.runUntil(() -> count(find(R.string.artist, R.id.rv_cat)) >= 5);
    }

    @Test
    public void staleSessionListShowsUnauthorizedDialog() throws Exception {
        start();
        // Marking a user as logged in after start makes the playlist screen load as that user; a
        // dialog with the session message follows.
        AppState.isLoggedIn = true;
        AppState.currentUser = new UserInfo("1", "stale", "listener@example.com", "Demo Listener");
        drawer(R.id.nav_playlist);
        host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Your session has expired, please log in again", text.getText().toString());
    }

    /**
     * Builds the intent a song list screen reads, with type as a string, id, name and a Playlist
     * made from the same id and name, so it serves both screen classes.
     */
    private SongByCatActivity open(Class<? extends SongByCatActivity> screen, int type, String id, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("type", RuntimeEnvironment.getApplication().getString(type));
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        intent.putExtra("item", new Playlist(id, name, "", ""));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void songListsShowTheirSongsAndPlayATap() throws Exception {
        // Each row gives the screen class, type, id, expected song count, and the title of the
        // song at index 1, which the tap plays.
        Object[][] screens = {{SongByCatActivity.class, R.string.albums, "3", 4, "Gravel Heart"},
                {SongByCatActivity.class, R.string.artist, "4", 8, "Pulse Garden"},
                {SongByCatActivity.class, R.string.categories, "3", 4, "Velvet Step"},
                {SongByServerPlaylistActivity.class, R.string.playlist, "2", 6, "Last Train Home"}};
        for (Object[] list : screens) {
            @SuppressWarnings("unchecked")
            SongByCatActivity screen = open((Class<? extends SongByCatActivity>) list[0], (Integer) list[1],
                    (String) list[2], "List " + list[2]);
            RecyclerView songs = screen.findViewById(R.id.rv_song_by_cat);
            host.runUntil(() -> count(songs) == (Integer) list[3]);
            songs.getChildAt(1).performClick();
            // The tap starts the player service with ACTION_PLAY and loads the whole list into the
            // queue.
            assertEquals("action.ACTION_PLAY", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getAction());
            assertEquals(list[3], AppState.queue.size());
            host.runUntil(() -> playing().equals(list[4]));
            // Up finishes the screen, and the next pass opens a fresh one.
            screen.onSupportNavigateUp();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void songListWithoutSongsShowsNoData() throws Exception {
        // Category "9" holds no songs, so the screen shows err_no_songs_found in its empty block.
        SongByCatActivity screen = open(SongByCatActivity.class, R.string.categories, "9", "None");
        host.runUntil(() -> screen.findViewById(R.id.fl_empty).getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.err_no_songs_found), message(screen.getWindow().getDecorView()));
    }
}
