/*
 * Shows the server's "latest" song list page by page and lets a tapped song start playback through
 * PlayerService. onCreateView requests the first page, and each later page is requested when the
 * EndlessScrollListener calls onLoadMore. Each SongListTask result is appended to songs and shown
 * by one FavoritesAdapter. If AppState's queue was built from this list, the queue is rebuilt to
 * include the new songs. Between onStart and onStop the fragment is registered on the event bus,
 * and an Album event redraws the rows.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.lorvatro.utils.EndlessScrollListener;
import com.lorvatro.utils.EventBusHelper;
import app.task.SongListTask;
import app.adapter.FavoritesAdapter;
import app.listener.AdapterListener;
import app.callback.ItemClickListener;
import app.callback.SongListCallback;
import app.music.model.Playlist;
import app.model.Album;
import app.model.Song;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Pages through the "latest" song list from the API. `songs` holds every page received so far, in
 * arrival order. `queueType` is the tag compared with AppState.queueType to tell whether the shared
 * play queue was built from this list.
 */
public class LatestFragment extends Fragment {


    private ArrayList<Song> songs;
    protected ApiHelper musicApi;
    private FavoritesAdapter songAdapter;
    private CircularProgressBar progressBar;
    protected String queueType = "lat";
    /**
     * Number of the next page to request. It starts at 1 and goes up by one only after a non-empty
     * page is added.
     */
    private int page = 1;
    private String emptyMessage;
    private RecyclerView songRecycler;
    private FrameLayout emptyContainer;
    /**
     * Set when a page comes back with no songs. After that, onLoadMore stops asking for more.
     */
    private Boolean endReached = false;
    /**
     * Stays false for the first load from onCreateView. The first scroll-triggered load sets it to
     * true, and nothing shown here sets it back.
     */
    private Boolean refreshing = false;
    /**
     * Guards against overlapping requests. onLoadMore sets it, and the end of loadSongs clears it.
     */
    private Boolean loading = false;
    private SearchView searchView;


    @Override
    public void onStart() {
        super.onStart();
        // Registering only while started means onSongChange runs only for a visible fragment. Any
        // sticky Album event posted earlier is delivered right after this call.
        EventBusHelper.getBus().register(this);

    }

    @Override
    public void onStop() {
        EventBusHelper.getBus().unregister(this);
        super.onStop();
    }

