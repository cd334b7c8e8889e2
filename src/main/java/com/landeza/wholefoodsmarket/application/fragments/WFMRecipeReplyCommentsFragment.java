/*
 * Shows one a_2 object passed in with a recipe id, and lets a signed-in user post text in reply to
 * it. newInstance puts both values into the arguments. onCreateView inflates the layout and reads
 * them back into mRecipeId and a local. populateView fills the text views and wires the reply
 * button, and the keyboard's done action reuses that button's handler.
 */
package com.landeza.wholefoodsmarket.application.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.common.WFMRecipeUtils;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;

import java.util.Date;

/**
 * WFMRecipeReplyCommentsFragment class shows a single Recipe comment and lets the user reply to it.
 * 
 */
public class WFMRecipeReplyCommentsFragment extends WFMBaseFragment {

	/**
	 * Set from the arguments in onCreateView and read when the reply button is clicked.
	 */
	String mRecipeId;

    View   mFragmentView;

	/**
	 * TAG used for logging error or info.
	 */
	final static String TAG = WFMRecipeReplyCommentsFragment.class.getName();

	/**
	 * Both values travel in the arguments so they survive fragment recreation. The keys here must
	 * match the ones onCreateView reads.
	 */
	public static WFMRecipeReplyCommentsFragment newInstance(com.solderex.sdk.b.r.a_2 comment, String recipeId) {
		final WFMRecipeReplyCommentsFragment recipeViewCommentsFragment = new WFMRecipeReplyCommentsFragment();
		final Bundle args = new Bundle();
		args.putSerializable("RECIPE_COMMENT_BUNDLE", comment);
		args.putString("RECIPEID", recipeId);
		recipeViewCommentsFragment.setArguments(args);
		return recipeViewCommentsFragment;
	}


    /**
     * Needs mFragmentView already inflated. Each text view is set only when its value is non-null
     * and, for strings, non-empty, so a missing value leaves the layout's own text in place.
     */
    private void populateView(final com.solderex.sdk.b.r.a_2 recipeComment ){
        // Get view references

        TextView tvUserName = (TextView) mFragmentView.findViewById(R.id.tvUserName);
        TextView tvComemntDate = (TextView) mFragmentView.findViewById(R.id.tvCommentDate);
        final Button btnReplyComment = (Button) mFragmentView.findViewById(R.id.btnReplyComment);
        TextView tvComment = (TextView) mFragmentView.findViewById(R.id.tvCommentText);
        EditText etRecipeComment = (EditText) mFragmentView.findViewById(R.id.etRecipeComment);

        etRecipeComment.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the keyboard calls the reply button's click handler, so both paths run
                // the same checks.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnReplyComment.performClick();
                    return true;
                }
                return false;
            }
        });

        // Set the UI values
        String displayAlias = recipeComment.c().E();

        if (!(null == displayAlias || displayAlias.isEmpty())) {
            tvUserName.setText(displayAlias);
        }
        Date createdAt = recipeComment.d();

        if (createdAt != null) {
            tvComemntDate.setText(WFMRecipeUtils.getCustomDateWithTimezone(createdAt));
        }

        String comment = recipeComment.e();

        if (!(null == comment || comment.isEmpty())) {
            tvComment.setText(comment);
        }

        // Set the click handlers
        btnReplyComment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {

                String comment = null;
                // When no user is signed in, the click does nothing.
                if (UserTable.getInstance().isUserSignedInSync()) {

                    // Get the comment text
                    final EditText etRecipeComment = (EditText) mFragmentView.findViewById(R.id.etRecipeComment);
                    if (etRecipeComment != null && etRecipeComment.getText() != null &&
                            etRecipeComment.getText().toString().trim().length() > 0) {
                        comment = etRecipeComment.getText().toString();

                        String parentCommentId = recipeComment.a().a();
                        // The post goes through WFMRecipeUtils with this fragment, the parent id
                        // read from the a_2 object, and the a_2 object itself. If the recipe id or
                        // the parent id is null, a failure toast is shown instead.
                        if(mRecipeId != null && parentCommentId != null && comment != null) {
                            WFMRecipeUtils.postReplyComment(WFMRecipeReplyCommentsFragment.this,parentCommentId,null, mRecipeId, comment,recipeComment);
                        }
                        else {
                            Toast.makeText(getActivity(), "Failed to Reply", Toast.LENGTH_SHORT).show();
                        }

                        // The box is cleared and the keyboard hidden after either outcome. Hiding
                        // needs the focused view's window token, so nothing is hidden when no view
                        // has focus.
                        if (null != comment) {

                            // Clear the comment text and dismiss the keyboard
                            etRecipeComment.setText("");

                            View view = ((Activity) WFMRecipeReplyCommentsFragment.this.getActivity()).getCurrentFocus();
                           if (null != view) {
                                InputMethodManager imm = (InputMethodManager) WFMRecipeReplyCommentsFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        }
                    }
                }
            }
        });
    }


    @Override
	public View onCreateView(
			final LayoutInflater inflater,
			final ViewGroup container,
			final Bundle savedInstanceState) {

		// A previously created view is removed from its old parent before a new one replaces it.
		if (mFragmentView != null) {
			final ViewGroup parent = (ViewGroup) mFragmentView.getParent();
			if (parent != null) {
				parent.removeView(mFragmentView);
			}
		}
		// Only InflateException is caught. When it is caught, the method returns whatever
		// mFragmentView held before, which is null on a first call.
		try {
			mFragmentView = inflater.inflate(
					R.layout.fragment_recipe_detail_comment_reply, container,
					false);
            Bundle args = getArguments();
            if(args != null) {
                com.solderex.sdk.b.r.a_2 recipeComment = (com.solderex.sdk.b.r.a_2) args
                        .getSerializable("RECIPE_COMMENT_BUNDLE");
                mRecipeId = args.getString("RECIPEID");
                if(recipeComment != null) {
                    populateView(recipeComment);
                }
            }
		} catch (InflateException inflaterException) {
			Log.e(TAG, "Error in inflating mWFMRecipeViewCommentsFragmentView",
					inflaterException);

		}

		return mFragmentView;


	}

}
