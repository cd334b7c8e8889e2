package com.landeza.wholefoodsmarket.core.analytics;

/**
 * Constants for top level sections of the app. These used to populate section name dimension of the screen meta data.
 */
public class WFMAnalyticsAppSection {

    //section name for store section
    public static final String STORE = "Store";

    //section name for recipes section
    public static final String RECIPES = "Recipes";

    //section name for favorites section
    public static final String FAVORITES = "Favorites";

    //section name for shopping list section
    public static final String SHOPPING_LIST = "Shopping List";

    //section name for menu section
    public static final String MENU = "Menu";

    //section name for account section
    public static final String ACCOUNT = "Account";

    //section name for search section
    public static final String SEARCH = "Search";

    //section name for global home section
    public static final String HOME = "Home";

    //section name for guide section
    public static final String GUIDES = "Guides";

    //section name for collection section
    public static final String COLLECTIONS = "Collections";
}
