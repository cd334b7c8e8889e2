/*
 * Shows a guide's hero image above the recipes whose ids arrive in the fragment arguments, and
 * fetches those recipes through the shared recipe data manager. onCreate parses the
 * comma-separated id string, onCreateView inflates the layout and loads the hero image, and
 * onStart registers a local broadcast receiver before asking the manager to search. When the
 * search-complete broadcast arrives, the receiver reads the manager's results into a grid on
 * tablets or into a content-height list on phones, then dismisses the progress dialog. onStop
 * unregisters the receiver, and onPause reports how many recipes were visible, as a click or an
 * exit.
 */
package com.landeza.wholefoodsmarket.application.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.adapter.WFMRecipesSearchResultsAdapter;
import com.landeza.wholefoodsmarket.application.datamanager.WFMRecipeDataManager;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeDO;
import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsTracker;
import com.landeza.wholefoodsmarket.core.analytics.WFMScreenMetaData;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import com.landeza.wholefoodsmarket.core.network.WFMVolleyImageLoader;

import java.util.ArrayList;
import java.util.List;

public class WFMGuidesRelatedRecipesFragment extends WFMBaseFragment implements WFMRecipesSearchResultsAdapter.RecipeSelectedListener
{

    private static final String TAG = WFMGuidesRelatedRecipesFragment.class.getName();
    /**
     * Argument keys read in onCreate: this one holds the comma-separated recipe id string,
     * HERO_IMAGE the URL given to the hero image view.
     */
    public static final String COLLECTION_RECIPE_IDS = "RECIPEIDS";
    public static final String HERO_IMAGE = "HEROIMAGE";

    /**
     * Kept between onCreateView calls so an earlier root can be detached from its old parent
     * before a new one is inflated.
     */
    private View relatedRecipesView;
    ListView recipeResultsListView;
    WFMRecipesSearchResultsAdapter searchResultsAdapter;

    private NetworkImageView heroImageView;
    String recipeIdsString;
    String imageUrl;
    private List<String> recipeIdsList;
    /**
     * Assigned in onStart before the search starts, so the receiver can read results from it.
     */
    WFMRecipeDataManager recipeDataManager = null;
    // Progress dialog control
    private ProgressDialog mProgressDialog;
    // Data Receiver components
    private com.landeza.wholefoodsmarket.application.fragments.WFMGuidesRelatedRecipesFragment.SearchCompleteReceiver searchCompleteReceiver = new com.landeza.wholefoodsmarket.application.fragments.WFMGuidesRelatedRecipesFragment.SearchCompleteReceiver();
    /**
     * Obtained in onActivityCreated; onStart and onStop use it to register and unregister the
     * receiver, so they rely on onActivityCreated having run first.
     */
    private LocalBroadcastManager mLocalBroadcastManager;


    GridView recipesResultsGridView;
    /**
     * Replaced by the manager's result list on each broadcast.
     */
    List<WFMRecipeDO> recipeDOList = new ArrayList<WFMRecipeDO>();


    // A custom data receiver for handling data notifications from the
    // WFMRecipeDataManager
    private class SearchCompleteReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive( Context context, Intent intent )
        {
            // The broadcast carries no data itself, so the intent is ignored and the results are
            // read from the manager.
            recipeDOList = recipeDataManager.getSearchResults();
            // The isTablet resource selects a grid with the grid item layout or a list with the
            // list item layout; a new adapter is built on every broadcast.
            if (getResources().getBoolean(R.bool.isTablet)) {

                recipesResultsGridView = (GridView) relatedRecipesView.findViewById(R.id.recipesResultsGrid);
                searchResultsAdapter = new WFMRecipesSearchResultsAdapter(getActivity(),
                        R.layout.recipe_search_grid_item, recipeDOList, false, getChildFragmentManager(), true, WFMGuidesRelatedRecipesFragment.this);
                recipesResultsGridView.setAdapter(searchResultsAdapter);
            }else{
                recipeResultsListView = (ListView)relatedRecipesView.findViewById(R.id.relatedRecipesList);
                searchResultsAdapter = new WFMRecipesSearchResultsAdapter(getActivity(),
                        R.layout.recipe_search_list_item, recipeDOList, false, getChildFragmentManager(), true, WFMGuidesRelatedRecipesFragment.this);
                recipeResultsListView.setAdapter(searchResultsAdapter);
                // Must run after setAdapter, since the helper measures the items the adapter
                // provides.
                WFMGuidesRelatedRecipesFragment.this.setListViewHeightBasedOnChildren(recipeResultsListView);
            }


