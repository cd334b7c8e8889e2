package com.landeza.wholefoodsmarket.application.application;

import android.content.Context;
import androidx.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.landeza.wholefoodsmarket.application.common.WFMRecipeConstants;
import com.landeza.wholefoodsmarket.application.datamanager.WFMRecipeDBHelper;
import com.landeza.wholefoodsmarket.application.datamanager.WFMVolatileDBHelper;
import com.landeza.wholefoodsmarket.application.scheduler.IScheduledRunnable;
import com.landeza.wholefoodsmarket.application.scheduler.WFMScheduler;
import com.landeza.wholefoodsmarket.core.common.WFMConstants;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.database.WFMDbHelper;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainConfig;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

public class WFMApplication extends MultiDexApplication {

    /**
     * Set when the class loads and set again in onCreate, so it marks process start.
     */
    private static Date appLoadBeginTimeStamp = Calendar.getInstance().getTime();


    /**
     * Copies the Seeded DB File
     *
     * @param srcFileName
     * @param destFile
     * @throws IOException
     */
    private void copyFile(String srcFileName, File destFile) throws IOException {
        // srcFileName is a path inside the app's assets.
        InputStream myInput = getAssets().open(srcFileName);
        OutputStream myOutput = new BufferedOutputStream(new FileOutputStream(destFile));

        // Copies in 1 KB chunks. read returns -1 at end of stream.
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) != -1) {
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        myOutput.close();
        myInput.close();
    }


    /* returns the stored timestamp when we app was called.*/
    public static Date getAppLoadBeginTimeStamp() {
        if (appLoadBeginTimeStamp == null) {
            appLoadBeginTimeStamp = Calendar.getInstance().getTime();
        }
        return appLoadBeginTimeStamp;
    }

    private boolean moveSeededDBToDataFolder() {
        try {
            // Turns the files folder into the sibling databases folder, e.g. /data/data/pkg/files
            // becomes /data/data/pkg/databases.
            String path = this.getFilesDir().getPath().replace("files", "databases");

            // The folder may not exist on first launch. mkdirs does nothing if it already exists.
            new File(path).mkdirs();

            File dbFile = new File(path + "/" + WFMRecipeConstants.RECIPES_DATABASE_NAME);
            // Both seeded databases are overwritten. An IOException on the first copy skips the
            // second, and the copy counts as failed.
            copyFile(WFMRecipeConstants.RECIPES_DATABASE_NAME, dbFile);
            dbFile = new File(path + "/recipes.db");
            copyFile("recipes.db", dbFile);
            return true;

        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sets the timestamp for when the app is invoked
     *
     * @param appLoadBeginTimeStamp
     */
    public static void setAppLoadBeginTimeStamp(Date appLoadBeginTimeStamp) {
        WFMApplication.appLoadBeginTimeStamp = appLoadBeginTimeStamp;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // Reset before super.onCreate so the timestamp comes before all other startup work.
        appLoadBeginTimeStamp = Calendar.getInstance().getTime();
        super.onCreate();
        WFMVolatileDBHelper.initializeDBHelper(getApplicationContext());
        String strSeededDBVersion = WFMPreferencesUtils.getInstance(this).getWFMSeededDataVersion();
        // Copies on first launch (no stored version) or when the stored version differs from
        // SEED_DATA_VERSION, ignoring case. The version is stored only after a copy that
        // succeeded, so a failed copy is tried again on the next launch.
        if (TextUtils.isEmpty(strSeededDBVersion) || !strSeededDBVersion.equalsIgnoreCase(WFMRecipeConstants.SEED_DATA_VERSION)) {
            if (moveSeededDBToDataFolder()) {
                WFMPreferencesUtils.getInstance(this).setWFMSeededDataVersion(WFMRecipeConstants.SEED_DATA_VERSION);
            }
        }
        // The recipe and store databases, which their getters hand out only once initialised.
        WFMRecipeDBHelper.initializeDBHelper(getApplicationContext());
        WFMDbHelper.initialize(getApplicationContext());

        // Must run before executeNow below.
        WFMScheduler.initialize(getApplicationContext());

        //call only once in application lifecycle.
        WFMScheduler.executeNow(new IScheduledRunnable() {
            @Override
            public void run() {
            }
        });

        com.janrain.android.Jump.init(getApplicationContext(),
                WFMJanRainConfig.getJanRainConfig(WFMConstants.JANRAIN_JUMP_CONFIG));
        WFMJanRainUtil.registerBroadcastRxForFlow(getApplicationContext());

    }
}
