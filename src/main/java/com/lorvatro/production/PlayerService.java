/*
 * Service that plays AppState.queue at AppState.playPosition with one static MediaPlayer. The
 * PLAY, TOGGLE and STOP actions start, pause/resume or release it. After each change it posts the
 * current song as a sticky Album event for the screens.
 */
package com.lorvatro.production;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import app.model.Album;
import app.model.Song;

import com.lorvatro.utils.AppState;
import com.lorvatro.utils.EventBusHelper;
import com.lorvatro.utils.PlaylistManager;

/**
 * Plays AppState.queue at AppState.playPosition and tells the screens through the sticky Album
 * event which song is playing.
 */
public class PlayerService extends Service {

    public static final String ACTION_PLAY = "action.ACTION_PLAY";
    public static final String ACTION_TOGGLE = "action.ACTION_TOGGLE";
    public static final String ACTION_STOP = "action.ACTION_STOP";

    /**
     * Static so BaseActivity can read the playing state directly; null once released by
     * ACTION_STOP.
     */
    public static MediaPlayer player;
    /**
     * Whether player has its song ready; play/pause waits for it.
     */
    private static boolean prepared;
    private PlaylistManager playlistManager;

    @Override
    public void onCreate() {
        super.onCreate();
        playlistManager = new PlaylistManager(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            // The caller sets queue and playPosition before sending ACTION_PLAY; the service only
            // reads them.
            play(AppState.queue.get(AppState.playPosition));
        } else if (ACTION_TOGGLE.equals(action)) {
            if (player == null && AppState.playPosition < AppState.queue.size()) {
                // The player was let go (MainActivity does so when it closes paused): play anew.
                play(AppState.queue.get(AppState.playPosition));
            } else if (player != null && prepared) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                postNowPlaying();
            }
        } else if (ACTION_STOP.equals(action)) {
            if (player != null) {
                // release also stops the playback, and is allowed whatever state the player is in.
                player.release();
                player = null;
            }
            stopSelf();
        }
        // Not restarted by the system after being killed; playback must be started again by an
        // intent.
        return START_NOT_STICKY;
    }

    private void play(Song song) {
        // The player is reused: reset returns it to the idle state so setDataSource is allowed
        // again.
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    prepared = true;
                    mediaPlayer.start();
                    postNowPlaying();
                }
            });
        } else {
            player.reset();
        }
        // Cleared before prepareAsync so toggles wait for the onPrepared listener to set it.
        prepared = false;
        try {
            // A downloaded or device song plays from its file path; otherwise it streams from its
            // URL.
            player.setDataSource(song.getFilePath() != null ? song.getFilePath() : song.getUrl());
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        playlistManager.addRecentSong(song, AppState.isOnline);
        // Posts at once so the panel shows the new song while it prepares; onPrepared posts again
        // once it starts.
        postNowPlaying();
    }

    private void postNowPlaying() {
        // Reads the song from the queue, not from play's argument, so the event always matches
        // playPosition.
        Song song = AppState.queue.get(AppState.playPosition);
        EventBusHelper.getBus().postSticky(new Album(song.getId(), song.getTitle(), song.getImageBig(),
                song.getImageSmall(), song.getArtist()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
