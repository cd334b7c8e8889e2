/*
 * Keeps the user's favorite recipes in a local table and syncs each change with the server.
 * updateOrCreateFavorite, reached through handleFavorite and toggleFavorite, records a change as a
 * pending action of add, update or delete on the recipe's row. It then hands an
 * UpdateFavoriteOnServerTask to the scheduler; that task sends the matching request, and
 * UpdateFavoriteResponseConsumer clears or removes the row once the server accepts it.
 * fetchFavorites pulls the server list into the same table. Local changes, fetches and sign-out
 * broadcast a favorites count, using the context held by the single shared instance.
 */
package com.landeza.wholefoodsmarket.application.service;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.landeza.wholefoodsmarket.application.datamanager.WFMRecipeDBHelper;
import com.landeza.wholefoodsmarket.application.datamodel.WFMFavoriteDO;
import com.landeza.wholefoodsmarket.application.model.WFMFavoriteRecipeSageVO;
import com.landeza.wholefoodsmarket.application.model.WFMFavoriteSageVO;
import com.landeza.wholefoodsmarket.application.scheduler.WFMScheduler;
import com.landeza.wholefoodsmarket.core.network.WFMAPIManager;
import com.landeza.wholefoodsmarket.core.sageapi.IWFMServiceConsumer;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WFMFavoriteExecutor {
    private static WFMFavoriteExecutor favoriteExecutor = null;
    private Context mContext;
    private String TAG = WFMFavoriteExecutor.class.getName();

    private WFMFavoriteExecutor(Context context) {
        mContext = context;
    }

    /**
     * The first call's context is kept; later calls return the same instance and ignore their
     * context argument.
     */
    public static WFMFavoriteExecutor getInstance(Context context) {
        if (favoriteExecutor == null) {
            favoriteExecutor = new WFMFavoriteExecutor(context);
        }
        return favoriteExecutor;
    }

    /**
     * Empties the whole favorites table, including rows still waiting to sync, and broadcasts a
     * count of zero even if the clear throws.
     */
    public void clearFavoritesOnSignOut() {
        try {
            TableUtils.clearTable(WFMRecipeDBHelper.getInstance().getConnectionSource(), WFMFavoriteDO.class);
        } catch (SQLException e) {
        }
        sendFavoritesChangedBroadcast(0);
    }

    public void fetchFavorites() {
        WFMScheduler.executeNow(new FavoritesFetchTask());
    }

    /**
     * Sets the note on a favorite, adding the recipe first if it has no row. A row pending delete
     * is instead restored to add with an empty note, and the given note is not stored.
     */
    public void handleFavorite(String recipeId, String note) {
        updateOrCreateFavorite(recipeId, note, false);
    }

    public void sendFavoritesChangedBroadcast(long favouritesCount) {
        Intent intent = new Intent("BROADCAST_FAVORITE_CHANGED_INTENT");
        intent.putExtra("BROADCAST_FAVORITE_COUNT", favouritesCount);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Flips the favorite: a missing recipe is added, an added or updated one is marked delete, and
     * one pending delete is restored to add.
     */
    public void toggleFavorite(String recipeId) {
        updateOrCreateFavorite(recipeId,"",true);
    }

    /**
     * A new recipe toggled three times goes like this: the first call creates a row with action
     * add; the second finds add with isDelete set and marks it delete; the third finds delete and
     * turns it back to add with the note cleared. The row stays in the table while marked delete,
     * and only a successful server response removes it. Any SQLException ends the method early,
     * with no server task and no broadcast.
     */
    public void updateOrCreateFavorite(String recipeId, String note, boolean isDelete) {
        try {
            Dao<WFMFavoriteDO, String> dao = WFMRecipeDBHelper.getInstance().getFavouritesDAO();
            QueryBuilder builder = dao.queryBuilder();
            Where where = builder.where();
            where.eq("recipe", recipeId);
            List<WFMFavoriteDO> favorites = where.query();
            WFMFavoriteDO wfmFavoriteDO = new WFMFavoriteDO();
            if (favorites.isEmpty()) {
                // If recipe is not present in DB, add it with the given note message and action
                wfmFavoriteDO.recipe = recipeId;
                wfmFavoriteDO.note = note;
                wfmFavoriteDO.pendingAction = "add";
                dao.create(wfmFavoriteDO);
            } else {
                // Only the first matching row is used if several rows share the recipe id.
                wfmFavoriteDO = favorites.get(0);
                // A pending delete is checked before isDelete, so either entry point restores the
                // favorite.
                if (wfmFavoriteDO.pendingAction.equals("delete")) {
                    wfmFavoriteDO.note = "";
                    wfmFavoriteDO.pendingAction = "add";
                } else if (isDelete) {
                    wfmFavoriteDO.pendingAction = "delete";
                } else {
                    wfmFavoriteDO.note = note;
                    wfmFavoriteDO.pendingAction = "update";
                }
                dao.update(wfmFavoriteDO);
            }

            // The task gets the same object just written, so it sends the action and note as
            // stored here.
            UpdateFavoriteOnServerTask updateFavoriteOnServerTask = this.new UpdateFavoriteOnServerTask(wfmFavoriteDO);
            WFMScheduler.executeNow(updateFavoriteOnServerTask);

            // The notes event depends only on the note argument, so toggles, which pass an empty
            // note, never send it.
            if (!note.isEmpty()) {
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("BROADCAST_NOTES_ADDED_INTENT"));
            }

            // Fetch favorites count from DB and send broadcast with favorites count
            builder = dao.queryBuilder();
            where = builder.where();
            // Rows marked delete are left out, so a favorite toggled off drops from the count at
            // once, before the server confirms.
            List<WFMFavoriteDO> objectList = where.not().eq("pendingAction", "delete").query();
            sendFavoritesChangedBroadcast(objectList.size());
        } catch (SQLException e) {
        }
    }

    public class UpdateFavoriteOnServerTask implements Runnable {
        private WFMFavoriteDO favoriteDO;

        public UpdateFavoriteOnServerTask(WFMFavoriteDO favoriteDO) {
            this.favoriteDO = favoriteDO;
        }

        /**
         * Builds the request from the row's pending action. Add sends a JSON body listing one
         * recipe with its note to the collection endpoint. Update targets the recipe's own
         * endpoint with a body holding only the note. Delete targets that endpoint with no body.
         * Any other action, such as an empty one, keeps the starting method code and endpoint and
         * a null body.
         */
        public void run() {
            android.os.Process.setThreadPriority(10);
            String endpoint = "https://api.grocer.example/v2/users/:aat/recipes";
            // The method code starts at 1 and becomes 2 for update and 3 for delete; it is passed
            // to the API manager unchanged.
            int method = 1;
            String body = null;

            if (favoriteDO.pendingAction.equals("add")) {
                List<WFMFavoriteRecipeSageVO> recipes = new ArrayList<WFMFavoriteRecipeSageVO>(1);
                WFMFavoriteRecipeSageVO recipe = new WFMFavoriteRecipeSageVO(favoriteDO.recipe, favoriteDO.note);
                recipes.add(recipe);
                WFMFavoriteSageVO body_obj = new WFMFavoriteSageVO(recipes);
                Gson g = new GsonBuilder().create();
                body = g.toJson(body_obj);
            } else if (favoriteDO.pendingAction.equals("update")) {
                method = 2;
                endpoint = "https://api.grocer.example/v2/users/:aat/recipes/" + favoriteDO.recipe;
                // The note is serialized so that quotes and other special characters are escaped
                body = "{\"recipes\":[{\"note\":" + new GsonBuilder().create().toJson(favoriteDO.note) + "}]}";
            } else if (favoriteDO.pendingAction.equals("delete")) {
                endpoint = "https://api.grocer.example/v2/users/:aat/recipes/" + favoriteDO.recipe;
                method = 3;
            }

            WFMAPIManager.getInstance(mContext).invokeStringRequest(method, endpoint, null, body, new UpdateFavoriteResponseConsumer(favoriteDO));
        }
    }

    /**
     * Reconciles the local row after the server accepts a change. It rereads the row by recipe id,
     * since the user may have changed it while the request was in flight, and acts only if the
     * stored action still matches the one sent: a confirmed delete removes the row, and a
     * confirmed add or update clears pendingAction to an empty string. For example, if an add was
     * sent but the row now says delete, nothing changes here and the later delete task settles it.
     * Failures leave the row pending.
     */
    private class UpdateFavoriteResponseConsumer implements IWFMServiceConsumer {
        private WFMFavoriteDO favoriteDO =  null;

        public UpdateFavoriteResponseConsumer(WFMFavoriteDO dto) {
            this.favoriteDO = dto;
        }

        @Override
        public void onRequestFailure(VolleyError error) {
        }

        @Override
        public void onNetworkResponse(NetworkResponse response) {
        }

        @Override
        public void onRequestSuccess(String str) {
            try {
                Dao<WFMFavoriteDO, String> dao = WFMRecipeDBHelper.getInstance().getFavouritesDAO();
                QueryBuilder builder = dao.queryBuilder();
                Where where = builder.where();
                where.eq("recipe", favoriteDO.recipe);
                List<WFMFavoriteDO> objectList = where.query();

                if (!objectList.isEmpty()) {
                    WFMFavoriteDO favoriteObject = objectList.get(0);
                    if (favoriteDO.pendingAction.equals("delete") && favoriteObject.pendingAction.equals("delete")) {
                        dao.delete(favoriteDO);
                    } else if(!favoriteDO.pendingAction.equals("delete") && favoriteObject.pendingAction.equals(favoriteDO.pendingAction)) {
                        favoriteDO.pendingAction = "";
                        dao.update(favoriteDO);
                    }
                }
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Runs the list download at background priority; the reply goes to FavoritesFetchConsumer.
     */
    class FavoritesFetchTask implements Runnable {
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            WFMAPIManager.getInstance(mContext).invokeStringRequest("https://api.grocer.example/v2/users/:aat/recipes", new FavoritesFetchConsumer());
        }
    }

    class FavoritesFetchConsumer implements IWFMServiceConsumer {
        private FavoritesFetchConsumer() {}

        @Override
        public void onRequestFailure(VolleyError error) {
        }

        @Override
        public void onNetworkResponse(NetworkResponse response) {
        }

        @Override
        public void onRequestSuccess(String responseString) {
            Type listType = new TypeToken<List<WFMFavoriteDO>>() {}.getType();
            Gson gson = new GsonBuilder().create();
            List<WFMFavoriteDO> objectList = (List) gson.fromJson(responseString, listType);
            // A response that parses to null is treated as empty, which skips the writes but still
            // broadcasts the current count.
            if (objectList == null) {
                objectList = new ArrayList<WFMFavoriteDO>();
            }

            // Server rows are written with createOrUpdate over the local ones, so local rows
            // absent from the reply remain. Here the count is countOf over the whole table, so
            // rows marked delete are included, whereas the count in updateOrCreateFavorite
            // excludes them.
            try {
                if (!objectList.isEmpty()) {
                    Dao<WFMFavoriteDO, String> dao = WFMRecipeDBHelper.getInstance().getFavouritesDAO();
                    for (WFMFavoriteDO objectDO : objectList) {
                        dao.createOrUpdate(objectDO);
                    }
                }
                long favouritesCount =  WFMRecipeDBHelper.getInstance().getFavouritesDAO().countOf();
                sendFavoritesChangedBroadcast(favouritesCount);
            } catch (SQLException e) {
                Log.e(TAG, "SQLException in onRequestSuccess ( " + responseString + " ) !");
                e.printStackTrace();
            }
        }
    }
}
