/*
 * Finds stores in the local store database and reports them to the app through local broadcasts,
 * not return values. A text search in getStoreList runs five local queries (city, state, zip
 * prefix, street and name), then merges the hits, removes duplicates and broadcasts them. When
 * none of those queries match, it falls back to the address geocoding service. Geocoding and
 * reverse-geocoding responses arrive in StoreRequestConsumer, which takes the first result's
 * coordinates and country, gathers open stores within a country-dependent radius, and broadcasts
 * either the full list or only the nearest store. The US state table built in the constructor is
 * shared by the state-matching helpers.
 */
package com.landeza.wholefoodsmarket.stores.manager;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.landeza.wholefoodsmarket.core.database.WFMDbHelper;
import com.landeza.wholefoodsmarket.core.database.WFMStoreDO;
import com.landeza.wholefoodsmarket.core.database.WFMStoreGeoLocationDO;
import com.landeza.wholefoodsmarket.core.network.WFMAPIManager;
import com.landeza.wholefoodsmarket.core.sageapi.IWFMServiceConsumer;
import com.landeza.wholefoodsmarket.core.sageapi.model.Address_component;
import com.landeza.wholefoodsmarket.core.sageapi.model.Result;
import com.landeza.wholefoodsmarket.core.sageapi.model.ReverseGeocodingModel;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMStore;
import com.landeza.wholefoodsmarket.stores.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to manage asynchronous store data needs: local database lookup, and
 * api access.
 */

public class WFMStoreDataManager {

    /**
     * Action names for local broadcasts; receivers must register for these exact strings.
     * LIST_ERROR_INTENT carries no extras and signals either a failed list search or an unusable
     * response.
     */
    public static final String LIST_ERROR_INTENT = "com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_LIST_ERROR";
    public static final String NEAREST_STORE_INTENT = "com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.NEAREST_STORE_INTENT";
    public static final String STORE_LIST_MAP_READY_INTENT = "com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_LIST_MAP_READY_INTENT";
    public static final String STORE_LIST_READY_INTENT = "com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_LIST_READY";
    /**
     * The two timeout actions differ only by the isLocationRequest flag of the consumer whose
     * request timed out; a nearest-only request never uses them.
     */
    public static final String STORE_LIST_TIMEOUT_LOCATION_INTENT = "com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_LIST_TIMEOUT_LOCATION_INTENT";
    public static final String STORE_LIST_TIMEOUT_SEARCH_INTENT = "com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_LIST_TIMEOUT_SEARCH_INTENT";

    private static final String TAG = WFMStoreDataManager.class.getSimpleName();

    /**
     * Used for resources, toasts, local broadcasts and the network manager for the whole life of
     * this manager.
     */
    private Context mContext;
    /**
     * Filled once by the constructor with one entry per US state; read by isAmericanState,
     * getStateLocation and getAllStoresInState.
     */
    private ArrayList<StateInfo> mStateList = null;

    /**
     * Column names used in the LIKE queries; they must match the columns of the table read through
     * the store DAO.
     */
    private static final String DB_COL_NAME = "name";
    private static final String DB_COL_ADDRESS1 = "address";
    private static final String DB_COL_ADDRESS2 = "address2";
    private static final String DB_COL_CITY = "city";
    private static final String DB_COL_STATE = "state";
    private static final String DB_COL_ZIP = "zip_code";
    private static final String DB_COL_METRO_AREA = "metro_area";
    private static final String DB_COL_FACILITY = "facility";
    private static final String DB_COL_HOMESTORE = "homestore";
    private static final String DB_COL_STATUS = "status";

    /**
     * Both values go to LIKE without wildcards, so a row must match the whole value rather than
     * merely contain it.
     */
    private static final String DB_OPEN = "OPEN";
    private static final String DB_FACILITY_NAME = "Whole Foods Market";
    private static final String CHAR_SET_UTF_8 = "UTF-8";


    /**
     * Sorts the caller's list in place by WFMStore's natural order, then copies it into an
     * ArrayList so the Bundle gets a Serializable value. Receivers read the list under STORE_LIST
     * and the reference point under REF_LAT_LNG, both inside the STORE_LIST_BUNDLE extra. A null
     * or empty input still sends an empty list, so receivers can tell "no stores" apart from an
     * error action.
     */
    private void broadCastListReady(List<WFMStore> storeList, String referenceLocation) {
        Intent intent = new Intent(STORE_LIST_READY_INTENT);
        Bundle storesBundle = new Bundle();
        if ( storeList != null && !storeList.isEmpty() ) {
            Collections.sort(storeList);
            storesBundle.putSerializable("STORE_LIST", new ArrayList<>(storeList));
        } else {
            //send empty list in-case of no stores found
        	storesBundle.putSerializable("STORE_LIST", new ArrayList<WFMStore>());
        }

        // REF_LAT_LNG is "lat,lng" text, or an empty string when the caller had no reference
        // point.
        storesBundle.putString("REF_LAT_LNG", referenceLocation);
        intent.putExtra("STORE_LIST_BUNDLE", storesBundle);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }


