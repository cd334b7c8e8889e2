/*
 * Shows a store's sale flyer as a scrolling list of sale items, with fallback views when no store,
 * location or sales exist. onCreate and onCreateView prepare the broadcast receiver and the
 * layout. onActivityCreated resolves the store from the arguments or the saved home store and
 * finds the child views, and onStart registers the receiver and loads cached sales from the local
 * database. Both the cached load and matching local broadcasts feed updateSalesDetails, which
 * flattens the sales into one item list with header, separator and blank rows and hands it to the
 * adapter. mWfmStore and mWfmSales are shared by all these paths, and onResume chooses which
 * fallback view is visible.
 */
package com.landeza.wholefoodsmarket.stores.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsTracker;
import com.landeza.wholefoodsmarket.core.analytics.WFMScreenMetaData;
import com.landeza.wholefoodsmarket.core.common.IWFMShoppingListAdd;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.common.WFMSaleStartDateComparator;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import com.landeza.wholefoodsmarket.core.sageapi.model.Sale;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMSaleItem;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMSales;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMStore;
import com.landeza.wholefoodsmarket.core.utilities.WFMApptentiveEventManager;
import com.landeza.wholefoodsmarket.stores.R;
import com.landeza.wholefoodsmarket.stores.adapters.WFMSalesCardAdapter;
import com.landeza.wholefoodsmarket.stores.common.WFMStoreUtils;
import com.landeza.wholefoodsmarket.stores.manager.WFMStoreFlyerDataManager;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * WFMStoreFlyersTabFragment class
 * This is the fragment class for Sales Flyer option in Stores tabs
 */
public class WFMStoreFlyersTabFragment extends WFMBaseFragment implements View.OnClickListener, WFMSalesCardAdapter.StoreChangeRequestListener {
    private static final String TAG = WFMStoreFlyersTabFragment.class.getName();
    private RecyclerView mRecView;
    private View mOnSaleView;
    private TextView noSalesStoreName;
    private Button noSalesChangeStores;
    /**
     * Set in onCreate by casting the host activity, so the host must implement IWFMShoppingListAdd
     * or onCreate throws ClassCastException.
     */
    private IWFMShoppingListAdd iShoppingListAdd;
    /**
     * Store whose flyer is shown, taken from the "Storedetails" argument or else the home store
     * saved in preferences; it may still be null when neither exists.
     */
    private WFMStore mWfmStore;
    /**
     * Latest sales loaded, either from the database in fetchStoreFlyersContent or from a broadcast
     * extra.
     */
    private WFMSales mWfmSales;
    private WFMSalesCardAdapter mSalesAdapter;
    /**
     * Container of the no-sales message and change-store button, shown whenever there are no sales
     * to list.
     */
    private View nosaleItemsViews;
    /**
     * One receiver instance is registered for three actions in onStart, and the single unregister
     * in onStop removes it from all of them.
     */
    private FlyerBroadcastReceiver mSaleItemsDataReceiver;
    /**
     * Created lazily by showProgress and reused afterwards.
     */
    private ProgressDialog mProgressDialog;
    private WFMApptentiveEventManager mWFMApptentiveEventManager;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Per-instance flag, so the location alert dialog appears only on the first call of
     * showNoStoreOrLocationLayout for this fragment.
     */
    private boolean m_LocationWarned = false;

    // Mandatory constructor
    public WFMStoreFlyersTabFragment() {
    }

    // fragment instance creation and passing title
    public static WFMStoreFlyersTabFragment getInstance(final String message,
                                                        WFMStore store) {
        // The store is added to the arguments only when non-null; without it, onActivityCreated
        // falls back to the home store.
        WFMStoreFlyersTabFragment cardFragment = new WFMStoreFlyersTabFragment();
        Bundle args = new Bundle();
        String title = message;
        args.putString("title", title);

        if (store != null) {
            args.putSerializable("Storedetails", store);
        }
        cardFragment.setArguments(args);
        return cardFragment;
    }


