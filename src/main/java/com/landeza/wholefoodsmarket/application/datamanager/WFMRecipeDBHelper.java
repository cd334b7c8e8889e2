/*
 * Holds one process-wide ORMLite helper for the SQLite recipe database and hands out a cached DAO
 * per table. initializeDBHelper must run before getInstance, which otherwise throws
 * IllegalStateException. The first call wins, and later calls keep the existing helper. On first
 * open, onCreate builds each table only if it is absent. Each getter fills its DAO field on first
 * use, so repeat calls return the same object until close clears them.
 */
package com.landeza.wholefoodsmarket.application.datamanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.landeza.wholefoodsmarket.application.datamodel.WFMCloudinaryDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMFavoriteDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMFeaturedRecipesDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeFlagCategoryDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeFlagTypeDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeIngredientArrayDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeIngredientDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeLastUpdatedDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeNutritionDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipePhotoDO;

import java.sql.SQLException;

public class WFMRecipeDBHelper extends OrmLiteSqliteOpenHelper {

    private final String TAG = WFMRecipeDBHelper.class.getName();

    /**
     * Set once by initializeDBHelper and never reset, not even by close.
     */
    private static WFMRecipeDBHelper mRecipeDBHelper = null;

    /**
     * DAO caches for the getters below, null until first requested and again after close. The
     * second type argument is each table's id type: String for recipes, featured recipes,
     * favourites and ingredient arrays, and Integer for the rest.
     */
    private Dao<WFMRecipeDO,String> mRecipeDAO = null;
    private Dao<WFMRecipeNutritionDO,Integer> mRecipeNutritionDAO = null;
    private Dao<WFMRecipeFlagTypeDO,Integer> mRecipeFlagTypeDAO = null;
    private Dao<WFMRecipeIngredientDO,Integer> mRecipeIngredientDAO = null;
    private Dao<WFMFeaturedRecipesDO, String> mFeaturedRecipesDAO = null;
    private Dao<WFMFavoriteDO, String> mFavouritesDAO = null;
    private Dao<WFMRecipeIngredientArrayDO,String> mRecipeIngredientArrayDAO = null;
    private Dao<WFMRecipePhotoDO,Integer> mRecipePhotoDAO = null;
    private Dao<WFMCloudinaryDO,Integer> mRecipeCloudinaryDAO =null;   
    private Dao<WFMRecipeLastUpdatedDO,Integer> mRecipeLastUpdatedDAO =null;

    public static WFMRecipeDBHelper getInstance() {
        if(mRecipeDBHelper == null){
            // Reached when initializeDBHelper has not yet run in this process.
            throw new IllegalStateException("Recipe DB Helper");
        }

        return mRecipeDBHelper;
    }


    public static void initializeDBHelper(Context context){
        if(mRecipeDBHelper == null) {
            // The application context is kept so the static helper does not hold on to the
            // Activity or other short-lived context it was initialised from.
            mRecipeDBHelper = new WFMRecipeDBHelper(context.getApplicationContext());
        }
    }

