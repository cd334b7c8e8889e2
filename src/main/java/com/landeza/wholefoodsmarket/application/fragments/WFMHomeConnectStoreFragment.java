/*
 * Shows the user's home store, or failing that the nearest store, on the home screen, and falls
 * back to a "go local" prompt when neither has a name. onCreateView picks the layout and keeps it
 * in homeStoreDetailsView, which every update method later searches for its child views. When the
 * fragment becomes visible, setUserVisibleHint either fills that view through
 * updateStoreDetailsView or wires the connect-store button. On tablets the update fills store
 * details, one sale teaser and the first store event from local database managers; on phones it
 * installs a three-page pager instead. The click listeners are small static classes that hold the
 * fragment and call its navigation methods, so all navigation goes through a few fragment methods.
 */
package com.landeza.wholefoodsmarket.application.fragments;

import android.location.Location;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.adapter.WFMHomeStoreDetailsAdapter;
import com.landeza.wholefoodsmarket.application.common.WFMRecipeUtils;
import com.landeza.wholefoodsmarket.application.common.WFMSaleUtils;
import com.landeza.wholefoodsmarket.application.customviews.IWFMPageIndicator;
import com.landeza.wholefoodsmarket.application.customviews.WFMCustomViewPager;
import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsTracker;
import com.landeza.wholefoodsmarket.core.analytics.WFMScreenMetaData;
import com.landeza.wholefoodsmarket.core.common.IWFMShoppingListAdd;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.common.WFMSaleStartDateComparator;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import com.landeza.wholefoodsmarket.core.sageapi.model.Sale;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMEvent;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMSaleItem;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMSales;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMStore;
import com.landeza.wholefoodsmarket.stores.common.WFMStoreUtils;
import com.landeza.wholefoodsmarket.stores.fragments.WFMCallConfirmDialog;
import com.landeza.wholefoodsmarket.stores.fragments.WFMStoreEventsFragment;
import com.landeza.wholefoodsmarket.stores.fragments.WFMStoreFlyersFragment;
import com.landeza.wholefoodsmarket.stores.fragments.WFMStoreFragment;
import com.landeza.wholefoodsmarket.stores.manager.WFMStoreEventDataManager;
import com.landeza.wholefoodsmarket.stores.manager.WFMStoreFlyerDataManager;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import com.landeza.wholefoodsmarket.stores.fragments.WFMStoreDetailsFragment;

public class WFMHomeConnectStoreFragment extends WFMBaseFragment implements WFMHomeStoreDetailsAdapter.StoreButtonClickListener {

    /**
     * Log tag for the SQLException messages written when sales or events can't be loaded.
     */
    private static final String TAG = WFMHomeConnectStoreFragment.class.getName(); 
    
    /**
     * Root view inflated by onCreateView. updateSaleDetails, updateStoreEvents and updateStoreView
     * dereference it without a check, so they need a prior onCreateView.
     */
    View homeStoreDetailsView;
	/**
	 * Set only on phones when the store-details layout is inflated; on tablets and in the go-local
	 * layout it stays null.
	 */
	private WFMCustomViewPager mViewPager;
    /**
     * Assigned in updateStoreDetailsView. On tablets that happens after updateStoreView has
     * already run, so on the first pass updateStoreView finds it null and the name is set later by
     * updateStoreDetailsView itself.
     */
    private TextView storeName;

    /**
     * Formats the raw number with WFMUtils and shows the confirm dialog in the child fragment
     * manager under the tag "CALCONFIRMDIALOG", so the dialog's lifecycle follows this fragment.
     */
    final void showCallConfirmDialog(String phone) {
        FragmentManager fm = this.getChildFragmentManager();

        String formatedNumber = WFMUtils.formatPhoneNumber(phone);
        WFMCallConfirmDialog dialog = WFMCallConfirmDialog.newInstance(formatedNumber);
        dialog.show(fm, "CALCONFIRMDIALOG");
    }