    // Receives the sales flyer broadcasts and refreshes the list for the current store
    private class FlyerBroadcastReceiver extends BroadcastReceiver {
        /**
         * Every broadcast first dismisses the progress dialog, so the STORE_FLYER_ERROR action,
         * which matches neither branch below, only does that. For "onsaleitemslist", the intent's
         * sales are shown only when its store code matches the current store, which falls back to
         * the home store if unset. For STORE_FLYER_READY, the same check and update run only when
         * no store was known before this broadcast.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            hideProgress();
            if (null != intent &&
                    intent.getAction().equals("onsaleitemslist")) {
                String tlc = intent.getStringExtra("wflstoretlc");
                if (mWfmStore == null)
                    mWfmStore = WFMPreferencesUtils.getInstance(context.getApplicationContext()).getHomeStore();
                if (tlc == null || mWfmStore == null) {
                    return;
                }
                // Broadcasts carrying another store's code are ignored and leave mWfmSales and the
                // list unchanged.
                if (tlc.equals(mWfmStore.getTlc())) {
                    mWfmSales = (WFMSales) intent.getSerializableExtra("wfmsalesdetails");
                    updateSalesDetails(mWfmSales);
                }
            }
            if (null != intent &&
                    intent.getAction().equals("com.landeza.wholefoodsmarket.stores.manager" +
                            ".WFMStoreDataManager.STORE_FLYER_READY")) {
                String tlc = intent.getStringExtra("wflstoretlc");
                if (mWfmStore == null) {
                    mWfmStore = WFMPreferencesUtils.getInstance(context.getApplicationContext())
                            .getHomeStore();
                    if (tlc == null || mWfmStore == null)
                        return;
                    if (tlc.equals(mWfmStore.getTlc())) {
                        mWfmSales = (WFMSales) intent.getSerializableExtra("wfmsalesdetails");
                        updateSalesDetails(mWfmSales);
                    }
                }
            }
        }
    }


    // on activity creation function
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // Runs after onCreateView, so mOnSaleView is already inflated when the child views are
        // looked up here, and before onStart, whose fetch needs the store resolved here.
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            mWfmStore = (WFMStore) getArguments().getSerializable("Storedetails");
        }
        // Without an argument store the preference home store is used; it is null when none is
        // saved, which onResume treats as waiting for location.
        if (mWfmStore == null)
            mWfmStore = WFMPreferencesUtils.getInstance(getActivity().getApplicationContext()
                    .getApplicationContext()).getHomeStore();

        mRecView = (RecyclerView) mOnSaleView.findViewById(R.id.listViewOnSale);

        nosaleItemsViews = mOnSaleView.findViewById(R.id.nosaleitemsDisplay);
        noSalesChangeStores = (Button) nosaleItemsViews.findViewById(R.id.noOnSalechangeStoreBt);
        // The button opens the store locator through showStoreFragmentFromFlyers, the same path
        // the adapter's change-store callback takes.
        noSalesChangeStores.setOnClickListener(new ChangeStoreClickListener(this));
        noSalesStoreName = (TextView) nosaleItemsViews.findViewById(R.id.noOnSaleStoreNameTV);


        if (mRecView != null) {
            mOnSaleView.setOnClickListener(null);
        }
        if (mWfmStore == null) {
        }
    }

    // Handle on click action
    @Override
    public void onClick(View view) {
    }

    // on create
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // local broadcast manager used for the Sales Flyer update broadcasts
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // receive Sales Flyers update broadcasts
        mSaleItemsDataReceiver = new FlyerBroadcastReceiver();
        iShoppingListAdd = (IWFMShoppingListAdd) getActivity();
    }

    // on view creation callback
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup
            container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A view kept from an earlier creation is detached from its old parent first, since a view
        // can have only one parent.
        if (mOnSaleView != null) {
            ViewGroup parent = (ViewGroup) mOnSaleView.getParent();
            if (parent != null)
                parent.removeView(mOnSaleView);
        }
        // If inflation fails, the earlier view is returned unchanged, and it is null when none was
        // ever inflated.
        try {
            mOnSaleView = inflater.inflate(R.layout.fragment_store_flyers_tab, container, false);
        } catch (InflateException e) {
            /* keep the existing view as it is */
        }

        updateHeader(1, "DEALS");

