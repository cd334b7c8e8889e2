/*
 * Downloads today's featured recipe list, stores it as the local featured table, then signals
 * completion. run queries the recipes endpoint with search=featured, the date from WFMRecipeUtils
 * and fields=id. FeaturedRecipesFetchConsumer parses the reply into WFMFeaturedRecipesDO rows,
 * replaces the table, stamps the schedule's last-success time and broadcasts
 * EVENT_FEATURE_UPDATE_COMPLETE. A failed request leaves the table, the stamp and listeners
 * untouched.
 */
package com.landeza.wholefoodsmarket.application.service;

import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.landeza.wholefoodsmarket.application.common.WFMRecipeUtils;
import com.landeza.wholefoodsmarket.application.datamanager.WFMRecipeDBHelper;
import com.landeza.wholefoodsmarket.application.datamodel.WFMFeaturedRecipesDO;
import com.landeza.wholefoodsmarket.core.network.WFMAPIManager;
import com.landeza.wholefoodsmarket.core.sageapi.IWFMServiceConsumer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WFMFeaturedRecipesFetchExecutor extends WFMBaseTask {
    public static final String TAG = WFMFeaturedRecipesFetchExecutor.class.getName();
    public static String EVENT_FEATURE_UPDATE_COMPLETE = "EVENT_FEATURE_UPDATE_COMPLETE";
    public Context context;

    public WFMFeaturedRecipesFetchExecutor(String taskName, Context context) {
        super(taskName);
        this.context = context;
    }

    @Override
    public void run() {
        super.run();

        HashMap<String, String> parms = new HashMap<>();
        parms.put("search", "featured");
        parms.put("date", WFMRecipeUtils.getTodayDateForAPI());
        parms.put("fields", "id");

        String endPoint = "https://api.grocer.example/v2/recipes";
        WFMAPIManager.getInstance(this.context).invokeStringRequest(endPoint, parms, null, new FeaturedRecipesFetchConsumer());
    }

    class FeaturedRecipesFetchConsumer implements IWFMServiceConsumer {
        private FeaturedRecipesFetchConsumer() {}

        @Override
        public void onRequestFailure(VolleyError error) {
        }

        @Override
        public void onNetworkResponse(NetworkResponse response) {
        }

        /**
         * The table is cleared only when at least one row arrived, so an empty reply keeps the
         * previous featured rows but still stamps and broadcasts. Any exception, including a parse
         * error, is caught before the stamp and the broadcast, so neither happens then. A failure
         * partway through the inserts can leave the table holding only the rows written so far.
         */
        @Override
        public void onRequestSuccess(String responseString) {
            try {
                Gson gson = new GsonBuilder().create();
                Type listType = new TypeToken<List<WFMFeaturedRecipesDO>>() {}.getType();
                List<WFMFeaturedRecipesDO> objectList = (List)gson.fromJson(responseString, listType);
                if (objectList == null) {
                    objectList = new ArrayList<WFMFeaturedRecipesDO>();
                }
                if (!objectList.isEmpty()) {
                    TableUtils.clearTable(WFMRecipeDBHelper.getInstance().getConnectionSource(), WFMFeaturedRecipesDO.class);
                    Dao<WFMFeaturedRecipesDO, String> dao = WFMRecipeDBHelper.getInstance().getFeaturedRecipesDAO();
                    for (WFMFeaturedRecipesDO objectDO : objectList) {
                        dao.createOrUpdate(objectDO);
                    }
                }
                updateTaskComplete();
                Intent intent = new Intent();
                intent.setAction(EVENT_FEATURE_UPDATE_COMPLETE);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } catch (Exception e) {
            }
        }
    }
}
