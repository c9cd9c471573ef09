// Stand-in for the bottom-navigation library's listener, which no registry serves.
package com.irfaan008.irbottomnavigation;

/**
 * Stand-in for the bottom-navigation library's listener (the library isn't served by a
 * registry): onCentreButtonClick() the centre button was tapped, onItemClick() an item was
 * selected, onItemReselected() the selected item was tapped again.
 */
public interface SpaceOnClickListener {

    void onCentreButtonClick();

    void onItemClick(int itemIndex, String itemName);

    void onItemReselected(int itemIndex, String itemName);
}
