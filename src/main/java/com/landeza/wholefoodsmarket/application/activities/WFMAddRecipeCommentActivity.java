/*
 * Shows an optional "@owner" line and takes the typed comment. On Post, it returns the comment to
 * the caller inside the very intent that started this screen, so every extra the caller sent comes
 * back with the text added. The caller, not this screen, posts the comment.
 */
package com.landeza.wholefoodsmarket.application.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.core.common.WFMConstants;

/**
 * Writes a comment on the recipe whose id is the extra
 * {@link WFMConstants#COMMENT_ACTIVITY_RECIPE_DO}; with {@link WFMConstants#IS_COMMENT_REPLY} it
 * answers the comment of the extra {@link WFMConstants#COMMENT_ACTIVITY_COMMENT_DO_ID}, written by
 * {@link WFMConstants#COMMENT_OWNER}. Post hands the text back as the result
 * ({@link #EXTRA_COMMENT_TEXT}, with the extras it was given), for the comments screen to post.
 */
public class WFMAddRecipeCommentActivity extends AppCompatActivity {

    public static final String EXTRA_COMMENT_TEXT = "COMMENT_TEXT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_recipe_comment_layout);
        TextView replyTo = (TextView) findViewById(R.id.addCommentReplyToTV);
        String owner = getIntent().getStringExtra(WFMConstants.COMMENT_OWNER);
        // The "@owner" line shows only for a reply whose owner extra is present; a reply without
        // an owner gets no line, just like a plain comment.
        if (getIntent().getBooleanExtra(WFMConstants.IS_COMMENT_REPLY, false) && owner != null) {
            replyTo.setText("@" + owner);
        } else {
            replyTo.setVisibility(View.GONE);
        }
        final EditText commentText = (EditText) findViewById(R.id.addCommentET);
        Button post = (Button) findViewById(R.id.addCommentPostBtn);
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = commentText.getText().toString().trim();
                // The text is trimmed first, so "   " counts as empty: the field shows the error
                // and the screen stays open with no result set.
                if (TextUtils.isEmpty(text)) {
                    commentText.setError(getString(R.string.older_comment_empty));
                    return;
                }
                // getIntent() is the starting intent itself, so the result carries the recipe id,
                // comment id and owner the caller gave, plus the text.
                setResult(RESULT_OK, getIntent().putExtra(EXTRA_COMMENT_TEXT, text));
                finish();
            }
        });
    }
}
