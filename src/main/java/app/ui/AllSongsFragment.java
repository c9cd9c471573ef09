package app.ui;

import okhttp3.RequestBody;

/**
 * Pages through the "all_songs" list from the API as LatestFragment does with "latest"; a tap plays
 * the list from that song.
 */
public class AllSongsFragment extends LatestFragment {

    public AllSongsFragment() {
        queueType = "all";
    }

    @Override
    protected RequestBody buildRequest(int page) {
        return musicApi.buildRequest("all_songs", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null);
    }
}
