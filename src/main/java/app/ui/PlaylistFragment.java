/*
 * Lists server playlists in a two-column grid, loaded page by page, and filters the loaded entries
 * as the user types in the search box. loadPlaylists runs a PlaylistTask for the current page; its
 * callback appends entries and builds or refreshes the ServerPlaylistAdapter, or shows an error
 * panel. Scrolling near the end loads the next page until an empty page sets noResults, after
 * which scrolling only hides the adapter's footer. A tapped cell reaches the listener given to
 * ApiHelper, which opens SongByServerPlaylistActivity with that playlist.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ServerPlaylistAdapter;
import app.callback.ItemClickListener;
import app.callback.PlaylistCallback;
import app.model.Playlist;
import app.task.PlaylistTask;

import com.lorvatro.production.R;
import com.lorvatro.production.SongByServerPlaylistActivity;
import com.lorvatro.utils.ApiHelper;
import com.lorvatro.utils.EndlessScrollListener;
import com.lorvatro.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class PlaylistFragment extends Fragment {
    private ApiHelper controller;
    private ArrayList<Playlist> playlists;
    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;
    private String errorMessage;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ServerPlaylistAdapter adapter;
    private SearchView searchView;
    /**
     * Next page to request. It starts at 1 and rises by one after each non-empty page.
     */
    private int page = 1;
    /**
     * noResults stops scroll loading after an empty page. reloading switches showResults from
     * building an adapter to refreshing it.
     */
    private Boolean noResults = false, reloading = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);

        controller = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String extra) {
                Intent playlistIntent = new Intent(getActivity(), SongByServerPlaylistActivity.class);
                playlistIntent.putExtra("type", getString(R.string.playlist));
                // The playlist is read from the adapter by position rather than from the playlists
                // list.
                playlistIntent.putExtra("item", adapter.getItem(position));
                startActivity(playlistIntent);
            }
        });

        playlists = new ArrayList<>();

        emptyContainer = view.findViewById(R.id.fl_empty);
        progressBar = view.findViewById(R.id.pb_albums);
        recyclerView = view.findViewById(R.id.rv_albums);
        layoutManager = new GridLayoutManager(getActivity(), 2);

        // full-span items take the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a span count of 2, a full-span item gets 2 spans and fills its row, while
                // each other item gets 1, so two share a row. The adapter is read here only once
                // the grid lays out items, which follows showResults setting it.
                return (adapter.isFullSpanItem(position) ? (layoutManager.getSpanCount()) : 1);
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                controller.handleItemClick(position, "");
            }
        }));

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(final int page, int totalItemsCount) {
                // Once an empty page has arrived, further scrolls only hide the footer instead of
                // requesting.
                if (!noResults) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // Marks pages loaded by scrolling, so showResults refreshes the
                            // existing adapter rather than replacing it.
                            reloading = true;
                            loadPlaylists();
                        }
                    }, 0);
                } else {
                    adapter.hideFooter();
                }
            }
        });

        loadPlaylists();
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Kept in a field because onQueryTextChange checks whether it is iconified.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Filtering is local: each text change filters the playlists already loaded into the adapter.
     * Submit returns false, so the SearchView's default handling runs.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Text changes are ignored before the first page has built the adapter, and while the
            // search view is iconified.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    /**
     * Requests the current page. onStart shows the spinner only while nothing is loaded, so
     * appended pages keep the grid visible. onEnd does nothing once the fragment has no activity.
     */
    private void loadPlaylists() {
        if (controller.isNetworkAvailable()) {
            // Sends the "playlist" action with the current page. The page is also passed as a
            // string argument to execute.
            new PlaylistTask(new PlaylistCallback() {
                @Override
                public void onEnd(String success, String status, String message, ArrayList<Playlist> result) {
                    if (getActivity() != null) {
                        if (success.equals("1")) {
                            // A success of "1" with a status of "-1" means access was refused.
                            // That case shows a dialog and leaves the list untouched.
                            if (status.equals("-1")) {
                                controller.showErrorDialog(getString(R.string.error_unauth_access), message);
                            } else {
                                if (result.size() != 0) {
                                    // Only a non-empty page advances the counter, so failures and
                                    // empty pages leave the next request on the same page.
                                    page = page + 1;
                                    playlists.addAll(result);
                                    showResults();
                                } else {
                                    noResults = true;
                                    errorMessage = getString(R.string.err_no_playlist_found);
                                    // The adapter is still null when the very first page is empty,
                                    // so the call is wrapped and a failure only logged.
                                    try {
                                        adapter.hideFooter();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    showEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        // Runs for every response handled while attached, including errors, so the
                        // spinner never stays up after a reply.
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStart() {
                    if (playlists.size() == 0) {
                        playlists.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, controller.buildRequest("playlist", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute(String.valueOf(page));
        } else {
            // The internet panel appears only when no playlists are loaded. Otherwise the grid
            // stays as it is.
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
        }
    }

    private void showResults() {
        // The first successful page creates the adapter over playlists and reveals the grid
        // through showEmptyState. Later pages only notify the adapter, since the list was extended
        // in place.
        if (!reloading) {
            adapter = new ServerPlaylistAdapter(getActivity(), playlists);
            recyclerView.setAdapter(adapter);
            showEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the grid if any playlists are loaded. Otherwise it rebuilds the error panel with the
     * layout chosen by comparing errorMessage against the three string resources, then sets the
     * message text and a retry button.
     */
    public void showEmptyState() {
        if (playlists.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Old children are removed first, so repeated failures leave a single error view in
            // the container.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = null;
            if (errorMessage.equals(getString(R.string.err_no_playlist_found))) {
                emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyView = inflater.inflate(R.layout.layout_err_server, null);
            }

            ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            (emptyView.findViewById(R.id.btn_empty_try)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry reloads the current page, which may now hold playlists.
                    noResults = false;
                    loadPlaylists();
                }
            });
            emptyContainer.addView(emptyView);
        }
    }
}
