package com.landeza.wholefoodsmarket.stores.common;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainManager;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainUserRecordVO;
import com.landeza.wholefoodsmarket.core.utilities.WFMBarcodeGenerator;
import com.landeza.wholefoodsmarket.stores.R;

/**
 * In this activity we display the WFM cross promotion - AKA the coupon!
 */
public class WFMCouponViewerActivity extends FragmentActivity {

	private static final String TAG = WFMCouponViewerActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//if I'm in portrait mode, then I need to die!
		if(getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_PORTRAIT) {
			// Only landscape shows the coupon. Opening in portrait closes straight away and sets
			// no views.
			finish();
			return;
		}

		//we're in LM, setup all the views
		setContentView(R.layout.coupon_viewer_layout);

		//Get reference to the ImageView, we need this to display the barcode
		ImageView imageView = (ImageView) this.findViewById(R.id.coupon_viewer_iv);

		// A barcode failure is only logged. The ImageView then keeps whatever the layout gives it,
		// and the affinity number below is still filled in.
		try {
			//get a reference to the coupon bar code
			WFMBarcodeGenerator barcodeGenerator = WFMBarcodeGenerator.getInstance(this);
			Drawable couponBarcodeDrawable = barcodeGenerator.getUserBarcode();
			imageView.setImageDrawable(couponBarcodeDrawable);
		} catch (WriterException ex) {
			Log.e(TAG, "Unable to get bar code!");
			ex.printStackTrace();
		}

		WFMJanRainUserRecordVO janRainUserRecordVO = WFMJanRainManager.getJanRainUserRecordVO();
		// Without a signed-in user the affinity number view keeps its layout text, but the
		// barcode, if it loaded, stays on screen.
		if (janRainUserRecordVO == null) {
			Log.e(TAG, "Cannot get reference to WFMJanRainUserRecordVO, user is NOT signed in.  Aborting!");
			return;
		}

		//The affinity number of the signed in user is displayed below the bar code
		String jid = janRainUserRecordVO.getJid();
		String affinityNumberStr = WFMPreferencesUtils.getInstance(this).getAffinityNumber(jid);
		String formattedAffinityNum = WFMUtils.formatAffinyNumber(affinityNumberStr);

		TextView affinityNumTextView = (TextView) this.findViewById(R.id.coupon_affinity_number_tv);
		affinityNumTextView.setText(formattedAffinityNum);
	}

	/*
		Disable the back button in this activity, we only want the user to go back by rotating to portrait mode!
	  */
	@Override
	public void onBackPressed() {
		//this effectively disables the back button when this activity is displayed.
	}

	/**
	 * Any configuration change delivered here closes the activity, not just a return to portrait.
	 * This and the rotation are the only ways out, since back is disabled.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		//We have automatically switched back to Portrait Mode, lets die quietly back to our caller!
		finish();
	}
}
