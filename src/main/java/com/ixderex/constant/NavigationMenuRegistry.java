package com.ixderex.constant;

import com.ixderex.module.navigation.BaseNavigationMenu;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Menu label to menu class, in the order MyApplication.registerMenu registers them. Registering a
 * label again replaces its class and keeps its place.
 */
public class NavigationMenuRegistry {
    private static final NavigationMenuRegistry instance = new NavigationMenuRegistry();
    private final Map<String, Class<? extends BaseNavigationMenu>> menus = new LinkedHashMap<>();

    public static NavigationMenuRegistry getInstance() {
        return instance;
    }

    public synchronized void register(String label, Class<? extends BaseNavigationMenu> menuClass) {
        menus.put(label, menuClass);
    }

    public synchronized Class<? extends BaseNavigationMenu> getMenuClass(String label) {
        return menus.get(label);
    }

    public synchronized List<String> getLabels() {
        return new ArrayList<>(menus.keySet());
    }
}
