/*
 * Owns the app's single SQLite database, recipes.db at schema version 3, and hands out ORMLite
 * DAOs for its tables. initialize(Context) must run once before getWfmDbHelper, which otherwise
 * throws; both share the one static instance. Android calls onCreate when the file is first
 * created and onUpgrade when an existing file has a lower version. The DAO getters create each DAO
 * on first use and cache it in a field, and close() clears those caches so later getters fetch new
 * ones.
 */
package com.landeza.wholefoodsmarket.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class WFMDbHelper extends OrmLiteSqliteOpenHelper {

    private final String TAG = "DBHelper";
    /**
     * Single process-wide instance, set only by initialize and read by getWfmDbHelper.
     */
    private static WFMDbHelper wfmDbHelper;

    /**
     * Private so the only instance comes from initialize; passing version 3 here is what makes
     * onUpgrade run for database files created at versions 1 or 2.
     */
    private WFMDbHelper(Context context) {
        super(context, "recipes.db", null, 3);
    }

    /**
     * Fails fast with IllegalStateException if initialize has not yet run, rather than returning
     * null.
     */
    public static WFMDbHelper getWfmDbHelper() {
        if (wfmDbHelper == null) throw new IllegalStateException("Recipe DB Helper");
        return wfmDbHelper;
    }

    /**
     * Only the first call creates the helper; later calls, even with another Context, keep the
     * existing one. The application context is kept so the static instance does not hold on to the
     * caller's shorter-lived context.
     */
    public static void initialize(Context context) {
        if (wfmDbHelper == null) {
            wfmDbHelper = new WFMDbHelper(context.getApplicationContext());
        }
    }
    
    /**
     * Deletes every row of the store table but keeps the table itself; a SQLException is logged
     * and swallowed, so callers get no signal that rows remain.
     */
    public void clearStoreTable() {
        try {
            TableUtils.clearTable(this.getConnectionSource(), WFMStoreDO.class);
        } catch (SQLException e) {
            Log.e(TAG, "Cannot clear WFMStoreDO table");
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * After the base close, nulls the cached DAOs listed here so their getters obtain new ones
     * from getDao on next use.
     */
    @Override
    public void close() {
        super.close();

        feedbackDAO = null;
        legalDAO = null;

        metroDAO = null;
        regionsDAO = null;
        storeDAO = null;
        storeFlyerDAO = null;

        storeCouponDAO = null;

        cacheEntryDAO = null;

        wfMTweetOfTheDayDAO = null;

        storeLastUpdatedDAO = null;
    }

    /****************************************************
     * Methods to generate and return DAOS
     *******************************************************/
    private Dao<WFMCacheEntryDO, String> cacheEntryDAO = null;
    /**
     * Cached DAOs, null until their getter first runs; the second type argument is the id type
     * each DAO is declared with.
     */
    private Dao<WFMDiscountDO, String> discountDAO = null;
    private Dao<WFMAppFeedbackDO, String> feedbackDAO = null;
    private Dao<WFMLegalDO, String> legalDAO = null;
    private Dao<WFMMetroDO, String> metroDAO = null;
    private Dao<WFMRegionDO, String> regionsDAO = null;
    private Dao<WFMStoreCouponDO, String> storeCouponDAO = null;
    private Dao<WFMStoreCouponItemsDO, Integer> storeCouponItemsDAO = null;
    private Dao<WFMStoreDO, String> storeDAO = null;
    private Dao<WFMStoreEventDO, String> storeEventDAO = null;
    private Dao<WFMStoreFlyerDO, String> storeFlyerDAO = null;
    private Dao<WFMStoreFlyerSaleDO, Integer> storeFlyerSaleDAO = null;
    private Dao<WFMStoreFlyerSaleItemDO, Integer> storeFlyerSaleItemDAO = null;
    private Dao<WFMStoreGeoLocationDO, Integer> storeGeoLocationDAO = null;
    private Dao<WFMStoreLastUpdatedDO, Integer> storeLastUpdatedDAO = null;
    private Dao<WFMTweetOfTheDayDO, String> wfMTweetOfTheDayDAO = null;

	/**
	 * Every getter below follows this lazy pattern: the first call gets the DAO from getDao and
	 * stores it, later calls return the stored one. If getDao throws, the SQLException reaches the
	 * caller and the field stays null, so the next call tries again.
	 */
	public Dao<WFMCacheEntryDO, String> getCacheEntryDAO() throws SQLException {
		if (this.cacheEntryDAO == null) {
		    this.cacheEntryDAO = getDao(WFMCacheEntryDO.class);
		}
		return this.cacheEntryDAO;
	}
	
	public Dao<WFMDiscountDO, String> getDiscountDAO() throws SQLException {
		if (this.discountDAO == null) {
		    this.discountDAO = getDao(WFMDiscountDO.class);
		}
		return this.discountDAO;
	}
	
	public Dao<WFMAppFeedbackDO, String> getFeedbackDAO() throws SQLException {
        if (this.feedbackDAO == null) {
            this.feedbackDAO = getDao(WFMAppFeedbackDO.class);
        }
        return this.feedbackDAO;
    }

	public Dao<WFMLegalDO, String> getLegalDAO() throws SQLException {
        if (this.legalDAO == null) {
            this.legalDAO = getDao(WFMLegalDO.class);
        }
        return this.legalDAO;
    }
	
	public Dao<WFMMetroDO, String> getMetroDao() throws SQLException {
	      if (this.metroDAO == null) {
	          this.metroDAO = getDao(WFMMetroDO.class);
	      }
	      return this.metroDAO;
	  }
	
	public Dao<WFMRegionDO, String> getRegionsDao() throws SQLException {
	      if (this.regionsDAO == null) {
	          this.regionsDAO = getDao(WFMRegionDO.class);
	      }
	      return this.regionsDAO;
	  }

	public Dao<WFMStoreCouponDO, String> getStoreCouponDao() throws SQLException {
	    if (this.storeCouponDAO == null) {
	        this.storeCouponDAO = getDao(WFMStoreCouponDO.class);
	    }
	    return this.storeCouponDAO;
	}

	public Dao<WFMStoreCouponItemsDO, Integer> getStoreCouponItemsDao() throws SQLException {
        if (this.storeCouponItemsDAO == null) {
        	this.storeCouponItemsDAO= getDao(WFMStoreCouponItemsDO.class);
        }
        return this.storeCouponItemsDAO;
    }

	public Dao<WFMStoreDO, String> getStoreDao() throws SQLException {
        if (this.storeDAO == null) {
            this.storeDAO = getDao(WFMStoreDO.class);
        }
        return this.storeDAO;
    }

	public Dao<WFMStoreEventDO, String> getStoreEventDAO() throws SQLException {
        if (this.storeEventDAO == null) {
            this.storeEventDAO = getDao(WFMStoreEventDO.class);
        }
        return this.storeEventDAO;
    }

	public Dao<WFMStoreFlyerDO, String> getStoreFlyerDao() throws SQLException {
        if (this.storeFlyerDAO == null) {
            this.storeFlyerDAO = getDao(WFMStoreFlyerDO.class);
        }
        return this.storeFlyerDAO;
    }
    public Dao<WFMStoreFlyerSaleDO, Integer> getStoreFlyerSaleDao() throws SQLException {
        if (this.storeFlyerSaleDAO == null) {
            this.storeFlyerSaleDAO = getDao(WFMStoreFlyerSaleDO.class);
        }
        return this.storeFlyerSaleDAO;
    }

	public Dao<WFMStoreFlyerSaleItemDO, Integer> getStoreFlyerSaleItemDAO() throws SQLException {
        if (this.storeFlyerSaleItemDAO == null) {
            this.storeFlyerSaleItemDAO= getDao(WFMStoreFlyerSaleItemDO.class);
        }
        return this.storeFlyerSaleItemDAO;
    }

	public Dao<WFMStoreGeoLocationDO, Integer> getStoreGeoLocationDAO() throws SQLException {
		if (this.storeGeoLocationDAO == null) {
		    this.storeGeoLocationDAO = getDao(WFMStoreGeoLocationDO.class);
		}
		return this.storeGeoLocationDAO;
	}
	
	public Dao<WFMStoreLastUpdatedDO, Integer> getStoreLastUpdatedDao() throws SQLException {
	      if (this.storeLastUpdatedDAO == null) {
	          this.storeLastUpdatedDAO = getDao(WFMStoreLastUpdatedDO.class);
	      }
	      return this.storeLastUpdatedDAO;
	}

	public Dao<WFMTweetOfTheDayDO, String> getWFMTweetOfTheDayDAO() throws SQLException {
	      if (this.wfMTweetOfTheDayDAO == null) {
	          this.wfMTweetOfTheDayDAO = getDao(WFMTweetOfTheDayDO.class);
	      }
	      return this.wfMTweetOfTheDayDAO;
	  }

    /**
     * Runs only when the database file is first created; createTableIfNotExists turns each call
     * into a no-op for a table that already exists.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {

            TableUtils.createTableIfNotExists(connectionSource, WFMDiscountDO.class);
            TableUtils.createTableIfNotExists(connectionSource, WFMMetroDO.class);
            TableUtils.createTableIfNotExists(connectionSource, WFMRegionDO.class);
            TableUtils.createTableIfNotExists(connectionSource, WFMStoreDO.class);
            TableUtils.createTableIfNotExists(connectionSource, WFMStoreGeoLocationDO.class);
            TableUtils.createTableIfNotExists(connectionSource, WFMStoreYelpDO.class);
            
            TableUtils.createTableIfNotExists(connectionSource, WFMStoreFlyerDO.class);
            TableUtils.createTableIfNotExists(connectionSource, WFMStoreFlyerSaleDO.class);
            TableUtils.createTableIfNotExists(connectionSource, WFMStoreFlyerSaleItemDO.class);
            TableUtils.createTableIfNotExists(connectionSource, WFMStoreEventDO.class);
            TableUtils.createTableIfNotExists(connectionSource, WFMCacheEntryDO.class);
            
            TableUtils.createTableIfNotExists(connectionSource, WFMLegalDO.class);
            TableUtils.createTableIfNotExists(connectionSource, WFMLegalItemDO.class);
            
            TableUtils.createTableIfNotExists(connectionSource, WFMAppFeedbackDO.class);
            TableUtils.createTableIfNotExists(connectionSource, WFMTweetOfTheDayDO.class);
            
            TableUtils.createTableIfNotExists(connectionSource, WFMStoreLastUpdatedDO.class);
            
            TableUtils.createTableIfNotExists(connectionSource, WFMStoreCouponDO.class);
            TableUtils.createTableIfNotExists(connectionSource, WFMStoreCouponItemsDO.class);
        } catch (SQLException ex) {
            Log.e(TAG, "Error in creating tables ", ex);
        }

    }

    /**
     * Each block handles one version step and both can run in one call: from version 1, the flyer
     * sale item table is dropped and rebuilt, then the coupon tables are added; from version 2,
     * the first block only logs a warning and the second adds the coupon tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        if( oldVersion < 2) {
            try {
                Log.d(TAG, "Tables being created ");               
                
                // Dropping with ignoreErrors true lets a missing table pass; the rebuild discards
                // every stored flyer sale item row.
                TableUtils.dropTable(connectionSource, WFMStoreFlyerSaleItemDO.class, true);
                TableUtils.createTable(connectionSource, WFMStoreFlyerSaleItemDO.class);
                
                Log.d(TAG, "Tables created ");
            } catch (SQLException ex) {
                Log.e(TAG, "Error in creating tables ", ex);
            }
        } else {
            Log.w(TAG, "unknown and unhandled old database version!");
        }
        
        if( oldVersion < 3) {
            try {
                Log.d(TAG, "Tables being created ");               

                // IfNotExists keeps this step harmless where the coupon tables already exist.
                TableUtils.createTableIfNotExists(connectionSource, WFMStoreCouponDO.class);
                TableUtils.createTableIfNotExists(connectionSource, WFMStoreCouponItemsDO.class);
                
                Log.d(TAG, "Tables created ");
            } catch (SQLException ex) {
                Log.e(TAG, "Error in creating tables ", ex);
            }
        } else {
            Log.w(TAG, "unknown and unhandled old database version!");
        }
    }	
}
