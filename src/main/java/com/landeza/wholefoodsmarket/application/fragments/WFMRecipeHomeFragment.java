package com.landeza.wholefoodsmarket.application.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.toolbox.NetworkImageView;
import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.cloudinary.WFMCloudinaryClient;
import com.landeza.wholefoodsmarket.application.common.WFMRecipeUtils;
import com.landeza.wholefoodsmarket.application.customviews.IWFMPageIndicator;
import com.landeza.wholefoodsmarket.application.customviews.WFMRecipeGridItem;
import com.landeza.wholefoodsmarket.application.datamanager.WFMVolatileDataManager;
import com.landeza.wholefoodsmarket.application.datamodel.WFMContentItemDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMContentPodItemDO;
import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsTracker;
import com.landeza.wholefoodsmarket.core.analytics.WFMScreenMetaData;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import com.landeza.wholefoodsmarket.core.network.WFMVolleyImageLoader;
import com.landeza.wholefoodsmarket.core.utilities.WFMApptentiveEventManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Shows the recipe landing screen: a hero pod from cached content, a search box, and a pager of
 * recipe category grids.
 */
public class WFMRecipeHomeFragment extends WFMBaseFragment {

    private final String TAG = WFMRecipeHomeFragment.class.getName();
    private static final String RECIPE_COLLECTIONS = "Recipe Collections";
    // Views
    private View         mRecipeView;

    private TextView     mTitle_tv;
    TextView             mSubTitle_tv;

    ImageView            mEditBoxClearButton;

    private TextView     mLinkText_tv;
    private ImageView    mTitleSeparator_iv;

    EditText             mRecipeSearch_et;
    private List<WFMContentPodItemDO> mWFMContentPodItemDOList;
    private NetworkImageView mHero_iv;
    private LinearLayout mRecipeLink_ll;
    private WFMApptentiveEventManager mWFMApptentiveEventManager;

    @Override
    public void onStart() {
        super.onStart();
        mWFMApptentiveEventManager = WFMApptentiveEventManager.getInstance();

    }


