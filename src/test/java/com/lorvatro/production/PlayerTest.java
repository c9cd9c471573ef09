/*
 * Checks playback from Home's first load: the panel's title, artist and Play button, its expand
 * and collapse, the player's release on destroy, a replay after a new start, and the exit dialog.
 * startPlaying clears the static AppState and any leftover player, builds MainActivity and waits
 * until PlayerService.player plays. Each test therefore begins with Home's song already playing.
 * The panel is touched through OnlineBrowsingTest's tap, and frames then lets its slide run.
 */
package com.lorvatro.production;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Song;

import com.lorvatro.utils.AppState;
import com.lorvatro.utils.EventBusHelper;
import com.lorvatro.utils.PlaylistManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player: Home's first load plays, the panel shows and toggles it, Back and exit, Play after a
 * new start.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * JUnit makes a new instance for every test, so each test gets its own host, which tearDown
     * stops.
     */
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    /** Resets the shared state, starts MainActivity and waits until Home's first song plays. */
    static ActivityController<MainActivity> startPlaying(AppHost host) throws Exception {
        AppState.queue.clear();
        AppState.playPosition = 0;
        AppState.queueType = "";
        AppState.isLoggedIn = false;
        AppState.currentUser = null;
        AppState.isOnline = true;
        AppState.searchQuery = "";
        // Unlike OnlineBrowsingTest.reset, this also sets the recent limit, to the "10" read back
        // in the first test.
        AppState.recentLimit = "10";
        EventBusHelper.getBus().removeAllStickyEvents();
        if (PlayerService.player != null) {
            PlayerService.player.release();
            PlayerService.player = null;
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        host.runUntil(() -> PlayerService.player != null && PlayerService.player.isPlaying());
        return controller;
    }

    static String text(android.view.View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The names the list's rows show, after the main looper has laid them out. */
    static String rows(RecyclerView list) {
        // Idling first lets pending layout run; only rows attached as children are listed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(i > 0 ? "," : "").append(text(list.getChildAt(i), R.id.tv_name));
        }
        return names.toString();
    }

    @Test
    public void homeLoadPlaysFirstSongInPanelAndStopsOnDestroy() throws Exception {
        ActivityController<MainActivity> controller = startPlaying(host);
        MainActivity activity = controller.get();
        Song song = AppState.queue.get(0);
        assertEquals("home", AppState.queueType);
        assertEquals(song.getTitle(), text(activity.getWindow().getDecorView(), R.id.tv_panel_title));
        assertEquals(song.getArtist(), text(activity.getWindow().getDecorView(), R.id.tv_panel_artist));
        // Home's first play is stored as the newest online recent.
        assertEquals(song.getId(), new PlaylistManager(activity).getRecentSongs(true, "10").get(0).getId());

        Button play = activity.findViewById(R.id.button_panel_play);
        assertEquals(activity.getString(R.string.panel_pause), play.getText().toString());
        // The button reads panel_pause while playing; clicking it pauses the player and the label
        // turns to panel_play.
        play.performClick();
        host.run();
        assertFalse(PlayerService.player.isPlaying());
        assertEquals(activity.getString(R.string.panel_play), play.getText().toString());

        SlidingUpPanelLayout panel = activity.findViewById(R.id.slidingPanel);
        View screen = activity.getWindow().getDecorView();
        // Touches just inside the top of the panel's second child, then frames lets the slide
        // finish.
        OnlineBrowsingTest.tap(panel, 10, panel.getChildAt(1).getTop() + 10);
        frames(screen);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        activity.onBackPressed();
        frames(screen);
        // Back collapses an expanded panel instead of leaving the screen.
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());

        controller.pause().stop().destroy();
        host.run();
        // Destroying the activity leaves the static player null.
        assertNull(PlayerService.player);
        // Started again in the same process, the panel's Play plays the last song anew.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.run();
        // The queue from before survives in AppState, so Play starts its last song again.
        activity.findViewById(R.id.button_panel_play).performClick();
        host.runUntil(() -> PlayerService.player != null && PlayerService.player.isPlaying());
        assertEquals(song.getTitle(), text(activity.getWindow().getDecorView(), R.id.tv_panel_title));
    }

    /** Lets the panel slide as the screen draws its frames, for half a second. */
    private static void frames(View screen) {
        // One bitmap of the screen's size is drawn into on every frame; 10 frames of 50 ms make
        // the half second.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 10; frame++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.draw(canvas);
        }
    }

    @Test
    public void backOnDashboardAsksToExit() throws Exception {
        MainActivity activity = startPlaying(host).get();
        // With the panel collapsed on the dashboard, Back asks sure_exit, and the positive button
        // finishes the activity.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.sure_exit), text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
        assertTrue(activity.isFinishing());
    }
}
