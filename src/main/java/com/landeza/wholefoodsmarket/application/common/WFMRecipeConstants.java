/*
 * Holds shared string keys, screen titles, content types, database settings and input validation
 * patterns used across the app. Most values are final. A few are plain static fields that any code
 * can overwrite, so they act as state shared across the whole process.
 */
package com.landeza.wholefoodsmarket.application.common;

public class WFMRecipeConstants {
    public static final String USER_EMAIL = "email";

    public static final String WFM_EMAIL_ALREADY_EXISTS = "Email address is already being used.";

    public static final String MULTIPLE_TIMES_RATING_NOT_ALLOWED = "You have rated this Recipe earlier.";

    public static final String BASE_RECIPE_LINK = "http://www.recipes.example/recipe/";

    public static final String STORE_BUNDLE_DATA = "STORE";
    public static final String SHOPPING_LIST_TITLE = "SHOPPING LIST";
    public static final String SHOPPING_LIST = "shopping list";
    public static final String FAVORITES_FRAGMENT_TITLE = "FAVORITES";
    public static final String RECIPE_SEARCH_FRAGMENT_TITLE = "SEARCH";
    public static final String GUIDES_FRAGMENT_TITLE = "GUIDES";
    public static final String COLLECTIONS_FRAGMENT_TITLE = "IDEAS";
    public static final String SIGNIN_FRAGMENT_PHONE_TITLE = "SIGN IN";
    public static final String SIGNIN_FRAGMENT_TITLE = "signIn";
    public static final String CREATE_ACCOUNT_FRAGMENT_TITLE = "forgotPassword";
    public static final String TWO_STEP_SIGNIN_FRAGMENT_TITLE = "twoStepSignIn";
    public static final String CREATE_ACCOUNT_FRAGMENT_PHONE_TITLE = "CREATE";
    public static final String CREATE_ACCOUNT_FRAGMENT_TABLET_TITLE = "CREATE ACCOUNT";
    public static final String ACCEPT_TERMS_POLICIES_FRAGMENT = "accept_terms_policies";
    public static final String PRIVACY_POLICY_FRAGMENT_TITLE = "PRIVACY POLICY";

    public static final String NEW_SHOPPING_LIST_TITLE = "MY SHOPPING LISTS";

    public static final String RECIPE_DETAIL_FRAGMENT = "fragment_recipe_details";
    public static final String RECIPE_LANDING_FRAGMENT = "fragment_recipe_landing";
    public static final String RECIPE_SEARCH_FRAGMENT = "fragment_recipe_results";
    public static final String FEEDBACK_FRAGMENT_TITLE = "FEEDBACK";

    public static final String GOOGLE_PROVIDER = "googleplus";
    public static final String FACEBOOK_PROVIDER = "facebook";
    public static final String YAHOO_PROVIDER = "yahoo";
    public static final String TWITTER_PROVIDER = "twitter";
    public static final String SOCIAL_TOKEN = "social_token";
    public static final String DISPLAY_NAME = "displayName";

    public static final String FIRST_NAME = "givenName";
    public static final String LAST_NAME = "familyName";
    public static final String FAVORITES_FRAGMENT = "favourites";
    public static final String HOME_FRAGMENT = "home_fragment";

    //  Content Types
    public static final String CONTENT_TYPE_RECIPE_DETAIL = "recipe-detail";
    public static final String CONTENT_TYPE_RECIPE_RESULTS = "recipe-results";
    public static final String CONTENT_TYPE_SHOPPING_LIST = "shopping-list";
    public static final String CONTENT_TYPE_STATIC_CONTENT = "static-content";
    public static final String CONTENT_TYPE_WEBVIEW = "webview";
    public static final String CONTENT_TYPE_STORE_ONSALE = "store-onsale";
    public static final String CONTENT_TYPE_VIDEO = "video";
    public static final String CONTENT_TYPE_EMBEDDED_WEBVIEW = "embedded-webview";
    public static final String CONTENT_TYPE_RECIPE_FLAG = "recipe-flag";
    public static final String CONTENT_TYPE_GUIDE = "guides";

