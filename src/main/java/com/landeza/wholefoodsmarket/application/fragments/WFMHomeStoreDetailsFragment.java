/*
 * Builds the home-page card for one store: the saved home store if there is one, otherwise the
 * saved nearest store. onCreateView reads the tablet flag, inflates the layout, picks the store
 * from WFMPreferencesUtils and then calls updateStoreView, which fills in the name, address and
 * phone and attaches every click listener. Phone, directions and change-store taps each check the
 * network first and show an offline dialog when it is down. The set-home-store button has two
 * states: SetAsMyStoreListener saves the store, then swaps the button's listener to
 * ChangeStoreListener.
 */
package com.landeza.wholefoodsmarket.application.fragments;

import android.location.Location;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsTracker;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMStore;
import com.landeza.wholefoodsmarket.stores.common.WFMStoreUtils;
import com.landeza.wholefoodsmarket.stores.fragments.WFMCallConfirmDialog;
import com.landeza.wholefoodsmarket.stores.fragments.WFMStoreFragment;
import com.landeza.wholefoodsmarket.stores.fragments.WFMStoreDetailsFragment;

public class WFMHomeStoreDetailsFragment extends WFMBaseFragment {

	/**
	 * Read from a resource at the start of onCreateView, before updateStoreView uses it to choose
	 * the set-home-store button's visibility, text and background.
	 */
	boolean isTablet = false;
	
	/**
	 * Set in onCreateView from preferences, with the home store preferred over the nearest store.
	 * If neither is saved it stays null and updateStoreView is skipped. SetAsMyStoreListener saves
	 * this same object as the home store.
	 */
	WFMStore store;
	
	/**
	 * Kept across onCreateView calls, so the old instance is detached from its parent before a new
	 * layout is inflated into this field.
	 */
	private View storeDetailsView;
	
	/**
	 * Reached only from the phone click listeners, after they have confirmed network access. The
	 * raw number is formatted by WFMUtils before the dialog gets it, and the dialog is shown as a
	 * child fragment under a fixed tag.
	 */
	final void showCallConfirmDialog(final String string) {
		FragmentManager fm = getChildFragmentManager();
		WFMCallConfirmDialog dialog = WFMCallConfirmDialog.newInstance(WFMUtils.formatPhoneNumber(string));		
		dialog.show(fm, "CALCONFIRMDIALOG");
	}
	
