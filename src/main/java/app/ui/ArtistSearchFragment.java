/*
 * Shows artist search results in a three-column grid, fetched page by page from the server. A
 * submitted query is stored in AppState.searchQuery, the paging state is reset and loadArtists
 * runs an ArtistListTask; its callback appends results and either builds the adapter or refreshes
 * it, or shows an error panel. Scrolling near the end requests further pages through
 * EndlessScrollListener, guarded by noResults and loadingMore. A tapped cell goes through
 * ApiHelper.handleItemClick to the listener given in onCreateView, which opens
 * AlbumsByArtistFragment for that artist on top of this one.
 */
package app.ui;

import android.content.Context;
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
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ArtistAdapter;
import app.callback.ArtistListCallback;
import app.callback.ItemClickListener;
import app.model.Artist;
import app.task.ArtistListTask;

import com.lorvatro.production.MainActivity;
import com.lorvatro.production.R;
import com.lorvatro.utils.ApiHelper;
import com.lorvatro.utils.AppState;
import com.lorvatro.utils.EndlessScrollListener;
import com.lorvatro.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class ArtistSearchFragment extends Fragment {
    /**
     * Next page number sent to the server. It starts at 1 and rises by one after each non-empty
     * result, so the first scroll load after one page asks for page 2.
     */
    private int page = 1;
    /**
     * Set once the server returns an empty page. While true, scrolling requests nothing more,
     * until a new search resets it.
     */
    private Boolean noResults = false;
    /**
     * False means the next successful result builds a fresh adapter. True means it only refreshes
     * the existing one, as for pages appended by scrolling.
     */
    private Boolean reloading = false;
    /**
     * Blocks a second scroll-triggered request while one is pending. It is cleared in the result
     * callback, or when there is no connection.
     */
    private Boolean loadingMore = false;
    /**
     * Holds one of three string resources. showEmptyState compares against them to choose which
     * error layout to inflate.
     */
    private String errorMessage;
    private ApiHelper controller;
    private ArrayList<Artist> results;
    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;
    private RecyclerView recyclerView;
    private ArtistAdapter adapter;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves the menu holding only the search item inflated below.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Only a submitted query starts a request. onQueryTextChange returns false, so typing alone
     * leaves the SearchView to its default handling.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {

            if (controller.isNetworkAvailable()) {
                // A new search starts again from page 1 with scroll loading re-enabled, and a
                // fresh adapter is built on its first result.
                page = 1;
                reloading = false;
                noResults = false;
                // Spaces are encoded for the request, so "red moon" is stored as red%20moon. Other
                // characters are kept as typed.
                AppState.searchQuery = query.replace(" ","%20");

                // Emptying the list before loading makes onStart show the spinner, and the old
                // grid clears at once.
                results.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                loadArtists();

            } else {
                // Without a connection the query is not stored and the current results stay on
                // screen.
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            return false;
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);

        controller = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String extra) {
                AlbumsByArtistFragment artistAlbumsFragment = new AlbumsByArtistFragment();
                Bundle data = new Bundle();
                // The position indexes results directly, so it relies on the adapter showing
                // results in the same order with no extra rows.
                data.putSerializable("item", results.get(position));
                artistAlbumsFragment.setArguments(data);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Hiding rather than replacing keeps this fragment and its results alive. Popping
                // the back stack removes the albums fragment and shows this grid again.
                transaction.hide(ArtistSearchFragment.this);
                transaction.add(R.id.fragment, artistAlbumsFragment, getString(R.string.albums));
                transaction.addToBackStack(getString(R.string.albums));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_artist));

        results = new ArrayList<>();

        emptyContainer = view.findViewById(R.id.fl_empty);
        progressBar = view.findViewById(R.id.pb_cat);
        recyclerView = view.findViewById(R.id.rv_cat);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(final int page, int totalItemsCount) {
                // The listener's own page argument is unused; the request uses this fragment's
                // page field. loadingMore is set before posting, so further scroll events do not
                // queue another load while one is pending.
                if (!noResults && !loadingMore) {
                    loadingMore = true;
                    // Posting with zero delay runs the load after the current scroll callback
                    // returns, on this thread's message queue.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            reloading = true;
                            loadArtists();
                        }
                    }, 0);
                }
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                controller.handleItemClick(position, "");
            }
        }));

        // The first page loads as soon as the view exists, using whatever AppState.searchQuery
        // already holds.
        loadArtists();
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Runs one page request for AppState.searchQuery at the current page. onStart shows the
     * spinner only while the list is empty, so appended pages do not hide the grid. onEnd does
     * nothing once the fragment has no activity.
     */
    private void loadArtists() {
        if (controller.isNetworkAvailable()) {
            // Sends the "song_search" action with type "artist", the current page and the query,
            // with the remaining text arguments empty.
            new ArtistListTask(new ArtistListCallback() {
                @Override
                public void onEnd(String success, String status, String message, ArrayList<Artist> result) {
                    if (getActivity() != null) {
                        // A success of "1" with a status of "-1" means access was refused. That
                        // case shows a dialog and changes no list state.
                        if (success.equals("1")) {
                            if (status.equals("-1")) {
                                controller.showErrorDialog(getString(R.string.error_unauth_access), message);
                            } else {
                                if (result.size() != 0) {
                                    // The counter moves only on a non-empty page, so a failed or
                                    // empty response leaves the next request on the same page.
                                    page = page + 1;
                                    results.addAll(result);
                                    showResults();
                                } else {
                                    // An empty page stops further scroll loads. If earlier pages
                                    // exist, showEmptyState keeps the grid visible and the message
                                    // is not shown.
                                    noResults = true;
                                    errorMessage = getString(R.string.err_no_artist_found);
                                    showEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        progressBar.setVisibility(View.GONE);
                        // Cleared for every response handled while attached, so the next scroll
                        // can request again.
                        loadingMore = false;
                    }
                }

                @Override
                public void onStart() {
                    if (results.size() == 0) {
                        results.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, controller.buildRequest("song_search", page, "", "", AppState.searchQuery, "artist", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
        } else {
            // The internet panel appears only when the list is empty. Otherwise the grid stays as
            // it is.
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            loadingMore = false;
        }
    }

    private void showResults() {
        // The first result of a search creates the adapter over results and calls showEmptyState
        // to make the grid visible. Later pages only notify the adapter, because results was
        // already extended in place.
        if (!reloading) {
            adapter = new ArtistAdapter(getActivity(), results);
            recyclerView.setAdapter(adapter);
            showEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With any results present, the grid shows and the error panel hides. Otherwise the panel is
     * rebuilt with the layout matching errorMessage, that message, and a retry button that calls
     * loadArtists again at the current page.
     */
    public void showEmptyState() {
        if (results.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Old children are removed first, so repeated failures leave only one error view in
            // the container.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = null;
            if (errorMessage.equals(getString(R.string.err_no_artist_found))) {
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
                    loadArtists();
                }
            });
            emptyContainer.addView(emptyView);
        }
    }

}
