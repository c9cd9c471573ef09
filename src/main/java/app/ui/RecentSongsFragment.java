/*
 * Shows recently played songs in a vertical list with search. onCreateView starts a background
 * read of up to AppState.recentLimit songs from PlaylistManager and binds a FavoritesAdapter when
 * the read finishes. Tapping a row copies the whole list into the shared AppState queue with the
 * tapped index and sends a play action to PlayerService. Between onStart and onStop the fragment
 * is registered on the event bus, and each Album event redraws the rows.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.lorvatro.utils.ApiHelper;
import com.lorvatro.utils.AppState;
import com.lorvatro.utils.EventBusHelper;
import com.lorvatro.utils.PlaylistManager;

import app.adapter.FavoritesAdapter;
import app.listener.AdapterListener;
import app.callback.ItemClickListener;
import app.model.Album;
import app.model.Song;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecentSongsFragment extends Fragment {

    private RecyclerView recentList;
    private FrameLayout emptyView;
    private FavoritesAdapter adapter;
    /**
     * Filled once by the background read. Rows are shown from it, and each tap copies it into the
     * play queue.
     */
    private ArrayList<Song> recentSongs;
    /**
     * This value is stored in AppState.queueType and tells whether the shared play queue was last
     * filled from this page.
     */
    private String source = "recent";
    private SearchView searchView;
    private ApiHelper itemHelper;
    private PlaylistManager playlistManager;

    public RecentSongsFragment() {
        // Required empty public constructor
    }


    // Registers this fragment for events
    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so events reach this fragment only
        // while it is started; a sticky event posted meanwhile is delivered when it registers
        // again.
        EventBusHelper.getBus().register(this);
    }

    // Unregisters this fragment from events
    @Override
    public void onStop() {
        EventBusHelper.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent_songs, container, false);
        setHasOptionsMenu(true);
        playlistManager = new PlaylistManager(getActivity());

        itemHelper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String type) {
                // Each tap sets these shared flags together with the queue fields below, and
                // PlayerService handles the play action sent at the end.
                AppState.playRequested = true;
                AppState.isOnline = true;
                // The queue is filled from the list on show at each tap, since it may have been
                // read again since the last one.
                AppState.queue.clear();
                AppState.queue.addAll(recentSongs);
                AppState.queueType = source;
                AppState.queueChanged = true;
                // The tapped index becomes the start point in the copied list; tapping the third
                // row plays queue entry 2.
                AppState.playPosition = position;
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);

            }
        });

        // Created empty here and filled on the background thread; until onPostExecute runs, the
        // page shows no adapter.
        recentSongs = new ArrayList<>();
        emptyView = view.findViewById(R.id.fl_empty);
        recentList = view.findViewById(R.id.rv_recent);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recentList.setLayoutManager(layoutManager);
        recentList.setItemAnimator(new DefaultItemAnimator());
        recentList.setHasFixedSize(true);
        recentList.setNestedScrollingEnabled(false);
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                // The limit comes from AppState.recentLimit at the moment the read runs.
                recentSongs.addAll(playlistManager.getRecentSongs(true, AppState.recentLimit));
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // When getActivity() returns null, no adapter is bound.
                if (getActivity() != null) {
                    // onListChanged is left empty, so changes made inside the adapter do not
                    // refresh the empty view; clicks go through itemHelper with an empty type
                    // string.
                    adapter = new FavoritesAdapter(getActivity(), recentSongs, new AdapterListener() {
                        @Override
                        public void onListChanged() {
                        }

                        @Override
                        public void onItemClick(int position) {
                            itemHelper.handleItemClick(position, "");
                        }
                    }, "online");
                    recentList.setAdapter(adapter);
                    updateEmptyState();
                }
                super.onPostExecute(s);
            }
        }.execute();

        return view;
    }

    /**
     * Shows the list when there is at least one song. Otherwise it replaces the empty view's
     * children with a fresh no-data layout and hides its retry button, so repeated calls do not
     * stack copies.
     */
    public void updateEmptyState() {
        // The no-data layout keeps its default message text here.
        if (recentSongs.size() > 0) {
            recentList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recentList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View noDataView = inflater.inflate(R.layout.layout_err_nodata, null);
            View button = noDataView.findViewById(R.id.btn_empty_try);
            button.setVisibility(View.GONE);
            emptyView.addView(noDataView);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Delivered on the main thread; being sticky, an Album posted before registration still
     * arrives when onStart registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSongChange(Album album) {
        // adapter is still null until the background read has finished.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Removing the sticky event stops it from being delivered again at the next registration.
        EventBusHelper.getBus().removeStickyEvent(album);
    }

    /**
     * Created with the fragment, but it works only once searchView has been set in
     * onCreateOptionsMenu.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering waits until the adapter exists and is skipped while searchView.isIconified() is
            // true. Returning true marks the change as handled.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to SearchView's default action.
            return false;
        }
    };
}
