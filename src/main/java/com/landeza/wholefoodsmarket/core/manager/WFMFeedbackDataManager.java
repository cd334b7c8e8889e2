/*
 * Treats a database table as an outbox. postFeedback adds the new item and then sends every stored
 * item as its own POST. Each item's consumer deletes its row when the server answers with success.
 * An item whose request fails stays and is sent again on the next call.
 */
package com.landeza.wholefoodsmarket.core.manager;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.landeza.wholefoodsmarket.core.database.WFMAppFeedbackDO;
import com.landeza.wholefoodsmarket.core.database.WFMDbHelper;
import com.landeza.wholefoodsmarket.core.network.WFMAPIManager;
import com.landeza.wholefoodsmarket.core.sageapi.IWFMServiceConsumer;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends the user's feedback. Feedback is stored first and removed once the server has it, so
 * feedback that could not be sent goes again with the next post.
 */
public class WFMFeedbackDataManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(WFMFeedbackDataManager.class);

    static final String FEEDBACK_URL = "https://api.grocer.example/v2/feedback";

    private final Context mContext;

    public WFMFeedbackDataManager(Context context) {
        mContext = context;
    }

    /**
     * Stores the feedback (a JSON text; null adds none) and sends all stored feedback; the
     * listener is told how each one went.
     */
    public void postFeedback(String feedbackJson, IWFMServiceConsumer listener) {
        try {
            if (feedbackJson != null) {
                WFMAppFeedbackDO feedback = new WFMAppFeedbackDO();
                // The row key is the current nanoTime as text; deleteById uses it once the item
                // has been sent.
                feedback._id = String.valueOf(System.nanoTime());
                feedback.json_string = feedbackJson;
                WFMDbHelper.getWfmDbHelper().getFeedbackDAO().create(feedback);
            }
            // Read after the insert, so the new item goes out in this loop along with any older
            // ones. With three older items, four requests are sent and the listener hears four
            // outcomes.
            List<WFMAppFeedbackDO> stored = WFMDbHelper.getWfmDbHelper().getFeedbackDAO().queryForAll();
            for (WFMAppFeedbackDO feedback : stored) {
                WFMAPIManager.getInstance(mContext).invokeStringRequest(FEEDBACK_URL, null, feedback.json_string,
                        new SentFeedbackConsumer(feedback, listener));
            }
        } catch (SQLException e) {
            // A database failure in the insert or the read stops the whole post, so nothing is
            // sent this time.
            LOGGER.warn("Feedback not stored", e);
        }
    }

    /**
     * Removes the feedback once the server has it, and passes the outcome on.
     */
    private static class SentFeedbackConsumer implements IWFMServiceConsumer {
        private final WFMAppFeedbackDO feedback;
        private final IWFMServiceConsumer listener;

        SentFeedbackConsumer(WFMAppFeedbackDO feedback, IWFMServiceConsumer listener) {
            this.feedback = feedback;
            this.listener = listener;
        }

        @Override
        public void onRequestSuccess(String response) {
            try {
                // Only a success removes the row; a failure leaves it for the next post.
                WFMDbHelper.getWfmDbHelper().getFeedbackDAO().deleteById(feedback._id);
            } catch (SQLException e) {
                LOGGER.warn("Sent feedback {} not removed", feedback._id, e);
            }
            // Called even when the delete failed, in which case that row is sent again with the
            // next post.
            listener.onRequestSuccess(response);
        }

        @Override
        public void onNetworkResponse(NetworkResponse response) {
            listener.onNetworkResponse(response);
        }

        @Override
        public void onRequestFailure(VolleyError error) {
            listener.onRequestFailure(error);
        }
    }
}
