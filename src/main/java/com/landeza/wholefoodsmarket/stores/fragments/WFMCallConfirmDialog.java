/*
 * Asks the user to confirm calling the number passed in as the dialog's title. newInstance stores
 * that text in the arguments, which outlive a recreation of the fragment, and onCreateDialog reads
 * it back to build an alert. The positive button opens the dialer with the same text, and the
 * negative button dismisses the dialog.
 */
package com.landeza.wholefoodsmarket.stores.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

import com.landeza.wholefoodsmarket.stores.R;

public class WFMCallConfirmDialog extends DialogFragment {

	public static WFMCallConfirmDialog newInstance(String title) {
	    WFMCallConfirmDialog frag = new WFMCallConfirmDialog();
	    Bundle args = new Bundle();
	    // The key must match the one read in onCreateDialog; the text is used both as the title
	    // and as the number to dial.
	    args.putString("TITLE", title);
	    frag.setArguments(args);
	    return frag;
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Expects the fragment to have come from newInstance; a fragment built any other way has
        // no arguments bundle to read.
        String title = getArguments().getString("TITLE");
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setPositiveButton(R.string.call, new CallClickListener(this, title))
                .setNegativeButton(R.string.cancel, new CancelDialogClickListener(this))
                .create();
    }

    /**
     * Confirmed: opens the dialer with the number of the title.
     */
    private class CallClickListener implements DialogInterface.OnClickListener {
        private final WFMCallConfirmDialog mDialog;
        private final String mPhoneNumber;

        CallClickListener(WFMCallConfirmDialog dialog, String phoneNumber) {
            mDialog = dialog;
            mPhoneNumber = phoneNumber;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Uri.fromParts escapes the number as the tel scheme-specific part, so spaces, dashes
            // or parentheses from a formatted title do not break the URI; ACTION_DIAL only fills
            // in the dialer and places no call itself.
            mDialog.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", mPhoneNumber, null)));
        }
    }

    /**
     * Not confirmed: closes the dialog.
     */
    private class CancelDialogClickListener implements DialogInterface.OnClickListener {
        private final WFMCallConfirmDialog mDialog;

        CancelDialogClickListener(WFMCallConfirmDialog dialog) {
            mDialog = dialog;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Dismisses through the fragment rather than the DialogInterface, so the fragment
            // manager also drops the dialog fragment.
            mDialog.dismiss();
        }
    }
}
