/*
 * Delivers the tweet of the day and its recipe to listeners through local broadcasts.
 * requestWFMTweetOfTheDay asks CacheHelper whether the entry under mCacheKey is older than a day.
 * If it is, the tweets endpoint is called, and TweetOfTheDayConsumer stores the first tweet,
 * restamps the cache entry and then reads back from the database; otherwise the database is read
 * directly. requestWFMTweetOfTheDayFromDB broadcasts TWEET_OF_THE_DAY_INTENT with the stored tweet
 * and its recipe, or TWEET_OF_THE_DAY_ERROR_INTENT with recipe "3240" when no tweet is stored or a
 * query fails. Rows are converted to WFMTweetOfTheDay and WFMRecipe before they go into the
 * intents.
 */
package com.landeza.wholefoodsmarket.application.datamanager;

import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.landeza.wholefoodsmarket.application.datamodel.WFMCloudinaryDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipePhotoDO;
import com.landeza.wholefoodsmarket.application.model.WFMRecipe;
import com.landeza.wholefoodsmarket.application.model.WFMTweetOfTheDay;
import com.landeza.wholefoodsmarket.core.database.WFMCacheEntryDO;
import com.landeza.wholefoodsmarket.core.database.WFMDbHelper;
import com.landeza.wholefoodsmarket.core.database.WFMTweetOfTheDayDO;
import com.landeza.wholefoodsmarket.core.manager.CacheHelper;
import com.landeza.wholefoodsmarket.core.network.WFMAPIManager;
import com.landeza.wholefoodsmarket.core.sageapi.IWFMServiceConsumer;

import java.sql.SQLException;
import java.util.List;

public class WFMTweetOfTheDayManager {

    public static final String TWEET_OF_THE_DAY_INTENT = "com.landeza.wholefoodsmarket.application.datamanager.WFMTweetOfTheDayManager.TWEET_OF_THE_DAY_INTENT";
    public static final String TWEET_OF_THE_DAY_ERROR_INTENT = "com.landeza.wholefoodsmarket.application.datamanager.WFMTweetOfTheDayManager.TWEET_OF_THE_DAY_ERROR_INTENT";
    /**
     * Id of the cache entry whose timestamp marks the last refresh; isCacheExpired reads this key
     * and updateTweeOfTheDayDBAndCache writes it.
     */
    private static final String mCacheKey = WFMTweetOfTheDayDO.class.getSimpleName();
    static final String TAG = WFMTweetOfTheDayManager.class.getSimpleName();
    private CacheHelper cacheHelper;
    private LocalBroadcastManager locBroadcastMgr;
    Context context;

    public WFMTweetOfTheDayManager(Context context) {
       this.context = context;
       locBroadcastMgr = LocalBroadcastManager.getInstance(context);
       cacheHelper = new CacheHelper();
    }

    /**
     * Sends the converted tweet and the converted recipe together in one intent, under the keys
     * that listeners read.
     */
    final void broadCastTwitterOfTheDayData(WFMRecipeDO recipeDO, WFMTweetOfTheDayDO tweetDO) {

        Intent intent = new Intent(TWEET_OF_THE_DAY_INTENT);
        intent.putExtra("TWEET_OF_THE_DAY_DATA", getWFMTweetOfTheDayFromDO(tweetDO));
        intent.putExtra("TWEET_OF_THE_DAY_RECIPE_DATA", getWFMRecipeFromDO(recipeDO));
        locBroadcastMgr.sendBroadcast(intent);
    }

    /**
     * The tweet's id is used as the recipe id, matching setRecipeId in getWFMTweetOfTheDayFromDO.
     * A failed recipe lookup becomes the error broadcast instead of a thrown exception.
     */
    private void broadCastTwitterOfTheDayData(WFMTweetOfTheDayDO tweetDO) throws SQLException {
        try {
            WFMRecipeDO recipeDO = WFMRecipeDataManager.getInstance(context).getRecipeDetails(tweetDO.id);
            broadCastTwitterOfTheDayData(recipeDO, tweetDO);
       }catch(SQLException ex) {
           broadcastTwitterError();
       }
    }


    /**
     * The error intent carries only the recipe extra, with no tweet. If loading that recipe fails,
     * nothing is broadcast and the failure is only logged.
     */
    final void broadcastTwitterError() {
        try {
            WFMRecipeDO recipeDO = WFMRecipeDataManager.getInstance(context).getRecipeDetails("3240");
            Intent intent = new Intent(TWEET_OF_THE_DAY_ERROR_INTENT);
            intent.putExtra("TWEET_OF_THE_DAY_RECIPE_DATA", getWFMRecipeFromDO(recipeDO));
            locBroadcastMgr.sendBroadcast(intent);
        }catch(SQLException ex) {
            Log.e(TAG, "SQLException while retrieving data for recipe id3240", ex);
        }
    }