            hideProgress();

        }
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated(savedInstanceState);

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this.getActivity());
    }


    @Override
    public void onCreate( Bundle savedInstanceState )
    {


        // getArguments must be non-null here; a missing ids key leaves recipeIdsList null, which
        // onStart treats as nothing to search.
        recipeIdsString = getArguments().getString(COLLECTION_RECIPE_IDS);
        imageUrl = getArguments().getString(HERO_IMAGE);

        if (recipeIdsString != null){
            // For "x,11,12" the list becomes [11, 12]; a string with no comma gives an empty list,
            // so no search is started.
            String recipeIdsArray[] = recipeIdsString.split(",");
            recipeIdsList = new ArrayList<String>();
            // The first comma-separated entry is skipped
            for (int i=1;i<recipeIdsArray.length;i++){
                recipeIdsList.add(recipeIdsArray[i]);

            }

        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState )
    {
        // Detach a previously created view from its old parent before inflating again
        if( null!= relatedRecipesView )
        {
            ViewGroup parent = (ViewGroup) relatedRecipesView.getParent();
            if( parent != null )
            {
                parent.removeView( relatedRecipesView );
            }
        }
        try
        {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            relatedRecipesView = inflater.inflate( R.layout.fragment_guides_related_recipes, container , false );
        }
        catch( InflateException e )
        {
            Log.e(TAG, "Error in inflating/creating view", e);
        }

        updateHeader(1,"GUIDES");

        heroImageView = (NetworkImageView) relatedRecipesView.findViewById(R.id.homeHeroImage);

        // This drawable is displayed until the image at imageUrl has loaded.
        heroImageView.setDefaultImageResId(R.drawable.no_image_available);
        heroImageView.setImageUrl(imageUrl, WFMVolleyImageLoader
                .getImageLoader(this.getActivity()));

        return relatedRecipesView;
    }

    /**
     * Hides the progress view
     */
    private void hideProgress()
    {
        // Runs on every broadcast, including when no dialog was ever created, hence both checks.
        if( mProgressDialog != null && mProgressDialog.isShowing() )
        {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        WFMScreenMetaData wfmScreenMetaData = new WFMScreenMetaData("Guides", "Guides");
        wfmScreenMetaData.addJanrainId();
        wfmScreenMetaData.addSelectedStore();
        WFMAnalyticsTracker.pushOpenScreenEvent(getActivity(), wfmScreenMetaData);

        // Register for search complete notifications.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction( WFMRecipeDataManager.EVENT_SEARCH_COMPLETE );
        // Registered before the search is requested so the completion broadcast has a listener
        // when it is sent.
        mLocalBroadcastManager.registerReceiver(searchCompleteReceiver, intentFilter);


        // Get the singleton instance
        recipeDataManager = WFMRecipeDataManager.getInstance( this.getActivity() );

        // The dialog is shown only when there are ids to search, and it is dismissed by the
        // search-complete broadcast.
        if (recipeIdsList!= null && recipeIdsList.size()>0) {
            // Searching again on each onStart refreshes the results whenever the fragment becomes
            // visible again.
            showProgress();
            recipeDataManager.searchRecipesWithRecipeIds(recipeIdsList);
        }
    }

    /**
     * Helper method to show progress dialog
     */
    private void showProgress()
    {
        if( null == mProgressDialog )
        {
            // Created once and reused on later onStart calls.
            mProgressDialog = new ProgressDialog( this.getActivity() );
        }
        mProgressDialog.setMessage( "Searching...." );
        mProgressDialog.show();
    }

    @Override
    public void onStop()
    {
        // Un-register from search complete notifications
        mLocalBroadcastManager.unregisterReceiver(searchCompleteReceiver );

        super.onStop();
    }

    @Override
    public void onRecipeSelected() {
        // Marks the next onPause as a click impression; onPause clears the flag after reporting
        // it.
        isClickOrExit = true;
    }

    boolean isClickOrExit;

    @Override
    public void onPause() {
        super.onPause();

        // Counts items up to the last visible position: with positions 0 to 4 on screen, 4 + 1 = 5
        // is reported; an empty list gives -1 + 1 = 0, and no view leaves 0.
        int totalRecipeCount = 0;
        if (getResources().getBoolean(R.bool.isTablet)) {
            if (recipesResultsGridView != null) {
                totalRecipeCount = recipesResultsGridView.getLastVisiblePosition() + 1;
            }
        }else{
            if (recipeResultsListView != null) {
                totalRecipeCount = recipeResultsListView.getLastVisiblePosition() + 1;
            }
        }

        // Reports "Click" once after a recipe is chosen, otherwise "Exit", with the visible count
        // as the label.
        if (isClickOrExit){
            WFMAnalyticsTracker.pushCustomEvent(this.getActivity(), "Impression", "Click", ""+totalRecipeCount, "Recipe Collections");
            isClickOrExit = false;
        }else {
            WFMAnalyticsTracker.pushCustomEvent(this.getActivity(), "Impression", "Exit", "" + totalRecipeCount, "Recipe Collections");
        }
    }


    /**
     * Measures every adapter item at the list's width and sets the list height to their sum plus
     * the dividers between them, so all rows are laid out at once.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter there is nothing to measure, and the height is left unchanged.
        if (listAdapter == null) return;
        // Sum of the measured heights of all items
        int totalHeight = 0;
        // Get the listview expected width, regardless of current state
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.AT_MOST);
        // The previous item view is passed back to getView as convertView so the adapter can reuse
        // one view for each measurement.
        View listItem = null;
        // Measure each child list_item view
        for (int i = 0; i < listAdapter.getCount(); i++) {
            listItem = listAdapter.getView(i, listItem, listView);
            // Give the first item layout params with the desired width and wrapped height
            if (i == 0)
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            // We quietly perform measurement operation for the child
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            // Add child total measured height to the totalHeight
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        if (lp != null) {
            // Dividers sit only between items: 3 items of 100 px with a 2 px divider give 300 + 2
            // × 2 = 304.
            int dividersHeight = listView.getDividerHeight() * (listAdapter.getCount() - 1);
            int height = totalHeight + dividersHeight;
            lp.height = height;
            listView.setLayoutParams(lp);
        }

        // Asks for a new layout pass so the changed height takes effect.
        listView.requestLayout();
    }
}
