package com.ixderex.module.navigation;

/**
 * One tile of the menu grid: the label it was registered under.
 */
public class NavigationItem {
    private final String title;

    public NavigationItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
