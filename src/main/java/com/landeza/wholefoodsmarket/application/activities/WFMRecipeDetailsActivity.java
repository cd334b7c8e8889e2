/*
 * Hosts the recipe detail fragment as the first, unstacked fragment of its container. The photo
 * upload fragments are stacked above it, and cleanupAfterPhotoUpload pops them off.
 */
package com.landeza.wholefoodsmarket.application.activities;

import android.os.Bundle;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.fragments.WFMRecipeDetailFragment;
import com.landeza.wholefoodsmarket.application.fragments.WFMRecipeDetailsUploadPhotoFragment;

/**
 * The details of the recipe whose id is the extra {@link #EXTRA_RECIPE_ID}, on a screen of their
 * own; its photo upload opens over them and {@link #cleanupAfterPhotoUpload()} closes it.
 */
public class WFMRecipeDetailsActivity extends WFMSubActivity {

    public static final String EXTRA_RECIPE_ID = "RECIPE_ID";

    @Override
    protected int getContainerId() {
        return R.id.recipeDetailsContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_details_layout);
        // Skipped on restore, where the fragment manager already brings the fragment back.
        if (savedInstanceState == null) {
            showFragment(WFMRecipeDetailFragment.newInstance(getIntent().getStringExtra(EXTRA_RECIPE_ID)),
                    WFMRecipeDetailFragment.class.getName());
        }
    }

    /** Closes the photo upload screens and returns to the recipe's details. */
    public void cleanupAfterPhotoUpload() {
        // Stops at the first fragment that is not an upload fragment, or when the back stack is
        // empty, so the unstacked detail fragment is never popped.
        while (getSupportFragmentManager().findFragmentById(getContainerId())
                instanceof WFMRecipeDetailsUploadPhotoFragment
                && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // The immediate pop changes the container before the next check; a queued pop would
            // leave the same fragment there for the loop to see again.
            getSupportFragmentManager().popBackStackImmediate();
        }
    }
}