    /**
     * Starts an async SongListTask for the current page. The callback's onStart shows the spinner,
     * and onEnd merges the result into songs and updates the views. Without a network no task is
     * created, and the error view is shown instead.
     */
    private void loadSongs() {
        if (musicApi.isNetworkAvailable()) {

            new SongListTask(new SongListCallback() {
                @Override
                public void onEnd(String response, String code, String message, ArrayList<Song> songList) {

                    // When getActivity() returns null the whole result is dropped, including the progress
                    // and loading reset below.
                    if (getActivity() != null) {
                        // Any response other than "1" shows the server error view. Code "-1" shows
                        // an error through showErrorDialog and leaves songs and page unchanged.
                        if (response.equals("1")) {
                            if (code.equals("-1")) {
                                musicApi.showErrorDialog(getString(R.string.error_unauth_access), message);
                            } else {
                                if (songList.size() != 0) {
                                    songs.addAll(songList);
                                    // The queue is replaced only on scroll-loaded pages and only
                                    // when the playing queue came from this list. Example: the
                                    // queue holds the 20 songs of page 1, and page 2 brings 20
                                    // more. The queue is cleared and refilled with all 40 songs in
                                    // songs, and a Playlist event is posted to tell subscribers.
                                    if (refreshing && AppState.queueType.equals(queueType)) {
                                        AppState.queue.clear();
                                        AppState.queue.addAll(songs);
                                        try {
                                            EventBusHelper.getBus().post(new Playlist("", "", null));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Example: page 1 succeeds, so page becomes 2, and the next
                                    // scroll asks for page 2. A failed or empty response leaves
                                    // page as it is.
                                    page += 1;
                                    setupAdapter();
                                } else {
                                    // If earlier pages are already shown, updateEmptyView keeps
                                    // the list visible. The empty view with the no-songs message
                                    // appears only when songs is still empty.
                                    endReached = true;
                                    emptyMessage = getString(R.string.err_no_songs_found);
                                    updateEmptyView();
                                }
                            }

                        } else {
                            emptyMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }

                        // Reached on every outcome, and the no-network path clears loading too, so
                        // a failed page can be requested again by scrolling.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

                @Override
                public void onStart() {
                    // The spinner only covers the first load, while nothing is listed. Later pages
                    // arrive without hiding the existing list.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        songRecycler.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, buildRequest(page)).execute();
        } else {
            emptyMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
            loading = false;
        }
    }

    /**
     * The request for one page of this list.
     */
    protected RequestBody buildRequest(int page) {
        // Sends the list name "latest" with the page number, and the other arguments are left
        // blank or null. Because the method is protected, a subclass can override it together with
        // queueType to page through another list with the same flow.
        return musicApi.buildRequest("latest",page,"", "", "", "", "", "", "","", "","", "","", "", "", "",null);
    }

    /**
     * The first call builds the adapter over `songs`. After refreshing is set, only notifyDataSetChanged() is called
     * on the existing adapter, so songAdapter must already exist by then.
     */
    private void setupAdapter() {

        // The first page arrives while refreshing is still false, so the adapter is built here
        // over the songs list itself. Later pages are added to that same list, so only a redraw is
        // needed.
        if (!refreshing) {
            songAdapter = new FavoritesAdapter(getActivity(), songs, new AdapterListener() {
                @Override
                public void onListChanged() {

                }

                @Override
                public void onItemClick(int position) {
                    // The tap is passed to musicApi, which was built in onCreateView with
                    // itemClickListener.
                    musicApi.handleItemClick(position, "");

                }
            }, "online");
            songRecycler.setAdapter(songAdapter);
            updateEmptyView();
        } else {
            songAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Given to ApiHelper in onCreateView. The queue is replaced only when it holds another list.
     * Repeated taps within this list keep the queue and only move playPosition, while the first
     * tap copies all loaded songs and sets queueChanged.
     */
    ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onClick(int position, String actionName) {
            AppState.isOnline = true;
            if (!AppState.queueType.equals(queueType)) {
                AppState.queue.clear();
                AppState.queue.addAll(songs);
                AppState.queueType = queueType;
                AppState.queueChanged = true;
            }
            AppState.playPosition = position;
            Intent intent=new Intent(getActivity(),PlayerService.class);
            // PlayerService reads AppState.playPosition and AppState.queue, which were set just
            // above, when it receives this action.
            intent.setAction("action.ACTION_PLAY");
            getActivity().startService(intent);
        }
    };


    /**
     * Filtering waits until songAdapter exists and is skipped while searchView.isIconified() is true.
     * searchView is assigned in onCreateOptionsMenu, so it must run before onQueryTextChange is called.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {

            if (songAdapter != null) {
                if (!searchView.isIconified()) {
                    songAdapter.getFilter().filter(s);
                    songAdapter.notifyDataSetChanged();
                }
            }

            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }
    };

    /**
     * Shows the recycler whenever any song is loaded. Otherwise it builds an error view chosen by
     * comparing emptyMessage with three strings: no songs, no internet or server error. Each of
     * these has its own layout, and the layout's retry button calls loadSongs again.
     */
    public void updateEmptyView() {
        if (songs.size() > 0) {
            songRecycler.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songRecycler.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);

            // Clears the previous error view, so repeated failures don't stack layouts.
            emptyContainer.removeAllViews();

            View view = null;
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (emptyMessage.equals(getString(R.string.err_no_songs_found))) {
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (emptyMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (emptyMessage.equals(getString(R.string.err_server))) {
                view = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView emptyMsgText = view.findViewById(R.id.tv_empty_msg);
            emptyMsgText.setText(emptyMessage);

            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadSongs();
                }
            });

            emptyContainer.addView(view);
        }

    }

    /**
     * The event is sticky, so one posted while the fragment was stopped is delivered on the next
     * register. Removing it afterwards stops it from being delivered again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSongChange(Album album) {
        try {
            // songAdapter is null until the first page arrives, and the catch absorbs that case.
            songAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBusHelper.getBus().removeStickyEvent(album);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by other screens, so the menu holds only this search item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);
        // Without this call, onCreateOptionsMenu is never called and the search box is never wired
        // up.
        setHasOptionsMenu(true);

        musicApi = new ApiHelper(getActivity(), itemClickListener);

        // A fresh list each time the view is created, so songs is never null when the callbacks
        // run.
        songs = new ArrayList<>();
        progressBar = rootView.findViewById(R.id.pb_latest);
        songRecycler = rootView.findViewById(R.id.rv_latest);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        songRecycler.setLayoutManager(layoutManager);
        songRecycler.setItemAnimator(new DefaultItemAnimator());
        songRecycler.setHasFixedSize(true);
        songRecycler.setNestedScrollingEnabled(false);
        emptyContainer = rootView.findViewById(R.id.fl_empty);

        songRecycler.addOnScrollListener(new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int pageNumber, int totalItems) {
                // The pageNumber and totalItems passed by the listener are ignored. The fragment's
                // own page counter decides what is requested.
                if (!LatestFragment.this.endReached) {
                    if (!LatestFragment.this.loading) {
                        // Set before posting, so further scroll callbacks are ignored until the
                        // request ends.
                        LatestFragment.this.loading = true;
                        // With a zero delay, loadSongs still runs on a later pass of the main loop
                        // rather than inside the scroll callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshing = true;
                                loadSongs();
                            }
                        }, 0);
                    }
                }
            }
        });

        // First load, with refreshing false, so its result builds the adapter.
        loadSongs();

        return rootView;
    }
}
