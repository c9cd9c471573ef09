/*
 * Song list screen that either takes songs from the intent or fetches them by type and id, then
 * shows them in a RecyclerView or an empty/error layout with retry. Subclasses override loadSongs
 * and reuse requestSongs and showSongs. A tap copies the list into AppState.queue, sets the
 * position and starts PlayerService with ACTION_PLAY.
 */
package com.lorvatro.production;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FavoritesAdapter;
import app.callback.SongListCallback;
import app.listener.AdapterListener;
import app.model.Song;
import app.task.SongListTask;

import com.lorvatro.utils.ApiHelper;
import com.lorvatro.utils.AppState;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import okhttp3.RequestBody;

/**
 * The song list of an album, artist, category or banner; the other song screens extend it and
 * change only how their songs load. A tap plays the list from that song.
 */
public class SongByCatActivity extends AppCompatActivity {

    /**
     * The adapter holds this same list, so showSongs changes it in place and only notifies the
     * adapter.
     */
    protected ArrayList<Song> songs = new ArrayList<>();
    /**
     * Whether these are server songs; device and offline playlist songs play with it false.
     */
    protected boolean online = true;
    protected ApiHelper utils;
    private FavoritesAdapter adapter;
    private RecyclerView songRecycler;
    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_by_cat);
        Toolbar toolbar = findViewById(R.id.toolbar_song_by_cat);
        toolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title comes from the "name" extra, set by the screen that opened this one.
        setTitle(getIntent().getStringExtra("name"));
        utils = new ApiHelper(this);

        progressBar = findViewById(R.id.pb_song_by_cat);
        emptyContainer = findViewById(R.id.fl_empty);
        songRecycler = findViewById(R.id.rv_song_by_cat);
        songRecycler.setLayoutManager(new LinearLayoutManager(this));
        songRecycler.setItemAnimator(new DefaultItemAnimator());
        adapter = new FavoritesAdapter(this, songs, new AdapterListener() {
            @Override
            public void onItemClick(int position) {
                play(position);
            }

            @Override
            public void onListChanged() {
            }
        }, "online");
        songRecycler.setAdapter(adapter);
        // Runs once on create; the retry button in the empty layout calls it again.
        loadSongs();
    }

    /**
     * Banner songs come with the intent; an album's, artist's or category's from the server.
     */
    protected void loadSongs() {
        String type = getIntent().getStringExtra("type");
        String id = getIntent().getStringExtra("id");
        // The type extra is compared with resource strings, so callers send the same localized
        // strings; any type that matches none is treated as a category.
        if (type.equals(getString(R.string.banner))) {
            showSongs((ArrayList<Song>) getIntent().getSerializableExtra("songs"));
        } else if (type.equals(getString(R.string.albums))) {
            // The id goes into a different request position for album, artist and category
            // requests.
            requestSongs(utils.buildRequest("album_songs", 0, "", "", "", "", id, "", "", "", "", "", "", "", "", "", "", null));
        } else if (type.equals(getString(R.string.artist))) {
            requestSongs(utils.buildRequest("artist_songs", 0, "", id, "", "", "", "", "", "", "", "", "", "", "", "", "", null));
        } else {
            requestSongs(utils.buildRequest("cat_songs", 0, id, "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
        }
    }

    protected void requestSongs(RequestBody body) {
        // Without a network no request is made and the no-internet layout with retry is shown.
        if (!utils.isNetworkAvailable()) {
            showEmpty(getString(R.string.err_internet_not_conn), R.layout.layout_err_internet);
            return;
        }
        new SongListTask(new SongListCallback() {
            @Override
            public void onStart() {
                emptyContainer.setVisibility(View.GONE);
                songRecycler.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onEnd(String status, String code, String message, ArrayList<Song> songList) {
                progressBar.setVisibility(View.GONE);
                // A failed call shows the server-error layout; code "-1" opens an error dialog and
                // leaves the list hidden.
                if (!status.equals("1")) {
                    showEmpty(getString(R.string.err_server), R.layout.layout_err_server);
                } else if (code.equals("-1")) {
                    utils.showErrorDialog(getString(R.string.error_unauth_access), message);
                } else {
                    showSongs(songList);
                }
            }
        }, body).execute();
    }

    protected void showSongs(ArrayList<Song> list) {
        songs.clear();
        songs.addAll(list);
        adapter.notifyDataSetChanged();
        if (songs.size() > 0) {
            songRecycler.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            // An empty result shows the no-data layout instead of an empty list.
            showEmpty(getString(R.string.err_no_songs_found), R.layout.layout_err_nodata);
        }
    }

    /**
     * Shows layout with message in place of the list; its retry button loads the songs again.
     */
    private void showEmpty(String message, int layout) {
        songRecycler.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.VISIBLE);
        // Clears the previous empty view so repeated failures don't stack layouts.
        emptyContainer.removeAllViews();
        View view = LayoutInflater.from(this).inflate(layout, emptyContainer, false);
        ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(message);
        view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSongs();
            }
        });
        emptyContainer.addView(view);
    }

    /**
     * This list becomes the queue and the player starts at the tapped song.
     */
    private void play(int position) {
        // The list is copied into the shared queue, so later reloads of songs don't change what
        // plays.
        AppState.isOnline = online;
        AppState.queue.clear();
        AppState.queue.addAll(songs);
        // The class name marks the queue's source, so each subclass gets its own queue type.
        AppState.queueType = getClass().getSimpleName();
        AppState.queueChanged = true;
        AppState.playPosition = position;
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction(PlayerService.ACTION_PLAY);
        startService(intent);
        // Rows are redrawn once the shared queue has changed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
