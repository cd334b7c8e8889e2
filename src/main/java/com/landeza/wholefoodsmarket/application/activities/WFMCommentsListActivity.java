/*
 * Hosts the recipe comments fragment in its container. For a reply, it opens the comment editor at
 * once with a copy of its own intent. The editor hands that intent back with the text added.
 * onActivityResult then passes the comment id, owner, recipe id and text, together with the
 * fragment currently in the container, to WFMRecipeUtils.postComment.
 */
package com.landeza.wholefoodsmarket.application.activities;

import android.content.Intent;
import android.os.Bundle;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.common.WFMRecipeUtils;
import com.landeza.wholefoodsmarket.application.fragments.WFMRecipeViewCommentsFragment;
import com.landeza.wholefoodsmarket.core.common.WFMConstants;

/**
 * The comments of the recipe whose id is the extra {@link WFMConstants#COMMENT_ACTIVITY_RECIPE_DO},
 * on a screen of their own; the result tells the caller the comments may have changed. With
 * {@link WFMConstants#IS_COMMENT_REPLY} it opens {@link WFMAddRecipeCommentActivity} on the
 * comment {@link WFMConstants#COMMENT_ACTIVITY_COMMENT_DO_ID} first and posts the reply written there.
 */
public class WFMCommentsListActivity extends WFMSubActivity {

    private static final int REPLY_REQUEST = 1;

    @Override
    protected int getContainerId() {
        return R.id.commentsListContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments_list_layout);
        // The result is set to OK before anything else, so leaving this screen by any path reports
        // OK to the caller.
        setResult(RESULT_OK);
        // After a restore the fragment manager brings the fragment back, so it is not added twice
        // and the editor is not reopened.
        if (savedInstanceState == null) {
            showFragment(WFMRecipeViewCommentsFragment.newInstance(
                    getIntent().getStringExtra(WFMConstants.COMMENT_ACTIVITY_RECIPE_DO)),
                    WFMRecipeViewCommentsFragment.class.getName());
            if (getIntent().getBooleanExtra(WFMConstants.IS_COMMENT_REPLY, false)) {
                // new Intent(getIntent()) keeps all extras and setClass only changes the target,
                // so the editor gets the recipe id, comment id, owner and reply flag.
                startActivityForResult(new Intent(getIntent()).setClass(this, WFMAddRecipeCommentActivity.class),
                        REPLY_REQUEST);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor or a missing result intent posts nothing.
        if (requestCode == REPLY_REQUEST && resultCode == RESULT_OK && data != null) {
            WFMRecipeUtils.postComment(getSupportFragmentManager().findFragmentById(getContainerId()),
                    ((com.solderex.sdk.b.r.a_2.Key) data.getSerializableExtra(
                            WFMConstants.COMMENT_ACTIVITY_COMMENT_DO_ID)).a(),
                    data.getStringExtra(WFMConstants.COMMENT_OWNER),
                    data.getStringExtra(WFMConstants.COMMENT_ACTIVITY_RECIPE_DO),
                    data.getStringExtra(WFMAddRecipeCommentActivity.EXTRA_COMMENT_TEXT), null);
        }
    }
}
