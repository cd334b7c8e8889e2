/*
 * Keeps the app's persisted settings in the default SharedPreferences, behind one lazily created
 * instance bound to the application context. Each setter opens its own editor and commits
 * synchronously. Arrays are stored as a "<key>_size" count plus one "<key>_<i>" string per slot. A
 * stored profile holds id, affinity number, server terms date and server privacy date at indexes 0
 * to 3. Locally accepted dates live under "L"+key (terms at 0, privacy at 1). Server newsletter
 * state lives under "E"+key and the display-name flag under "S"+key. Store objects are kept as
 * Gson JSON strings.
 */
package com.landeza.wholefoodsmarket.core.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMSales;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMStore;

public class WFMPreferencesUtils {

    private static WFMPreferencesUtils wfmPreferences;
    private SharedPreferences landeZaPreferences;

    private WFMPreferencesUtils(Context context) {
        landeZaPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The method is synchronized so concurrent first calls create a single instance; the
     * application context is kept, never the caller's, so no Activity outlives its screen through
     * this object.
     */
    public static synchronized WFMPreferencesUtils getInstance(Context context) {

        if (wfmPreferences == null)
            wfmPreferences = new WFMPreferencesUtils(context.getApplicationContext());

        return wfmPreferences;
    }

    // Clear the user related tokens
    public void clearUserRelatedTokens() {
        // All four removals go into one editor, so one commit applies them together; "Token",
        // "RefreshToken" and every other key are left as they are.
        SharedPreferences.Editor editor = landeZaPreferences.edit();

        editor.remove("PREF_TWO_STEP_TOKEN");
        editor.remove("PREF_TWO_STEP_REFRESH_TOKEN");
        editor.remove("PREF_PLUCK_ID");
        editor.remove("PREF_PLUCK_TOKEN");

        editor.commit();
    }

    //Method to get the affinity number from the profile data in the shared prefs
    public String getAffinityNumber(String pKey){
        String profileArray[] = getProfile(pKey);
        String affinityNum = "";
        // getProfile returns an empty array rather than null when nothing is stored, so for a
        // missing profile the length check alone yields "". A stored ["p1","123",...] yields
        // "123".
        if (profileArray != null) {
            // A slot stored as null is treated as empty.
            if(profileArray.length > 1 && !TextUtils.isEmpty(profileArray[1])) affinityNum = profileArray[1];
        }
        return affinityNum;
    }

    // Return the converted JanRain ID
    public String getConvertedJanRainId() {
        return landeZaPreferences.getString("CONVERTED_JR_ID", "");
    }

    //Method to get the accept Privacy Policy dates from the internal storage
    public String getDatePrivacyAcceptedLocally(String pKey){
        // Slot 1 of the "L" array is the privacy date; an array saved with only one slot returns
        // "".
        String datesAcceptedArray[] = getDatesAcceptedArray(pKey);
        String privacyPolicyAcceptedLocally = "";
        if(datesAcceptedArray != null){
            if(datesAcceptedArray.length > 1 && !TextUtils.isEmpty(datesAcceptedArray[1])) privacyPolicyAcceptedLocally = datesAcceptedArray[1];
        }
        return privacyPolicyAcceptedLocally;
    }

    //Method to get the accept T&Cs dates from the internal storage
    public String getDateTCAcceptedLocally(String pKey){
        String datesAcceptedArray[] = getDatesAcceptedArray(pKey);
        String tcAcceptedLocally = "";
        if(datesAcceptedArray != null){
            // Slot 0 of the "L" array is the terms date.
            if(datesAcceptedArray.length > 0 && !TextUtils.isEmpty(datesAcceptedArray[0])) tcAcceptedLocally = datesAcceptedArray[0];
        }
        return tcAcceptedLocally;
    }

    public String[] getDatesAcceptedArray(String pKey) {
        // The "L" prefix keeps local dates apart from the profile stored under the bare key: for
        // key "abc" this reads "Labc_size", then "Labc_0" and "Labc_1".
        pKey = "L"+pKey;
        int size = landeZaPreferences.getInt(pKey + "_size", 0);
        // With no stored size the count is 0 and an empty array comes back; a slot without a
        // stored string stays null.
        String datesAccepted[] = new String[size];
        for (int i = 0; i < size; i++)
            datesAccepted[i] = landeZaPreferences.getString(pKey + "_" + i, null);
        return datesAccepted;
    }

    public String getEventItemsNos() {
        return landeZaPreferences.getString("events_details", "");
    }

    public WFMStore getHomeStore() {

        WFMStore homeStore = null;
        String homeStoreString = "";

        Gson gson = new Gson();

        homeStoreString = landeZaPreferences.getString("STORESTRING", "");
        // An empty or missing entry gives null, so callers must handle "no home store yet";
        // otherwise Gson rebuilds the WFMStore from the JSON written by setHomeStore.
        if(homeStoreString != null && !TextUtils.isEmpty(homeStoreString))
            homeStore = gson.fromJson(homeStoreString, WFMStore.class);

        return homeStore;
    }

    public Long getLastShownTimeForNetworkDialog(String pKey) {
        // 0 is returned when the dialog has never been recorded under this key.
        return landeZaPreferences.getLong(pKey, 0);
    }

    public String getLastVisitedSalesTab() {
        // With nothing saved, the coupons tab is the default.
        return landeZaPreferences.getString("default_TAB", "fragment_coupons");
    }

    public WFMStore getNearestStore() {

        WFMStore nearestStore = null;
        String nearestStoreString = "";

        Gson gson = new Gson();

        nearestStoreString = landeZaPreferences.getString("NEARESTSTORESTRING", "");
        // This follows the same rule as getHomeStore, reading the JSON written by setNearestStore.
        if(nearestStoreString != null && !TextUtils.isEmpty(nearestStoreString))
            nearestStore = gson.fromJson(nearestStoreString, WFMStore.class);

        return nearestStore;
    }

    public String getPluckId() {
        return landeZaPreferences.getString("PREF_PLUCK_ID", "");
    }

    public String getPluckToken() {
        return landeZaPreferences.getString("PREF_PLUCK_TOKEN", "");
    }

    //Method to get the profile data from the internal storage
    public String[] getProfile(String pKey){
        // The profile is read under the bare key with no prefix, the same key saveProfile writes.
        int size = landeZaPreferences.getInt(pKey + "_size", 0);
        String Profile[] = new String[size];
        for (int i = 0; i < size; i++)
            Profile[i] = landeZaPreferences.getString(pKey + "_" + i, null);
        return Profile;
    }

    //Method to get the profile id from the profile data in the shared prefs
    public String getProfileId(String pKey){
        String profileArray[] = getProfile(pKey);
        String profileId = "";
        if (profileArray != null) {
            // Slot 0 holds the profile id, as written by the profile listener from the server's
            // "_id".
            if(profileArray.length >0 && !TextUtils.isEmpty(profileArray[0])) profileId = profileArray[0];
        }
        return profileId;
    }

    //Method to get the server accept Privacy Policy dates from the Shared preferences
    public String getServerDatePrivacyAccepted(String pKey){
        String profileArray[] = getProfile(pKey);
        String privacyPolicyAcceptedServer = "";
        if (profileArray != null) {
            // Slot 3 is the server's privacy date; a shorter array returns "".
            if(profileArray.length > 3 && !TextUtils.isEmpty(profileArray[3])) privacyPolicyAcceptedServer = profileArray[3];
        }
        return privacyPolicyAcceptedServer;
    }

    //Method to get the server accept T&Cs dates from the Shared preferences
    public String getServerDateTCAccepted(String pKey){
        String profileArray[] = getProfile(pKey);
        String tcAcceptedServer = "";
        if (profileArray != null) {
            // Slot 2 is the server's terms date.
            if(profileArray.length > 2 && !TextUtils.isEmpty(profileArray[2])) tcAcceptedServer = profileArray[2];
        }
        return tcAcceptedServer;
    }

    public String getToken() {
        return landeZaPreferences.getString("Token", "");
    }

    public String getTwoStepRefreshToken() {
        return landeZaPreferences.getString("PREF_TWO_STEP_REFRESH_TOKEN", "");
    }

    public String getTwoStepToken() {
        return landeZaPreferences.getString("PREF_TWO_STEP_TOKEN", "");
    }

    public String getWFMRemoteJSON() {
        return landeZaPreferences.getString("remote_json", "");
    }

    public String getWFMSaleItemsNos() {
        return landeZaPreferences.getString("sales_details", "");
    }

    public String getWFMSeededDataVersion() {
        return landeZaPreferences.getString("PREF_SEEDED_DATA_VERSION", "");
    }

    public boolean isCouponsFeatureEnabled() {
        return landeZaPreferences.getBoolean("CouponsEnabled", Boolean.FALSE);
    }

    public boolean isDisplayNameOnServer(String pKey) {
        // The "S" prefix matches setDisplayNameOnServer; an absent entry reads false.
        pKey = "S"+pKey;
        return landeZaPreferences.getBoolean(pKey, false);
    }

    public boolean isFirstRun() {
        // The result is true until setFistRunFlag(false) has been committed.
        return landeZaPreferences.getBoolean("FirstRun", true);
    }

    public boolean isHomeStoreFlag() {
        return landeZaPreferences.getBoolean("HomeStoreSet", Boolean.FALSE);
    }

    public boolean isNewsletterOptIn(String pKey) {
        // The bare key, with no prefix, is used; the newsletter updater passes the email here. An
        // absent entry reads false.
        return landeZaPreferences.getBoolean(pKey, false);
    }

    public boolean isNewsletterOptInOnServer(String pKey) {
        // The server state is stored under the key prefixed with "E"
        String tempKey = "E"+pKey;

        // An absent entry reads true, so a key never written through setNewsletterOptInOnServer
        // counts as already on the server.
        return landeZaPreferences.getBoolean(tempKey, true);
    }

    //Method to store the accepted dates locally
    public boolean saveAcceptedDates(String ds[], String pKey  ){

        // The "L" prefix must match getDatesAcceptedArray, or saved dates would not be found.
        pKey = "L"+pKey;
        SharedPreferences.Editor editor = landeZaPreferences.edit();
        int size = ds.length;
        // The size written here decides how many slots readers load. Saving a shorter array leaves
        // older slots stored, but they are no longer read.
        editor.putInt(pKey + "_size", size);
        for(int i=0;i<ds.length;i++)
            editor.putString(pKey + "_" + i, ds[i]);
        // The commit is synchronous; its boolean result reports whether the write reached storage.
        boolean didSave = editor.commit();
        return didSave;
    }

    public void saveConvertedJanRainId(final String convertedJanRainId) {
        SharedPreferences.Editor editor = landeZaPreferences.edit();

        // Put the new ID
        editor.putString("CONVERTED_JR_ID", convertedJanRainId);

        editor.commit();
    }

    public void saveLastShownTimeForNetworkDialog(String pKey, Long time) {

        SharedPreferences.Editor editor = landeZaPreferences.edit();
        editor.putLong(pKey, time);
        editor.commit();
   }

    public void saveLastVisitedSalesTab(String tabName) {

        SharedPreferences.Editor editor = landeZaPreferences.edit();
        editor.putString("default_TAB", tabName);
        editor.commit();
    }


    public void savePluckId(final String pluckId) {
        SharedPreferences.Editor editor = landeZaPreferences.edit();
        editor.putString("PREF_PLUCK_ID", pluckId);
        editor.commit();
    }

    public void savePluckToken(final String pluckToken) {
        SharedPreferences.Editor editor = landeZaPreferences.edit();
        editor.putString("PREF_PLUCK_TOKEN", pluckToken);
        editor.commit();
    }

    //Method to store Or Modify and store the Profile Data locally
    public boolean saveProfile(String ds[], String pKey  ){

        SharedPreferences.Editor editor = landeZaPreferences.edit();
        int size = ds.length;
        // Same layout as saveAcceptedDates but under the bare key; the profile listener saves four
        // slots and the date listeners rewrite one slot, then save the whole array.
        editor.putInt(pKey + "_size", size);
        for(int i=0;i<ds.length;i++)
            editor.putString(pKey + "_" + i, ds[i]);
        boolean didSave = editor.commit();
        return didSave;

    }

    public void saveRefreshToken(final String token) {

        SharedPreferences.Editor editor = landeZaPreferences.edit();
        // This is stored under "RefreshToken", a key apart from the two-step refresh token, and
        // clearUserRelatedTokens does not remove it.
        editor.putString("RefreshToken", token);
        editor.commit();
    }

    public void saveToken(final String token) {

        SharedPreferences.Editor editor = landeZaPreferences.edit();
        editor.putString("Token", token);
        editor.commit();
    }

    public void saveTwoStepRefreshToken(final String token) {

        SharedPreferences.Editor editor = landeZaPreferences.edit();
        editor.putString("PREF_TWO_STEP_REFRESH_TOKEN", token);
        editor.commit();
    }

    public void saveTwoStepToken(final String token) {

        SharedPreferences.Editor editor = landeZaPreferences.edit();
        editor.putString("PREF_TWO_STEP_TOKEN", token);
        editor.commit();
    }

    // Sets the feature flag for Coupons
    public void setCouponFeatureFlag(boolean couponFlag) {

        SharedPreferences.Editor editor = landeZaPreferences.edit();
        editor.putBoolean("CouponsEnabled", couponFlag);
        editor.commit();
    }

    public void setDisplayNameOnServer(String pKey, boolean selection) {

        // The displayname flag is stored under the key prefixed with "S"
        String tempKey = "S"+pKey;
        SharedPreferences.Editor editor = landeZaPreferences.edit();
        editor.putBoolean(tempKey, selection);
        editor.commit();
    }

    public void setFistRunFlag(boolean firstRunflag) {

        SharedPreferences.Editor editor = landeZaPreferences.edit();
        editor.putBoolean("FirstRun", firstRunflag);
        editor.commit();
    }

    public boolean setHomeStore(WFMStore homeStore) {
         SharedPreferences.Editor editor = landeZaPreferences.edit();
        Gson gson = new Gson();
        // Gson turns the store into JSON; getHomeStore reverses this.
        String gsonString = gson.toJson(homeStore);

        editor.putString("STORESTRING", gsonString);
        // The flag is written and committed by its own editor before this editor's commit, so the
        // flag can be saved even if the store string's commit fails.
        setHomeStoreFlag(true);
        return editor.commit();
    }

    public void setHomeStoreFlag(boolean homeStoreFlag) {

        SharedPreferences.Editor editor = landeZaPreferences.edit();
        editor.putBoolean("HomeStoreSet", homeStoreFlag);
        editor.commit();
    }

    public boolean setNearestStore(WFMStore nearestStore) {

        SharedPreferences.Editor editor = landeZaPreferences.edit();
        Gson gson = new Gson();
        String gsonString = gson.toJson(nearestStore);
        // Unlike setHomeStore, this does not touch the "HomeStoreSet" flag.
        editor.putString("NEARESTSTORESTRING", gsonString);

        return editor.commit();
    }

    public void setNewsletterOptIn(String pKey, boolean selection) {

        SharedPreferences.Editor editor = landeZaPreferences.edit();
        // The bare key is the one isNewsletterOptIn reads.
        editor.putBoolean(pKey, selection);
        editor.commit();
    }

    public void setNewsletterOptInOnServer(String pKey, boolean selection) {

        // The server state is stored under the key prefixed with "E"
        String tempKey = "E"+pKey;

        SharedPreferences.Editor editor = landeZaPreferences.edit();
        editor.putBoolean(tempKey, selection);
        editor.commit();
    }

    public boolean setSalesItemsForStore(WFMSales store) {
        SharedPreferences.Editor editor = landeZaPreferences.edit();
        Gson gson = new Gson();
        String gsonString = gson.toJson(store);
        // The sale data is kept as Gson JSON under "storewfmsale".
        editor.putString("storewfmsale", gsonString);
        return editor.commit();
    }

    public void setWFMEventsDetails(String eventNo) {
        SharedPreferences.Editor editor = landeZaPreferences.edit();
        editor.putString("events_details", eventNo);
        editor.commit();
    }

    public void setWFMRemoteJSON(String remoteJSONString) {
        SharedPreferences.Editor editor = landeZaPreferences.edit();
        editor.putString("remote_json", remoteJSONString);
        editor.commit();
    }

    public void setWFMSaleItemsNos(String saleNos) {
        SharedPreferences.Editor editor = landeZaPreferences.edit();
        editor.putString("sales_details", saleNos);
        editor.commit();
    }

    public void setWFMSeededDataVersion(String version) {
        SharedPreferences.Editor editor = landeZaPreferences.edit();
        editor.putString("PREF_SEEDED_DATA_VERSION", version);
        editor.commit();
    }
}
