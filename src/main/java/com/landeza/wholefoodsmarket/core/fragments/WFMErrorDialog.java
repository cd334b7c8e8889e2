/*
 * Dialog fragment that shows a title, a message and one OK button that dismisses it. newInstance
 * stores both texts in the fragment's arguments, which survive the fragment being recreated.
 * onCreateDialog reads them back under the same two keys each time the dialog is built.
 */
package com.landeza.wholefoodsmarket.core.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

import com.landeza.wholefoodsmarket.core.R;

public class WFMErrorDialog extends DialogFragment {
    public static final WFMErrorDialog newInstance(String title, String message) {
        WFMErrorDialog dialog = new WFMErrorDialog();

        // Supply message input as an argument.
        Bundle args = new Bundle();
        // These keys must match the ones read in onCreateDialog; a mismatched key reads back as
        // null and leaves that part of the dialog empty.
        args.putString("WFM_ERROR_DIALOG_TITLE", title);
        args.putString("ERROR_DIALOG_MESSAGE", message);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle instance) {
        // Build the dialog
        // Message and title to display are passed in as arguments.
        String errorToDisplay = getArguments().getString(
                "ERROR_DIALOG_MESSAGE");
        String title = getArguments().getString("WFM_ERROR_DIALOG_TITLE");
        return new AlertDialog.Builder(getActivity())
                .setMessage(errorToDisplay)
                .setTitle(title)
                .setPositiveButton(getString(R.string.ok),
                        new ErrorDialogOkListener(this)).create();
    }


    /**
     * OK closes the dialog.
     */
    static class ErrorDialogOkListener implements DialogInterface.OnClickListener {
        /**
         * Kept so the button can dismiss the fragment itself, and not just the AlertDialog it
         * wraps.
         */
        private final WFMErrorDialog dialog;

        ErrorDialogOkListener(WFMErrorDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // Allowing state loss lets the tap close the dialog even after the activity has saved
            // its state, where a plain dismiss would throw.
            dialog.dismissAllowingStateLoss();
        }
    }
}
