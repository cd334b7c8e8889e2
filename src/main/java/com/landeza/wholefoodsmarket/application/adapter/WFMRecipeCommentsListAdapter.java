/*
 * Binds a list of comment objects to rows that show an owner label, a date, the comment text, a
 * reply button and a flag button. getView fills a recycled row through a view holder. It appends "
 * @" and a second label when the comment's s() matches a comment in the same list, and it wires
 * the reply and flag buttons. The flag button runs a network check, then a sign-in check, and only
 * then calls openCommentFlagAlert. That dialog's confirm button turns the button orange and hands
 * the comment's a() and the recipe id to the data manager. The context is cast to WFMMainActivity
 * in several places, so the adapter must be built with that activity as its context.
 */
package com.landeza.wholefoodsmarket.application.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.activities.WFMAddRecipeCommentActivity;
import com.landeza.wholefoodsmarket.application.activities.WFMCommentsListActivity;
import com.landeza.wholefoodsmarket.application.activities.WFMMainActivity;
import com.landeza.wholefoodsmarket.application.common.WFMRecipeUtils;
import com.landeza.wholefoodsmarket.application.datamanager.WFMRecipeDataManager;
import com.landeza.wholefoodsmarket.core.common.WFMConstants;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * <p>
 * WFMRecipeCommentsListAdapter is the adapter used for binding data to UI
 */
public class WFMRecipeCommentsListAdapter extends ArrayAdapter<com.solderex.sdk.b.r.a_2> {

    // Logger Tag
    private static final String TAG = WFMRecipeCommentsListAdapter.class.getName();

    // Recipe Id
    final String mRecipeId;
    // ArrayList For Recipe Comments
    private final ArrayList<com.solderex.sdk.b.r.a_2> mCommentsList;
    // Offline Listener To Call In Case Of Network Loss
    WFMRecipeFlagOfflineListener mOfflineListener;

    /**
     * WFMRecipeCommentsListAdapter Constructor
     */
    public WFMRecipeCommentsListAdapter(Context context, WFMRecipeFlagOfflineListener listener,
                                        ArrayList<com.solderex.sdk.b.r.a_2> commentsList, String recipeId) {
        // The same list object goes to ArrayAdapter and into mCommentsList, so getCount, getItem
        // and getView see any change that ArrayAdapter's add or remove makes to it.
        super(context, R.layout.listitem_recipe_comment, commentsList);
        mCommentsList = commentsList;
        mRecipeId = recipeId;
        mOfflineListener = listener;
    }

    /**
     * The listener told when a comment cannot be flagged for want of a network.
     */
    public void setFlagOfflineListener(WFMRecipeFlagOfflineListener listener) {
        mOfflineListener = listener;
    }

    /**
     * Returns the name of the owner of the given comment, or an empty string if it is not in the list
     */
    private String getCommentOwner(com.solderex.sdk.b.r.b_2 ownerUserCommentDO) {
        // Starts empty so that, when no comment in the list matches, the caller gets "" and
        // getView leaves off the @ suffix.
        String commentOwner = "";
        for (com.solderex.sdk.b.r.a_2 comment : mCommentsList) {
            // This is a linear scan that stops at the first match, so with duplicates the earliest
            // comment in the list wins; binding n rows that all have replies costs up to n×n
            // comparisons.
            if (comment.b().b().compareTo(ownerUserCommentDO.b()) == 0) {
                commentOwner = comment.c().E();
                break;
            }
        }
        return commentOwner;
    }

