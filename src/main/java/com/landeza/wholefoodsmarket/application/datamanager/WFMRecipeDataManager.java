/*
 * Keeps one shared recipe search state and answers recipe, favorite, featured and flag queries
 * against the local ORMLite database. Search and filter requests first reset that state on the
 * caller's thread, then queue a task on a serial executor. Each task fills mSearchResults (and,
 * for new searches, mSearchResultIds), marks favorite and featured recipes, and announces the
 * result count with a local broadcast. Filters live in mFilterFlags as flag type to flag values;
 * they are applied by intersecting the matching recipe ids with the ids of the last search. A
 * search whose key equals mPrevSearchTerm skips the query and rebroadcasts the current results.
 * Every broadcast method sorts mSearchResults first by mSelectedSortType.
 */
package com.landeza.wholefoodsmarket.application.datamanager;

import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.landeza.wholefoodsmarket.application.common.WFMRecipeConstants;
import com.landeza.wholefoodsmarket.application.datamodel.WFMFavoriteDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMFeaturedRecipesDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeFlagTypeDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeIngredientDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMShoppingListDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMShoppingListItemDO;
import com.landeza.wholefoodsmarket.application.service.WFMFavoriteExecutor;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainUtil;
import com.landeza.wholefoodsmarket.core.network.WFMAPIManager;
import com.landeza.wholefoodsmarket.core.pluck.WFMPluckManager;
import com.landeza.wholefoodsmarket.core.sageapi.IWFMServiceConsumer;

import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Data Manager class for all database operations.
 */
public class WFMRecipeDataManager {

    static final String TAG = WFMRecipeDataManager.class.getSimpleName();

    /**
     * Size of the pool behind mSerialExecutor; with one thread, a queued task can never start on a
     * second thread.
     */
    private static final int SINGLE_THREADPOOL = 1;
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static WFMRecipeDataManager mRecipeDBManager;
    /**
     * Static so the static nested task classes, such as SearchRecipesForTypeTask, can query
     * through it directly; set in the constructor.
     */
    static WFMRecipeDBHelper mRecipeDBHelper = null;

    /**
     * Action sent when a search, filter change or sort finishes. The sort path adds
     * EXTRA_SEARCH_SORT_TYPE, so receivers can tell a resort from a new search only by that extra.
     */
    public static String EVENT_SEARCH_COMPLETE = "EVENT_SEARCH_COMPLETE";
    public static String EXTRA_SEARCH_RESULTS_COUNT = "EXTRA_SEARCH_RESULTS_COUNT";
    public static String EXTRA_SEARCH_SORT_TYPE = "EXTRA_SEARCH_SORT_TYPE";
    /**
     * Action sent only by the collection-page filters, applyFilterForFlagOrListSearch and
     * applyFilteredListSearch.
     */
    public static String EVENT_FILTERED_SEARCH_COMPLETE = "EVENT_FILTERED_SEARCH_COMPLETE";


    /**
     * NEWEST is the order every new search, and clearFilter, resets to.
     */
    public enum SORT_TYPE {NEWEST, MOST_COMMENTED, HIGHEST_RATING}

    /**
     * Runs search and filter tasks one at a time, in the order they were queued.
     */
    private SerialExecutor mSerialExecutor;

    /**
     * One page of browsing recipes, loaded on the first getRecipesForBrowsing call and reused
     * afterwards.
     */
    private List<WFMRecipeDO> mBrowsingRecipesList = null;

    //Map of Categories Vs its FlagType list
    private Map<String, List<WFMRecipeFlagTypeDO>> mFlagCategories = new TreeMap<String, List<WFMRecipeFlagTypeDO>>();

    /**
     * Key of the last search, compared to skip repeats. Each entry point builds it differently:
     * searchRecipes prefixes every query with a comma, so ("kale", "soup") gives ",kale,soup";
     * searchRecipesForString uses "," plus the trimmed text; searchRecipesForType(type) uses the
     * type as is; the two-argument form uses flag name plus flag type.
     */
    private String mPrevSearchTerm = "";

    /**
     * Results the broadcasts report on; most paths replace the list outright, and applySort
     * reorders it in place.
     */
    List<WFMRecipeDO> mSearchResults = new ArrayList<WFMRecipeDO>();

    /**
     * Ids of the last search's results; filters narrow this base, and the "Type of Dish" flags are
     * read from it. Only publishSearchResults and searchRecipesForType(String) set it.
     */
    List<String> mSearchResultIds = new ArrayList<String>();

    /**
     * Applied filters, mapping a flag type to the flag values chosen under it; empty when nothing
     * is applied.
     */
    Map<String, List<String>> mFilterFlags = new HashMap<String, List<String>>();

    /**
     * Distinct "Type of Dish" flags of the current search results
     */
    private List<String> mAssociatedFlags = new ArrayList<String>();

    /**
     * Read by applySort before each broadcast, and sent as an extra by sortRecipes.
     */
    private SORT_TYPE mSelectedSortType = SORT_TYPE.NEWEST;

    private Context mContext = null;

    /**
     * True only after the two-argument searchRecipesForType. Filters then match across all recipes
     * rather than only mSearchResultIds, and with no flag applied the results become every
     * published recipe.
     */
    private boolean mIsCategorySearch = false;

    private LocalBroadcastManager mLocalBroadcastManager;


    private WFMRecipeDataManager(Context context) {
        // getInstance passes the application context, so the long-lived singleton holds no
        // activity.
        mContext = context;
        mRecipeDBHelper = WFMRecipeDBHelper.getInstance();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        ExecutorService list = Executors.newFixedThreadPool(SINGLE_THREADPOOL);
        mSerialExecutor = new SerialExecutor(list);
    }

    /**
     * Sorts mSearchResults in place with the comparators held by WFMRecipeDO; any value other than
     * the two named ones falls back to NEWEST.
     */
    private void applySort() {

        if (mSelectedSortType == SORT_TYPE.HIGHEST_RATING) {
            Collections.sort(mSearchResults, WFMRecipeDO.Comparators.HIGHEST_RATING);
        } else if (mSelectedSortType == SORT_TYPE.MOST_COMMENTED) {
            Collections.sort(mSearchResults, WFMRecipeDO.Comparators.MOST_COMMENTED);
        } else {//default to SORT_TYPE.NEWEST
            Collections.sort(mSearchResults, WFMRecipeDO.Comparators.NEWEST);
        }
    }

