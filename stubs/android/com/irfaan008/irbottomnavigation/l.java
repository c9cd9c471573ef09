// Stand-in for the bottom-navigation library's listener, which no registry serves.
package com.irfaan008.irbottomnavigation;

/**
 * Stand-in for the bottom-navigation library's listener (the library isn't served by a
 * registry): b() the centre button was tapped, a() an item was selected, c() the selected item
 * was tapped again.
 */
public interface l {

    void b();

    void a(int itemIndex, String itemName);

    void c(int itemIndex, String itemName);
}
