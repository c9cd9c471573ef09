/*
 * Lists the artists found in the device's media store as a three-column grid, with a search box
 * that filters it. The first time the page becomes visible after its view exists, LoadArtistsTask
 * reads the artists on a background thread into the shared AppState.offlineArtists list, then
 * binds one adapter over that list and switches between the grid and a no-data view. Tapping a
 * cell goes through itemHelper to a callback that opens SongByOfflineActivity for that artist. The
 * search listener reads searchView, so filtering only works after onCreateOptionsMenu has run.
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

import app.adapter.ArtistAdapter;
import app.callback.ItemClickListener;
import app.model.Artist;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class ArtistsFragment extends Fragment {

    /**
     * Set from a string resource in onCreateView and shown by updateEmptyState when no artists
     * were found.
     */
    private String emptyMessage;

    private RecyclerView artistList;
    private FrameLayout emptyView;
    /**
     * Built in onCreateView with the callback that opens the chosen artist; the grid's touch
     * listener hands it each tapped position.
     */
    private ApiHelper itemHelper;
    private ArtistAdapter adapter;
    private CircularProgressBar progressBar;

    /**
     * This becomes true only once an adapter is bound. Until then, every visible call to setUserVisibleHint starts
     * a new load task.
     */
    private Boolean loaded;
    private SearchView searchView;

    public ArtistsFragment() {
        // Required empty public constructor
        emptyMessage = "";
        loaded = false;
    }

    public static ArtistsFragment newInstance(int position) {
        ArtistsFragment fragment = new ArtistsFragment();
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves the search item as the only entry this fragment adds to the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Kept in a field because queryListener checks isIconified() on it before filtering.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_categories, container, false);

        itemHelper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String type) {
                // The callback reads the artist from the adapter by position, so it relies on
                // bindAdapter having run; the type argument is not used.
                Intent intent = new Intent(getActivity(), SongByOfflineActivity.class);
                // The receiving activity gets the artist string resource as "type", plus the
                // artist's id and name.
                intent.putExtra("type", getString(R.string.artist));
                intent.putExtra("id", adapter.getItem(position).getId());
                intent.putExtra("name", adapter.getItem(position).getName());
                startActivity(intent);
            }
        });

        emptyMessage = getString(R.string.err_no_artist_found);

        progressBar = view.findViewById(R.id.pb_cat);
        emptyView = view.findViewById(R.id.fl_empty);
        artistList = view.findViewById(R.id.rv_cat);
        // Three columns per row.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        artistList.setLayoutManager(gridLayoutManager);
        artistList.setItemAnimator(new DefaultItemAnimator());
        artistList.setHasFixedSize(true);
        // Each tap is passed to itemHelper with an empty type string; the position is the one
        // reported by RecyclerItemClickListener.
        artistList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                itemHelper.handleItemClick(position, "");
            }
        }));
        // Without this, onCreateOptionsMenu is not called and searchView stays null.
        setHasOptionsMenu(true);
        return view;
    }

    // Loads the artists the first time the page becomes visible
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The artistList check skips calls that come before onCreateView, because the task's
        // onPreExecute touches the views; such a call loads nothing.
        if (isVisibleToUser && artistList != null && !loaded) {
            new LoadArtistsTask().execute();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Queries the external artists table for the id and name columns only and appends one Artist
     * per row to AppState.offlineArtists, storing the numeric id as text (id 42 becomes "42") and
     * the string "null" in the other two fields. It runs on the task's background thread, and any
     * exception is printed and swallowed, so the list keeps whatever rows were added before it.
     */
    private void loadArtists() {
        try {
            Uri musicUri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST};
            Cursor musicCursor = getActivity().getContentResolver().query(musicUri, projection, null, null, null);
            // moveToFirst() returns false for an empty result, so no artists are added and the
            // loop never runs.
            if (musicCursor != null && musicCursor.moveToFirst()) {
                int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Artists._ID);
                int nameColumn = musicCursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
                do {

                    String id = String.valueOf(musicCursor.getLong(idColumn));
                    String name = musicCursor.getString(nameColumn);
                    AppState.offlineArtists.add(new Artist(id, name, "null", "null"));
                }
                while (musicCursor.moveToNext());
            }
            musicCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the grid when the shared list has at least one artist. Otherwise it rebuilds the
     * no-data view from scratch, removing earlier children so repeated calls do not stack copies,
     * and hides its retry button.
     */
    public void updateEmptyState() {
        if (AppState.offlineArtists.size() > 0) {
            artistList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            artistList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View noDataView = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView textView = noDataView.findViewById(R.id.tv_empty_msg);
            textView.setText(emptyMessage);
            View button = noDataView.findViewById(R.id.btn_empty_try);
            button.setVisibility(View.GONE);
            emptyView.addView(noDataView);
        }
    }

    /**
     * Creates the adapter once over the shared list and marks the page loaded, so later visibility
     * changes start no new task; later calls only refresh the empty state.
     */
    private void bindAdapter() {
        if (adapter == null) {
            adapter = new ArtistAdapter(getActivity(), AppState.offlineArtists);
            artistList.setAdapter(adapter);
            loaded = true;
        }
        updateEmptyState();
    }

    /**
     * onPreExecute hides the grid and the empty view and shows the spinner on the UI thread;
     * doInBackground reads the media store; onPostExecute binds the result and hides the spinner.
     */
    class LoadArtistsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // The list is static shared state, so once filled, any later task (from this or
            // another instance) reuses it instead of querying again.
            if (AppState.offlineArtists.size() == 0) {
                loadArtists();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // When getActivity() returns null, the view work is skipped, so a task that finishes late binds
            // nothing.
            if (getActivity() != null) {
                bindAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            emptyView.setVisibility(View.GONE);
            artistList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }

    /**
     * Created with the fragment, but it works only once searchView and the adapter have been set.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering waits until the adapter exists and is skipped while searchView.isIconified() is
            // true.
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
