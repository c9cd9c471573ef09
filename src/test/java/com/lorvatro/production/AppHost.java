package com.lorvatro.production;

import android.content.Intent;
import android.os.Looper;

import com.lorvatro.utils.AppState;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import musicserver.MusicServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests: the stub music server with AppState.SERVER_URL pointed at it,
 * the media player's song info, PlayerService run when the app starts it, and the main looper.
 */
public class AppHost {

    public final MusicServer server = MusicServer.start(0);
    private ServiceController<PlayerService> service;

    public AppHost() {
        AppState.SERVER_URL = server.url();
        for (Map.Entry<String, Integer> song : server.songDurations().entrySet()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getKey()),
                    new ShadowMediaPlayer.MediaInfo(song.getValue(), 0));
        }
    }

    /** Lets background work and the main looper run until done says so, for at most ten seconds. */
    public void runUntil(Callable<Boolean> done) throws Exception {
        for (int tick = 0; tick < 200; tick++) {
            run();
            if (done.call()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /** Lets 50 ms pass and runs each service start. */
    public void run() throws InterruptedException {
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

    public void stop() {
        server.stop();
    }
}
