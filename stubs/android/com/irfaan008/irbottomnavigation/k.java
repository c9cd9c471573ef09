// Stand-in for the bottom-navigation library's item, which no registry serves.
package com.irfaan008.irbottomnavigation;

/**
 * Stand-in for the bottom-navigation library's item (the library isn't served by a registry):
 * one tab's name and icon resource, as SpaceNavigationView.f adds it.
 */
public class k {

    final String name;
    final int icon;

    public k(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }
}
