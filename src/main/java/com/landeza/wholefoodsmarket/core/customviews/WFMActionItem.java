package com.landeza.wholefoodsmarket.core.customviews;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Plain holder for one quick-action entry; it holds references to the icon and bitmap passed in
 * and does not copy them.
 */
public class WFMActionItem {

    private String title;
    private Drawable icon;
    private Bitmap thumb;
    /**
     * Only ever set through the constructor, so it stays null for items built with the no-argument
     * constructor.
     */
    private WFMQuickAction.SHARE_ACTION shareAction;
    //action id
    private int actionId = -1;

    //checked flag
    private boolean selected;

    //sticky
    private boolean sticky;

    /**
     * Leaves title, icon and share action null; callers fill them in through the setters, except
     * the share action, which has no setter.
     */
    public WFMActionItem() {
        this(null, null, null);
    }

    /**
     * Constructor
     *
     * @param shareAction Action
     * @param title       Action title
     * @param icon        {@link Drawable} action icon
     */
    public WFMActionItem(WFMQuickAction.SHARE_ACTION shareAction, String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
        this.shareAction = shareAction;
    }

    /**
     * Returns null for items built with the no-argument constructor.
     */
    public WFMQuickAction.SHARE_ACTION getAction() {
        return shareAction;
    }

    /**
     * Get action Icon
     *
     * @return {@link Drawable} action icon
     */
    public Drawable getIcon() {
        return this.icon;
    }

    /**
     * Get thumb
     *
     * @return thumb
     */
    public Bitmap getThumb() {
        return this.thumb;
    }

    /**
     * Get action title
     *
     * @return action title
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * Get action selection flag
     *
     * @return Action selection flag
     */
    public boolean isSelected() {
        return this.selected;
    }

    /**
     * False until setSticky(true) is called; this class only stores the flag.
     */
    public boolean isSticky() {
        return this.sticky;
    }

    /**
     * Set action id
     *
     * @param actionId Action id for this action
     */
    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    /**
     * Set action icon
     *
     * @param icon {@link Drawable} action icon
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * Set selection flag
     *
     * @param selected Flag to indicate the item is selected
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Set sticky status of button
     *
     * @param sticky true for sticky
     */
    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    /**
     * Set thumb
     *
     * @param thumb Thumb image
     */
    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }

    /**
     * Set action title
     *
     * @param title action title
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
