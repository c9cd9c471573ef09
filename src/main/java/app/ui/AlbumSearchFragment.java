/*
 * Shows album search results for the query in AppState.searchQuery as a two-column grid that loads
 * one more page when scrolling nears the end. loadAlbums sends a paged "song_search" request of
 * type "album". Its callback appends each non-empty page and advances pageNumber, then either
 * builds the adapter (first page) or refreshes it (later pages). An empty page marks the end, and
 * a server error or no connection fills the empty container with an error layout that has a retry
 * button. Submitting a new query from the action bar search view resets paging and the list, then
 * starts again from page 1.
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
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AlbumsAdapter;
import app.callback.AlbumCallback;
import app.callback.ItemClickListener;
import app.model.Album;
import app.task.AlbumListTask;

import com.lorvatro.production.MainActivity;
import com.lorvatro.production.R;
import com.lorvatro.production.SongByCatActivity;
import com.lorvatro.utils.ApiHelper;
import com.lorvatro.utils.AppState;
import com.lorvatro.utils.EndlessScrollListener;
import com.lorvatro.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class AlbumSearchFragment extends Fragment {

    /**
     * Holds every album loaded for the current query, page after page; it is cleared on each
     * submitted query.
     */
    private ArrayList<Album> albums;
    private RecyclerView albumsList;
    private AlbumsAdapter albumAdapter;
    /**
     * Set before each call to updateEmptyState that can find an empty list; its value picks which
     * error layout is inflated, so it must equal one of the three strings compared there.
     */
    private String errorMessage;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private ApiHelper searchHelper;
    /**
     * endReached stops paging after an empty page; loadingMore tells showAlbums to refresh the
     * existing adapter instead of building one; loadInProgress blocks a second scroll-triggered
     * load until the current one ends.
     */
    private Boolean endReached = false, loadingMore = false, loadInProgress = false;
    /**
     * Page to request next: it starts at 1 and goes up by one after each non-empty page, e.g.
     * after pages 1 and 2 have loaded it is 3.
     */
    private int pageNumber = 1;


    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to the SearchView's default handling, so searches run
            // only on submit.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            if (searchHelper.isNetworkAvailable()) {
                //Clearing previous results
                pageNumber = 1;
                // loadingMore false makes showAlbums build a fresh adapter for the first page of
                // the new query, and endReached false lets scrolling fetch further pages again.
                loadingMore = false;
                endReached = false;
                // Only spaces are encoded, e.g. "red hot" becomes "red%20hot"; the value is stored
                // globally and read by loadAlbums when it builds the request.
                AppState.searchQuery = query.replace(" ", "%20");
                // Emptying the list first makes onStart see size 0 and show the progress bar, and
                // the adapter is notified so the grid stops showing old rows.
                albums.clear();
                if (albumAdapter != null) {
                    albumAdapter.notifyDataSetChanged();
                }
                loadAlbums();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            // True marks the submit as handled by this listener.
            return true;
        }

    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);

        // Opens SongByCatActivity for the album at the clicked position, read from the adapter;
        // the type argument is not used here.
        searchHelper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                intent.putExtra("type", getString(R.string.albums));
                intent.putExtra("id", albumAdapter.getItem(position).getId());
                intent.putExtra("name", albumAdapter.getItem(position).getName());
                startActivity(intent);
            }

        });

        //Setting Title in the actionbar
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_albums));

        //Setting Lists
        albums = new ArrayList<>();

        emptyContainer = rootView.findViewById(R.id.fl_empty);
        progressBar = rootView.findViewById(R.id.pb_albums);

        //Album List Init
        albumsList = rootView.findViewById(R.id.rv_albums);
        int spanCount = 2;
        GridLayoutManager glm = new GridLayoutManager(getActivity(), spanCount);

        albumsList.setLayoutManager(glm);
        albumsList.setItemAnimator(new DefaultItemAnimator());
        albumsList.setHasFixedSize(true);
        //Scroll Attachment
        albumsList.addOnScrollListener(new EndlessScrollListener(glm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Scroll callbacks fire repeatedly. This flag is set here and cleared in onEnd, or
                // when there is no connection, so only one page is requested at a time.
                if (!endReached && !loadInProgress) {
                    loadInProgress = true;
                    // Posting with zero delay runs loadAlbums on a later turn of the main thread's
                    // message loop, after this scroll callback has returned.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Routes the result through the notifyDataSetChanged branch of
                            // showAlbums.
                            loadingMore = true;
                            loadAlbums();
                        }
                    }, 0);
                }
            }
        });

        // Clicks on Item
        albumsList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // An empty type is passed; the album listener above does not look at type.
                searchHelper.handleItemClick(position, "");
            }
        }));

        // The first load uses whatever query AppState holds when the view is created, e.g. one
        // stored by SearchFragment before it opened this screen.
        loadAlbums();

        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Offline, no request is sent: the internet error layout is shown and loadInProgress is
     * cleared so a later scroll can try again.
     */
    private void loadAlbums() {
        if (searchHelper.isNetworkAvailable()) {
            // The request carries the current pageNumber and query with type "album"; the task
            // reports through onStart and onEnd.
            new AlbumListTask(new AlbumCallback() {
                @Override
                public void onEnd(String status, String code, String msg, ArrayList<Album> resultAlbums) {
                    // The result is dropped if the fragment has left its activity, since getString
                    // and the views need it attached.
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            // A code of "-1" inside a status "1" response is treated as an
                            // unauthorized session, not as album data.
                            if (code.equals("-1")) {
                                searchHelper.showErrorDialog(getString(R.string.error_unauth_access), msg);
                            } else {

                                // A non-empty page is appended and the next page number prepared;
                                // if, say, page 2 comes back empty, endReached turns true and
                                // later scroll events request nothing.
                                if (resultAlbums.size() != 0) {
                                    pageNumber++;
                                    albums.addAll(resultAlbums);
                                    showAlbums();
                                } else {
                                    endReached = true;
                                    errorMessage = getString(R.string.err_no_albums_found);
                                    // albumAdapter is still null when the very first page is
                                    // empty, because it is only created in showAlbums; the catch
                                    // absorbs that case.
                                    try {
                                        albumAdapter.hideFooter();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // With albums already loaded this keeps the grid shown; with
                                    // none it shows the no-albums layout.
                                    updateEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();

                        }
                        // Reached for every response while attached, so the spinner hides and the
                        // next scroll load is allowed.
                        progressBar.setVisibility(View.GONE);
                        loadInProgress = false;
                    }
                }

                @Override
                public void onStart() {
                    // Only a load into an empty list swaps the screen to the spinner; a load-more
                    // keeps the grid visible.
                    if (albums.size() == 0) {
                        //Clearing Previous List before add new items
                        albums.clear();
                        emptyContainer.setVisibility(View.GONE);
                        albumsList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, searchHelper.buildRequest("song_search", pageNumber,
                    "", "", AppState.searchQuery, "album",
                    "", "", "", "", "",
                    "", "", "", "",
                    "", "", null)).execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            loadInProgress = false;
        }
    }

    private void showAlbums() {
        // loadingMore is false for the first page of a query, so a new adapter is attached and the
        // empty state updated; later pages only refresh the adapter already in place.
        if (!loadingMore) {
            albumAdapter = new AlbumsAdapter(getActivity(), albums, true);
            albumsList.setAdapter(albumAdapter);
            updateEmptyState();
        } else {
            albumAdapter.notifyDataSetChanged();
        }
    }


    /**
     * With albums, shows the grid; with none, replaces the empty container's content with an error
     * layout chosen by errorMessage, whose retry button runs loadAlbums again.
     */
    public void updateEmptyState() {
        if (albums.size() > 0) {
            //Show Layout
            albumsList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            //Hide Layout
            albumsList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Removing the old views first keeps a single error layout in the container across
            // repeated failures.
            emptyContainer.removeAllViews();

            LayoutInflater factory = (LayoutInflater) getActivity().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View newView = null;
            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
                newView = factory.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                newView = factory.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                newView = factory.inflate(R.layout.layout_err_server, null);
            }
            TextView tv = newView.findViewById(R.id.tv_empty_msg);
            tv.setText(errorMessage);

            newView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadAlbums();
                }
            });
            emptyContainer.addView(newView);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already in the menu, so only the search menu's items show
        // while this fragment is active.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // The search item shows as an action when there is room and expands into a collapsible
        // search view.
        MenuItemCompat.setShowAsAction(searchItem,
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // Submitted queries go to queryListener, which restarts paging.
        searchView.setOnQueryTextListener(queryListener);
    }

}