    private void setContentView() {

        // Get Hero Content from VolatileDataManager
        WFMVolatileDataManager volatileDataManager = WFMVolatileDataManager.getInstance();
        WFMContentItemDO content = volatileDataManager.getContent(WFMVolatileDataManager.Pages.recipe, WFMVolatileDataManager.Sections.hero);


        // Copies the hero pods into a field so the click handler below can read them later;
        // content.pods must be non-null here or the loop throws.
        mWFMContentPodItemDOList = new ArrayList<>();
        for ( WFMContentPodItemDO contentItemDO : content.pods) {
            mWFMContentPodItemDOList.add(contentItemDO);
        }

        // Only the first pod is shown; an empty pod list throws IndexOutOfBoundsException at this
        // call.
        WFMContentPodItemDO WFMContentPodItemDO = mWFMContentPodItemDOList.get(0);

        // Every text shown strips the literal "%AE" sequence; title and sub_title must be non-null
        // or replace throws.
        mTitle_tv.setText(WFMContentPodItemDO.title.replace("%AE", ""));
        mSubTitle_tv.setText(WFMContentPodItemDO.sub_title.replace("%AE", ""));

        // The link text and its separator are shown or hidden together, so the header never shows
        // a separator with no link.
        if (!TextUtils.isEmpty(WFMContentPodItemDO.link_display_text)) {
            mLinkText_tv.setText(WFMContentPodItemDO.link_display_text.replace("%AE", ""));
            mLinkText_tv.setVisibility(View.VISIBLE);
            mTitleSeparator_iv.setVisibility(View.VISIBLE);
        }
        else {
            mLinkText_tv.setVisibility(View.GONE);
            mTitleSeparator_iv.setVisibility(View.GONE);
        }

        // The hero image is optional in the layout; the size is read from dimension resources so
        // the Cloudinary URL matches the space the view takes.
        if (null != mHero_iv) {
            int imageHeight = getActivity().getResources()
                    .getDimensionPixelSize(R.dimen.ImageHeight_hero);
            int imageWidth = getActivity().getResources()
                    .getDimensionPixelSize(R.dimen.ImageWidth_hero);

            String thumbnailPath;
            // Tablets get the larger placeholder, used both while loading and when the image
            // fails.
            if(getResources().getBoolean(R.bool.isTablet)) {
                mHero_iv.setDefaultImageResId(R.drawable.no_image_available_big);
                mHero_iv.setErrorImageResId(R.drawable.no_image_available_big);

            }else {
                mHero_iv.setDefaultImageResId(R.drawable.no_image_available);
                mHero_iv.setErrorImageResId(R.drawable.no_image_available);
            }
            thumbnailPath = WFMCloudinaryClient.getInstance(getActivity()).getResizedImageUrl(imageHeight,  imageWidth, WFMContentPodItemDO.file);
            mHero_iv.setImageUrl(thumbnailPath,
                    WFMVolleyImageLoader.getImageLoader(getActivity()));
        }

        mRecipeLink_ll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The hero pod is opened in a rich media page only when it has a button_link;
                // otherwise the tap does nothing.
                if(mWFMContentPodItemDOList != null
                        && !mWFMContentPodItemDOList.isEmpty()
                        && mWFMContentPodItemDOList.get(0).button_link != null) {
                    Bundle rmfBundle = new Bundle();
                    WFMRichMediaFragment wfmRMF = new WFMRichMediaFragment();
                    rmfBundle.putSerializable(WFMConstants.RECIPE_LATEST_PODS, (Serializable) mWFMContentPodItemDOList.get(0));
                    wfmRMF.setArguments(rmfBundle);
                    wfmRMF.setSlugName(WFMContent.RECIPE_HERO_ADDITIONAL_INFO);
                    showFrameInContentLayout(wfmRMF, WFMContent.FRAGMENT_TAG_RICHMEDIA);
                }
            }
        });
    }

    /**
     * Reuses the cached root view across calls, so fields bound here keep pointing at the same
     * widgets.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Detach the cached view from its previous parent before reusing it.
        if (mRecipeView != null) {
            final ViewGroup parent = (ViewGroup) mRecipeView.getParent();
            if (parent != null) {
                parent.removeView(mRecipeView);
            }
        }

        try {
            mRecipeView = inflater.inflate(R.layout.fragment_recipelanding_layout, container, false);
        } catch (final InflateException inflaterException) {
            Log.e(TAG, "failed to inflate layout fragment_recipe landing_layout" + inflaterException.getMessage());
        }
        // If inflation failed on the first call, null is returned and no listeners or content are
        // set up.
        if (null == mRecipeView) {
            return null;
        } else {
            final ViewPager mViewPager = (ViewPager) mRecipeView.findViewById(R.id.pager);
            final IWFMPageIndicator titleIndicator = (IWFMPageIndicator) mRecipeView.findViewById(R.id.pagerIndicator);

            mEditBoxClearButton = (ImageView) mRecipeView.findViewById(R.id.recipeSearchClearBtn);
            mRecipeSearch_et = (EditText) mRecipeView.findViewById(R.id.etHomeSearch);
            mRecipeSearch_et.setOnEditorActionListener(new OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        doSearch();
                        return true;
                    }
                    return false;
                }
            });

            mRecipeView.findViewById(R.id.imgSearch).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    doSearch();
                }

            });

            final RecipeCollectionPagerAdapter pagerAdapter;

            final List<WFMGridFragment> gridFragments = new ArrayList<WFMGridFragment>();

            // groupId keeps counting across pages, so every category gets a distinct id over the
            // whole pager, not just within its page.
            int groupId = 0;

            final List<String> recipeTypeCatgeory = new ArrayList<String>();
            final String[] recipeTypeCategoryArry = getResources().getStringArray(R.array.recipe_type_array);
            if (recipeTypeCategoryArry != null && recipeTypeCategoryArry.length > 0) {
                recipeTypeCatgeory.addAll(Arrays.asList(recipeTypeCategoryArry));
            }
            // Splits the category names into pages: 4 per page on phones, 12 per page on tablets.
            // For example, 10 names give pages of 4, 4 and 2 on a phone, and one page of 10 on a
            // tablet.
            for (Iterator<String> recipeIterator = recipeTypeCatgeory.iterator(); recipeIterator.hasNext();) {


                final ArrayList<WFMRecipeGridItem> gridItem = new ArrayList<WFMRecipeGridItem>();
                // The first item of each page is taken without a hasNext check; this is safe
                // because the loop condition has just confirmed one.
                gridItem.add(new WFMRecipeGridItem(0, recipeIterator.next(), groupId));
                ++groupId;

                int pos;
                for (pos = 1; pos < 4; ++pos) {
                    if (recipeIterator.hasNext()) {
                        gridItem.add(new WFMRecipeGridItem(pos, recipeIterator.next(), groupId));
                        ++groupId;
                    } else {
                        break;
                    }
                }
                // On tablets the page continues from slot 4 up to slot 11, adding to the 4 items
                // already placed.
                if (getResources().getBoolean(R.bool.isTablet)) {
                    for (pos = 4; pos < 12; ++pos) {
                        if (recipeIterator.hasNext()) {
                            gridItem.add(new WFMRecipeGridItem(pos, recipeIterator.next(), groupId));
                            ++groupId;
                        } else {
                            break;
                        }
                    }
                }

                gridFragments.add(WFMGridFragment.newInstance(gridItem));
            }

            WFMAnalyticsTracker.pushCustomEvent(getActivity(), "Recipes", "Collections", RECIPE_COLLECTIONS, "Recipe Hero");
            pagerAdapter = new RecipeCollectionPagerAdapter(this.getChildFragmentManager(), gridFragments);

            mViewPager.setAdapter(pagerAdapter);
            if(titleIndicator != null) {
                titleIndicator.setViewPager(mViewPager);
            }
            // These views must be bound before setContentView, which writes to all of them.
            mTitle_tv = (TextView) mRecipeView.findViewById(R.id.recipeCategoryTitleDes);
            mSubTitle_tv = (TextView) mRecipeView.findViewById(R.id.recipeTitle);
            mHero_iv = (NetworkImageView)mRecipeView.findViewById(R.id.recipeHeroImage);

            mLinkText_tv = (TextView)mRecipeView.findViewById(R.id.tvSeeRecipe);
            mRecipeLink_ll = (LinearLayout)mRecipeView.findViewById(R.id.recipe_home_link_layout);
            mTitleSeparator_iv = (ImageView)mRecipeView.findViewById(R.id.recipe_home_title_separator);
            setContentView();
            hideAndShowClearBtn();
        }

        return mRecipeView;
    }

    //To check ClearButton for SearchEditText
    public void hideAndShowClearBtn(){
        TextWatcher searchTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence c, int i1, int i2, int i3) {
                if(c.length()>0){
                    mEditBoxClearButton.setVisibility(View.VISIBLE);
                }
                else{
                    mEditBoxClearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        mRecipeSearch_et.addTextChangedListener(searchTextWatcher);

        mEditBoxClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecipeSearch_et.setText("");
            }
        });
    }


    /**
     * The keyboard is always closed, and the analytics event is sent even when the query is empty;
     * only a non-empty query opens the results page.
     */
    final void doSearch() {
        
        // Hide the keyboard
        WFMRecipeUtils.closeSoftKeyboard(getActivity());
        if(!TextUtils.isEmpty(mRecipeSearch_et.getText().toString())){
        // Perform the search
        showFrameInContentLayout(WFMRecipesSearchResultsFragment.newInstance(mRecipeSearch_et.getText().toString(), false),
                "fragment_recipe_results");

        // mWFMApptentiveEventManager is set in onStart, so this relies on onStart having run
        // before a search.
        mWFMApptentiveEventManager.setApptentiveSection("Search");
        }
        WFMAnalyticsTracker.pushCustomEvent(getActivity(), "Search", "Recipe Home", mRecipeSearch_et.getText().toString(), "Recipe Hero");
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // Set the Title bar
        this.updateHeader(1, this.getResources().getString(R.string.recipes_homepage_header_title));


        final WFMScreenMetaData screenMetaData = new WFMScreenMetaData("Recipe Hero",
                "Recipes");
        screenMetaData.addSelectedStore();
        screenMetaData.addJanrainId();
        WFMAnalyticsTracker.pushOpenScreenEvent(getActivity(), screenMetaData);

    }

    /**
     * Pages are the grid fragments built in onCreateView, in order; the list is held by reference,
     * not copied.
     */
    private class RecipeCollectionPagerAdapter extends
            androidx.fragment.app.FragmentStatePagerAdapter {

        private final List<WFMGridFragment>	gridFragments;

        public RecipeCollectionPagerAdapter(final FragmentManager manager,
                                            final List<WFMGridFragment> gridFragments) {
            super(manager);
            this.gridFragments = gridFragments;
        }

        @Override
        public int getCount() {
            return gridFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return gridFragments.get(position);
        }

    }
}
