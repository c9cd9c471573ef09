package com.lorvatro.production;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not a test): runs the app in its host here, Robolectric, against
 * the stub music server, and prints what the screen shows. AppHost does the host's part: starts
 * the server and points AppState.SERVER_URL at it, gives the media player each song's length,
 * runs PlayerService whenever the app starts it, and lets the main looper run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        AppHost host = new AppHost();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Fragment home = null;
            // Up to ten seconds for the home screen to load and its first song to start.
            for (int tick = 0; tick < 200 && !(loaded(home) && playing()); tick++) {
                host.run();
                home = activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.home));
            }
            host.run();
            System.out.println("Music server: " + host.server.url());
            System.out.println("Title: " + activity.getSupportActionBar().getTitle());
            System.out.println("Home tab:");
            printTexts(home == null ? null : home.getView());
            System.out.println("Bottom bar:");
            printTexts(activity.findViewById(R.id.space));
            System.out.println("Player panel:");
            printTexts(((ViewGroup) activity.findViewById(R.id.slidingPanel)).getChildAt(1));
            System.out.println("Audio: " + (playing() ? "playing" : "not playing"));
        } finally {
            host.stop();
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
