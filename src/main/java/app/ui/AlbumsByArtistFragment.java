/*
 * Shows one artist's albums in a two-column grid, with a row that opens all of the artist's songs,
 * and pages more albums in from the server as the user scrolls. onCreateView wires the views and
 * listeners and requests page 1. loadAlbums runs an AlbumListTask whose callback appends the
 * results and hands off to showAlbums or showEmptyState. The page, loading, reloading and
 * endReached fields are shared between the scroll listener and that callback. Tapping an album or
 * the all-songs row opens SongByCatActivity, and submitting a search opens AlbumSearchFragment.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvatro.production.R;
import com.lorvatro.production.SongByCatActivity;
import com.lorvatro.utils.ApiHelper;
import com.lorvatro.utils.AppState;
import com.lorvatro.utils.EndlessScrollListener;
import com.lorvatro.utils.RecyclerItemClickListener;

import app.adapter.AlbumsAdapter;
import app.callback.AlbumCallback;
import app.callback.ItemClickListener;
import app.model.Album;
import app.model.Artist;
import app.task.AlbumListTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class AlbumsByArtistFragment extends Fragment {

    private RecyclerView albumList;
    private AlbumsAdapter albumsAdapter;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private GridLayoutManager layoutManager;
    private ApiHelper controller;
    private String errorMessage;
    private ArrayList<Album> albums;
    private LinearLayout allSongsLayout;
    /**
     * Next page to request. It starts at 1 and only moves forward after a page with at least one
     * album, so a failed or retried load asks for the same page again.
     */
    private int page = 1;
    /**
     * endReached stops paging after an empty page, and loading blocks a second request while one
     * is pending. reloading is set by the scroll listener and makes showAlbums refresh the
     * existing adapter instead of building a new one.
     */
    private Boolean endReached = false, reloading = false, loading = false;
    private TextView artistNameView;
    private Artist artist;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //event listeners
        controller = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                switch (type) {
                    case "":
                        intent.putExtra("type", getString(R.string.albums));
                        intent.putExtra("id", albumsAdapter.getItem(position).getId());
                        intent.putExtra("name", albumsAdapter.getItem(position).getName());
                        break;
                    case "all":
                        intent.putExtra("type", getString(R.string.artist));
                        intent.putExtra("id", artist.getId());
                        intent.putExtra("name", artist.getName());
                        break;
                }
                startActivity(intent);
            }
        });

        View fragmentView = inflater.inflate(R.layout.fragment_albums_by_art, container, false);
        albums = new ArrayList<>();
        // The artist is read from the "item" argument that the opening fragment sets, and it must
        // be present because its name is shown below.
        artist = (Artist) getArguments().getSerializable("item");
        progressBar = fragmentView.findViewById(R.id.pb_albums);
        emptyContainer = fragmentView.findViewById(R.id.fl_empty);
        artistNameView = fragmentView.findViewById(R.id.tv_artist);
        allSongsLayout = fragmentView.findViewById(R.id.ll_artist_all_songs);
        albumList = fragmentView.findViewById(R.id.rv_albums);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Footer rows take layoutManager.getSpanCount() spans and each album takes one of the two
                // columns. The lookup only runs once an adapter is set, which happens with the
                // first non-empty page.
                return (albumsAdapter.isFooter(position)) ? layoutManager.getSpanCount() : 1;
            }
        });
        albumList.setNestedScrollingEnabled(false);
        albumList.setLayoutManager(layoutManager);
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setHasFixedSize(true);
        artistNameView.setText(artist.getName());
        allSongsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is not read by the "all" branch, which uses the artist field instead.
                controller.handleItemClick(0, "all");
            }
        });
        albumList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                controller.handleItemClick(position, "");
            }
        }));

        // The page argument of onLoadMore is ignored, and the fragment's own page field decides
        // what is fetched.
        albumList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (endReached == false && loading == false) {
                    // loading is set before the post, so scroll events that arrive during the
                    // delay fail the check above.
                    loading = true;
                    Handler handler = new Handler();
                    // A zero-delay post on this thread's Handler runs loadAlbums on a later pass
                    // of the message loop, outside the scroll callback that triggered it.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            reloading = true;
                            loadAlbums();
                        }
                    }, 0);
                }
            }
        });
        // First load: page is 1 and reloading is false, so a successful result builds the adapter.
        loadAlbums();
        setHasOptionsMenu(true);
        return fragmentView;
    }

    /**
     * Starts one request for the current page, or shows the no-connection state when the network
     * check fails. For example, if page 1 returns 12 albums, page becomes 2 and the grid gets its
     * adapter. A later scroll then fetches page 2 into the same list.
     */
    private void loadAlbums() {
        if (controller.isNetworkAvailable()) {

            AlbumListTask albumListTask = new AlbumListTask(new AlbumCallback() {
                @Override
                public void onEnd(String status, String errorCode, String errorText, ArrayList<Album> resultAlbums) {
                    // Results that arrive while getActivity() returns null are dropped before any view or
                    // field is touched.
                    if (getActivity() == null)
                        return;
                    // A status of "1" means the server answered, and any other status is shown as
                    // a server error. Within that, error code "-1" means unauthorized access and
                    // shows a dialog with the server's text without changing the list.
                    if (status.equals("1")) {
                        if (errorCode.equals("-1")) {
                            controller.showErrorDialog(getString(R.string.error_unauth_access), errorText);
                        } else {
                            if (resultAlbums.size() != 0) {
                                page++;
                                albums.addAll(resultAlbums);
                                showAlbums();
                            } else {
                                // An empty page ends paging for good, so later scrolls make no
                                // more requests. If the very first page is empty there is no
                                // adapter yet, and the exception from hideFooter is caught so
                                // the empty state still shows.
                                endReached = true;
                                // After earlier pages, albums is not empty and showEmptyState
                                // keeps the grid visible, so this message only appears for an
                                // empty first page.
                                errorMessage = getString(R.string.err_no_albums_found);
                                try {
                                    albumsAdapter.hideFooter();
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
                    // Reached on every branch, so the spinner hides and loading clears. The next
                    // scroll or retry can then start a request unless endReached is set.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }

                @Override
                public void onStart() {
                    // Only the first load, while the list is still empty, swaps the grid for the
                    // spinner. Later pages load with the grid left on screen.
                    if (albums.size() == 0) {
                        albums.clear();
                        progressBar.setVisibility(View.VISIBLE);
                        albumList.setVisibility(View.GONE);
                        emptyContainer.setVisibility(View.GONE);
                    }
                }
            }, controller.buildRequest("artist_album_list", page, "", artist.getId(), "", "", "", "", "", "", "", "", "", "", "", "", "", null));
            // The request is built from "artist_album_list", the current page and the artist's id,
            // and execute also receives the page number as a string.
            albumListTask.execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            // Clearing loading lets a later scroll try again.
            loading = false;
        }
    }

    /**
     * The first successful page creates the adapter over albums and brings the grid into view.
     * Later pages, marked by reloading, only notify the adapter that its data changed.
     */
    private void showAlbums() {
        if (reloading == false) {
            albumsAdapter = new AlbumsAdapter(getActivity(), albums, true);
            albumList.setAdapter(albumsAdapter);
            showEmptyState();
        } else {
            albumsAdapter.notifyDataSetChanged();
        }
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Spaces become %20, and the query goes into the shared AppState.searchQuery, because
            // the new fragment is given no arguments.
            AppState.searchQuery = query.replace(" ", "%20");
            Fragment fragment = new AlbumSearchFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hiding this fragment instead of replacing it keeps it and its loaded albums alive.
            // The back-stack entry shows it again on Back.
            transaction.hide(AlbumsByArtistFragment.this);
            transaction.add(R.id.fragment, fragment, getString(R.string.search_albums));
            transaction.addToBackStack(getString(R.string.search_albums));
            transaction.commit();
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves the menu with only what menu_search inflates.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        ((SearchView) (menu.findItem(R.id.menu_search)).getActionView()).setOnQueryTextListener(queryListener);
    }

    /**
     * With no albums loaded, errorMessage picks the error layout to inflate, so it must already
     * hold one of the three messages compared below. removeAllViews keeps repeated calls from
     * stacking error views.
     */
    public void showEmptyState() {
        if (albums.size() > 0) {
            albumList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            albumList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();

            View eView = null;
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Messages are matched against the string resources they were set from, so the same
            // resource ids must be used wherever errorMessage is assigned.
            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
                eView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                eView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                eView = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView errorText = eView.findViewById(R.id.tv_empty_msg);
            errorText.setText(errorMessage);
            eView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry asks again for the current page, which has not advanced because
                    // nothing was loaded.
                    loadAlbums();
                }
            });
            emptyContainer.addView(eView);
        }
    }
}
