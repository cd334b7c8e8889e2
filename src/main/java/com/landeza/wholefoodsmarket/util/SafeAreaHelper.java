package com.landeza.wholefoodsmarket.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.landeza.wholefoodsmarket.R;

public class SafeAreaHelper {
    
    private static final String STATUS_BAR_VIEW_TAG = "safe_area_status_bar";

    /**
     * Safe to call with a null activity or window; it simply does nothing.
     */
    public static void setupSafeArea(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }

        // Android 11+ (API 30) - Allow content to draw behind system bars
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Lets content draw under the system bars; the insets applied below then keep it clear
            // of them.
            activity.getWindow().setDecorFitsSystemWindows(false);
        }

        // For Android versions before Android 15, we need to handle edge-to-edge differently
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Let the window draw the system bar backgrounds so the status bar color applies
            activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            
            // Match the status bar color to the custom status bar view
            activity.getWindow().setStatusBarColor(
                androidx.core.content.ContextCompat.getColor(activity, R.color.chard)
            );
        }

        // Apply window insets to content view
        applySafeAreaInsets(activity);
    }

    protected static void applySafeAreaInsets(Activity activity) {
        View rootView = activity.findViewById(android.R.id.content);
        
        // A one-element array so the lambda can store the latest insets, which a local variable
        // could not take.
        final WindowInsetsCompat[] capturedInsets = new WindowInsetsCompat[1];
        
        // Every inset dispatch is recorded, so the posted task below can reapply the last one
        // after layout.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            capturedInsets[0] = insets;
            return handleSafeAreaInsets(activity, v, insets);
        });
        
        // Once laid out, reapply captured insets or request them if none arrived yet
        rootView.post(() -> {
            if (capturedInsets[0] != null) {
                handleSafeAreaInsets(activity, rootView, capturedInsets[0]);
            } else {
                ViewCompat.requestApplyInsets(rootView);
            }
        });
    }

    /**
     * Top padding stays 0 because a tinted view plus child top margins cover the status bar
     * instead.
     */
    protected static WindowInsetsCompat handleSafeAreaInsets(Activity activity, View view, WindowInsetsCompat insets) {
        int leftInset = insets.getSystemWindowInsetLeft();
        int topInset = insets.getSystemWindowInsetTop();
        int rightInset = insets.getSystemWindowInsetRight();
        int bottomInset = insets.getSystemWindowInsetBottom();

        // Create or update custom status bar view
        createCustomStatusBar(activity, topInset);

        // Apply padding to avoid content overlap with system bars
        // Skip bottom inset if BottomNavigationView is present
        boolean hasBottomNav = hasBottomNavigationView(activity);
        // The bottom navigation bar is assumed to handle the bottom inset itself, so padding it
        // here too would leave a double gap.
        int bottomPadding = hasBottomNav ? 0 : bottomInset;
        
        // Don't apply top padding since we'll handle it with our custom status bar view
        view.setPadding(leftInset, 0, rightInset, bottomPadding);

        // Returns the insets unchanged instead of consuming them, so child views still receive
        // them.
        return insets;
    }

    protected static boolean hasBottomNavigationView(Activity activity) {
        return activity.findViewById(R.id.navigation) instanceof BottomNavigationView;
    }

    protected static void createCustomStatusBar(Activity activity, int topInset) {
        // A zero or negative top inset adds no view and leaves the children's margins as they are.
        if (topInset <= 0) {
            return; // No status bar height to handle
        }

        // Get the root content view
        ViewGroup rootView = activity.findViewById(android.R.id.content);
        if (rootView == null) {
            return;
        }

        // Check if we already have our custom status bar view
        View existingView = rootView.findViewWithTag(STATUS_BAR_VIEW_TAG);
        
        // Found by its tag, so repeated inset passes resize one view instead of adding more.
        if (existingView != null) {
            // Update existing view height
            ViewGroup.LayoutParams params = existingView.getLayoutParams();
            params.height = topInset;
            existingView.setLayoutParams(params);
        } else {
            // Create new status bar view
            View statusBarView = new View(activity);
            statusBarView.setTag(STATUS_BAR_VIEW_TAG);
            statusBarView.setBackgroundColor(
                androidx.core.content.ContextCompat.getColor(activity, R.color.chard)
            );

            // Add to the beginning of the root view
            ViewGroup.LayoutParams layoutParams = createLayoutParamsForStatusBar(rootView, topInset);
            // Put at index 0 so it is drawn beneath the content that follows.
            rootView.addView(statusBarView, 0, layoutParams);
        }

        // Apply top margin to all existing views (except our status bar view)
        adjustContentViewsForStatusBar(rootView, topInset);
    }

    protected static ViewGroup.LayoutParams createLayoutParamsForStatusBar(ViewGroup rootView, int topInset) {
        if (rootView instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                topInset
            );
            params.topMargin = 0;
            params.leftMargin = 0;
            params.rightMargin = 0;
            return params;
        } else if (rootView instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                topInset
            );
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            return params;
        } else {
            // Fallback to generic LayoutParams
            return new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                topInset
            );
        }
    }

    /**
     * Sets the margin to topInset instead of adding to it, so applying it again does not push
     * content further down. Only Frame and Relative layout params are handled; other kinds are
     * left alone.
     */
    protected static void adjustContentViewsForStatusBar(ViewGroup rootView, int topInset) {
        // Iterate through all child views and adjust their top margin
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View child = rootView.getChildAt(i);
            
            // Skip our custom status bar view
            if (STATUS_BAR_VIEW_TAG.equals(child.getTag())) {
                continue;
            }

            ViewGroup.LayoutParams params = child.getLayoutParams();
            
            if (params instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) params;
                frameParams.topMargin = topInset;
                child.setLayoutParams(frameParams);
            } else if (params instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) params;
                relativeParams.topMargin = topInset;
                child.setLayoutParams(relativeParams);
            }
        }
    }

}
