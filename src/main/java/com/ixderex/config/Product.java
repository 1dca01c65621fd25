package com.ixderex.config;

/**
 * The product variant the user logged into; Title (e.g. "移动执法子系统") picks screens and menus.
 */
public class Product {

    private static final Product instance = new Product();

    /** Never null ("" until set). */
    public String Title = "";

    public static Product getInstance() {
        return instance;
    }
}
