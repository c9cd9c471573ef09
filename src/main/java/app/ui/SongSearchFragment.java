package app.ui;

import com.lorvatro.utils.AppState;

import okhttp3.RequestBody;

/**
 * Pages through the songs matching AppState.searchQuery ("song_search", type "songs"); a tap plays
 * the results from that song.
 */
public class SongSearchFragment extends LatestFragment {

    public SongSearchFragment() {
        // Each search is its own list, so a tap in another search's results rebuilds the queue.
        sortType = "search " + AppState.searchQuery;
    }

    @Override
    protected RequestBody buildRequest(int page) {
        return musicApi.buildRequest("song_search", page, "", "", AppState.searchQuery, "songs", "", "", "", "", "", "", "", "", "", "", "", null);
    }
}