    /**
     * The host activity must implement WFMStoreFragmentListener, or the cast throws. Directions
     * open only when the device location and both store coordinates are present. A toast appears
     * only when the location is missing; if the location exists but a coordinate is null, nothing
     * happens.
     */
    final void showMapWithDirections(Double tlcLat, Double tlcLon) {

        WFMStoreFragment.WFMStoreFragmentListener parent = (WFMStoreFragment.WFMStoreFragmentListener) getActivity();

        Location location = parent.getCurrentLocation();
        if (location != null && tlcLat != null && tlcLon != null) {
            WFMUtils.showMapWithDirections(getActivity(), location.getLatitude(), location.getLongitude(), tlcLat,
                    tlcLon);
        } else if (location == null) {
            Toast.makeText(getActivity(), "Unable to get current location, please enable location services",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Used by both the find-store and the connect-store buttons. It opens the store listing when
     * online; otherwise it shows the offline dialog, keyed by a string that tells the two home
     * entry points apart.
     */
    final void showStoreFromConnectedStore() {
        
    	/* If Network is offline, we have to show the network offline alert dialog 
    	 * otherwise it has to proceed to stores listing page. */
    	
    	if (WFMUtils.isNetworkAvailable(getActivity())) {
    		showStoreFragment();
    	}
    	else {
    		WFMUtils.showNetworkErrorDialog("STORE_LINK_OFFLINE_ALERT_FROM_HOME_CONNECTED_STORE", getActivity(), getChildFragmentManager());
    	}
    }

    /**
     * Same flow as showStoreFromConnectedStore; only the dialog key passed when offline differs.
     */
    final void showStoreFromGoLocal() {
    	
    	/* If Network is offline, we have to show the network offline alert dialog 
    	 * otherwise it has to proceed to stores listing page. */
    	
    	if (WFMUtils.isNetworkAvailable(getActivity())) {
    		showStoreFragment();
    	}
    	else {
    		WFMUtils.showNetworkErrorDialog("STORE_LINK_OFFLINE_ALERT_FROM_GO_LOCAL", getActivity(), getChildFragmentManager());
    	}
    }
    
    
    /**
     * Loads the store's sales from the local database by its tlc and reduces them to one of three
     * display modes for the four-argument overload: no sale, multiple-item sale, or single random
     * item. A null store or a SQLException leaves sales null, which counts as no sale.
     */
    private void updateSaleDetails(WFMStore selectedStore) {

        // Fetch sale items
        WFMSales sales = null;
        try
        {
            if ( null != selectedStore )    // this can sometimes be null
            {
                sales = new WFMStoreFlyerDataManager(getActivity()).getOnSaleItemsListDB(selectedStore.getTlc(), false);
            }
        }
        catch (SQLException e)
        {
            Log.e(TAG, "Error retrieving sale details", e);
        }

        if(sales != null && sales.getSales() != null && !sales.getSales().isEmpty()) {

            // The list is sorted in place with WFMSaleStartDateComparator, and the element the
            // sort leaves last is treated as the latest sale.
            List<Sale> saleItems = sales.getSales();

            // Sort the sale items by start date
            Collections.sort(saleItems, new WFMSaleStartDateComparator());

            // Get the latest sale
            Sale sale = saleItems.get(saleItems.size() - 1);

            // Only that last sale is checked for expiry. If it has expired, the whole store shows
            // the no-sale prompt even when other entries in the list remain.
            if(saleItems.isEmpty() || WFMUtils.isSaleExpired(sale)) {
            	updateSaleDetails(selectedStore, null, true, false);
            }
            else {
                // Determine if the item is a multiple item sale
                if(WFMSaleUtils.isSaleItemMultipleMode(saleItems)) {
                	// The multiple mode is decided by WFMSaleUtils over the whole sorted list, not
                	// just the latest sale.
                	updateSaleDetails(selectedStore, sales, false, true);
                }
                else {
                	updateSaleDetails(selectedStore, sales, false, false);
                }
            }
        }
        else {
        	// A null result, a null list and an empty list all end up here as no sale.
        	updateSaleDetails(selectedStore, null, true, false);
        }
    }


	/**
	 * The two layouts are swapped with INVISIBLE rather than GONE, so each keeps its space in the
	 * parent. Flag pairs: isNoSale true shows the deals prompt whatever isMultipleItemSale is;
	 * (false, true) shows total savings and a see-sales button; (false, false) shows one random
	 * item.
	 */
	private void updateSaleDetails(final WFMStore selectedStore, final WFMSales sales, boolean isNoSale, boolean isMultipleItemSale) {



		if (!isNoSale && isMultipleItemSale) {

            ((ViewGroup) homeStoreDetailsView.findViewById(R.id.saleLayoutSingleZero)).setVisibility(View.INVISIBLE);
            ((ViewGroup)homeStoreDetailsView.findViewById(R.id.saleLayoutMultiple)).setVisibility(View.VISIBLE);

            TextView saleValueMultiple = (TextView) homeStoreDetailsView.findViewById(R.id.tvSalePriceMultiple);
            DecimalFormat decimalFormat = new DecimalFormat("#.00");

            // The savings total is formatted with two decimals, prefixed with "$", and a trailing
            // ".00" is stripped. For example, 5.0 becomes "5.00", then "$5.00", then "$5"; 4.5
            // stays "$4.50".
            StringBuilder sb = new StringBuilder(decimalFormat.format(WFMSaleUtils.getSavingsForMultipleItemSale(sales)));
            sb.insert(0, "$");
            String save = getResources().getString(R.string.savings_multiple_item, sb.toString().replaceAll("\\.00$",""));
            saleValueMultiple.setText(save);

            // The valid-item count fills the placeholder of see_sale_text, so the button label
            // reports how many items the sales screen will show.
            final int saleItemsCount = WFMUtils.getValidSaleItemCount(sales);

            Button saleBtnMultiple = (Button) homeStoreDetailsView.findViewById(R.id.btnSeeSales);
            saleBtnMultiple.setText(getResources().getString(R.string.see_sale_text, saleItemsCount));

            // The listener captures this store, so the sales screen opens for the store that was
            // shown here even if preferences change later.
            saleBtnMultiple.setOnClickListener(new SeeSalesClickListener(this, selectedStore));

		} else {


			((ViewGroup) homeStoreDetailsView.findViewById(R.id.saleLayoutSingleZero)).setVisibility(View.VISIBLE);
			((ViewGroup) homeStoreDetailsView.findViewById(R.id.saleLayoutMultiple)).setVisibility(View.INVISIBLE);



		    TextView saleBrand = (TextView) homeStoreDetailsView.findViewById(R.id.tvSaleBrand);
		    TextView saleProduct = (TextView) homeStoreDetailsView.findViewById(R.id.tvSaleProduct);

		    TextView saleValue = (TextView) homeStoreDetailsView.findViewById(R.id.tvSalePrice);
		    TextView priceUnit = (TextView) homeStoreDetailsView.findViewById(R.id.tvRegularPrice);

		    TextView saleDes = (TextView) homeStoreDetailsView.findViewById(R.id.tvSaleDescription);
		    Button addToListBtn = (Button) homeStoreDetailsView.findViewById(R.id.btnAddToShoppingList);


		    TextView tvPriceTag = (TextView) homeStoreDetailsView.findViewById(R.id.tvPriceTag);
		    TextView tvAtTheStore = (TextView) homeStoreDetailsView.findViewById(R.id.tvAtTheStore);
		    ImageView ivDivederBar = (ImageView) homeStoreDetailsView.findViewById(R.id.ivStoreDetailDivederBar);
		    TextView tvFindLocalDeals = (TextView) homeStoreDetailsView.findViewById(R.id.tvFindLocalDeals);
		    TextView tvDeals = (TextView) homeStoreDetailsView.findViewById(R.id.tvDeals);

		    // No sale: the item fields and the price tag are hidden, and the "find local deals at
		    // the store" prompt takes their place.
		    if(isNoSale) {

		        WFMSaleUtils.setViewVisibility(View.INVISIBLE,saleBrand, saleProduct, saleValue, priceUnit,saleDes,addToListBtn,tvPriceTag);
		        WFMSaleUtils.setViewVisibility(View.VISIBLE,tvAtTheStore,ivDivederBar,tvFindLocalDeals,tvDeals);


		    } else 	{
		        // A random item is picked on each refresh, so the teaser can change between
		        // visits. If it is null, no visibility changes at all, and whatever the previous
		        // call showed stays on screen.
		        final WFMSaleItem saleitem = WFMSaleUtils.getRandomSaleItem(sales);
		        if(saleitem != null) {
		            WFMSaleUtils.setViewVisibility(View.VISIBLE,saleBrand, saleProduct, saleValue, priceUnit,saleDes,addToListBtn,tvPriceTag);
		            WFMSaleUtils.setViewVisibility(View.INVISIBLE,tvAtTheStore,ivDivederBar,tvFindLocalDeals,tvDeals);

		            saleBrand.setText(saleitem.getBrand());

		            saleProduct.setText(saleitem.getProduct());

		            saleDes.setText(saleitem.getDescription());
		            priceUnit.setText(WFMSaleUtils.getRegularPriceText(getActivity(), saleitem));


		            saleValue.setText(WFMSaleUtils.getSalePriceText(getActivity(), saleitem));

		            // Spaces become line breaks so that each word of the sale icon text sits on
		            // its own line of the tag; "$1 OFF" becomes "$1" over "OFF". Only text
		            // containing "OFF" gets the underlined span, in price_save_color.
		            String s = WFMSaleUtils.getSaleIconText(getActivity(), saleitem).replaceAll(" ", "\n");
		            if(s.contains("OFF")) {
		                SpannableString str = WFMUtils.getUnderlinedSpannableString(s,"OFF",getResources().getColor(R.color.price_save_color),12);
		                tvPriceTag.setText(str);
		            } else {
		                tvPriceTag.setText(s);
		            }


		            if(addToListBtn!=null){
		                // The button adds the item's retailer pid to the shopping list through
		                // onAddToShoppingListClicked.
		                addToListBtn.setOnClickListener(new SaleAddToListClickListener(this,saleitem));
		            }
		        }
		    }
		}

	}


    /**
     * Branches on the isTablet resource. Tablets fill the store, sale and event panels directly,
     * but only for a store with a tlc. Phones wire the find-store link and install the pager and
     * its indicator. Both then set the title, the change-store link and the store name.
     */
    private void updateStoreDetailsView(final WFMStore selectedStore) {

        // Tablet settings
        TextView tablet_changeStoreButton = null;
        // tvFindStore is optional in the layouts, so the reference may stay null. Every later use
        // checks it.
        if(homeStoreDetailsView != null)
        	tablet_changeStoreButton = (TextView) homeStoreDetailsView.findViewById(R.id.tvFindStore);

        if(getActivity().getResources().getBoolean(R.bool.isTablet)) {

            // tlc is the key both data managers query, so without it the tablet panels are left as
            // inflated.
            if (selectedStore != null && selectedStore.getTlc() != null) {

            	updateStoreView(selectedStore);

                updateSaleDetails(selectedStore);

                updateStoreEvents(selectedStore);
            } 
        } 
        else {
        	/* Setting Store pagerViewLayout values for mobile */
        	if(tablet_changeStoreButton != null) {
        		tablet_changeStoreButton.setOnClickListener(new FindStoreClickListener(this));
        	}
        	if (selectedStore != null && homeStoreDetailsView != null) {

        		// A new adapter in the child fragment manager is set on each refresh, giving the
        		// three pages of HomeStorePagerAdapter.
        		mViewPager.setAdapter(new HomeStorePagerAdapter(getChildFragmentManager()));

        		// Width of an indicator strip of numPages dots, each a diameter plus padding. For
        		// example, a 4px radius and 6px padding give 4*2+6 = 14 per dot, so 14*5 = 70.
        		int numPages = 5;
        		int indWidth = (int) (getResources().getDimension(R.dimen.RadiusPageIndi) * 2) + (int) getResources()
        				.getDimension(R.dimen.PageIndiPadding);
        		int width = indWidth * numPages;


        		// Getting the height of actionbar
        		TypedValue tv = new TypedValue();
        		int actionBarHeight = 0;
        		// If the theme can't resolve actionBarSize, the height stays 0.
        		if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
        			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        		}

        		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, actionBarHeight);
        		params.gravity = Gravity.CENTER;      

        		// The indicator is optional in the layout. When present, it is bound to the pager
        		// so its position follows page swipes.
        		IWFMPageIndicator indicator = (IWFMPageIndicator) homeStoreDetailsView.findViewById(R.id.pagerIndicator);
        		if( indicator != null )
        			indicator.setViewPager(mViewPager);  
        	}
        }
        // Runs on both device types. On tablets it runs after updateStoreView, so the title set
        // here replaces the one set there.
        if (selectedStore != null && selectedStore.getTlc() != null && homeStoreDetailsView != null) { 
            storeName = (TextView) homeStoreDetailsView.findViewById(R.id.storeName);
        	
        	TextView tvPagerStoreName = (TextView) homeStoreDetailsView.findViewById(R.id.tvStoreName);
        	// With the home-store flag set, the title says it is the user's store and the change
        	// link is hidden. Otherwise the title says nearest store and the link offers to change
        	// it.
        	if(WFMPreferencesUtils.getInstance(getActivity()).isHomeStoreFlag()) {
                ((TextView)homeStoreDetailsView.findViewById(R.id.storeTitle)).setText(R.string.mystorebtntext);
                if(tablet_changeStoreButton != null) {
                	tablet_changeStoreButton.setVisibility(View.INVISIBLE);
                }
            } else {
                if(tablet_changeStoreButton != null) {
                	tablet_changeStoreButton.setVisibility(View.VISIBLE);
                	tablet_changeStoreButton.setText(R.string.changeStore);
                }
                ((TextView)homeStoreDetailsView.findViewById(R.id.storeTitle)).setText(R.string.your_nearest_store);
            }
            if(storeName != null){
                storeName.setText(selectedStore.getName());
            }
        	
           	if(tvPagerStoreName != null) {
        		tvPagerStoreName.setText(selectedStore.getName());
        	}
        }
    }

    /**
     * Loads the store's events by tlc and shows the first one in the calendar card, with a button
     * naming how many events there are. With no events, or a null first entry, it shows the
     * "attend local events" prompt instead. A SQLException is logged and treated as no events.
     */
    private void updateStoreEvents(final WFMStore selectedStore) {

        TextView tvEventHour = (TextView) homeStoreDetailsView.findViewById(R.id.txtEventHour);
        Button seeEvents = (Button) homeStoreDetailsView.findViewById(R.id.btnSeeEvents);
        TextView eventDayOfWeek = (TextView) homeStoreDetailsView.findViewById(R.id.tvEventDayOfWeek);
        
        ViewGroup eventCalendar = (ViewGroup) homeStoreDetailsView.findViewById(R.id.lEventCalendarLayout);
        TextView tvEventTitle = (TextView)  homeStoreDetailsView.findViewById(R.id.tvEventTitle);
        TextView tfEventMonthDay= (TextView) homeStoreDetailsView.findViewById(R.id.tvEventMonthDate);

        ImageView ivEventSeparator = (ImageView) homeStoreDetailsView.findViewById(R.id.ivEventStoreDetailSeparator);
        TextView tvAttendLocalEvent = (TextView)  homeStoreDetailsView.findViewById(R.id.tvAttendLocalEvents);
        TextView tvLocalEvent= (TextView) homeStoreDetailsView.findViewById(R.id.tvLocalEvent);
        TextView tvAtTheStore= (TextView) homeStoreDetailsView.findViewById(R.id.tvAtTheStore);

        ImageView ivLocalEvents = (ImageView) homeStoreDetailsView.findViewById(R.id.iv_local_events);
        
        List<WFMEvent> events = null;
        
        try
        {
            if ( null != selectedStore )    // this can sometimes be null
            {
                events = new WFMStoreEventDataManager(getActivity()).getStoreEvents(selectedStore.getTlc());
            }
        }
        catch (SQLException e)
        {
            Log.e(TAG, "Error retrieving store events", e);
        }
        

        if (events != null && !events.isEmpty()) {
        	
        	WFMSaleUtils.setViewVisibility(View.INVISIBLE, ivLocalEvents,tvAtTheStore,ivEventSeparator,tvAttendLocalEvent,tvLocalEvent);
        	WFMSaleUtils.setViewVisibility(View.VISIBLE, tvEventTitle,tvEventHour,seeEvents,eventCalendar);
        	
			// The first element is used as the manager returned it; no sorting is done here.
			WFMEvent event = events.get(0);
			if(event != null) {
				if(seeEvents != null){
                    // The plural string is chosen by events.size(), which is at least 1 here. The
                    // button is shown and wired only when the resulting text is neither empty nor
                    // exactly "0".
                    String numEvents = getResources().getQuantityString(R.plurals.see_events,events.size(),events.size());
                    if(!numEvents.isEmpty() && numEvents.compareTo("0") != 0){
                        seeEvents.setVisibility(View.VISIBLE);
                        seeEvents.setText(numEvents);
                        seeEvents.setOnClickListener(new SeeEventsClickListener(this, selectedStore));
                    }
                    else {
                        seeEvents.setVisibility(View.INVISIBLE);
                    }
				}

                // Start and end are strings holding seconds since the epoch, multiplied by 1000
                // for Date's milliseconds; "120" becomes 120000 ms. A non-numeric string makes
                // Long.valueOf throw NumberFormatException.
                Date startDate = new Date(Long.valueOf(event.getStartDate()) * 1000l);
				String dayOfWeek = WFMRecipeUtils.getDayOfWeek(startDate);
                Date endDate = new Date(Long.valueOf(event.getEndDate()) * 1000l);


                tvEventTitle.setText(event.getTitle());
                eventDayOfWeek.setText(dayOfWeek);
                tfEventMonthDay.setText(WFMRecipeUtils.getCustomDateStringForCalendar(startDate));

                // An empty price or "FREE" in any case sets the free label. Any other price leaves
                // tvFree as the layout had it.
                if(TextUtils.isEmpty(event.getPrice()) || (event.getPrice().equalsIgnoreCase("FREE"))){
                	TextView tvFreeText = (TextView) homeStoreDetailsView.findViewById(R.id.tvFree);
                	tvFreeText.setText(getResources().getString(R.string.free));
                	
	            } 


				// getAllDay must be non-null here. "0" with start equal to end shows one time. An
				// end on the same calendar day shows a time range; an end on a later day shows
				// only the start. An end before the start leaves the text unchanged. "1" shows the
				// date plus " all day", and any other value leaves the text unchanged.
				if(tvEventHour !=null) {
                    if(event.getAllDay().equalsIgnoreCase("0")){
						if(startDate.compareTo(endDate) == 0) {
							tvEventHour.setText(WFMRecipeUtils.getCustomMonthDateHourText(startDate));
						} else if(endDate.after(startDate)){
                            // Only the yyyyMMdd part is compared, in the default time zone, so
                            // 09:00 and 17:00 on one day count as the same day.
                            SimpleDateFormat onlyDate = new SimpleDateFormat("yyyyMMdd");
                            if(onlyDate.format(startDate).equals(onlyDate.format(endDate))) {
                                tvEventHour.setText(WFMRecipeUtils.getCustomMonthDateHoursText(startDate,endDate));
                            } else {
                                tvEventHour.setText(WFMRecipeUtils.getCustomMonthDateHourText(startDate));
                            }
						}
					} else 	if(event.getAllDay().equalsIgnoreCase("1")){
                        tvEventHour.setText(WFMRecipeUtils.getCustomMonthDate(startDate)+" all day");

				    }
				}

			} else {
			  	 // Reached when the list is non-empty but its first entry is null; the result is
			  	 // the same as having no events.
			  	 WFMSaleUtils.setViewVisibility(View.VISIBLE, ivLocalEvents,tvAtTheStore,ivEventSeparator,tvAttendLocalEvent,tvLocalEvent);
		    	 WFMSaleUtils.setViewVisibility(View.INVISIBLE, tvEventTitle,tvEventHour,seeEvents,eventCalendar);

			}
        } else {
		  	 WFMSaleUtils.setViewVisibility(View.VISIBLE, ivLocalEvents,tvAtTheStore,ivEventSeparator,tvAttendLocalEvent,tvLocalEvent);
	    	 WFMSaleUtils.setViewVisibility(View.INVISIBLE, tvEventTitle,tvEventHour,seeEvents,eventCalendar);

    	}
    }

	/**
	 * Tablet-only panel: wires hours, address and phone clicks and fills the name and two address
	 * lines. txtStoreHours, ivStoreHours and storeTitle are used without null checks, so the
	 * tablet layout must contain them.
	 */
	private void updateStoreView(final WFMStore selectedStore) {
		
		TextView tablet_StoreName = (TextView) homeStoreDetailsView.findViewById(R.id.tvStoreName);
		TextView tablet_StoreAddress1 = (TextView) homeStoreDetailsView.findViewById(R.id.tvStoreAddress);
		TextView tablet_StoreAddress2 = (TextView) homeStoreDetailsView.findViewById(R.id.tvStoreAddress2);
		TextView StoreHours = (TextView) homeStoreDetailsView.findViewById(R.id.txtStoreHours);
		ImageView ivPhone = (ImageView) homeStoreDetailsView.findViewById(R.id.ivPhone);
		ImageView ivStoreHours = (ImageView) homeStoreDetailsView.findViewById(R.id.ivStoreHours);
		StoreHours.setOnClickListener(new StoreHoursClickListener(this, selectedStore));
		ivStoreHours.setOnClickListener(new StoreHoursIconClickListener(this, selectedStore));
		
		
		

		// With a home store chosen, the nearest-store change link is hidden and its listener
		// removed. Otherwise it is shown and opens the store finder.
		if (WFMPreferencesUtils.getInstance(getActivity()).isHomeStoreFlag()) {
			((TextView) homeStoreDetailsView.findViewById(R.id.storeTitle)).setText(R.string.my_store);
			if(homeStoreDetailsView.findViewById(R.id.nearestChangeStore) != null) {
				homeStoreDetailsView.findViewById(R.id.nearestChangeStore).setVisibility(View.GONE);
				homeStoreDetailsView.findViewById(R.id.nearestChangeStore).setOnClickListener(null);
			}
		} else {
			((TextView) homeStoreDetailsView.findViewById(R.id.storeTitle)).setText(R.string.your_nearest_store);
			if(homeStoreDetailsView.findViewById(R.id.nearestChangeStore) != null) {
				homeStoreDetailsView.findViewById(R.id.nearestChangeStore).setVisibility(View.VISIBLE);
				homeStoreDetailsView.findViewById(R.id.nearestChangeStore).setOnClickListener(new ChangeStoreListener());
			}
		}
		
		
		// With a home store already set, the button changes the store. Otherwise it sets this
		// store as home, and SetHomeStoreClickListener then switches the same button over to
		// changing the store.
		Button setAsMyStore = (Button) homeStoreDetailsView.findViewById(R.id.btnSetHomeStore);
		if(setAsMyStore != null) {
			if(WFMPreferencesUtils.getInstance(getActivity()).isHomeStoreFlag()) {
				setAsMyStore.setText(R.string.change_store);
				setAsMyStore.setOnClickListener(new ChangeStoreListener());
			} else {
				setAsMyStore.setText(R.string.setas_my_store_2_lines);
				setAsMyStore.setOnClickListener(new SetHomeStoreClickListener(this, selectedStore, ((TextView) homeStoreDetailsView.findViewById(R.id.storeTitle))));
			}
		}

		// Builds "city, STATE zip" from whichever parts are non-empty. "Springfield", a state S
		// and "12345" give "Springfield, " + getStateCode(S) + " 12345". A city alone gives
		// "Springfield, ", and no parts give an empty line.
		if (tablet_StoreAddress2 != null) {
			StringBuilder tabletStoreCityStateZip2 = new StringBuilder();

			final String city = selectedStore.getCity();
			if (!TextUtils.isEmpty(city)) {
				tabletStoreCityStateZip2.append(city).append(", ");
			}

			final String state = selectedStore.getState();
			final String zip = selectedStore.getZipchar();
			if (!TextUtils.isEmpty(state)) {
				tabletStoreCityStateZip2.append(WFMStoreUtils.getStateCode(state));
			}
			if (!TextUtils.isEmpty(zip)) {
				tabletStoreCityStateZip2.append(" ").append(zip);
			}

			tablet_StoreAddress2.setText(tabletStoreCityStateZip2.toString());
		}

		// Populate the store address details
		final String strName = selectedStore.getName();

		if (strName != null) {
			if(tablet_StoreName != null) { 
				tablet_StoreName.setText(strName);
			}
			// The storeName field may still be null on a tablet's first refresh;
			// updateStoreDetailsView sets the name afterwards in that case.
			if(storeName!= null) { 
				storeName.setText(strName);
			}
		}

		final String storeAddress = selectedStore.getAddress();
		if (tablet_StoreAddress1 != null && storeAddress != null) {
			tablet_StoreAddress1.setText(storeAddress);
		}
		LinearLayout addressLinearLayout = (LinearLayout) homeStoreDetailsView.findViewById(R.id.storeAddressLayout);
		if(addressLinearLayout != null)  {
			addressLinearLayout.setOnClickListener(new StoreAddressClickListener(this, selectedStore));
		}
		
		// The phone number is filled and wired only when the store has hours text. On devices
		// without telephony, the number is shown but does nothing when tapped.
		if (!TextUtils.isEmpty(selectedStore.getHours())) {

			// Populate the phone numbers
			String phone = null;
			TextView tablet_Phone = (TextView) homeStoreDetailsView.findViewById(R.id.tvStorePhoneNumber);
			phone = selectedStore.getPhone();
			if (tablet_Phone != null && !TextUtils.isEmpty(phone)) {
				tablet_Phone.setText(phone);

				if (WFMStoreUtils.isTelephonyEnabled(getActivity())) {
					tablet_Phone.setOnClickListener(new StorePhoneClickListener(this, tablet_Phone, phone));
					// ivPhone has no null check, so a layout with the phone number view must also
					// include the phone icon.
					ivPhone.setOnClickListener(new StorePhoneIconClickListener(this,tablet_Phone, phone));
				}
			}
		}
	}

    /**
     * Wraps the single code in a list because the host's shopping-list API takes a list. The host
     * activity must implement IWFMShoppingListAdd.
     */
    @Override
    public void onAddToShoppingListClicked(String upc) {
        List<String> m_upcList = new ArrayList<String>();
        m_upcList.add(upc);
        ((IWFMShoppingListAdd) getActivity()).addToShoppingList(m_upcList);
    }
  
    @Override
    public void onAddressClick(Double tlcLat, Double tlcLon) {
    	showMapWithDirections(tlcLat, tlcLon);
    }
    
    /**
     * A view kept from an earlier call is first removed from its old parent, then a new one is
     * inflated and replaces it. The home store is preferred over the nearest one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        if(homeStoreDetailsView != null){
            ViewGroup parent = (ViewGroup) homeStoreDetailsView.getParent();
            if(parent != null){
                parent.removeView(homeStoreDetailsView);
            }
        }
        
        WFMStore homeStore = WFMPreferencesUtils.getInstance(getActivity()).getHomeStore();
        if (homeStore == null) {
            homeStore = WFMPreferencesUtils.getInstance(getActivity()).getNearestStore();
        }
        // Without a named home or nearest store the go-local layout is shown, which has the
        // connect-store button used in setUserVisibleHint.
        if (homeStore == null || homeStore.getName() == null || homeStore.getName().isEmpty()) {
            homeStoreDetailsView = inflater.inflate(R.layout.layout_home_golocal, container, false);
        } else {
            try {
                // If inflation throws InflateException, the exception is swallowed and
                // homeStoreDetailsView keeps the view it held before, which may be null.
                homeStoreDetailsView = inflater.inflate(R.layout.fragment_home_store_details, container, false);
            } catch(InflateException e) {
                
            }
            // Only phones look up the pager. Tablets use the fixed panels that updateStoreView
            // fills.
            if (!getActivity().getResources().getBoolean(R.bool.isTablet)) {
                mViewPager = (WFMCustomViewPager) homeStoreDetailsView.findViewById(R.id.storeDetailsViewPager);
            }
        }
        return homeStoreDetailsView;
        
    }

    @Override
    public void onPhoneNumberClick(String phoneNumber) {
        showCallConfirmDialog(phoneNumber);
    }
    
    @Override
    public void onSeeEventsClick(WFMStore store) {
    	// The events screen is shown in the content area under the tag "fragment_store_events",
    	// using showFrameInContentLayout from the base fragment.
    	WFMBaseFragment storeEventsFragment = WFMStoreEventsFragment.newInstance("EVENTS", store);
    	showFrameInContentLayout(storeEventsFragment, "fragment_store_events");
    }
    
    @Override
    public void onSeeSaleClick(WFMStore store) {
    	// Like onSeeEventsClick, but the sales screen is built by getInstance with its own tag,
    	// "fragment_sale", which is reused as the frame tag.
    	WFMStoreFlyersFragment storeSalesFragment = WFMStoreFlyersFragment.getInstance("fragment_sale", store);
    	showFrameInContentLayout(storeSalesFragment, "fragment_sale");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * This runs each time the fragment becomes visible. It refreshes the header, pushes a "Store
     * Details" screen event (with the store name when one exists), then fills the view or wires
     * the connect button. Store choice follows the same home-then-nearest rule as onCreateView, so
     * the else branch expects the go-local layout.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            
            // The header id and title passed here come from the base fragment's header API.
            updateHeader(3,getResources().getString(R.string.homepage_header_title));
            
            WFMScreenMetaData screenMetaData = new WFMScreenMetaData("Store Details", "Home");
            screenMetaData.addSelectedStore();
            screenMetaData.addJanrainId();
            
            WFMStore homeStoreDetails = null;
            
            if(WFMPreferencesUtils.getInstance(getActivity()).getHomeStore() != null) {
            
                    homeStoreDetails = WFMPreferencesUtils.getInstance(getActivity()).getHomeStore();
            } else if(WFMPreferencesUtils.getInstance(getActivity()).getNearestStore() != null) {
                homeStoreDetails = WFMPreferencesUtils.getInstance(getActivity()).getNearestStore();
            }
            if(homeStoreDetails != null){
                screenMetaData.addContentDetail(homeStoreDetails.getName());
            }
            WFMAnalyticsTracker.pushOpenScreenEvent(getActivity(),screenMetaData);
            
            if (homeStoreDetails != null && homeStoreDetails.getName() != null && !homeStoreDetails.getName().isEmpty()) {
                updateStoreDetailsView(homeStoreDetails);
            } else {
                Button connectStore = (Button) homeStoreDetailsView.findViewById(R.id.btnConnectStore);
                connectStore.setOnClickListener(new ConnectStoreClickListener(this));
            }
        }
    }

	/**
	 * Page 0 is details, page 1 is events, and every other position, which with a count of 3 means
	 * page 2, falls through to the sales page.
	 */
	private class HomeStorePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

		public HomeStorePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Fragment getItem(int position) {

			switch (position) {
			
			case 0:
				return new WFMHomeStoreDetailsFragment();

			case 1:
				return new WFMHomeStoreEventsFragment();					

			default:
				break;
			}

			return new WFMHomeStoreSalesFragment();
		}

	}
	
