// Stand-in for the bottom-navigation library's item, which no registry serves.
package com.irfaan008.irbottomnavigation;

/**
 * Stand-in for the bottom-navigation library's item (the library isn't served by a registry):
 * one tab's name and icon resource, as SpaceNavigationView.addSpaceItem adds it.
 */
public class SpaceItem {

    final String name;
    final int icon;

    public SpaceItem(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }
}