    //Convert WFMRecipeDO to WFMRecipe to ensure valid JSON Serialization
    private WFMRecipe getWFMRecipeFromDO(WFMRecipeDO recipeDO) {

        // One counter fills both arrays; it is reset before the second loop so that each array
        // starts at slot 0.
        int index = 0;
        WFMRecipe.WFMRecipePhoto[] recipePhotoArray = null;
        WFMRecipe.WFMCloudinaryPhoto[] cloudinaryArray = null;

        // A null or empty list leaves the matching array null. With three photos the array has
        // length 3, and index runs 0, 1, 2 in list order.
        if(recipeDO.photos != null && recipeDO.photos.size() > 0) {

            recipePhotoArray = new WFMRecipe.WFMRecipePhoto[recipeDO.photos.size()];

            for(WFMRecipePhotoDO photoDO: recipeDO.photos) {
                WFMRecipe.WFMRecipePhoto photo = new WFMRecipe.WFMRecipePhoto();
                photo.url = photoDO.url;
                recipePhotoArray[index++] = photo;
            }

        }
        index = 0;

        if(recipeDO.cloudinary != null && recipeDO.cloudinary.size() > 0) {
            cloudinaryArray = new WFMRecipe.WFMCloudinaryPhoto[recipeDO.cloudinary.size()];
            for(WFMCloudinaryDO photoDO: recipeDO.cloudinary) {
                WFMRecipe.WFMCloudinaryPhoto photo = new WFMRecipe.WFMCloudinaryPhoto();
                photo.file = photoDO.file;
                cloudinaryArray[index++] = photo;
            }
        }

        WFMRecipe recipe = new WFMRecipe(recipeDO.recipe_id, recipeDO.id, recipeDO.title,
                                         recipeDO.serves, recipeDO.description,
                                         recipeDO.rating, recipeDO.comment_count,  recipeDO.number_of_ratings, recipeDO.total_time,
                                         recipeDO.prep_time, recipeDO.cook_time, recipeDO.live_date, recipeDO.created, recipeDO.modified,
                                         recipeDO.modified_pluck, recipeDO.short_title,recipeDO.copyright, recipeDO.status, recipeDO.weighted_rating,
                                         recipeDO.directions, recipeDO.created_at,  recipeDO.modified_at, recipePhotoArray, cloudinaryArray );
        return recipe;

    }

    //Convert WFMTweetOfTheDayDO to WFMTweetOfTheDay to ensure valid JSON Serialization
    private WFMTweetOfTheDay getWFMTweetOfTheDayFromDO(WFMTweetOfTheDayDO tweetOfTheDayDO) {

        WFMTweetOfTheDay tweetOfTheDay = null;
        // A null row gives a null tweet, so the tweet extra is put as null.
        if(tweetOfTheDayDO != null) {
            tweetOfTheDay = new WFMTweetOfTheDay();
            tweetOfTheDay.setTwitterID(tweetOfTheDayDO.twitter_id);
            tweetOfTheDay.setRecipeId(tweetOfTheDayDO.id);
            tweetOfTheDay.setTweetDate(tweetOfTheDayDO.twitter_timestamp);
            tweetOfTheDay.setTweetText(tweetOfTheDayDO.tweet_text);
            tweetOfTheDay.setImageUrl(tweetOfTheDayDO.image_url);
        }

        return tweetOfTheDay;

    }

    final void requestWFMTweetOfTheDayFromDB() {

        try {
            QueryBuilder<WFMTweetOfTheDayDO, String> queryBuilder = WFMDbHelper.getWfmDbHelper().getWFMTweetOfTheDayDAO().queryBuilder();
            // One row is enough, because updateTweeOfTheDayDBAndCache deletes every row before
            // inserting, so the table holds at most one.
            queryBuilder.limit(1L);

            PreparedQuery<WFMTweetOfTheDayDO> preparedQuery = queryBuilder.prepare();
            List<WFMTweetOfTheDayDO> wfmTweetOfTheDayDOList = WFMDbHelper.getWfmDbHelper().getWFMTweetOfTheDayDAO().query(preparedQuery);

            //Serve up only cached data if it exists In-case it is null serve up Tweet of The Day using default recipe and no wfmTweetOfTheDayDO
            if (wfmTweetOfTheDayDOList != null && !wfmTweetOfTheDayDOList.isEmpty())
                broadCastTwitterOfTheDayData(wfmTweetOfTheDayDOList.get(0));
            else
                broadcastTwitterError();


        } catch (SQLException sqlEx) {
            // Any query failure falls back to the error broadcast, so listeners still get an
            // answer.
            Log.e(TAG,"SQL Exception while updating tweet of the and cache", sqlEx);
            broadcastTwitterError();
        }

    }