    /**
     * Every published recipe, with only the columns list views show filled; other fields keep
     * their defaults. Used when a category search has no flag applied.
     */
    private List<WFMRecipeDO> getAllRecipesMinimalDataForListViews()
            throws SQLException {

//Columns to select: id, recipe_id, title, description, weighted_rating, number_of_ratings, cloudinary, created_at, comment_count
        List<WFMRecipeDO> recipesList = mRecipeDBHelper.getRecipeDao()
                .queryBuilder()
                .selectColumns("id", "recipe_id", "title", "description", "weighted_rating", "number_of_ratings", "cloudinary", "created_at", "comment_count")
                .where().eq("status", "Published")
                .query();

        return recipesList;
    }

    /**
     * The first call creates the instance from the application context and raises the shared
     * browsing offset by 15, the page size getRecipesForBrowsing reads. Later calls return the
     * same instance and ignore their context.
     */
    public static WFMRecipeDataManager getInstance(Context context) {

        if (null == mRecipeDBManager) {
            mRecipeDBManager = new WFMRecipeDataManager(context.getApplicationContext());
            WFMRecipeConstants.START_RECIPES_BROWSING_AT += 15L;
        }
        return mRecipeDBManager;
    }

    /**
     * Used to retrieve published recipes for list views
     */
    final List<WFMRecipeDO> getMinimalDataForListViews(List<String> recipeIds)
            throws SQLException {

//Columns to select: id, recipe_id, title, description, weighted_rating, number_of_ratings, cloudinary, created_at, comment_count
        List<WFMRecipeDO> recipesList = mRecipeDBHelper.getRecipeDao()
                .queryBuilder()
                .selectColumns("id", "recipe_id", "title", "description", "weighted_rating", "number_of_ratings", "cloudinary", "created_at", "comment_count")
                .where().in("id", recipeIds).and().eq("status", "Published")
                .query();

        // Rows come back in database order, not in the order of recipeIds; ids that are missing or
        // not published are left out.
        return recipesList;
    }

    /**
     * Appends to recipesList the published recipes carrying any flag that contains flag as a
     * substring; for example "Soup" also matches "Soups". A recipe with two matching flags has its
     * id collected twice, but the IN query returns it once. Each flag row is compared with every
     * recipe already in the list.
     */
    final void getRecipeForFlagType(List<WFMRecipeDO> recipesList,
                                    String flag) throws SQLException {
        // SelectArg binds the %...% pattern as a query parameter instead of splicing it into the
        // SQL text.
        List<WFMRecipeFlagTypeDO> recipeIdsListForFlag = mRecipeDBHelper
                .getRecipeFlagTypeDao()
                .queryBuilder().where()
                .like("flag", new SelectArg('%' + flag + '%')).query();
        List<String> additionalRecipeIdsList = new ArrayList<String>();
        boolean alreadyFetched;
        for (WFMRecipeFlagTypeDO recipeFlag : recipeIdsListForFlag) {
            // Reset for each flag row, so only a hit in the inner loop keeps this row's recipe out
            // of the fetch.
            alreadyFetched = false;
            for (WFMRecipeDO recipeInList : recipesList) {
                if (recipeInList.id.equals(recipeFlag.recipeId)) {
                    alreadyFetched = true;
                    break;
                }
            }
            if (!alreadyFetched) {
                additionalRecipeIdsList.add(recipeFlag.recipeId);
            }
        }
        // Recipes already in the list are not fetched again, so the list gains only new entries.
        List<WFMRecipeDO> recipes = getMinimalDataForListViews(additionalRecipeIdsList);
        recipesList.addAll(recipes);
    }

    /**
     * Same as getRecipeForFlagType, but matches ingredient names by substring and reaches the
     * recipe id through the ingredient's recipeDO link.
     */
    final void getRecipeForIngredient(List<WFMRecipeDO> recipesList,
                                      String ingredient) throws SQLException {
        List<WFMRecipeIngredientDO> recipeIdsListForIngredient = mRecipeDBHelper
                .getRecipeIngredientDao()
                .queryBuilder().where()
                .like("name", new SelectArg('%' + ingredient + '%')).query();
        List<String> additionalRecipeIdsList = new ArrayList<String>();
        boolean alreadyFetched;
        for (WFMRecipeIngredientDO recipeIngredient : recipeIdsListForIngredient) {
            alreadyFetched = false;
            for (WFMRecipeDO recipeInList : recipesList) {
                // Null entries in the caller's list are logged and skipped instead of ending the
                // scan.
                if (null == recipeInList) {
                    Log.e(TAG, "recipe ID set to null");
                    continue;
                }
                if (recipeInList.id.equals(recipeIngredient.recipeDO.id)) {
                    alreadyFetched = true;
                    break;
                }
            }

            if (!alreadyFetched) {
                // Ingredients whose linked recipe has no id are not fetched.
                if (recipeIngredient.recipeDO.id != null) {
                    additionalRecipeIdsList.add(recipeIngredient.recipeDO.id);
                }
            }
        }

        List<WFMRecipeDO> recipes = getMinimalDataForListViews(additionalRecipeIdsList);
        recipesList.addAll(recipes);
    }

    /**
     * Check if the parameter recipe is in favorite(s) list
     */
    private void markFavoriteInRecipe(WFMRecipeDO recipe) {

        try {
            // Null when the user is signed out; in that case nothing is marked.
            List<WFMFavoriteDO> favoritesList = retrieveFavoritesIdList();

            if (null != favoritesList && !favoritesList.isEmpty() && null != recipe) {

                for (WFMFavoriteDO favorite : favoritesList) {
                    // favorite.recipe may hold either the recipe_id or the id, as the two queries
                    // in getAllFavoriteRecipes show. The first matching favorite wins, and its
                    // note is copied onto the recipe.
                    if (recipe.recipe_id.equals(favorite.recipe) || recipe.id.equals(favorite.recipe)) {
                        recipe.isFavorite = true;
                        recipe.notes = favorite.note;
                        break;
                    }
                }
            }
        } catch (SQLException sqle) {
            // A failed query is logged, and the recipe is left unmarked.
            Log.e(TAG, "User not signed-in or User email id not available", sqle);
        }
    }

