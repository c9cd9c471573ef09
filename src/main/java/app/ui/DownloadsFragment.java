/*
 * Lists downloaded songs whose audio file is still in the app's temp folder on external storage.
 * LoadSongsTask clears the list and shows the spinner on the main thread, then fills songs in the
 * background through loadDownloadedSongs. When it finishes, it binds the adapter and chooses
 * between the list and the empty view. A row tap goes to songHelper, whose listener copies the
 * whole list into the shared AppState queue and starts PlayerService. Search filters the adapter
 * on submit, and while the fragment is started an Album event from the bus redraws the rows.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvatro.production.PlayerService;
import com.lorvatro.production.R;
import com.lorvatro.utils.ApiHelper;
import com.lorvatro.utils.AppState;
import com.lorvatro.utils.EventBusHelper;
import com.lorvatro.utils.PlaylistManager;

import app.adapter.FavoritesAdapter;
import app.listener.AdapterListener;
import app.callback.ItemClickListener;
import app.model.Album;
import app.model.Song;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadsFragment extends Fragment {
    private ArrayList<Song> songs;
    private FavoritesAdapter songAdapter;
    private ApiHelper songHelper;
    private RecyclerView songRecycler;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    /**
     * Set from a string resource in onCreateView and shown as the text of the empty view.
     */
    private String emptyMessage = "";
    private SearchView searchView;
    private PlaylistManager playlistManager;
    /**
     * Stored as AppState.queueType when playback starts from this list.
     */
    private String downloadType = "download";
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Filters only on submit, and only while the search view is expanded. Returning true
            // marks the query as handled, so SearchView does not run its own search action.
            if (songAdapter != null) {
                if (!searchView.isIconified()) {
                    songAdapter.getFilter().filter(query);
                    songAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Returning false leaves typing to SearchView, so the list does not change until the
            // query is submitted.
            return false;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is registered only between onStart and onStop, so Album events arrive only
        // while it is started. A sticky Album posted earlier is delivered as soon as registration
        // happens.
        EventBusHelper.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHelper.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added to the menu elsewhere before inflating, so only this fragment's
        // search item is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // searchView is set only here; the query listener relies on it when it checks isIconified.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        playlistManager = new PlaylistManager(getActivity());
        songHelper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String type) {
                // false marks the queue as not being the favourites list. playPosition is the
                // tapped row's index, passed on to the player with the copied list.
                AppState.favoritesQueue = false;
                AppState.isOnline = true;
                // The queue is filled from the list on show at each tap, since a download may
                // have come since the last one.
                AppState.queue.clear();
                AppState.queue.addAll(songs);
                AppState.queueType = downloadType;
                AppState.queueChanged = true;
                AppState.playPosition = position;
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });
        emptyMessage = getString(R.string.err_no_songs_found);
        // A new list for each created view. LoadSongsTask fills it, and the adapter is bound to it
        // only after the task ends.
        songs = new ArrayList<>();
        progressBar = rootView.findViewById(R.id.pb_song_by_cat);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        songRecycler = rootView.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        songRecycler.setLayoutManager(layoutManager);
        songRecycler.setItemAnimator(new DefaultItemAnimator());
        songRecycler.setHasFixedSize(true);
        // The spinner, list and empty view stay as the task's onPreExecute sets them until
        // onPostExecute runs.
        new LoadSongsTask().execute();
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * For each file in <external storage>/<app_name>/temp, takes the stored song that the file is
     * named after (<song id>.mp3) and gives it that file's path. Unmatched files are skipped. A
     * missing folder gives null from listFiles
     * and an empty list; an exception keeps whatever was added before it.
     */
    private void loadDownloadedSongs() {
        try {
            ArrayList<Song> fileSongs = playlistManager.getDownloadedSongs();
            // The folder path is the external storage root, then the app name string, then "temp".
            File[] files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator + "temp").listFiles();
            if (files != null) {
                for (File f : files) {
                    // Each file is checked against the stored songs, and break stops at the first
                    // song whose id plus ".mp3" equals the file name, so a file adds at most one
                    // song. For example, a file named 42.mp3 matches a song with id 42, which gets
                    // that file's absolute path. A stored song with no such file is left out of
                    // the list.
                    for (int i = 0; i < fileSongs.size(); i++) {
                        String fileName = f.getName();
                        if (fileName.equals(fileSongs.get(i).getId() + ".mp3")) {
                            Song fileSong = fileSongs.get(i);
                            fileSong.setFilePath(f.getAbsolutePath());
                            songs.add(fileSong);
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setupAdapter() {
        // Built only after the background load has finished, so the adapter never reads songs
        // while the task is still adding to it.
        songAdapter = new FavoritesAdapter(getActivity(), songs, new AdapterListener() {
            @Override
            public void onListChanged() {
            }

            @Override
            public void onItemClick(int position) {
                // Row taps go through songHelper with an empty type.
                songHelper.handleItemClick(position, "");
            }
        }, "downloads");
        songRecycler.setAdapter(songAdapter);
        updateEmptyState();
    }

    public void updateEmptyState() {
        if (songs.size() > 0) {
            songRecycler.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songRecycler.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Old children are removed first, so repeated calls leave one error layout instead of
            // a stack of them.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView errorTitle = layout.findViewById(R.id.tv_empty_msg);
            errorTitle.setText(emptyMessage);
            View tryAgain = layout.findViewById(R.id.btn_empty_try);
            // The retry button is hidden because this list is loaded from local files only when
            // the view is created.
            tryAgain.setVisibility(View.GONE);
            emptyContainer.addView(layout);
        }
    }

    /**
     * The generic types go unused: no parameters are passed, no progress is published, and the
     * result is always null.
     */
    class LoadSongsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            loadDownloadedSongs();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The fragment may have been detached while loading. Without an activity, the views
            // and adapter are left alone.
            if (getActivity() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the list is emptied and only the
            // spinner shows before the background work starts adding songs.
            songs.clear();
            emptyContainer.setVisibility(View.GONE);
            songRecycler.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }

    /**
     * On an Album event, redraws the rows and removes the sticky album from the bus.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSongChange(Album album) {
        // The adapter exists only once LoadSongsTask ends, which can be after registration in
        // onStart, so an early event skips the redraw.
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        // Removing the sticky event keeps it from being delivered again at the next onStart.
        EventBusHelper.getBus().removeStickyEvent(album);
    }
}
