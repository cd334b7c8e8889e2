package com.landeza.wholefoodsmarket.core.analytics;

import java.util.Map;

/**
 * This class contains meta data the needs to be passed along with any event. Every event must contain section name and screen name. Other meta data is optional.
 */
public class WFMScreenMetaData {
    Map<String,Object> screenMetaData;

    /**
     * @param screenName screen name or other name for page. This parameter must be supplied for every event
     * @param sectionName top level section of the app. This parameter must be supplied for every event
     */
    public WFMScreenMetaData(String screenName,String sectionName){
        // Screen name and section name are stored under fixed keys, and a null argument is stored
        // as it is rather than rejected.
        screenMetaData = com.google.android.gms.tagmanager.DataLayer.mapOf(WFMAnalyticsTracker.SCREEN_NAME,screenName,WFMAnalyticsTracker.SECTION_DIMENSION,sectionName);
    }

    public void addContentDetail(String contentDetail){
        // Calling this again replaces the earlier content detail.
        screenMetaData.put(WFMAnalyticsTracker.CONTENT_DETAIL_DIMENSION,contentDetail);
    }

    public void addGPSEnabled(boolean val){
        // The boolean is stored boxed, not as text.
        screenMetaData.put(WFMAnalyticsTracker.GPS_ENABLED_DIMENSION,val);
    }

    /**
     * Stores the janrain id key with a null value, so the key is present but carries nothing.
     */
    public void addJanrainId(){
        screenMetaData.put(WFMAnalyticsTracker.FIELD_JANRAIN_ID,null);
    }

    /**
     * Stores the store selection key with a null value, so the key is present but carries nothing.
     */
    public void addSelectedStore(){
        screenMetaData.put(WFMAnalyticsTracker.SELECTED_STORE_DIMENSION,null);
    }

    /**
     * Returns the live map, so changes made by a caller also change this metadata.
     */
    public Map<String,Object> getScreenMetaData(){
        return screenMetaData;
    }
}
