/*
 * Refreshes the local store table from the stores endpoint, off the main thread. run counts the
 * stored stores and, when there are more than one, puts fetchStoresFromAPI into incremental mode,
 * which adds search=modified_since and the saved sync time to the request. The reply reaches
 * StoreListConsumer, which starts a new thread running StoreListResponseTask. That task upserts
 * each store and its location, replaces the last-updated row with the current time in seconds, and
 * only then calls updateTaskComplete. A reply that cannot be parsed or saved goes to
 * onRequestFailure instead, and updateTaskComplete is not called for it.
 */
package com.landeza.wholefoodsmarket.application.datamanager;

import android.content.Context;
import android.os.Process;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.j256.ormlite.table.TableUtils;
import com.landeza.wholefoodsmarket.application.service.WFMBaseTask;
import com.landeza.wholefoodsmarket.core.database.WFMDbHelper;
import com.landeza.wholefoodsmarket.core.database.WFMStoreDO;
import com.landeza.wholefoodsmarket.core.database.WFMStoreGeoLocationDO;
import com.landeza.wholefoodsmarket.core.database.WFMStoreLastUpdatedDO;
import com.landeza.wholefoodsmarket.core.network.WFMAPIManager;
import com.landeza.wholefoodsmarket.core.sageapi.IWFMServiceConsumer;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service task which is responsible for refreshing locations/stores from the API.
 */
public class WFMStoreSeeder extends WFMBaseTask {

    private Context context;
    /**
     * Set by run before each fetch; true selects the incremental request that carries the last
     * sync time.
     */
    private boolean isUpdate = false;
    private static final String LOCATION_API = "https://api.grocery.example/v2/stores";
    private static final String QUERY_STRING_LIMIT = "limit";
    private static final String QUERY_STRING_SEARCH = "search";
    private static final String QUERY_STRING_TIMESTAMP = "timestamp";
    private static final String MODIFIED_SINCE = "modified_since";
    public WFMStoreSeeder(String name, Context context) {
        super(name);
        this.context = context;
    }

    /* Based on database data fetches a WFMStoreList (/v2/stores) from server*/
    private void fetchStoresFromAPI() {

        Map<String, String> requestParams = new HashMap<String, String>();

        // Sent as the limit query parameter on both full and incremental requests.
        String limit = "1000";

        requestParams.put(QUERY_STRING_LIMIT, limit);

        if (isUpdate) {
            // Stays empty when the last-updated table has no row or the query throws; the request
            // is then still sent with search=modified_since and an empty timestamp.
            String timestamp = "";
            try {
                // Only the first row is read; StoreListResponseTask clears the table before
                // writing, so it normally holds one row.
                List<WFMStoreLastUpdatedDO> array = WFMDbHelper.getWfmDbHelper().getStoreLastUpdatedDao().queryForAll();
                if(!array.isEmpty()) {
                    timestamp = String.valueOf(array.get(0).lastUpdatedTime);
                }
            } catch (SQLException ex) {

            } catch (IllegalStateException ex) {

            }

            requestParams.put(QUERY_STRING_SEARCH, MODIFIED_SINCE);
            requestParams.put(QUERY_STRING_TIMESTAMP, timestamp);
        } //if


        // The map goes out as query parameters, and the reply is handled by a fresh
        // StoreListConsumer.
        WFMAPIManager.getInstance(context).invokeStringRequest(LOCATION_API, requestParams, null, new StoreListConsumer());
    }

    @Override
    public void run() {

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        try {
            long count = WFMDbHelper.getWfmDbHelper().getStoreDao().countOf();
            // A count of 0 or 1 gives a full fetch, and 2 or more gives an incremental one. If
            // countOf throws, the exception is dropped and no request is made.
            isUpdate = count > 1;
            fetchStoresFromAPI();
        } catch (SQLException e) {

        }

    }

    /* Implements IWFMServiceConsumer and hands a successful response to a background thread */
    class StoreListConsumer implements IWFMServiceConsumer {

        private StoreListConsumer() {
        }

        @Override
        public void onRequestSuccess(String json) {
            // Parsing and database writes run on a new thread rather than on the thread that
            // delivers the callback.
            new Thread(new StoreListResponseTask(this, json)).start();
        }

        @Override
        public void onRequestFailure(VolleyError error) {

        }

        @Override
        public void onNetworkResponse(NetworkResponse response) {

        }
    }

    /**
     * Saves the stores of the answer, each with its location, and stores the time of this sync for
     * the next update to ask only for the stores changed since; then the task counts as done. An
     * answer that is no list of stores goes to the consumer as a failure.
     */
    class StoreListResponseTask implements Runnable {

        private final StoreListConsumer mConsumer;
        private final String mJson;

        StoreListResponseTask(StoreListConsumer consumer, String json) {
            mConsumer = consumer;
            mJson = json;
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            JsonArray stores;
            try {
                // parseString throws JsonParseException for malformed text, and getAsJsonArray
                // throws IllegalStateException when the top level is an object or a primitive;
                // both become a ParseError.
                stores = JsonParser.parseString(mJson).getAsJsonArray();
            } catch (JsonParseException | IllegalStateException e) {
                mConsumer.onRequestFailure(new ParseError(e));
                return;
            }

            Gson gson = new GsonBuilder().create();
            try {
                WFMDbHelper dbHelper = WFMDbHelper.getWfmDbHelper();
                for (JsonElement element : stores) {
                    // Entries that are not objects, such as nulls or numbers, are skipped without
                    // failing the batch.
                    if (!element.isJsonObject()) {
                        continue;
                    }
                    // A store's events are a table of their own, filled by the events request.
                    element.getAsJsonObject().remove("event");
                    WFMStoreDO store = gson.fromJson(element, WFMStoreDO.class);
                    dbHelper.getStoreDao().createOrUpdate(store);
                    // A location row is written only when both the location and tlc are present,
                    // and it is keyed by tlc.
                    if (store.geo_location != null && store.tlc != null) {
                        dbHelper.getStoreGeoLocationDAO().createOrUpdate(new WFMStoreGeoLocationDO(store.tlc,
                                store.geo_location.getLatitude(), store.geo_location.getLongitude()));
                    }
                }
                // Clearing before the insert leaves at most one last-updated row for
                // fetchStoresFromAPI to read.
                TableUtils.clearTable(dbHelper.getConnectionSource(), WFMStoreLastUpdatedDO.class);
                // In seconds, like the other timestamps sent to the API.
                dbHelper.getStoreLastUpdatedDao().create(new WFMStoreLastUpdatedDO(System.currentTimeMillis() / 1000));
            } catch (SQLException | JsonParseException e) {
                // Stores written before the error stay in the table, but the sync time is not
                // advanced, so the next incremental request repeats from the previous time.
                mConsumer.onRequestFailure(new ParseError(e));
                return;
            }
            // Reached only after every store and the new sync time were saved.
            updateTaskComplete();
        }
    }

}
