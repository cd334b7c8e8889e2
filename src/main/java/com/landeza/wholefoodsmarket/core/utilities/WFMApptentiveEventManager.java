/*
 * Holds the section and screen last set by the app in one shared instance and turns them into
 * Apptentive events. The one-argument trigger builds "section/screen/Back" and engages Apptentive
 * only for six listed combinations. The two-argument trigger engages any name it is given. Both
 * triggers clear section and screen afterwards, so each recorded pair yields at most one event.
 */
package com.landeza.wholefoodsmarket.core.utilities;

import android.app.Activity;
import android.util.Log;

import com.apptentive.android.sdk.Apptentive;

public class WFMApptentiveEventManager {

    private String mScreen;
    private String mSection;
    private static final String TAG = WFMApptentiveEventManager.class.getName();
    private static WFMApptentiveEventManager apptentiveEventManager = new WFMApptentiveEventManager();
    /**
     * Never changed in the shown code, so every event built from the fields ends in "/Back".
     */
    private String mAction = "Back";

    private WFMApptentiveEventManager() {
    }

    public static WFMApptentiveEventManager getInstance() {
        return apptentiveEventManager;
    }

    public void clearApptentievData()
    {
        mSection = null;
        mScreen = null;
    }

    public String getApptentiveScreen() {
        return mScreen;
    }

    public String getApptentiveSection() {
        return mSection;
    }

    public void setApptentiveScreen(String screen) {
        mScreen = screen;
    }

    public void setApptentiveSection(String section) {
        mSection = section;
    }

    public void triggerApptentiveEvent(Activity context) {
        // For section "StoreDetail" and screen "Sales" this gives "StoreDetail/Sales/Back", which
        // matches a case below. An unset field appears as "null" and falls to the default.
        String eventString = new String(mSection + "/" + mScreen + "/" + mAction);

        Log.i(TAG, "Apptentive Event is: " + eventString);

        switch (eventString) {
            case "RecipeCollections/Recipe/Back":
            case "GuideCollections/Guide/Back":
            case "FindAStore/StoreDetail/Back":
            case "Search/RecipeDetail/Back":
            case "StoreDetail/Events/Back":
            case "StoreDetail/Sales/Back": {
                Apptentive.engage(context, eventString);
                Log.i("APPTENTIVE_EVENTS", "Event is: " + eventString);
                clearApptentievData();

            }
            break;
            default: {
                Log.i(TAG, "Event not matched");
                clearApptentievData();
            }
            break;
        }
    }

    public void triggerApptentiveEvent(Activity context, String eventName) {
        Log.i("APPTENTIVE_EVENTS", "Event is: " + eventName);
        Apptentive.engage(context, eventName);
        clearApptentievData();
    }
}
