/*
 * Opens and manages the SQLite database "volatile.db" through OrmLite as one process-wide
 * instance. initializeDBHelper must run before getInstance, which throws IllegalStateException
 * until it has. Each DAO getter creates its DAO on the first call and keeps it in a field, and
 * close clears those fields so the next getter call fetches a new one. onCreate makes the seven
 * tables, and clearContentTables empties the three content tables.
 */
package com.landeza.wholefoodsmarket.application.datamanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.landeza.wholefoodsmarket.application.datamodel.WFMAnonymousRatedRecipesDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMContentItemDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMContentPageItemDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMContentPodItemDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMSchedulerDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMShoppingListDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMShoppingListItemDO;

import java.sql.SQLException;

/**
 * Database helper class used to manage the creation and upgrading of database.
 */
public class WFMVolatileDBHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Null until initializeDBHelper runs; later calls to initializeDBHelper keep the first
     * instance.
     */
    private static WFMVolatileDBHelper userDBHelper;


    private Dao<WFMShoppingListDO, Integer> shoppingListDAO = null;
    private Dao<WFMShoppingListItemDO, Integer> shoppingListItemDAO = null;
    private Dao<WFMAnonymousRatedRecipesDO,String> anonymousRatedDAO = null;
    private Dao<WFMSchedulerDO, String > schedulerDAO = null;
    private Dao<WFMContentItemDO, String> contentItemDAO = null;
    private Dao<WFMContentPodItemDO, Integer> contentPodItemDAO = null;
    private Dao<WFMContentPageItemDO, Integer> contentPageItemDAO = null;

    private static final String WFM_VOLATILE_DATABASE_NAME = "volatile.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the database file to decide
     * between onCreate and onUpgrade.
     */
    private static final int SCHEMA_VERSION = 1;

    private WFMVolatileDBHelper(Context context) {
        super(context, WFM_VOLATILE_DATABASE_NAME, null, SCHEMA_VERSION);
    }

    /**
     * returns the instance of userdbhelper
     */
    public static WFMVolatileDBHelper getInstance() {
        if (userDBHelper == null)
            throw new IllegalStateException("User DB Helper not initialized");
        return userDBHelper;
    }


    public static void initializeDBHelper(Context context) {
        if(userDBHelper == null) {
            // The application context lives as long as the process, so the static instance does
            // not hold a shorter-lived context such as an activity.
            userDBHelper = new WFMVolatileDBHelper(context.getApplicationContext());
        }
    }


    /**
     * Deletes all rows of the page, pod and content item tables but keeps the tables themselves.
     */
    public void clearContentTables() throws SQLException {
        TableUtils.clearTable(getConnectionSource(),WFMContentPageItemDO.class);
        TableUtils.clearTable(getConnectionSource(),WFMContentPodItemDO.class);
        TableUtils.clearTable(getConnectionSource(),WFMContentItemDO.class);
    }

    @Override
    public void close() {
        // Resetting the cached DAOs makes each getter call getDao again after close, instead of
        // returning the old instance.
        schedulerDAO = null;
        shoppingListDAO = null;
        shoppingListItemDAO = null;
        anonymousRatedDAO = null;
        contentItemDAO = null;
        contentPodItemDAO = null;
        contentPageItemDAO = null;
        super.close();
    }

    public Dao<WFMAnonymousRatedRecipesDO, String> getAnonymousRatedDAO() throws SQLException {

        // getDao is called only on the first request; later calls return the cached DAO until
        // close resets it.
        if (anonymousRatedDAO == null) {
            anonymousRatedDAO = getDao(WFMAnonymousRatedRecipesDO.class);
        }
        return anonymousRatedDAO;
    }

    public Dao<WFMContentItemDO, String> getContentItemDAO() throws SQLException {

        if (contentItemDAO == null) {
            contentItemDAO = getDao(WFMContentItemDO.class);
        }
        return contentItemDAO;
    }

    public Dao<WFMContentPageItemDO, Integer> getContentPageItemDAO() throws SQLException {

        if (contentPageItemDAO == null) {
            contentPageItemDAO = getDao(WFMContentPageItemDO.class);
        }
        return contentPageItemDAO;
    }

    public Dao<WFMContentPodItemDO, Integer> getContentPodItemDAO() throws SQLException {

        if (contentPodItemDAO == null) {
            contentPodItemDAO = getDao(WFMContentPodItemDO.class);
        }
        return contentPodItemDAO;
    }

    public Dao<WFMSchedulerDO, String> getSchedulerDAO() throws SQLException {

        if (schedulerDAO == null) {
            schedulerDAO = getDao(WFMSchedulerDO.class);
        }
        return schedulerDAO;
    }

    public Dao<WFMShoppingListDO, Integer> getShoppingListDAO() throws SQLException {

        if (shoppingListDAO == null) {
            shoppingListDAO = getDao(WFMShoppingListDO.class);
        }
        return shoppingListDAO;
    }

    public Dao<WFMShoppingListItemDO, Integer> getShoppingListItemDAO() throws SQLException {

        if (shoppingListItemDAO == null) {
            shoppingListItemDAO = getDao(WFMShoppingListItemDO.class);
        }
        return shoppingListItemDAO;
}

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        //create all tables of the volatile database
        try {
            // createTableIfNotExists leaves an existing table untouched, so running it against a
            // file that already has some of these tables does not fail.
            TableUtils.createTableIfNotExists(connectionSource,WFMShoppingListItemDO.class);
            TableUtils.createTableIfNotExists(connectionSource,WFMShoppingListDO.class);
            TableUtils.createTableIfNotExists(connectionSource,WFMAnonymousRatedRecipesDO.class);
            TableUtils.createTableIfNotExists(connectionSource,WFMSchedulerDO.class);
            TableUtils.createTableIfNotExists(connectionSource, WFMContentItemDO.class);
            TableUtils.createTableIfNotExists(connectionSource, WFMContentPodItemDO.class);
            TableUtils.createTableIfNotExists(connectionSource, WFMContentPageItemDO.class);

        } catch (SQLException e) {

            // swallowing an exception
        }
    }

    /**
     * With SCHEMA_VERSION at 1 this is not called. A raised version would reach it, and nothing
     * would be done, leaving the tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVerison, int currVersion) {

    }

}
