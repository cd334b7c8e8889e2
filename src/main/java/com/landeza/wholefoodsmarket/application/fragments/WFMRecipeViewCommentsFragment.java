/*
 * Shows the list that retrieveCommentsForRecipe returns for the recipe id in the arguments, and
 * lets a signed-in user add an entry. onCreateView inflates the layout and finds the list view.
 * onActivityCreated then wires the input box and the add button on that view, and onResume reloads
 * the list through an asynchronous listener. Signed-out users are sent to sign in instead. The
 * fragment is also the adapter's offline listener and answers it with a network error dialog.
 */
package com.landeza.wholefoodsmarket.application.fragments;

import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.adapter.WFMRecipeCommentsListAdapter;
import com.landeza.wholefoodsmarket.application.common.WFMRecipeUtils;
import com.landeza.wholefoodsmarket.application.datamanager.WFMRecipeDataManager;
import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsTracker;
import com.landeza.wholefoodsmarket.core.analytics.WFMScreenMetaData;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import com.landeza.wholefoodsmarket.core.pluck.WFMPluckManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import com.landeza.wholefoodsmarket.core.pluck.PluckErrorResponse;
import com.landeza.wholefoodsmarket.core.pluck.PluckPagination;
import com.landeza.wholefoodsmarket.core.pluck.PluckRetrieveCommentsArrayListener;

/**
 * WFMRecipeViewCommentsFragment class displays the list of Recipe comments.
 * 
 */
public class WFMRecipeViewCommentsFragment extends WFMBaseFragment implements WFMRecipeCommentsListAdapter.WFMRecipeFlagOfflineListener{

	/**
	 * Comments list view.
	 */
	ListView						mCommentsView;

	/**
	 * Adapter.
	 */
	WFMRecipeCommentsListAdapter	mListAdapter;
	public static String COMMENT_POST_COMPLETE = "COMMENT_POST_COMPLETE";
	public static String COMMENT_POST_SUCCESS = "Success";
	/**
	 * TAG used for logging error or info.
	 */
	final static String TAG = WFMRecipeViewCommentsFragment.class.getName();
	
    View   mWFMRecipeViewCommentsFragmentView;

    LocalBroadcastManager mLocalBroadcastManager;

	/**
	 * Delegates to WFMRecipeUtils, passing the child fragment manager for anything it shows.
	 */
	final void launchSignInFragment() {
		WFMRecipeUtils.confirmUserSignIn(this.getActivity(), this.getChildFragmentManager());
	}

	/**
	 * Only the recipe id is stored. updateCommentsList, onStart and the add handler all read it
	 * back under the same key.
	 */
	public static WFMRecipeViewCommentsFragment newInstance(final String recipeId) {
		final WFMRecipeViewCommentsFragment recipeViewCommentsFragment = new WFMRecipeViewCommentsFragment();
		final Bundle args = new Bundle();
		args.putString("RECIPEID", recipeId);
		recipeViewCommentsFragment.setArguments(args);
		return recipeViewCommentsFragment;
	}