    /**
     * Not final, so its value can be changed at run time, and every reader of the field sees the
     * change.
     */
    public static long START_RECIPES_BROWSING_AT = -100L;


    public static final String COLLECTION_PAGE_TYPE = "COLLECTION_PAGE_TYPE";
    public static final String COUPON_FTUE_PAGE_TYPE = "FTUE_PAGE_TYPE";

    public static final String RECIPE_GRID_LIST = "RECIPE_GRID_LIST";
    public static final String PAGE_RECIPE = "PAGE_RECIPE";
    public static final String PAGE_HOME = "PAGE_HOME";
    public static final String TERMS_CONDITIONS_FRAGMENT_TITLE = "Terms & Conditions";
    public static final String TERMS_HTML_PAGE = "termsconditions.html";
    public static final String PRIVACY_HTML_PAGE = "privacy.html";

    //BUNDLE Extras
    public static final String RECIPE_ID_BUNDLE = "RECIPEID";

    public static final String RECIPE_COMMENT_BUNDLE = "RECIPE_COMMENT_BUNDLE";


    /**
     * Serves both as the asset name of the seeded recipe database and as the file name it is
     * copied to in the databases folder at startup.
     */
    public static final String RECIPES_DATABASE_NAME = "recipes_seeded.db";
    public static final String VOLATILE_DATABASE_NAME = "volatile.db";
    public static final String COLLECTION_RESULTS_FRAGMENT = "COLLECTION_RESULTS_FRAGMENT";
    public static final String RECIPE_DETAIL_PHOTOS_FRAGMENT = "fragment_recipe_details_photo";
    public static final String RECIPE_DETAIL_PHOTOS_UPLOAD_FRAGMENT = "fragment_recipe_details_photo_upload";
    public static final int RECIPES_DATABASE_VERSION = 1;
    public static final int VOLATILE_DATABASE_VERSION = 1;
    public static final String TWEET_OF_THE_DAY_DEFAULT_RECIPE_ID = "3240";
    public static final String SMS_BASE_CODE = "vnd.android-dir/mms-sms";
    public static final String SMS_BODY_CODE = "sms_body";
    public static final String SMS_TAG = "sms:";
    public static final String RECIPE_ID = "RECIPE_ID";

    /**
     * These three search fields and RECIPE_FAV_FLAG below are mutable statics that start empty or
     * false. They hold search state shared by all code in the process.
     */
    public static String RECIPE_SEARCH_TERM = "";
    public static String RECIPE_SEARCH_FLAG_TYPE = "";
    public static String RECIPE_SEARCH_FLAG_VALUE = "";
    public static final String RECIPE_SEARCH_FLAG_TYPE_COURSE = "Type of Dish";
    public static boolean RECIPE_FAV_FLAG = false;

    public static final int RECIPE_BASE_PHOTO_HEIGHT = 290;

    /**
     * Allows 1 to 50 characters from the printable ASCII range, space through tilde, with \Z tying
     * the match to the end of the input.
     */
    public static final String NAME_VALIDATION_PATTERN = "[ -~]{1,50}\\Z";
    /**
     * Requires 3 to 50 word characters (letters, digits, underscore), so "ab" and "a b" fail a
     * whole-input match.
     */
    public static final String DISPLAYNAME_VALIDATION_PATTERN = "(\\w){3,50}\\Z";
    //Credentials
    //Password rules: minimum length of 6 characters and up to 50
    public static final String PASSWORD_PATTERN_NEW = "((?!\\s)\\A)(\\s|(?<!\\s)\\S){6,50}\\Z";

    public static final boolean CREATE_SEED_DATA = false;
    //version of the bundled seed databases
    public static final String SEED_DATA_VERSION = "1.0.6";

    public static final String ERROR_CODE_INVALID_CREDS = "210";

    public static final String REMOTE_CONFIG_READ_SERVICE = "REMOTE_CONFIG_READ_SERVICE";


}
