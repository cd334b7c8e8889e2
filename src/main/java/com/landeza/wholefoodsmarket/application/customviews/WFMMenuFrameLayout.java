/*
 * Holds the navigation given by setNavigation and checks each key event it dispatches. With no
 * navigation, or while the frame is hidden, keys pass on as usual.
 */
package com.landeza.wholefoodsmarket.application.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.landeza.wholefoodsmarket.core.common.IWFMApplicationNavigation;

/**
 * The frame of the global menu: the back key, while the menu shows, closes the menu through the
 * screen's navigation instead of leaving the screen.
 */
public class WFMMenuFrameLayout extends FrameLayout {

    private IWFMApplicationNavigation mNavigation;

    public WFMMenuFrameLayout(Context context) {
        super(context);
    }

    public WFMMenuFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigation(IWFMApplicationNavigation navigation) {
        mNavigation = navigation;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mNavigation != null && getVisibility() == VISIBLE
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Both down and up are consumed, so the activity never sees this back press, but only
            // the up closes the menu, once per press.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                mNavigation.closeGlobalMenu();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
