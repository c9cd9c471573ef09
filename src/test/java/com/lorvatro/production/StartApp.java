package com.lorvatro.production;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvatro.utils.AppState;

import java.time.Duration;
import java.util.Map;

import musicserver.MusicServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test): runs the app in its host here, Robolectric, against
 * the stub music server, and prints what the screen shows. It does only the host's part: starts
 * the server and points AppState.SERVER_URL at it, gives the media player each song's length,
 * runs PlayerService whenever the app starts it, and lets the main looper run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private ServiceController<PlayerService> service;

    @Test
    public void start() throws InterruptedException {
        MusicServer server = MusicServer.start(0);
        try {
            AppState.SERVER_URL = server.url();
            for (Map.Entry<String, Integer> song : server.songDurations().entrySet()) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getKey()),
                        new ShadowMediaPlayer.MediaInfo(song.getValue(), 0));
            }
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Fragment home = null;
            // Up to ten seconds for the home screen to load and its first song to start.
            for (int tick = 0; tick < 200 && !(loaded(home) && playing()); tick++) {
                runHost();
                home = activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.home));
            }
            runHost();
            System.out.println("Music server: " + server.url());
            System.out.println("Title: " + activity.getSupportActionBar().getTitle());
            System.out.println("Home tab:");
            printTexts(home == null ? null : home.getView());
            System.out.println("Bottom bar:");
            printTexts(activity.findViewById(R.id.space));
            System.out.println("Player panel:");
            printTexts(((ViewGroup) activity.findViewById(R.id.slidingPanel)).getChildAt(1));
            System.out.println("Audio: " + (playing() ? "playing" : "not playing"));
        } finally {
            server.stop();
        }
    }

    /** Lets 50 ms pass for the background work and the main looper, and runs each service start. */
    private void runHost() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(PlayerService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean loaded(Fragment home) {
        return home != null && home.getView() != null
                && home.getView().findViewById(R.id.pb_home).getVisibility() == View.GONE;
    }

    private static boolean playing() {
        return PlayerService.player != null && PlayerService.player.isPlaying();
    }

    /** Prints each text shown on the screen under view, in layout order. */
    private static void printTexts(View view) {
        if (view == null || !view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