	/**
	 * An inner rather than static class, because it calls showStoreFragment on the enclosing
	 * fragment. Unlike the other entry points, its offline dialog uses the application context and
	 * the activity's fragment manager.
	 */
	public class ChangeStoreListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			/* If Network is offline, we have to show the network offline alert dialog 
			 * otherwise it has to proceed to stores listing page. */
			if (WFMUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
				showStoreFragment();
			}
			else {
				WFMUtils.showNetworkErrorDialog("FIND_A_STORE_LINK_OFFLINE_ALERT_FROM_MENU", getActivity().getApplicationContext(), getActivity().getSupportFragmentManager());
			}
		}
	}

	/** See sales: the store's sales. */
	private static class SeeSalesClickListener implements View.OnClickListener {

		private final WFMHomeConnectStoreFragment mFragment;
		private final WFMStore mStore;

		SeeSalesClickListener(WFMHomeConnectStoreFragment fragment, WFMStore store) {
			mFragment = fragment;
			mStore = store;
		}

		@Override
		public void onClick(View v) {
			mFragment.onSeeSaleClick(mStore);
		}
	}

	/** Add to list: the sale's product goes on the shopping list. */
	private static class SaleAddToListClickListener implements View.OnClickListener {

		private final WFMHomeConnectStoreFragment mFragment;
		private final WFMSaleItem mSaleItem;

		SaleAddToListClickListener(WFMHomeConnectStoreFragment fragment, WFMSaleItem saleItem) {
			mFragment = fragment;
			mSaleItem = saleItem;
		}

		@Override
		public void onClick(View v) {
			// The retailer pid is the code passed on as the item's UPC.
			mFragment.onAddToShoppingListClicked(mSaleItem.getRetailerPid());
		}
	}

	/** Find a store: the store finder (offline, the network message). */
	private static class FindStoreClickListener implements View.OnClickListener {

		private final WFMHomeConnectStoreFragment mFragment;

		FindStoreClickListener(WFMHomeConnectStoreFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onClick(View v) {
			mFragment.showStoreFromConnectedStore();
		}
	}

	/** See events: the store's events. */
	private static class SeeEventsClickListener implements View.OnClickListener {

		private final WFMHomeConnectStoreFragment mFragment;
		private final WFMStore mStore;

		SeeEventsClickListener(WFMHomeConnectStoreFragment fragment, WFMStore store) {
			mFragment = fragment;
			mStore = store;
		}

		@Override
		public void onClick(View v) {
			mFragment.onSeeEventsClick(mStore);
		}
	}

	/** The store's hours: the store's details, with all its opening hours. */
	private static class StoreHoursClickListener implements View.OnClickListener {

		private final WFMHomeConnectStoreFragment mFragment;
		private final WFMStore mStore;

		StoreHoursClickListener(WFMHomeConnectStoreFragment fragment, WFMStore store) {
			mFragment = fragment;
			mStore = store;
		}

		@Override
		public void onClick(View v) {
			// The details fragment's class name is used as the frame tag.
			mFragment.showFrameInContentLayout(WFMStoreDetailsFragment.newInstance(mStore),
					WFMStoreDetailsFragment.class.getName());
		}
	}

	/** The clock icon beside the hours does what the hours do. */
	private static class StoreHoursIconClickListener extends StoreHoursClickListener {

		/**
		 * Inherits the hours behaviour unchanged, so the icon and the hours text open the same
		 * details screen.
		 */
		StoreHoursIconClickListener(WFMHomeConnectStoreFragment fragment, WFMStore store) {
			super(fragment, store);
		}
	}

	/**
	 * Set as my store: the store becomes the home store; the title says so and the button now
	 * changes the store.
	 */
	private static class SetHomeStoreClickListener implements View.OnClickListener {

		private final WFMHomeConnectStoreFragment mFragment;
		private final WFMStore mStore;
		private final TextView mStoreTitle;

		SetHomeStoreClickListener(WFMHomeConnectStoreFragment fragment, WFMStore store, TextView storeTitle) {
			mFragment = fragment;
			mStore = store;
			mStoreTitle = storeTitle;
		}

		@Override
		public void onClick(View v) {
			// The flag is set before the store, and both are saved before the UI changes, so later
			// refreshes treat this store as home.
			WFMPreferencesUtils preferences = WFMPreferencesUtils.getInstance(mFragment.getActivity());
			preferences.setHomeStoreFlag(true);
			preferences.setHomeStore(mStore);
			if (mStoreTitle != null) {
				mStoreTitle.setText(R.string.my_store);
			}
			((Button) v).setText(R.string.change_store);
			// Rewires the tapped button to ChangeStoreListener, so a second tap opens the store
			// finder instead of setting the home store again.
			v.setOnClickListener(mFragment.new ChangeStoreListener());
			Toast.makeText(mFragment.getActivity(), R.string.homestoresettoast, Toast.LENGTH_SHORT).show();
		}
	}

	/** The store's address: directions from here to the store. */
	private static class StoreAddressClickListener implements View.OnClickListener {

		private final WFMHomeConnectStoreFragment mFragment;
		private final WFMStore mStore;

		StoreAddressClickListener(WFMHomeConnectStoreFragment fragment, WFMStore store) {
			mFragment = fragment;
			mStore = store;
		}

		@Override
		public void onClick(View v) {
			// Either coordinate may be null; showMapWithDirections then opens no directions.
			mFragment.onAddressClick(mStore.getLatitude(), mStore.getLongitude());
		}
	}

	/** The store's phone number: asks whether to call it. */
	private static class StorePhoneClickListener implements View.OnClickListener {

		private final WFMHomeConnectStoreFragment mFragment;
		private final String mPhone;

		StorePhoneClickListener(WFMHomeConnectStoreFragment fragment, TextView phoneView, String phone) {
			mFragment = fragment;
			mPhone = phone;
		}

		@Override
		public void onClick(View v) {
			// The number stored at construction is passed on, and the fragment formats it before
			// showing the call confirmation.
			mFragment.onPhoneNumberClick(mPhone);
		}
	}

	/** The phone icon beside the number does what the number does. */
	private static class StorePhoneIconClickListener extends StorePhoneClickListener {

		/**
		 * Inherits the number behaviour, so tapping the icon asks the same call confirmation as
		 * tapping the number.
		 */
		StorePhoneIconClickListener(WFMHomeConnectStoreFragment fragment, TextView phoneView, String phone) {
			super(fragment, phoneView, phone);
		}
	}

	/** Connect to a store: the store finder (offline, the network message). */
	private static class ConnectStoreClickListener implements View.OnClickListener {

		private final WFMHomeConnectStoreFragment mFragment;

		ConnectStoreClickListener(WFMHomeConnectStoreFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Uses the connected-store offline key, the same path as the find-store link.
			mFragment.showStoreFromConnectedStore();
		}
	}
}
