package com.landeza.wholefoodsmarket.core.analytics;

/**
 * Constants to populate action values used for different event categories and labels.
 */
public class WFMAnalyticsEventAction {

    //event action for app start time
    public static final String APP_START = "App Start";

    //event action for user selects an article
    public static final String ARTICLE_VIEW = "Article View";

    //event action for user clicking on a button
    public static final String CLICK = "Click";

    //event action for user chose share
    public static final String SHARE_EVENT = "Share Event";

    //event action for user subscribed to newsletter
    public static final String SUBSCRIBE = "Subscribe";

    //event action for user photo uploads
    public static final String PHOTO_UPLOAD = "Photo Upload";

    //event action for user rate the recipe
    public static final String RATING = "Rating";

    //event action for user viewed collections
    public static final String COLLECTIONS = "Collections";

    //event action for user on home screen
    public static final String HOME_SCREEN = "Home Screen";

    //event action for user selected home store
    public static final String SET_HOME_STORE = "Set Home Store";

    //event action for user performed a store search
    public static final String STORE_SEARCH = "Store Search";

    //event action for stores
    public static final String STORES = "Stores";

    //event action for user applied filter selections
    public static final String FILTER_SELECTIONS = "Filter Selections";

    //event action for user marks favorite
    public static final String FAVORITE = "Favorite";

    //event action for favorites
    public static final String FAVORITES = "Favorites";

    //event action for user comments
    public static final String COMMENT = "Comment";

    //event action for user feedback submitted
    public static final String FEEDBACK = "Feedback";

    //event action for user swiped gallery
    public static final String SWIPE = "Swipe";

    //event action for user shared video
    public static final String SHARE_VIDEO = "Share Video";

    //event action for user play video
    public static final String PLAY = "Play";

    //event action for user shared recipe
    public static final String SOCIAL = "Social";

    //event action for user performed a search
    public static final String SEARCH_RESULTS = "Search Results";

    //event action for user apply sort option
    public static final String SORT = "Sort";

    //event action to capture which filters selected
    public static final String FILTER_CATEGORIES = "Filter Categories";

    //event action list rendered event
    public static final String IMPRESSION = "Impression";

    //event action when user initiated traditional sign in
    public static final String TRADITIONAL = "Traditional";

    //event action when a user chose a menu item
    public static final String MENU_SELECTION = "Menu Selection";

    //event action when there is no data connection
    public static final String NO_DATA_CONNECTION = "No Data Connection";

    //event action for user dropped list down
    public static final String SELECTED_INDEX = "Selected Index";

    //event action for recipe collections filter
    public static final String RECIPE_COLLECTIONS_FILTER = "Recipe Collections Filter";

    //event action for recipe home
    public static final String RECIPE_HOME = "Recipe Home";

    //event action for recipe home filter
    public static final String RECIPE_HOME_FILTER = "Recipe Home Filter";

    //event action when app is closed
    public static final String EXIT = "Exit";

    //event action for user created his shopping list
    public static final String CREATE_LIST = "Create List";

    //event action for user added and item to his shopping list
    public static final String ADD_ITEM = "Add Item";

    //event action for user removed an item from his shopping list
    public static final String DELETE_ITEM = "Delete Item";

    //event action for user checked an item in his shopping list
    public static final String CHECK_ITEM = "Check Item";

    //event action for user chooses social signup
    public static final String CREATE_ACCOUNT = "Create Account";

    //event action to track coupon events
    public static final String SIGN_IN_COUPONS = "Sign In - Coupons Screen";

    //event action to track coupon more details events
    public static final String COUPONS_MORE_INFO = "Coupon - More Info";

    //event action to track embedded browser events
    public static final String EMBEDDED_BROWSER = "Embedded Browser";
}
