/*
 * Shows the favourite songs from PlaylistManager, read in one go while the view is created, so no
 * spinner or background task is needed. A row tap goes through songHelper, whose listener copies
 * the whole list into the shared AppState queue, marks it as favourites and starts PlayerService.
 * Search filters the adapter on submit. While the fragment is started, an Album event from the bus
 * redraws the rows.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoritesFragment extends Fragment {
    private ArrayList<Song> favorites;
    private FavoritesAdapter favoritesAdapter;
    private ApiHelper songHelper;
    private RecyclerView songRecycler;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private SearchView searchView;
    /**
     * Stored as AppState.queueType when playback starts from favourites.
     */
    private String favoritesType = "fav";
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            if (favoritesAdapter != null) {
                // Filters only on submit while the search view is expanded. Returning true tells
                // SearchView the query was handled.
                if (!searchView.isIconified()) {
                    favoritesAdapter.getFilter().filter(query);
                    favoritesAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Returning false leaves typing to SearchView, so filtering waits for submit.
            return false;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts until onStop, and a sticky Album posted before onStart is delivered
        // as soon as this runs.
        EventBusHelper.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHelper.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items added elsewhere, so the menu holds only this fragment's search item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        PlaylistManager db = new PlaylistManager(getActivity());
        songHelper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String type) {
                // favoritesQueue marks the shared queue as favorites. The queue is filled from the
                // list on show at each tap, since favourites may have changed since the last one.
                AppState.favoritesQueue = true;
                AppState.isOnline = true;
                AppState.queue.clear();
                AppState.queue.addAll(favorites);
                AppState.queueType = favoritesType;
                AppState.queueChanged = true;
                AppState.playPosition = position;
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });
        favorites = new ArrayList<>();
        // The list is read only here, so favourites changed later appear only when the view is
        // created again.
        favorites.addAll(db.getFavoriteSongs());
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        progressBar = rootView.findViewById(R.id.pb_song_by_cat);
        // Loading here is synchronous, so the spinner is hidden at once.
        progressBar.setVisibility(View.GONE);
        songRecycler = rootView.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        songRecycler.setLayoutManager(layoutManager);
        songRecycler.setItemAnimator(new DefaultItemAnimator());
        songRecycler.setHasFixedSize(true);
        // The list does not pass its scrolling on to a scrolling parent.
        songRecycler.setNestedScrollingEnabled(false);
        favoritesAdapter = new FavoritesAdapter(getActivity(), favorites, new AdapterListener() {
            @Override
            public void onListChanged() {
            }

            @Override
            public void onItemClick(int position) {
                // Taps go through songHelper with an empty type. onListChanged does nothing, so
                // the list-or-empty choice below is made once per created view.
                songHelper.handleItemClick(position, "");
            }
        }, "fav");
        songRecycler.setAdapter(favoritesAdapter);

        // With no favourites, the no-data layout is shown without a custom message and with its
        // retry button hidden.
        if (favorites.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            songRecycler.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            songRecycler.setVisibility(View.GONE);
            // Cleared first so the container holds a single error layout.
            emptyContainer.removeAllViews();
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            View tryAgain = layout.findViewById(R.id.btn_empty_try);
            tryAgain.setVisibility(View.GONE);
            emptyContainer.addView(layout);
        }

        setHasOptionsMenu(true);
        return rootView;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSongChange(Album album) {
        // No null check is needed: the adapter is built in onCreateView, which runs before onStart
        // registers the fragment. Removing the sticky event stops it being delivered again at the
        // next onStart.
        favoritesAdapter.notifyDataSetChanged();
        EventBusHelper.getBus().removeStickyEvent(album);
    }
}
