/*
 * Downloads recipes from the remote recipe API and writes them into the local ORMLite database as
 * a background task. run asks for one recipe by id when the task is named downloadRecipe.
 * Otherwise it pages through the recipe list, adding a modified-since filter once more than one
 * recipe is stored. Each successful answer reaches RecipeResponseConsumer, which hands it to
 * RecipeResponseTask on a new thread. That task saves the recipes, then requests the next page or
 * records the sync time and ends the task.
 */
package com.landeza.wholefoodsmarket.application.datamanager;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.TableUtils;
import com.landeza.wholefoodsmarket.application.datamodel.WFMCloudinaryDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeFlagTypeDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeIngredientArrayDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeIngredientDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeLastUpdatedDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeNutritionDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipePhotoDO;
import com.landeza.wholefoodsmarket.application.model.WFMRecipe;
import com.landeza.wholefoodsmarket.application.service.WFMBaseTask;
import com.landeza.wholefoodsmarket.core.network.WFMAPIManager;
import com.landeza.wholefoodsmarket.core.sageapi.IWFMServiceConsumer;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WFMRecipeSeeder extends WFMBaseTask {

    static String TAG = WFMRecipeSeeder.class.getName();

    /**
     * Used both as the page size sent as limit and as the multiplier for skip. An answer with
     * exactly this many recipes makes RecipeResponseTask ask for another page.
     */
    private static final int RECIPE_BATCH_SIZE = 100;

    /**
     * Chosen in run from the stored recipe count. When true, fetchRecipesFromAPI adds the
     * modified-since search and the timestamp to each page request.
     */
    private boolean mIsUpdate = false;

    /**
     * mPosition is the zero-based page index of the running list sync, and mUpdatedCount counts
     * the recipes whose main row was saved in it. Both are written from the response threads and
     * reset when a sync ends or fails.
     */
    int mPosition = 0 , mUpdatedCount = 0;
    /**
     * Recipe id for downloadRecipe tasks; empty when the two-argument constructor is used.
     */
    String mRecipeId = "";

    private Context context;

    class RecipeResponseConsumer implements IWFMServiceConsumer{

        private RecipeResponseConsumer() {
        }

        @Override
        public void onNetworkResponse(NetworkResponse response) {

        }

        @Override
        public void onRequestFailure(VolleyError error) {
            error.printStackTrace();
            // The next scheduled run starts again from the first page.
            mPosition = 0;
            mUpdatedCount = 0;
        }

        @Override
        public void onRequestSuccess(String response) {
            // Parsing and database writes run on a separate thread, not on the thread that
            // delivers this callback. Each answer gets its own thread.
            Thread responseThread = new Thread(new RecipeResponseTask(this, response));
            responseThread.start();
        }
    }

    public WFMRecipeSeeder(String taskName, Context pContext){
        super(taskName);
        this.context = pContext;
    }

    public WFMRecipeSeeder(String taskName, Context mContext, String pId){
        super(taskName);
        this.context = mContext;
        this.mRecipeId = pId;
    }

    /**
     * Removes one recipe's rows from six tables, each matched by the column that table uses for
     * the recipe id: recipe_id, recipeId for flag types, or recipeDO_id for ingredients. Each
     * delete runs on its own, so an SQLException stops the remaining deletes and leaves the
     * earlier ones done.
     */
    private void deleteRecipeFromDB(String pId) throws SQLException{

        // First Nutrition
        DeleteBuilder<WFMRecipeNutritionDO, Integer> nutritionDOIntegerDeleteBuilder = WFMRecipeDBHelper.getInstance().getRecipeNutritionDao().deleteBuilder();
        nutritionDOIntegerDeleteBuilder.where().eq("recipe_id", pId);
        nutritionDOIntegerDeleteBuilder.delete();


        // Flag Types

        DeleteBuilder<WFMRecipeFlagTypeDO, Integer> flagTypeDeleteBuilder = WFMRecipeDBHelper.getInstance().getRecipeFlagTypeDao().deleteBuilder();
        flagTypeDeleteBuilder.where().eq("recipeId", pId);
        flagTypeDeleteBuilder.delete();

        // Recipe

        DeleteBuilder<WFMRecipeDO, String> recipeDeletebuilder = WFMRecipeDBHelper.getInstance().getRecipeDao().deleteBuilder();
        recipeDeletebuilder.where().eq("recipe_id", pId);
        recipeDeletebuilder.delete();

        DeleteBuilder<WFMRecipeIngredientDO, Integer> ingredientDeletebuilder = WFMRecipeDBHelper.getInstance().getRecipeIngredientDao().deleteBuilder();
        ingredientDeletebuilder.where().eq("recipeDO_id", pId);
        ingredientDeletebuilder.delete();

        // Recipe Photos

        DeleteBuilder<WFMRecipePhotoDO, Integer> photosDeleteBuilder = WFMRecipeDBHelper.getInstance().getRecipePhotoDao().deleteBuilder();
        photosDeleteBuilder.where().eq("recipe_id", pId);
        photosDeleteBuilder.delete();

        // Recipe Cloudinary

        DeleteBuilder<WFMCloudinaryDO, Integer> cloudinaryDOIntegerDeleteBuilder = WFMRecipeDBHelper.getInstance().getRecipeCloudinaryDao().deleteBuilder();
        cloudinaryDOIntegerDeleteBuilder.where().eq("recipe_id", pId);
        cloudinaryDOIntegerDeleteBuilder.delete();

    }

    private void fetchRecipeFromAPI(String pRecipeID){

        Map<String, String> params = new HashMap<>();

        // A single recipe is requested by appending its id to the path, with no paging parameters.
        WFMAPIManager.getInstance(context).invokeStringRequest("https://api.grocer.example/v2/recipes/" + pRecipeID, params, null, new RecipeResponseConsumer());
    }



    final void fetchRecipesFromAPI(int pIndex) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("title", "show_recipe");

        params.put("limit", Integer.toString(RECIPE_BATCH_SIZE));

        // skip counts recipes, not pages: page index 2 gives 2 * 100 = 200.
        String skipStr = ((Integer)(pIndex * RECIPE_BATCH_SIZE)).toString();

        params.put("skip", skipStr);
        if(mIsUpdate) {
            params.put("search", "modified_since");
            String lastUpdatedTimeStr = "";
            try {
                // Only the first row is read; RecipeResponseTask clears the table before each
                // insert. If the table is empty or the query fails, timestamp is sent as an empty
                // string.
                List<WFMRecipeLastUpdatedDO> last_updated = WFMRecipeDBHelper.getInstance().getRecipeLastUpdatedDao().queryForAll();
                if (!last_updated.isEmpty()) {
                    lastUpdatedTimeStr = String.valueOf(last_updated.get(0).lastUpdatedTime);
                }
            } catch (SQLException e) {

            }

            params.put("timestamp", lastUpdatedTimeStr);

            Log.d(TAG, "lastUpdatedTimeStr: " + lastUpdatedTimeStr);
        }

        WFMAPIManager.getInstance(context).invokeStringRequest("https://api.grocer.example/v2/recipes", params, null, new RecipeResponseConsumer());
    }

    final void saveRecipeToDB(WFMRecipe pRecipe) throws SQLException {

        if(pRecipe == null){
            Log.e(TAG, "Trying to saveRecipeToDB(null)! Aborting save!");
            // A null recipe, such as the one Gson makes from a JSON null answer, is rejected as an
            // SQLException so the caller's per-recipe catch logs it.
            throw new SQLException ("Null param");
        }

        try {
            // Old rows go first, so the rewrite below replaces the recipe's flags, photos,
            // ingredients and nutrition instead of adding to them. A failed delete is only logged,
            // and saving continues.
            deleteRecipeFromDB(pRecipe.id);
        } catch (SQLException e){
            Log.e(TAG, "Error deleting recipe id: " +pRecipe.id);
            e.printStackTrace();
        }
        WFMRecipeNutritionDO nutritionDO = null;
        // Without basic_nutrition, no nutrition row is written and recipeDO.basic_nutrition stays
        // null.
        if(pRecipe.basic_nutrition != null) {
            nutritionDO = new WFMRecipeNutritionDO(
                    pRecipe.basic_nutrition.id,
                    pRecipe.id,
                    pRecipe.basic_nutrition.cholesterol,
                    pRecipe.basic_nutrition.total_fat,
                    pRecipe.basic_nutrition.saturated_fat,
                    pRecipe.basic_nutrition.calories_from_fat,
                    pRecipe.basic_nutrition.calories,
                    pRecipe.basic_nutrition.sodium,
                    pRecipe.basic_nutrition.protein,
                    pRecipe.basic_nutrition.serving_size,
                    pRecipe.basic_nutrition.total_carbohydrates,
                    pRecipe.basic_nutrition.carbohydrates_from_fiber,
                    pRecipe.basic_nutrition.carbohydrates_from_sugar
            );

            Dao<WFMRecipeNutritionDO, Integer> nutritionDOIntegerDao = WFMRecipeDBHelper.getInstance().getRecipeNutritionDao();
            nutritionDOIntegerDao.createOrUpdate(nutritionDO);
        }

        WFMRecipeDO recipeDO = new WFMRecipeDO(
                pRecipe._id,
                pRecipe.id,
                pRecipe.title,
                pRecipe.serves,
                pRecipe.description,
                pRecipe.rating,
                pRecipe.comment_count,
                pRecipe.number_of_ratings,
                pRecipe.total_time,
                pRecipe.prep_time,
                pRecipe.cook_time,
                pRecipe.live_date,
                pRecipe.created,
                pRecipe.modified,
                pRecipe.modified_pluck,
                pRecipe.short_title,
                pRecipe.copyright,
                pRecipe.status,
                pRecipe.weighted_rating,
                pRecipe.directions,
                pRecipe.created_at,
                pRecipe.modified_at
        );
        recipeDO.basic_nutrition = nutritionDO;

        Dao<WFMRecipeFlagTypeDO, Integer> flagTypeDAO = WFMRecipeDBHelper.getInstance().getRecipeFlagTypeDao();

        // The loops over flag_types and photos are skipped when these are null, while
        // cloudinary_images and ingredients are swapped for empty arrays.
        if (pRecipe.flag_types != null) {
            // One row per flag value: an entry whose flags hold three values writes three rows,
            // each with that entry's type and this recipe's id.
            for (WFMRecipe.WFMRecipeFlag recipeFlag : pRecipe.flag_types) {
                if (recipeFlag.flags != null && recipeFlag.flags.length > 0) {
                    for (String flagValue : recipeFlag.flags) {
                        WFMRecipeFlagTypeDO flagTypeDO = new WFMRecipeFlagTypeDO(pRecipe.id, recipeFlag.type, flagValue);
                        flagTypeDAO.createOrUpdate(flagTypeDO);
                    }
                }
            }
        }

        // ORMLite's ForeignCollection.add also inserts the element through its DAO. Each photo,
        // cloudinary and ingredient row is therefore written as it is added, before the recipe row
        // itself is saved at the end. Setting the child's recipe field first gives that row its
        // parent link.
        recipeDO.photos = WFMRecipeDBHelper.getInstance().getRecipeDao().getEmptyForeignCollection("photos");

        if(pRecipe.photos != null){
            for(WFMRecipe.WFMRecipePhoto recipePhoto: pRecipe.photos){
                WFMRecipePhotoDO photoDO = new WFMRecipePhotoDO(recipePhoto.caption,recipePhoto.copyright,recipePhoto.grouping,recipePhoto.height,recipePhoto.photoId,recipePhoto.uploadDate,recipePhoto.uploadedBy,recipePhoto.url,recipePhoto.width);
                photoDO.recipe = recipeDO;
                recipeDO.photos.add(photoDO);
            }
        }

        recipeDO.cloudinary = WFMRecipeDBHelper.getInstance().getRecipeDao().getEmptyForeignCollection("cloudinary");

        if(pRecipe.cloudinary_images == null){
            pRecipe.cloudinary_images = new WFMRecipe.WFMCloudinaryPhoto[0];

        }

        for(WFMRecipe.WFMCloudinaryPhoto cloudinaryPhoto: pRecipe.cloudinary_images){
            WFMCloudinaryDO cloudinaryDO = new WFMCloudinaryDO(cloudinaryPhoto.file,cloudinaryPhoto.base_url);
            cloudinaryDO.recipe = recipeDO;
            recipeDO.cloudinary.add(cloudinaryDO);
        }

        recipeDO.ingredients = WFMRecipeDBHelper.getInstance().getRecipeDao().getEmptyForeignCollection("ingredients");

        // Ingredient names are joined with commas and no spaces, with index marking the first.
        // Names a, b and c give "a,b,c", no ingredients give an empty string, and a null name is
        // appended as the text null.
        StringBuilder ingredientStrBuilder = new StringBuilder();
        int index = 0;

        if(pRecipe.ingredients == null){
            pRecipe.ingredients = new WFMRecipe.WFMRecipeIngredient[0];
        }

        for(WFMRecipe.WFMRecipeIngredient ingredient : pRecipe.ingredients){
            WFMRecipeIngredientDO ingredientDO = new WFMRecipeIngredientDO(
                    ingredient.uom,
                    ingredient.uom_plural,
                    ingredient.abbreviation,
                    ingredient.amount,
                    ingredient.name,
                    ingredient.category,
                    ingredient.description,
                    ingredient.section_divider,
                    ingredient.standards_url,
                    ingredient.package_size_amount,
                    ingredient.upper_amount,
                    ingredient.extra_info,
                    ingredient.order_no
            );

            ingredientDO.recipeDO = recipeDO;
            recipeDO.ingredients.add(ingredientDO);
            if(index != 0){
                ingredientStrBuilder.append(",");
            }

            ingredientStrBuilder.append(ingredient.name);
            index++;
        }

        try{
            // A failure here is logged and does not stop the recipe row from being saved.
            WFMRecipeDBHelper.getInstance().getRecipeIngredientArrayDao().createOrUpdate(new WFMRecipeIngredientArrayDO(ingredientStrBuilder.toString(), recipeDO.id));
        } catch (SQLException e){
            Log.e(TAG, "Error creating or updating recipe ingredients. Id = " +recipeDO.id);
            e.printStackTrace();
        }

        try{
            Dao<WFMRecipeDO, String> recipeDOStringDao = WFMRecipeDBHelper.getInstance().getRecipeDao();
            recipeDOStringDao.createOrUpdate(recipeDO);
            // Counts only recipes whose main row was saved, for the log line when the sync ends.
            mUpdatedCount++;
        } catch (SQLException e){
            Log.e(TAG, "Error creating or updating recipe. Id = " +recipeDO.id);
            e.printStackTrace();
        }


    }

    @Override
    public void run(){
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        try {

            if(taskName.equalsIgnoreCase("downloadRecipe")){
                fetchRecipeFromAPI(mRecipeId);
            } else {
                Dao<WFMRecipeDO, String> recipeDOStringDao = WFMRecipeDBHelper.getInstance().getRecipeDao();
                // With zero or one stored recipe, the whole list is downloaded again. Only above
                // that does the request ask for changes since the last sync time.
                mIsUpdate = recipeDOStringDao.countOf() > 1;

                fetchRecipesFromAPI(mPosition);
            }


        } catch (SQLException e) {
        }
    }

    /**
     * Saves the recipes of one answer: a page of the recipe list, or the one recipe of
     * "downloadRecipe". A full page asks for the next page; after the last one the time of this
     * sync is stored, for the next update to ask only for what changed since, and the task counts
     * as done. An answer that is no recipe JSON goes to the consumer as a failure.
     */
    class RecipeResponseTask implements Runnable {

        private final RecipeResponseConsumer mConsumer;
        private final String mResponse;

        RecipeResponseTask(RecipeResponseConsumer consumer, String response) {
            mConsumer = consumer;
            mResponse = response;
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            List<WFMRecipe> recipes;
            try {
                Gson gson = new GsonBuilder().create();
                // A JSON array is read as a page of recipes, and anything else as one recipe.
                // Malformed text, or a shape that does not fit WFMRecipe, ends in a ParseError
                // passed to onRequestFailure, which resets the paging state.
                JsonElement answer = JsonParser.parseString(mResponse);
                recipes = answer.isJsonArray()
                        ? Arrays.asList(gson.fromJson(answer, WFMRecipe[].class))
                        : Collections.singletonList(gson.fromJson(answer, WFMRecipe.class));
            } catch (JsonParseException | IllegalStateException e) {
                mConsumer.onRequestFailure(new ParseError(e));
                return;
            }

            for (WFMRecipe recipe : recipes) {
                try {
                    // A recipe that fails to save is logged and skipped, so the rest of the page
                    // is still stored.
                    saveRecipeToDB(recipe);
                } catch (SQLException e) {
                    Log.e(TAG, "Error saving a recipe of the response", e);
                }
            }

            boolean isRecipeList = !taskName.equalsIgnoreCase("downloadRecipe");
            // A full page means more may follow. With 250 recipes, pages 0 and 1 return 100 each
            // and page 2 returns 50, which ends the sync. With exactly 200, page 2 comes back
            // empty and ends it. The position is advanced before the request, so the next answer
            // continues from there.
            if (isRecipeList && recipes.size() == RECIPE_BATCH_SIZE) {
                mPosition++;
                fetchRecipesFromAPI(mPosition);
                return;
            }

            if (isRecipeList) {
                try {
                    // Clearing first keeps a single stored sync time, the row fetchRecipesFromAPI
                    // reads. Single-recipe downloads leave it unchanged.
                    TableUtils.clearTable(WFMRecipeDBHelper.getInstance().getConnectionSource(), WFMRecipeLastUpdatedDO.class);
                    // In seconds, like the other timestamps sent to the API.
                    WFMRecipeDBHelper.getInstance().getRecipeLastUpdatedDao().create(new WFMRecipeLastUpdatedDO(System.currentTimeMillis() / 1000));
                } catch (SQLException e) {
                    Log.e(TAG, "Error storing the recipe sync time", e);
                }
            }
            Log.d(TAG, mUpdatedCount + " recipes saved");
            // The next scheduled run starts again from the first page.
            mPosition = 0;
            mUpdatedCount = 0;
            // Reached for both task kinds once no further page is requested.
            updateTaskComplete();
        }
    }
}
