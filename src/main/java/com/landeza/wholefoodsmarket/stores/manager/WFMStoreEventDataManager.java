package com.landeza.wholefoodsmarket.stores.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response.Listener;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.database.WFMDbHelper;
import com.landeza.wholefoodsmarket.core.database.WFMStoreEventDO;
import com.landeza.wholefoodsmarket.core.manager.CacheHelper;
import com.landeza.wholefoodsmarket.core.network.WFMAPIManager;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads a store's events from the local database and, when the hourly cache mark has expired,
 * refreshes them from the web and announces the result by local broadcast.
 */
public class WFMStoreEventDataManager {

    private static final String TAG = WFMStoreEventDataManager.class.getSimpleName();

    public final static String STORE_EVENT_INTENT = "com.landeza.wholefoodsmarket.core.manager.WFMStoreDataManager.STORE_EVENT_READY";
    public final static String STORE_EVENT_ERROR_INTENT = "com.landeza.wholefoodsmarket.core.manager.WFMStoreDataManager.STORE_EVENT_ERROR";

    /**
     * The context.
     */
    private Context context;

    /**
     * The local broadcast manager.
     */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager locBroadcastMgr;

    /**
     * The cache helper to manage the caching mechanism.
     */
    private CacheHelper cacheHelper;

    /**
     * Instantiates a new WFM store event data manager.
     *
     * @param context the context
     */
    public WFMStoreEventDataManager(Context context) {
        this.context = context;
        // Broadcasts go through the local broadcast manager, so only receivers inside this app
        // hear them.
        this.locBroadcastMgr = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
        this.cacheHelper = new CacheHelper();
    }

    /**
     * Fires a broadcast intent stating that an error occurred reading the store events
     */
    final void broadCastStoreEventsError() {
        Intent intent = new Intent(STORE_EVENT_ERROR_INTENT);
        locBroadcastMgr.sendBroadcast(intent);
    }

    /**
     * Fires a broadcast intent stating that saved store events are available
     *
     * @param tlc the store code
     */
    final void broadCastStoreEventsReady(final String tlc) {
        // Stays null when the read fails or no stored event passes the date filters; the ready
        // intent is then sent without the event bundle.
        List<WFMEvent> eventsList = null;

        // A database failure here is swallowed, so listeners still get the ready broadcast, just
        // with no extras.
        try {
            eventsList = readStoreEventsFromDB(tlc);
        } catch (SQLException e) {
        }

        Intent intent = new Intent(STORE_EVENT_INTENT);
        Bundle bundle = new Bundle();
        
        if (eventsList != null) {
            // The stored count is the number of events left after expired and too-distant ones are
            // filtered out.
            WFMPreferencesUtils.getInstance(context).setWFMEventsDetails(String.valueOf(eventsList.size()));
            // Copied into an ArrayList because Bundle.putSerializable needs a Serializable value.
            bundle.putSerializable("EventList", new ArrayList<WFMEvent>(eventsList));
            intent.putExtra("EventListBundle", bundle);
        }
        
        locBroadcastMgr.sendBroadcast(intent);
    }

