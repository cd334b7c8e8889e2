/*
 * Reads and writes the volatile database for anonymous recipe ratings, page content, shopping list
 * counts and scheduler settings. It is a lazily made singleton whose constructor takes
 * WFMVolatileDBHelper.getInstance, so WFMVolatileDBHelper.initializeDBHelper must run first, or
 * the first getInstance here throws IllegalStateException. Most methods log an SQLException and
 * return null or false, while the two shopping list counts let it propagate. saveSchedulerInfo
 * merges the bundled scheduler.json into the scheduler table by type.
 */
package com.landeza.wholefoodsmarket.application.datamanager;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.table.TableUtils;
import com.landeza.wholefoodsmarket.application.datamodel.WFMAnonymousRatedRecipesDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMContentItemDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMSchedulerDO;
import com.landeza.wholefoodsmarket.application.model.WFMSchedulerVO;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WFMVolatileDataManager {

    private static WFMVolatileDataManager userDataManager;
    /**
     * Static, but assigned in the private constructor, so it is set once the first instance
     * exists.
     */
    private static WFMVolatileDBHelper volatileDBHelper = null;

    private static final String TAG = WFMVolatileDataManager.class.getSimpleName();
    private static final String JSON_FILE_NAME = "scheduler.json";

    /**
     * The constant names are the stored text: getContent matches the page and section columns
     * against name(), so Pages.home matches "home".
     */
    public enum Pages { home, recipe};
    public enum Sections { collection, featured, guide, hero}

    private WFMVolatileDataManager() {
        volatileDBHelper = WFMVolatileDBHelper.getInstance();
    }

    /* Singleton method ..*/
    public static WFMVolatileDataManager getInstance() {

        if(userDataManager == null) {
            userDataManager = new WFMVolatileDataManager();
        }
        return userDataManager;
    }

    /**
     * True only when a row with this recipe id exists; a failed query counts as not rated.
     */
    public boolean checkIfRecipeIsRated(String  recipeID) {

        try {
            WFMAnonymousRatedRecipesDO wfmAnonymousRatedRecipesDO = volatileDBHelper.getAnonymousRatedDAO().queryForId(recipeID);
            if(wfmAnonymousRatedRecipesDO != null) {
                return true;
            }
        } catch (SQLException sqlEx) {
            Log.e(TAG, "error finding recipeRating info for recipeID : " + recipeID, sqlEx);
        }
        return false;
    }

    public boolean clearAllRatings() {
        try {
            TableUtils.clearTable(volatileDBHelper.getConnectionSource(),WFMAnonymousRatedRecipesDO.class);
        } catch (SQLException sqlEx) {
            Log.e(TAG,"error clearing all ratings : ",sqlEx);
        }
        return false;
    }

    public void clearOldContent() {
        try {
            volatileDBHelper.clearContentTables();
        } catch ( SQLException sqlEx) {
            Log.e(TAG, "error clearing old content data : " ,sqlEx);

        }
    }

    /**
     * Counts items whose purchased column is false across every list, by loading the matching rows
     * and returning the size of that list.
     */
    public long getAllShoppingListCount() throws SQLException {
        return volatileDBHelper.getShoppingListItemDAO().queryForEq("purchased",false).size();
    }

    public WFMContentItemDO getContent(Pages pageName, Sections sectionName) {
        WFMContentItemDO result = null;
        try {
             // queryForFirst returns null when no row matches both page and section, so callers
             // get null in that case as well as on error.
             result = volatileDBHelper.getContentItemDAO().queryBuilder().where().eq("page",pageName.name()).and().eq("section",sectionName.name()).queryForFirst();
        } catch (SQLException ex) {
            Log.e(TAG,"error while retrieving Content data : ", ex);
        }
        return  result;
    }
    public WFMSchedulerDO getSchedulerObject(String objectID) {

        WFMSchedulerDO wfmSchedulerDO = null;
        try {
            wfmSchedulerDO = volatileDBHelper.getSchedulerDAO().queryForId(objectID);
        } catch (SQLException ex) {
            Log.e(TAG, "error while getting scheduler info : ", ex);
        }

        return wfmSchedulerDO;
    }

    /**
     * Returns null, not an empty list, when the query fails.
     */
    public List<WFMSchedulerDO> getSchedulerObjects() {

        List<WFMSchedulerDO> schedulerObjects = null;
        try {
            schedulerObjects = volatileDBHelper.getSchedulerDAO().queryForAll();
        } catch (SQLException ex) {
            Log.e(TAG, "error while getting scheduler objects : ",ex);
        }

        return schedulerObjects;
    }


    public long getShoppingListCount(String listID) throws SQLException {
        return volatileDBHelper.getShoppingListItemDAO().queryForEq("purchased",false).size();

    }

    public void markRecipeAsRated(String recipeID) {
        WFMAnonymousRatedRecipesDO wfmAnonymousRatedRecipesDO = new WFMAnonymousRatedRecipesDO();
        // The recipe id becomes the row id that checkIfRecipeIsRated looks up.
        wfmAnonymousRatedRecipesDO.id = recipeID;
        try {
            volatileDBHelper.getAnonymousRatedDAO().create(wfmAnonymousRatedRecipesDO);
        } catch (SQLException sqlEx) {
            Log.e(TAG, "error saving recipeRating info", sqlEx);
        }
    }

    public void saveSchedulerInfo(Context context) {
        try {
            InputStream streamObject = context.getAssets().open(JSON_FILE_NAME);
            StringBuilder stringBuilder = new StringBuilder();
            // Reads one byte at a time and turns each byte into one char, so the text is taken as
            // single-byte characters.
            int data = streamObject.read();
            while(data != -1) {
                stringBuilder.append((char)data);
                data = streamObject.read();
            }

            String json = stringBuilder.toString();

            Gson gson = new GsonBuilder().create();
            Type type = new SchedulerListTypeToken(this).getType();
            List<WFMSchedulerVO> vos = gson.fromJson(json,type);

            // Gson returns null for empty input, so an empty file gives an empty list and no
            // changes.
            if(vos == null)
                vos = new ArrayList<>();

            // Loaded once before the loop and searched for each entry of the file.
            List<WFMSchedulerDO> dbRecords = volatileDBHelper.getSchedulerDAO().queryForAll();

            WFMSchedulerDO schedulerDO;
            for(WFMSchedulerVO vo: vos) {
                // Reset so that a match from the previous entry is not reused.
                schedulerDO = null;
                if(vo != null){
                    //need to check if there is a record in DB for this item
                    for (WFMSchedulerDO dbRecord : dbRecords) {
                        // Matching is by type: a matched row is kept and takes the file's priority
                        // and refreshInterval, and an unmatched type gets a new row. For a file
                        // with types A and B where only A is stored, A is updated and B inserted,
                        // and stored types absent from the file stay as they are.
                        if (vo.type.equals(dbRecord.type)) {
                            schedulerDO = dbRecord;
                            schedulerDO.priority = vo.priority;
                            schedulerDO.refreshInterval = vo.refreshInterval;
                            break;
                        }
                    }

                    if(schedulerDO == null) {
                        schedulerDO = new WFMSchedulerDO(vo.type, vo.refreshInterval, vo.priority);
                    }
                    volatileDBHelper.getSchedulerDAO().createOrUpdate(schedulerDO);
                }


            }

        } catch (IOException ex) {
            // The asset is read before any database call, so a missing or unreadable file leaves
            // the table unchanged.
            Log.e(TAG, "Error reading the scheduler json file", ex);
        } catch (SQLException sqlEx) {
            Log.e(TAG,"error while saving scheduler info : ", sqlEx);
        }

    }

    /**
     * Inserts the row, or updates it when its id already exists.
     */
    public void saveSchedulerObject(WFMSchedulerDO schedulerDO) {
        try {
            volatileDBHelper.getSchedulerDAO().createOrUpdate(schedulerDO);
        } catch (SQLException sqlEx) {
            Log.e(TAG,"error while saving scheduler object : ", sqlEx);
        }
    }

    /**
     * Gson type of the scheduler.json content: a list of WFMSchedulerVO.
     */
    static class SchedulerListTypeToken extends TypeToken<List<WFMSchedulerVO>> {

        /**
         * @param dataManager the data manager that reads the list; the type itself needs nothing
         *                    from it
         */
        SchedulerListTypeToken(WFMVolatileDataManager dataManager) {
            super();
        }
    }
}
