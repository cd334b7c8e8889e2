/*
 * Shows an error dialog for a failed sign-on that the user cannot cancel, and reports the OK click
 * to the host context through the Listener that host implements. onAttach captures the listener
 * before onCreateDialog builds the dialog.
 */
package com.landeza.wholefoodsmarket.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.util.ProxyAlertDialogBuilder;

public class SsoFailedDialogFragment extends DialogFragment {


    public interface Listener {

        void onSsoFailedDialogClick(DialogFragment dialog);
    }


    /**
     * Null until onAttach runs, so the click handler relies on the fragment being attached.
     */
    Listener listener;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        try {
            listener = (Listener)ctx;
        } catch (ClassCastException e) {
            // Rethrows with a message naming the host that lacks the interface, so attaching to
            // the wrong context fails at once and not on the first click.
            throw new ClassCastException(getActivity().toString()
                    + " must implement SsoFailedDialogFragment.Listener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        ProxyAlertDialogBuilder builder = new ProxyAlertDialogBuilder(getActivity());
        builder.setTitle(R.string.error_dialog_sso_failed_header)
                .setMessage(R.string.error_dialog_sso_failed_body)
                .setCancelable(false)
                // Add action buttons
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Send the positive button event back to the host activity
                        listener.onSsoFailedDialogClick(SsoFailedDialogFragment.this);
                    }
                });

        // The fragment's own flag is set as well, because DialogFragment applies its own
        // cancelable setting to the dialog.
        setCancelable(false);
        Dialog dialog = builder.create();

        return dialog;
    }
}
