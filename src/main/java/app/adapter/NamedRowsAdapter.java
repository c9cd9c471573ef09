/*
 * Base of the name-based list adapters: each shown item is bound by setting tv_name from nameOf,
 * and while loadingRow is true one extra row_progress row follows the items. items is the caller's
 * own list. shown is either that same list or a filtered copy published by getFilter, and all
 * positions index shown. View type 1 marks the loading row and 0 a normal row, so creating,
 * binding and counting rows all go through isLoadingRow.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvatro.production.R;

import java.util.ArrayList;

/**
 * Rows over a caller's list, filtered by name ignoring case, that can end in a full-width loading
 * row while more pages may come. The caller's list shows as it grows until a filter picks a part.
 */
abstract class NamedRowsAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * shown starts as the very object in items. Filtering with text replaces it with a new list;
     * empty or null text sets it back to items.
     */
    ArrayList<T> items, shown;
    private int rowLayout;
    private boolean loadingRow;

    NamedRowsAdapter(ArrayList<T> items, int rowLayout, boolean loadingRow) {
        this.items = items;
        this.shown = items;
        this.rowLayout = rowLayout;
        this.loadingRow = loadingRow;
    }

    /**
     * The text a row shows and the filter matches.
     */
    abstract String nameOf(T item);

    /**
     * Shows one item in its row; rows with more than a name add to it.
     */
    void bind(View row, T item) {
        ((TextView) row.findViewById(R.id.tv_name)).setText(nameOf(item));
    }

    boolean isLoadingRow(int position) {
        // The loading row sits one past the last shown item. With 5 shown items and loadingRow
        // true, the count is 6 and position 5 is the loading row.
        return loadingRow && position == shown.size();
    }

    void hideLoadingRow() {
        loadingRow = false;
        // A whole-list refresh drops the extra row; getItemCount then returns shown.size().
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return shown.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == 1 ? R.layout.row_progress : rowLayout, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row has nothing to bind; only its inflated layout shows.
        if (!isLoadingRow(position)) {
            bind(holder.itemView, shown.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return loadingRow ? shown.size() + 1 : shown.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isLoadingRow(position) ? 1 : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                // Empty or null text gives back the caller's list itself, so clearing the filter
                // shows every item again, including ones added later.
                ArrayList<T> found = items;
                if (text != null && text.length() > 0) {
                    // Substring match ignoring case in the default locale: a name of Rock matches
                    // the queries ock and ROCK.
                    String query = text.toString().toLowerCase();
                    found = new ArrayList<>();
                    for (T item : items) {
                        if (nameOf(item).toLowerCase().contains(query)) {
                            found.add(item);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                // publishResults runs on the UI thread, while performFiltering runs on a worker
                // thread and reads items there.
                shown = (ArrayList<T>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
