/*
 * Shows a fixed three-row home-store screen: the first row for store details, the second for
 * events and the third for sales. getView picks a layout by row type and fills it with
 * updateStoreView, updateStoreEvents or updateSaleDetails. The store, events and sales are set
 * once in the constructor and shared by all three rows. Taps are passed to the
 * StoreButtonClickListener, and the home-store choice is read from and written to
 * WFMPreferencesUtils.
 */
package com.landeza.wholefoodsmarket.application.adapter;

import android.content.Context;
import androidx.fragment.app.FragmentManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.common.WFMRecipeUtils;
import com.landeza.wholefoodsmarket.application.common.WFMSaleUtils;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.common.WFMSaleStartDateComparator;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.sageapi.model.Sale;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMEvent;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMSaleItem;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMSales;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMStore;
import com.landeza.wholefoodsmarket.stores.common.WFMStoreUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WFMHomeStoreDetailsAdapter extends BaseAdapter 
{

	final WFMStore store;
	final Context context;
	private final List<WFMEvent> wfmEvents;
	private final WFMSales wfmSales;
	final StoreButtonClickListener mCallBack;
	FragmentManager mChildFragmentManager;


	/**
	 * Keeps the given references as they are; the events list and sales object are read later,
	 * when rows are first built.
	 */
	public WFMHomeStoreDetailsAdapter(Context context, StoreButtonClickListener listner, WFMStore store, List<WFMEvent> events, WFMSales sales, FragmentManager mChildFragmentManager )
	{
		this.store 		= store;
		this.context    = context;
		wfmEvents 		= events;
		wfmSales 		= sales;
		mCallBack 	    = listner;
		this.mChildFragmentManager = mChildFragmentManager;
	}

	/**
	 * Fills a sale row in one of three modes. When the sale is neither empty nor multiple it shows
	 * a single item; when empty it shows the placeholder views; when multiple it shows a savings
	 * summary. Callers pass null sales only together with isSaleEmpty true, so sales is not read
	 * in that case.
	 */
	private void updateSaleDetails(View view, WFMSales sales, boolean isSaleEmpty, boolean isMultipleModeSale) {

		if(isSaleEmpty == false && isMultipleModeSale ==true)
		{
			TextView tvSalePriceMultiple = (TextView) view.findViewById(R.id.tvSalePriceMultiple);
			// The "#.00" pattern always gives two decimals. For example, a saving of 12.5 becomes
			// "12.50" and then "$12.50".
			DecimalFormat decimalFrmt = new DecimalFormat("#.00");
			double price = WFMSaleUtils.getSavingsForMultipleItemSale(sales);
			StringBuilder price2 = new StringBuilder(decimalFrmt.format(price));
			price2.insert(0, "$");
			// Removing ".00" drops the cents from whole-dollar amounts. For example, 10.0 becomes
			// "$10.00" and then "$10", while "$12.50" stays as it is.
			tvSalePriceMultiple.setText(context.getResources().getString(R.string.savings_multiple_item, price2.toString().replace(".00", "")));
			Button btnSeeSales = (Button) view.findViewById(R.id.btnSeeSales);
			// The button label counts only the items that WFMUtils reports as valid, not every
			// item in the sale.
			int validCount = WFMUtils.getValidSaleItemCount(sales);
			btnSeeSales.setText(context.getResources().getString(R.string.see_sale_text, validCount));
			btnSeeSales.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					mCallBack.onSeeSaleClick(store);		
				}
			});
		}
		else
		{

			TextView tvBrand = (TextView) view.findViewById(R.id.tvSaleBrand);
			TextView tvProduct = (TextView) view.findViewById(R.id.tvSaleProduct);
			TextView tvSalePrice =(TextView) view.findViewById(R.id.tvSalePrice);
			TextView tvRegularPrice =(TextView) view.findViewById(R.id.tvRegularPrice);	
			TextView tvDescription =(TextView) view.findViewById(R.id.tvSaleDescription);
			Button btnSaleAddToShoppingList =	(Button) view.findViewById(R.id.btnAddToShoppingList);
			TextView tvPriceTag = (TextView) view.findViewById(R.id.tvPriceTag);

			TextView tvAtTheStore = (TextView) view.findViewById(R.id.tvAtTheStore);
			ImageView ivServiceDeilDevider =(ImageView) view.findViewById(R.id.ivStoreDetailDivederBar);

			TextView tvFindLocalDeals = (TextView)view.findViewById(R.id.tvFindLocalDeals);
			TextView tvDealsText = (TextView) view.findViewById(R.id.tvDeals);

			if(isSaleEmpty)
			{
				// With no sale, the item fields are made INVISIBLE rather than GONE, so the row
				// keeps its size while the local-deals message shows in their place.
				WFMSaleUtils.setViewVisibility(View.INVISIBLE, tvBrand,tvProduct,tvSalePrice,tvRegularPrice,tvDescription,btnSaleAddToShoppingList,tvPriceTag);
				WFMSaleUtils.setViewVisibility(View.VISIBLE, tvAtTheStore, ivServiceDeilDevider, tvFindLocalDeals, tvDealsText);
			}
			else if(!isMultipleModeSale)
			{

				// Shows one item picked by WFMSaleUtils. If it returns null, no visibility is
				// changed and the views stay as the layout inflated them.
				WFMSaleItem wfmSaleItem = WFMSaleUtils.getRandomSaleItem(sales);
				if(wfmSaleItem!=null){
					WFMSaleUtils.setViewVisibility(View.VISIBLE, tvBrand,tvProduct,tvSalePrice,tvRegularPrice,tvDescription,btnSaleAddToShoppingList,tvPriceTag);
					WFMSaleUtils.setViewVisibility(View.INVISIBLE, tvAtTheStore, ivServiceDeilDevider, tvFindLocalDeals, tvDealsText);

					tvBrand.setText(wfmSaleItem.getBrand());
					tvProduct.setText(wfmSaleItem.getProduct());
					tvDescription.setText(wfmSaleItem.getDescription());
					String regularPrice = WFMSaleUtils.getRegularPriceText(context, wfmSaleItem);
					tvRegularPrice.setText(regularPrice);		
					String salePrice = WFMSaleUtils.getSalePriceText(context, wfmSaleItem);			
					tvSalePrice.setText(salePrice);

					// Each space becomes a newline so the price tag stacks one word per line. For
					// example, "20% OFF" becomes two lines.
					String priceTagText = WFMSaleUtils.getSaleIconText(context, wfmSaleItem).replaceAll(" ", "\n");
					if(priceTagText.contains("OFF"))
					{   
						// Only the "OFF" part is underlined and coloured, at size 12; other tag
						// texts are shown plain.
						SpannableString spannableString = WFMUtils.getUnderlinedSpannableString(priceTagText,"OFF",context.getResources().getColor(R.color.price_save_color), 12);
						tvPriceTag.setText(spannableString);
					}else
					{
						tvPriceTag.setText(priceTagText);
					}	
					if(btnSaleAddToShoppingList!=null){
						btnSaleAddToShoppingList.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								mCallBack.onAddToShoppingListClicked(wfmSaleItem.getProduct());				
							}
						});	
					}
				}

			}
		}
	}	


	/**
	 * Shows the first event of the list, with a button whose label counts all of them. An empty or
	 * null list swaps in the "attend local events" placeholder instead.
	 */
	private void updateStoreEvents(View view, List<WFMEvent> storeEvents) {
		TextView tvEventHour  = (TextView)view.findViewById(R.id.txtEventHour);
		Button btnSeeEvents = (Button)view.findViewById(R.id.btnSeeEvents);

		TextView tvEventDayOfWeek = (TextView)view.findViewById(R.id.tvEventDayOfWeek);
		ViewGroup eventsDateLayout = (ViewGroup)view.findViewById(R.id.lEventDateLayout);  
		ViewGroup lEventCalendarLayout = (ViewGroup)view.findViewById(R.id.lEventCalendarLayout);   
		TextView tvEventTitle = (TextView) view.findViewById(R.id.tvEventTitle);
		TextView tvEventMonthDate = (TextView)view.findViewById(R.id.tvEventMonthDate);
		ImageView ivEventStoreDetailSeparator =(ImageView) view.findViewById(R.id.ivEventStoreDetailSeparator);
		TextView tvAttendLocalEvents =(TextView) view.findViewById(R.id.tvAttendLocalEvents);
		TextView tvLocalEvent = (TextView) view.findViewById(R.id.tvLocalEvent);
		TextView tvAtTheStore = (TextView) view.findViewById(R.id.tvAtTheStore);
		ImageView ivLocalEvents= (ImageView) view.findViewById(R.id.iv_local_events);

		if(storeEvents != null && !storeEvents.isEmpty()){

			WFMSaleUtils.setViewVisibility(View.INVISIBLE, ivLocalEvents, tvAtTheStore, ivEventStoreDetailSeparator, tvAttendLocalEvents, tvLocalEvent);
			WFMSaleUtils.setViewVisibility(View.VISIBLE, tvEventTitle,tvEventHour, btnSeeEvents, eventsDateLayout,lEventCalendarLayout);

			// Only index 0 is shown. The list is not sorted here, so the order given by the caller
			// decides which event appears.
			WFMEvent wfmEvent = storeEvents.get(0);

			if(wfmEvent != null){

				if(btnSeeEvents != null){

					// The event count is used both to pick the plural form and as the format
					// argument. For example, 3 events picks the form for 3 with 3 filled in.
					String s = context.getResources().getQuantityString(R.plurals.see_events, storeEvents.size(),storeEvents.size());

					// An empty label, or one that is exactly "0", hides the button instead of
					// wiring it.
					if(!s.isEmpty() && s.compareTo("0") != 0){
						btnSeeEvents.setVisibility(View.VISIBLE);
						btnSeeEvents.setText(s);
						btnSeeEvents.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v ) {
								mCallBack.onSeeEventsClick(store);
							}
						});
					}
					else{
						btnSeeEvents.setVisibility(View.INVISIBLE);
					}
				}
				// Start and end are strings holding seconds since the epoch, so they are
				// multiplied by 1000 to get the milliseconds that Date expects. Long.valueOf
				// throws NumberFormatException on text that is not a number.
				Date eventstartdate = new Date(Long.valueOf(wfmEvent.getStartDate()) * 1000L);
				Date eventenddate = new Date(Long.valueOf(wfmEvent.getEndDate()) * 1000L);


				String strEventDate = WFMRecipeUtils.getDayFromDate(eventstartdate);
				((TextView) view.findViewById(R.id.tvEventDay)).setText(strEventDate); 
				String dayOfWeek    = WFMRecipeUtils.getDayOfWeek(eventstartdate);
				((TextView)(view.findViewById(R.id.tvDayOfWeek))).setText(dayOfWeek);

				// The day number is turned into its ordinal suffix, which is upper-cased in the US
				// locale so the result does not depend on the device language.
				String strEventDateth = WFMRecipeUtils.getNumberContraction(strEventDate).toUpperCase(Locale.US);
				SpannableString eventThString = WFMUtils.getUnderlinedSpannableString(strEventDateth, context.getResources().getColor(R.color.lightblue), 8);
				((TextView) view.findViewById(R.id.tvContraction)).setText(eventThString);

				tvEventTitle.setText(wfmEvent.getTitle());
				tvEventDayOfWeek.setText(dayOfWeek);
				tvEventMonthDate.setText(WFMRecipeUtils.getCustomDateStringForCalendar(eventstartdate));

				// The free label is set only when the price is empty or "FREE" in any case;
				// otherwise tvFree keeps its inflated text.
				if(TextUtils.isEmpty(wfmEvent.getPrice()) || wfmEvent.getPrice().equalsIgnoreCase("FREE")){
					((TextView) view.findViewById(R.id.tvFree)).setText(context.getResources().getString(R.string.free));
				}
				if(tvEventHour != null){

					// "0" marks a timed event. Equal start and end show one time. An end later on
					// the same calendar day (yyyyMMdd in the default time zone) shows a time
					// range. An end on a later day shows only the start. An end before the start
					// leaves the text unchanged.
					if(wfmEvent.getAllDay().equalsIgnoreCase("0")){

						if(eventstartdate.compareTo(eventenddate) == 0){
							tvEventHour.setText(WFMRecipeUtils.getCustomMonthDateHourText(eventstartdate));
						}
						else{
							if(eventenddate.after(eventstartdate)){

								SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
								String day1S = format.format(eventstartdate);
								String day2S = format.format(eventenddate);

								if(day1S.equals(day2S)){

									tvEventHour.setText(WFMRecipeUtils.getCustomMonthDateHoursText(eventstartdate, eventenddate));
								}
								else{
									tvEventHour.setText(WFMRecipeUtils.getCustomMonthDateHourText(eventstartdate));
								}
							}
						}
					}
					else{
						// Only "1" adds the "all day" text; any other value leaves tvEventHour as
						// inflated.
						if(wfmEvent.getAllDay().equalsIgnoreCase("1")){
							tvEventHour.setText(WFMRecipeUtils.getCustomMonthDate(eventstartdate)+" all day");
						}
					}
				}   
			}


		}else{

			WFMSaleUtils.setViewVisibility(View.VISIBLE, ivLocalEvents, tvAtTheStore, ivEventStoreDetailSeparator, tvAttendLocalEvents, tvLocalEvent);
			WFMSaleUtils.setViewVisibility(View.INVISIBLE, tvEventTitle,tvEventHour, btnSeeEvents, eventsDateLayout,lEventCalendarLayout);

		}
	}

	/**
	 * Fills the store row: phone, name, two address lines, and tap handlers for the address and
	 * hours. It also sets the home-store button to either a disabled "my store" state or an active
	 * "set as my store" state.
	 */
	private void updateStoreView(View view) {

		TextView tvStoreAddress = (TextView)view.findViewById(R.id.tvStoreAddress);
		TextView tvStoreAddress2 = (TextView)view.findViewById(R.id.tvStoreAddress2);
		TextView tvStoreHours = (TextView)view.findViewById(R.id.txtStoreHours);
		TextView tvStoreName = (TextView) view.findViewById(R.id.tvStoreName);
		ViewGroup storeLayout = (ViewGroup) view.findViewById(R.id.storeAddressLayout);
		Button btnSetHomeStore = (Button)view.findViewById(R.id.btnSetHomeStore);

		TextView tvStorePhoneNumber=(TextView) view.findViewById(R.id.tvStorePhoneNumber);
		final String	phoneNo=store.getPhone();
		if(!TextUtils.isEmpty(phoneNo)){

			tvStorePhoneNumber.setText(phoneNo);
			// The phone number is always shown, but it is tappable only when WFMStoreUtils reports
			// that telephony is available.
			if(WFMStoreUtils.isTelephonyEnabled(context)){
				tvStorePhoneNumber.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {

						mCallBack.onPhoneNumberClick(phoneNo);
					}
				});
			}
		}

		if(tvStoreName != null){
			tvStoreName.setText(store.getName());
		}
		if(tvStoreAddress != null)
			tvStoreAddress.setText(store.getAddress());
		if(tvStoreAddress2 != null){
			// Builds "city, state-code zip", skipping any empty part. For example, city
			// "Springfield" with an empty state and empty zip gives "Springfield, ".
			StringBuilder address = new StringBuilder();
			String city = store.getCity();
			if(!TextUtils.isEmpty(city))
				address.append(city).append(", ");    

			String state = store.getState();
			String zip= store.getZipchar();

			if(!TextUtils.isEmpty(state))
				address.append(WFMStoreUtils.getStateCode(state));
			if(!TextUtils.isEmpty(zip))
				address.append(" ").append(zip);

			tvStoreAddress2.setText(address.toString());


		}

		if(storeLayout != null)
			storeLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mCallBack.onAddressClick(store.getLatitude(), store.getLongitude());
				}
			});
		// The saved home store is read once, when the row is bound. The hours tap reports this
		// saved store, not the adapter's store.
		final WFMStore selectedStore = WFMPreferencesUtils.getInstance(context).getHomeStore();
		if(tvStoreHours != null){
			tvStoreHours.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mCallBack.onSeeEventsClick(selectedStore);
				}
			});
		}
		if (btnSetHomeStore != null) {

			// The button shows "my store" only when the home-store flag is set and this store's
			// TLC matches the saved one, ignoring case. A missing TLC on either side gives the
			// active button.
			if (WFMPreferencesUtils.getInstance(context).isHomeStoreFlag()
					&& selectedStore != null && store!= null 
					&& WFMPreferencesUtils.getInstance(context).isHomeStoreFlag()
					&&store.getTlc()!= null && selectedStore.getTlc() != null 
					&& store.getTlc().equalsIgnoreCase(selectedStore.getTlc()))
			{
				btnSetHomeStore.setEnabled(false);
				btnSetHomeStore.setBackgroundResource(R.drawable.my_store_button);
				btnSetHomeStore.setText(R.string.mystorebtntext);
			}
			else
			{
				btnSetHomeStore.setEnabled(true);
				btnSetHomeStore.setText(R.string.setasmystore);
				btnSetHomeStore.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {

						if(store != null && store.getTlc() != null)
						{
							// Saves the flag and the store, then switches the tapped button to the
							// disabled "my store" look in place; no data-change notice is sent.
							WFMPreferencesUtils.getInstance(context).setHomeStoreFlag(true);
							WFMPreferencesUtils.getInstance(context).setHomeStore(store);
							Button btn=(Button) view;
							btn.setEnabled(false);
							btn.setText(R.string.mystorebtntext);
							btn.setBackgroundResource(R.drawable.my_store_button);
						}
					}
				});

				btnSetHomeStore.setBackgroundResource(R.drawable.eclipse3copy2);
			}

		}	
	}

	@Override
	public int getCount() {
		// The row count is fixed at three, whatever the events or sales hold.
		return 3;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// position % 3 maps rows 0, 1 and 2 to the types 0, 1 and 2, matching getViewTypeCount.
		return position % 3;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Rows are built and filled only when no view is passed in; a reused view is returned
		// unchanged.
		if (view == null) {
			if(getItemViewType(position) == 0)
			{
				view = inflater.inflate(R.layout.layout_homepage_store, viewGroup, false);
				updateStoreView(view);
			}
			else if(getItemViewType(position) == 1)
			{
				view = inflater.inflate(R.layout.layout_homepage_events, viewGroup, false);
				updateStoreEvents(view, wfmEvents);
			}
			else if(getItemViewType(position) == 2)
			{
				List<Sale> tempSaleList = wfmSales.getSales();
				if(tempSaleList !=null && !tempSaleList.isEmpty()){

					// Sorts the list returned by getSales in place with the start-date comparator
					// and takes the last element as topSale. If that sale has expired, the
					// placeholder is shown.
					Collections.sort(tempSaleList, new WFMSaleStartDateComparator());
					Sale topSale = tempSaleList.get(tempSaleList.size()-1);

					if(tempSaleList==null || tempSaleList.isEmpty()||WFMUtils.isSaleExpired(topSale))
					{		
						view = inflater.inflate(R.layout.layout_homepage_storesale, viewGroup, false);
						updateSaleDetails(view, null, true, false);				
					}
					else
					{
						// The sale mode decides the layout: the multiple layout gets the savings
						// summary, the other gets a single item.
						if(WFMSaleUtils.isSaleItemMultipleMode(tempSaleList)){
							view = inflater.inflate(R.layout.layout_homepage_storesale_multiple, viewGroup, false);
							updateSaleDetails(view, wfmSales, false, true);
						}
						else{
							view = inflater.inflate(R.layout.layout_homepage_storesale, viewGroup, false);
							updateSaleDetails(view, wfmSales, false, false);	
						}
					}
				}else{
					view = inflater.inflate(R.layout.layout_homepage_storesale, viewGroup, false);
					updateSaleDetails(view, null, true, false);	
				}
			}
		}
		return view;
	}

	@Override
	public int getViewTypeCount() {

		return 3;      
	}


	/**
	 * Receives the taps from the store, events and sales rows. onAddressClick gets the store's
	 * latitude and longitude, in that order.
	 */
	public interface StoreButtonClickListener {

		public void onSeeSaleClick(WFMStore store);
		public void onSeeEventsClick(WFMStore store);
		public void onAddressClick(Double d, Double e); 
		public void onAddToShoppingListClicked(String ingredientname);
		public void onPhoneNumberClick(String phoneno);


	}

}
