/*
 * Builds the share popup once, in the constructor. Each entry becomes a centred text view in one
 * row, or in a column when the menu opens to the left, and is numbered in the order it was added.
 * show measures that layout and places the popup against its button by the chosen position. A tap
 * goes to whatever listener is set at that moment.
 */
package com.landeza.wholefoodsmarket.core.customviews;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landeza.wholefoodsmarket.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The share menu: a popup by the share button with one entry per way of sharing (email and text
 * message; with social sharing also Facebook, Twitter, Pinterest and My Fridge). A tapped entry
 * is reported with its id (e.g. {@code R.id.shareicon_email}) to the listener.
 */
public class WFMQuickAction {

    /** Where the popup opens, relative to the button it is shown at. */
    public static final int SHOW_BELOW = 0;
    public static final int SHOW_LEFT = 1;
    public static final int SHOW_ABOVE = 2;

    /** The ways of sharing. */
    public enum SHARE_ACTION {
        EMAIL, SMS, FACEBOOK, TWITTER, PINTEREST, MYFRIDGE
    }

    /** Told which entry was tapped: its position and its id. */
    public interface OnActionItemClickListener {
        void onItemClick(WFMQuickAction source, int pos, int actionId);
    }

    private final PopupWindow popupWindow;
    private final LinearLayout itemsLayout;
    private final List<WFMActionItem> actionItems = new ArrayList<>();
    /**
     * Holds one of the SHOW_ constants. show treats any other value like SHOW_BELOW.
     */
    private final int position;
    /**
     * Read at tap time, so it can be set after the menu is built; while it is null, taps do
     * nothing.
     */
    private OnActionItemClickListener onActionItemClickListener;

    /** A menu below its button, on the default background. */
    public WFMQuickAction(Context context, boolean socialSharing) {
        this(context, socialSharing, SHOW_BELOW, 0);
    }

    /**
     * @param position {@link #SHOW_BELOW}, {@link #SHOW_LEFT} or {@link #SHOW_ABOVE}
     * @param backgroundResId the popup's background drawable, or 0 for the default
     */
    public WFMQuickAction(Context context, boolean socialSharing, int position, int backgroundResId) {
        this.position = position;
        itemsLayout = new LinearLayout(context);
        // A menu that opens to the left of its button stacks its entries in a column; above and
        // below use a row.
        itemsLayout.setOrientation(position == SHOW_LEFT ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        if (backgroundResId != 0) {
            itemsLayout.setBackgroundResource(backgroundResId);
        }
        // Entries are added in a fixed order, which fixes their positions: email 0 and text
        // message 1, then with social sharing Facebook 2, Twitter 3, Pinterest 4 and My Fridge 5.
        addActionItem(context, SHARE_ACTION.EMAIL, R.string.core_share_email, R.id.shareicon_email);
        addActionItem(context, SHARE_ACTION.SMS, R.string.core_share_sms, R.id.shareicon_mobile);
        if (socialSharing) {
            addActionItem(context, SHARE_ACTION.FACEBOOK, R.string.core_share_facebook, R.id.shareicon_facebook);
            addActionItem(context, SHARE_ACTION.TWITTER, R.string.core_share_twitter, R.id.shareicon_twitter);
            addActionItem(context, SHARE_ACTION.PINTEREST, R.string.core_share_pinterest, R.id.shareicon_pinterest);
            addActionItem(context, SHARE_ACTION.MYFRIDGE, R.string.core_share_myfridge, R.id.shareicon_myfridge);
        }
        // Built after the entries are added, so the layout it wraps is complete. The last argument
        // makes the popup focusable.
        popupWindow = new PopupWindow(itemsLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
    }

    private void addActionItem(Context context, SHARE_ACTION action, int titleResId, final int actionId) {
        WFMActionItem item = new WFMActionItem(action, context.getString(titleResId), null);
        item.setActionId(actionId);
        // Read before the add, so it is the entry's index: the first entry gets 0, the second 1.
        final int pos = actionItems.size();
        actionItems.add(item);
        TextView entry = new TextView(context);
        entry.setId(actionId);
        entry.setText(item.getTitle());
        entry.setGravity(Gravity.CENTER);
        // Twelve density-independent pixels: a density of 2.0 gives 24 px and 1.5 gives 18 px.
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        entry.setPadding(padding, padding, padding, padding);
        entry.setOnClickListener(view -> {
            if (onActionItemClickListener != null) {
                onActionItemClickListener.onItemClick(WFMQuickAction.this, pos, actionId);
            }
        });
        itemsLayout.addView(entry);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        onActionItemClickListener = listener;
    }

    /** Opens the menu at the button. */
    public void show(View anchor) {
        // The popup is not on screen yet, so the layout is measured with no limit to get its
        // natural size for the offsets below.
        itemsLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = itemsLayout.getMeasuredWidth();
        int height = itemsLayout.getMeasuredHeight();
        if (position == SHOW_ABOVE) {
            // A drop-down starts at the button's bottom edge. Moving it up by the button's height
            // plus the popup's puts the popup's bottom at the button's top; a button of 48 and a
            // popup of 120 give -168.
            popupWindow.showAsDropDown(anchor, 0, -(anchor.getHeight() + height));
        } else if (position == SHOW_LEFT) {
            // Shifts the popup left by its own width so it ends where the button starts, and up by
            // the button's height so their tops line up.
            popupWindow.showAsDropDown(anchor, -width, -anchor.getHeight());
        } else {
            popupWindow.showAsDropDown(anchor);
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
