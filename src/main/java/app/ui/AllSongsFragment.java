package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvatro.production.PlayerService;
import com.lorvatro.production.R;
import com.lorvatro.production.SongByCatActivity;
import com.lorvatro.utils.ApiHelper;
import com.lorvatro.utils.AppState;
import com.lorvatro.utils.EndlessScrollListener;
import com.lorvatro.utils.EventBusHelper;

import app.adapter.FavoritesAdapter;
import app.callback.SongListCallback;
import app.listener.AdapterListener;
import app.model.Album;
import app.model.Song;
import app.task.SongListTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Pages through the "all_songs" list from the API as LatestFragment does with "latest"; a tap plays
 * the list from that song. SongSearchFragment pages through song search results the same way.
 */
public class AllSongsFragment extends Fragment {

    private ArrayList<Song> songs;
    protected ApiHelper musicApi;
    private FavoritesAdapter songAdapter;
    private CircularProgressBar progressBar;
    private RecyclerView songRecycler;
    private FrameLayout emptyContainer;
    private SearchView searchView;
    /**
     * Compared with AppState.queueType to tell whether the play queue was built from this list.
     */
    protected String sortType = "all";
    private int page = 1;
    private Boolean endReached = false;
    private Boolean loading = false;

    @Override
    public void onStart() {
        super.onStart();
        EventBusHelper.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHelper.getBus().unregister(this);
        super.onStop();
    }

    protected RequestBody buildRequest(int page) {
        return musicApi.buildRequest("all_songs", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null);
    }

    /**
     * Requests the next page; a failed page is asked for again on the next scroll or retry.
     */
    private void loadSongs() {
        if (!musicApi.isNetworkAvailable()) {
            loading = false;
            showEmpty(getString(R.string.err_internet_not_conn), R.layout.layout_err_internet);
            return;
        }
        new SongListTask(new SongListCallback() {
            @Override
            public void onStart() {
                if (songs.size() == 0) {
                    emptyContainer.setVisibility(View.GONE);
                    songRecycler.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onEnd(String status, String code, String message, ArrayList<Song> songList) {
                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                loading = false;
                if (!status.equals("1")) {
                    showEmpty(getString(R.string.err_server), R.layout.layout_err_server);
                } else if (code.equals("-1")) {
                    musicApi.showErrorDialog(getString(R.string.error_unauth_access), message);
                } else if (songList.size() == 0) {
                    endReached = true;
                    showEmpty(getString(R.string.err_no_songs_found), R.layout.layout_err_nodata);
                } else {
                    songs.addAll(songList);
                    // Later pages extend the queue when it is this list, so it keeps all songs in order.
                    if (page > 1 && AppState.queueType.equals(sortType)) {
                        AppState.queue.clear();
                        AppState.queue.addAll(songs);
                    }
                    page += 1;
                    songAdapter.notifyDataSetChanged();
                    songRecycler.setVisibility(View.VISIBLE);
                    emptyContainer.setVisibility(View.GONE);
                }
            }
        }, buildRequest(page)).execute();
    }

    /**
     * Shows the message in place of the list while nothing has loaded; retry loads again.
     */
    private void showEmpty(String message, int layout) {
        if (songs.size() == 0) {
            SongByCatActivity.showEmpty(songRecycler, emptyContainer, message, layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadSongs();
                }
            });
        }
    }

    /**
     * The queue is rebuilt only when it came from another list; then the tapped song plays.
     */
    private void play(int position) {
        AppState.isOnline = true;
        if (!AppState.queueType.equals(sortType)) {
            AppState.queue.clear();
            AppState.queue.addAll(songs);
            AppState.queueType = sortType;
            AppState.queueChanged = true;
        }
        AppState.playPosition = position;
        Intent intent = new Intent(getActivity(), PlayerService.class);
        intent.setAction("action.ACTION_PLAY");
        getActivity().startService(intent);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            if (!searchView.isIconified()) {
                songAdapter.getFilter().filter(s);
                songAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }
    };

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album album) {
        songAdapter.notifyDataSetChanged();
        EventBusHelper.getBus().removeStickyEvent(album);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);
        setHasOptionsMenu(true);
        musicApi = new ApiHelper(getActivity());
        songs = new ArrayList<>();
        progressBar = rootView.findViewById(R.id.pb_latest);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        songRecycler = rootView.findViewById(R.id.rv_latest);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        songRecycler.setLayoutManager(layoutManager);
        songRecycler.setItemAnimator(new DefaultItemAnimator());
        songAdapter = new FavoritesAdapter(getActivity(), songs, new AdapterListener() {
            @Override
            public void onItemClick(int position) {
                play(position);
            }

            @Override
            public void onListChanged() {
            }
        }, "online");
        songRecycler.setAdapter(songAdapter);
        songRecycler.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int pageNumber, int totalItems) {
                if (!endReached && !loading) {
                    loading = true;
                    // Posted, so the load starts after the scroll callback returns.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            loadSongs();
                        }
                    });
                }
            }
        });
        loadSongs();
        return rootView;
    }
}