    /**
     * Check if the recipes in the parameter recipeList is in favorite(s) list
     */
    private void markFavoriteInRecipes(List<WFMRecipeDO> recipeList) {

        try {
            // One favorites query serves the whole list; each recipe is then compared with each
            // favorite.
            List<WFMFavoriteDO> favoritesList = retrieveFavoritesIdList();

            if (null != favoritesList && !favoritesList.isEmpty()) {
                if (null != recipeList && !recipeList.isEmpty()) {
                    for (WFMRecipeDO recipe : recipeList) {
                        for (WFMFavoriteDO favorite : favoritesList) {
                            if (recipe.recipe_id.equals(favorite.recipe) || recipe.id.equals(favorite.recipe)) {
                                recipe.isFavorite = true;
                                recipe.notes = favorite.note;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (SQLException sqle) {
            Log.e(TAG, "User not signed-in or User email id not available", sqle);
        }
    }

    /**
     * Check if the parameter recipe is featured
     */
    private void markFeaturedInRecipe(WFMRecipeDO recipe) {

        try {
            // Featured entries match on id only.
            List<WFMFeaturedRecipesDO> favoritesList = mRecipeDBHelper.getFeaturedRecipesDAO().queryForAll();
            if (null != favoritesList && !favoritesList.isEmpty() && null != recipe) {

                for (WFMFeaturedRecipesDO favorite : favoritesList) {
                    if (recipe.id.equals(favorite.id)) {
                        recipe.isFeatured = true;
                        break;
                    }
                }
            }
        } catch (SQLException sqle) {
            Log.e(TAG, "User not signed-in or User email id not available", sqle);
        }
    }


    /**
     * Check if the recipes in parameter recipeList are featured
     */
    private void markFeaturedInRecipes(List<WFMRecipeDO> recipeList) {

        try {
            // One featured-table query serves the whole list; each recipe is compared with every
            // featured entry.
            List<WFMFeaturedRecipesDO> favoritesList = mRecipeDBHelper.getFeaturedRecipesDAO().queryForAll();

            if (null != favoritesList && !favoritesList.isEmpty()) {
                if (null != recipeList && !recipeList.isEmpty()) {
                    for (WFMRecipeDO recipe : recipeList) {
                        for (WFMFeaturedRecipesDO favorite : favoritesList) {
                            if ((recipe.id.equals(favorite.id))) {
                                recipe.isFeatured = true;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (SQLException sqle) {
            Log.e(TAG, "User not signed-in or User email id not available", sqle);
        }
    }

    /**
     * Check if the parameter recipe is favorite and featured
     */
    private void markFeaturesAndFavorites(WFMRecipeDO recipe) {
        // The two markings are independent; each runs its own query and catches its own failure.
        markFavoriteInRecipe(recipe);
        markFeaturedInRecipe(recipe);
    }

    /**
     * Check if the recipes in the parameter recipeList is/are favorite and featured
     */
    private void markFeaturesAndFavorites(List<WFMRecipeDO> recipeList) {
        markFavoriteInRecipes(recipeList);
        markFeaturedInRecipes(recipeList);
    }

    final void populateUniqueAssociatedFlags() {



        // Cleared before the query, so a failure leaves an empty list rather than the flags of an
        // earlier search.
        mAssociatedFlags.clear();
        try {
            // Distinct flag values of type "Type of Dish" among the current result ids; LIKE
            // without wildcards matches the whole value.
            List<WFMRecipeFlagTypeDO> flagslist = mRecipeDBHelper
                    .getRecipeFlagTypeDao().queryBuilder().selectColumns("flag")
                    .distinct().where().like("type", "Type of Dish").and().in("recipeId", mSearchResultIds)
                    .query();

            for (WFMRecipeFlagTypeDO flag : flagslist) {
                mAssociatedFlags.add(flag.flag);
            }
        } catch (SQLException e) {
            Log.e(TAG, "Error in finding associated recipe flags", e);
        }
    }

    private List<WFMRecipeDO> readFeaturedRecipesList() {
        // Stays null when anything throws; callers of getFeaturedRecipesList get null in that
        // case.
        List<WFMRecipeDO> featuredRecipesList = null;
        try {

            //Select featured recipes
            List<WFMFeaturedRecipesDO> featuredRecipes = mRecipeDBHelper
                    .getFeaturedRecipesDAO().queryForAll();

            // Featured ids copied into an array so they can be passed to in() as varargs.
            String[] recipeIdsArray = new String[featuredRecipes.size()];
            int index = 0;
            for (WFMFeaturedRecipesDO recipe : featuredRecipes) {
                recipeIdsArray[index++] = recipe.id;
            }

            //select featured recipe content
            featuredRecipesList = mRecipeDBHelper.getRecipeDao()
                    .queryBuilder()
                    .where()
                    .in("id", (Object[]) recipeIdsArray).query();

            markFeaturesAndFavorites(featuredRecipesList);
        } catch (Exception sqe) {
            Log.e(TAG, "Error retrieving feature recipes", sqe);
        }
        return featuredRecipesList;
    }


    /**
     * Returns null when signed out; otherwise every favorite except those whose pendingAction is
     * "delete". Callers null-check the result, or, as getFavouritesCount does, call it only when
     * signed in.
     */
    private List<WFMFavoriteDO> retrieveFavoritesIdList()
            throws SQLException {
        List<WFMFavoriteDO> favoritesList = null;

        if (WFMJanRainUtil.isUserSignedIn()) {
            favoritesList = mRecipeDBHelper
                    .getFavouritesDAO()
                    .queryBuilder().where().not().eq("pendingAction", "delete")
                    .query();
        }
        return favoritesList;
    }

    /**
     * Method applies current filter each time a flag is applied or removed, the
     * search results are then obtained. If no filter flags are applied the
     * search on previous query needs to be performed.
     */
    final void searchRecipesForAppliedFlags() {

        try {

            // Recipe ids matching each applied flag are intersected, both
            // within a flag type and across flag types.

            Set<Map.Entry<String, List<String>>> set = mFilterFlags.entrySet();
            // Reset before any query, so a failing query ends the method with this empty list as
            // the results.
            mSearchResults = new ArrayList<WFMRecipeDO>();
            // Ids that survive the flag types handled so far. While it is empty, the next type's
            // ids are taken as they are.
            List<String> selectedRecipeList = new ArrayList<String>();
            for (Map.Entry<String, List<String>> me : set) {

                Where<WFMRecipeFlagTypeDO, Integer> query = mRecipeDBHelper
                        .getRecipeFlagTypeDao().queryBuilder().where();

                List<String> filtersList = me.getValue();

                // A type with no values adds no constraint; if nothing has been selected yet, it
                // seeds the selection with the last search's ids.
                if (filtersList.size() == 0) {
                    // no filter value for this flag type: fall back to the previous search results
                    if (selectedRecipeList.isEmpty()) {
                        selectedRecipeList.clear();
                        selectedRecipeList.addAll(mSearchResultIds);
                    }
                    continue;
                }

                List<String> recipeList = new ArrayList<String>();

                List<String> tmpRecipeList = null;
                int iValue = 0;

                // Each single quote in a value is doubled before the value is used in eq(); for
                // example Cook's Choice becomes Cook''s Choice.
                List<String> modifiedFilters = new ArrayList<String>(filtersList.size());
                for (String value : filtersList) {
                    value = value.replaceAll("'", "''");
                    modifiedFilters.add(value);
                }

                // Each value of the type gets its own query. The first value seeds recipeList, and
                // each later value keeps only the ids found for both, so every value of a type
                // must match. Example: Diet = [Vegan, Gluten Free], with Vegan on 1, 2, 3 and
                // Gluten Free on 2, 3, 4, gives {2, 3}.
                for (String value : modifiedFilters) {

                    query.eq("type", me.getKey());
                    query.and();
                    query.eq("flag", value);

                    // A category search matches across all recipes; any other search matches only
                    // within the last search's results.
                    if (!mIsCategorySearch) {
                        query.and();
                        query.in("recipeID", mSearchResultIds);
                    }

                    List<WFMRecipeFlagTypeDO> recipes = mRecipeDBHelper
                            .getRecipeFlagTypeDao().query(query.prepare());
                    if (iValue == 0) {
                        for (WFMRecipeFlagTypeDO flag : recipes) {
                            recipeList.add(flag.recipeId);
                        }
                    } else {
                        // A HashSet drops repeated ids, and recipeList loses its earlier order.
                        Set<String> matchingRecipeIds = new HashSet<String>();
                        for (WFMRecipeFlagTypeDO flag : recipes) {
                            if (recipeList.contains(flag.recipeId)) {
                                matchingRecipeIds.add(flag.recipeId);
                            }
                        }
                        recipeList.clear();
                        recipeList.addAll(matchingRecipeIds);
                    }

                    // Clears the where clause so the next value builds its conditions afresh on
                    // the same builder.
                    query.reset();
                    ++iValue;
                }

                // Intersects across types. Example: Diet gives {2, 3} and Type of Dish gives {3,
                // 5}, so {3} remains.
                if (selectedRecipeList.isEmpty()) {
                    for (String recipeId : recipeList) {
                        selectedRecipeList.add(recipeId);
                    }
                } else {
                    tmpRecipeList = new ArrayList<String>();
                    for (String recipeId : recipeList) {
                        if (selectedRecipeList.contains(recipeId)) {
                            tmpRecipeList.add(recipeId);
                        }
                    }
                    selectedRecipeList.clear();
                    selectedRecipeList.addAll(tmpRecipeList);
                }
            } // end outer for loop

            // With nothing applied, a category search returns every published recipe, since its
            // base is not mSearchResultIds.
            if (getAppliedFlagCount() == 0 && mIsCategorySearch) {

                mSearchResults = getAllRecipesMinimalDataForListViews();

            } else {
                // With nothing applied, other searches fall back to the last search's ids, so
                // removing the last flag restores the original results.
                if (getAppliedFlagCount() == 0 && selectedRecipeList.isEmpty()) {
                    if (!mSearchResultIds.isEmpty()) {
                        selectedRecipeList.clear();
                        selectedRecipeList.addAll(mSearchResultIds);
                    }
                }


                // Full list rows for the surviving ids; unpublished ones drop out.
                mSearchResults = getMinimalDataForListViews(selectedRecipeList);
            }

        } catch (SQLException e) {
        }

    }

    /**
     * Called by sortRecipes on the caller's thread; it sorts the current results without querying
     * again.
     */
    private void sendApplySortEvent() {

        applySort();
        Intent broadcastNotificationIntent = new Intent();
        broadcastNotificationIntent.setAction(EVENT_SEARCH_COMPLETE);
        broadcastNotificationIntent.putExtra(EXTRA_SEARCH_SORT_TYPE, mSelectedSortType);
        broadcastNotificationIntent.putExtra(EXTRA_SEARCH_RESULTS_COUNT, getSearchResultsCount());

        mLocalBroadcastManager.sendBroadcast(broadcastNotificationIntent);
    }

    /**
     * Sent by the collection-page filters, which do not go through the serial executor.
     */
    private void sendFilteredSearchCompleteEvent() {

        applySort();
        Intent broadcastNotificationIntent = new Intent();
        broadcastNotificationIntent.setAction(EVENT_FILTERED_SEARCH_COMPLETE);
        broadcastNotificationIntent.putExtra(EXTRA_SEARCH_RESULTS_COUNT, getSearchResultsCount());
        mLocalBroadcastManager.sendBroadcast(broadcastNotificationIntent);

    }

    final void sendSearchCompleteEvent() {

        applySort();
        Intent broadcastNotificationIntent = new Intent();
        broadcastNotificationIntent.setAction(EVENT_SEARCH_COMPLETE);
        broadcastNotificationIntent.putExtra(EXTRA_SEARCH_RESULTS_COUNT, getSearchResultsCount());
        mLocalBroadcastManager.sendBroadcast(broadcastNotificationIntent);
    }

    /**
     * Makes the recipes the results of a new search: marks the favorites and featured ones, keeps
     * their ids as the base that filters narrow, collects their "Type of Dish" flags and sends
     * EVENT_SEARCH_COMPLETE.
     */
    final void publishSearchResults(List<WFMRecipeDO> results) {
        // Marked before being stored, so listeners never read unmarked results.
        markFeaturesAndFavorites(results);
        mSearchResults = results;
        // Ids keep the order of results and become the base that filters narrow.
        List<String> resultIds = new ArrayList<String>(results.size());
        for (WFMRecipeDO recipe : results) {
            resultIds.add(recipe.id);
        }
        mSearchResultIds = resultIds;
        // Must run after mSearchResultIds is replaced, because its query reads those ids.
        populateUniqueAssociatedFlags();
        sendSearchCompleteEvent();
    }


    /**
     * Hands the note for the recipe to the favorite executor and resets the
     * previous search term.
     */
    public void addNotes(String recipeId, String note) {

        // Lets the next search with the same key run again and mark favorites afresh, instead of
        // rebroadcasting the current list with the old note.
        mPrevSearchTerm = "";

        WFMFavoriteExecutor executor = WFMFavoriteExecutor
                .getInstance(mContext);
        executor.handleFavorite(recipeId, note);
    }

    public void applyFilter(WFMRecipeFlagTypeDO flagToAdd) {
        // Queued so it runs after any pending search and works on that search's results.
        mSerialExecutor.execute(new ApplyFilterTask(this, flagToAdd));
    }

    /**
     * Runs on the caller's thread. It keeps the recipes in mSearchResultIds whose flag matches
     * filterItem, with LIKE, so a % inside filterItem acts as a wildcard. Neither mSearchResultIds
     * nor mFilterFlags changes, so each call filters from the same base.
     */
    public void applyFilterForFlagOrListSearch(String filterItem) {

        try {

            List<String> mRecipeIds = new ArrayList<String>();
            List<WFMRecipeFlagTypeDO> mRecipeFlagList = mRecipeDBHelper
                    .getRecipeFlagTypeDao().queryBuilder()
                    .selectColumns("recipeId").where()
                    .like("flag", new SelectArg(filterItem)).and().in("recipeId", mSearchResultIds)
                    .query();

            for (WFMRecipeFlagTypeDO flagType : mRecipeFlagList) {
                String recipeID = flagType.recipeId;
                mRecipeIds.add(recipeID);
            }

            // If a query fails, this assignment is skipped, the previous results stay, and the
            // broadcast still goes out.
            mSearchResults = getMinimalDataForListViews(mRecipeIds);

            markFeaturesAndFavorites(mSearchResults);

        } catch (SQLException e) {
            Log.e(TAG, "Error in applying filter to collection pages", e);

        }
        sendFilteredSearchCompleteEvent();
    }


    /**
     * Keeps the recipes from mSearchResultIds that have at least one flag row; recipes with none
     * drop out. Ids repeated across flag rows collapse in the IN query.
     */
    public void applyFilteredListSearch() {

        try {

            List<String> mRecipeIds = new ArrayList<String>();
            List<WFMRecipeFlagTypeDO> mRecipeFlagList = mRecipeDBHelper
                    .getRecipeFlagTypeDao().queryBuilder()
                    .selectColumns("recipeId").where()
                    .in("recipeId", mSearchResultIds)
                    .query();

            for (WFMRecipeFlagTypeDO flagType : mRecipeFlagList) {
                String recipeID = flagType.recipeId;
                mRecipeIds.add(recipeID);
            }

            mSearchResults = getMinimalDataForListViews(mRecipeIds);

            markFeaturesAndFavorites(mSearchResults);

        } catch (SQLException e) {
            Log.e(TAG, "Error in applying filter to collection pages", e);

        }
        sendFilteredSearchCompleteEvent();
    }


    public void clearFilter() {
        try {
            // Filters and sort are reset at once on the caller's thread; only the new search is
            // queued. With nothing applied, it falls back to mSearchResultIds, or to all published
            // recipes for a category search.
            mFilterFlags = new HashMap<String, List<String>>();
            mSelectedSortType = SORT_TYPE.NEWEST;
            mSerialExecutor.execute(new ClearFilterTask(this));
        } catch (Exception e) {
            Log.e(TAG, "Error in clearing search filter", e);
        }

    }

    /**
     * Adds the items to the user's shopping list: each item without a list goes to the first list
     * the user has. False, and nothing added, when the user has no shopping list yet.
     */
    public boolean createShoppingListItems(List<WFMShoppingListItemDO> items) {
        // A new shopping-list data manager is made for each call.
        WFMShoppingListDataManager shoppingListDataManager = new WFMShoppingListDataManager(mContext);
        List<WFMShoppingListDO> shoppingLists = shoppingListDataManager.getShoppingListsFromDB();
        // An empty item list also returns false, and nothing is written.
        if (shoppingLists.isEmpty() || items.isEmpty()) {
            return false;
        }
        for (WFMShoppingListItemDO item : items) {
            // Items already tied to a list keep that list.
            if (item.shoppingListDO == null) {
                item.shoppingListDO = shoppingLists.get(0);
            }
        }
        shoppingListDataManager.addItemsToList(items);
        return true;
    }

    /**
     * With shouldFetchFavorites, it only asks the favorite executor to fetch, then returns an
     * empty list at once. Otherwise it reads the local favorites, returns an empty list when
     * signed out, and never returns null.
     */
    public List<WFMRecipeDO> getAllFavoriteRecipes(boolean shouldFetchFavorites) throws SQLException {
        List<WFMRecipeDO> favoriteRecipesList = null;

        if (shouldFetchFavorites) {
            WFMFavoriteExecutor executor = WFMFavoriteExecutor.getInstance(mContext);
            executor.fetchFavorites();

        } else {

            // Select all recipe ids
            List<WFMFavoriteDO> favoritesList = retrieveFavoritesIdList();

            if (null != favoritesList) {

                // Each favorite's recipe value is tried both as a recipe_id and as an id, since a
                // favorite may store either.
                String[] recipeIdsArray = new String[favoritesList.size()];
                int index = 0;
                for (WFMFavoriteDO recipe : favoritesList) {
                    recipeIdsArray[index++] = recipe.recipe;
                }

                favoriteRecipesList = mRecipeDBHelper.getRecipeDao()
                        .queryBuilder().where().in("recipe_id", (Object[]) recipeIdsArray)
                        .and().eq("status", "Published").query();

                // Matches on the id column, collected separately from the recipe_id matches above
                // and appended to them.
                List<WFMRecipeDO> nonMasterRecipes = mRecipeDBHelper.getRecipeDao()
                        .queryBuilder().where().in("id", (Object[]) recipeIdsArray)
                        .and().eq("status", "Published").query();

                if (!nonMasterRecipes.isEmpty()) {
                    favoriteRecipesList.addAll(nonMasterRecipes);
                }

                // Every recipe found here is a favorite by construction, so only the featured flag
                // needs a lookup.
                for (WFMRecipeDO recipe : favoriteRecipesList) {
                    recipe.isFavorite = true;
                }
                markFeaturedInRecipes(favoriteRecipesList);

            }
        }
        if (null == favoriteRecipesList) {
            return new ArrayList<WFMRecipeDO>();
        } else {
            return new ArrayList<WFMRecipeDO>(favoriteRecipesList);
        }
    }

    /**
     * Built once and cached. The TreeMap keeps the flag types in sorted order, and each type is
     * read with its own query. Only the flag and type columns are filled. If the database has no
     * flag rows, each call queries again.
     */
    public Map<String, List<WFMRecipeFlagTypeDO>> getAllFlagCategories()
            throws SQLException {

        if (mFlagCategories.isEmpty()) {

            List<WFMRecipeFlagTypeDO> dbCategories = mRecipeDBHelper
                    .getRecipeFlagTypeDao().queryBuilder().distinct()
                    .selectColumns("type").query();
            for (WFMRecipeFlagTypeDO flagType : dbCategories) {
                List<WFMRecipeFlagTypeDO> flagsList = mRecipeDBHelper.getRecipeFlagTypeDao()
                        .queryBuilder().distinct()
                        .selectColumns("flag", "type").where().eq("type", flagType.type)
                        .query();
                // Copies the query result into a list sized to fit.
                List<WFMRecipeFlagTypeDO> newFlagsList = new ArrayList<WFMRecipeFlagTypeDO>(flagsList.size());
                for (WFMRecipeFlagTypeDO flag : flagsList) {
                    newFlagsList.add(flag);
                }
                mFlagCategories.put(flagType.type, newFlagsList);
            }
        }
        return mFlagCategories;
    }

    /**
     * Total number of values across all types; for example {Diet: [Vegan, Gluten Free], Type of
     * Dish: [Soups]} gives 3.
     */
    public int getAppliedFlagCount() {

        int count = 0;

        Set<String> categories = mFilterFlags.keySet();

        for (String category : categories) {
            count += mFilterFlags.get(category).size();
        }

        return count;

    }

    /**
     * Returns the live map, so changes the caller makes take part in the next filter run.
     */
    public Map<String, List<String>> getAppliedFlags() {

        if (mFilterFlags == null) {
            mFilterFlags = new HashMap<String, List<String>>();
        }

        return mFilterFlags;
    }

    public long getFavouritesCount() throws SQLException {
        long favouritesCount = 0;

        if (WFMJanRainUtil.isUserSignedIn()) {
            // Counts favorites that are not pending deletion; 0 when signed out.
            favouritesCount = retrieveFavoritesIdList().size();
        }

        return favouritesCount;
    }

    public List<WFMRecipeDO> getFeaturedRecipesList() {
        return readFeaturedRecipesList();
    }

    public WFMRecipeDO getRecipeDetails(String recipeId) throws SQLException {
        WFMRecipeDO recipe = null;
        // The recipe is looked up twice, once for the existence check and once to load it; a
        // missing id returns null.
        if (recipeExists(recipeId)) {
            recipe = mRecipeDBHelper.getRecipeDao()
                    .queryForId(recipeId);
            markFeaturesAndFavorites(recipe);
            // Attaches every flag row of the recipe, whatever its type.
            recipe.flagTypesList = mRecipeDBHelper.getRecipeFlagTypeDao()
                    .queryBuilder().where().eq("recipeId", recipeId).query();
        }

        return recipe;
    }

    /**
     * Returns the count of published recipes
     *
     * @return Count of recipes
     */
    public long getRecipesCount() throws SQLException {
        return mRecipeDBHelper.getRecipeDao().queryBuilder().where()
                .eq("status", "Published").countOf();
    }

    /**
     * One page of 15 recipes, starting at the shared browsing offset, with no status filter. If
     * the first load fails, the list stays null and the next call tries again.
     */
    public List<WFMRecipeDO> getRecipesForBrowsing() {
        if (null == mBrowsingRecipesList) {
            try {
                mBrowsingRecipesList = mRecipeDBHelper
                        .getRecipeDao()
                        .queryBuilder()
                        .offset(WFMRecipeConstants.START_RECIPES_BROWSING_AT)
                        .limit(15L)
                        .query();
                markFeaturesAndFavorites(mBrowsingRecipesList);
            } catch (SQLException e) {
                Log.e(TAG, "Error in retrieving the recipes", e);
            }
        }
        return mBrowsingRecipesList;
    }

    public List<WFMRecipeDO> getSearchResults() {
        return mSearchResults;
    }

    public int getSearchResultsCount() {
        // Reported as the result count in every broadcast.
        return mSearchResults.size();
    }

    public SORT_TYPE getSelectedSortType() {
        return mSelectedSortType;
    }

    public List<String> getUniqueAssociatedFlags() {
        // Returns the live list, which the next populateUniqueAssociatedFlags call clears and
        // refills.
        return mAssociatedFlags;
    }

    /**
     * Checks if the recipe exists in database
     *
     * @return true if recipe exists, else false
     */
    public boolean recipeExists(String recipeId) {
        boolean recipeExists = false;
        WFMRecipeDO recipe = null;
        try {
            recipe = mRecipeDBHelper.getRecipeDao().queryForId(recipeId);
            if (null != recipe) {
                recipeExists = true;
            }
        } catch (SQLException e) {
            // A query error counts as the recipe being absent.
            recipeExists = false;
        }

        return recipeExists;
    }

    public void removeFilter(WFMRecipeFlagTypeDO flagToRemove) {
        // Queued like applyFilter, so add and remove requests run in the order they were made.
        mSerialExecutor.execute(new RemoveFilterTask(this, flagToRemove));
    }


    public void searchRecipes(String... queries) {
        mIsCategorySearch = false;
        StringBuilder queryBuilder = new StringBuilder();

        // With no queries, the key is "", which equals the initial mPrevSearchTerm; a first call
        // with no queries therefore rebroadcasts instead of searching.
        for (String query : queries) {
            queryBuilder.append(",").append(query);
        }
        if (!mPrevSearchTerm.equals(queryBuilder.toString())) {

            mPrevSearchTerm = queryBuilder.toString();
            // The filters and sort are reset before the task is queued, so the new search starts
            // unfiltered.
            mFilterFlags = new HashMap<String, List<String>>();
            mSelectedSortType = SORT_TYPE.NEWEST;

            mSerialExecutor.execute(new com.landeza.wholefoodsmarket.application.datamanager.SearchRecipesTask(this, queries));

        } else {
            sendSearchCompleteEvent();
        }
    }

    /**
     * Searches for the text of a search box, as one query (see searchRecipes), keeping the results
     * from startAt on. With isNewSearch the search runs even when the text is the previous one.
     */
    public void searchRecipesForString(CharSequence searchText, int startAt, boolean isNewSearch) {
        String query = searchText.toString().trim();
        mIsCategorySearch = false;
        // The key "," + query equals the key searchRecipes builds for the same single query, so
        // the two entry points recognize each other's repeats.
        if (isNewSearch || !mPrevSearchTerm.equals("," + query)) {
            mPrevSearchTerm = "," + query;
            mFilterFlags = new HashMap<String, List<String>>();
            mSelectedSortType = SORT_TYPE.NEWEST;
            mSerialExecutor.execute(new SearchRecipesTask(this, startAt, query));
        } else {
            sendSearchCompleteEvent();
        }
    }

    public void searchRecipesForType(String type) {
        mIsCategorySearch = false;
        if (!mPrevSearchTerm.equals(type)) {
            mFilterFlags = new HashMap<String, List<String>>();
            mSelectedSortType = SORT_TYPE.NEWEST;
            // Results and base ids are emptied at once, so anything read before the task finishes
            // is empty rather than the previous search's results.
            mSearchResults = new ArrayList<WFMRecipeDO>();
            mSearchResultIds = new ArrayList<String>();

            mPrevSearchTerm = type;
            mSerialExecutor.execute(new SearchByTypeTask(this, type));
        } else {
            sendSearchCompleteEvent();
        }
    }

    public void searchRecipesForType(String flagname, String flagtype) {
        // The key is the two strings joined as they are; ("Soups", "Dish") gives "SoupsDish".
        String vistedkey = flagname + flagtype;
        mIsCategorySearch = true;

        if (!mPrevSearchTerm.equals(vistedkey)) {

            mFilterFlags = new HashMap<String, List<String>>();
            mSelectedSortType = SORT_TYPE.NEWEST;
            mSearchResults = new ArrayList<WFMRecipeDO>();
            // mSearchResultIds is not cleared here; publishSearchResults replaces it when the task
            // finishes.
            mPrevSearchTerm = vistedkey;

            mSerialExecutor
                    .execute(new SearchRecipesForTypeTask(this, flagtype, flagname));
        } else {
            sendSearchCompleteEvent();

        }
    }

    public void searchRecipesWithRecipeIds(List<String> recipeIDs) {
        mIsCategorySearch = false;
        // Always runs, even for the same ids, and leaves mPrevSearchTerm unchanged.
        mFilterFlags = new HashMap<String, List<String>>();
        mSelectedSortType = SORT_TYPE.NEWEST;
        mSearchResults = new ArrayList<WFMRecipeDO>();

        mSerialExecutor.execute(new SearchByRecipeIdsTask(this, recipeIDs));
    }

    public void sortRecipes(SORT_TYPE sortType) {
        // The new order applies at once; the broadcast carries it as EXTRA_SEARCH_SORT_TYPE.
        mSelectedSortType = sortType;
        sendApplySortEvent();
    }

    public void toggleFavorite(String recipeId) {
        WFMFavoriteExecutor executor = WFMFavoriteExecutor
                .getInstance(mContext);
        executor.toggleFavorite(recipeId);
    }

    /**
     * Reports the comment with this key on the recipe as inappropriate to the community service
     * the comments are read from, with the user's community token; the outcome is logged.
     */
    public void flagComment(final com.solderex.sdk.b.r.a_2.Key commentKey, String recipeId) {
        // Sends a POST with body "{}" and the stored community token as a header to
        // /recipes/{recipeId}/comments/{commentKey.a()}/abuse under the community URL. Each
        // callback only logs its outcome.
        WFMAPIManager.getInstance(mContext).invokeStringRequest(Request.Method.POST,
                WFMPluckManager.COMMUNITY_URL + "/recipes/" + recipeId + "/comments/" + commentKey.a() + "/abuse",
                Collections.singletonMap(WFMPluckManager.TOKEN_HEADER,
                        WFMPreferencesUtils.getInstance(mContext).getPluckToken()), "{}", new IWFMServiceConsumer() {

                    @Override
                    public void onRequestSuccess(String response) {
                        Log.d(TAG, "Comment " + commentKey + " reported");
                    }

                    @Override
                    public void onNetworkResponse(NetworkResponse response) {
                        Log.d(TAG, "Comment report answered with status " + response.statusCode);
                    }

                    @Override
                    public void onRequestFailure(VolleyError error) {
                        Log.e(TAG, "Comment report failed", error);
                    }
                });
    }


    public void updateRecipe(WFMRecipeDO recipe) {
        try {
            // Inserts the recipe, or updates the row with the same id; a failure is only logged.
            mRecipeDBHelper.getRecipeDao().createOrUpdate(recipe);
        } catch (SQLException e) {
            Log.e("SQLEX", "exception caught:" + e);
        }
    }

    /**
     * Each task is wrapped so that, when it ends, even by throwing, the next queued task is handed
     * to the delegate. A null activeTask means the executor is idle. Both methods are synchronized
     * on the executor, so the queue and activeTask change together.
     */
    class SerialExecutor implements Executor {
        final Queue<Runnable> taskQueue = new ArrayDeque<Runnable>();

        final Executor delegate;

        Runnable activeTask;

        SerialExecutor(Executor executor) {
            delegate = executor;
        }

        @Override
        public synchronized void execute(final Runnable task) {
            taskQueue.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // Starts work only when idle; otherwise the running task's finally block picks up this
            // one.
            if (activeTask == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            // Sets activeTask back to null once the queue is empty, which lets the next execute
            // call start work again.
            if ((activeTask = taskQueue.poll()) != null) {
                delegate.execute(activeTask);
            }
        }
    }

    /**
     * Runs the search again with the applied flags after one is added, and sends
     * EVENT_SEARCH_COMPLETE.
     */
    static class ApplyFilterTask implements Runnable {

        private final WFMRecipeDataManager mDataManager;
        private final WFMRecipeFlagTypeDO mFlagToAdd;

        ApplyFilterTask(WFMRecipeDataManager dataManager, WFMRecipeFlagTypeDO flagToAdd) {
            mDataManager = dataManager;
            mFlagToAdd = flagToAdd;
        }

        @Override
        public void run() {
            // The first flag of a type creates that type's value list.
            List<String> flags = mDataManager.mFilterFlags.get(mFlagToAdd.type);
            if (flags == null) {
                flags = new ArrayList<String>();
                mDataManager.mFilterFlags.put(mFlagToAdd.type, flags);
            }
            // Adding a flag that is already applied changes nothing, but the search still runs and
            // broadcasts.
            if (!flags.contains(mFlagToAdd.flag)) {
                flags.add(mFlagToAdd.flag);
            }
            mDataManager.searchRecipesForAppliedFlags();
            // The filter run loads fresh rows, so favorites and featured recipes are marked again
            // before the broadcast.
            mDataManager.markFeaturesAndFavorites(mDataManager.mSearchResults);
            mDataManager.sendSearchCompleteEvent();
        }
    }

    /**
     * Runs the search again once the filters are cleared (clearFilter clears them before queuing
     * this), and sends EVENT_SEARCH_COMPLETE.
     */
    static class ClearFilterTask implements Runnable {

        private final WFMRecipeDataManager mDataManager;

        ClearFilterTask(WFMRecipeDataManager dataManager) {
            mDataManager = dataManager;
        }

        @Override
        public void run() {
            // mFilterFlags is already empty, so the run restores the unfiltered base.
            mDataManager.searchRecipesForAppliedFlags();
            mDataManager.markFeaturesAndFavorites(mDataManager.mSearchResults);
            mDataManager.sendSearchCompleteEvent();
        }
    }

    /**
     * Runs the search again with the applied flags after one is taken off, and sends
     * EVENT_SEARCH_COMPLETE. A flag type left without values is dropped.
     */
    static class RemoveFilterTask implements Runnable {

        private final WFMRecipeDataManager mDataManager;
        private final WFMRecipeFlagTypeDO mFlagToRemove;

        RemoveFilterTask(WFMRecipeDataManager dataManager, WFMRecipeFlagTypeDO flagToRemove) {
            mDataManager = dataManager;
            mFlagToRemove = flagToRemove;
        }

        @Override
        public void run() {
            List<String> flags = mDataManager.mFilterFlags.get(mFlagToRemove.type);
            if (flags != null) {
                // Removes one occurrence; removing a flag that is not applied still re-runs the
                // search.
                flags.remove(mFlagToRemove.flag);
                if (flags.isEmpty()) {
                    // Dropping an emptied type keeps it out of the empty-list branch of
                    // searchRecipesForAppliedFlags.
                    mDataManager.mFilterFlags.remove(mFlagToRemove.type);
                }
            }
            mDataManager.searchRecipesForAppliedFlags();
            mDataManager.markFeaturesAndFavorites(mDataManager.mSearchResults);
            mDataManager.sendSearchCompleteEvent();
        }
    }

    /**
     * Makes the published recipes with the given ids the search results.
     */
    static class SearchByRecipeIdsTask implements Runnable {

        private final WFMRecipeDataManager mDataManager;
        private final List<String> mRecipeIds;

        SearchByRecipeIdsTask(WFMRecipeDataManager dataManager, List<String> recipeIds) {
            mDataManager = dataManager;
            mRecipeIds = recipeIds;
        }

        @Override
        public void run() {
            // Starts empty, so a failed query still publishes empty results and sends the
            // broadcast.
            List<WFMRecipeDO> results = new ArrayList<WFMRecipeDO>();
            try {
                results = mDataManager.getMinimalDataForListViews(mRecipeIds);
            } catch (SQLException e) {
                Log.e(TAG, "Error in searching recipes by id", e);
            }
            mDataManager.publishSearchResults(results);
        }
    }

    /**
     * Makes the recipes carrying a flag that holds the given type (for example "Soups") the search
     * results.
     */
    static class SearchByTypeTask implements Runnable {

        private final WFMRecipeDataManager mDataManager;
        private final String mType;

        SearchByTypeTask(WFMRecipeDataManager dataManager, String type) {
            mDataManager = dataManager;
            mType = type;
        }

        @Override
        public void run() {
            List<WFMRecipeDO> results = new ArrayList<WFMRecipeDO>();
            try {
                // Fills results in place, matching the type as a substring of flag values.
                mDataManager.getRecipeForFlagType(results, mType);
            } catch (SQLException e) {
                Log.e(TAG, "Error in searching recipes for type " + mType, e);
            }
            mDataManager.publishSearchResults(results);
        }
    }

    /**
     * Makes the recipes carrying exactly the given flag under the given flag type the search
     * results.
     */
    static class SearchRecipesForTypeTask implements Runnable {

        private final WFMRecipeDataManager mDataManager;
        private final String mFlagType;
        private final String mFlagName;

        SearchRecipesForTypeTask(WFMRecipeDataManager dataManager, String flagType, String flagName) {
            mDataManager = dataManager;
            mFlagType = flagType;
            mFlagName = flagName;
        }

        @Override
        public void run() {
            List<WFMRecipeDO> results = new ArrayList<WFMRecipeDO>();
            try {
                // Exact matches on both type and flag, with both values bound as parameters; only
                // recipeId is selected.
                List<WFMRecipeFlagTypeDO> flags = mRecipeDBHelper.getRecipeFlagTypeDao().queryBuilder()
                        .selectColumns("recipeId").where()
                        .eq("type", new SelectArg(mFlagType)).and().eq("flag", new SelectArg(mFlagName))
                        .query();
                List<String> recipeIds = new ArrayList<String>(flags.size());
                for (WFMRecipeFlagTypeDO flag : flags) {
                    recipeIds.add(flag.recipeId);
                }
                results = mDataManager.getMinimalDataForListViews(recipeIds);
            } catch (SQLException e) {
                Log.e(TAG, "Error in searching recipes for " + mFlagType + " " + mFlagName, e);
            }
            mDataManager.publishSearchResults(results);
        }
    }
}