	/**
	 * Requests the list with the stored token, the recipe id and the arguments 0 and 20. Nothing
	 * is requested when the id is null. The list view is updated only inside the callback.
	 */
	final void updateCommentsList() {
		final WFMPluckManager pluckManager = WFMPluckManager.getInstance();
		
		final String recipeID = this.getArguments().getString("RECIPEID");
		if (recipeID != null) {
			pluckManager.retrieveCommentsForRecipe(WFMPreferencesUtils.getInstance(this.getActivity()).getPluckToken(),
					recipeID, 0, 20, new PluckRetrieveCommentsArrayListener() {

						@Override
						public void onSuccess(final List<com.solderex.sdk.b.r.a_2> commentsArray,
								final PluckPagination pagination) {
							// A non-empty result gets a new adapter over a copy of the list, so
							// the caller's list is left untouched. An empty or null result hides
							// the list view.
							if (null != commentsArray && !commentsArray.isEmpty()) {
								
								mCommentsView.setVisibility(View.VISIBLE);
								if (commentsArray != null) {
									mListAdapter = new WFMRecipeCommentsListAdapter(
                                            WFMRecipeViewCommentsFragment.this.getActivity(), WFMRecipeViewCommentsFragment.this, new ArrayList<com.solderex.sdk.b.r.a_2>(commentsArray), recipeID);

									// Registering this fragment is what lets the adapter call
									// showOfflineAlert.
									mListAdapter.setFlagOfflineListener(WFMRecipeViewCommentsFragment.this);
									mCommentsView.setAdapter(mListAdapter);
									// Lets focusable views inside the rows take focus, which a
									// ListView does not allow by default.
									mCommentsView.setItemsCanFocus(true);
								}
							} else {
								// Hide the comments since there are none.
								mCommentsView.setVisibility(View.GONE);
							}
							
							
						}

						@Override
						public void onFailure(final PluckErrorResponse errorResponse) {
							// A failure is only logged, so the list keeps whatever it showed
							// before.
							if (null != errorResponse) {
								Log.e(TAG, "updateCommentsList: Failed to Retrieve comments");
							}
						}
					});
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// This callback runs after onCreateView, so the view field is already set when the
		// listeners below are attached.
		super.onActivityCreated(savedInstanceState);
		
		mWFMRecipeViewCommentsFragmentView.findViewById(R.id.etRecipeComment).setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The add button is visible only while the input box has focus.
				if(hasFocus){
					
					mWFMRecipeViewCommentsFragmentView.findViewById(R.id.btnAddComment).setVisibility(View.VISIBLE);
				} else {
					
					mWFMRecipeViewCommentsFragmentView.findViewById(R.id.btnAddComment).setVisibility(View.GONE);
				}
				
			}
		});
		
		mWFMRecipeViewCommentsFragmentView.findViewById(R.id.btnAddComment).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String comment = null;
				
				// Signed-in users post; everyone else is sent to sign in.
				if (UserTable.getInstance().isUserSignedInSync()) {
					
					final Bundle args = WFMRecipeViewCommentsFragment.this.getArguments();
					String recipeID = args.getString("RECIPEID");
					
					EditText etRecipeComment = (EditText) mWFMRecipeViewCommentsFragmentView.findViewById(R.id.etRecipeComment);
					
					// Text made only of spaces is ignored without a message. The untrimmed text is
					// posted, and the list view is passed to the helper along with it.
					if (etRecipeComment != null
							&& etRecipeComment.getText() != null
							&& etRecipeComment.getText().toString().trim().length() > 0) {
						comment = etRecipeComment.getText().toString();

						if (args != null) {

							if (recipeID != null && comment != null) {
								WFMRecipeUtils.postComment(WFMRecipeViewCommentsFragment.this,null,null, recipeID, comment,WFMRecipeViewCommentsFragment.this.mCommentsView);
							} else {
                                // Reached when the arguments hold no recipe id.
                                Toast.makeText(getActivity(),
                                        "Failed to " + "Comment", Toast.LENGTH_SHORT).show();
							}
						}
					}
					
				} else {

					Log.d(TAG, "User is not signed in.");

					WFMRecipeViewCommentsFragment.this.launchSignInFragment();
				}

				
			}
		});
		
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
	}
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // A previously created view is detached from its parent before a new one replaces it.
        if (mWFMRecipeViewCommentsFragmentView != null) {

            final ViewGroup parent = (ViewGroup) mWFMRecipeViewCommentsFragmentView
                    .getParent();
            if (parent != null) {
                parent.removeView(mWFMRecipeViewCommentsFragmentView);
            }
        }
        try {
            mWFMRecipeViewCommentsFragmentView = inflater.inflate(R.layout.fragment_recipe_detail_comments, null);
           mCommentsView       = (ListView)this.mWFMRecipeViewCommentsFragmentView.findViewById(R.id.lvComment);

        } catch (final InflateException inflaterException) {
            // After a caught failure, the earlier view (or null on a first call) is returned, and
            // mCommentsView keeps its earlier value.
            Log.e(TAG, "Error in inflating mWFMRecipeViewCommentsFragmentView", inflaterException);

        }

        return mWFMRecipeViewCommentsFragmentView;
    }
	
    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back to this screen fetches the list again.
        updateCommentsList();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        final WFMScreenMetaData screenMetaData = new WFMScreenMetaData(
        		"Comments",
                "Recipes");
        screenMetaData.addSelectedStore();
        screenMetaData.addJanrainId();

        // The recipe title from the local data manager is added as content detail. If reading it
        // throws SQLException, the error is logged and the screen event is still pushed without
        // the title.
        final String recipeId =  this.getArguments().getString("RECIPEID");

        WFMRecipeDataManager recipeDataManager = WFMRecipeDataManager.getInstance(this
                .getActivity());
        try {

            screenMetaData.addContentDetail(recipeDataManager.getRecipeDetails(recipeId).title);
        } catch (SQLException recipeDetailsException) {

            Log.e(TAG, "Error reading Recipe");
        }


        WFMAnalyticsTracker
                .pushOpenScreenEvent(this.getActivity(), screenMetaData);
    }


    @Override
    public void showOfflineAlert() {
        // Answers the adapter's offline callback by showing the dialog through the child fragment
        // manager under its own tag.
        WFMUtils.showNetworkErrorDialog("FLAG_COMMENT_OFFLINE_ALERT",this.getActivity(),this.getChildFragmentManager());
    }
}
