package com.landeza.wholefoodsmarket.core.analytics;

/**
 * Constants for populating screen names for each screen in the app. These values are used to populate the screen name field of the screen meta data.
 */

public class WFMAnalyticsScreen {

    //analytics screen name for search results page
    public static final String SEARCH_RESULTS = "Search Results";

    //analytics screen name for store details
    public static final String STORE_DETAILS = "Store Details";

    //analytics screen name for find a store
    public static final String FIND_A_STORE = "Find a Store";

    //analytics screen name for shopping list section
    public static final String SHOPPING_LIST = "Shopping List";

    //analytics screen name for coupons section of the stores section
    public static final String STORE_COUPON = "Coupons";

    //analytics screen name for faq of the coupons section
    public static final String STORE_COUPON_FAQ = "Coupons FAQ";

    //analytics screen name for store events section
    public static final String STORE_EVENTS = "Store Events";

    //analytics screen name for recipe hero page
    public static final String RECIPE_HERO = "Recipe Hero";

    //analytics screen name for filter and sort section
    public static final String FILTER_AND_SORT = "Filter & Sort";

    //analytics screen name for recipe collections page
    public static final String RECIPE_COLLECTIONS = "Recipe Collections";

    //analytics screen name for featured content
    public static final String FEATURED_CONTENT = "Featured Content";

    //analytics screen name for home hero page
    public static final String HOME_HERO = "Home Hero";

    //analytics screen name for recipe detail page
    public static final String RECIPE_DETAIL = "Recipe Detail";

    //analytics screen name for sales flyer
    public static final String SALES_FLYER = "Sales Flyer";

    //analytics screen name for photos section of store events
    public static final String PHOTOS = "Photos";

    //analytics screen name for guides section
    public static final String GUIDES = "Guides";

    //analytics screen name for brand content page
    public static final String BRAND_CONTENT = "Brand Content";

    //analytics screen name for featured guides
    public static final String FEATURED_GUIDES = "Featured Guides";

    //analytics screen name for comments section of the guide page
    public static final String COMMENTS = "Comments";

    //analytics screen name for menu screen
    public static final String MENU = "Menu";

    //analytics screen name for sign in modal screen
    public static final String SIGN_IN = "Sign-in";

    //analytics screen name for favorites screen
    public static final String FAVORITES = "Favorites";

    //analytics screen name for create account modal screen
    public static final String ACCOUNT_CREATION = "Account Creation";

    //analytics screen name for privacy policy section
    public static final String PRIVACY_POLICY = "Privacy Policy";

    //analytics screen name for terms of use section
    public static final String TERMS_OF_USE = "Terms of Use";

    //analytics screen name for talk to us section
    public static final String TALK_TO_US = "Talk to us";

    //analytics screen name for embedded browser
    public static final String EMBEDDED_BROWSER = "Embedded Browser";
}