    private WFMRecipeDBHelper(Context context) {
        // Database file name, no cursor factory, and schema version 1. SQLiteOpenHelper calls
        // onUpgrade only when this version is raised above the one stored in the file.
        super(context, "recipes_seeded.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // Runs only when the database file is first created. createTableIfNotExists leaves
        // existing tables alone. If one call throws SQLException, the tables after it are not
        // created here and the exception goes no further than the catch below.
        try {

            // create all tables

            TableUtils.createTableIfNotExists( connectionSource, WFMRecipeDO.class);
            TableUtils.createTableIfNotExists( connectionSource, WFMRecipeFlagCategoryDO.class);
            TableUtils.createTableIfNotExists( connectionSource, WFMRecipeFlagTypeDO.class);
            TableUtils.createTableIfNotExists( connectionSource, WFMRecipeIngredientDO.class);
            TableUtils.createTableIfNotExists( connectionSource,  WFMRecipeIngredientArrayDO.class);
            TableUtils.createTableIfNotExists( connectionSource, WFMRecipeNutritionDO.class);
            TableUtils.createTableIfNotExists( connectionSource, WFMRecipePhotoDO.class);
            TableUtils.createTableIfNotExists( connectionSource, WFMCloudinaryDO.class);
            TableUtils.createTableIfNotExists( connectionSource, WFMRecipeLastUpdatedDO.class);
            TableUtils.createTableIfNotExists( connectionSource, WFMFavoriteDO.class);
            TableUtils.createTableIfNotExists( connectionSource, WFMFeaturedRecipesDO.class);

        } catch (SQLException e) {

            // NOTE: Do any necessary error handling here

        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {

    }

    @Override
    public void close(){
        // Dropping the cached DAOs makes the next getter call fetch a new one through getDao
        // rather than reuse one from before close.
        mRecipeDAO = null;
        mRecipeNutritionDAO = null;
        mRecipeFlagTypeDAO = null;
        mRecipeIngredientDAO = null;
        mRecipeIngredientArrayDAO = null;
        mRecipePhotoDAO = null;
        mRecipeLastUpdatedDAO = null;
        mRecipeCloudinaryDAO = null;
        mFeaturedRecipesDAO = null;
        mFavouritesDAO = null;
        super.close();
    }

    public Dao<WFMFavoriteDO, String> getFavouritesDAO() throws SQLException {
        if(mFavouritesDAO == null){
            // getDao builds the DAO from the annotated class and may throw SQLException. The
            // result is kept, so the lookup happens once per field until close. The other getters
            // follow the same pattern for their own table.
            mFavouritesDAO = this.getDao(WFMFavoriteDO.class);
        }
        return mFavouritesDAO;
    }

    public Dao<WFMFeaturedRecipesDO, String> getFeaturedRecipesDAO() throws SQLException {
        if(mFeaturedRecipesDAO == null){
            mFeaturedRecipesDAO = this.getDao(WFMFeaturedRecipesDO.class);
        }
        return mFeaturedRecipesDAO;
    }

    public Dao<WFMCloudinaryDO,Integer>getRecipeCloudinaryDao() throws SQLException{
        if(mRecipeCloudinaryDAO == null){
            mRecipeCloudinaryDAO = this.getDao(WFMCloudinaryDO.class);
        }
        return mRecipeCloudinaryDAO;
    }

    public Dao<WFMRecipeDO,String> getRecipeDao() throws SQLException{
        if(mRecipeDAO == null){
            // Recipe rows are keyed by String. WFMRecipeSeeder also uses this DAO to create the
            // empty photo, cloudinary and ingredient collections of each recipe it saves.
            mRecipeDAO = this.getDao(WFMRecipeDO.class);
        }
        return mRecipeDAO;
    }

    public Dao<WFMRecipeFlagTypeDO,Integer> getRecipeFlagTypeDao() throws SQLException{
        if(mRecipeFlagTypeDAO == null){
            mRecipeFlagTypeDAO = this.getDao(WFMRecipeFlagTypeDO.class);
        }
        return mRecipeFlagTypeDAO;
    }

    public Dao<WFMRecipeIngredientArrayDO,String> getRecipeIngredientArrayDao() throws SQLException{
        if(mRecipeIngredientArrayDAO == null){
            mRecipeIngredientArrayDAO = this.getDao(WFMRecipeIngredientArrayDO.class);
        }
        return mRecipeIngredientArrayDAO;
    }

    public Dao<WFMRecipeIngredientDO,Integer> getRecipeIngredientDao() throws SQLException{
        if(mRecipeIngredientDAO == null){
            mRecipeIngredientDAO = this.getDao(WFMRecipeIngredientDO.class);
        }
        return mRecipeIngredientDAO;
    }

    public Dao<WFMRecipeLastUpdatedDO,Integer> getRecipeLastUpdatedDao() throws SQLException{
        if(mRecipeLastUpdatedDAO == null){
            mRecipeLastUpdatedDAO = this.getDao(WFMRecipeLastUpdatedDO.class);
        }
        return mRecipeLastUpdatedDAO;
    }

    public Dao<WFMRecipeNutritionDO,Integer> getRecipeNutritionDao() throws SQLException{
        if(mRecipeNutritionDAO == null){
            mRecipeNutritionDAO = this.getDao(WFMRecipeNutritionDO.class);
        }
        return mRecipeNutritionDAO;
    }

    public Dao<WFMRecipePhotoDO,Integer> getRecipePhotoDao() throws SQLException{
        if(mRecipePhotoDAO == null){
            mRecipePhotoDAO = this.getDao(WFMRecipePhotoDO.class);
        }
        return mRecipePhotoDAO;
    }
}
