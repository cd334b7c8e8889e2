/*
 * Shows a whole guide: a hero image, a title, a list of page topics, and an optional related
 * recipes entry. The guide and a copy of its pages come in through static fields set by
 * newInstance. On phones, tapping a topic or the related recipes button pushes a new fragment; on
 * tablets, setSelected fills an inline panel with either the page's title, body and image or a
 * grid of related recipes. onCreateView parses the related recipe ids from the guide's action and
 * sets up the managers. On tablets, onActivityCreated then registers for the search-complete
 * broadcast and starts the search, the receiver fills the grid, and onStop unregisters it. onPause
 * reports how many recipes were visible, tagged as a click or an exit.
 */
package com.landeza.wholefoodsmarket.application.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.adapter.WFMEducationDetailSubItemsAdapter;
import com.landeza.wholefoodsmarket.application.adapter.WFMRecipesSearchResultsAdapter;
import com.landeza.wholefoodsmarket.application.cloudinary.WFMCloudinaryClient;
import com.landeza.wholefoodsmarket.application.common.WFMRecipeUtils;
import com.landeza.wholefoodsmarket.application.common.WFMWebViewClient;
import com.landeza.wholefoodsmarket.application.customviews.WFMExpandableGridView;
import com.landeza.wholefoodsmarket.application.datamanager.WFMRecipeDataManager;
import com.landeza.wholefoodsmarket.application.datamodel.WFMContentPageItemDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMContentPodItemDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeDO;
import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsTracker;
import com.landeza.wholefoodsmarket.core.analytics.WFMScreenMetaData;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.customviews.WFMLegalGothicRegularTextView;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import com.landeza.wholefoodsmarket.core.network.WFMVolleyImageLoader;
import com.landeza.wholefoodsmarket.core.utilities.WFMApptentiveEventManager;

import java.util.ArrayList;
import java.util.List;
import android.view.MotionEvent;
import android.widget.AdapterView;

/**
 * WFMEducationDetailFragment is a fragment which displays the entire Education Guide.
 * Each topic of a guide has an associated image visual and text.
 * It optionally has a "related recipes" button which can launch a
 * WFMGuidesRelatedRecipesFragment.
 */

public class WFMEducationDetailFragment extends WFMBaseFragment implements WFMRecipesSearchResultsAdapter.RecipeSelectedListener

{
    private static final String TAG = WFMEducationDetailFragment.class.getSimpleName();

    /**
     * Static, so it is shared by all instances and replaced by each newInstance call; onCreateView
     * returns no view while it is null.
     */
    private static WFMContentPodItemDO detailContent = null;

    /**
     * A copy of the pod's pages list; it is empty when the new pod has no pages.
     */
    private static ArrayList<WFMContentPageItemDO> mSubPages;

    // objects
    private View rootView;
    private WFMLegalGothicRegularTextView titleView;
    private View mLandingView;
    private NetworkImageView heroImageView;
    private RelativeLayout relatedRecipesBTN;
    /**
     * Created by the first showProgress call and reused after that.
     */
    private  ProgressDialog mProgressDialog;
    private ListView mSubItemsListView;
    private ScrollView detailScrollView;

    private WFMExpandableGridView recipesResultsGridView;
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Filled in onCreateView with the ids after the first one in the action; on tablets,
     * onActivityCreated searches for them.
     */
    private List<String> recipeIdsList;
    /**
     * The page picked by setSelected; list position p maps to mSubPages index p - 1, because the
     * header takes position 0.
     */
    WFMContentPageItemDO selectedContent;

    WFMRecipeDataManager recipeDataManager = null;

    // Recipe search result grid Adapter
    WFMRecipesSearchResultsAdapter searchResultsAdapter;

    /**
     * A single receiver instance, registered in onActivityCreated and unregistered in onStop.
     */
    private WFMEducationDetailFragment.SearchCompleteReceiver searchCompleteReceiver = new WFMEducationDetailFragment.SearchCompleteReceiver();


    LinearLayout regContentLin;

    /**
     * Set by onRecipeSelected and cleared by onPause once it has reported a click, so a pause
     * reports a click only if a recipe was picked since the last one.
     */
    boolean isClickOrExit;