    /**
     * Puts the first store after sorting under the STORE extra. On null or empty input the intent
     * is still sent, but with no STORE extra; that is how both failure and an empty result reach
     * the receiver.
     */
    private void broadCastNearestStore(List<WFMStore> storeList) {
        Intent intent = new Intent(NEAREST_STORE_INTENT);
        if ( storeList != null && !storeList.isEmpty()) {
            Collections.sort(storeList);
            //send nearest store to intent
            intent.putExtra("STORE", storeList.get(0));
        }
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Sends the given action with no extras; used both for timeouts and for LIST_ERROR_INTENT.
     */
    private void broadCastRequestTimeOut(String actionIntent){
        Intent intent = new Intent(actionIntent);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    //Class for storing list of american states
    class StateInfo {
        String stateName;
        String stateAbbr;
        /**
         * Coordinates are kept as text and are parsed with Double.parseDouble only when
         * getStateLocation matches the state.
         */
        String stateLat;
        String stateLong;

        public StateInfo(String stateName, String stateAbbr, String stateLat, String stateLong) {
            this.stateName = stateName;
            this.stateAbbr = stateAbbr;
            this.stateLat = stateLat;
            this.stateLong = stateLong;
        }
    }

    /**
     * Handles the geocoding response for one request, and its constructor flags decide which
     * broadcast answers it. With nearestOnly set, every outcome goes to NEAREST_STORE_INTENT.
     * Otherwise results go to STORE_LIST_READY_INTENT and failures go to one of the timeout or
     * error actions.
     */
    private class StoreRequestConsumer implements IWFMServiceConsumer {
        private boolean nearestOnly = false;
        boolean isLocationRequest = false;
        Location referenceLocation = null;
        private boolean searchedInUs = false;
        private String searchQuery = "";

        public StoreRequestConsumer(boolean nearestOnly, boolean isLocationRequest,
                Location referenceLocation, boolean searchedInUs, String searchQuery) {
            this.nearestOnly = nearestOnly;
            this.isLocationRequest = isLocationRequest;
            this.referenceLocation = referenceLocation;
            this.searchedInUs = searchedInUs;
            // Turns spaces that URLEncoder encoded as '+' back into spaces, e.g. "New+York"
            // becomes "New York". A null or empty query keeps the empty default.
            if (searchQuery != null && !searchQuery.isEmpty()) {
                this.searchQuery = searchQuery.trim().replaceAll("\\+", " ");
            }
        }
        /**
         * Raw responses are ignored; this consumer acts only on the string body in
         * onRequestSuccess.
         */
        @Override
        public void onNetworkResponse(NetworkResponse networkResponse) {
        }

        @Override
        public void onRequestFailure(VolleyError volleyError) {
            Log.i(TAG, "Request failed");
            // Only a TimeoutError gets a timeout action, chosen by isLocationRequest. Any other
            // failure of a list request becomes LIST_ERROR_INTENT, and a nearest-only request
            // always gets an empty NEAREST_STORE_INTENT.
            if (!nearestOnly && isLocationRequest && volleyError instanceof TimeoutError) {
                broadCastRequestTimeOut(STORE_LIST_TIMEOUT_LOCATION_INTENT);
            } else if (!nearestOnly && !isLocationRequest && volleyError instanceof TimeoutError) {
                broadCastRequestTimeOut(STORE_LIST_TIMEOUT_SEARCH_INTENT);
            } else if (!nearestOnly) {
                broadCastRequestTimeOut(LIST_ERROR_INTENT);
            } else {
                broadCastNearestStore(null);
            }
        }

        @Override
        public void onRequestSuccess(String successString) {
            Log.i(TAG, "Search successful");
            // Starts empty, so a blank body, no results or no geometry still ends below in a
            // broadcast of an empty list, or of a nearest-store intent with no store.
            List<WFMStore> stores = new ArrayList<>();
            String refLatLng = "";
            if (successString != null
                    && !TextUtils.isEmpty(successString)) {
                ReverseGeocodingModel reverseGeocodingModel;
                try {
                    reverseGeocodingModel =
                        new Gson().fromJson(successString, ReverseGeocodingModel.class);
                } catch (JsonSyntaxException e) {
                    if (nearestOnly) {
                        broadCastNearestStore(null);
                    } else {
                        broadCastRequestTimeOut(LIST_ERROR_INTENT);
                    }
                    return;
                }

                Result result = null;

                if (reverseGeocodingModel != null) {
                    List<Result> resultList = reverseGeocodingModel.getResults();
                    // Only the first geocoding result is used; any further candidates are ignored.
                    if (resultList != null && !resultList.isEmpty()) {
                        result = resultList.get(0);
                    }
                }

                if (result != null && result.getGeometry() != null) {
                    // The geocoded point, not the consumer's referenceLocation field, becomes the
                    // centre for both the radius filter and the displayed distances.
                    Location referenceLoc = new Location(LocationManager.GPS_PROVIDER);
                    referenceLoc.setLatitude(result.getGeometry().getLocation().getLat());
                    referenceLoc.setLongitude(result.getGeometry().getLocation().getLng());

                    String countryCode = null;
                    // The store lookup sits inside this check, so a result with no address
                    // components reads no stores and broadcasts an empty list.
                    if ( result.getAddress_components() != null
                            && !result.getAddress_components().isEmpty()) {
                        // Takes the short name of the first component typed "country", e.g. "US".
                        // If no such component exists it stays null, and getRadius then uses the
                        // 80 km radius with km labels.
                        for (Address_component address : result.getAddress_components()) {
                            if (address != null) {
                                if (address.getTypes().contains("country")) {
                                    countryCode = address.getShort_name();
                                    break;
                                }
                            }
                        }

                        try {
                            // The same point is passed as both reference and search location, so
                            // the second distance pass in readAllStoresWithinRadius produces the
                            // same values.
                            stores = readAllStoresWithinRadius(referenceLoc, countryCode,
                                    referenceLoc);
                            refLatLng = "";
                            if (stores != null) {
                                refLatLng =
                                    referenceLoc.getLatitude()
                                            + ","
                                            + referenceLoc.getLongitude();
                            }
                        } catch (Exception e) {
                            // Any failure while reading stores, including a runtime exception,
                            // ends the request with the failure broadcast rather than a partial
                            // list.
                            if (nearestOnly) {
                                broadCastNearestStore(null);
                            } else {
                                broadCastRequestTimeOut(LIST_ERROR_INTENT);
                            }
                            return;
                        }
                    }
                }

            }
            // Reached on success and on an empty or unusable response; refLatLng stays empty
            // unless stores were read.
            if (nearestOnly ) {
                broadCastNearestStore(stores);
            } else {
                broadCastListReady(stores,refLatLng);
            }
        }
    }

    /**
     * Builds mStateList from four parallel string arrays that are indexed together. The name array
     * sets the count, so the abbreviation, latitude and longitude arrays need at least as many
     * entries, in the same order, or construction throws.
     */
    public WFMStoreDataManager(Context context) {
        mContext = context;
        String[] americanStates = mContext.getResources()
                .getStringArray(R.array.american_state_array);
        String[] americanAbbrStates = mContext.getResources()
                .getStringArray(R.array.american_state_abbr_array);
        String[] americanStateLats = mContext.getResources()
                .getStringArray(R.array.american_state_lats);
        String[] americanStateLongs = mContext.getResources()
                .getStringArray(R.array.american_state_longs);
        mStateList = new ArrayList<>();
        for (int i = 0; i < americanStates.length; i++) {
            mStateList.add(new StateInfo(americanStates[i], americanAbbrStates[i],
                    americanStateLats[i], americanStateLongs[i]));
        }

    }

    /**
     * Case-insensitive whole-word test: "main" matches "123 Main St" but not "Mainland Ave". It
     * narrows the broad %…% LIKE hits of the name and street searches.
     */
    private boolean isWordBoundaryMatch(String search, String candidate) {
        // check for null pointer
        if ( search == null || candidate == null ) {
            return false;
        }

        // the search text is matched literally, not as a regular expression
        Pattern p = Pattern.compile("(?i)\\b" + Pattern.quote(search) + "\\b");
        Matcher m = p.matcher(candidate);

        return m.find();
    }

    /**
     * Each point's longitude comes before its latitude, and callers pass them in that order.
     * Location.distanceTo returns the distance in meters.
     */
    private float getDistance(double logitude1, double latitude1, double logitude2, double latitude2) {
        Location source = new Location("");
        source.setLatitude(latitude1);
        source.setLongitude(logitude1);
        Location destination = new Location("");
        destination.setLatitude(latitude2);
        destination.setLongitude(logitude2);
        float distance = source.distanceTo(destination);
        return distance; //distance in meters
    }

    /**
     * Exact, case-sensitive comparison against two- and three-letter codes for the US and Britain.
     * "US" gives true; "us", "CA" or null give false. The answer decides both the search radius
     * and whether distances are shown in miles or kilometres.
     */
    private boolean isMilesToBeShown(String countryCode) {
        boolean myResult = false;
        if (countryCode != null && !TextUtils.isEmpty(countryCode)) {
            if ( countryCode.compareTo("USA") == 0 ||
                 countryCode.compareTo("GBR") == 0 ||
                 countryCode.compareTo("UK") == 0 ||
                 countryCode.compareTo("US") == 0 ||
                 countryCode.compareTo("GB") == 0 ) {
                myResult = true;
            }
        }
        return myResult;
    }

    private float getRadius(String countryCode) {
        boolean showMiles = isMilesToBeShown(countryCode);
        float radius;
        if (showMiles) {
            // 80467 m is 50 miles (80467 × 0.000621371 ≈ 50.0); all other countries get 80 km.
            radius = 80467.0F;
        } else {
            radius = 80000.0F;
        }
        return radius;
    }

    /**
     * URL-decodes the name before comparing, so "New+York" and "New%20York" both become "New
     * York". It then matches either a full state name or an abbreviation, ignoring case.
     * getStoreList passes URL-encoded search text here, and this decoding undoes it.
     */
    private boolean isAmericanState(String stateName) {
        boolean result = false;
        String decodedStateName = stateName.trim();
        try {
            decodedStateName = URLDecoder.decode(decodedStateName, CHAR_SET_UTF_8);
        } catch ( UnsupportedEncodingException e ) {
            e.printStackTrace();
            return result;
        }

        for (int i = 0; i < mStateList.size(); i++) {
            if (mStateList.get(i).stateName.equalsIgnoreCase(decodedStateName)
                    || mStateList.get(i).stateAbbr.equalsIgnoreCase(decodedStateName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the coordinates of a matching state name or abbreviation; with no match the returned
     * Location keeps a new Location's initial coordinates.
     */
    private Location getStateLocation(Context context, String stateName) {
        String decodedStateName = stateName.trim();
        Location stateLocation = new Location(LocationManager.GPS_PROVIDER);
        for (int i = 0; i < mStateList.size(); i++) {
            if (mStateList.get(i).stateName.equalsIgnoreCase(decodedStateName)
                    || mStateList.get(i).stateAbbr.equalsIgnoreCase(decodedStateName)) {
                stateLocation.setLatitude(Double.parseDouble(mStateList.get(i).stateLat));
                stateLocation.setLongitude(Double.parseDouble(mStateList.get(i).stateLong));
                Log.i(TAG, "Matched state Latitude : " + stateLocation.getLatitude()
                        + " "
                        + "Longitude: " + stateLocation.getLongitude());
                break;
            }
        }
        return stateLocation;
    }

    /**
     * Returns every store whose status is OPEN and whose facility equals the fixed facility name;
     * this is the pool for the radius search and for readAllStores.
     */
    private List<WFMStoreDO> getAllOpenStores() throws SQLException {
        Dao<WFMStoreDO, String> storeDao = WFMDbHelper.getWfmDbHelper().getStoreDao();
        QueryBuilder<WFMStoreDO, String> storeQb = storeDao.queryBuilder();
        Where<WFMStoreDO, String> storeWhere = storeQb.where();
        List<WFMStoreDO> allOpenStores =
            storeWhere.like(DB_COL_STATUS, DB_OPEN).and()
                .like(DB_COL_FACILITY, DB_FACILITY_NAME).query();
        return allOpenStores;
    }

    private List<WFMStore> getAllStoresZip(Location  referenceLocation, String zipcode)
            throws SQLException {
        Dao<WFMStoreDO, String> storeDao = WFMDbHelper.getWfmDbHelper().getStoreDao();
        QueryBuilder<WFMStoreDO, String> storeQb = storeDao.queryBuilder();
        Where<WFMStoreDO, String> storeWhere = storeQb.where();

        String modifiedZipCode;

        try {
            // Only the first three characters serve as a LIKE prefix, e.g. "78701" searches
            // "787%". Text shorter than three characters makes substring throw, which yields an
            // empty list. Because getStoreList sends every search here, non-numeric text also runs
            // as a prefix.
            modifiedZipCode = zipcode.substring(0, 3);
        } catch (IndexOutOfBoundsException e) {
            String debugMsg = "getAllStoresZip() had a zipcode without enough digits!";
            Log.e(TAG, debugMsg);
            e.printStackTrace();
            return new ArrayList<>();
        }
        List<WFMStoreDO> zipCodeMatchedStores =
                storeWhere.like(DB_COL_ZIP, modifiedZipCode + "%").and()
                    .like(DB_COL_FACILITY, DB_FACILITY_NAME).query();
        return calcDistanceStoreList(referenceLocation, zipCodeMatchedStores);
    }

    private List<WFMStore> getAllStoresName(Location referenceLocation, String name)
            throws SQLException {
        Dao<WFMStoreDO, String> storeDao = WFMDbHelper.getWfmDbHelper().getStoreDao();
        QueryBuilder<WFMStoreDO, String> storeQb = storeDao.queryBuilder();
        Where<WFMStoreDO, String> storeWhere = storeQb.where();
        // The wildcards on both sides find every name containing the text. isWordBoundaryMatch
        // then keeps only whole-word hits, e.g. "park" keeps "Park Place" but drops "Parkway".
        List<WFMStoreDO> nameMatchedStores =
                storeWhere.like(DB_COL_NAME, "%" + name + "%")
                    .and().like(DB_COL_FACILITY, DB_FACILITY_NAME).query();
        List<WFMStoreDO> boundaryNameMatchStoreList = new ArrayList<>();
        for (WFMStoreDO store : nameMatchedStores) {
            if (isWordBoundaryMatch(name, store.name)) {
                boundaryNameMatchStoreList.add(store);
            }
        }

        return calcDistanceStoreList(referenceLocation, boundaryNameMatchStoreList);
    }

    private List<WFMStore> getAllStoresCity(Location referenceLocation, String cityName)
            throws SQLException {
         Dao<WFMStoreDO, String> storeDao = WFMDbHelper.getWfmDbHelper().getStoreDao();
         QueryBuilder<WFMStoreDO, String> storeQb = storeDao.queryBuilder();
         Where<WFMStoreDO, String> storeWhere = storeQb.where();
         // The city goes to LIKE without wildcards, so it must match the whole city column.
         List<WFMStoreDO> cityMatchedStores =
                storeWhere.like(DB_COL_CITY, cityName).and()
                    .like(DB_COL_FACILITY, DB_FACILITY_NAME).query();

         return calcDistanceStoreList(referenceLocation, cityMatchedStores);
     }


    /**
     * Queries address and address2 separately and merges the two lists. A store that matches in
     * both lines appears twice until the contains check keeps one copy; that check relies on
     * WFMStoreDO equality. Whole-word filtering accepts a match in either address line.
     */
    private List<WFMStore> getAllStoresStreet(Location referenceLocation, String streetName)
            throws SQLException {
        Dao<WFMStoreDO, String> storeDao = WFMDbHelper.getWfmDbHelper().getStoreDao();
        QueryBuilder<WFMStoreDO, String> storeQb1 = storeDao.queryBuilder();
        Where<WFMStoreDO, String> storeWhere1 = storeQb1.where();
        List<WFMStoreDO> street1MatchedStores =
                storeWhere1.like(DB_COL_ADDRESS1, "%" + streetName
                        + "%").and().like(DB_COL_FACILITY, DB_FACILITY_NAME)
                    .query();
        QueryBuilder<WFMStoreDO, String> storeQb2 = storeDao.queryBuilder();
        Where<WFMStoreDO, String> storeWhere2 = storeQb2.where();
        List<WFMStoreDO> street2MatchedStores =
                storeWhere2.like(DB_COL_ADDRESS2, "%" + streetName
                        + "%").and().like(DB_COL_FACILITY, DB_FACILITY_NAME)
                    .query();
        List<WFMStoreDO> boundaryMatchedStreetStoreList = new ArrayList<>();
        List<WFMStoreDO> streetMatchedStores = new ArrayList<>(street1MatchedStores);
        streetMatchedStores.addAll(street2MatchedStores);
        for (WFMStoreDO store : streetMatchedStores) {
            if (isWordBoundaryMatch(streetName, store.address)
                    || isWordBoundaryMatch(streetName, store.address2)) {
                if ( !boundaryMatchedStreetStoreList.contains(store) ) {
                    boundaryMatchedStreetStoreList.add(store);
                }
            }
        }

        return calcDistanceStoreList(referenceLocation, boundaryMatchedStreetStoreList);
    }

    private List<WFMStore> getAllStoresInState(Location referenceLocation, String stateName)
            throws SQLException {
        String normalizedStateName = stateName;
        // Two-character input is treated as an abbreviation and replaced by the full state name
        // from mStateList, e.g. "tx" becomes the matching name. The loop has no break, so the last
        // matching entry wins. Any other input is used as typed.
        if ( stateName.length() == 2 ) {
            for (StateInfo stateInfo : mStateList) {
                if ( stateInfo.stateAbbr.equalsIgnoreCase(stateName)) {
                    normalizedStateName = stateInfo.stateName;
                }
            }
        }

        Dao<WFMStoreDO, String> storeDao = WFMDbHelper.getWfmDbHelper().getStoreDao();
        QueryBuilder<WFMStoreDO, String> storeQb = storeDao.queryBuilder();
        Where<WFMStoreDO, String> storeWhere = storeQb.where();
        // The trailing % makes this a prefix match on the state column.
        List<WFMStoreDO> stateMatchedStores =
                storeWhere.like(DB_COL_STATE, normalizedStateName + "%")
                        .and().like(DB_COL_FACILITY, DB_FACILITY_NAME).query();
        return calcDistanceStoreList(referenceLocation, stateMatchedStores);
    }

    /**
     * Converts each row and, when a reference point is given, records its distance in meters plus
     * a miles label, e.g. 16093 m × 0.000621371 ≈ "10.00 mi". Without a reference point, stores
     * carry no distance values.
     */
    private List<WFMStore> calcDistanceStoreList(Location referenceLocation,
             List<WFMStoreDO> storeDoList) throws SQLException {
         List<WFMStore> wfmStores = new ArrayList<>();
         if (storeDoList != null) {
             for (WFMStoreDO storeDo : storeDoList) {
                 WFMStore wfmStore = getWFMStoreFromWFMStoreDo(storeDo);
                 //calculate distance from reference location
                 if ( referenceLocation != null ) {
                     float metersDistance = getDistance(referenceLocation.getLongitude(),
                            referenceLocation.getLatitude(),
                            wfmStore.getLon(),
                            wfmStore.getLat());
                     wfmStore.setDistanceFromReferenceLocation(metersDistance);
                     //Currently we support Miles only
                     String distanceDisplayUnits = "mi";
                     // String.format without a locale uses the default locale, so the decimal
                     // separator follows the device setting.
                     wfmStore.setDistanceWithUnits(String.format("%.2f",
                             Float.valueOf(metersDistance * 0.000621371F))
                         + " "
                         + distanceDisplayUnits);
                 }
                 wfmStores.add(wfmStore);
             }
         }
         return wfmStores;
     }

    /**
     * Looks up the store by the tlc column and converts the first row. Returns null when no row
     * matches or the query fails.
     */
    public WFMStore getStoreDetails(String storeId) {
        WFMStore returnStore = null;
        try {
            List<WFMStoreDO> storeDOList = WFMDbHelper.getWfmDbHelper().getStoreDao().queryForEq("tlc", storeId);
            if (storeDOList != null && !storeDOList.isEmpty()) {
                returnStore = getWFMStoreFromWFMStoreDo(storeDOList.get(0));
            }
        } catch (SQLException e) {
            // a database failure leaves the result null
        }
        return returnStore;
    }

    /**
     * Copies fields into the API model. Coordinates come from a separate geolocation table, with
     * one query per store keyed by tlc, and the first row is used. Each store therefore needs at
     * least one geolocation row.
     */
    private WFMStore getWFMStoreFromWFMStoreDo(WFMStoreDO storeDo) throws SQLException {
        WFMStore store = new WFMStore();
        store.setAddress(storeDo.address);
        store._id = storeDo._id;
        store.setCountry(storeDo.country);
        store.setFacility(storeDo.facility);
        store.setHours(storeDo.hours);
        store.setMetro_area(storeDo.metro_area);
        store.setName(storeDo.name);
        store.setPhone(storeDo.phone);
        store.setTlc(storeDo.tlc);
        store.setState(storeDo.state);
        store.setCity(storeDo.city);
        store.setAddress(storeDo.address);
        List<WFMStoreGeoLocationDO> geolocationDOs =
                WFMDbHelper.getWfmDbHelper().getStoreGeoLocationDAO().queryForEq("tlc", storeDo.tlc);
        WFMStoreGeoLocationDO geolocationDo = geolocationDOs.get(0);
        store.setLat(geolocationDo.latitude);
        store.setLon(geolocationDo.longitude);
        store.setStatus(storeDo.status);
        store.setSq_feet(storeDo.square_feet);
        store.setRegion(storeDo.region);
        store.setZipchar(storeDo.zip_code);
        return store;
    }

    //This method does not use the geocoding engine
    public List<WFMStore> readAllStores() throws SQLException {
        // Converts every open store without measuring anything, so distance fields stay unset.
        List<WFMStoreDO> storeDoList = getAllOpenStores();
        List<WFMStore> wfmStores = new ArrayList<>();
        for (WFMStoreDO storeDo : storeDoList) {
            wfmStores.add(getWFMStoreFromWFMStoreDo(storeDo));
        }
        return wfmStores;
    }

    /**
     * Measures every open store from referenceLocation, labels the distance in miles or km
     * according to regionCode, and keeps stores within getRadius. If none qualify, it retries over
     * the already measured list at four times the radius, about 200 miles or 320 km. If there are
     * still none, the result is empty. Finally, when a searchLocation is given, the kept stores
     * are remeasured from it.
     */
    public List<WFMStore> readAllStoresWithinRadius(Location referenceLocation, String regionCode,
              Location searchLocation) throws SQLException {
          List<WFMStoreDO> storeDoList = getAllOpenStores();
          List<WFMStore> wfmStores = new ArrayList<>();
          List<WFMStore> storesWithinRadius = new ArrayList<>();
          float distanceInMeters;
          float radius = getRadius(regionCode);

          for (WFMStoreDO storeDo : storeDoList) {
              WFMStore wfmStore = getWFMStoreFromWFMStoreDo(storeDo);
              distanceInMeters = getDistance(
                      referenceLocation.getLongitude(),
                      referenceLocation.getLatitude(),
                      wfmStore.getLon(),
                      wfmStore.getLat());
              wfmStore.setDistanceFromReferenceLocation(distanceInMeters);

              if (isMilesToBeShown(regionCode)) {
                  //meters to miles distance
                  wfmStore.setDistanceWithUnits(String.format("%.2f",
                      Float.valueOf(0.000621371F * distanceInMeters)) + " mi");
              } else {
                  //meters to km distance
                  wfmStore.setDistanceWithUnits(String.format("%.2f",
                      Float.valueOf(distanceInMeters / 1000.0F)) + " km");
              }
              wfmStores.add(wfmStore);
              // Kept stores stay in database query order; sorting happens later, in the broadcast.
              if (distanceInMeters <= radius) {
                  storesWithinRadius.add(wfmStore);
              }
          }
          // If no store is within the radius, widen the radius to 4 times
          if (storesWithinRadius.isEmpty()) {
              for (WFMStore store : wfmStores) {
                  if (store.getDistanceFromReferenceLocation() <= radius * 4) {
                      storesWithinRadius.add(store);
                  }
              }
          }
          // update distance from search location to stores list
          if ( !storesWithinRadius.isEmpty() && searchLocation != null ) {
              for (WFMStore store : storesWithinRadius) {
                  float distance = getDistance(
                      searchLocation.getLongitude(),
                      searchLocation.getLatitude(),
                      store.getLon(),
                      store.getLat());
                  store.setDistanceFromReferenceLocation(distance);
                  if (isMilesToBeShown(regionCode)) {
                      //meters to miles distance
                      store.setDistanceWithUnits(String.format("%.2f",
                              Float.valueOf(distance * 0.000621371F)) + " mi");
                  } else {
                      //meters to km distance
                      store.setDistanceWithUnits(String.format("%.2f",
                              Float.valueOf(distance / 1000.0F)) + " km");
                  }
              }
          }
          return storesWithinRadius;
    }


    /**
     * Returns without broadcasting on null or blank text. referenceLocation may be null; the local
     * hits then carry no distances, and only a toast is shown instead of a list broadcast.
     */
    public void getStoreList(String s, Location referenceLocation) {
          if (s == null) {
              return;
          }
          String searchStr = s.trim();
          if (searchStr.length() == 0) {
              return;
          }

          List<WFMStore> zipCodeStores;
          List<WFMStore> cityStores;
          List<WFMStore> streetStores;
          List<WFMStore> nameStores;
          List<WFMStore> stateStores;

          try {
              // Every search type runs for every input, whatever it looks like. A single
              // SQLException aborts all of them with LIST_ERROR_INTENT.
              cityStores = getAllStoresCity(referenceLocation, searchStr);
              stateStores = getAllStoresInState(referenceLocation, searchStr);
              zipCodeStores = getAllStoresZip(referenceLocation, searchStr);
              streetStores = getAllStoresStreet(referenceLocation, searchStr);
              nameStores = getAllStoresName(referenceLocation, searchStr);
          } catch (SQLException e) {
              Log.e(TAG, "Unable to get a list in getStoreList( " + searchStr + " )!  Aborting!");
              e.printStackTrace();
              broadCastRequestTimeOut(LIST_ERROR_INTENT);
              return;
          }

          // Hits are concatenated in the order city, state, zip, street, name, so one store can
          // appear from several searches.
          List<WFMStore> singleSearchStores = new ArrayList<>(cityStores);
          singleSearchStores.addAll(stateStores);
          singleSearchStores.addAll(zipCodeStores);
          singleSearchStores.addAll(streetStores);
          singleSearchStores.addAll(nameStores);

          // With no local match, the text goes to the address geocoding service. The consumer then
          // searches around the geocoded point and, because isLocationRequest is false, reports
          // timeouts as search timeouts.
          if (singleSearchStores.size() == 0) {
              String decodedSearchString;
              try {
                  // URL encoding turns spaces into '+', e.g. "San Antonio" becomes "San+Antonio";
                  // isAmericanState and the consumer both reverse this.
                  decodedSearchString = URLEncoder.encode(searchStr, CHAR_SET_UTF_8);
              } catch (UnsupportedEncodingException e) {
                  Log.e(TAG, "Unable to convert '" + searchStr + "' to UTF-8! Aborting!");
                  e.printStackTrace();
                  return;
              }
              String url = "https://maps.googleapis.com/maps/api/geocode/json?address=" + decodedSearchString;
              Log.i(TAG, "Google Geo Location URL is : " + url);
              WFMAPIManager.getInstance(mContext)
                  .invokeStringRequest(appendMapKeyParams(url), null, null,
                       new StoreRequestConsumer(false, false, referenceLocation,
                               isAmericanState(decodedSearchString), decodedSearchString));
          } else {
              if (singleSearchStores.size() == 0) {
                  Toast.makeText(mContext,
                      mContext.getString(R.string.no_stores_found), Toast.LENGTH_SHORT).show();
                  return;
              }
              //Remove duplicates
              List<WFMStore> dupSingleSearchStores = new ArrayList<>(singleSearchStores);
              singleSearchStores.clear();
              // Keeps the first occurrence of each store by WFMStore equality and preserves the
              // concatenation order until the sort.
              for (WFMStore dupStore : dupSingleSearchStores) {
                  if ( !singleSearchStores.contains(dupStore)) {
                      singleSearchStores.add(dupStore);
                  }
              }

              // StoreComparator delegates to natural order, and broadCastListReady sorts the same
              // way again.
              Collections.sort(singleSearchStores, new StoreComparator(this));
              String refLatLng;
              // Without a reference point the found list is dropped and only a toast is shown; no
              // intent is sent.
              if ( referenceLocation == null ) {
                  Toast.makeText(mContext, mContext.getString(R.string.waiting_for_location_services),
                      Toast.LENGTH_LONG).show();
              } else {
                  refLatLng = referenceLocation.getLatitude() + "," + referenceLocation.getLongitude();
                  Log.i(TAG, "Number of stores found with '" + searchStr + "' is: " + singleSearchStores.size());
                  broadCastListReady(singleSearchStores, refLatLng);
              }
          }
       }

       /**
        * Appends the pre-configured Map api and client keys for invoke.
        *
    	 * @param inURL not null
         * @return full map url formatted as required by Google Maps
    	 */
       private String appendMapKeyParams(String inURL) {
    	   // Appends client-secret and client-id parameters, each after '&', so inURL must already
    	   // contain a query string, as the geocoding URLs here do.
    	   StringBuilder builder = new StringBuilder(inURL);
    	   builder.append("&").append("client-secret").append("=");
    	   builder.append("YOUR_CLIENT_SECRET");
    	   builder.append("&").append("client-id").append("=");
    	   builder.append("YOUR_CLIENT_ID");
    	   return builder.toString();
       }

       /**
        * Reverse-geocodes the point, so referenceLocation must be non-null. The response is
        * handled as a list request, and results arrive as STORE_LIST_READY_INTENT centred on the
        * geocoded point.
        */
       public void getStoreListForLocation(Location referenceLocation) {
           String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
                   + referenceLocation.getLatitude()
                   + ","
                   + referenceLocation.getLongitude();
           Log.i(TAG, "Google Reverse Geo URL is: " + url);
           WFMAPIManager.getInstance(mContext)
               .invokeStringRequest(appendMapKeyParams(url), null, null,
                   new StoreRequestConsumer(false, false, referenceLocation, false, null));

       }

       /**
        * Sends the same reverse-geocoding request, but nearestOnly makes the consumer broadcast
        * only the closest store under NEAREST_STORE_INTENT, or the intent with no store on any
        * failure.
        */
       public void getNearestStoreForLocation( Location referenceLocation) {
           String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + referenceLocation.getLatitude() + ","
               + referenceLocation.getLongitude();
           WFMAPIManager.getInstance(mContext).invokeStringRequest(appendMapKeyParams(url), null, null,
                   new StoreRequestConsumer(true, false, referenceLocation, false, null));
       }

       /**
        * Orders stores nearest first, by their distance from the reference location.
        */
       private static class StoreComparator implements Comparator<WFMStore> {

           /**
            * @param dataManager the manager that measured the distances
            */
           StoreComparator(WFMStoreDataManager dataManager) {
           }

           /**
            * Uses WFMStore's own compareTo, so this ordering is the same as Collections.sort
            * without a comparator.
            */
           @Override
           public int compare(WFMStore first, WFMStore second) {
               return first.compareTo(second);
           }
       }
   }
