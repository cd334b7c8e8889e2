package com.landeza.wholefoodsmarket.core.analytics;

/**
 * Constants to populate category values used for different event in the apps
 */

public class WFMAnalyticsEventsCategory {

    //event category for stores section
    public static final String STORES = "Stores";

    //event category for user signs in with login providers
    public static final String LOGIN_PROVIDER = "Login Provider";

    //event category for recipes section
    public static final String RECIPES = "Recipes";

    //event category for content engagement
    public static final String CONTENT_ENGAGEMENT = "Content Engagement";

    //event category for apps navigation
    public static final String NAVIGATION = "Navigation";

    //event category for shopping list section
    public static final String SHOPPING_LIST = "Shopping List";

    //event category for guides section
    public static final String GUIDES = "Guides";

    //event category for coupons section
    public static final String COUPONS = "Coupons";

    //event category for news letter sign up
    public static final String NEWS_LETTER = "News Letter";

    //event category for user generated
    public static final String USER_GENERATED = "User Generated";

    //event category for search
    public static final String SEARCH = "Search";

    //event category for events related to video play
    public static final String VIDEO = "Video";

    //event category for user impression
    public static final String IMPRESSION = "Impression";

    //event category for app load
    public static final String APP_LOAD = "App Load";

    //event category for recipe
    public static final String RECIPE = "Recipe";

    //event category for app start
    public static final String APP_START = "App Start";
}