    int relatedRecipesInt = -1;



    List<WFMRecipeDO> recipeDOList = new ArrayList<WFMRecipeDO>();

    ImageView relatedRecipes_bg;

    private WFMApptentiveEventManager mWFMApptentiveEventManager;

    String[] queryParams;

    /**
     * Adapter over mSubPages; on tablets it also marks the selected topic.
     */
    WFMEducationDetailSubItemsAdapter mAdapter;



    /**
     * Does nothing when no dialog was ever made or it is already gone.
     */
    private void hideProgress() {
        if(null != mProgressDialog && true == mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }


    public static WFMEducationDetailFragment newInstance(WFMContentPodItemDO detail) {

        // A null guide also gets an empty list, and the fragment is returned without arguments, so
        // everything it shows rests on these static fields.
        detailContent = detail;
        if(detailContent != null && detailContent.pages != null)
        mSubPages = new ArrayList<WFMContentPageItemDO>(detailContent.pages);
        else
        mSubPages = new ArrayList<WFMContentPageItemDO>();

        return new WFMEducationDetailFragment();


    }

    /**
     * The dialog is created once with the activity current at that time and shown again on later
     * calls.
     */
    private void showProgress() {
        if(null == mProgressDialog)
            mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.show();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, which sets mLocalBroadcastManager, recipeDataManager and
        // recipeIdsList; the detailContent check matches onCreateView's early return, which leaves
        // them unset.
        if (getResources().getBoolean(R.bool.isTablet) && detailContent != null) {
            IntentFilter filter  = new IntentFilter();
            filter.addAction(WFMRecipeDataManager.EVENT_SEARCH_COMPLETE);
            mLocalBroadcastManager.registerReceiver(searchCompleteReceiver,filter);

            // The dialog stays up until SearchCompleteReceiver hides it; with no related ids, no
            // search starts.
            if (recipeIdsList != null && recipeIdsList.size() > 0) {
                recipeDataManager.searchRecipesWithRecipeIds(recipeIdsList);
                showProgress();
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

        // The header is set even when there is no guide to show.
        updateHeader(1,getResources().getString(R.string.guides_header_title));

        // Without a guide (restored by the system without newInstance) there is nothing to show.
        if (detailContent == null) {
            return null;
        }

        // The kept view is detached from any earlier parent, because a view can have only one
        // parent.
        if (mLandingView != null) {
            ViewGroup parent = (ViewGroup) mLandingView.getParent();
            if (parent != null) {
                parent.removeView(mLandingView);
            }
        }

        try {
            mLandingView = inflater.inflate(R.layout.education_detail, container, false);
        } catch (InflateException e) {
			/*
			 * Inflation failed, keep the previously inflated view
			 */
        }


        rootView = mLandingView.findViewById(R.id.rootView);
        // Consumes every touch on the background, closing the keyboard on a press; see
        // DetailTouchListener.
        rootView.setOnTouchListener(new DetailTouchListener(this));

        mSubItemsListView = (ListView) mLandingView.findViewById(R.id.subItemsListView);
        LayoutInflater mInflater = getLayoutInflater(savedInstanceState);

        // The header becomes list position 0 and moves the topics to positions 1..n, which
        // setSelected maps to mSubPages indexes 0..n-1.
        ViewGroup header = (ViewGroup) mInflater.inflate(R.layout.guide_listview_header, mSubItemsListView, false);
        mSubItemsListView.addHeaderView(header);

        ViewGroup footer = (ViewGroup) mInflater.inflate(R.layout.guide_listview_footer, mSubItemsListView, false);
        mSubItemsListView.addFooterView(footer);

        heroImageView = (NetworkImageView) mLandingView.findViewById(R.id.heroIV);
        heroImageView.setDefaultImageResId(R.drawable.no_image_available);

        titleView = (WFMLegalGothicRegularTextView) mLandingView.findViewById(R.id.titleTV);
        titleView.setText(detailContent.title);

        relatedRecipesBTN = (RelativeLayout) mLandingView.findViewById(R.id.relatedRecipesRel);

        // ids after the first one are the related recipe ids
        String recipeArray[] = detailContent.action.replace("&id=", ",").split("=")[1].split(",");

        // For an action like "x?id=5&id=7&id=9", replacing "&id=" gives "x?id=5,7,9"; the text
        // after the first "=" split on "," is [5, 7, 9], so 7 and 9 become the related ids. The
        // action must contain an "=" for the split above to have an element 1.
        recipeIdsList = new ArrayList<String>();

        // The button shows only when the action lists at least one id beyond the first.
        if (recipeArray.length > 1) {
            relatedRecipesBTN.setVisibility(View.VISIBLE);
            relatedRecipesBTN.setOnClickListener(new RelatedRecipesClickListener(this));
        } else {
            relatedRecipesBTN.setVisibility(View.GONE);
        }

        mSubItemsListView = (ListView) mLandingView.findViewById(R.id.subItemsListView);

        if(detailContent != null) {
            for (int i = 1; i < recipeArray.length; i++) {
                recipeIdsList.add(recipeArray[i]);
            }

            // Both managers must be set here because onActivityCreated uses them on tablets.
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());

            recipeDataManager = WFMRecipeDataManager.getInstance(getActivity());

            // The hero URL is base_url and file joined directly, without the resize service used
            // for page images.
            String heroImageUrl = detailContent.base_url + detailContent.file;
            heroImageView.setImageUrl(heroImageUrl, WFMVolleyImageLoader.getImageLoader(getActivity()));

            mAdapter = new WFMEducationDetailSubItemsAdapter(getActivity().getApplicationContext(),
                    R.layout.education_detail_list_item, mSubPages);
            mSubItemsListView.setAdapter(mAdapter);
            // Clicks pass the raw list position, header included, to setSelected.
            mSubItemsListView.setOnItemClickListener(new SubItemClickListener(this));

            // Tablets show the selected page inline: the related recipes row starts in its
            // unselected look, and the first topic is selected at once.
            if (getResources().getBoolean(R.bool.isTablet)) {
                relatedRecipes_bg = (ImageView) relatedRecipesBTN.findViewById(R.id.divider);
                relatedRecipes_bg.setBackgroundColor(getResources().getColor(R.color.black5Percent));
                relatedRecipes_bg.setImageDrawable(getResources().getDrawable(R.drawable.education_detail_list_selector_off));


                regContentLin = (LinearLayout) mLandingView.findViewById(R.id.regContent);
                detailScrollView = (ScrollView) mLandingView.findViewById(R.id.contentScrollView);
                recipesResultsGridView = (WFMExpandableGridView) mLandingView.findViewById(R.id.recipesResultsGrid);
                recipesResultsGridView.setExpanded(true);
                // Position 1 is the first topic, because 0 is the header.
                setSelected(1);
            }
        }
        return  mLandingView;
    }



    /**
     * A position above -1 is a list position, while -1 comes from the related recipes button and
     * shows related recipes. On tablets a topic position fills the inline panel; on phones it
     * pushes WFMEducationDetailContentFragment.
     */
    public void setSelected(int position) {


        if(position > -1) {
            // Valid topic positions are 1..size; e.g. with 3 pages, position 2 picks
            // mSubPages.get(1).
            if (position > 0 && position <= mSubPages.size()) {
                selectedContent = mSubPages.get(position - 1);


                if (getResources().getBoolean(R.bool.isTablet)) {


                    detailScrollView.smoothScrollTo(0, 0);
                    // Puts the related recipes row back in its unselected look.
                    relatedRecipes_bg.setBackgroundColor(getResources().getColor(R.color.black5Percent));
                    relatedRecipes_bg.setImageDrawable(getResources().getDrawable(R.drawable.education_detail_list_selector_off));


                    // Hides the recipe grid and shows the page panel in its place.
                    recipesResultsGridView.setVisibility(View.GONE);
                    regContentLin.setVisibility(View.VISIBLE);
                    // The adapter takes the zero-based index.
                    mAdapter.setSelected(position - 1);


                    detailScrollView.smoothScrollTo(0, 0);

                    WFMLegalGothicRegularTextView selectedTitleTV = (WFMLegalGothicRegularTextView) mLandingView.findViewById(R.id.selectedTitleTV);
                    selectedTitleTV.setText(selectedContent.title);

                    WebView selectedContentTV = (WebView) mLandingView.findViewById(R.id.selectedContentTextView);
                    selectedContentTV.getSettings().setAllowFileAccess(true);
                    selectedContentTV.getSettings().setAllowContentAccess(true);
                    selectedContentTV.setWebViewClient(new WFMWebViewClient(getActivity(), getFragmentManager()));
                    // A transparent background lets the panel's own background show through the
                    // body.
                    selectedContentTV.setBackgroundColor(Color.TRANSPARENT);

                    //body content sent to a static util to construct html string then loaded into webview
                    selectedContentTV.loadDataWithBaseURL("file:///android_asset/", WFMRecipeUtils.getFullHTMLFromGuideContent(selectedContent.body), "text/html", "UTF-8", null);


                    NetworkImageView selectedContentIV = (NetworkImageView) mLandingView.findViewById(R.id.selectedContentImageView);

                    // Tablets request the page image at 300 by 400 dp, twice the size used by the
                    // phone page screen.
                    String url = WFMCloudinaryClient.getInstance(getActivity()).getResizedImageUrl(WFMUtils.getPixelFromDP(getActivity(), 300), WFMUtils.getPixelFromDP(getActivity(), 400), selectedContent.file);
                    ImageLoader imageLoader = WFMVolleyImageLoader.getImageLoader(getActivity());
                    selectedContentIV.setImageUrl(url, imageLoader);
                    selectedContentIV.setDefaultImageResId(R.drawable.no_image_available);

                }
                else {
                    // On phones the page goes to its own fragment through that fragment's static
                    // field.
                    WFMEducationDetailContentFragment subFragment = WFMEducationDetailContentFragment.newInstance(selectedContent);
                    showFrameInContentLayout(subFragment, WFMEducationDetailContentFragment.class.getName(), R.anim.slide_in, R.anim.slide_out_left);

                }
            }
                 else {
                    // Position 0 or beyond the list opens the first page on phones; tablets ignore
                    // it, and so does a guide without pages.
                    if(!getResources().getBoolean(R.bool.isTablet) && !mSubPages.isEmpty()){
                        selectedContent = mSubPages.get(0);
                        WFMEducationDetailContentFragment subFragment = WFMEducationDetailContentFragment.newInstance(selectedContent);
                        showFrameInContentLayout(subFragment, WFMEducationDetailContentFragment.class.getName(), R.anim.slide_in, R.anim.slide_out_left);

                    }

                   }

        }


        else {

            if(position != 0 ) {

                // For -1 the adapter receives -2, which is below every topic index.
                mAdapter.setSelected(position - 1);

                // Here element 1 is the whole id list, first id included: "x?id=5&id=7" gives
                // "5,7", which phones pass as one string to the recipes fragment.
                String recipeArray[] = detailContent.action.replace("&id=", ",").split("=");


                if (getResources().getBoolean(R.bool.isTablet)) {

                    detailScrollView.smoothScrollTo(0, 0);



                    WFMLegalGothicRegularTextView selectedTitleTV = (WFMLegalGothicRegularTextView) mLandingView.findViewById(R.id.selectedTitleTV);
                    selectedTitleTV.setText(getResources().getText(R.string.relatedRecipes));

                    // The related recipes row loses its unselected background and image while the
                    // grid is shown.
                    relatedRecipes_bg.setBackgroundColor(getResources().getColor(R.color.transparent));
                    relatedRecipes_bg.setImageDrawable(null);


                    // The grid's contents come from SearchCompleteReceiver; until results arrive,
                    // it keeps whatever adapter it already had.
                    recipesResultsGridView.setVisibility(View.VISIBLE);
                    regContentLin.setVisibility(View.GONE);


                }else {

                    // On phones the ids and the hero URL reach WFMGuidesRelatedRecipesFragment
                    // through its arguments.
                    Bundle bundle = new Bundle();
                    bundle.putString("RECIPEIDS", recipeArray[1]);
                    bundle.putString("HEROIMAGE", detailContent.base_url + detailContent.file);

                    WFMGuidesRelatedRecipesFragment subFragment = new WFMGuidesRelatedRecipesFragment();
                    subFragment.setArguments(bundle);
                    showFrameInContentLayout(subFragment, WFMGuidesRelatedRecipesFragment.class.getName(), R.anim.slide_in, R.anim.slide_out_left);

                }
            }
        }
    }




    @Override
    public void onPause() {
        super.onPause();
            // Only tablets have the recipe grid.
            if (getResources().getBoolean(R.bool.isTablet) && recipesResultsGridView != null) {

               // getLastVisiblePosition is zero-based, so adding one counts the cells up to the
               // last visible one: e.g. cells 0..5 give 6, and an empty grid gives -1 + 1 = 0.
               int visibleRecipes = recipesResultsGridView.getLastVisiblePosition() + 1;

                // Reports Click if a recipe was picked since the last pause, otherwise Exit; the
                // flag resets only after a Click.
                if (isClickOrExit) {
                    WFMAnalyticsTracker.pushCustomEvent(getActivity(), "Impression", "Click", visibleRecipes + "", "Home Hero");
                    isClickOrExit = false;
                } else {
                    WFMAnalyticsTracker.pushCustomEvent(getActivity(), "Impression", "Exit", visibleRecipes + "", "Home Hero");
                }

            }

    }





    @Override
    public void onRecipeSelected() {
        // Called by the grid adapter, which receives this fragment as its RecipeSelectedListener.
        isClickOrExit = true;
    }

    @Override
    public void onStart() {
        super.onStart();


        // Sets the section and screen names on the Apptentive event manager on each start.
        mWFMApptentiveEventManager = WFMApptentiveEventManager.getInstance();
        mWFMApptentiveEventManager.setApptentiveSection("GuideCollections");
        mWFMApptentiveEventManager.setApptentiveScreen("Guide");

        WFMScreenMetaData metaData = new WFMScreenMetaData("Guides", "Recipes");
        // Uses the static detailContent; it is null when the system restored this fragment.
        metaData.addContentDetail(detailContent != null ? detailContent.title : null);
        metaData.addSelectedStore();
        metaData.addJanrainId();

        // Sends the screen-open event on every start.
        WFMAnalyticsTracker.pushOpenScreenEvent(getActivity(), metaData);
    }


    @Override
    public void onStop() {
        // Null when onCreateView returned early, since that is where it is set.
        if(mLocalBroadcastManager != null) {
            mLocalBroadcastManager.unregisterReceiver(searchCompleteReceiver);
        }

        super.onStop();
    }


    /**
     * An inner class, so it reaches the fragment's fields. It hides the progress dialog, reads the
     * results from the shared data manager, and rebuilds the grid adapter with this fragment as
     * its RecipeSelectedListener.
     */
    private class SearchCompleteReceiver extends  BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideProgress();
            recipeDOList = recipeDataManager.getSearchResults();

            searchResultsAdapter = new WFMRecipesSearchResultsAdapter(getActivity(),R.layout.recipe_search_grid_item,recipeDOList,false,getChildFragmentManager(),true,WFMEducationDetailFragment.this);
            recipesResultsGridView.setAdapter(searchResultsAdapter);
        }
    }

    /**
     * The guide lies over the screen it came from: touches on its background close the keyboard and
     * stop here, not reaching the views underneath.
     */
    private static class DetailTouchListener implements View.OnTouchListener {

        private final WFMEducationDetailFragment mFragment;

        DetailTouchListener(WFMEducationDetailFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && mFragment.getActivity() != null) {
                WFMRecipeUtils.closeSoftKeyboard(mFragment.getActivity());
            }
            return true;
        }
    }

    /** The related recipes button: shows the guide's related recipes. */
    private static class RelatedRecipesClickListener implements View.OnClickListener {

        private final WFMEducationDetailFragment mFragment;

        RelatedRecipesClickListener(WFMEducationDetailFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // -1 makes setSelected show the related recipes.
            mFragment.setSelected(-1);
        }
    }

    /** A topic of the list (the header counts as position 0): shows that topic. */
    private static class SubItemClickListener implements AdapterView.OnItemClickListener {

        private final WFMEducationDetailFragment mFragment;

        SubItemClickListener(WFMEducationDetailFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mFragment.setSelected(position);
        }
    }
}
