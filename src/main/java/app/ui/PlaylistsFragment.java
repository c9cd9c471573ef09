/*
 * Shows the user's playlists from PlaylistManager as a two-column grid, with an add button, a
 * search box and an empty-state view. onCreateView reads the playlists synchronously and binds the
 * adapter. The page reloads them whenever it becomes visible and on every onResume after the
 * first. The add dialog and both reloads refill the same playlists list in place and notify the
 * adapter. A tap on a cell opens SongByOFFPlaylistActivity with that playlist.
 */
package app.ui;

import android.app.Dialog;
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvatro.production.R;
import com.lorvatro.production.SongByOFFPlaylistActivity;
import com.lorvatro.utils.ApiHelper;
import com.lorvatro.utils.PlaylistManager;

import app.adapter.PlaylistAdapter;
import app.listener.AdapterListener;
import app.callback.ItemClickListener;
import app.music.model.Playlist;

import java.util.ArrayList;

public class PlaylistsFragment extends Fragment {

    private Button addButton;
    private RecyclerView playlistGrid;
    private FrameLayout emptyView;
    /**
     * Created in onCreateView; every read and add of playlists goes through it.
     */
    private PlaylistManager playlistManager;
    private PlaylistAdapter adapter;
    /**
     * The list given to the adapter's constructor; every reload clears and refills this same
     * object instead of assigning a new one.
     */
    private ArrayList<Playlist> playlists;
    /**
     * This stays false until the first onResume call. That first call skips the reload because
     * onCreateView has just filled the list.
     */
    private Boolean resumed = false;
    private ApiHelper itemHelper;
    private SearchView searchView;

    public PlaylistsFragment() {
        // Required empty public constructor
    }

    public static PlaylistsFragment newInstance(int position) {
        PlaylistsFragment fragment = new PlaylistsFragment();
        return fragment;
    }

    /**
     * Builds a title-less dialog with a text field, an add button and a close icon, and opens the
     * keyboard on the field once the dialog is shown.
     */
    private void showAddPlaylistDialog() {
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);
        final EditText input = dialog.findViewById(R.id.et_dialog_addplay);
        ImageView close = dialog.findViewById(R.id.iv_addplay_close);
        Button add = dialog.findViewById(R.id.button_addplay_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input that is blank after trimming, such as "   ", does nothing and the dialog
                // stays open; other input is passed on untrimmed, so " Road " keeps its spaces.
                if (!input.getText().toString().trim().isEmpty()) {
                    playlists.clear();
                    // The list returned by addPlaylist replaces the shown contents, so the grid
                    // matches what the manager holds after the add.
                    playlists.addAll(playlistManager.addPlaylist(input.getText().toString(), false));
                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                    // Run after the notify so that adding the first playlist swaps the no-data
                    // view for the grid.
                    updateEmptyState();
                    dialog.dismiss();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The animation style is set on the window attributes before show() so that it applies
        // when the dialog appears.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        // Full width and wrap-content height are applied after show(), on the window that show()
        // has just displayed.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Posting defers focus and the keyboard request to a later pass of the main thread, after
        // the show() call above has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                input.requestFocus();
                imm.showSoftInput(input, 0);
            }
        });
    }

    /**
     * Shows the grid when there is at least one playlist. Otherwise it rebuilds the no-data view
     * with the no-playlist message, removing earlier children so repeated calls do not stack
     * copies, and hides its retry button.
     */
    private void updateEmptyState() {
        if (playlists.size() > 0) {
            emptyView.setVisibility(View.GONE);
            playlistGrid.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            playlistGrid.setVisibility(View.GONE);
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View noDataView = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView textView = noDataView.findViewById(R.id.tv_empty_msg);
            textView.setText(getString(R.string.err_no_playlist_found));
            View button = noDataView.findViewById(R.id.btn_empty_try);
            button.setVisibility(View.GONE);
            emptyView.addView(noDataView);
        }
    }

    // Reloads the playlists whenever the page becomes visible
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // adapter is null before onCreateView; in that case nothing is reloaded here, and
            // onCreateView reads the playlists itself.
            if (adapter != null) {
                playlists.clear();
                playlists.addAll(playlistManager.getPlaylists(false));
                adapter.notifyDataSetChanged();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    // Reloads the playlists on every call after the first one
    @Override
    public void onResume() {
        if (resumed) {
            // Same reload as in setUserVisibleHint, so playlists changed in another screen appear
            // when returning to this one.
            if (adapter != null) {
                playlists.clear();
                playlists.addAll(playlistManager.getPlaylists(false));
                adapter.notifyDataSetChanged();
            }
        } else {
            resumed = true;
        }
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_playlist, container, false);
        playlistManager = new PlaylistManager(getActivity());
        // The callback sends the Playlist object itself as the "item" extra, so Playlist must be
        // one of the types Intent.putExtra accepts; the type argument is not used.
        itemHelper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByOFFPlaylistActivity.class);
                intent.putExtra("item", adapter.getItem(position));
                startActivity(intent);
            }
        });
        // The first load happens here on the main thread, before the adapter exists, which is why
        // the first onResume skips its reload.
        playlists = new ArrayList<>();
        playlists.addAll(playlistManager.getPlaylists(false));
        addButton = view.findViewById(R.id.button_add_myplaylist);
        emptyView = view.findViewById(R.id.fl_empty);
        playlistGrid = view.findViewById(R.id.rv_myplaylist);
        // Two columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        playlistGrid.setLayoutManager(gridLayoutManager);
        playlistGrid.setItemAnimator(new DefaultItemAnimator());
        playlistGrid.setHasFixedSize(true);
        playlistGrid.setNestedScrollingEnabled(false);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddPlaylistDialog();
            }
        });
        // onListChanged lets changes made inside the adapter refresh the empty view; item clicks
        // go through itemHelper with an empty type string.
        adapter = new PlaylistAdapter(getActivity(), playlists, new AdapterListener() {
            @Override
            public void onListChanged() {
                updateEmptyState();
            }

            @Override
            public void onItemClick(int position) {
                itemHelper.handleItemClick(position, "");
            }
        }, false);
        playlistGrid.setAdapter(adapter);
        updateEmptyState();
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Created with the fragment, but it works only once searchView has been set in
     * onCreateOptionsMenu.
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
