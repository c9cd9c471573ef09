/*
 * Lists the user's saved playlists from PlaylistManager in a two-column grid that can be filtered
 * from the search menu item. The add button opens a dialog, and a non-blank name there replaces
 * the list contents with what PlaylistManager returns after adding. A tapped playlist opens
 * SongByMyPlaylistActivity with that playlist as the "item" extra. updateEmptyView runs after each
 * change, including when the adapter reports through onListChanged, so the grid and the
 * no-playlist message are never both visible.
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
import com.lorvatro.production.SongByMyPlaylistActivity;

import com.lorvatro.utils.PlaylistManager;
import com.lorvatro.utils.ApiHelper;
import app.adapter.PlaylistAdapter;
import app.listener.AdapterListener;
import app.callback.ItemClickListener;
import app.music.model.Playlist;

import java.util.ArrayList;

public class MyPlaylistFragment extends Fragment {

    private RecyclerView playlistRecycler;
    private Button addPlaylistButton;
    private PlaylistManager playlistStore;
    /**
     * The same list object is handed to PlaylistAdapter. It must be changed in place with clear
     * and addAll, never reassigned, or the adapter keeps showing the old contents.
     */
    private ArrayList<Playlist> playlists;
    private ApiHelper clickHandler;
    private PlaylistAdapter playlistAdapter;
    private FrameLayout emptyContainer;
    private SearchView searchView;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {

            if (playlistAdapter != null) {
                // Filtering is skipped while searchView.isIconified() is true and waits until
                // playlistAdapter exists. searchView comes from onCreateOptionsMenu.
                if (!searchView.isIconified()) {
                    playlistAdapter.getFilter().filter(s);
                    playlistAdapter.notifyDataSetChanged();
                }
            }

            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }
    };

    /**
     * Builds a titleless dialog, full width and as tall as its content, with a transparent
     * background and a custom animation. Its add button saves the name, and its close icon only
     * dismisses.
     */
    private void showAddPlaylistDialog(){

        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);

        final EditText input = dialog.findViewById(R.id.et_dialog_addplay);
        ImageView closeImage = dialog.findViewById(R.id.iv_addplay_close);
        Button addButton = dialog.findViewById(R.id.button_addplay_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Blank or whitespace-only names do nothing and the dialog stays open. A valid
                // name is stored as typed, without trimming, so "  Mix " is saved with its spaces.
                if(!input.getText().toString().trim().isEmpty()){
                    playlists.clear();
                    // The list returned after the add replaces the whole contents, so the grid
                    // shows the stored set, not just an appended item.
                    playlists.addAll(playlistStore.addPlaylist(input.getText().toString(), true));
                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    playlistAdapter.notifyDataSetChanged();
                    updateEmptyView();
                    dialog.dismiss();
                }
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        // The size is applied after show, once the dialog window exists.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Posted so the keyboard and focus are requested after the dialog has been laid out, not
        // during show.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(input, 0);
                input.requestFocus();
            }
        });
    }

    private void updateEmptyView(){
        if (playlists.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            playlistRecycler.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            playlistRecycler.setVisibility(View.GONE);

            // Removes the earlier message view before adding a new one, so repeated calls leave
            // one view.
            emptyContainer.removeAllViews();

            View view;
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.layout_err_nodata, null);

            TextView emptyMsgText = view.findViewById(R.id.tv_empty_msg);
            emptyMsgText.setText(getString(R.string.err_no_playlist_found));

            // The retry button is hidden, because there is nothing to reload for local playlists.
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
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_playlist, container, false);

        playlistStore = new PlaylistManager(getActivity());
        // ApiHelper is used here only to route clicks. The adapter's onItemClick passes the
        // position to clickHandler.handleItemClick, and this listener is the one it was given.
        clickHandler = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String actionName) {
                Intent intent = new Intent(getActivity(), SongByMyPlaylistActivity.class);
                // The playlist is looked up through playlistAdapter.getItem, not playlists.
                intent.putExtra("item", playlistAdapter.getItem(position));
                startActivity(intent);
            }
        });

        playlists = new ArrayList<>();
        // Loaded once when the view is created. After that, the list changes only through the add
        // dialog or the adapter.
        playlists.addAll(playlistStore.getPlaylists(true));

        addPlaylistButton = view.findViewById(R.id.button_add_myplaylist);
        emptyContainer = view.findViewById(R.id.fl_empty);
        playlistRecycler = view.findViewById(R.id.rv_myplaylist);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        playlistRecycler.setLayoutManager(layoutManager);
        playlistRecycler.setItemAnimator(new DefaultItemAnimator());
        playlistRecycler.setHasFixedSize(true);
        playlistRecycler.setNestedScrollingEnabled(false);

        addPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPlaylistDialog();

            }
        });

        playlistAdapter = new PlaylistAdapter(getActivity(), playlists, new AdapterListener() {
            @Override
            public void onListChanged() {
                updateEmptyView();
            }

            @Override
            public void onItemClick(int position) {
                clickHandler.handleItemClick(position, "");
            }
        }, true);

        playlistRecycler.setAdapter(playlistAdapter);
        // Shows the right view at once, before any add or adapter change happens.
        updateEmptyView();
        // Needed so onCreateOptionsMenu runs and the search listener is attached.
        setHasOptionsMenu(true);

        return view;
    }
}
