/*
 * Lists artists from the server in a three-column grid, loads further pages as the user scrolls,
 * and opens an artist's albums on tap. onCreateView wires the grid and listeners and requests page
 * 1. loadArtists runs an ArtistListTask whose callback appends the results and calls showArtists
 * or showEmptyState. The page, loading, reloading and endReached fields link the scroll listener
 * to that callback. A tap passes the chosen Artist to a new AlbumsByArtistFragment, and a search
 * submit opens ArtistSearchFragment.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvatro.production.MainActivity;
import com.lorvatro.production.R;
import com.lorvatro.utils.ApiHelper;
import com.lorvatro.utils.AppState;
import com.lorvatro.utils.EndlessScrollListener;
import com.lorvatro.utils.RecyclerItemClickListener;

import app.adapter.ArtistAdapter;
import app.callback.ArtistListCallback;
import app.callback.ItemClickListener;
import app.model.Artist;
import app.task.ArtistListTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class ServerArtistsFragment extends Fragment {

	private ApiHelper controller;
	private RecyclerView artistList;
	private GridLayoutManager layoutManager;
	private ArtistAdapter artistAdapter;
	private CircularProgressBar progressBar;
	private FrameLayout emptyContainer;
	private ArrayList<Artist> artists;
	/**
	 * Next page to fetch. It advances only after a page that returned artists.
	 */
	private int page = 1;
	private String errorMessage;
	/**
	 * endReached ends paging after an empty page, and loading blocks overlapping requests.
	 * reloading makes showArtists refresh the adapter instead of replacing it.
	 */
	private Boolean endReached = false, reloading = false, loading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Event Listeners
		controller = new ApiHelper(getActivity(), new ItemClickListener() {
			@Override
			public void onClick(int position, String type) {
				Fragment fragment = new AlbumsByArtistFragment();
				Bundle bundle = new Bundle();
				// The Artist at the tapped position is passed whole as a Serializable under
				// "item", the key that AlbumsByArtistFragment reads.
				bundle.putSerializable("item", artists.get(position));
				fragment.setArguments(bundle);
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				// This fragment is hidden, not removed, so its loaded artists are still there when
				// Back pops the transaction.
				transaction.hide(ServerArtistsFragment.this);
				transaction.add(R.id.fragment, fragment, getString(R.string.albums));
				transaction.addToBackStack(getString(R.string.albums));
				transaction.commit();
				((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
			}
		});
		//View Inflater
		View fragmentView = inflater.inflate(R.layout.fragment_categories, container, false);
		artists = new ArrayList<>();
		progressBar = fragmentView.findViewById(R.id.pb_cat);
		emptyContainer = fragmentView.findViewById(R.id.fl_empty);
		artistList = fragmentView.findViewById(R.id.rv_cat);
		layoutManager = new GridLayoutManager(getActivity(), 3);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Footer rows take layoutManager.getSpanCount() spans and each artist takes one of the three
				// columns.
				return (artistAdapter.isFooter(position)) ? layoutManager.getSpanCount() : 1;
			}
		});
		artistList.setLayoutManager(layoutManager);
		artistList.setItemAnimator(new DefaultItemAnimator());
		artistList.setHasFixedSize(true);
		artistList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				controller.handleItemClick(position, "");
			}
		}));

		artistList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				// The page argument is ignored in favour of the page field. loading is set before
				// the post, so further scroll events are refused until the request ends.
				if (endReached == false && loading == false) {
					loading = true;
					Handler handler = new Handler();
					// A zero-delay post defers loadArtists to a later message-loop pass, outside
					// the scroll callback.
					handler.postDelayed(new Runnable() {
						public void run() {
							reloading = true;
							loadArtists();
						}
					}, 0);
				}
			}
		});

		loadArtists();//loading first page
		setHasOptionsMenu(true);

		return fragmentView;
	}

	/***
	 Artist List API
	 ===========*/
	private void loadArtists() {
		// For example, if page 1 returns 15 artists, they are appended and page becomes 2 for the
		// next scroll. Without a network connection, the no-connection state shows and loading is
		// cleared so a later scroll can retry.
		if (controller.isNetworkAvailable()) {
			ArtistListTask artistListTask = new ArtistListTask(new ArtistListCallback() {
				@Override
				public void onEnd(String status, String errorCode, String errorText, ArrayList<Artist> resultArtists) {
					// Results that arrive while getActivity() returns null are dropped before any view is
					// touched.
					if (getActivity() == null)
						return;
					if (status.equals("1")) {
						// Error code "-1" marks unauthorized access and shows a dialog instead of
						// changing the list.
						if (errorCode.equals("-1")) {
							controller.showErrorDialog(getString(R.string.error_unauth_access), errorText);
						} else {
							if (resultArtists.size() != 0) {
								page++;
								artists.addAll(resultArtists);
								showArtists();
							} else {
								// An empty first page shows the no-artists state. After earlier
								// pages, artists is not empty, so showEmptyState just keeps the
								// grid visible.
								endReached = true;
								errorMessage = getString(R.string.err_no_artist_found);
								showEmptyState();
							}
						}
					} else {
						errorMessage = getString(R.string.err_server);
						showEmptyState();
					}
					// Runs on every branch, so the spinner hides and the next request is allowed.
					progressBar.setVisibility(View.GONE);
					loading = false;
				}

				@Override
				public void onStart() {
					// Only the first load, with no artists yet, replaces the grid with the
					// spinner.
					if (artists.size() == 0) {
						artists.clear();
						progressBar.setVisibility(View.VISIBLE);
						artistList.setVisibility(View.GONE);
						emptyContainer.setVisibility(View.GONE);
					}
				}
			}, controller.buildRequest("artist_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
			artistListTask.execute(String.valueOf(page));
		} else {
			errorMessage = getString(R.string.err_internet_not_conn);
			showEmptyState();
			loading = false;
		}
	}

	/**
	 * reloading is false only for the first page, which builds the adapter over artists. Later
	 * pages just notify the existing adapter.
	 */
	private void showArtists() {
		if (reloading == false) {
			artistAdapter = new ArtistAdapter(getActivity(), artists);
			artistList.setAdapter(artistAdapter);
			showEmptyState();
		} else {
			artistAdapter.notifyDataSetChanged();
		}
	}

	SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextChange(String newText) {
			return false;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			// Spaces become %20, and the query goes into the shared AppState.searchQuery because
			// the search fragment gets no arguments.
			AppState.searchQuery = query.replace(" ", "%20");
			Fragment fragment = new ArtistSearchFragment();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.hide(ServerArtistsFragment.this);
			transaction.add(R.id.fragment, fragment, getString(R.string.search_artist));
			transaction.addToBackStack(getString(R.string.search_artist));
			transaction.commit();
			return true;
		}
	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.menu_search, menu);
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
				MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		((SearchView) (menu.findItem(R.id.menu_search)).getActionView()).setOnQueryTextListener(queryListener);
	}

	/***
	 Error Config
	 ===========*/
	public void showEmptyState() {
		// With no artists loaded, errorMessage selects the error layout, so it must hold one of
		// the three messages compared below. removeAllViews keeps repeated calls from stacking
		// error views.
		if (artists.size() > 0) {
			artistList.setVisibility(View.VISIBLE);
			emptyContainer.setVisibility(View.GONE);
		} else {
			artistList.setVisibility(View.GONE);
			emptyContainer.setVisibility(View.VISIBLE);
			emptyContainer.removeAllViews();

			View eView = null;
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (errorMessage.equals(getString(R.string.err_no_artist_found))) {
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
					// Retry requests the same page again, since page only moves after a successful
					// load that returned artists.
					loadArtists();
				}
			});
			emptyContainer.addView(eView);
		}
	}

}
