/*
 * Builds a music home screen: a banner pager and four horizontal lists (trending songs, recent
 * songs, artists, albums), filled from one "home" request that HomeLoader runs off the main
 * thread. onCreateView finds the views, allocates the backing lists and creates an ApiHelper, then
 * calls loadHomeData. The ApiHelper's ItemClickListener callback routes item taps by a string tag.
 * Adapters and touch listeners hand taps to contentHelper.handleItemClick with one of those tags.
 * Playback state is shared through static AppState fields (queue, queueType, playPosition,
 * shuffle, repeat, isOnline, searchQuery), which the callback rewrites before it starts
 * PlayerService. Other screens are stacked over this one with hide, add and addToBackStack, so
 * Back returns to it.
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

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvatro.production.BaseActivity;
import com.lorvatro.production.MainActivity;
import com.lorvatro.production.PlayerService;
import com.lorvatro.production.R;
import com.lorvatro.production.SongByCatActivity;
import com.lorvatro.utils.ApiHelper;
import com.lorvatro.utils.AppState;
import com.lorvatro.utils.PlaylistManager;
import com.lorvatro.utils.RecyclerItemClickListener;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;

import app.task.HomeLoader;
import app.adapter.AlbumResultsAdapter;
import app.adapter.ArtistResultsAdapter;
import app.adapter.BannerAdapter;
import app.adapter.SongResultsAdapter;
import app.listener.AdapterListener;
import app.listener.HomeLoadListener;
import app.callback.ItemClickListener;
import app.model.Album;
import app.model.Artist;
import app.model.Banner;
import app.model.Song;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Every view, list and helper below is set in onCreateView, so none of it can be used before the
 * view exists.
 */
public class HomeFragment extends Fragment {

    /**
     * homeLayout wraps all home sections and becomes visible only after a successful load; the ad
     * layouts are hidden once any load result arrives.
     */
    private LinearLayout homeLayout, trendingLayout, artistLayout, albumsLayout, recentLayout, adLayout, adLayout2;
    private RecyclerView songList, artistList, albumList, recentList;
    private EnchantedViewPager bannerPager;
    private BannerAdapter bannerAdapter;
    private SongResultsAdapter trendingAdapter, recentAdapter;
    private AlbumResultsAdapter albumAdapter;
    private ArtistResultsAdapter artistAdapter;
    /**
     * These lists are allocated once per onCreateView. Loads only append to them, and the adapters
     * are built on these same list objects.
     */
    private ArrayList<Artist> artists;
    private ArrayList<Song> trendingSongs, recentSongs;
    private ArrayList<Banner> banners;
    private ArrayList<Album> albums;
    /**
     * Built in the constructor so it already exists when onCreateOptionsMenu attaches it to the
     * SearchView.
     */
    SearchView.OnQueryTextListener queryListener;
    private TextView artistAllLabel, songsAllLabel, recentAllLabel, albumsAllLabel;
    private CircularProgressBar progressBar;
    /**
     * currentSection starts empty and becomes "trend" or "recent" in the tap callback, where it is
     * compared with and copied into AppState.queueType.
     */
    private String errorMessage, currentSection = "";
    /**
     * Created in onCreateView before loadHomeData, which needs it for the network check and the
     * request.
     */
    private ApiHelper contentHelper;
    /**
     * Supplies the recent songs list; nothing from the server response goes into it.
     */
    private PlaylistManager historyStore;
    private FrameLayout emptyLayout;

    /**
     * Only the search listener is set up here, because views and context are not available until
     * onCreateView.
     */
    public HomeFragment() {
        queryListener = new SearchView.OnQueryTextListener() {
            // -------------------- QUERY EVENT LISTENER ---------------------
            @Override
            public boolean onQueryTextChange(String query) {
                // Returning false leaves typing to the SearchView's default handling, so results
                // come only on submit.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only spaces are encoded before the query is stored for SearchFragment; for
                // example "blue sky" becomes "blue%20sky", and other characters pass through
                // unchanged.
                AppState.searchQuery = query.replace(" ", "%20");
                SearchFragment fragment = new SearchFragment();
                FragmentManager fm = HomeFragment.this.getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Relies on this fragment having been added under the R.string.home tag, because
                // it is found by that tag in order to hide it.
                ft.hide(fm.findFragmentByTag(getString(R.string.home)));
                ft.add(R.id.fragment, fragment, getString(R.string.search));
                // Pressing Back pops this transaction, which removes the search screen and shows
                // the hidden home fragment again.
                ft.addToBackStack(getString(R.string.search));
                ft.commit();
                // True tells the SearchView that the submit has been handled.
                return true;
            }
        };
    }

