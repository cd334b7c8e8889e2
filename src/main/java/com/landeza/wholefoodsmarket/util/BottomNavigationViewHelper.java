package com.landeza.wholefoodsmarket.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import com.google.android.material.internal.BaselineLayout;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * Class to modify and style {@link BottomNavigationView} items.
 */
public class BottomNavigationViewHelper {
    private static final String TAG = "BottomNavigationViewHelper";

    @SuppressLint("RestrictedApi")
    /**
     * Initialize the BottomNavigationMenuView.
     * This is done here so we can set the item to not shift.
     *
     * e.g. shift icon and text no longer jumps and shifts.
     *
     * @param bottomNavigationView to be initialized.
     **/
    public static void initializeBottomNav(BottomNavigationView
                                                   bottomNavigationView, Context context) {
        // This assumes the first child is the menu view.
        BottomNavigationMenuView menuView =
                (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        // The font asset is loaded on every call.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/CircularStd-Book.otf");

        try {
            // mShiftingMode is a private field of the support library, read through reflection, so
            // it can vanish if the library changes.
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            // Accessibility is reset after the write, so the field object is left as it was found.
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView itemView =
                        (BottomNavigationItemView) menuView.getChildAt(i);
                // setShifting is restricted API, which is why the method suppresses
                // RestrictedApi.
                itemView.setShifting(false);
                // set once again checked value, so view will be updated
                itemView.setChecked(itemView.getItemData().isChecked());
                // This assumes child 1 is a BaselineLayout holding the small label at 0 and the
                // large label at 1, and anything else throws ClassCastException.
                View child = itemView.getChildAt(1);
                ((TextView)((BaselineLayout)child).getChildAt(0)).setTypeface(tf,Typeface.NORMAL);
                ((TextView)((BaselineLayout)child).getChildAt(1)).setTypeface(tf,Typeface.NORMAL);
                ((TextView)((BaselineLayout)child).getChildAt(0)).setTextSize(10);
                ((TextView)((BaselineLayout)child).getChildAt(1)).setTextSize(10);
            }

        } catch (NoSuchFieldException e) {
            // If the field is missing, the items keep their default shifting and font styling.
            Log.e(TAG, "Unable to get shift mode", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Unable to change value of shift mode", e);
        }
    }

}
