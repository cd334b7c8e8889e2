/*
 * Holds shared constants for the stores screens: fragment titles shown to the user, fragment tags,
 * Bundle and argument keys, dialog identifiers, and the labels and codes for the kinds of savings.
 * The class has no methods or state, and callers read the fields directly, so a value put into a
 * Bundle under one of these keys can only be read back with a key of the same string.
 */
package com.landeza.wholefoodsmarket.stores.common;

public class WFMStoreConstants {

     // fragment identifier
    public static final String STORE_FRAGMENT_PHONE_TITLE = "FIND A STORE";
    /**
     * The phone and tablet titles hold the same text, so the heading does not change with device
     * type; both must be changed to keep them matched.
     */
    public static final String STORE_FRAGMENT_TABLET_TITLE = "FIND A STORE";

    public static final String SHOPPING_FRAGMENT_TITLE = "Shopping List";
    public static final String SALE_FRAGMENT_TITLE = "ON SALE";
	public static final String SALE_COUPONS_FRAGMENT_TITLE = "DEALS";
    public static final String STORE_EVENT_FRAGMENT_TITLE = "EVENTS";

    public static final String HEADER = "header";
    public static final String FRAGMENT_TITLE = "title";
    public static final String SEPARATOR = "separator";
    public static final String SEPARATOR_RIGHT = "separator_right";
    public static final String TITLE = "TITLE";




   //Fragment tag

    public static final String SALE_FRAGMENT = "fragment_sale";
    /**
     * These strings are tags for finding fragments again, so each must stay unique among the tags
     * added to the same fragment manager.
     */
    public static final String COUPONS_FRAGMENT = "fragment_coupons";
    public static final String STORE_EVENT_FRAGMENT = "fragment_store_events";
    public static final String SALES_COUPON_TAB_FRAGMENT = "fragment_sales_coupons_tab_fragment";


    public static final String STORE_LIST_BUNDLE = "STORE_LIST_BUNDLE";
    public static final String STORE_LIST = "STORE_LIST";
    public static final String WFM_STORE_DETAILS = "Storedetails";
    public static final String WFM_STORE_BUNDLE_DATA = "STORE";
    public static final String STORE_DETAILS_BUNDLE_DATA = "STORE_DETAILS_BUNDLE_DATA";

    public static final String STORE_BUNDLE = "STORE_BUNDLE";
    /**
     * This has the same value, "TITLE", as TITLE above, so either constant reads and writes the
     * same Bundle entry.
     */
    public static final String WFM_CALL_CONFIRM_DIALOG_TITLE = "TITLE";
    public static final String WFM_CALL_CONFIRM_DIALOG_TAG = "CALCONFIRMDIALOG";

    public static final String COUPON_DETAIL = "coupon_detail";
    public static final String NO_PROFILE_ID = "no_profile_id";
    public static final String SEARCH_TEXT = "SEARCH_TEXT";
	public static final String COUPON_ITEM ="coupon_item";
	public static final String DEFAULT_TAB = "default_tab";
	public static final String BLANK = "blank";
	public static final String LIST_BUNDLE = "LIST_BUNDLE";
	public static final String LAT_LONG_BUNDLE = "REF_LAT_LNG";
	public static final String LAT_LONG_FIRST_SHOP = "FIRST_SHOP_LAT_LNG";
	public static final String SELECTED_STORE_LIST = "SELECTED_STORE_LIST";
	public static final String OFF_TEXT = "OFF";
	/**
	 * These are this app's own codes 0 and 1, not android.view.Gravity flags.
	 */
	public static  final  int GRAVITY_RIGHT = 0;
	public static  final  int GRAVITY_LEFT = 1;
	public static final String DESTINATION_TAB = "destination_tab";
	public static final String LOCATION_UN_AVAILABLE = "Unable to get current location, please enable location services";
	public static final String EXPLORE = "EXPLORE";
	/**
	 * This is a java.text.DecimalFormat pattern. 3.5 formats as "3.50" and 0.5 as ".50", because
	 * the # digit drops a leading zero.
	 */
	public static final String TWO_DECIMAL_FORMAT = "#.00";
	public static final String PERCENT = "PERCENT";
	public static final String EACH = "each";
	public static final String CUSTOM = "CUSTOM";
	/**
	 * BOGO and BOGO_SAVINGS_DISPLAY hold the same string, as do PERCENT, CUSTOM and DOLLARS with
	 * their _SAVINGS_DISPLAY twins, so equals() gives the same result for either constant of a
	 * pair.
	 */
	public static final String BOGO = "BOGO";
	public static final String BOGO_SAVINGS_DISPLAY = "BOGO";
	public static final String PERCENT_SAVINGS_DISPLAY = "PERCENT";
	public static final String CUSTOM_SAVINGS_DISPLAY = "CUSTOM";
	public static final String DOLLARS_SAVINGS_DISPLAY = "DOLLARS";
	public static final String DOLLARS = "DOLLARS";
	public static final String BOGO_OFFER = "Buy 1 Get 1 FREE";
	public static final String PREFERENCE = "PREFERENCE";

}
