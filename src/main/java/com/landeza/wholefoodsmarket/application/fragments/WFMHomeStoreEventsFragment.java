/*
 * Shows the first upcoming event of the home store (or of the nearest store when no home store is
 * saved) on the home page. onCreateView inflates the layout, picks the store from preferences and
 * calls updateStoreEvents. That method loads the store's events through WFMStoreEventDataManager
 * by TLC. With no events it shows a "local events" placeholder. Otherwise it shows the first
 * event's date, title, price label and time text, plus a button that opens WFMStoreEventsFragment
 * for all events.
 */
package com.landeza.wholefoodsmarket.application.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.common.WFMRecipeUtils;
import com.landeza.wholefoodsmarket.application.common.WFMSaleUtils;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMEvent;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMStore;
import com.landeza.wholefoodsmarket.stores.fragments.WFMStoreEventsFragment;
import com.landeza.wholefoodsmarket.stores.manager.WFMStoreEventDataManager;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WFMHomeStoreEventsFragment extends WFMBaseFragment {

	/**
	 * Chosen in onCreateView: the home store first, then the nearest store. It can stay null, and
	 * updateStoreEvents then shows the placeholder.
	 */
	WFMStore store;	
	private View eventDetailsView;

	@SuppressWarnings("unchecked")
	private void updateStoreEvents(){

		// Stays null when there is no store or when the query throws SQLException, and both cases
		// fall into the empty-events branch below.
		List<WFMEvent> upcomingEvents = null;  
		try {
			if (store != null) {
				WFMStoreEventDataManager storeFlyerDataManager = new WFMStoreEventDataManager(
						getActivity());
				upcomingEvents = storeFlyerDataManager.getStoreEvents(store.getTlc());
			}
		} catch (SQLException e) {}

		TextView mEventHour = (TextView) eventDetailsView
				.findViewById(R.id.txtEventHour);

		Button btnSeeEvents = (Button) eventDetailsView
				.findViewById(R.id.btnSeeEvents);
		TextView mDayOFWeek = (TextView) eventDetailsView.findViewById(R.id.tvEventDayOfWeek);
		ViewGroup mEventCalLayout = (ViewGroup) eventDetailsView.findViewById(R.id.lEventDateLayout);
		ViewGroup mLEventCalendarLayout = (ViewGroup) eventDetailsView.findViewById(R.id.lEventCalendarLayout);

		TextView mTvTitle = (TextView) eventDetailsView.findViewById(R.id.tvEventTitle);
		TextView mTvMonthDate = (TextView) eventDetailsView.findViewById(R.id.tvEventMonthDate);
		ImageView mIvEventStoreDetailSeparator = (ImageView) eventDetailsView.findViewById(R.id.ivEventStoreDetailSeparator);
		TextView mTvAttendLocalEvents = (TextView) eventDetailsView.findViewById(R.id.tvAttendLocalEvents);
		TextView mTvLocalEvent = (TextView) eventDetailsView.findViewById(R.id.tvLocalEvent);
		TextView mTvAtTheStore = (TextView) eventDetailsView.findViewById(R.id.tvAtTheStore);
		ImageView mIvIvEventStoreDetailProduceImage = (ImageView) eventDetailsView.findViewById(R.id.iv_local_events);


		// The placeholder views and the event views are mutually exclusive: each branch makes one
		// group VISIBLE and the other INVISIBLE.
		if(upcomingEvents == null || upcomingEvents.isEmpty()) {                                

			
			WFMSaleUtils.setViewVisibility(View.VISIBLE, mIvIvEventStoreDetailProduceImage, mTvAtTheStore,
					mIvEventStoreDetailSeparator, mTvAttendLocalEvents, mTvLocalEvent);

			WFMSaleUtils.setViewVisibility(View.INVISIBLE, mTvTitle, mEventHour, btnSeeEvents, mEventCalLayout, mLEventCalendarLayout);
			
		}
		else {

			WFMSaleUtils.setViewVisibility(View.INVISIBLE, mIvIvEventStoreDetailProduceImage, mTvAtTheStore,
					mIvEventStoreDetailSeparator, mTvAttendLocalEvents, mTvLocalEvent);
			WFMSaleUtils.setViewVisibility(View.VISIBLE, mTvTitle, mEventHour, btnSeeEvents, mEventCalLayout, mLEventCalendarLayout);

			// Show the first event of the list
			WFMEvent upcomingEvent = upcomingEvents.get(0); 

			// Only the first list element is shown. A null first element leaves the event views
			// visible but unfilled.
			if(upcomingEvent != null) {

				if (btnSeeEvents != null){
					// The plural string is picked by the event count, and the count is also its
					// format argument. The button is hidden if the resulting text is empty or
					// exactly "0".
					String seeButtonText = getActivity().getResources().getQuantityString(R.plurals.see_events, upcomingEvents.size(), upcomingEvents.size());
					if(seeButtonText.isEmpty() || seeButtonText.compareTo("0") == 0)
					{
						btnSeeEvents.setVisibility(View.INVISIBLE);
					}
					else {
						btnSeeEvents.setVisibility(View.VISIBLE);
						btnSeeEvents.setText(seeButtonText);
						
						btnSeeEvents.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								onSeeEventsClick(store);
							}
						});
					}	
				}

				// The event times are in seconds and are multiplied by 1000 to get Date
				// milliseconds; for example, 90 becomes 90000.
				Date dateFrom = new Date(Long.valueOf(upcomingEvent.getStartDate())
						* 1000L);

				Date dateTo = new Date(Long.valueOf(upcomingEvent.getEndDate())
						* 1000L);

				// Set EventDate Calendar in View

				String strDate = WFMRecipeUtils.getDayFromDate(dateFrom);

				// These lookups have no null checks, so the events layout must contain each of
				// these ids.
				TextView eventDay = (TextView) eventDetailsView.findViewById(R.id.tvEventDay);
				eventDay.setText(strDate);

				String strDayOfWeek = WFMRecipeUtils.getDayOfWeek(dateFrom);
				TextView dayOfWeek = (TextView) eventDetailsView.findViewById(R.id.tvDayOfWeek);
				dayOfWeek.setText(strDayOfWeek);


				// Set and Underline the contraction with a color defined
				SpannableString contraction = WFMUtils.getUnderlinedSpannableString(WFMRecipeUtils.getNumberContraction(strDate).toUpperCase(Locale.US), getActivity().getResources().getColor(R.color.lightblue), 8.0F);


				// The suffix comes from WFMRecipeUtils.getNumberContraction for the day string. It
				// is uppercased with the US locale and underlined in the light blue color at 8.0F.
				TextView contractionView = (TextView) eventDetailsView.findViewById(R.id.tvContraction);
				contractionView.setText(contraction);


				//Set title

				mTvTitle.setText(upcomingEvent.getTitle());
				mDayOFWeek.setText(strDayOfWeek);

				mTvMonthDate.setText(WFMRecipeUtils
						.getCustomDateStringForCalendar(dateFrom));


				// The free label is set only for an empty price or "FREE" in any case. Other
				// prices leave tvFree as the layout defines it.
				if(TextUtils.isEmpty(upcomingEvent.getPrice()) || upcomingEvent.getPrice().equalsIgnoreCase("FREE"))
				{
					TextView tvFree = (TextView) eventDetailsView.findViewById(R.id.tvFree);
					tvFree.setText(getActivity().getResources().getString(R.string.free));
				}
				if(mEventHour != null){
					// For a timed event ("0"), equal start and end show a single time, and an end
					// after the start shows either a range or the start time. An end before the
					// start leaves the text unchanged. An all-day event ("1") shows the date plus
					// " all day", and any other value sets nothing.
					if(upcomingEvent.getAllDay().equalsIgnoreCase("0")){
						if(dateFrom.compareTo(dateTo) == 0){
							mEventHour.setText(WFMRecipeUtils.getCustomMonthDateHourText(dateFrom));
						}
						else if(dateTo.after(dateFrom)) {

							// Formatting both dates as yyyyMMdd compares calendar days in the
							// default time zone. For example, a start at 10:00 and an end at 14:00
							// on the same day give equal strings and therefore a range; an end on
							// the next day shows only the start.
							SimpleDateFormat r = new SimpleDateFormat("yyyyMMdd");

							String date1 = r.format(dateFrom);

							String date2 = r.format(dateTo);

							boolean th = date1.equals(date2);

							if(th)
								mEventHour.setText(WFMRecipeUtils.getCustomMonthDateHoursText(dateFrom, dateTo));
							else
								mEventHour.setText(WFMRecipeUtils.getCustomMonthDateHourText(dateFrom));

						}
					}
					else if(upcomingEvent.getAllDay().equalsIgnoreCase("1"))
					{
						mEventHour.setText(WFMRecipeUtils.getCustomMonthDate(dateFrom)+" all day");
					}


				}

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
		
		
		// The field survives recreation of the view, so the old view is removed from its previous
		// parent before a new one is inflated.
		if (eventDetailsView != null) {
			ViewGroup parent = (ViewGroup) eventDetailsView.getParent();
			if(parent != null)
				parent.removeView(eventDetailsView);
		}
		try {
				eventDetailsView = inflater.inflate(R.layout.layout_homepage_events, container, false);
		} catch (InflateException e) { }
		
		if (WFMPreferencesUtils.getInstance(getActivity()).getHomeStore() != null) {
        	store = WFMPreferencesUtils.getInstance(getActivity()).getHomeStore();
        }else if (WFMPreferencesUtils.getInstance(getActivity()).getNearestStore() != null) {
        	store = WFMPreferencesUtils.getInstance(getActivity()).getNearestStore();
        }

		// Called even when store is null; updateStoreEvents then leaves the event list null and
		// shows the placeholder.
		updateStoreEvents();
		
		return eventDetailsView;	
	}
	
	/**
	 * Opens the full events list for the given store in the "EVENTS" mode, through the base
	 * class's content-frame transaction under a fixed tag.
	 */
	public void onSeeEventsClick(WFMStore store){

		Fragment fragment = WFMStoreEventsFragment.newInstance("EVENTS", store);

		String tag = "fragment_store_events";
		showFrameInContentLayout(fragment, tag);
	}	
}
