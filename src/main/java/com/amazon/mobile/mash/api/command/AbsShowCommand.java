/*
 * Holds the title, cancel label and button labels that the dialog-showing commands share.
 * Subclasses fill them by parsing array or object parameters and read them back to build the
 * dialog.
 */
package com.amazon.mobile.mash.api.command;

import com.amazon.mobile.mash.api.Command;
import com.amazon.mobile.mash.api.PluginArrayAdapter;
import com.amazon.mobile.mash.api.PluginObjectAdapter;

/**
 * Base of the commands that show a native dialog with a title, buttons and a cancel button.
 */
public abstract class AbsShowCommand extends Command
        implements PluginArrayAdapter, PluginObjectAdapter {
    private String mTitle;
    private String mCancelButtonTitle;
    /**
     * Starts empty and is never null, because the setter swaps a null argument for an empty array.
     */
    private String[] mButtonTitles = new String[0];

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(final String title) {
        mTitle = title;
    }

    public String getCancelButtonTitle() {
        return mCancelButtonTitle;
    }

    public void setCancelButtonTitle(final String cancelButtonTitle) {
        mCancelButtonTitle = cancelButtonTitle;
    }

    /** @return the button labels; empty, never null, when there are none */
    public String[] getButtonTitles() {
        return mButtonTitles;
    }

    public void setButtonTitles(final String[] buttonTitles) {
        // Callers may pass null to clear the buttons; getButtonTitles then returns an empty array.
        mButtonTitles = buttonTitles == null ? new String[0] : buttonTitles;
    }
}
