/*
 * Lets the user filter recipe search results by flag and pick a sort order, while showing how many
 * results and applied filters there are. Each onStart runs FlagTypeLoadTask, which reads the flag
 * types off the main thread, fills flagTypeStringArray and flagTypeMap, then calls bindFlagTypes
 * to find the views and attach the click listeners. Tapping a flag type swaps the type list for
 * that type's flag list, and the category Done swaps back and recounts the applied filters. Sort
 * and filter actions go through the shared WFMRecipeDataManager. The new result count comes back
 * as an EVENT_SEARCH_COMPLETE local broadcast, which SearchCompleteReceiver handles while the
 * fragment is resumed.
 */
package com.landeza.wholefoodsmarket.application.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.adapter.WFMSearchFilterAdapter;
import com.landeza.wholefoodsmarket.application.adapter.WFMSearchFilterCategoryAdapter;
import com.landeza.wholefoodsmarket.application.datamanager.WFMRecipeDataManager;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeFlagTypeDO;
import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsTracker;
import com.landeza.wholefoodsmarket.core.analytics.WFMScreenMetaData;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import android.os.AsyncTask;
import android.widget.AdapterView;
import java.sql.SQLException;
import java.util.Collections;

public class WFMSearchFilterFragment extends WFMBaseFragment  {
    /**
     * Replaced in bindFlagTypes by the data manager's current search results, whose size seeds
     * both result-count views before any broadcast arrives.
     */
    List<WFMRecipeDO> recipeDOList = new ArrayList<WFMRecipeDO>();
    WFMRecipeDataManager recipeDataManager = null;
    TextView tvNoFlagsArray,btnDoneCategory,tvFlagType;
    private View searchFilterView;
    TextView tvClearFilterCategory, tvClearFilterType, tvNoOfResultTypeM, tvNoOfResultType, tvNoOfFilterCategory, tvNoOfFilterType, tvSearchFilter;
    /**
     * Holds at most six flag type names, filled in map order by FlagTypeLoadTask. The list adapter
     * is built on Arrays.asList of this array, so list position N is index N here. Slots with no
     * type stay null on the first load, or keep the name from an earlier load.
     */
    String[] flagTypeStringArray = new String[6];
    ImageView backButton;
    ListView lvSearchFilterCategory, mListViewFlagType;
    WFMSearchFilterCategoryAdapter wfmSearchFilterCategoryAdapter;
    /**
     * Null until the first FlagTypeLoadTask finishes; FlagTypeItemClickListener ignores clicks
     * until then.
     */
    Map<String, List<WFMRecipeFlagTypeDO>> flagTypeMap;
     /**
      * The count from the most recent search-complete broadcast.
      */
     int resultCount = 0;
    /**
     * Number of applied flags shown in tvNoOfFilterType. It is refreshed from the data manager on
     * bind and on category Done, and set to zero by Clear.
     */
    int count = 0;

    LinearLayout mSearchFilter, mSearchFilterCategory;
     WFMSearchFilterAdapter mSearchFilterAdapter;
    /**
     * The last sort the user picked here. The data manager keeps its own selected sort, and sortBy
     * reads that one, not this field.
     */
    WFMRecipeDataManager.SORT_TYPE mRecipeSortMethod;


    private ProgressDialog mProgressDialog;

    static final String TAG = WFMSearchFilterFragment.class.getSimpleName();


    TextView previousFlagTypeTV;
    int flagCount = 0;








    /**
     * Does nothing when no dialog was ever made or it is already gone, so the receiver can call it
     * on every broadcast.
     */
    private void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    final void pushSearchSortFilterScreenEventToAnalytics() {
        WFMScreenMetaData meta = new WFMScreenMetaData("Filter & Sort", "Search");
        meta.addJanrainId();
        meta.addSelectedStore();
        WFMAnalyticsTracker.pushOpenScreenEvent(this.getActivity(), meta);

    }


