/*
 * Shows the sale items of one store, grouped by week, in a header grid on tablets (the isTablet
 * resource) or in a list otherwise. getInstance stores the optional store, onCreateView inflates
 * the root and a separate list header, and onActivityCreated reads the store and attaches that
 * header. onStart registers the receiver and reads cached sales from the local database. When the
 * sales hold valid items, updateSalesDetails sorts them and flattens them into one adapter list
 * with week separators; otherwise the no-sale view is shown. onResume toggles the no-location and
 * waiting-for-GPS messages.
 */
package com.landeza.wholefoodsmarket.stores.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsTracker;
import com.landeza.wholefoodsmarket.core.analytics.WFMScreenMetaData;
import com.landeza.wholefoodsmarket.core.common.IWFMShoppingListAdd;
import com.landeza.wholefoodsmarket.core.common.WFMSaleStartDateComparator;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import com.landeza.wholefoodsmarket.core.sageapi.model.Sale;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMSaleItem;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMSales;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMStore;
import com.landeza.wholefoodsmarket.core.utilities.WFMApptentiveEventManager;
import com.landeza.wholefoodsmarket.stores.R;
import com.landeza.wholefoodsmarket.stores.adapters.WFMStoreMultiFlyersAdapter;
import com.landeza.wholefoodsmarket.stores.common.WFMStoreUtils;
import com.landeza.wholefoodsmarket.stores.customviews.HeaderGridView;
import com.landeza.wholefoodsmarket.stores.manager.WFMStoreFlyerDataManager;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * onClick reacts only to the change-store text. All other views are ignored.
 */