    /**
     * Display dialog to confirm flagging the comment
     */
    final void openCommentFlagAlert(final View commentItemView, final com.solderex.sdk.b.r.a_2 commentDO) {
        String title, message, removeFlagText, keepFlagText;

        // All four strings are read from resources each time the dialog opens; removeFlagText
        // labels the confirming button and keepFlagText labels the one that does nothing.
        title = getContext().getResources().getString(R.string.flagCommentTitle);
        message = getContext().getResources().getString(R.string.reportCommentConfirmation);
        removeFlagText = getContext().getResources().getString(R.string.flagCommentConfirmed);
        keepFlagText = getContext().getResources().getString(R.string.flagCommentCanceled);

        // The cast requires the adapter's context to be a WFMMainActivity; any other context
        // throws ClassCastException here.
        WFMRecipeUtils.showAlertDialog((WFMMainActivity) getContext(), title, message,
                removeFlagText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getView passes the clicked flag button as commentItemView, so the orange
                        // icon appears on that button before the data manager call is made.
                        commentItemView.setBackgroundResource(R.drawable.recipedetail_comment_orange_flag);

                        // The adapter's own list is not changed here: the button shows orange now,
                        // but a later getView draws it again from the comment's n().
                        WFMRecipeDataManager.getInstance(getContext()).flagComment(commentDO.a(), mRecipeId);
                    }
                }, keepFlagText, new DialogInterface.OnClickListener() {
                    // Cancelling leaves the button grey and enabled.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}

                });
    }

    /**
     * @see android.widget.ArrayAdapter#getCount()
     */
    @Override
    public int getCount() {
        // Counts mCommentsList directly; it is the same list that ArrayAdapter holds, so both
        // counts agree.
        return mCommentsList.size();
    }

    /**
     * @see android.widget.ArrayAdapter#getItem(int)
     */
    @Override
    public com.solderex.sdk.b.r.a_2 getItem(int position) {
        // There is no bounds check, so a position outside 0..size-1 throws
        // IndexOutOfBoundsException.
        return mCommentsList.get(position);
    }

    /**
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final com.solderex.sdk.b.r.a_2 commentDO;
        WFMRecipeCommentViewHolder viewHolder;

        // A new row is inflated only when the list has no view to recycle; the holder stored as
        // its tag saves the five findViewById lookups on every later bind.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.listitem_recipe_comment, null);

            // Setup viewHolder for cell
            viewHolder = new WFMRecipeCommentViewHolder();
            viewHolder.userNameView = (TextView) convertView.findViewById(R.id.tvUserName);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.tvCommentDate);
            viewHolder.replyButton = (Button) convertView.findViewById(R.id.btnReply);
            viewHolder.flagButton = (Button) convertView.findViewById(R.id.btnFlag);
            viewHolder.commentTextView = (TextView) convertView.findViewById(R.id.tvCommentText);

            convertView.setTag(viewHolder);
        }

        // Read after either branch, so fresh and recycled rows are handled alike; a recycled view
        // must come from this adapter's layout or the cast fails.
        viewHolder = (WFMRecipeCommentViewHolder) convertView.getTag();

        commentDO = mCommentsList.get(position);
        // commentOwner starts as c().E() of this comment and may gain a reply suffix below.
        String commentOwner = commentDO.c().E();
        com.solderex.sdk.b.r.b_2 ownerUserCommentDO = commentDO.s();

        // Visibility is set back to VISIBLE on every bind because a recycled row may have had the
        // button hidden by the reply case further down.
        if (viewHolder.replyButton != null) {
            viewHolder.replyButton.setVisibility(View.VISIBLE);
            viewHolder.replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The intent carries the recipe id, the comment's a() and the label from
                    // c().E(), plus flags marking it as a reply that should not repopulate the
                    // list; request code 1 is passed with it to startSubActivityForResult.
                    Intent addCommentIntent = new Intent(getContext(), WFMAddRecipeCommentActivity.class);
                    addCommentIntent.putExtra(WFMConstants.COMMENT_ACTIVITY_RECIPE_DO, mRecipeId);
                    addCommentIntent.putExtra(WFMConstants.COMMENT_ACTIVITY_COMMENT_DO_ID, commentDO.a());
                    addCommentIntent.putExtra(WFMConstants.COMMENTS_LIST_POPULATE_LIST, false);
                    addCommentIntent.putExtra(WFMConstants.IS_COMMENT_REPLY, true);
                    addCommentIntent.putExtra(WFMConstants.COMMENT_OWNER, commentDO.c().E());
                    ((WFMMainActivity) getContext()).getLeftActivityUtils().startSubActivityForResult(WFMCommentsListActivity.class, addCommentIntent, 1);
                }
            });
        }

        // Set default color for item's background
        convertView.setBackgroundResource(0);

        // In case if comment has a reply
        if (ownerUserCommentDO != null) {
            // Example: a comment labelled "Y" whose s() matches a comment labelled "X" shows "Y
            // @X" and hides the reply button; with no match the label stays "Y" and the button
            // stays visible.
            String replyOwner = getCommentOwner(ownerUserCommentDO);

            if (!replyOwner.isEmpty()) {
                commentOwner += " @"+replyOwner;
                if (viewHolder.replyButton != null) {
                    viewHolder.replyButton.setVisibility(View.GONE);
                }
            }
        }

        // Set user name
        if (commentOwner != null && !commentOwner.isEmpty()) {
            viewHolder.userNameView.setText(commentOwner);
        }

        // Set date
        Date date = commentDO.d();
        if (date != null) {
            String timeStamp = WFMRecipeUtils.getCustomSingleDigitTimeWithTimezone(date);
            viewHolder.dateView.setText(timeStamp);
        }

        // Set text
        String comment = commentDO.e();
        if (comment != null && !comment.isEmpty()) {
            viewHolder.commentTextView.setText(comment);
        }

        // The flag state is chosen again on every bind. When n() is non-null and its c() is true,
        // the button is orange and disabled; otherwise it is grey, enabled and given a new click
        // listener.
        com.solderex.sdk.b.m.a_2 flagDO = commentDO.n();
        if ((flagDO != null) && flagDO.c()) {
            viewHolder.flagButton.setBackgroundResource(R.drawable.recipedetail_comment_orange_flag);
            // A disabled button may still hold a listener from an earlier bind of a recycled row,
            // but a disabled button receives no clicks.
            viewHolder.flagButton.setEnabled(false);
        }
        else {
            viewHolder.flagButton.setBackgroundResource(R.drawable.recipedetail_comment_grey_flag);
            viewHolder.flagButton.setEnabled(true);
            viewHolder.flagButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Show flag confirmation dialog
                    if (!WFMUtils.isNetworkAvailable(getContext())) {
                        // The checks run in order: with no network the offline dialog shows and
                        // the click stops, then a signed-out user gets the sign-in prompt and the
                        // click stops. Only a connected, signed-in user reaches the confirmation
                        // dialog.
                        WFMUtils.showNetworkErrorDialog(WFMConstants.RECIPE_FLAG_COMMENT_OFFLINE_TAG, getContext(),
                                ((WFMMainActivity) getContext()).getRecipeDetailFragmentManager());
                        return;
                    } else if (!WFMJanRainUtil.isUserSignedIn()) {  // check if user is signed in to allow flag
                        WFMRecipeUtils.confirmUserSignIn((WFMMainActivity) getContext(),
                                ((WFMMainActivity) getContext()).getRecipeDetailFragmentManager());
                        return;
                    }
                    // arg0 is this flag button, so the confirm action recolours the button itself.
                    openCommentFlagAlert(arg0, commentDO);

                }
            });
        }

        return convertView;
    }

    /**
     * WFMRecipeCommentViewHolder - Class ViewHolder
     */
    static class WFMRecipeCommentViewHolder {
        TextView userNameView;
        TextView dateView;
        Button replyButton;
        Button flagButton;
        TextView commentTextView;
    }

    /*
         * Interface: When No Connectivity Triggered
         */
    public interface WFMRecipeFlagOfflineListener {
        void showOfflineAlert();
    }
}
