/*
 * Runs one combined search for the query in AppState.searchQuery and shows its songs, artists and
 * albums in three horizontal lists, each with a count and a link to a fuller search screen.
 * loadSearchResults sends a single page-1 "song_search" request with no type, and its callback
 * appends the three result lists, sets the counts and builds fresh adapters through
 * showSearchResults. updateEmptyState then shows only the sections that have items, or an error
 * layout with a retry button when all three are empty. A query submitted from the action bar
 * clears the lists and searches again; tapping a song replaces the global play queue and starts
 * the player service.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AlbumResultsAdapter;
import app.adapter.ArtistResultsAdapter;
import app.adapter.SongResultsAdapter;
import app.listener.AdapterListener;
import app.callback.ItemClickListener;
import app.callback.SearchCallback;
import app.model.Album;
import app.model.Artist;
import app.model.Song;
import app.task.SearchTask;

import com.lorvatro.production.MainActivity;
import com.lorvatro.production.PlayerService;
import com.lorvatro.production.R;
import com.lorvatro.production.SongByCatActivity;
import com.lorvatro.utils.ApiHelper;
import com.lorvatro.utils.AppState;
import com.lorvatro.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class SearchFragment extends Fragment {

    /**
     * Created in onCreateView and used for the connection check, request building, banner ads and
     * handleItemClick.
     */
    private ApiHelper searchHelper;
    /**
     * Result lists for the current query; showSearchResults hands them to the adapters and
     * updateEmptyState decides what to show from their sizes.
     */
    private ArrayList<Song> songs;
    private ArrayList<Artist> artists;
    private ArrayList<Album> albums;
    private RecyclerView songsList, artistsList, albumsList;
    private SongResultsAdapter songAdapter;
    private ArtistResultsAdapter artistAdapter;
    private AlbumResultsAdapter albumAdapter;
    private LinearLayout songsSection, artistsSection, albumsSection, searchResultsLayout;
    /**
     * The count views show each list's size in parentheses; the link views open the song, artist
     * or album search screens.
     */
    private TextView artistsCountText, albumsCountText, songsCountText, artistsMoreLink, songsAllLink, albumsMoreLink;
    private FrameLayout emptyContainer;
    /**
     * Chooses which error layout updateEmptyState inflates; it must equal one of the three strings
     * compared there whenever all lists are empty.
     */
    private String errorMessage;
    private CircularProgressBar progressBar;
    private SearchView searchView;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false means typing alone never searches; only a submit does.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            if (searchHelper.isNetworkAvailable()) {
                //Clearing previous results
                AppState.searchQuery = query.replace(" ", "%20");
                // All three lists are emptied here because onStart clears only songs; without
                // this, new artists and albums would be appended after the old ones.
                songs.clear();
                artists.clear();
                albums.clear();
                // Adapters exist only after a first successful result, hence the null checks.
                if (songAdapter != null) {
                    songAdapter.notifyDataSetChanged();
                }
                if (albumAdapter != null) {
                    albumAdapter.notifyDataSetChanged();
                }
                if (artistAdapter != null) {
                    artistAdapter.notifyDataSetChanged();
                }
                loadSearchResults();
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

        View rootView = inflater.inflate(R.layout.activity_search, container, false);

        searchHelper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String type) {
                // type must equal the artist or albums string passed by the item touch
                // listeners below. Any other value starts the activity without extras. position
                // indexes the list of the matching type.
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                if (type.equals(getString(R.string.artist))) {
                    intent.putExtra("type", getString(R.string.artist));
                    intent.putExtra("id", artists.get(position).getId());
                    intent.putExtra("name", artists.get(position).getName());
                } else if (type.equals(getString(R.string.albums))) {
                    intent.putExtra("type", getString(R.string.albums));
                    intent.putExtra("id", albums.get(position).getId());
                    intent.putExtra("name", albums.get(position).getName());
                }
                startActivity(intent);
            }

        });

        //Setting Title in the actionbar
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search));

        //Setting Lists
        songs = new ArrayList<>();
        artists = new ArrayList<>();
        albums = new ArrayList<>();

        // Two banner containers, each filled by the helper.
        LinearLayout adContainer = rootView.findViewById(R.id.ll_adView),
                adContainer2 = rootView.findViewById(R.id.ll_adView2);

        searchHelper.showBannerAd(adContainer);
        searchHelper.showBannerAd(adContainer2);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        progressBar = rootView.findViewById(R.id.pb_search);

        //Artist List Init
        artistsList = rootView.findViewById(R.id.rv_search_artist);
        // Each RecyclerView gets its own LinearLayoutManager because a layout manager can be
        // attached to only one RecyclerView at a time; the variable is reused for the next list.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        artistsList.setLayoutManager(layoutManager);
        artistsList.setItemAnimator(new DefaultItemAnimator());
        artistsList.setHasFixedSize(true);

        //Album List Init
        albumsList = rootView.findViewById(R.id.rv_search_albums);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        albumsList.setLayoutManager(layoutManager);
        albumsList.setItemAnimator(new DefaultItemAnimator());
        albumsList.setHasFixedSize(true);

        //Song List Init
        songsList = rootView.findViewById(R.id.rv_search_songs);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        songsList.setLayoutManager(layoutManager);
        songsList.setItemAnimator(new DefaultItemAnimator());
        songsList.setHasFixedSize(true);

        //Search Section
        searchResultsLayout = rootView.findViewById(R.id.ll_search);
        songsSection = rootView.findViewById(R.id.ll_search_song);
        artistsSection = rootView.findViewById(R.id.ll_search_artist);
        albumsSection = rootView.findViewById(R.id.ll_search_albums);
        artistsCountText = rootView.findViewById(R.id.tv_search_artist_tot);
        albumsCountText = rootView.findViewById(R.id.tv_search_albums_tot);
        songsCountText = rootView.findViewById(R.id.tv_search_songs_tot);
        artistsMoreLink = rootView.findViewById(R.id.tv_search_artist);
        songsAllLink = rootView.findViewById(R.id.tv_search_songs_all);
        albumsMoreLink = rootView.findViewById(R.id.tv_search_albums);

        // Clicks on Item
        artistsList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                searchHelper.handleItemClick(position, getString(R.string.artist));
            }
        }));

        albumsList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                searchHelper.handleItemClick(position, getString(R.string.albums));
            }
        }));

        //On Clicks on Action Button
        songsAllLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SongSearchFragment fragment = new SongSearchFragment();
                FragmentTransaction trx = getFragmentManager().beginTransaction();
                trx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                trx.hide(SearchFragment.this);
                trx.add(R.id.fragment, fragment, getString(R.string.search_songs));
                trx.addToBackStack(getString(R.string.search_songs));
                trx.commit();
            }
        });

        // Same pattern as the songs link, adding ArtistSearchFragment under the search_artist tag.
        artistsMoreLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArtistSearchFragment fragment = new ArtistSearchFragment();
                FragmentTransaction trx = getFragmentManager().beginTransaction();
                trx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                trx.hide(SearchFragment.this);
                trx.add(R.id.fragment, fragment, getString(R.string.search_artist));
                trx.addToBackStack(getString(R.string.search_artist));
                trx.commit();
            }
        });


        // Same pattern for albums; AlbumSearchFragment starts by loading pages for the query
        // stored in AppState.
        albumsMoreLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumSearchFragment fragment = new AlbumSearchFragment();
                FragmentTransaction trx = getFragmentManager().beginTransaction();
                trx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                trx.hide(SearchFragment.this);
                trx.add(R.id.fragment, fragment, getString(R.string.search_albums));
                trx.addToBackStack(getString(R.string.search_albums));
                trx.commit();
            }
        });

        // The initial search uses whatever query AppState holds when the view is created.
        loadSearchResults();

        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Offline, no request is sent and the internet error layout is shown; otherwise one page-1
     * request with an empty type is sent and its callback receives songs, artists and albums
     * together.
     */
    private void loadSearchResults() {
        if (searchHelper.isNetworkAvailable()) {
            new SearchTask(new SearchCallback() {
                @Override
                public void onEnd(String status, ArrayList<Song> resultSongs, ArrayList<Artist> resultArtists, ArrayList<Album> resultAlbums) {
                    // Results are dropped if the fragment is no longer attached, since getString
                    // and the views need the activity.
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            // Set before showing so that, if all three lists come back empty,
                            // updateEmptyState picks the no-data layout.
                            errorMessage = getString(R.string.err_no_data_found);
                            songs.addAll(resultSongs);
                            artists.addAll(resultArtists);
                            albums.addAll(resultAlbums);

                            // Counts are taken after appending, e.g. 4 albums show as "(4)".
                            albumsCountText.setText("(" + albums.size() + ")");
                            artistsCountText.setText("(" + artists.size() + ")");
                            songsCountText.setText("(" + songs.size() + ")");
                            showSearchResults();

                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                    }
                    // Runs whether or not the fragment is attached, so the spinner is hidden after
                    // every response.
                    progressBar.setVisibility(View.GONE);

                }

                @Override
                public void onStart() {
                    // Hides both the results and the error views and shows the spinner while the
                    // request runs.
                    songs.clear();
                    emptyContainer.setVisibility(View.GONE);
                    searchResultsLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);

                }
            }, searchHelper.buildRequest("song_search", 1,
                    "", "", AppState.searchQuery, "",
                    "", "", "", "", "",
                    "", "", "", "",
                    "", "", null)).execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();

        }
    }

    /**
     * Builds new adapters over the current lists each time results arrive, then updates which
     * sections are visible.
     */
    private void showSearchResults() {
        songAdapter = new SongResultsAdapter(getActivity(), songs, new AdapterListener() {
            @Override
            public void onListChanged() {

            }

            @Override
            public void onItemClick(int songPos) {
                //set song list state
                AppState.songListActive = true;
                // The queue is replaced, not appended to: every song in this result list goes in,
                // tagged "search", and queueChanged flags the switch; playPosition is the tapped
                // song's index in songs, which matches its index in the queue just filled.
                AppState.isOnline = true;
                // add all songs in the list, under this list's own tag
                AppState.queue.clear();
                AppState.queueType = "search";
                AppState.queue.addAll(songs);
                AppState.queueChanged = true;
                // set current song to be played
                AppState.playPosition = songPos;
                // start service
                Intent serviceIntent = new Intent(getActivity(), PlayerService.class);
                // All the global play state is set before the play action is sent to
                // PlayerService.
                serviceIntent.setAction("action.ACTION_PLAY");
                getActivity().startService(serviceIntent);
            }
        });
        songsList.setAdapter(songAdapter);

        artistAdapter = new ArtistResultsAdapter(artists);
        artistsList.setAdapter(artistAdapter);

        albumAdapter = new AlbumResultsAdapter(albums);
        albumsList.setAdapter(albumAdapter);

        updateEmptyState();
    }

    /**
     * With at least one result, each section shows only if its list has items, e.g. 3 songs and 0
     * artists shows the songs section and hides the artists one; with none, the empty container
     * gets an error layout chosen by errorMessage, with a retry button that calls
     * loadSearchResults.
     */
    public void updateEmptyState() {
        if (songs.size() > 0 || albums.size() > 0 || artists.size() > 0) {
            //Show Layout
            searchResultsLayout.setVisibility(View.VISIBLE);

            if (songs.size() > 0) {
                songsSection.setVisibility(View.VISIBLE);
            } else {
                songsSection.setVisibility(View.GONE);
            }

            if (artists.size() > 0) {
                artistsSection.setVisibility(View.VISIBLE);
            } else {
                artistsSection.setVisibility(View.GONE);
            }

            if (albums.size() > 0) {
                albumsSection.setVisibility(View.VISIBLE);
            } else {
                albumsSection.setVisibility(View.GONE);
            }

        } else {
            //Hide Layout
            emptyContainer.setVisibility(View.VISIBLE);
            // Old error views are removed first so repeated failures leave only one layout in the
            // container.
            emptyContainer.removeAllViews();

            LayoutInflater factory = (LayoutInflater) getActivity().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View newView = null;
            if (errorMessage.equals(getString(R.string.err_no_data_found))) {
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
                    loadSearchResults();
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

        // Kept in a field; submitted queries go to queryListener, which clears the lists and
        // searches again.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

}
