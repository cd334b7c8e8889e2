/*
 * Shows a small, centered, untitled dialog from a fixed layout whose cancel view closes it.
 * onCreate stores the fragment in dialogFragment, which the fragment's own onClick dismisses
 * through; the cancel view gets a listener that dismisses the fragment directly. Size, position,
 * title removal and animation are all set on the dialog's window while the view is created.
 */
package com.landeza.wholefoodsmarket.stores.fragments;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.landeza.wholefoodsmarket.stores.R;

/**
 * SaveItemList Dialog Fragment
 */
public class WFMSaveItemListFragment extends DialogFragment implements OnClickListener {
	/**
	 * Set to this fragment in onCreate; onClick dismisses through it, so it must have run first.
	 */
	DialogFragment dialogFragment;

	/**
	 * Static factory method
	 * 
	 * @return instance of WFMSaveItemListFragment
	 */
	public static WFMSaveItemListFragment newInstance() {
		// Takes no arguments; the dialog's content comes only from its layout.
		return new WFMSaveItemListFragment();
	}

	/**
	 * Called when fragment is attached to its parent activity
	 */

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogFragment = this;
	}

	/**
	 * Called to get the view instance for this fragment
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_saveitemlist, container, false);
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		int DIALOG_HEIGHT = 150;
		int DIALOG_WIDTH = 200;
		WindowManager.LayoutParams params = getDialog().getWindow()
				.getAttributes();
		params.gravity = Gravity.CENTER;
		// WindowManager.LayoutParams sizes are in pixels, not dp, so the 150 by 200 dialog looks
		// smaller on denser screens.
		params.height = DIALOG_HEIGHT;
		params.width = DIALOG_WIDTH;

		// Works here because DialogFragment sets the returned view as the dialog's content only
		// after onCreateView returns.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setAttributes(params);
		// The style supplies the window's enter and exit animations.
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		View cancel = rootView.findViewById(R.id.canceldialog);
		// Dismissing the fragment, not only the dialog, also removes it from the fragment manager.
		cancel.setOnClickListener(new SaveItemCancelClickListener(this));
		return rootView;
	}

	@Override
	public void onClick(View v) {
		dialogFragment.dismiss();

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * Closes the dialog.
	 */
	private class SaveItemCancelClickListener implements OnClickListener {
		private final WFMSaveItemListFragment mFragment;

		SaveItemCancelClickListener(WFMSaveItemListFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onClick(View v) {
			mFragment.dismiss();
		}
	}
}
