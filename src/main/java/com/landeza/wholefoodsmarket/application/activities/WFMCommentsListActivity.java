package com.landeza.wholefoodsmarket.application.activities;

import android.os.Bundle;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.fragments.WFMRecipeViewCommentsFragment;
import com.landeza.wholefoodsmarket.core.common.WFMConstants;

/**
 * The comments of the recipe whose id is the extra {@link WFMConstants#COMMENT_ACTIVITY_RECIPE_DO},
 * on a screen of their own; the result tells the caller the comments may have changed.
 */
public class WFMCommentsListActivity extends WFMSubActivity {

    @Override
    protected int getContainerId() {
        return R.id.commentsListContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments_list_layout);
        setResult(RESULT_OK);
        if (savedInstanceState == null) {
            showFragment(WFMRecipeViewCommentsFragment.newInstance(
                    getIntent().getStringExtra(WFMConstants.COMMENT_ACTIVITY_RECIPE_DO)),
                    WFMRecipeViewCommentsFragment.class.getName());
        }
    }
}
