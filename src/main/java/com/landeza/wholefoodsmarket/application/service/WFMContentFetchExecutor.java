/*
 * Downloads the content list from the server, replaces the stored content with it, and tells
 * listeners through a local broadcast. run sets background priority through the base class and
 * sends one request with a timestamp in seconds. The nested ContentFetchConsumer receives the
 * reply: it clears old content through the volatile data manager, rebuilds each content item with
 * its pods and their pages in saveContentDataToDB, stamps the schedule's last-success time and
 * broadcasts EVENT_CONTENT_COMPLETE. On request failure it broadcasts EVENT_CONTENT_ERROR instead
 * and stores nothing. The context given at construction serves both the API manager and the
 * broadcast manager.
 */
package com.landeza.wholefoodsmarket.application.service;

import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.ForeignCollection;
import com.landeza.wholefoodsmarket.application.datamanager.WFMVolatileDBHelper;
import com.landeza.wholefoodsmarket.application.datamanager.WFMVolatileDataManager;
import com.landeza.wholefoodsmarket.application.datamodel.WFMContentItemDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMContentPageItemDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMContentPodItemDO;
import com.landeza.wholefoodsmarket.application.model.WFMContentItemVO;
import com.landeza.wholefoodsmarket.application.model.WFMContentPodPageItemVO;
import com.landeza.wholefoodsmarket.application.model.WFMContentPodVO;
import com.landeza.wholefoodsmarket.core.network.WFMAPIManager;
import com.landeza.wholefoodsmarket.core.sageapi.IWFMServiceConsumer;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WFMContentFetchExecutor extends WFMBaseTask {
    public static final String TAG = WFMContentFetchExecutor.class.getName();
    /**
     * Intent action names that listeners register for: the complete action follows a successful
     * save and the error action follows a failed request.
     */
    public static String EVENT_CONTENT_COMPLETE = "EVENT_CONTENT_COMPLETE";
    public static String EVENT_CONTENT_ERROR = "EVENT_CONTENT_ERROR";
    public Context context;

    public WFMContentFetchExecutor(String taskName, Context context) {
        super(taskName);
        this.context = context;
    }

    /**
     * Maps each parsed content item to a database object with its pods and each pod's pages, then
     * writes the item with createOrUpdate. A null list does nothing and null items are skipped. An
     * SQLException on one item is caught and the loop moves on to the next, so the other items are
     * still written.
     */
    private void saveContentDataToDB(List<WFMContentItemVO> contentItems) {
        if (contentItems == null) {
            return;
        }

        // The pod position keeps counting across all content items
        int positionIndex = 0;
        for (WFMContentItemVO contentItemVO : contentItems) {
            if (contentItemVO == null) {
                continue;
            }
            try {
                WFMContentItemDO contentItemDO = new WFMContentItemDO(contentItemVO._id, contentItemVO.page, contentItemVO.section, contentItemVO.title, contentItemVO.start_date, contentItemVO.end_date, contentItemVO.created_at, contentItemVO.modified_at);
                ForeignCollection<WFMContentPodItemDO> podItemCollection = WFMVolatileDBHelper.getInstance().getContentItemDAO().getEmptyForeignCollection("pods");
                // A missing pod list becomes an empty one, so the item is still saved, with an
                // empty pod collection.
                if (contentItemVO.pods == null)
                    contentItemVO.pods = new ArrayList<WFMContentPodVO>();
                for (WFMContentPodVO podItemVO : contentItemVO.pods) {
                    // Because positionIndex is not reset for each item, a first item with two pods
                    // gets positions 1 and 2, and a second item with three pods gets 3, 4 and 5.
                    positionIndex += 1;
                    WFMContentPodItemDO podItemDO = new WFMContentPodItemDO(podItemVO.link_display_text, podItemVO.action, podItemVO.type, podItemVO.icon_img, podItemVO.file, podItemVO.base_url, podItemVO.sub_title, podItemVO.title, positionIndex);
                    podItemDO.contentItem = contentItemDO;
                    podItemDO.button_link = podItemVO.button_link;

                    // Pages are attached only when the response gives a page list; otherwise the
                    // pod's pages field stays as the constructor left it.
                    if (podItemVO.pages != null) {
                        ForeignCollection<WFMContentPageItemDO> pages = WFMVolatileDBHelper.getInstance().getContentPodItemDAO().getEmptyForeignCollection("pages");
                        for (WFMContentPodPageItemVO pageItemVO : podItemVO.pages) {
                            if (pageItemVO == null) {
                                Log.d("WFMContentFetchExecutor", "content page error, pageItemVO is null");
                                continue;
                            }
                            // A page missing any of file, base_url, body or title is dropped
                            // silently, while a null page is logged.
                            if (pageItemVO.file == null || pageItemVO.base_url == null || pageItemVO.body == null || pageItemVO.title == null) {
                                continue;
                            }
                            WFMContentPageItemDO pageItemDO = new WFMContentPageItemDO(pageItemVO.file, pageItemVO.base_url, pageItemVO.body, pageItemVO.title);
                            pageItemDO.contentItemPod = podItemDO;
                            pages.add(pageItemDO);
                        }
                        podItemDO.pages = pages;
                    }
                    podItemCollection.add(podItemDO);
                }
                contentItemDO.pods = podItemCollection;
                // Before this write, the pods collection is set on the item, and each pod and page
                // already points back to its parent.
                WFMVolatileDBHelper.getInstance().getContentItemDAO().createOrUpdate(contentItemDO);
            } catch (SQLException e) {
            }
        }
    }

    @Override
    public void run() {
        super.run();

        HashMap<String, String> params = new HashMap<>();
        // The timestamp is in seconds, not milliseconds: 12345678 ms becomes "12345" after integer
        // division.
        params.put("timestamp", String.valueOf(System.currentTimeMillis()/1000));

        WFMAPIManager.getInstance(this.context).invokeStringRequest("https://api.grocer.example/v2/contents", params, null, new ContentFetchConsumer());
    }

    class ContentFetchConsumer implements IWFMServiceConsumer {
        private ContentFetchConsumer() {}

        @Override
        public void onRequestFailure(VolleyError error) {
            // The failure path attaches no data to the event and keeps whatever content is already
            // stored.
            Intent intentObj = new Intent();
            intentObj.setAction(EVENT_CONTENT_ERROR);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intentObj);
        }

        @Override
        public void onNetworkResponse(NetworkResponse response) {
        }

        @Override
        public void onRequestSuccess(String responseString) {
            Type contentType = new TypeToken<List<WFMContentItemVO>>() {}.getType();

            Gson gson = new GsonBuilder().create();
            List<WFMContentItemVO> contentItems = gson.fromJson(responseString, contentType);

            // Old content is cleared before the new list is saved, so a response that parses to
            // null still leaves no content stored.
            WFMVolatileDataManager.getInstance().clearOldContent();
            saveContentDataToDB(contentItems);

            // Only the success path reaches this stamp, so a failed request leaves the schedule's
            // last-success time unchanged.
            updateTaskComplete();

            Intent intentObj = new Intent();
            intentObj.setAction(EVENT_CONTENT_COMPLETE);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intentObj);
        }
    }
}
