package app.listener;

/**
 * Told by an adapter when a row is tapped or its list has changed.
 */
public interface AdapterListener {

    void onItemClick(int position);

    void onListChanged();
}
