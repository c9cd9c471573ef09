/*
 * Shell of the main screen: it sets up the toolbar, drawer and the sliding player panel, and keeps
 * the panel in step with the shared AppState queue. refreshPanel reads the song at
 * AppState.queue[AppState.playPosition] and PlayerService.player. It runs on create, on resume, on
 * each sticky Album event while the activity is started, and after a favourite toggle. The panel
 * buttons either send intents to PlayerService or go through PlaylistManager. Downloads copy the
 * song to external storage on an AsyncTask and report back with a toast. Subclasses decide whether
 * storage permission is held.
 */
package com.lorvatro.production;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.model.Album;
import app.model.Song;
import app.music.model.Playlist;

import com.google.android.material.navigation.NavigationView;
import com.lorvatro.utils.AppState;
import com.lorvatro.utils.EventBusHelper;
import com.lorvatro.utils.PlaylistManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The shell of the main screen: toolbar, drawer and the sliding player panel with the playing
 * song, play/pause, favourite, add to playlist and download.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected NavigationView navigationView;
    protected SlidingUpPanelLayout slidingPanel;
    /**
     * Holds the last dialog that showPlaylistDialog opened, so subclasses can reach it.
     */
    protected Dialog activeDialog;
    protected PlaylistRepository playlistRepository;
    /**
     * One manager backs favourites, playlists, downloads and the online/offline playlist lists; it
     * is created in onCreate before anything reads it.
     */
    private PlaylistManager playlistManager;
    private TextView titleText, artistText;
    private Button playButton, favouriteButton, downloadButton;

    /**
     * The user's playlists that the add-to-playlist dialog offers.
     */
    public class PlaylistRepository {
        /**
         * Refilled in place on each load, so the dialog's click handler indexes the same list
         * object whose names it showed.
         */
        public ArrayList<Playlist> playlists = new ArrayList<>();

        /**
         * Both loaders clear before adding, so repeated dialogs never pile up duplicates; this one
         * passes true to getPlaylists and loadOfflineData passes false.
         */
        public void loadOnlineData() {
            playlists.clear();
            playlists.addAll(playlistManager.getPlaylists(true));
        }

        public void loadOfflineData() {
            playlists.clear();
            playlists.addAll(playlistManager.getPlaylists(false));
        }
    }

    /**
     * Checked on each download tap, after a current song is confirmed, so a subclass can ask for
     * or refuse permission at that moment.
     */
    public abstract Boolean hasStoragePermission();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.navigationView);
        slidingPanel = findViewById(R.id.slidingPanel);
        // Must exist before refreshPanel runs at the end of onCreate, since refreshPanel calls
        // isFavorite.
        playlistManager = new PlaylistManager(this);
        playlistRepository = new PlaylistRepository();

        // The panel views are looked up before the first refreshPanel call, which writes to all of
        // them.
        titleText = findViewById(R.id.tv_panel_title);
        artistText = findViewById(R.id.tv_panel_artist);
        playButton = findViewById(R.id.button_panel_play);
        favouriteButton = findViewById(R.id.button_panel_favourite);
        downloadButton = findViewById(R.id.button_panel_download);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play/pause goes through the service; the button label changes when the service
                // posts its sticky Album event, not here.
                Intent intent = new Intent(BaseActivity.this, PlayerService.class);
                intent.setAction(PlayerService.ACTION_TOGGLE);
                startService(intent);
            }
        });
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Song song = currentSong();
                if (song != null) {
                    // Toggles by the song id; refreshPanel is called directly because the
                    // favourite change posts no event.
                    if (playlistManager.isFavorite(song.getId())) {
                        playlistManager.removeFavorite(song.getId());
                    } else {
                        playlistManager.addFavorite(song);
                    }
                    refreshPanel();
                }
            }
        });
        findViewById(R.id.button_panel_playlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentSong() != null) {
                    showPlaylistDialog(currentSong());
                }
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Short-circuit order means hasStoragePermission is only asked when there is a
                // song to download.
                if (currentSong() != null && hasStoragePermission()) {
                    downloadSong(currentSong());
                }
            }
        });
        refreshPanel();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits events to the visible
        // activity; a sticky Album already posted is delivered at registration, so the panel
        // catches up.
        EventBusHelper.getBus().register(this);
    }

    @Override
    protected void onStop() {
        EventBusHelper.getBus().unregister(this);
        super.onStop();
    }

    /**
     * The lists take the sticky event off the bus, so the panel also reads the queue on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshPanel();
    }

    /**
     * The Album payload is unused; the panel rereads AppState, so any posted Album refreshes it on
     * the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSongChange(Album album) {
        refreshPanel();
    }

    public void initOfflineMode() {
        // Only flips the flag; refreshOfflineViews then redraws so the download button hides.
        AppState.isOnline = false;
    }

    public void refreshOfflineViews() {
        refreshPanel();
    }

    /**
     * Makes song the section's queue entry to play and starts the player.
     */
    public void playFromSection(Song song, String section) {
        // The song is looked up in the queue as it stands, so the caller fills AppState.queue
        // first; indexOf takes the first entry equal to song.
        AppState.isOnline = true;
        AppState.queueType = section;
        AppState.playPosition = AppState.queue.indexOf(song);
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction(PlayerService.ACTION_PLAY);
        startService(intent);
    }

    private Song currentSong() {
        // Yields null when the position is past the end, e.g. an empty queue with position 0, and
        // the panel then shows blank title and artist.
        return AppState.playPosition < AppState.queue.size() ? AppState.queue.get(AppState.playPosition) : null;
    }

    private void refreshPanel() {
        Song song = currentSong();
        titleText.setText(song != null ? song.getTitle() : "");
        artistText.setText(song != null ? song.getArtist() : "");
        // The static player is null after the service releases it, which reads as not playing.
        boolean playing = PlayerService.player != null && PlayerService.player.isPlaying();
        playButton.setText(playing ? R.string.panel_pause : R.string.panel_play);
        favouriteButton.setText(song != null && playlistManager.isFavorite(song.getId())
                ? R.string.panel_remove_favourite : R.string.panel_add_favourite);
        // Downloading is offered only in online mode, where songs have a URL to fetch.
        downloadButton.setVisibility(AppState.isOnline ? View.VISIBLE : View.GONE);
    }

    private void showPlaylistDialog(final Song song) {
        // The playlist source follows the current mode: online playlists in online mode, offline
        // ones otherwise.
        if (AppState.isOnline) {
            playlistRepository.loadOnlineData();
        } else {
            playlistRepository.loadOfflineData();
        }
        // With no playlists a toast replaces the dialog.
        if (playlistRepository.playlists.size() == 0) {
            Toast.makeText(this, getString(R.string.err_no_playlist_found), Toast.LENGTH_SHORT).show();
            return;
        }
        // Names are built in list order, so the tapped index which maps to the same playlist in
        // playlists.
        String[] names = new String[playlistRepository.playlists.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = playlistRepository.playlists.get(i).getName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ThemeDialog);
        builder.setTitle(getString(R.string.panel_add_playlist));
        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                playlistManager.addSongToPlaylist(playlistRepository.playlists.get(which).getId(), song);
                Toast.makeText(BaseActivity.this, getString(R.string.song_added_to_playlist), Toast.LENGTH_SHORT).show();
            }
        });
        activeDialog = builder.show();
    }

    /**
     * Saves the song as <external storage>/<app_name>/temp/<song id>.mp3 and records it as downloaded.
     */
    private void downloadSong(final Song song) {
        // The target folder path is built on the main thread, where getString is used.
        final File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + getString(R.string.app_name) + File.separator + "temp");
        new AsyncTask<String, String, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    // A folder that already exists is fine; the mkdirs result is not checked.
                    folder.mkdirs();
                    File file = new File(folder, song.getId() + ".mp3");
                    InputStream in = new URL(song.getUrl()).openStream();
                    OutputStream out = new FileOutputStream(file);
                    // Copies in 8 KB chunks; the loop ends when read returns -1 at end of stream.
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                    out.close();
                    in.close();
                    // The path is recorded and the download registered only after the full copy
                    // succeeds; any exception instead returns false, which shows err_server.
                    song.setFilePath(file.getAbsolutePath());
                    playlistManager.addDownload(song);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean done) {
                // Runs on the main thread with the background result, so the toast can be shown
                // here.
                Toast.makeText(BaseActivity.this, getString(done ? R.string.song_downloaded : R.string.err_server),
                        Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }
}
