/*
 * Loads albums page by page through AlbumListTask into a two-column grid. Each non-empty page is
 * appended to albums and advances page. An EndlessScrollListener requests further pages, guarded
 * by loading and noResults. The first load builds the adapter, and later loads only notify it.
 * When no albums are held, updateEmptyView inflates an error panel chosen by errorMessage, with a
 * retry button that calls loadAlbums again. Submitting a search stores the query in
 * AppState.searchQuery and shows AlbumSearchFragment over this fragment on the back stack.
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AlbumsAdapter;
import app.callback.AlbumCallback;
import app.callback.ItemClickListener;
import app.model.Album;
import app.task.AlbumListTask;

import com.lorvatro.production.R;
import com.lorvatro.production.SongByCatActivity;
import com.lorvatro.utils.ApiHelper;
import com.lorvatro.utils.AppState;
import com.lorvatro.utils.EndlessScrollListener;
import com.lorvatro.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Paged grid of albums with a search action in the menu.
 */
public class AlbumsFragment extends Fragment {

    /**
     * Next page to request; it starts at 1 and increases only when a page returns at least one
     * album.
     */
    private int page = 1;
    /**
     * Set once a page returns no albums; after that onLoadMore requests nothing more, and no code
     * in this class resets it.
     */
    private Boolean noResults = false;
    /**
     * False only until the first scroll-triggered load; while false, showAlbums builds a new
     * adapter, afterwards it calls adapter.notifyDataSetChanged() on the existing one.
     */
    private Boolean refreshing = false;
    /**
     * Guards against overlapping page requests; set in onLoadMore, cleared in onEnd or when there
     * is no connection.
     */
    private Boolean loading = false;

    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    private FrameLayout emptyLayout;

    private ArrayList<Album> albums;
    /**
     * Holds one of three string resources; updateEmptyView picks the error layout by comparing
     * against them.
     */
    private String errorMessage;
    private GridLayoutManager layoutManager;
    private AlbumsAdapter adapter;

    /**
     * Created in onCreateView before the first loadAlbums call, which depends on it for the
     * network check and request building.
     */
    private ApiHelper helper;

    public AlbumsFragment() {
    }

    /**
     * Requests the current page; a missing connection shows the internet error and clears loading,
     * so a later scroll or the retry button can try again.
     */
    private void loadAlbums() {
        if (helper.isNetworkAvailable()) {
            AlbumListTask albumListTask = new AlbumListTask(new AlbumCallback() {

                @Override
                public void onStart() {
                    // The spinner replaces the grid only while nothing has been loaded; later
                    // pages load with the grid still visible.
                    if (albums.size() == 0) {
                        albums.clear();
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String result, String status, String message, ArrayList<Album> items) {
                    // If the fragment is no longer attached when the task ends, the result is
                    // dropped.
                    if (getActivity() != null) {
                        if (result.equals("1")) {
                            // A server status of "-1" shows the unauthorized-access dialog with
                            // the server message and adds no albums.
                            if (status.equals("-1")) {
                                helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            } else {
                                // Example: page 1 returns 10 albums, so page becomes 2, albums
                                // holds 10 and showAlbums displays them; the next scroll then
                                // requests page 2.
                                if (items.size() != 0) {
                                    page = page + 1;
                                    albums.addAll(items);
                                    showAlbums();
                                } else {
                                    noResults = true;
                                    errorMessage = getString(R.string.err_no_albums_found);
                                    try {
                                        // When the very first page is empty, no adapter exists
                                        // yet, so this call throws and the exception is caught.
                                        adapter.hideFooter();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    updateEmptyView();
                                }
                            }
                        } else {
                            // Any failed request or parse maps to the server error panel; if
                            // albums are already shown, updateEmptyView leaves the grid visible.
                            errorMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }
                        // Spinner and loading are reset on every attached outcome, success or
                        // failure.
                        progressBar.setVisibility(View.GONE);
                        loading = false;

                    }
                }
            }, helper.buildRequest("album_list", page, "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", null));
            albumListTask.execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
            loading = false;
        }
    }

    private void showAlbums() {
        if (!refreshing) {
            adapter = new AlbumsAdapter(getActivity(), albums, Boolean.TRUE);
            recyclerView.setAdapter(adapter);
            updateEmptyView();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the grid whenever albums holds anything; otherwise it rebuilds the empty panel from
     * errorMessage.
     */
    public void updateEmptyView() {
        if (albums.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // Old children are removed first, so repeated failures leave only one error panel.
            emptyLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View layout = null;
            // errorMessage has to equal one of these three strings for a layout to be chosen; each
            // load path sets it before calling here.
            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
                layout = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                layout = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                layout = inflater.inflate(R.layout.layout_err_server, null);
            }
            ((TextView) layout.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            layout.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Retries with the current page value and the current refreshing mode.
                    loadAlbums();
                }
            });
            emptyLayout.addView(layout);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already in the menu so only the search item from menu_search remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM
                        | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String query) {
            // Returning false leaves typing to the default behaviour; only submitting starts a
            // search.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Spaces become %20 before the query is stored in AppState.searchQuery, e.g. "old
            // songs" to "old%20songs".
            AppState.searchQuery = query.replace(" ", "%20");
            AlbumSearchFragment fragment = new AlbumSearchFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // This fragment is hidden rather than replaced, so its loaded albums stay in memory;
            // popping the back stack removes the search fragment and shows this one again.
            transaction.hide(AlbumsFragment.this);
            transaction.add(R.id.fragment, fragment, getString(R.string.search_albums));
            transaction.addToBackStack(getString(R.string.search_albums));
            transaction.commit();
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);

        // A click opens SongByCatActivity for the album at that adapter position, passing the
        // albums type, the album id and the album name as extras.
        helper = new ApiHelper(getActivity(), new ItemClickListener() {

            @Override
            public void onClick(int position, String from) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                intent.putExtra("type", getString(R.string.albums));
                intent.putExtra("id", adapter.getItem(position).getId());
                intent.putExtra("name", adapter.getItem(position).getName());
                startActivity(intent);
            }
        });

        // Created before loadAlbums runs, since onStart and updateEmptyView read its size.
        albums = new ArrayList<>();

        progressBar = rootView.findViewById(R.id.pb_albums);
        emptyLayout = rootView.findViewById(R.id.fl_empty);
        recyclerView = rootView.findViewById(R.id.rv_albums);

        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items fill one of the 2 columns; the footer position takes layoutManager.getSpanCount()
                // spans.
                return adapter.isFooter(position) ? layoutManager.getSpanCount() : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Clicks are routed through helper with an empty from value.
                helper.handleItemClick(position, "");
            }
        }));

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The listener's own page argument is ignored; the page field decides what is
                // requested.
                if (!noResults && !loading) {
                    loading = true;
                    // A zero-delay post runs the load on a later pass of the main thread's message
                    // loop rather than inside the scroll callback itself.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Set before the load so that showAlbums updates the existing adapter
                            // instead of replacing it and resetting the grid.
                            refreshing = true;
                            loadAlbums();
                        }
                    }, 0);
                }
            }
        });

        // First page request; refreshing is still false here, so its albums create the adapter.
        loadAlbums();

        setHasOptionsMenu(true);

        return rootView;
    }
}
