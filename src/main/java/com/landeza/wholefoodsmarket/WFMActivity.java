package com.landeza.wholefoodsmarket;

import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.landeza.wholefoodsmarket.util.AndroidUtils;

/**
 * Base of the app's plain (non web view) screens.
 */
public class WFMActivity extends AppCompatActivity {

    /**
     * Sizes the window to the full display, anchored at the bottom centre, so a screen themed as a
     * dialog covers the app like a modal. Call it once the window is attached.
     */
    protected void setModalLayout() {
        View view = getWindow().getDecorView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
        final Point screenSize = AndroidUtils.getDisplaySize(this);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.width = screenSize.x;
        lp.height = screenSize.y;
        getWindowManager().updateViewLayout(view, lp);
    }
}