    final void updateTweeOfTheDayDBAndCache( WFMTweetOfTheDayDO wfmTweetOfTheDayDO) throws SQLException {

        // Every old row is removed first. A null tweet leaves the table empty, and the next
        // database read then sends the error broadcast.
        WFMDbHelper.getWfmDbHelper().getWFMTweetOfTheDayDAO().delete(WFMDbHelper.getWfmDbHelper().getWFMTweetOfTheDayDAO().queryForAll());
        if (wfmTweetOfTheDayDO != null) {
            WFMDbHelper.getWfmDbHelper().getWFMTweetOfTheDayDAO().createOrUpdate(wfmTweetOfTheDayDO);
        }

        // The entry is created under mCacheKey on first use; after that the existing entry is
        // reused.
        WFMCacheEntryDO wfmCacheEntryDO = WFMDbHelper.getWfmDbHelper().getCacheEntryDAO().queryForId(mCacheKey);
        if (wfmCacheEntryDO == null) {
            wfmCacheEntryDO = new WFMCacheEntryDO();
            wfmCacheEntryDO.setCacheKey(mCacheKey);
        }
        //Update the Cache entry to signify refresh of Tweetoftheday data
        wfmCacheEntryDO.setTimestamp(System.currentTimeMillis());

        // Reached only after the tweet table was updated; if that update threw, the old timestamp
        // remains and the next request goes to the server again.
        WFMDbHelper.getWfmDbHelper().getCacheEntryDAO().createOrUpdate(wfmCacheEntryDO);

    }

    /**
     * Sends no query parameters or headers, and the reply goes to a TweetOfTheDayConsumer bound to
     * this manager.
     */
    public void getWFMTweetOfTheDayFromServer() {

        WFMAPIManager.getInstance(context).invokeStringRequest("https://api.grocery.example/v2/tweets", null, null,
                new TweetOfTheDayConsumer(this));

    }

    /**
     * 86400000 ms is 24 × 60 × 60 × 1000, so a refresh older than one day goes to the server and a
     * newer one is served from the database.
     */
    public void requestWFMTweetOfTheDay() {
        // cached tweet of the day is valid for one day
        if (cacheHelper.isCacheExpired(mCacheKey, 86400000L)) {
            getWFMTweetOfTheDayFromServer();
        }else {
            requestWFMTweetOfTheDayFromDB();
        }
    }

    /**
     * Stores the tweet of the day the server sent (the first of its list; none empties the table)
     * and broadcasts what the database then holds. A failed request broadcasts what the database
     * still holds.
     */
    static class TweetOfTheDayConsumer implements IWFMServiceConsumer {

        private final WFMTweetOfTheDayManager mManager;

        TweetOfTheDayConsumer(WFMTweetOfTheDayManager manager) {
            mManager = manager;
        }

        @Override
        public void onRequestSuccess(String response) {
            try {
                List<WFMTweetOfTheDayDO> tweets = new GsonBuilder().create().fromJson(response,
                        new TypeToken<List<WFMTweetOfTheDayDO>>() {}.getType());
                // A null or empty list passes null, which empties the stored tweet table.
                mManager.updateTweeOfTheDayDBAndCache(tweets == null || tweets.isEmpty() ? null : tweets.get(0));
            } catch (JsonParseException | SQLException ex) {
                Log.e(TAG, "Tweet of the day could not be stored", ex);
            }
            // Runs whether or not storing succeeded, so listeners receive either the stored tweet
            // or the error broadcast.
            mManager.requestWFMTweetOfTheDayFromDB();
        }

        @Override
        public void onNetworkResponse(NetworkResponse response) {
            // Only logged; storing and broadcasting are driven by onRequestSuccess.
            Log.d(TAG, "Tweet of the day answered with status " + response.statusCode);
        }

        @Override
        public void onRequestFailure(VolleyError error) {
            Log.e(TAG, "Tweet of the day request failed", error);
            // Serves whatever the database still holds, or the error broadcast if it is empty.
            mManager.requestWFMTweetOfTheDayFromDB();
        }
    }

}