public class WFMStoreFlyersFragment extends WFMBaseFragment implements
        View.OnClickListener {

    private static final String TAG = WFMStoreFlyersFragment.class.getName();

    private View mOnSaleView;
    private LocalBroadcastManager mLocalBroadcastManager;
    private HeaderGridView mGridView;
    private ListView mListView;

    private ProgressDialog mProgressDialog;
    private WFMStore mWfmStore;

    /**
     * Sales for mWfmStore, set from the database in fetchStoreFlyersContent. The receiver fills it
     * only while it is still null.
     */
    private WFMSales mWfmSales;

    private SaleItemsReceiver mSaleItemsDataReceiver;
    /**
     * List header, inflated anew in each onCreateView. It holds the store name, the change-store
     * link, the price-range text and the no-sale view.
     */
    private View headerView;
    /**
     * The no-sale view, found inside headerView in onActivityCreated and shown when there are no
     * valid sale items.
     */
    private View nosaleItemsViews;

    private IWFMShoppingListAdd iShoppingListAdd;
    private TextView mOnSaleItemNameTV;
    private TextView mChangeStoreTV;
    private WFMApptentiveEventManager mWFMApptentiveEventManager;

    /**
     * Limits the location alert to one showing per fragment instance. Nothing in the class resets
     * it.
     */
    private boolean m_LocationWarned = false;


    /**
     * Show the message telling the user that the location is still awaited.
     */
    private void displayWaitingGPSMsg() {

        // nearby store not found
        final TextView waitingGPSTxV = (TextView) mOnSaleView.findViewById(R.id.waiting_gps_tv);
        waitingGPSTxV.setVisibility(View.VISIBLE);
    }

    // fetch Sale records
    private void fetchStoreFlyersContent() {
        // check if network is available
        if (WFMUtils.isNetworkAvailable(getActivity())) {
            try {
                if (mWfmStore != null) {

                    WFMStoreFlyerDataManager wflSaleDataManger = new WFMStoreFlyerDataManager(
                            getActivity());

                    mWfmSales = wflSaleDataManger.getOnSaleItemsListDB(
                            mWfmStore.getTlc(), false);
                    mOnSaleItemNameTV.setText(mWfmStore.getName());
                    // Sales count only if they hold valid items. A non-null result with zero valid
                    // items also takes the no-sale branch, and because mWfmSales is then non-null,
                    // later broadcasts are ignored.
                    int validSaleItemCount=0;
                    if(mWfmSales != null){
                        validSaleItemCount=WFMUtils.getValidSaleItemCount(mWfmSales);
                    }
                    if (mWfmSales!= null && validSaleItemCount > 0) {
                        ((TextView) headerView.findViewById(R.id.tvPriceRangeDisplay))
                                .setVisibility(View.VISIBLE);
                        nosaleItemsViews.setVisibility(View.GONE);
                        // This dialog is dismissed at once, because updateSalesDetails starts with
                        // hideProgress and runs synchronously.
                        showProgress(getActivity().getResources().getString(
                                R.string.storesprogresst));
                        updateSalesDetails(mWfmSales);
                    } else {

                        // Clears the adapter so old items do not stay visible beside the no-sale
                        // message.
                        if (getResources().getBoolean(R.bool.isTablet)) {
                            mGridView.setAdapter(null);
                        } else {
                            mListView.setAdapter(null);
                        }

                        ((TextView) headerView.findViewById(R.id.tvPriceRangeDisplay))
                                .setVisibility(View.GONE);
                        nosaleItemsViews.setVisibility(View.VISIBLE);


                    }

                }
            } catch (SQLException e) {
                // the screen stays as it is when the sales can't be read
            }
        } else {
            // When offline, nothing is read from the database, not even cached sales.
            WFMUtils.showNetworkErrorDialog("SALES__OFFLINE_ALERT", getActivity(), getChildFragmentManager());
        }
    }
    
    /**
     * Turns a two-digit month into its full name in the default locale, for example "03" into
     * "March" in English. On a parse failure the input is returned unchanged.
     */
    private String formatMonth(String aDate) {
    	SimpleDateFormat month_date_i = new SimpleDateFormat("MM");
		SimpleDateFormat month_date_o= new SimpleDateFormat("MMMM");
		try {
			aDate= month_date_o.format(month_date_i.parse(aDate));
		} catch (ParseException e) {
			// the input is returned unchanged
		}
		return aDate;
    }
    
    /**
     * Formats the date from the details view, helper method
     * The month will be appended if the Month matches between the two dates,
     * otherwise, the Startdate will be prepended to the End Date so we don't
     * have conflicts when the dates cross months
     * 
     *
     * @param startDate
     *            the starting date
     * @param endDate
     *            the ending date
     */
    private String getDateForStore(String startDate, String endDate) {

    	// Each input is split on "-" and read as year, month and day, so each must have at least
    	// three parts.
    	StringBuilder toReturn = new StringBuilder();
    	// Start and End Date
    	String month_year[] = startDate.split("-");
    	String month_year2[] = endDate.split("-");
    	
    	// For the same year and month, "YYYY-03-02" and "YYYY-03-08" give "March 02-08, YYYY".
    	// Otherwise both dates stay numeric, as in "03-30, YYYY to 04-05, YYYY".
    	if(month_year[0].equals(month_year2[0]) && month_year[1].equals(month_year2[1]) )
    		   toReturn.append(formatMonth(month_year[1]))
    		   		.append(" ")
    		   		.append(month_year[2])
    		   		.append("-")
    		   		.append(month_year2[2])
    		   		.append(", ")
    		   		.append(month_year[0]);
    	else
    		toReturn.append(month_year[1])
					.append("-")
					.append(month_year[2])
					.append(", ")
					.append(month_year[0])
					.append(" to ")
					.append(month_year2[1])
					.append("-")
					.append(month_year2[2])
					.append(", ")
					.append(month_year2[0]);
    	
        return toReturn.toString();
    }

    /**
     * The store is optional. Without it mWfmStore stays null, so fetchStoreFlyersContent reads
     * nothing, analytics is skipped and the receiver ignores broadcasts.
     */
    public static WFMStoreFlyersFragment getInstance(String title,
                                                     WFMStore storeDetails) {
        WFMStoreFlyersFragment fragment = new WFMStoreFlyersFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        if (storeDetails != null) {
            args.putSerializable("Storedetails", storeDetails);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * hide the view displays empty msg
     */
    private void hideNoStoreOrLocationLayout() {

        // The isTablet resource picks the grid or the list, matching the view that
        // updateSalesDetails fills.
        if (getResources().getBoolean(R.bool.isTablet)) {
            mGridView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
        }

        final TextView locationTxV = (TextView) mOnSaleView.findViewById(R.id.nothing_found_tv);
        locationTxV.setVisibility(View.GONE);

        final Button locationButton = (Button) mOnSaleView.findViewById(R.id.goto_settings_btn);
        locationButton.setVisibility(View.GONE);

        // hid gps waiting msg
        hideWaitingGPSMsg();
    }

    /**
     * hide progress
     */
    private void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();

        }
    }

    /**
     *hide the gps waiting msg
     */
    private void hideWaitingGPSMsg() {

        // nearby store not found
        final TextView waitingGPSTxV = (TextView) mOnSaleView.findViewById(R.id.waiting_gps_tv);
        waitingGPSTxV.setVisibility(View.GONE);
    }

    /**
     * show view and displays empty msg
     */
    private void showNoStoreOrLocationLayout() {

        if (!m_LocationWarned) {
            WFMUtils.showLocationAlertDialog(getActivity());
            m_LocationWarned = true;
        }

        if (getResources().getBoolean(R.bool.isTablet)) {
            mGridView.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.GONE);
        }

        final TextView locationTxV = (TextView) mOnSaleView.findViewById(R.id.nothing_found_tv);
        locationTxV.setVisibility(View.VISIBLE);

        final Button locationButton = (Button) mOnSaleView.findViewById(R.id.goto_settings_btn);
        locationButton.setVisibility(View.VISIBLE);
        // Opens the system location settings so the user can turn location on.
        locationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(
                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        // hid gps waiting msg
        hideWaitingGPSMsg();
    }

    /**
     * to show progress bar
     *
     * @param txtMsg
     *            string to be displayed
     */
    private void showProgress(String txtMsg) {
        // One dialog is reused. It is created on first use, its message is updated on each call,
        // and it is shown only if it is not already showing.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
        }
        mProgressDialog.setMessage(txtMsg);
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }

    }

    /**
     * Changing store needs network. When offline, a dialog with this screen's own key is shown
     * instead.
     */
    final void showStoreFragmentFromFlyers() {
        if (WFMUtils.isNetworkAvailable(getActivity())) {
            showStoreFragment();
        } else {
            WFMUtils.showNetworkErrorDialog("STORE_LINK_OFFLINE_ALERT_FROM_STORE_SALES_FLYERS", getActivity(), getChildFragmentManager());
        }
    }

    /**
     * form a list of on sale items, separated by the week of each sale
     */
    private void updateSalesDetails(WFMSales salesList) {

        // Dismisses the dialog shown by fetchStoreFlyersContent. This runs even when the sales
        // turn out to be empty.
        hideProgress();

        if (salesList != null && salesList.getSales() != null
                && !salesList.getSales().isEmpty()) {


            // These three items are created again for every week, so each separator keeps its
            // own text.
            WFMSaleItem weekTitle = new WFMSaleItem();
            WFMSaleItem weekTitleRight = new WFMSaleItem();
            WFMSaleItem blankWeekTitle = new WFMSaleItem();
            String ONsaleItemName = "for   "
                    + mWfmStore.getName();
            String str = getActivity().getResources().getString(R.string.saleitempricerange);
            // weekPrompt begins as the format template. Each separator's text is formatted from
            // str, so every week shows its own dates.
            String weekPrompt = getActivity().getResources().getString(R.string.saleitempricerange);
            // Only sales that WFMUtils counts as valid are shown. If there are none, the method
            // returns and leaves the adapter and header text as they were.
            List<Sale> validList = WFMUtils.getValidSales(salesList);
            if (validList.isEmpty()) {
                return;
            }


            // Sorting by start date makes the first sale the one whose week text goes into the
            // list header.
            Collections.sort(validList, new WFMSaleStartDateComparator());

            List<WFMSaleItem> toReturn = new ArrayList<WFMSaleItem>();
            String startDateStyled = "";
            String endDateStyled = "";
            List<String> weekList = new ArrayList<String>();
            boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            int index = 0;
            // Each sale's items follow its separator. The first sale gets no separator, because
            // its week text is shown in the header instead.
            for (Sale sale : validList) {
                startDateStyled = sale.getStart_date();
                endDateStyled = sale.getEnd_date();
                // Both dates are first reformatted by WFMStoreUtils with "T" and then joined by
                // getDateForStore.
                String weekTxt = getDateForStore(WFMStoreUtils.getFormattedDateString(startDateStyled, "T"), WFMStoreUtils.getFormattedDateString(endDateStyled, "T"));

                weekList.add(weekTxt);

                if (index > 0) {
                    weekTitle = new WFMSaleItem();
                    weekTitleRight = new WFMSaleItem();
                    blankWeekTitle = new WFMSaleItem();

                    // str is formatted with the week text and the "for   " store-name string, and
                    // a period is appended.
                    weekPrompt = String.format(str, weekList.get(index), ONsaleItemName) + ".";
                    int length = weekPrompt.length();
                    // Both branches give length / 2 rounded down: a length of 40 gives 41 / 2 =
                    // 20, and 41 gives 20. The right half therefore gets any extra character.
                    int linesplit = length % 2 == 0 ? ((length + 1) / 2) : (length / 2);
                    String leftstr = weekPrompt.substring(0, linesplit);
                    String rightstr = weekPrompt.substring(linesplit);

                    if (isTablet) {
                        // When the previous week has an odd number of items, a blank item is
                        // inserted first. This keeps the count of items before each separator pair
                        // even.
                        if (validList.get(index - 1).getItems().size() % 2 != 0) {
                            blankWeekTitle.setDescription("blank");
                            blankWeekTitle.setNotes("");
                            toReturn.add(blankWeekTitle);
                        }

                        weekTitle.setDescription("separator");
                        // Tablet separators are split into a left and a right half, marked
                        // "separator" and "separator_right", with newlines removed.
                        weekTitle.setNotes(leftstr.replace("\n", ""));
                        toReturn.add(weekTitle);

                        weekTitleRight.setDescription("separator_right");
                        weekTitleRight.setNotes(rightstr.replace("\n", ""));
                        toReturn.add(weekTitleRight);
                    } else {
                        weekTitle.setDescription("separator");
                        // Phones get one separator holding the whole prompt, with newlines kept.
                        weekTitle.setNotes(weekPrompt);
                        toReturn.add(weekTitle);
                    }
                }

                // getItems() must be non-null here, because the tablet padding above also reads
                // the previous sale's items.
                toReturn.addAll(sale.getItems());

                index++;
            }
            WFMStoreMultiFlyersAdapter wflOnSaleListAdapter = new WFMStoreMultiFlyersAdapter(
                    getActivity(), toReturn);

            // weekList.get(0) is present here, because validList is non-empty once the loop has
            // added to weekList. An empty validList returns earlier.
            String weekPrompt1 = String.format(str, weekList.get(0), ONsaleItemName) + ".";

            ((TextView) headerView.findViewById(R.id.tvPriceRangeDisplay))
                    .setVisibility(View.VISIBLE);

            if (nosaleItemsViews != null) {
                nosaleItemsViews.setVisibility(View.GONE);
            }
            if (getResources().getBoolean(R.bool.isTablet)) {
                // The old adapter is cleared before the new one is set, and then the grid is laid
                // out again.
                mGridView.setAdapter(null);
                mGridView.setAdapter(wflOnSaleListAdapter);
                mGridView.forceLayout();
                // Header text loses its newlines on tablets only.
                weekPrompt1 = weekPrompt1.replace("\n", "");
            } else {
                mListView.setAdapter(null);
                mListView.setAdapter(wflOnSaleListAdapter);

                // ONsaleItemName includes the 6-character "for   " prefix. A 15-character store
                // name gives 21, which selects size 35; a 14-character name gives 20, which
                // selects 55. The size applies to the store-name view, which shows the name
                // without the prefix.
                if ((ONsaleItemName.length()) > 20) {
                    mOnSaleItemNameTV.setTextSize(35.0F);
                } else {
                    mOnSaleItemNameTV.setTextSize(55.0F);
                }

            }
            ((TextView) headerView.findViewById(R.id.tvPriceRangeDisplay))
                    .setText(weekPrompt1);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getting values from the previous screen
        if (getArguments() != null) {
            // Read here rather than in onCreate. onStart, which runs after this, relies on it.
            mWfmStore = (WFMStore) getArguments().getSerializable("Storedetails");
        }
        mGridView = (HeaderGridView) mOnSaleView.findViewById(R.id.idGridViewOnSale);
        mListView = (ListView) mOnSaleView.findViewById(R.id.listViewOnSale);

        /**
         * to handle the list header
         */
        mOnSaleItemNameTV = (TextView) headerView.findViewById(R.id.onSaleStoreNameTV);
        mChangeStoreTV = (TextView) headerView.findViewById(R.id.changeStoreTV);
        mChangeStoreTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStoreFragmentFromFlyers();
            }
        });
        // The header goes on the list when the layout has one, otherwise on the grid. Either way
        // nosaleItemsViews is taken from the header.
        if (mListView != null) {
            headerView.setOnClickListener(null);
            mListView.addHeaderView(headerView);
            nosaleItemsViews = headerView.findViewById(R.id.nosaleitemsDisplay);
        } else if (mGridView != null) {
            mGridView.addHeaderView(headerView);
            nosaleItemsViews = headerView.findViewById(R.id.nosaleitemsDisplay);

        }
    }

    @Override
    public void onClick(View view) {
        // Routes taps on the change-store text to the same handler its own listener uses.
        if (view == mChangeStoreTV) {
            showStoreFragmentFromFlyers();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());

        mSaleItemsDataReceiver = new SaleItemsReceiver();

        // The host activity must implement IWFMShoppingListAdd, or this cast throws
        // ClassCastException.
        iShoppingListAdd = (IWFMShoppingListAdd) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // On recreation the earlier root view is detached from its old parent before a new one is
        // inflated.
        if (mOnSaleView != null) {
            ViewGroup parent = (ViewGroup) mOnSaleView.getParent();
            if (parent != null) {
                parent.removeView(mOnSaleView);
            }
        }
        try {
            mOnSaleView = inflater.inflate(R.layout.fragment_wfmsale,
                    container, false);
        } catch (InflateException e) {
            // keep the previously inflated view
        }
        updateHeader(1, "ON SALE");

        // in order for this to work, a view should be inflated so might as well
        // do at this point
        headerView = getActivity().getLayoutInflater().inflate(R.layout.store_onsale_list_header, null);

        return mOnSaleView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // check if GPS is available or Favorite set
        Context context = getActivity().getApplicationContext();

        // With no favorite store and location turned off, the no-location layout is shown;
        // otherwise it is hidden.
        if (!WFMUtils.isFavoriteSelected(context) && !WFMUtils.isLocationEnabled(context)) {
            showNoStoreOrLocationLayout();
        } else {
            hideNoStoreOrLocationLayout();
            // no store was found show the waiting GPS msg
            if ((mListView == null || mListView.getAdapter() == null || mListView
                    .getAdapter().getCount() == 0)
                    && (mGridView == null || mGridView.getAdapter() == null || mGridView
                    .getAdapter().getCount() == 0)) {
                // Reached only when neither the list nor the grid has an adapter with entries,
                // with a missing view counting as empty. onStart has already run
                // fetchStoreFlyersContent before this point.
                displayWaitingGPSMsg();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        mWFMApptentiveEventManager = WFMApptentiveEventManager.getInstance();
        mWFMApptentiveEventManager.setApptentiveScreen("Sales");
        // register onsaleitemlist broadcast receiver
        mLocalBroadcastManager.registerReceiver(mSaleItemsDataReceiver,
                new IntentFilter("onsaleitemslist"));

        // register the Sales flyer api error
        mLocalBroadcastManager.registerReceiver(mSaleItemsDataReceiver, new IntentFilter(
                "com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_FLYER_ERROR"));

        // The receiver is registered before the fetch, so a later broadcast is handled. Both
        // actions share one receiver: it hides progress for either action but reads sales only for
        // "onsaleitemslist".
        fetchStoreFlyersContent();

        //Analytics screen Event
        if (mWfmStore != null) {
            WFMScreenMetaData metaData = new WFMScreenMetaData("Sales Flyer", "Store");
            metaData.addJanrainId();
            metaData.addSelectedStore();
            metaData.addContentDetail(mWfmStore.getTlc());
            WFMAnalyticsTracker.pushOpenScreenEvent(getActivity(), metaData);
        }

    }

    @Override
    public void onStop() {
        // Unregistering here pairs with the two registrations in onStart.
        super.onStop();
        // unregister broadcast receivers
        mLocalBroadcastManager.unregisterReceiver(mSaleItemsDataReceiver);

    }

    /**
     * receiver class
     */
    private class SaleItemsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // hide progress dialog if any
            hideProgress();

            // For the flyer-error action, only the progress dialog is hidden.
            if (intent != null && intent.getAction().equals("onsaleitemslist")) {
                String wflstoretlc = intent.getStringExtra("wflstoretlc");
                // Sales are taken only for the shown store and only if none were read yet, so a
                // database result always takes precedence over a broadcast.
                if (wflstoretlc != null && mWfmStore != null
                        && wflstoretlc.equals(mWfmStore.getTlc()) && mWfmSales == null) {

                    mWfmSales = (WFMSales) intent
                            .getSerializableExtra("wfmsalesdetails");

                    updateSalesDetails(mWfmSales);
                }
            }
        }
    }

}
