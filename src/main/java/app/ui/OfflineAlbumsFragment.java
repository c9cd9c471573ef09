/*
 * Reads the device's albums from MediaStore on a background AsyncTask and shows them in a
 * two-column grid, with filtering from the search menu item. The albums are kept in the static
 * AppState.albumList, so a later fragment showing the list again skips the query. AlbumLoadTask
 * runs the query in doInBackground, then showAlbums builds the adapter once and sets loaded. A tap
 * is caught by a RecyclerItemClickListener and passed through ApiHelper to a listener that opens
 * SongByOfflineActivity with the album's id, name and the albums label as type.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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

import com.lorvatro.production.R;
import com.lorvatro.production.SongByOfflineActivity;

import com.lorvatro.utils.ApiHelper;
import com.lorvatro.utils.AppState;
import com.lorvatro.utils.RecyclerItemClickListener;
import app.adapter.AlbumsAdapter;
import app.callback.ItemClickListener;
import app.model.Album;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * Lists device albums from MediaStore, cached in the shared AppState.albumList. Loading starts
 * from setUserVisibleHint(true), at most once per fragment while `loaded` is false.
 */
public class OfflineAlbumsFragment extends Fragment {


    private String emptyMessage = "";
    private AlbumsAdapter albumAdapter;
    private RecyclerView albumRecycler;
    private FrameLayout emptyContainer;
    private ApiHelper clickHandler;
    private CircularProgressBar progressBar;
    /**
     * Only showAlbums sets this. A load whose result was dropped because the activity was gone
     * leaves it false, so the next visible hint loads again.
     */
    private Boolean loaded = false;
    private SearchView searchView;

    public static OfflineAlbumsFragment newInstance(int selectedTab) {
        // Returns a new fragment with no arguments set.
        OfflineAlbumsFragment mainTabFragment = new OfflineAlbumsFragment();

        return mainTabFragment;
    }

    /**
     * Runs on the AsyncTask's background thread. It appends one Album per cursor row to the shared
     * list, in the provider's default order, because no sort order is given. A null cursor or an
     * empty result leaves the list unchanged.
     */
    private void loadAlbumsFromMediaStore() {
        Uri albumUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums.NUMBER_OF_SONGS};
        Cursor albumsCursor = getActivity().getContentResolver().query(albumUri, projection, null, null, null);

        if (albumsCursor != null && albumsCursor.moveToFirst()) {
            do {
                // The numeric MediaStore id is kept as text, and that text is what the click
                // listener later sends as the "id" extra.
                String albumId = String.valueOf(albumsCursor.getLong(albumsCursor.getColumnIndex(MediaStore.Audio.Albums._ID)));
                String albumName = albumsCursor.getString(albumsCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                String imagePath = "file://" + albumsCursor.getString(albumsCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                String artistName = albumsCursor.getString(albumsCursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST));


                Album album = new Album(albumId, albumName, imagePath, imagePath, artistName);
                AppState.albumList.add(album);
            } while (albumsCursor.moveToNext());
        }

        // Closed whether or not any rows were read.
        if (albumsCursor != null) {
            albumsCursor.close();
        }

    }

    /**
     * Builds the adapter only once, over the shared list itself. Later calls just refresh the
     * empty view.
     */
    private void showAlbums() {
        if (albumAdapter == null) {
            albumAdapter = new AlbumsAdapter(getActivity(), AppState.albumList, false);
            albumRecycler.setAdapter(albumAdapter);
            loaded = true;
        }
        updateEmptyView();
    }

    /**
     * The MediaStore query runs only when the shared list is empty, so later loads reuse albums
     * read earlier. onPostExecute does nothing when getActivity() returns null.
     */
    class AlbumLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the query. It hides both content views so that only
            // the spinner shows while loading.
            emptyContainer.setVisibility(View.GONE);
            albumRecycler.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            if (AppState.albumList.size() == 0) {
                loadAlbumsFromMediaStore();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            if (getActivity() != null) {
                showAlbums();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {

            if (albumAdapter != null) {
                if (!searchView.isIconified()) {
                    albumAdapter.getFilter().filter(s);
                    albumAdapter.notifyDataSetChanged();
                }
            }

            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Loads only when isVisibleToUser is true, the views exist, and nothing is loaded yet. A
        // setUserVisibleHint(true) arriving before onCreateView has set albumRecycler starts no load.
        if (isVisibleToUser) {
            if (albumRecycler != null) {
                if (!loaded) {
                    // A new task is created each time, because an AsyncTask instance can be
                    // executed only once.
                    new AlbumLoadTask().execute();
                }
            }

        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Decides from the shared AppState.albumList, not the adapter. emptyMessage is set in onCreateView
     * before any load can finish.
     */
    public void updateEmptyView() {
        if (AppState.albumList.size() > 0) {
            albumRecycler.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            albumRecycler.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);

            emptyContainer.removeAllViews();

            View view;
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView emptyMsgText = view.findViewById(R.id.tv_empty_msg);
            emptyMsgText.setText(emptyMessage);
            // The retry button is hidden, because no reload is wired for this list.
            view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);

            emptyContainer.addView(view);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // Attaches the filter listener to the search view. The listener reads searchView, so it
        // must be assigned here before any query text arrives.
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);


        clickHandler = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String actionName) {
                Intent intent = new Intent(getActivity(), SongByOfflineActivity.class);
                // Id and name are taken from albumAdapter.getItem, not from AppState.albumList.
                // The "type" extra is the albums label string.
                intent.putExtra("id", albumAdapter.getItem(position).getId());
                intent.putExtra("name", albumAdapter.getItem(position).getName());
                intent.putExtra("type", getString(R.string.albums));
                startActivity(intent);
            }
        });
        emptyMessage = getString(R.string.err_no_albums_found);
        progressBar = rootView.findViewById(R.id.pb_albums);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        albumRecycler = rootView.findViewById(R.id.rv_albums);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        albumRecycler.setLayoutManager(layoutManager);
        albumRecycler.setItemAnimator(new DefaultItemAnimator());
        albumRecycler.setHasFixedSize(true);

        // Clicks come from a touch listener on the RecyclerView rather than from the adapter. The
        // position it reports goes to clickHandler.
        albumRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clickHandler.handleItemClick(position, "");
            }
        }));
        // Needed so onCreateOptionsMenu runs and the search item is added.
        setHasOptionsMenu(true);
        return rootView;
    }
}
