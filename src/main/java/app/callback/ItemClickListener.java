package app.callback;

/**
 * Handles a tap on a list item; type tells the caller's lists or actions apart.
 */
public interface ItemClickListener {

    void onClick(int position, String type);
}