    /**
     * One dialog is reused across calls. Because it can't be cancelled, it stays up until
     * hideProgress runs, which the receiver does on the next search-complete broadcast.
     */
    final void showProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
        }

         mProgressDialog.setMessage("Searching....");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }




    /**
     * Requires searchFilterView to be inflated and flagTypeStringArray filled. FlagTypeLoadTask
     * calls this only after it checks the view, and it can run again on every onStart, which
     * rebinds every listener.
     */
    public void bindFlagTypes(){
   mSearchFilter=(LinearLayout) searchFilterView.findViewById(R.id.mSearchFilter);
    mSearchFilterCategory = (LinearLayout) searchFilterView.findViewById(R.id.mSearchFilterCategory);
    lvSearchFilterCategory = (ListView) searchFilterView.findViewById(R.id.lvSearchFilterCategory);
    btnDoneCategory = (TextView) searchFilterView.findViewById(R.id.btnDoneCategory);
    tvClearFilterCategory = (TextView) searchFilterView.findViewById(R.id.tvClearFilterCategory);
    tvClearFilterType = (TextView) searchFilterView.findViewById(R.id.tvClearFilterType);
    tvNoOfFilterCategory = (TextView) searchFilterView.findViewById(R.id.noOfFilterCategory);
    tvNoOfFilterType = (TextView) searchFilterView.findViewById(R.id.noOfFilter);
    backButton = (ImageView) searchFilterView.findViewById(R.id.backButton);
    tvNoFlagsArray = (TextView) searchFilterView.findViewById(R.id.tvNoFlagsArray);
    tvFlagType=(TextView) searchFilterView.findViewById(R.id.tvFlagType);
    TextView btnDone = (TextView) searchFilterView.findViewById(R.id.btnDone);
    tvNoOfResultTypeM = (TextView) searchFilterView.findViewById(R.id.noOfResultsTypeM);
    tvNoOfResultType = (TextView) searchFilterView.findViewById(R.id.noOfResultsType);
    mListViewFlagType = (ListView) searchFilterView.findViewById(R.id.listViewFlagtype);
    tvSearchFilter = (TextView) searchFilterView.findViewById(R.id.tvSearchFilter);
    // Both result counts start from the size of the current results list, before any filter
    // broadcast updates them.
    recipeDOList = recipeDataManager.getSearchResults();

    // Only the phone layout shows the extra result count; the tablet layout may not contain this
    // view.
    if (!getResources().getBoolean(R.bool.isTablet)) {
        tvNoOfResultTypeM.setText(String.valueOf(recipeDOList.size()));
    }
    tvNoOfResultType.setText(String.valueOf(recipeDOList.size()));


    btnDone.setOnClickListener(new DoneClickListener(this));
    mSearchFilterAdapter = new WFMSearchFilterAdapter(getActivity(), Arrays.asList(flagTypeStringArray));
     tvClearFilterType.setOnClickListener(new ClearFlagTypeClickListener(this));
    // The applied-flag count comes from the data manager, so filters applied before this screen
    // opened are counted.
    count = recipeDataManager.getAppliedFlagCount();
    tvNoOfFilterType.setText(String.valueOf(count));
    mListViewFlagType.setAdapter(mSearchFilterAdapter);
    mListViewFlagType.setOnItemClickListener(new FlagTypeItemClickListener(this));

    // On tablets, sortBy runs right away in the else branch below and again 100 ms later on the
    // main thread. This restyles the radios and re-checks the one matching the data manager's
    // selected sort.
    if (getResources().getBoolean(R.bool.isTablet)) {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                sortBy();

            }
        };


        Handler h = new Handler();
        h.postDelayed(r, 100);
    }
    // Phones keep the sort choices in a panel opened by tvSortBy and closed by the back icon.
    // Tablets show them inline.
    if (!getResources().getBoolean(R.bool.isTablet)) {
        TextView tvSortBy = (TextView) searchFilterView.findViewById(R.id.tvSortBy);
        final LinearLayout mSortByFilter = (LinearLayout) searchFilterView.findViewById(R.id.mSortByFilter);
        ImageView btnBackIcon = (ImageView) searchFilterView.findViewById(R.id.btnBackIcon);
        tvSortBy.setOnClickListener(new SortByOpenClickListener(this,mSortByFilter));
        btnBackIcon.setOnClickListener(new SortByCloseClickListener(this,mSortByFilter));
    } else {
        sortBy();
    }
    // Set to NEWEST after binding, whatever sort the data manager reports as selected.
    mRecipeSortMethod = WFMRecipeDataManager.SORT_TYPE.NEWEST;
}
    /**
     * Starts a new load task on each call, so each onStart reads the flag types again.
     */
    public void getFlagType(){
        FlagTypeLoadTask flagTypeLoadTask=new FlagTypeLoadTask(this);
        flagTypeLoadTask.execute();
    }


    /**
     * Updates both result-count views with the count carried by the search-complete broadcast.
     */
    private class SearchCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Dismissed before the removed/detached check, so a dialog opened by Clear is not left
            // on screen when the fragment bails out.
            hideProgress();

            if (isRemoving() || isDetached()) {
                // We are either fully removed or detached, so bail
                return;
            }

            Bundle extras = intent.getExtras();
            // Bundle.getInt returns 0 when the key is absent, so a broadcast without the count
            // shows 0.
            resultCount = extras.getInt(WFMRecipeDataManager.EXTRA_SEARCH_RESULTS_COUNT);

            TextView tvno = (TextView) searchFilterView.findViewById(R.id.noOfResultsType);
            TextView tvnoMobile = (TextView) searchFilterView.findViewById(R.id.noOfResultsTypeM);

            // Each view is null-checked because either layout may lack one of the two count views.
            if (tvno != null) {
                tvno.setText(String.valueOf(resultCount));
            }

            if (tvnoMobile != null)
                tvnoMobile.setText(String.valueOf(resultCount));
        }
    }


    /**
     * Created with each new view in onCreateView, and registered only between onResume and
     * onPause.
     */
    private SearchCompleteReceiver filterResultsCompleteListener;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The one data manager used by the load task, bindFlagTypes, sortBy and every listener
        // below.
        recipeDataManager = WFMRecipeDataManager.getInstance(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier creation is taken out of its old parent before a new one is
        // inflated.
        if (searchFilterView != null) {
            ViewGroup parent = (ViewGroup) searchFilterView.getParent();
            if (parent != null)
                parent.removeView(searchFilterView);
        }
        try {
            searchFilterView = inflater.inflate(R.layout.fragment_searchfilter, container, false);
        } catch (InflateException e) {
            Log.e(TAG, "Error inflating view", e);
        }
        filterResultsCompleteListener = new SearchCompleteReceiver();

        return searchFilterView;
    }


    /**
     * Unregistering here pairs with the registration in onResume, so counts broadcast while paused
     * do not reach this screen.
     */
    @Override
    public void onPause() {
        // Unregister from the search results completed broadcast
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(filterResultsCompleteListener);


        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Register to receive the message we fire off when we try to filter our results
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(filterResultsCompleteListener, new IntentFilter(WFMRecipeDataManager.EVENT_SEARCH_COMPLETE));
    }

    @Override
    public void onStart() {
        // The flag types are reloaded before super.onStart on every start, including a return from
        // the back stack.
        getFlagType();
        super.onStart();
    }


    public void sortBy() {
        // The typeface is loaded from assets on each call, and the same font, pixel size and grey
        // color are applied to all three radios.
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "lucidana.TTF");
        RadioButton radioNewest = (RadioButton) searchFilterView.findViewById(R.id.radioNewest);
        radioNewest.setTypeface(type);
        radioNewest.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sortBy));
        radioNewest.setTextColor(getResources().getColor(R.color.editbox_greycolor));
        RadioButton radioHighestRated = (RadioButton) searchFilterView.findViewById(R.id.radioHighestRated);
        radioHighestRated.setTypeface(type);
        radioHighestRated.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sortBy));
        radioHighestRated.setTextColor(getResources().getColor(R.color.editbox_greycolor));
        RadioButton radioMostCommented = (RadioButton) searchFilterView.findViewById(R.id.radioMostCommented);
        radioMostCommented.setTypeface(type);
        radioMostCommented.setTextColor(getResources().getColor(R.color.editbox_greycolor));
        radioMostCommented.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sortBy));

        // Checks the radio matching the data manager's selected sort. Any other value leaves all
        // three unchecked.
        if (recipeDataManager.getSelectedSortType() == WFMRecipeDataManager.SORT_TYPE.NEWEST)
            radioNewest.setChecked(true);
        else if (recipeDataManager.getSelectedSortType() == WFMRecipeDataManager.SORT_TYPE.MOST_COMMENTED)
            radioMostCommented.setChecked(true);
        else if (recipeDataManager.getSelectedSortType() == WFMRecipeDataManager.SORT_TYPE.HIGHEST_RATING)
            radioHighestRated.setChecked(true);
        // Listeners are replaced on each call, so repeated sortBy calls do not stack handlers.
        radioNewest.setOnClickListener(new NewestSortClickListener(this));
        radioMostCommented.setOnClickListener(new MostCommentedSortClickListener(this));
        radioHighestRated.setOnClickListener(new HighestRatedSortClickListener(this));
    }

    /** Done: closes the filter page; the results show the filters and the sort chosen. */
    private static class DoneClickListener implements View.OnClickListener {

        private final WFMSearchFilterFragment mFragment;

        DoneClickListener(WFMSearchFilterFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Guarded so a late click after the fragment is detached does not touch the fragment
            // manager.
            if (mFragment.isAdded()) {
                mFragment.getParentFragmentManager().popBackStack();
            }
        }
    }

    /** Clear: takes all filters and the sort off the results. */
    private static class ClearFlagTypeClickListener implements View.OnClickListener {

        private final WFMSearchFilterFragment mFragment;

        ClearFlagTypeClickListener(WFMSearchFilterFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // The dialog opens before the filter is cleared and closes only when
            // SearchCompleteReceiver gets a broadcast.
            mFragment.showProgress();
            mFragment.recipeDataManager.clearFilter();
            // The count is zeroed directly rather than re-read from the data manager after
            // clearFilter.
            mFragment.count = 0;
            mFragment.tvNoOfFilterType.setText("0");
            mFragment.mSearchFilterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A flag type: shows its flags, each checked when applied; checking one filters the results
     * at once (the category adapter applies it).
     */
    private static class FlagTypeItemClickListener implements AdapterView.OnItemClickListener {

        private final WFMSearchFilterFragment mFragment;

        FlagTypeItemClickListener(WFMSearchFilterFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list is backed by flagTypeStringArray, so the clicked position is the array
            // index. A null slot or a type missing from the map does nothing.
            String type = mFragment.flagTypeStringArray[position];
            if (type == null || mFragment.flagTypeMap == null || mFragment.flagTypeMap.get(type) == null) {
                return;
            }
            // The applied flags for this type may be null when none are set; then the category
            // count shows 0. For example, two applied flags show "2".
            List<String> applied = mFragment.recipeDataManager.getAppliedFlags().get(type);
            mFragment.wfmSearchFilterCategoryAdapter = new WFMSearchFilterCategoryAdapter(mFragment.getActivity(),
                    mFragment.flagTypeMap.get(type), applied);
            mFragment.lvSearchFilterCategory.setAdapter(mFragment.wfmSearchFilterCategoryAdapter);
            mFragment.tvFlagType.setText(type);
            mFragment.tvNoOfFilterCategory.setText(String.valueOf(applied == null ? 0 : applied.size()));
            // A new listener is set each time a type opens, replacing the previous one.
            mFragment.btnDoneCategory.setOnClickListener(new CategoryDoneClickListener(mFragment));
            // The two panels are mutually exclusive: the type list hides while one type's flags
            // are shown.
            mFragment.mSearchFilter.setVisibility(View.GONE);
            mFragment.mSearchFilterCategory.setVisibility(View.VISIBLE);
        }
    }

    /** Done of a flag type's page: back to the flag types, with the count of applied filters. */
    private static class CategoryDoneClickListener implements View.OnClickListener {

        private final WFMSearchFilterFragment mFragment;

        CategoryDoneClickListener(WFMSearchFilterFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // The count is re-read from the data manager because the category adapter may have
            // changed the applied flags while the page was open.
            mFragment.count = mFragment.recipeDataManager.getAppliedFlagCount();
            mFragment.tvNoOfFilterType.setText(String.valueOf(mFragment.count));
            // Refreshes the type list so its rows reflect the flags applied on the category page.
            mFragment.mSearchFilterAdapter.notifyDataSetChanged();
            mFragment.mSearchFilterCategory.setVisibility(View.GONE);
            mFragment.mSearchFilter.setVisibility(View.VISIBLE);
        }
    }

    /** Opens the sort choices (phones). */
    private static class SortByOpenClickListener implements View.OnClickListener {

        private final WFMSearchFilterFragment mFragment;
        private final LinearLayout mSortByFilter;

        SortByOpenClickListener(WFMSearchFilterFragment fragment, LinearLayout sortByFilter) {
            mFragment = fragment;
            mSortByFilter = sortByFilter;
        }

        @Override
        public void onClick(View v) {
            // sortBy runs on each open, so the checked radio follows the data manager's current
            // sort.
            mSortByFilter.setVisibility(View.VISIBLE);
            mFragment.sortBy();
        }
    }

    /** Closes the sort choices (phones). */
    private static class SortByCloseClickListener implements View.OnClickListener {

        private final LinearLayout mSortByFilter;

        SortByCloseClickListener(WFMSearchFilterFragment fragment, LinearLayout sortByFilter) {
            mSortByFilter = sortByFilter;
        }

        @Override
        public void onClick(View v) {
            mSortByFilter.setVisibility(View.GONE);
        }
    }

    /** Sorts the results in the given order. */
    private static class SortClickListener implements View.OnClickListener {

        private final WFMSearchFilterFragment mFragment;
        private final WFMRecipeDataManager.SORT_TYPE mSortType;

        SortClickListener(WFMSearchFilterFragment fragment, WFMRecipeDataManager.SORT_TYPE sortType) {
            mFragment = fragment;
            mSortType = sortType;
        }

        @Override
        public void onClick(View v) {
            // The chosen sort is recorded locally, then the data manager sorts the results.
            mFragment.mRecipeSortMethod = mSortType;
            mFragment.recipeDataManager.sortRecipes(mSortType);
        }
    }

    /** Newest first. */
    private static class NewestSortClickListener extends SortClickListener {

        NewestSortClickListener(WFMSearchFilterFragment fragment) {
            super(fragment, WFMRecipeDataManager.SORT_TYPE.NEWEST);
        }
    }

    /** The most commented first. */
    private static class MostCommentedSortClickListener extends SortClickListener {

        MostCommentedSortClickListener(WFMSearchFilterFragment fragment) {
            super(fragment, WFMRecipeDataManager.SORT_TYPE.MOST_COMMENTED);
        }
    }

    /** The highest rated first. */
    private static class HighestRatedSortClickListener extends SortClickListener {

        HighestRatedSortClickListener(WFMSearchFilterFragment fragment) {
            super(fragment, WFMRecipeDataManager.SORT_TYPE.HIGHEST_RATING);
        }
    }

    /**
     * Reads the flag types and their flags off the main thread, then shows the first six types
     * (or says there are none).
     */
    private static class FlagTypeLoadTask extends AsyncTask<Void, Void, Map<String, List<WFMRecipeFlagTypeDO>>> {

        private final WFMSearchFilterFragment mFragment;

        FlagTypeLoadTask(WFMSearchFilterFragment fragment) {
            mFragment = fragment;
        }

        @Override
        protected Map<String, List<WFMRecipeFlagTypeDO>> doInBackground(Void... params) {
            try {
                return mFragment.recipeDataManager.getAllFlagCategories();
            } catch (SQLException e) {
                Log.e(TAG, "Flag types not read", e);
                return Collections.emptyMap();
            }
        }

        @Override
        protected void onPostExecute(Map<String, List<WFMRecipeFlagTypeDO>> flagTypes) {
            // The task may finish after the fragment has lost its activity or its view never
            // inflated; then nothing is bound.
            if (mFragment.getActivity() == null || mFragment.searchFilterView == null) {
                return;
            }
            mFragment.flagTypeMap = flagTypes;
            int index = 0;
            // Copies keys in the map's iteration order until the six slots are full. With eight
            // types, only the first six are shown; with three, slots 3 to 5 are left as they were.
            for (String type : flagTypes.keySet()) {
                if (index == mFragment.flagTypeStringArray.length) {
                    break;
                }
                mFragment.flagTypeStringArray[index++] = type;
            }
            // Binding happens after flagTypeMap and the array are set, because the adapter and the
            // click listener read both.
            mFragment.bindFlagTypes();
            // The no-flags message shows only when the map is empty, including after a failed
            // read.
            mFragment.tvNoFlagsArray.setVisibility(flagTypes.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