    /**
     * The recent section needs at least three songs, while the others need only one. For example,
     * with 2 recent songs and 1 album, Recent is hidden and Albums is shown. The banner pager is
     * not touched here.
     */
    private void updateSectionVisibility() {
        if (recentSongs.size() < 3)
            recentLayout.setVisibility(View.GONE);
        else
            recentLayout.setVisibility(View.VISIBLE);
        if (trendingSongs.size() == 0)
            trendingLayout.setVisibility(View.GONE);
        else
            trendingLayout.setVisibility(View.VISIBLE);
        if (artists.size() == 0)
            artistLayout.setVisibility(View.GONE);
        else
            artistLayout.setVisibility(View.VISIBLE);
        if (albums.size() == 0)
            albumsLayout.setVisibility(View.GONE);
        else
            albumsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * When online, HomeLoader calls onStart to show the spinner, then onHomeLoaded with the
     * result. When offline, no request is made and the empty layout shows the connection message.
     * The retry button in the empty layout calls this again.
     */
    private void loadHomeData() {
        // ------------------ CHECK FOR INTERNET CONNECTION ---------------------
        if (contentHelper.isNetworkAvailable()) {
            // ------------------ LOAD DASHBOARD DATA USING ASYNC TASK -----------------------
            HomeLoader loader = new HomeLoader(new HomeLoadListener() {
                // Runs once per load with the status and the four parsed lists. The trending list
                // arrives as songs.
                @Override
                public void onHomeLoaded(String status, ArrayList<Banner> ban, ArrayList<Album> alb, ArrayList<Artist> art, ArrayList<Song> songs) {
                    // Results are applied only while getActivity() returns non-null. The ad containers are
                    // hidden in either case.
                    if (getActivity() != null) {
                        // "1" marks success. Any other status shows the server error in the empty
                        // layout and leaves homeLayout hidden.
                        if (status.equals("1")) {
                            banners.addAll(ban);
                            albums.addAll(alb);
                            artists.addAll(art);
                            trendingSongs.addAll(songs);
                            // Recent songs are read from the local history store at this point, so
                            // they reflect history at load time.
                            recentSongs.addAll(historyStore.getRecentSongs(true, "15"));
                            // Playback starts on its own only when nothing is queued yet and
                            // trending has songs. For example, with an empty queue and 10 trending
                            // songs, all 10 are queued and the first is played from the "home"
                            // section.
                            if (AppState.queue.size() == 0 && songs.size() > 0) {
                                AppState.queue.addAll(songs);
                                ((BaseActivity) getActivity()).playFromSection(AppState.queue.get(0), "home");
                            }

                            // ----------------- UPDATE HOME SECTIONS ---------------------
                            updateSectionVisibility();

                            // ----------------- CREATE BANNER ADAPTER AND UPDATE IT ---------------------
                            bannerAdapter = new BannerAdapter(getActivity(), banners, contentHelper);
                            bannerPager.setAdapter(bannerAdapter);
                            // With three or more banners the pager opens on index 1, so banner 0
                            // sits to its left. With one or two banners it stays on index 0.
                            if (bannerAdapter.getCount() > 2)
                                bannerPager.setCurrentItem(1);

                            // ----------------- CREATE ARTIST ADAPTER AND UPDATE IT ---------------------
                            artistAdapter = new ArtistResultsAdapter(artists);
                            artistList.setAdapter(artistAdapter);

                            // ----------------- CREATE TRENDING ADAPTER AND UPDATE IT ---------------------
                            trendingAdapter = new SongResultsAdapter(getActivity(), trendingSongs,
                                    new AdapterListener() {
                                        // The adapter's list-change hook does nothing here.
                                        @Override
                                        public void onListChanged() {

                                        }

                                        // -------------------- ADAPTER EVENT LISTENER FOR ITEM CLICK ---------------------
                                        @Override
                                        public void onItemClick(int pos) {
                                            // Connectivity is checked again on each tap, since it
                                            // may have dropped after the load.
                                            if (contentHelper.isNetworkAvailable()) {
                                                // --------------------- PLAY SELECTED SONG -------------------------
                                                contentHelper.handleItemClick(pos, getString(R.string.songs));
                                            } else {
                                                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                            );
                            songList.setAdapter(trendingAdapter);

                            // ----------------- CREATE RECENT ADAPTER AND UPDATE IT ---------------------
                            recentAdapter = new SongResultsAdapter(getActivity(), recentSongs,
                                    new AdapterListener() {
                                        @Override
                                        public void onListChanged() {

                                        }

                                        // -------------------- ADAPTER EVENT LISTENER FOR ITEM CLICK ---------------------
                                        @Override
                                        public void onItemClick(int pos) {
                                            if (contentHelper.isNetworkAvailable()) {
                                                // --------------------- PLAY SELECTED SONG -------------------------
                                                contentHelper.handleItemClick(pos, getString(R.string.recent));
                                            } else {
                                                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                            );
                            recentList.setAdapter(recentAdapter);

                            // ----------------- CREATE ALBUM ADAPTER AND UPDATE IT ---------------------
                            albumAdapter = new AlbumResultsAdapter(albums);
                            albumList.setAdapter(albumAdapter);
                            // Shown only on success; onStart hid it before the request.
                            homeLayout.setVisibility(View.VISIBLE);
                            // On success errorMessage is set but not displayed; the empty layout
                            // stays hidden.
                            errorMessage = getString(R.string.err_no_artist_found);
                        } else {
                            errorMessage = getString(R.string.err_server);
                            ((TextView) emptyLayout.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
                            // The empty layout shares its retry button with the offline case, so
                            // the user can call loadHomeData again.
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        // The spinner is hidden only when an activity is attached, along with the
                        // other view updates above.
                        progressBar.setVisibility(View.GONE);
                    }
                    // The ad containers are hidden whatever the status and whether or not the
                    // fragment is still attached.
                    contentHelper.hideAd(adLayout);
                    contentHelper.hideAd(adLayout2);
                }

                @Override
                public void onStart() {
                    // Each load, including a retry, starts by hiding both the error and the
                    // content, so only the spinner is visible until the result arrives.
                    emptyLayout.setVisibility(View.GONE);
                    homeLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }, contentHelper.buildRequest("home", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
            // Runs asynchronously; this method returns before onHomeLoaded fires.
            loader.execute();
        } else {
            // -------------- INTERNET NOT CONNECTED --------------------
            ((TextView) emptyLayout.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_internet_not_conn));
            emptyLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The menu is cleared first so items added by other fragments do not pile up. This callback
     * runs only because onCreateView calls setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // COLLAPSE_ACTION_VIEW makes the icon expand into a search field and collapse back, and
        // IF_ROOM places it in the app bar when space allows.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    // --------------------------- FRAGMENT ENTRY POINT -------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ------------------------ CREATE VIEW BY INFLATING HOME FRAGMENT LAYOUT ---------------------------------
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Without this flag, onCreateOptionsMenu is never called and the search menu does not
        // appear.
        setHasOptionsMenu(true);
        // -------------------------- INITIALIZE CONTENT HELPER CLASS --------------------------
        contentHelper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String type) {
                // The queue is replaced only when playback switches in from another source. A
                // second tap in trending just moves playPosition and keeps the queue as it is. For
                // example, tapping the 3rd song after the 1st sets playPosition to 2 without touching
                // the queue. shuffle is forced to true on every tap, and repeat copies it when the
                // source changes.
                if (type.equals(getString(R.string.songs))) {
                    AppState.isOnline = true;
                    AppState.shuffle = true;
                    currentSection = "trend";
                    // AppState.queueType must be non-null here, or equals throws.
                    if (!AppState.queueType.equals(currentSection)) {
                        AppState.queue.clear();
                        // The queue takes the trending songs in their current order, so a tap
                        // position on the trending list lines up with the same index in the queue.
                        AppState.queue.addAll(trendingSongs);
                        AppState.queueType = currentSection;
                        AppState.repeat = AppState.shuffle;
                    }
                    // PlayerService reads the song to play from AppState.queue at this index, so
                    // the queue must be set before the service is started.
                    AppState.playPosition = position;
                    Intent intent = new Intent(getActivity(), PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    // ACTION_PLAY starts playback from the AppState fields set just above.
                    getActivity().startService(intent);

                } else if (type.equals(getString(R.string.artist))) {
                    // ---------------------- OPEN ALBUMS OF SELECTED ARTIST ---------------------------
                    AlbumsByArtistFragment albumsByArtistFragment = new AlbumsByArtistFragment();
                    Bundle b = new Bundle();
                    // The "item" key is what the receiving fragment reads.
                    b.putSerializable("item", artists.get(position));
                    albumsByArtistFragment.setArguments(b);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // The fragment to hide is chosen by position: with no back stack entries it is
                    // getFragments().get(0), and after one stacked screen it is index 1.
                    ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                    ft.add(R.id.fragment, albumsByArtistFragment, getString(R.string.albums));
                    ft.addToBackStack(getString(R.string.albums));
                    ft.commit();
                    // ----------------------- SET APPBAR TITLE --------------------------------
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
                } else if (type.equals(getString(R.string.albums))) {
                    // ---------------------- OPEN ALBUM SONGS ACTIVITY ---------------------------
                    Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.albums));
                    // position comes from the album list, which is backed by the same albums list,
                    // so the id and name belong to the tapped album.
                    intent.putExtra("id", albums.get(position).getId());
                    intent.putExtra("name", albums.get(position).getName());
                    startActivity(intent);
                } else if (type.equals(getString(R.string.recent))) {
                    // The queue is filled from recentSongs at each tap: the Recent tab shares
                    // the tag and its list may be in another order.
                    currentSection = "recent";
                    AppState.isOnline = true;
                    AppState.shuffle = true;
                    AppState.queue.clear();
                    AppState.queue.addAll(recentSongs);
                    AppState.queueType = currentSection;
                    AppState.repeat = AppState.shuffle;
                    AppState.playPosition = position;
                    Intent intent = new Intent(getActivity(), PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    // As in the trending branch, the service reads the rebuilt queue and
                    // playPosition.
                    getActivity().startService(intent);
                } else if (type.equals(getString(R.string.banner))) {
                    // ---------------------- OPEN BANNER SONGS ACTIVITY ---------------------------
                    Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.banner));
                    intent.putExtra("id", banners.get(position).getId());
                    intent.putExtra("name", banners.get(position).getName());
                    // Besides id and name, the banner's own song data is passed to the activity.
                    intent.putExtra("songs", banners.get(position).getSongs());
                    startActivity(intent);
                }
            }
        });
        // Must exist before loadHomeData, which reads recent songs from it on success.
        historyStore = new PlaylistManager(getActivity());

        // --------------- INITIALIZE WIDGETS OF LOADING --------------------------
        adLayout = view.findViewById(R.id.ll_adView);
        adLayout2 = view.findViewById(R.id.ll_adView2);
        // The lists are allocated before loadHomeData runs, so the load result always has lists to
        // append to.
        recentSongs = new ArrayList<>();
        artists = new ArrayList<>();
        banners = new ArrayList<>();
        albums = new ArrayList<>();
        trendingSongs = new ArrayList<>();
        progressBar = view.findViewById(R.id.pb_home);
        emptyLayout = view.findViewById(R.id.fl_empty);

        // ---------------------------- ADD CUSTOM VIEW TO EMPTY LAYOUT --------------------------------------
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.layout_err_internet, null);
        emptyLayout.addView(v);
        v.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying runs the full load again, including the network check.
                loadHomeData();
            }
        });

        bannerPager = view.findViewById(R.id.viewPager_home);
        // Alpha and scale effects are applied to the banner pages as they scroll.
        bannerPager.useAlpha();
        bannerPager.useScale();

        artistList = view.findViewById(R.id.rv_home_artist);
        // All four lists scroll horizontally and use default item animations.
        artistList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        artistList.setItemAnimator(new DefaultItemAnimator());
        // setHasFixedSize lets the RecyclerView skip relayout of its own size when the adapter's
        // contents change.
        artistList.setHasFixedSize(true);

        albumList = view.findViewById(R.id.rv_home_albums);
        albumList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setHasFixedSize(true);

        songList = view.findViewById(R.id.rv_home_songs);
        songList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);

        recentList = view.findViewById(R.id.rv_home_recent);
        recentList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        recentList.setItemAnimator(new DefaultItemAnimator());
        recentList.setHasFixedSize(true);

        // Section containers whose visibility updateSectionVisibility sets from list sizes.
        homeLayout = view.findViewById(R.id.ll_home);
        trendingLayout = view.findViewById(R.id.ll_trending);
        artistLayout = view.findViewById(R.id.ll_artist);
        albumsLayout = view.findViewById(R.id.ll_albums);
        recentLayout = view.findViewById(R.id.ll_recent);

        // The "all" labels open full-list screens, except recentAllLabel, which switches the
        // bottom navigation tab.
        artistAllLabel = view.findViewById(R.id.tv_home_artist_all);
        songsAllLabel = view.findViewById(R.id.tv_home_songs_all);
        albumsAllLabel = view.findViewById(R.id.tv_home_albums_all);
        recentAllLabel = view.findViewById(R.id.tv_home_recent_all);

        // Called before the click listeners below are attached. This works because the result
        // arrives asynchronously, after onCreateView has finished.
        loadHomeData();

        // ------------------------- HANDLING CLICK LISTENER FOR ITEMS IN ARTIST RECYCLERVIEW ----------------------------
        artistList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Artist taps go through handleItemClick with the artist tag. That reaches the branch
                // that opens the artist's albums, not playback.
                contentHelper.handleItemClick(position, getString(R.string.artist));
            }
        }));

        // ------------------------ HANDLING CLICK LISTENER FOR ITEMS IN ALBUM RECYCLERVIEW -----------------------------
        albumList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The albums tag reaches the branch that opens SongByCatActivity for the tapped
                // album.
                contentHelper.handleItemClick(position, getString(R.string.albums));
            }
        }));

        // ------------------------ HANDLING CLICK LISTENER FOR LABEL ALL (ARTISTS) ----------------------------
        artistAllLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Added under the artist tag and back-stack name, so Back removes it and shows the
                // hidden screen.
                ServerArtistsFragment artistsFragment = new ServerArtistsFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, artistsFragment, getString(R.string.artist));
                ft.addToBackStack(getString(R.string.artist));
                ft.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.artist));
            }
        });

        // ------------------------ HANDLING CLICK LISTENER FOR LABEL ALL (ALBUMS) -----------------------------
        albumsAllLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tagged with R.string.albums, the same tag the artist branch uses for
                // AlbumsByArtistFragment.
                AlbumsFragment albumsFragment = new AlbumsFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, albumsFragment, getString(R.string.albums));
                ft.addToBackStack(getString(R.string.albums));
                ft.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });

        // ---------------------------------- HANDLING CLICK LISTENER FOR LABEL ALL (ALL SONGS) --------------------------------
        songsAllLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tagged and titled with R.string.all_songs.
                AllSongsFragment fragment = new AllSongsFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, fragment, getString(R.string.all_songs));
                ft.addToBackStack(getString(R.string.all_songs));
                ft.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.all_songs));
            }
        });

        // ---------------------------------- HANDLING CLICK LISTENER FOR LABEL ALL (RECENT SONGS) ---------------------------
        recentAllLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Moves the bottom navigation held statically by DashboardFragment to its item
                    // at index 1. Any exception is caught and printed, so the tap then has no
                    // effect.
                    DashboardFragment.bottomNav.changeCurrentItem(1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // The list adapters are not set yet at this point; they are attached when onHomeLoaded
        // succeeds.
        return view;
    }
}
