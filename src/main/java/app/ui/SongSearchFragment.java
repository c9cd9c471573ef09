package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvatro.production.MainActivity;
import com.lorvatro.production.R;
import com.lorvatro.utils.AppState;

import okhttp3.RequestBody;

/**
 * Pages through the songs matching AppState.searchQuery ("song_search", type "songs"); a tap plays
 * the results from that song.
 */
public class SongSearchFragment extends LatestFragment {

    public SongSearchFragment() {
        // Each search is its own list, so a tap in another search's results rebuilds the queue.
        queueType = "search " + AppState.searchQuery;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_songs));
        return rootView;
    }

    @Override
    protected RequestBody buildRequest(int page) {
        return musicApi.buildRequest("song_search", page, "", "", AppState.searchQuery, "songs", "", "", "", "", "", "", "", "", "", "", "", null);
    }
}
