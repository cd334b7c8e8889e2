/*
 * For each non-blank query, it appends the title matches found here, then the data manager's flag
 * and ingredient matches, all into one list. It then hands the slice from startAt onward to
 * publishSearchResults. An SQLException stops the remaining lookups, but whatever was found so far
 * is still published.
 */
package com.landeza.wholefoodsmarket.application.datamanager;

import com.j256.ormlite.stmt.SelectArg;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeDO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A text search of the recipes, run on the data manager's serial executor. A published recipe
 * matches a query when its title, one of its flags or one of its ingredients holds the query; the
 * matches of all queries are joined, each recipe once. The matches from startAt on become the
 * data manager's search results, announced by EVENT_SEARCH_COMPLETE.
 */
class SearchRecipesTask implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(SearchRecipesTask.class);

    private final WFMRecipeDataManager mDataManager;

    private final int mStartAt;

    private final String[] mQueries;

    SearchRecipesTask(WFMRecipeDataManager dataManager, String... queries) {
        this(dataManager, 0, queries);
    }

    SearchRecipesTask(WFMRecipeDataManager dataManager, int startAt, String... queries) {
        mDataManager = dataManager;
        mStartAt = startAt;
        mQueries = queries;
    }

    @Override
    public void run() {
        List<WFMRecipeDO> matches = new ArrayList<WFMRecipeDO>();
        try {
            for (String query : mQueries) {
                // Null or blank queries are skipped, so a search made only of blanks publishes an
                // empty list.
                String text = query == null ? "" : query.trim();
                if (text.isEmpty()) {
                    continue;
                }
                addTitleMatches(matches, text);
                mDataManager.getRecipeForFlagType(matches, text);
                mDataManager.getRecipeForIngredient(matches, text);
            }
        } catch (SQLException e) {
            LOGGER.error("Recipe search failed", e);
        }
        // startAt is clamped into 0..size: with 5 matches, startAt 8 gives an empty list and −2
        // gives all five.
        int startAt = Math.max(0, Math.min(mStartAt, matches.size()));
        // The slice is copied into a new list, so the published result is not a view of matches.
        mDataManager.publishSearchResults(new ArrayList<WFMRecipeDO>(matches.subList(startAt, matches.size())));
    }

    /**
     * Appends the published recipes whose title holds the text, skipping those already found.
     */
    private void addTitleMatches(List<WFMRecipeDO> matches, String text) throws SQLException {
        // Ids already found by earlier lookups or earlier queries, so a recipe whose title matches
        // twice is added once.
        Set<String> foundIds = new HashSet<String>();
        for (WFMRecipeDO recipe : matches) {
            foundIds.add(recipe.id);
        }
        // Only the id column is read; the list data for the new ids comes from
        // getMinimalDataForListViews. SelectArg passes the pattern as a bound argument, e.g.
        // "kale" becomes %kale%.
        List<WFMRecipeDO> titled = WFMRecipeDataManager.mRecipeDBHelper.getRecipeDao().queryBuilder()
                .selectColumns("id").where().like("title", new SelectArg('%' + text + '%')).query();
        List<String> newIds = new ArrayList<String>();
        for (WFMRecipeDO recipe : titled) {
            if (foundIds.add(recipe.id)) {
                newIds.add(recipe.id);
            }
        }
        matches.addAll(mDataManager.getMinimalDataForListViews(newIds));
    }
}