        return mOnSaleView;
    }

    // on resume
    @Override
    public void onResume() {
        // Picks one of three states: without a favorite store and without location, the settings
        // prompt; with no store yet, the waiting-for-location message; with a store but a missing
        // adapter or one with no items, the no-sales view. When the list already has items,
        // nothing is changed here.
        super.onResume();

        Context context = getActivity().getApplicationContext();
        // Records this tab as the last visited sales tab under the key "fragment_sale".
        WFMPreferencesUtils.getInstance(context).saveLastVisitedSalesTab("fragment_sale");

        if (!WFMUtils.isFavoriteSelected(context) && !WFMUtils.isLocationEnabled(context)) {
            showNoStoreOrLocationLayout();
            hideWaitingGPSMsg();
            nosaleItemsViews.setVisibility(View.GONE);

        } else if (mWfmStore == null) {
            hideNoStoreOrLocationLayout();
            nosaleItemsViews.setVisibility(View.GONE);
            displayWaitingGPSMsg();
        } else if (mRecView == null ||
                mRecView.getAdapter() == null ||
                mRecView.getAdapter().getItemCount() == 0) {
            hideNoStoreOrLocationLayout();
            if (mWfmStore != null) {
                noSalesStoreName.setText(mWfmStore.getName());
            }
            nosaleItemsViews.setVisibility(View.VISIBLE);
            hideWaitingGPSMsg();
        }
    }

    // on start
    @Override
    public void onStart() {
        super.onStart();
        mWFMApptentiveEventManager = WFMApptentiveEventManager.getInstance();
        mWFMApptentiveEventManager.setApptentiveScreen("Sales");
        // Registration here is paired with unregistration in onStop, so flyer updates are received
        // only while the fragment is started.
        mLocalBroadcastManager.registerReceiver(mSaleItemsDataReceiver,
                new IntentFilter("onsaleitemslist"));
        mLocalBroadcastManager.registerReceiver(mSaleItemsDataReceiver,
                new IntentFilter("com.landeza.wholefoodsmarket.stores.manager" +
                        ".WFMStoreDataManager.STORE_FLYER_READY"));
        mLocalBroadcastManager.registerReceiver(mSaleItemsDataReceiver,
                new IntentFilter("com.landeza.wholefoodsmarket.stores.manager" +
                        ".WFMStoreDataManager.STORE_FLYER_ERROR"));
        // Reloads cached sales each time the fragment starts, then records a screen-open analytics
        // event carrying the store code, but only when a store is known.
        fetchStoreFlyersContent();

        if(mWfmStore!=null){
            WFMScreenMetaData mWFMScreenMetaData = new WFMScreenMetaData("Sales Flyer", "Store");
            mWFMScreenMetaData.addJanrainId();
            mWFMScreenMetaData.addSelectedStore();
            mWFMScreenMetaData.addContentDetail(mWfmStore.getTlc());
            WFMAnalyticsTracker.pushOpenScreenEvent(getActivity(), mWFMScreenMetaData);
        }
    }

    // on stop
    @Override
    public void onStop() {
        super.onStop();
        mLocalBroadcastManager.unregisterReceiver(mSaleItemsDataReceiver);
    }

    // Load store flyers content
    private void fetchStoreFlyersContent() {
        // Reads cached sales for the current store's code from the local database. With at least
        // one valid sale item, it hides the fallback views, shows the progress dialog and builds
        // the list; updateSalesDetails dismisses that dialog as its first step. Otherwise the
        // adapter is cleared and the no-sales view names the store. A SQLException leaves the
        // views as they were. The offline dialog is shown whenever the network is unavailable,
        // even with no store.
        boolean itemsAvail = false;
        if (null != mWfmStore) {
            try {
                WFMStoreFlyerDataManager storeFlyerDataManager = new WFMStoreFlyerDataManager(getActivity());
                mWfmSales = storeFlyerDataManager.getOnSaleItemsListDB(mWfmStore.getTlc(), false);
                if (mWfmSales != null)
                    itemsAvail = WFMUtils.getValidSaleItemCount(mWfmSales)> 0 ? true : false;
                if (itemsAvail) { // valid sales items - so display it
                    hideWaitingGPSMsg();
                    nosaleItemsViews.setVisibility(View.GONE);
                    showProgress(getActivity().getResources().getString(R.string.storesprogresst));
                    updateSalesDetails(mWfmSales);
                } else {
                    // Clearing the adapter makes onResume's adapter check fail and keep the
                    // no-sales view visible.
                    mRecView.setAdapter(null);
                    if (mWfmStore != null)
                        noSalesStoreName.setText(mWfmStore.getName());
                    nosaleItemsViews.setVisibility(View.VISIBLE);
                    hideWaitingGPSMsg();
                }
            } catch (SQLException ex) {
            }
        }
        // Show error alert if network not available
        if (!WFMUtils.isNetworkAvailable(getActivity()))
            WFMUtils.showNetworkErrorDialog("SALES__OFFLINE_ALERT", getActivity(), getChildFragmentManager());
    }


    // Get Date Range String from start date and end date given (year-month-day)
    private String getDateForStore(String startTime, String endTime) {
        // Both dates must be "year-month-day" strings with three dash-separated parts, or the
        // indexing throws. With the same year and month, the month name appears once: YYYY-05-03
        // and YYYY-05-09 give "May 03-09, YYYY", with the month name in the default locale.
        // Otherwise both dates appear numerically: YYYY-05-28 and YYYY-06-03 give "05-28, YYYY to
        // 06-03, YYYY".
        String dateSplit1[] = startTime.split("-");
        String dateSplit2[] = endTime.split("-");
        final StringBuilder dateBuilder = new StringBuilder();
        if (dateSplit1[0].equals(dateSplit2[0]) &&
                dateSplit1[1].equals(dateSplit2[1])) {
            dateBuilder.append(formatMonth(dateSplit1[1])).append(" ")
                    .append(dateSplit1[2])
                    .append("-").append(dateSplit2[2]).append(", ")
                    .append(dateSplit1[0]);
        } else {
            dateBuilder.append(dateSplit1[1]).append("-").append(dateSplit1[2]).append(", ").append(dateSplit1[0])
                    .append(" to ").append(dateSplit2[1]).append("-").
                    append(dateSplit2[2]).append(", ").
                    append(dateSplit2[0]);
        }
        return dateBuilder.toString();
    }

    /**
     * Turns a two-digit month into its full name in the default locale, so "05" becomes "May"; if
     * parsing fails, the input string is returned as it is.
     */
    private String formatMonth(final String sdate) {
        SimpleDateFormat monthParse = new SimpleDateFormat("MM");
        SimpleDateFormat monthDisplay = new SimpleDateFormat("MMMM");
        String monthname = sdate;
        try {
            monthname = monthDisplay.format(monthParse.parse(sdate));
        } catch (ParseException pe) {

        }
        return monthname;
    }

    /**
     * Reuses one dialog and updates its message; show is called only when the dialog is not
     * already visible, so repeated calls do not stack dialogs.
     */
    private void showProgress(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
        }
        mProgressDialog.setMessage(msg);
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    // Process into the sales adapter data model for the list view.
    private void updateSalesDetails(WFMSales sales) {
        // Dismisses any progress dialog first, whether it was opened by fetchStoreFlyersContent or
        // is still open while a broadcast is awaited.
        hideProgress();

        // Null or empty sales lead to the no-sales view in the outer else. Otherwise sales are
        // filtered by WFMUtils.getValidSales and sorted with the start-date comparator, so the
        // first entry supplies the header's date range.
        if (sales != null && sales.getSales() != null && !sales.getSales().isEmpty()) {
            final WFMSaleItem desc = new WFMSaleItem();
            WFMSaleItem separator = new WFMSaleItem();
            WFMSaleItem separatorRight = new WFMSaleItem();
            WFMSaleItem blank = new WFMSaleItem();
            // Passed as the second argument of the saleitempricerange template for each separator
            // row.
            String dateInfo = "for   " + mWfmStore.getName();
            getActivity().getResources().getString(R.string.saleitempricerange);
            String dateInfoActual = getActivity().getResources().getString(R.string.valid_from);
            String forTime = getActivity().getResources().getString(R.string.saleitempricerange);
            List<Sale> sale = WFMUtils.getValidSales(sales);

            Collections.sort(sale, new WFMSaleStartDateComparator());

            List<WFMSaleItem> SaleExchangesItem = new ArrayList<WFMSaleItem>();
            List<String> list = new ArrayList<>();
            // For a sale A with three items and a sale B with two, the phone list is header, A1,
            // A2, A3, separator for B, B1, B2. On a tablet it is header, A1, A2, A3, blank (A's
            // count is odd), separator, separator_right, B1, B2.
            for (int j = 0; j < sale.size(); j++) {
                Sale seller = sale.get(j);
                String start_date = WFMStoreUtils.getFormattedDateString(seller.getStart_date(), "T");
                String end_date = WFMStoreUtils.getFormattedDateString(seller.getEnd_date(), "T");
                String dateMap = getDateForStore(start_date, end_date);
                list.add(dateMap);
                if (list != null && list.size() != 0) {
                    // The header's notes put the first sale's date range and the store name into
                    // the valid_from template, followed on a new line by address, city and state;
                    // only the value present when j is 0 reaches the header.
                    String date = list.get(0);
                    String update_validFrom = String.format
                            (dateInfoActual, date, " " + mWfmStore.getName() + " ");
                    dateInfoActual = update_validFrom + '\n' + mWfmStore.getAddress()
                            + "," + " " + mWfmStore.getCity() + ","
                            + " " + mWfmStore.getState();
                }
                // The first sale gets a header row instead of a separator, and the header's brand
                // holds the store name.
                if (j == 0) {
                    desc.setDescription("header");
                    desc.setBrand(mWfmStore.getName());
                    desc.setNotes(dateInfoActual);
                    SaleExchangesItem.add(desc);
                }

                if (j != 0 && j <= sale.size() - 1) {
                    // Each pass formats the raw saleitempricerange template with that sale's date
                    // and the store name, and appends the ".".
                    forTime = String.format(getActivity().getResources().getString(R.string.saleitempricerange), list.get(j), dateInfo).concat(".");
                    separator = new WFMSaleItem();
                    separatorRight = new WFMSaleItem();
                    blank = new WFMSaleItem();
                    // Splits the separator text at its middle for the left and right tablet rows.
                    // A length of 10 becomes 11, giving midIndex 5 and halves of 5 and 5; a length
                    // of 11 also gives midIndex 5, so the second half gets 6 characters.
                    int index_hr = forTime.length();
                    if ((index_hr % 2) == 0) {
                        index_hr++;
                    }
                    int midIndex = index_hr / 2;
                    String firstHalf = forTime.substring(0, midIndex);
                    String secondHalf = forTime.substring(midIndex);
                    if (getResources().getBoolean(R.bool.isTablet)) {
                        // A blank row is inserted when the previous sale added an odd number of
                        // items, so the separator pair follows an even count of that sale's rows.
                        if (sale.get(j - 1).getItems().size() % 2 != 0) {
                            blank.setDescription("blank");
                            blank.setNotes("");
                            SaleExchangesItem.add(blank);
                        }
                        // New separator, separatorRight and blank objects are created on every
                        // pass, so each row keeps the notes set for it.
                        separator.setDescription("separator");
                        separator.setNotes(firstHalf.replace("\n", ""));
                        SaleExchangesItem.add(separator);
                        separatorRight.setDescription("separator_right");
                        separatorRight.setNotes(secondHalf.replace("\n", ""));
                        SaleExchangesItem.add(separatorRight);
                    } else {
                        separator.setDescription("separator");
                        separator.setNotes(forTime);
                        SaleExchangesItem.add(separator);
                    }
                }

                // Each sale's items follow its header or separator row, in the sale's own order.
                SaleExchangesItem.addAll(seller.getItems());
            }
            // The filtered list can be empty even when the raw sales list was not, and that case
            // shows the no-sales view.
            if (!sale.isEmpty()) {
                // A new layout manager and adapter are created on every update, so the previous
                // list is replaced rather than merged.
                mRecView.setHasFixedSize(false);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                mRecView.setLayoutManager(linearLayoutManager);
                mSalesAdapter =
                        new WFMSalesCardAdapter(getActivity(), SaleExchangesItem, this);
                if (nosaleItemsViews != null)
                    nosaleItemsViews.setVisibility(View.GONE);
                hideWaitingGPSMsg();

                mRecView.setAdapter(mSalesAdapter);
                mRecView.setVisibility(View.VISIBLE);
            } else {
                if (mRecView != null)
                    mRecView.setVisibility(View.GONE);
                if (nosaleItemsViews != null) {
                    if (mWfmStore != null)
                        noSalesStoreName.setText(mWfmStore.getName());
                    nosaleItemsViews.setVisibility(View.VISIBLE);
                }
                hideWaitingGPSMsg();
            }
        } else {
            if (mRecView != null)
                mRecView.setVisibility(View.GONE);
            if (nosaleItemsViews != null) {
                if (mWfmStore != null)
                    noSalesStoreName.setText(mWfmStore.getName());
                nosaleItemsViews.setVisibility(View.VISIBLE);
            }
            hideWaitingGPSMsg();
        }
    }

    /**
     * The first call shows the location alert and sets the flag; later calls hide the list
     * instead. Both paths then show the nothing-found text and a button that opens application
     * settings.
     */
    private void showNoStoreOrLocationLayout() {
        if (!m_LocationWarned) {
            WFMUtils.showLocationAlertDialog(getActivity());
            m_LocationWarned = true;
        } else {
            mRecView.setVisibility(View.GONE);
        }
        if (nosaleItemsViews != null)
            nosaleItemsViews.setVisibility(View.GONE);

        TextView textView = (TextView) mOnSaleView.findViewById(R.id.nothing_found_tv);
        textView.setVisibility(View.VISIBLE);

        Button button = (Button) mOnSaleView.findViewById(R.id.goto_settings_btn);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new GotoSettingsClickListener(this));
        hideWaitingGPSMsg();
    }

    /**
     * Reverses showNoStoreOrLocationLayout by showing the list and hiding the prompt text and
     * button; it expects the views found in onActivityCreated to exist.
     */
    private void hideNoStoreOrLocationLayout() {
        mRecView.setVisibility(View.VISIBLE);
        TextView textView = (TextView) mOnSaleView.findViewById(R.id.nothing_found_tv);
        textView.setVisibility(View.GONE);
        Button button = (Button) mOnSaleView.findViewById(R.id.goto_settings_btn);
        button.setVisibility(View.GONE);
        hideWaitingGPSMsg();
    }

    /**
     * Shown only while no store is known; every other state hides it again through
     * hideWaitingGPSMsg.
     */
    private void displayWaitingGPSMsg() {
        TextView textView = (TextView) mOnSaleView.findViewById(R.id.waiting_gps_tv);
        textView.setVisibility(View.VISIBLE);
    }

    private void hideWaitingGPSMsg() {
        TextView textView = (TextView) mOnSaleView.findViewById(R.id.waiting_gps_tv);
        textView.setVisibility(View.GONE);
    }
    @Override
    public void onChangeStoreRequest() {
        showStoreFragmentFromFlyers();
    }
    final void showStoreFragmentFromFlyers() {
        // Opens the store locator from the base class only with a network connection; offline, an
        // error dialog keyed for this screen appears instead.
        if (WFMUtils.isNetworkAvailable(getActivity())) {
            showStoreFragment();
        } else {
            WFMUtils.showNetworkErrorDialog("STORE_LINK_OFFLINE_ALERT_FROM_STORE_SALES_FLYERS",
                    getActivity(), getChildFragmentManager());
        }
    }


    /**
     * Opens the store locator to choose another store.
     */
    private class ChangeStoreClickListener implements View.OnClickListener {
        /**
         * Holds an explicit reference to the fragment it calls back into.
         */
        private final WFMStoreFlyersTabFragment mFragment;

        ChangeStoreClickListener(WFMStoreFlyersTabFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onClick(View v) {
            mFragment.showStoreFragmentFromFlyers();
        }
    }

    /**
     * Opens the system's application settings, where location can be turned on.
     */
    private class GotoSettingsClickListener implements View.OnClickListener {
        private final WFMStoreFlyersTabFragment mFragment;

        GotoSettingsClickListener(WFMStoreFlyersTabFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Opens the system list of application settings rather than this app's own details
            // page.
            mFragment.startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
        }
    }
}
