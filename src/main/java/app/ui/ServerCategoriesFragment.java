/*
 * Shows server categories in a three-column grid, loaded page by page. loadCategories sends a
 * cat_list request for the current page through CategoryLoader. Its listener appends a non-empty
 * result, advances page and calls showCategories; an empty page sets noMoreData, and a failure
 * picks an error message for showEmptyState. The scroll listener calls loadCategories again near
 * the end of the grid. loading blocks overlapping requests, and refreshing tells showCategories to
 * update the existing adapter instead of creating one. Tapping a category opens SongByCatActivity
 * with its id and name.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.lorvatro.production.SongByCatActivity;
import com.lorvatro.utils.ApiHelper;
import com.lorvatro.utils.EndlessScrollListener;
import com.lorvatro.utils.RecyclerItemClickListener;

import app.adapter.CategoryAdapter;
import app.listener.CategoryLoadListener;
import app.callback.ItemClickListener;
import app.model.Category;
import app.task.CategoryLoader;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class ServerCategoriesFragment extends Fragment {
    private ArrayList<Category> categories;
    private CategoryAdapter categoryAdapter;
    private ApiHelper itemHelper;
    private RecyclerView categoryRecycler;
    private GridLayoutManager gridManager;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    /**
     * Holds the text of the last error. showEmptyState chooses its layout by comparing this text
     * with three string resources.
     */
    private String errorMessage;
    private Boolean loading = false;
    /**
     * The next page to request. It starts at 1 and grows only when a page brings categories.
     */
    private int page = 1;
    /**
     * Set when an empty page arrives and never cleared, so further scrolling only shows the end of
     * the list.
     */
    private Boolean noMoreData = false;
    /**
     * false until the first scroll-triggered load. The first successful page therefore creates the
     * adapter, and later pages only notify it.
     */
    private Boolean refreshing = false;
    private SearchView searchView;
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            if (categoryAdapter != null) {
                // Filters only on submit while the search view is expanded. Returning true tells
                // SearchView the query was handled.
                if (!searchView.isIconified()) {
                    categoryAdapter.getFilter().filter(query);
                    categoryAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Returning false leaves typing to SearchView, so filtering waits for submit.
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);
        itemHelper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String type) {
                // The id and name come from the adapter at the tapped position, and the type extra
                // carries the categories title.
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                intent.putExtra("type", getString(R.string.categories));
                intent.putExtra("id", categoryAdapter.getItem(position).getId());
                intent.putExtra("name", categoryAdapter.getItem(position).getName());
                startActivity(intent);
            }
        });
        categories = new ArrayList<>();
        progressBar = rootView.findViewById(R.id.pb_cat);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        categoryRecycler = rootView.findViewById(R.id.rv_cat);
        gridManager = new GridLayoutManager(getActivity(), 3);
        // The loading row at the end takes every span and each category takes one, so three
        // categories share a row.
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return categoryAdapter.isFooter(position) ? gridManager.getSpanCount() : 1;
            }
        });
        categoryRecycler.setLayoutManager(gridManager);
        categoryRecycler.setItemAnimator(new DefaultItemAnimator());
        categoryRecycler.setHasFixedSize(true);
        categoryRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps go through itemHelper with an empty type.
                itemHelper.handleItemClick(position, "");
            }
        }));
        categoryRecycler.addOnScrollListener(new EndlessScrollListener(gridManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The loading flag blocks overlapping requests until onResult, or the lack of a
                // connection, clears it. After an empty page sets noMoreData, scrolling only hides
                // the loading row.
                if (!noMoreData) {
                    if (loading == false) {
                        loading = true;
                        // A zero delay still runs the load on a later pass of the main loop, not
                        // inside the scroll callback. loadCategories requests the field page, not
                        // the page argument given to this callback.
                        new android.os.Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshing = true;
                                loadCategories();
                            }
                        }, 0);
                    }
                } else {
                    categoryAdapter.showEndOfList();
                }
            }
        });
        loadCategories();
        setHasOptionsMenu(true);
        return rootView;
    }

    private void loadCategories() {
        // Without a connection no request is made, and loading is cleared so a later scroll can
        // try again.
        if (itemHelper.isNetworkAvailable()) {
            new CategoryLoader(new CategoryLoadListener() {
                @Override
                public void onStart() {
                    // Only a load that starts while the list is still empty hides the grid and
                    // shows the full spinner. Later pages keep the grid on screen.
                    if (categories.size() == 0) {
                        categories.clear();
                        emptyContainer.setVisibility(View.GONE);
                        categoryRecycler.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String status, String code, String message, ArrayList<Category> category) {
                    // A result that arrives after the fragment has left its activity is ignored.
                    if (getActivity() != null) {
                        // Status "1" is a successful reply. Within it, code "-1" shows the
                        // unauthorised-access dialog with the server's message and leaves the list
                        // unchanged.
                        if (status.equals("1")) {
                            if (code.equals("-1")) {
                                itemHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            } else {
                                if (category.size() != 0) {
                                    // Example: page 1 returns 12 categories, so page becomes 2 and
                                    // the next scroll asks for page 2.
                                    page++;
                                    categories.addAll(category);
                                    showCategories();
                                } else {
                                    noMoreData = true;
                                    // categoryAdapter is still null when the very first page is
                                    // empty, because only showCategories creates it. The catch
                                    // lets the method go on to the empty state.
                                    try {
                                        categoryAdapter.showEndOfList();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    errorMessage = getString(R.string.err_no_cat_found);
                                    // If earlier pages are already shown, showEmptyState only
                                    // keeps the grid visible; if none are, the no-data layout
                                    // appears.
                                    showEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        // Hiding the spinner and clearing loading after each handled result lets
                        // the next scroll request the following page.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

            }, itemHelper.buildRequest("cat_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            loading = false;
        }
    }


    private void showCategories() {
        if (!refreshing) {
            // On the first successful page, a new adapter is set, and showEmptyState reveals the
            // grid because categories is no longer empty.
            categoryAdapter = new CategoryAdapter(getActivity(), categories);
            categoryRecycler.setAdapter(categoryAdapter);
            showEmptyState();
        } else {
            // Later pages only redraw the existing adapter.
            categoryAdapter.notifyDataSetChanged();
        }
    }

    public void showEmptyState() {
        if (categories.size() > 0) {
            categoryRecycler.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            categoryRecycler.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Cleared first so repeated calls leave a single error layout.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = null;
            // Callers set errorMessage to one of these three strings before calling this with an
            // empty list. showCategories reaches here only after categories has grown.
            if (errorMessage.equals(getString(R.string.err_no_cat_found))) {
                layout = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                layout = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                layout = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView errorTitle = layout.findViewById(R.id.tv_empty_msg);
            errorTitle.setText(errorMessage);
            View tryAgain = layout.findViewById(R.id.btn_empty_try);
            // Retry calls loadCategories directly, without checking noMoreData or loading. The
            // list is empty here, and page grows only when categories are added, so the retry asks
            // for page 1 again.
            tryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCategories();
                }
            });
            emptyContainer.addView(layout);
        }
    }
}