	final void showMapWithDirections(final Double toLat, final Double toLan) {
		
		// The hosting activity must implement WFMStoreFragment.WFMStoreFragmentListener, or this
		// cast throws.
		Location lastKnownLocation = ((WFMStoreFragment.WFMStoreFragmentListener) getActivity()).getCurrentLocation();
		
		// Directions open only when the current location and both store coordinates are present. A
		// known location with a null coordinate does nothing at all and shows no toast.
		if(lastKnownLocation != null && toLat != null && toLan != null) {
			WFMUtils.showMapWithDirections(getActivity(), lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), toLat, toLan);
		}
		else if(lastKnownLocation == null) {
			Toast.makeText(getActivity(), "Unable to get current location, " +
					"please enable location services",
					Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Shows the details of the store, with its opening hours, over the home.
	 */
	final void showStoreHoursFragment(WFMStore store) {
		// A null store is a no-op. This matters because the hours listeners pass the saved home
		// store, which is null when the card shows only the nearest store.
		if (store != null) {
			showFrameInContentLayout(WFMStoreDetailsFragment.newInstance(store),
					WFMStoreDetailsFragment.class.getName());
		}
	}

	/*
	 * Updates store details view
	 */
	private void updateStoreView() {
		TextView address = (TextView) storeDetailsView.findViewById(R.id.tvStoreAddress);
		TextView address2 = (TextView) storeDetailsView.findViewById(R.id.tvStoreAddress2);
		TextView hours = (TextView) storeDetailsView.findViewById(R.id.txtStoreHours);
		TextView title = (TextView) storeDetailsView.findViewById(R.id.tvStoreName);
		
		ViewGroup sLayoutDirections = (ViewGroup) storeDetailsView.findViewById(R.id.storeAddressLayout);
		
		ImageView ivStoreHours = (ImageView) storeDetailsView.findViewById(R.id.ivStoreHours);
		ImageView ivPhone = (ImageView) storeDetailsView.findViewById(R.id.ivPhone);
		Button setHomeStore =  (Button) storeDetailsView.findViewById(R.id.btnSetHomeStore);
		// On phones the button is forced visible. On tablets its visibility is left as the layout
		// defines it.
		if(!isTablet ){
			setHomeStore.setVisibility(View.VISIBLE);
		}		
		TextView phoneNumberView = (TextView) storeDetailsView.findViewById(R.id.tvStorePhoneNumber);
		// Set phone
		String phone = store.getPhone();
		// With an empty phone the text view keeps its layout text and gets no listeners. Listeners
		// are attached only when the device reports telephony, and the text and the icon share the
		// same network-checked behaviour.
		if (!TextUtils.isEmpty(phone)) {
			phoneNumberView.setText(phone);
			if (WFMStoreUtils.isTelephonyEnabled(getActivity())) {			
				phoneNumberView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(WFMUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
							showCallConfirmDialog(phone);
						}
						else {
							WFMUtils.showNetworkErrorDialog("FIND_A_STORE_PHONE_OFFLINE_ALERT_FROM_MENU",
									getActivity().getApplicationContext(),
									getActivity().getSupportFragmentManager());
						}
					}
				});
				// on Phone Icon Click.
				ivPhone.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						if(WFMUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
							showCallConfirmDialog(phone);
						}
						else {
							WFMUtils.showNetworkErrorDialog("FIND_A_STORE_PHONE_OFFLINE_ALERT_FROM_MENU",
									getActivity().getApplicationContext(),
									getActivity().getSupportFragmentManager());
						}
					}
				});
			}
		}
		
		// Set Name
		if (title != null) {
			title.setText(store.getName());
		}
		// Set Address
		if (address != null) {
			address.setText(store.getAddress());
		}
		// Set city, state and zip
		if (address2 != null) {
			// Builds "city, state-code zip", skipping each empty part. For example, city "Austin",
			// a state and zip "78701" give "Austin, " plus getStateCode(state) plus " 78701". With
			// no city and no state the text starts with a space, as in " 78701".
			StringBuilder addressSb = new StringBuilder();
			
			String city = store.getCity();
			if (!TextUtils.isEmpty(city)) {
				addressSb.append(city).append(", ");
			}
			
			String state = store.getState();
			String zip = store.getZipchar();
			
			if (!TextUtils.isEmpty(state)) {
				addressSb.append(WFMStoreUtils.getStateCode(state));
			}
			
			if (!TextUtils.isEmpty(zip)) {
				addressSb.append(" ").append(zip);
			}
			
			address2.setText(addressSb.toString());
		}
		
		if(sLayoutDirections != null) {
			sLayoutDirections.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(WFMUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
						showMapWithDirections(store.getLatitude(), store.getLongitude());
					}
					else {
						WFMUtils.showNetworkErrorDialog("FIND_A_STORE_MAP_OFFLINE_ALERT_FROM_MENU",
								getActivity().getApplicationContext(),
								getActivity().getSupportFragmentManager());
					}
				}
			});
		}
		
			// Read once here and shared by both hours listeners and the button-state check below.
			// The hours taps therefore open the saved home store, not necessarily the store shown
			// on this card.
			WFMStore homeStore = WFMPreferencesUtils.getInstance(
					getActivity()).getHomeStore();
			
			if (hours != null) {
				hours.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						showStoreHoursFragment(homeStore);
					}
				});
				ivStoreHours.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showStoreHoursFragment(homeStore);
					}
				});
			}
		
		if(setHomeStore != null) {
			// The card counts as the home store only when the home-store flag is set and both TLCs
			// are non-null and equal ignoring case, so "abc" matches "ABC". Otherwise, and also
			// when no home store is saved, the button offers "set as my store".
			if (WFMPreferencesUtils.getInstance(getActivity()).isHomeStoreFlag()
					&& homeStore != null && store != null && store.getTlc() != null 
					&& homeStore.getTlc() != null && store.getTlc().equalsIgnoreCase(homeStore.getTlc())) {
				if(!isTablet){
					setHomeStore.setText(R.string.changeStore);
				}else{
					setHomeStore.setBackgroundResource(R.drawable.my_store_button);
					setHomeStore.setText(R.string.mystorebtntext);
					
				}
				setHomeStore.setOnClickListener(new ChangeStoreListener());
			} 
			else {
				setHomeStore.setEnabled(true);
				setHomeStore.setText(R.string.setasmystore);
				setHomeStore.setOnClickListener(new SetAsMyStoreListener());
				if(isTablet){
					setHomeStore.setBackgroundResource(R.drawable.eclipse3copy2);
				}
			}
		}
	}
	
	/**
	 * Shared by the already-home-store button and by the button after SetAsMyStoreListener
	 * switches to it. Without network it shows the offline dialog instead of calling
	 * showStoreFragment.
	 */
	public class ChangeStoreListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(WFMUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
				showStoreFragment();
			}
			else {
				WFMUtils.showNetworkErrorDialog("FIND_A_STORE_LINK_OFFLINE_ALERT_FROM_MENU",
						getActivity().getApplicationContext(),
						getActivity().getSupportFragmentManager());
			}
		}	
	}
	
	/**
	 * 
	 * Listener class for Set As My Store Button
	 *
	 */
	public class SetAsMyStoreListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			// The listener is only attached to the set-home-store button, so the clicked view is
			// that Button.
			Button setHomeStoreBtn = ((Button) v);
			setHomeStoreBtn.setText(R.string.changeStore);
			// The flag and the store are saved together. On the next updateStoreView this store
			// then matches the home-store check by TLC.
			WFMPreferencesUtils.getInstance(getActivity()).setHomeStoreFlag(true);
			WFMPreferencesUtils.getInstance(getActivity()).setHomeStore(store);
			
			Toast.makeText(getActivity(), getActivity().getString(R.string.homestoresettoast), Toast.LENGTH_SHORT).show();
			if(isTablet){
				setHomeStoreBtn.setBackgroundResource(R.drawable.my_store_button);
			}
			// Analytics Tags
			WFMAnalyticsTracker.pushCustomEvent(getActivity(), 
					"Stores",
					"Set Home Store", 
					store.getTlc(),
					"Store Details");
			
			// Switching listeners turns the same button into the change-store action without
			// rebuilding the view.
			setHomeStoreBtn.setOnClickListener(null);
			setHomeStoreBtn.setOnClickListener(new ChangeStoreListener());
			// These views are looked up in the activity's layout, outside this fragment. An id
			// that is absent returns null and is skipped.
			TextView tvFindStore = (TextView)getActivity().findViewById(R.id.tvFindStore);
			if(tvFindStore != null){
				tvFindStore.setVisibility(View.INVISIBLE);
			}
			TextView tvStoreTitle = (TextView)getActivity().findViewById(R.id.storeTitle);
			if(tvStoreTitle != null){
				tvStoreTitle.setText(R.string.mystorebtntext);
			}
			
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must be read before updateStoreView, which branches on it.
		isTablet = getResources().getBoolean(R.bool.isTablet);
		
		// Do the null logic to make sure only avoid inflate class multiple time
        if (storeDetailsView != null) {
            ViewGroup parent = (ViewGroup) storeDetailsView.getParent();
            if (parent != null)
                parent.removeView(storeDetailsView);
        }
        
        // Prevent InflateException crash and close the app
        try {
        	// Inflated with attachToRoot false, because the fragment framework attaches the
        	// returned view to the container itself.
        	storeDetailsView = inflater.inflate(R.layout.layout_homepage_store,
            		container, false);
        } catch (InflateException e) {
            
        }
        
        // Here if home store is set then get the home store else get the nearest store
        if (WFMPreferencesUtils.getInstance(getActivity()).getHomeStore() != null) {
        	// The home store takes priority. The nearest store is used only when no home store is
        	// saved.
        	store = WFMPreferencesUtils.getInstance(getActivity()).getHomeStore();
        }else if (WFMPreferencesUtils.getInstance(getActivity()).getNearestStore() != null) {
        	store = WFMPreferencesUtils.getInstance(getActivity()).getNearestStore();
        }
        // If neither a home store nor a nearest store is saved, store may be null, and
        // the view is returned without store details.
        if (store != null) {
        	// Runs only with a store, because updateStoreView dereferences store without checking
        	// it.
        	updateStoreView();
        }
        return storeDetailsView;
	}
	
}