    /**
     * Gets the store events from the web.
     *
     * @param tlc the store code
     */
    private void getStoreEventFromWeb(final String tlc) {
        // The store code is appended as is, so it must already be valid as a URL path segment.
        String url = "https://api.grocer.example/v1/events/" + tlc;
        WFMAPIManager.getInstance(context).invokeStringRequest(url, null, null, new Listener<String>() {
        
            @Override
            public void onResponse(final String response) {
                try {
                    List<WFMStoreEventDO> eventsList = new ArrayList<WFMStoreEventDO>();
                    JSONObject jsonObj = new JSONObject(response);
                    // getJSONArray throws rather than returning null when "events" is missing, so
                    // a missing key goes to the JSONException handler, not this null check.
                    JSONArray jArr = jsonObj.getJSONArray("events");
        
                    if (jArr != null) {
                        WFMStoreEventDO wfmSEDo = null;
        
                        try {
                            for (int i = 0; i < jArr.length(); i++) {
                                JSONObject jObj = jArr.getJSONObject(i);
                                if (jObj != null) {
                                    wfmSEDo = new WFMStoreEventDO();
        
                                    // Image tags are stripped first so the trim and the <br />
                                    // strip below see the text edges.
                                    String descriptionWithoutExtraSpaces = jObj.getString("description").replaceAll("<img.*?>", "").trim();
                                    String titleWithoutExtraSpaces = jObj.getString("title").replaceAll("<img.*?>", "").trim();
        
                                    // Removes runs of "<br />" only at the very start or end; for
                                    // example "<br /><br />Tasting<br />" becomes "Tasting".
                                    wfmSEDo.description = descriptionWithoutExtraSpaces.replaceAll("(^(<br />)+|(<br />)+$)", "");
                                    // Any missing field throws JSONException, which drops the
                                    // whole response before the old rows are deleted and sends
                                    // the error broadcast.
                                    wfmSEDo.all_day = jObj.getString("all_day");
                                    wfmSEDo.calendar_name = jObj.getString("calendar_name");
                                    wfmSEDo.end_ts = jObj.getString("end_ts");
                                    wfmSEDo.flex_date = jObj.getString("flex_date");
                                    wfmSEDo.is_global = jObj.getString("is_global");
                                    wfmSEDo.location = jObj.getString("location");
                                    wfmSEDo.newsletter = jObj.getString("newsletter");
                                    wfmSEDo.price = jObj.getString("price");
                                    wfmSEDo.start_ts = jObj.getString("start_ts");
                                    wfmSEDo.title = titleWithoutExtraSpaces.replaceAll("(^(<br />)+|(<br />)+$)", "");
                                    wfmSEDo.tlc = tlc;
                                    eventsList.add(wfmSEDo);
                                }
                            }
        
                            // Deletes only this store's stored events, once the whole response
                            // has been parsed.
                            WFMDbHelper.getWfmDbHelper().getStoreEventDAO().delete(
                                    WFMDbHelper.getWfmDbHelper().getStoreEventDAO().queryForEq("tlc", tlc));

                            // An empty list leaves the table empty with no cache mark and no
                            // broadcast, so the next call tries the web again.
                            if (!eventsList.isEmpty()) {
                                WFMDbHelper.getWfmDbHelper().getStoreEventDAO().create(eventsList);
                                // Marks this store's events fresh, so getStoreEvents skips the web
                                // for an hour.
                                cacheHelper.putToCache(WFMStoreEventDO.class.getSimpleName() + "_" + tlc);
                                broadCastStoreEventsReady(tlc);
                            }
                        } catch (SQLException e) {
                            broadCastStoreEventsError();
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are logged and the error intent is sent.
                    e.printStackTrace();
                    broadCastStoreEventsError();
                }
            }
        });
    }
    
    /**
     * Gets the wFM event list from wFM store event DOlist.
     *
     * @param eventsList the events list
     * @return the wFM event list from wFM store event DOlist
     */
    private List<WFMEvent> getWFMEventListFromWFMStoreEventDOList(List<WFMStoreEventDO> eventsList) {
        List<WFMEvent> returnEventList = null;

        // Null or empty input gives null, not an empty list; callers check for null.
        if (eventsList != null && eventsList.size() > 0) {
            returnEventList = new ArrayList<WFMEvent>();
            WFMEvent wfmEvent = null;

            for (WFMStoreEventDO wfmEdo : eventsList) {
                // Drops past events and events too far ahead, so the result can be empty but
                // non-null.
                if (!WFMUtils.isEventExpired(wfmEdo) && !WFMUtils.isEventExceedingFutureLimit(wfmEdo)) {
                    wfmEvent = new WFMEvent();
                    wfmEvent.setAllDay(wfmEdo.all_day);
                    wfmEvent.setCalendarName(wfmEdo.calendar_name);
                    wfmEvent.setDescription(wfmEdo.description);
                    wfmEvent.setEndDate(wfmEdo.end_ts);
                    wfmEvent.setFlexDate(wfmEdo.flex_date);
                    wfmEvent.setIsGlobal(wfmEdo.is_global);
                    wfmEvent.setLocation(wfmEdo.location);
                    wfmEvent.setNewsLetter(wfmEdo.newsletter);
                    wfmEvent.setPrice(wfmEdo.price);
                    wfmEvent.setStartDate(wfmEdo.start_ts);
                    wfmEvent.setTitle(wfmEdo.title);
                    wfmEvent.setTlc(wfmEdo.tlc);
                    returnEventList.add(wfmEvent);
                }
            }
        }

        return returnEventList;
    }

    /**
     * Gets the store events for the given {@code tlc} from the database,
     * refreshing them from the web when the cache has expired.
     *
     * @param tlc the store code
     * @return the sorted events, or null if none are stored
     * @throws SQLException
     */
    public List<WFMEvent> getStoreEvents(final String tlc) throws SQLException {
        List<WFMEvent> eventsList = null;
        // Reads the database before the freshness check, so the caller gets the stored data right
        // away and any web refresh arrives later by broadcast.
        List<WFMStoreEventDO> eventDOList = WFMDbHelper.getWfmDbHelper().getStoreEventDAO().queryForEq("tlc", tlc);
        eventsList = getWFMEventListFromWFMStoreEventDOList(eventDOList);

        if (eventsList != null) {
            // Sorting relies on WFMEvent's own natural ordering.
            Collections.sort(eventsList);
        }

        // 3600000 ms is one hour.
        if (cacheHelper.isCacheExpired(WFMStoreEventDO.class.getSimpleName() + "_" + tlc, 3600000L)) {
            getStoreEventFromWeb(tlc);
        }

        return eventsList;
    }

    /**
     * Read the events for a store from the database
     *
     * @param tlc the store code
     * @return the events, or null if none are stored
     * @throws SQLException
     */
    public List<WFMEvent> readStoreEventsFromDB(final String tlc) throws SQLException {
        List<WFMStoreEventDO> eventDOList = WFMDbHelper.getWfmDbHelper().getStoreEventDAO().queryForEq("tlc", tlc);
        return getWFMEventListFromWFMStoreEventDOList(eventDOList);
    }
}
