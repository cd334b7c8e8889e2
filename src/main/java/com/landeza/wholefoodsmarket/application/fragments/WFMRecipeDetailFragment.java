/*
 * Shows one recipe's details. onCreateView inflates the layout and looks up its views.
 * onActivityCreated then loads mWfmRecipe by the id in the arguments, wires the listeners and
 * calls populateRecipeDetails. That method fills in the title, serves, rating, nutrition,
 * ingredients, method, notes, special-diet markers and hero image, and starts remote requests
 * whose callbacks later fill in the comment and photo counts. Tablet and phone differ: tablets use
 * an ingredient grid plus a legend and rating panel already in the layout, while phones use a list
 * and build the legend and rating widgets on demand, dismissing them from a scroll-view touch
 * listener. onStart registers two local broadcast receivers that onStop unregisters, so each start
 * is paired with a stop.
 */
package com.landeza.wholefoodsmarket.application.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.adapter.WFMRecipeIngredientDetailsAdapter;
import com.landeza.wholefoodsmarket.application.adapter.WFMSpecialDietLegendAdapter;
import com.landeza.wholefoodsmarket.application.cloudinary.WFMCloudinaryClient;
import com.landeza.wholefoodsmarket.application.common.WFMRecipeConstants;
import com.landeza.wholefoodsmarket.application.common.WFMRecipeUtils;
import com.landeza.wholefoodsmarket.application.datamanager.WFMRecipeDataManager;
import com.landeza.wholefoodsmarket.application.datamanager.WFMVolatileDataManager;
import com.landeza.wholefoodsmarket.application.datamodel.WFMCloudinaryDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeFlagTypeDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeIngredientDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeNutritionDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipePhotoDO;
import com.landeza.wholefoodsmarket.application.model.WFMSpecialDietLegendVO;
import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsTracker;
import com.landeza.wholefoodsmarket.core.analytics.WFMScreenMetaData;
import com.landeza.wholefoodsmarket.core.common.IWFMApplicationNavigation;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.customviews.WFMQuickAction;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainUtil;
import com.landeza.wholefoodsmarket.core.network.WFMVolleyImageLoader;
import com.landeza.wholefoodsmarket.core.pluck.WFMPluckManager;
import com.landeza.wholefoodsmarket.core.pluck.WFMPluckResponseHandler;
import com.landeza.wholefoodsmarket.core.utilities.WFMApptentiveEventManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

public class WFMRecipeDetailFragment extends WFMBaseFragment {

    /**
     * Log tag for the error paths: the SQLException in onActivityCreated and the request failures
     * in the remote callbacks.
     */
    private static final String TAG = WFMRecipeDetailFragment.class.getName();

    /**
     * Loaded once in onActivityCreated and read by every populate, share, rating and favourite
     * method. It stays null if getRecipeDetails throws SQLException, because that exception is
     * only logged.
     */
    WFMRecipeDO mWfmRecipe;

    /**
     * Root of the inflated layout; almost every other view field is looked up under it. It is kept
     * across view recreation, so onCreateView detaches the old instance from its parent before
     * inflating a new one.
     */
    private View mRecipeDetailsView;

    private ProgressBar mRecipeDetailsProgressBar;

    private TextView mRecipesDetailItemNameTV;

    private TextView mRecipesDetailServesTV;

    private TextView mRecipesDetailDescTV;

    private NetworkImageView mRecipesDetailIV;

    /**
     * Comment count: first set from comment_count in populateRecipeDetails, then overwritten by
     * the total returned from WFMPluckManager.
     */
    TextView mCommentsCountTV;

    /**
     * Photo count text, written only by the success callback of retrievePhotosForARecipe.
     */
    TextView mRecipesDetailsNoOfPhotosTV;

    private TextView mRecipesDetailRatingTV;

    private RatingBar mRecipeDetailRating;

    /**
     * Touch listener on this layout returns false for every action, so its touches still reach the
     * layout and its children.
     */
    private RelativeLayout recipeDetailsRatingViewLayout;

    private View mRecipeDetailNutritionIV;

    /**
     * Method section: holds the directions text, the notes EditText and the btnSave button wired
     * in onActivityCreated.
     */
    View mRecipeDetailsMethodView;

    private ImageView mRecipeDetailPhotosIV;

    private ImageView mRecipeDetailShoppingList;

    private ImageView mRecipeDetailPhotos;

    private ImageView mRecipeDetailCommentsList;

    private ImageView mRecipeDetailShare;

    private ImageView mRecipeDetailAddAllIV;

    /**
     * Notes field, filled from mWfmRecipe.notes and written back to the recipe by the save button.
     */
    EditText mRecipesDetailAddTips;

    /**
     * Read from R.bool.isTablet in onCreateView. It picks grid or list for ingredients, and
     * in-layout or on-demand views for the legend and rating panel.
     */
    boolean isTablet;

    /**
     * Rating panel container. On tablet it is only shown or hidden; on phone it is filled with
     * widgets moved out of layout_add_rating and emptied again on hide.
     */
    RelativeLayout mRecipeDetailsRatingRootView;

    private TextView mRecipeNutritionInfoTV;

    private TextView mRecipeDetailsMethodInfoTV;

    /**
     * Tablet-only ingredients view; phones get the ListView below instead. Both come from the same
     * id, recipeDetailIngredientsLV.
     */
    GridView mRecipeDetailIngredientsGV;

    ListView mRecipeDetailIngredientsLV;

    ImageView mRecipeDetailSetFavouriteFooterIcon;

    private LinearLayout mRecipeDetailSpecialDietsRV;

    /**
     * Special-diets legend. On tablet it comes from the layout in onCreateView; on phone
     * showSplitView inflates it on first use and reuses it afterwards.
     */
    View mRecipeDetailSplDietsLegendIV;

    private ImageView mSpecialDietLegendClose;

    private LinearLayout mRecipeActionItemsView;

    WFMRecipeDataManager mRecipeDataManager;

    WFMApptentiveEventManager mWFMApptentiveEventManager;

    /**
     * Built in onActivityCreated after populateRecipeDetails; setQuickActionItemListener and the
     * footer share icon both use it.
     */
    WFMQuickAction quickAction;

    /**
     * Column count passed to setGridViewHeightBasedOnChildren for the tablet ingredient grid.
     */
    private static final int nofOfColumns = 2;

    /**
     * Created with the fragment, registered in onStart for COMMENT_POST_COMPLETE and unregistered
     * in onStop.
     */
    private CommentsPostCompleteReceiver postCommentsCompleteReceiver = new CommentsPostCompleteReceiver();

    /**
     * Registered in onStart for the notes-added broadcast action and unregistered in onStop.
     */
    private RecipeNotesAddedReceiver recipeNotesAddedReceiver = new RecipeNotesAddedReceiver();

    /**
     * Grid inside the legend. On tablet it is set in onCreateView; on phone it stays null until
     * showSplitView inflates the legend, so populateRecipeColorCodes skips the adapter until then.
     */
    private GridView splDietGrid;

    LinearLayout mRecipe_detail_legendRootView;

    /**
     * Reset in onCreate. For signed-in users it is set true by RecipeRatingsResponseHandler; for
     * signed-out users launchRatingsWindow reloads it from WFMVolatileDataManager. submitRating
     * acts only while it is false.
     */
    private boolean hasUserRatedThisRecipe = false;

    /**
     * Assigned at the end of onActivityCreated; onStart and onStop use it to register and
     * unregister the receivers.
     */
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Ratings at or above this value (4 or 5) trigger the RecipeDetail/Rate/HighRating event in
     * submitRating.
     */
    private int HIGH_RATING = 4;

    /**
     * Pixel height last computed by the grid or list height helper for the ingredients view.
     */
    int notesHeight = 0;

    /**
     * Measured height of the method text, set in populateRecipeDetailsMethodInfo.
     */
    int methodHeight = 0;

    ScrollView recipeDetailScroll;

    /**
     * Returns true only when targetView is fully visible inside the scroll view.
     * getLocalVisibleRect replaces the hit rect with the target's visible part, in the target's
     * own coordinates, and returns false when no part is visible. Example: a 300px panel with
     * 120px on screen gives a height of 120, which is less than 300, so the result is false and
     * the caller scrolls to the bottom.
     */
    private boolean checkViewVisibleInScrollView(ScrollView scrollView, View targetView) {

        Rect rect = new Rect();
        scrollView.getHitRect(rect);
        if (targetView.getLocalVisibleRect(rect))
        {
            if (rect.height() >= targetView.getHeight())
            {
                return true;
            }
        }

        return false;
    }

    /**
     * hides the rating window
     */
    final void hideRatingWindow() {
        // On tablet the panel's children belong to the layout, so it is only hidden and keeps its
        // widgets for the next showRecipeRatingWindow.
        if (isTablet) {
            mRecipeDetailsRatingRootView.setVisibility(View.GONE);

        } else {
            final ScrollView scrollView = (ScrollView) mRecipeDetailsView.findViewById(R.id.recipeDetailScroll);

            // Replaces the drag listener set by showRecipeRatingWindow. While a listener is
            // installed, a drag that finds the panel fully visible empties and hides it, clears
            // the listener and consumes that move event.
            scrollView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    int action = e.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_MOVE:
                        {
                            Rect rect = new Rect();
                            scrollView.getHitRect(rect);
                            // When the panel has no visible part this check is false, the switch
                            // breaks and false is returned, so the scroll view scrolls normally.
                            if (mRecipeDetailsRatingRootView.getLocalVisibleRect(rect)) {
                                if (rect.height() >= mRecipeDetailsRatingRootView.getHeight()) {
                                    scrollView.setOnTouchListener(null);
                                    mRecipeDetailsRatingRootView.removeAllViews();
                                    scrollView.setOnTouchListener(null);
                                    if (mRecipeDetailsRatingRootView != null) {
                                        mRecipeDetailsRatingRootView.setVisibility(View.GONE);
                                    }
                                    return true;
                                }
                            }
                        }
                        break;
                        // Down and up are never consumed, so taps and flings keep working in the
                        // scroll view.
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_DOWN:
                            return false;
                        case MotionEvent.ACTION_CANCEL:
                            break;
                    }
                    return false;
                }
            });

            // Removing the moved-in widgets means the next showRecipeRatingWindow on phone starts
            // from an empty container and inflates fresh ones.
            if (mRecipeDetailsRatingRootView != null && mRecipeDetailsRatingRootView.getChildCount() > 0) {
                mRecipeDetailsRatingRootView.removeAllViews();
            }
            if (mRecipeDetailsRatingRootView != null) {
                mRecipeDetailsRatingRootView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * hides the split view diets
     */
    final void hideSplitView() {
        // Same drag-to-dismiss pattern as hideRatingWindow, applied to the special-diets legend
        // inside mRecipe_detail_legendRootView.
        final ScrollView scrollView = (ScrollView) mRecipeDetailsView.findViewById(R.id.recipeDetailScroll);
        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                int action = e.getAction();
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                    {
                        Rect rect = new Rect();
                        scrollView.getHitRect(rect);
                        // A drag while no legend has been inflated yet leaves the listener in place.
                        if (mRecipeDetailSplDietsLegendIV != null && mRecipeDetailSplDietsLegendIV.getLocalVisibleRect(rect)) {
                            // The legend is dismissed only once its whole height is on screen, the
                            // same test as checkViewVisibleInScrollView.
                            if (rect.height() >= mRecipeDetailSplDietsLegendIV.getHeight()) {
                                scrollView.setOnTouchListener(null);
                                if (mRecipeDetailSplDietsLegendIV != null) {
                                    mRecipe_detail_legendRootView.removeView(mRecipeDetailSplDietsLegendIV);
                                }
                                mRecipe_detail_legendRootView.setVisibility(View.GONE);
                                return true;
                            }
                        }
                    }
                    break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_DOWN:
                        return false;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                }
                return false;
            }
        });

        // Detaching the legend lets showSplitView call addView on it again later; addView throws
        // IllegalStateException for a child that still has a parent.
        if (mRecipeDetailSplDietsLegendIV != null) {
            mRecipe_detail_legendRootView.removeView(mRecipeDetailSplDietsLegendIV);
        }
        mRecipe_detail_legendRootView.setVisibility(View.GONE);

    }

    /**
     * launches comments card
     */
    final void launchCommentsCard() {
        // Comments need the network. When offline, the dialog keyed RECIPE_DETAILS_COMMENTS_LINK
        // is shown instead and no card is created. The card width comes from the
        // recipe_detail_comment_layout_width integer resource.
        if (WFMUtils.isNetworkAvailable(getActivity())) {
            final WFMRecipeViewCommentsFragment card = WFMRecipeViewCommentsFragment
                    .newInstance(this.mWfmRecipe.id);
            showCustomCard(card, WFMRecipeViewCommentsFragment.class.getName(), getActivity().getResources()
                    .getInteger(R.integer.recipe_detail_comment_layout_width));
        } else {
            WFMUtils.showNetworkErrorDialog("RECIPE_DETAILS_COMMENTS_LINK", getActivity(),
                    getChildFragmentManager());
        }
    }

    /**
     * launches the ratings window
     */
    final void launchRatingsWindow() {

        // Three paths. Offline shows an error dialog. A signed-in user is checked remotely, or
        // gets a toast if an earlier check already found a rating. A signed-out user is checked
        // against WFMVolatileDataManager, which submitRating updates for signed-out users.
        if (!WFMUtils.isNetworkAvailable(getActivity())) {
            WFMUtils.showNetworkErrorDialog("RATE_RECIPE_LINK_OFFLINE_ALERT", getActivity(),
                    getChildFragmentManager());
        } else if (WFMJanRainUtil.isUserSignedIn()) {
            // The handler's response decides the outcome: it either sets hasUserRatedThisRecipe
            // and toasts, or opens the rating window. A failed request is only logged, so nothing
            // opens.
            RecipeRatingsResponseHandler ratingsHandler = new RecipeRatingsResponseHandler(mWfmRecipe.id);
            if (!hasUserRatedThisRecipe) {
                WFMPluckManager.getInstance().retrieveRatingsForRecipe(
                        mWfmRecipe.id,
                        WFMPreferencesUtils.getInstance(getActivity()).getPluckToken(), ratingsHandler);
            } else {
                Toast.makeText(getActivity(), "You have rated this Recipe earlier.", Toast.LENGTH_SHORT).show();
            }

        } else {
            //VOLATILE RATING CHECK
            //CHECK IN LOCAL
            hasUserRatedThisRecipe = WFMVolatileDataManager.getInstance().checkIfRecipeIsRated(mWfmRecipe.id);

            if (hasUserRatedThisRecipe) {
                Toast.makeText(getActivity(), "You have rated this Recipe earlier.", Toast.LENGTH_SHORT).show();
            } else {
                showRecipeRatingWindow();
            }
        }
    }

    /**
     * launches the user sign in fragment
     */
    final void launchSignInFragment() {

        // Delegates to WFMRecipeUtils; the sign-in UI is shown through the child fragment manager.
        WFMRecipeUtils.confirmUserSignIn(getActivity(), getChildFragmentManager());
    }

    /**
     * navigates to the photos screen
     */
    final void navigateToPhotosScreen() {

        // Offline shows the RECIPE_DETAIL_VIEW_PHOTOS_OFFLINE_ALERT dialog. Online sends the
        // Photos screen event first, then shows the photo card by recipe id with the same width
        // resource as the comments card.
        if (!WFMUtils.isNetworkAvailable(getActivity())) {
            WFMUtils.showNetworkErrorDialog("RECIPE_DETAIL_VIEW_PHOTOS_OFFLINE_ALERT", getActivity(),
                    getChildFragmentManager());
        } else {

            //SEND SC ANALYTICS EVENT
            pushPhotoScreenEventToAnalytics();

            final WFMRecipeDetailsPhotoFragment card = WFMRecipeDetailsPhotoFragment
                    .newInstance(this.mWfmRecipe.id);
            showCustomCard(card, "fragment_recipe_details_photo", getActivity().getResources().getInteger(R.integer.recipe_detail_comment_layout_width));
        }
    }

    /**
     * Stores the id under RECIPE_ID; onActivityCreated reads that same key, so the two must stay
     * in sync.
     */
    public static WFMRecipeDetailFragment newInstance(final String strRecipeId) {
        final WFMRecipeDetailFragment fragment = new WFMRecipeDetailFragment();

        final Bundle parameters = new Bundle();
        parameters.putString("RECIPE_ID", strRecipeId);

        fragment.setArguments(parameters);

        return fragment;

    }

    private void populateIngredientsInfo() {
        // Null or empty ingredients leave the ingredient view without an adapter and the add-all
        // icon without a click listener.
        if (mWfmRecipe.ingredients != null && !mWfmRecipe.ingredients.isEmpty()) {

            // removeAnchorLinksFromIngredients edits extra_info on the recipe's own ingredient
            // objects, so the stripped text also stays in mWfmRecipe.
            final WFMRecipeIngredientDetailsAdapter ingredientsAdapter = new WFMRecipeIngredientDetailsAdapter(getActivity(),
                    removeAnchorLinksFromIngredients(mWfmRecipe.ingredients), getChildFragmentManager());

            if (isTablet) {
                mRecipeDetailIngredientsGV.setAdapter(ingredientsAdapter);
                // After the adapter is set, the view gets an explicit height from its measured
                // rows, because it lies inside recipeDetailScroll rather than sizing itself.
                setGridViewHeightBasedOnChildren(mRecipeDetailIngredientsGV, nofOfColumns);
            } else {
                mRecipeDetailIngredientsLV.setAdapter(ingredientsAdapter);
                setListViewHeightBasedOnChildren(mRecipeDetailIngredientsLV);
            }


            // Each tap builds a new adapter over the current ingredients and asks it to add the
            // products to the cart list; the footer icon and the tablet shopping tab use the same
            // two steps.
            mRecipeDetailAddAllIV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    final WFMRecipeIngredientDetailsAdapter ingredientsAdapter = new WFMRecipeIngredientDetailsAdapter(getActivity(),
                            removeAnchorLinksFromIngredients(mWfmRecipe.ingredients), getChildFragmentManager());
                    ingredientsAdapter.addProductsToCartList();

                }
            });

        }
    }

    private void populateNutritionInfo() {
        // A null basic_nutrition leaves the nutrition text as the layout defines it.
        if (mWfmRecipe.basic_nutrition != null) {
            final WFMRecipeNutritionDO nutritionDO = mWfmRecipe.basic_nutrition;
            final String strCalories = WFMRecipeUtils.convertFloatToString(nutritionDO.calories);
            final String strTotalFat = WFMRecipeUtils.convertFloatToString(nutritionDO.total_fat);
            final String strSatFat = WFMRecipeUtils.convertFloatToString(nutritionDO.saturated_fat);
            final String strCaloriesFromFat = WFMRecipeUtils.convertFloatToString(nutritionDO.calories_from_fat);
            final String strCholesterol = WFMRecipeUtils.convertFloatToString(nutritionDO.cholesterol);
            final String strSodium = WFMRecipeUtils.convertFloatToString(nutritionDO.sodium);
            final String strTotalCarbs = WFMRecipeUtils.convertFloatToString(nutritionDO.total_carbohydrates);
            final String strCarbsFromFiber = WFMRecipeUtils.convertFloatToString(nutritionDO.carbohydrates_from_fiber);
            final String strCarboHydratesFromSugar = WFMRecipeUtils.convertFloatToString(nutritionDO.carbohydrates_from_sugar);
            final String strProtein = WFMRecipeUtils.convertFloatToString(nutritionDO.protein);

            // The ten values fill the resource template's placeholders in this exact order:
            // calories, calories from fat, total fat, saturated fat, cholesterol, sodium, carbs,
            // fiber, sugar, protein. Reordering either side mislabels the values.
            final String nutritionInfoPopulationString = String.format(getActivity().getResources().getString(
                            R.string.recipedetailnutritionpopulationtext), strCalories, strCaloriesFromFat,
                    strTotalFat, strSatFat, strCholesterol, strSodium, strTotalCarbs, strCarbsFromFiber,
                    strCarboHydratesFromSugar, strProtein);

            // The template holds HTML markup, so it is rendered as styled text rather than shown
            // raw.
            mRecipeNutritionInfoTV.setText(Html.fromHtml(nutritionInfoPopulationString));
        }
    }

    private void populateRecipeColorCodes() {
        final List<WFMSpecialDietLegendVO> specialDietsList = new ArrayList<WFMSpecialDietLegendVO>();

        final List<WFMSpecialDietLegendVO> presentSpecialDietsList = new ArrayList<WFMSpecialDietLegendVO>();


        // Twelve drawables, read in step with the colour code and colour name string arrays by
        // index. Both arrays need at least twelve entries, or the loop below throws
        // ArrayIndexOutOfBoundsException.
        final int[] colorCodeImagesArray = {R.drawable.specialdiet_ligthblue,
                R.drawable.specialdiet_darkblue, R.drawable.specialdiet_purple, R.drawable.specialdiet_peach, R.drawable.specialdiet_lightbrown, R.drawable.specialdiet_orange,
                R.drawable.specialdiet_pink, R.drawable.specialdiet_lightgreen, R.drawable.specialdiet_red, R.drawable.specialdiet_darkgreen, R.drawable.specialdiet_maroon, R.drawable.specialdiet_darkbrown};


        final String[] colorCodes = getActivity().getResources().getStringArray(R.array.recipe_detail_color_codes_array);
        final String[] colorNames = getActivity().getResources().getStringArray(R.array.recipe_detail_color_names);

        //GET COLOR CODES FOR RECIPE ID

        final List<String> recipeSpecialDietFlagNames = new ArrayList<String>();
        // Keeps only the flags whose type equals the recipedetailspecialdietssearchtext string;
        // their flag values are the diet names matched below.
        for (WFMRecipeFlagTypeDO flagType : this.mWfmRecipe.flagTypesList) {
            if (flagType.type.equals(getActivity().getResources().getString(R.string.recipedetailspecialdietssearchtext))) {
                recipeSpecialDietFlagNames.add(flagType.flag);
            }
        }


        // Builds one legend entry per drawable, so the full legend always lists all twelve diets,
        // and marks the ones named in the recipe's flags.
        for (int j = 0; j < colorCodeImagesArray.length; j++) {
            //CREATE A COLOR CODE OBJECT
            final WFMSpecialDietLegendVO  legendVO = new WFMSpecialDietLegendVO();
            legendVO.setDietName(colorNames[j]);
            legendVO.setDietCode(colorCodes[j]);
            legendVO.setImageId(colorCodeImagesArray[j]);

            // Present diets are collected in legend order, not in the order of the recipe's flags.
            // Example: flags naming the 9th and 2nd diets give a present list of 2nd, then 9th.
            if (recipeSpecialDietFlagNames.contains(colorNames[j])) {
                legendVO.setPresent(true);
                presentSpecialDietsList.add(legendVO);
            }


            specialDietsList.add(legendVO);

        }

        // On phone the grid exists only after showSplitView has inflated the legend. Before that,
        // only the markers under the title are updated.
        if(splDietGrid != null) {
            final WFMSpecialDietLegendAdapter splDietAdapter = new WFMSpecialDietLegendAdapter(getActivity(),specialDietsList);
            splDietGrid.setAdapter(splDietAdapter);
        }

        // The present subset drives the small coloured markers under the recipe title.
        showRecipeColorCode(presentSpecialDietsList);


    }

    private void populateRecipeDetails() {
        // Binding runs on the calling thread between showProgress and hideProgress. The comment
        // and photo counts requested below arrive later in callbacks, after the spinner is gone.
        showProgress();
        final String strName = TextUtils.isEmpty(mWfmRecipe.title) ? "" : mWfmRecipe.title;
        final String strServes = TextUtils.isEmpty(mWfmRecipe.serves) ? "" : mWfmRecipe.serves;


        final String strRatingCount = String.valueOf(mWfmRecipe.number_of_ratings);
        final String strCommentsCount = String.valueOf(mWfmRecipe.comment_count);

        mRecipesDetailItemNameTV.setText(strName);
        mRecipesDetailServesTV.setText(strServes);

        // Rounded to whole stars for display. A weighted rating of 3.5 shows 4 stars, and 3.49
        // shows 3.
        final float actualRating = Math.round(mWfmRecipe.weighted_rating);
        mRecipeDetailRating.setRating(actualRating);

        // The rating count comes from an int, so a recipe with no ratings shows 0.
        mRecipesDetailRatingTV.setText(!TextUtils.isEmpty(strRatingCount) ? (strRatingCount) : "");
        mCommentsCountTV.setText(!TextUtils.isEmpty(strCommentsCount) ? strCommentsCount : "");

        // The phone footer icon is in this fragment's view; the tablet favourites tab below
        // belongs to the activity's toolbar, so it is looked up on the activity.
        if (mRecipeDetailSetFavouriteFooterIcon != null) {
            if (mWfmRecipe.isFavorite) {
                mRecipeDetailSetFavouriteFooterIcon.setImageResource(R.drawable.recipe_fav_icon_footer_checked);
            } else {
                mRecipeDetailSetFavouriteFooterIcon.setImageResource(R.drawable.recipe_fav_icon_footer_unchecked);
            }
        }

        if (this.getActivity().findViewById(R.id.recipe_detail_favourites_tab) != null) {
            if (mWfmRecipe.isFavorite) {
                ((ImageView) this.getActivity().findViewById(R.id.recipe_detail_favourites_tab)).setImageResource(R.drawable.recipe_fav_icon_footer_checked);
            } else {
                ((ImageView) this.getActivity().findViewById(R.id.recipe_detail_favourites_tab)).setImageResource(R.drawable.recipe_fav_icon_footer_unchecked);
            }
        }

        // Loads the hero image or, when the recipe has no images, a random overlay colour.
        setPhotoForListItems();

        //NUTRITION INFO

        populateNutritionInfo();

        //INGREDIENTS INFO

        populateIngredientsInfo();

        //RECIPE METHOD AND NOTES

        populateRecipeDetailsMethodInfo();

        //SPECIAL DIETS COLOR CODE
        populateRecipeColorCodes();

        //RECIPE DESCRIPTION

        populateRecipeDetailsItemDescription();


        //COMMENTS COUNT FROM PLUCK

        retrieveTotalCommentsForRecipe();

        //PHOTOS COUNT FROM PLUCK

        retrievePhotosForARecipe();

        //SET COMMENTS INFORMATION CLICK LISTENER

        setCommentClickListener();


        // Called again after the rating bar changes so the new count and stars show. That also
        // reinstalls the adapters, listeners and remote count requests.
        hideProgress();
    }

    private void populateRecipeDetailsItemDescription() {
        // Parsed as HTML and then turned back into a String, which drops the markup and shows
        // plain text.
        final String strDescription = Html.fromHtml(mWfmRecipe.description).toString();
        mRecipesDetailDescTV.setText(strDescription);
    }

    /**
     * measure(0, 0) passes UNSPECIFIED for both dimensions, so methodHeight is the height of the
     * text laid out without a width limit, not as it fits on screen.
     */
    private void populateRecipeDetailsMethodInfo() {
        final String strMethodInfo = mWfmRecipe.directions;
        mRecipeDetailsMethodInfoTV.setText(Html.fromHtml(strMethodInfo).toString());
        mRecipeDetailsMethodInfoTV.measure(0, 0);
        methodHeight = mRecipeDetailsMethodInfoTV.getMeasuredHeight();
        // Notes are stored as plain text and shown as is, while the directions above are stripped
        // of HTML.
        mRecipesDetailAddTips.setText(mWfmRecipe.notes);
    }

    /**
     * pushes screen event to analytics
     */
    private void pushPhotoScreenEventToAnalytics() {
        // A missing title is sent as an empty content detail rather than null.
        final String recipeTitle = TextUtils.isEmpty(mWfmRecipe.title) ? "" : mWfmRecipe.title;
        final WFMScreenMetaData metaData = new WFMScreenMetaData("Photos", "Recipes");
        metaData.addJanrainId();
        metaData.addSelectedStore();
        metaData.addContentDetail(recipeTitle);

        WFMAnalyticsTracker.pushOpenScreenEvent(getActivity(), metaData);
    }


    /**
     * strips parenthesized text from each ingredient's extra info
     */
    final List<WFMRecipeIngredientDO> removeAnchorLinksFromIngredients(Collection<WFMRecipeIngredientDO> wfmRecipeIngredientDOs) {
        // Returns a new list holding the same ingredient objects, each edited in place. A second
        // call changes nothing more, because no opening parenthesis is left to match.
        final List<WFMRecipeIngredientDO> recipeIngredientsList = new ArrayList<WFMRecipeIngredientDO>();

        for (WFMRecipeIngredientDO ingredient : wfmRecipeIngredientDOs) {
            // Each parenthesised run, with the whitespace around it, becomes one space. Example:
            // "2 cups (about 1 lb) flour" becomes "2 cups flour". The match stops at the first
            // ")", so "a (b (c) d) e" becomes "a d) e".
            ingredient.extra_info = ingredient.extra_info.replaceAll("\\s*\\([^\\)]*\\)\\s*", " ");
            recipeIngredientsList.add(ingredient);
        }
        return recipeIngredientsList;
    }

    private void setAddNotesFocusChangedListener() {
        // Looks the field up from the method view if onCreateView did not assign it.
        if (mRecipesDetailAddTips == null) {
            mRecipesDetailAddTips = (EditText) mRecipeDetailsMethodView
                    .findViewById(R.id.recipesDetailCommentsInfoTV);
        }

        mRecipesDetailAddTips.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
    }

    private void setCommentClickListener() {
        // Comment listeners are set only when the host activity implements
        // IWFMApplicationNavigation and a recipe was loaded. The count icon and the footer icon
        // then both open the comments card.
        if (getActivity() instanceof IWFMApplicationNavigation && mWfmRecipe != null) {

            final View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //LAUNCH COMMENTS FRAGMENT
                    launchCommentsCard();

                }
            };

            mRecipeDetailsView.findViewById(R.id.recipesDetailCommentIV).setOnClickListener(clickListener);

            if(mRecipeDetailCommentsList != null) {
                mRecipeDetailCommentsList.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //LAUNCH COMMENTS FRAGMENT
                        launchCommentsCard();
                    }
                });
            }

        }
    }

    /**
     * Sets the grid height to the sum of measured item heights, one item per estimated row, and
     * stores the total in notesHeight. Items are measured with unspecified size, and no row
     * spacing is added.
     */
    private void setGridViewHeightBasedOnChildren(GridView gridView, int columns) {
        final ListAdapter listAdapter = gridView.getAdapter();

        if (listAdapter != null) {

            int totalHeight = 0;

            // Integer division estimates the row count. Example: 5 items in 2 columns gives (6 /
            // 2) + 1 = 4, so the first 4 items are measured.
            final int items = (listAdapter.getCount() + 1) / columns + 1;


            int totalItems = items;
            // When there are fewer items than estimated rows, 100px is added and every item is
            // measured. Example: 1 item gives an estimate of (2 / 2) + 1 = 2, so the height is 100
            // plus that item's height.
            if (listAdapter.getCount() < items) {
                totalHeight += 100;
                totalItems = listAdapter.getCount();
            }

            // Calculate total height of the measured items in this GridView
            for (int i = 0; i < (totalItems); i++) {

                final View mView = listAdapter.getView(i, null, gridView);
                mView.measure(0, 0);

                totalHeight += mView.getMeasuredHeight();

                // Logs the running total after each measured item.
                Log.d("Recipe", "totalHeight : " + totalHeight);


            }

            final ViewGroup.LayoutParams params = gridView.getLayoutParams();

            params.height = totalHeight;

            gridView.setLayoutParams(params);

            notesHeight = totalHeight;
        }
    }

    /**
     * Gives the list a fixed height that shows every row, with no scrolling of its own.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {

        final ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter != null) {
            // Calculate total height of all items in this ListView
            int totalHeight = 0;

            // Each row is created fresh by the adapter and measured with unspecified size, so rows
            // are measured at their natural unwrapped width.
            for (int i = 0; i < listAdapter.getCount(); i++) {
                final View mView = listAdapter.getView(i, null, listView);
                mView.measure(0, 0);

                totalHeight += mView.getMeasuredHeight();
            }
            // Adds one divider between each pair of rows. Example: three 60px rows with 2px
            // dividers give 180 + 2 × 2 = 184.
            notesHeight = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

            // Get ListView layout parameters
            final ViewGroup.LayoutParams params = listView.getLayoutParams();

            // A list not yet attached to a layout may have no LayoutParams; then only
            // requestLayout runs.
            if (params != null) {
                params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
                listView.setLayoutParams(params);
            }

            // Request layout
            listView.requestLayout();

        }

    }

    private void setListenersForHeaderToolBarInTablet() {
        // These tabs are in the activity's tablet toolbar, not in this fragment's view. A tab
        // missing from the current activity layout is skipped, and each found tab gets a new
        // listener.
        if (this.getActivity().findViewById(R.id.recipe_detail_favourites_tab) != null) {
            this.getActivity().findViewById(R.id.recipe_detail_favourites_tab).setOnClickListener(null);
            this.getActivity().findViewById(R.id.recipe_detail_favourites_tab).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setRecipeAsFavourite();
                }
            });
        }

        if (this.getActivity().findViewById(R.id.recipe_detail_shoppinglist_tab) != null) {
            this.getActivity().findViewById(R.id.recipe_detail_shoppinglist_tab).setOnClickListener(null);
            // Same add-to-cart action as the phone footer shopping icon and the add-all icon.
            this.getActivity().findViewById(R.id.recipe_detail_shoppinglist_tab).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    final WFMRecipeIngredientDetailsAdapter ingredientsAdapter = new WFMRecipeIngredientDetailsAdapter(getActivity(),
                            removeAnchorLinksFromIngredients(mWfmRecipe.ingredients), getChildFragmentManager());
                    ingredientsAdapter.addProductsToCartList();
                }
            });
        }

        if (this.getActivity().findViewById(R.id.recipe_detail_toolbar_photos_tab) != null) {
            this.getActivity().findViewById(R.id.recipe_detail_toolbar_photos_tab).setOnClickListener(null);
            this.getActivity().findViewById(R.id.recipe_detail_toolbar_photos_tab).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigateToPhotosScreen();
                }
            });
        }

        if (this.getActivity().findViewById(R.id.recipe_detail_toolbar_commentslist_tab) != null) {
            this.getActivity().findViewById(R.id.recipe_detail_toolbar_commentslist_tab).setOnClickListener(null);
            this.getActivity().findViewById(R.id.recipe_detail_toolbar_commentslist_tab).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    //LAUNCH COMMENTS FRAGMENT

                    launchCommentsCard();
                }
            });
        }

        if (this.getActivity().findViewById(R.id.recipe_detail_toolbar_share_tab) != null) {
            this.getActivity().findViewById(R.id.recipe_detail_toolbar_share_tab).setOnClickListener(null);
            this.getActivity().findViewById(R.id.recipe_detail_toolbar_share_tab).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

        }


    }

    private void setPhotoForListItems() {

        // The placeholder shows while Volley loads the image, and the error image is shown if
        // loading fails.
        mRecipesDetailIV.setDefaultImageResId(R.drawable.recipe_no_image_overlay);
        mRecipesDetailIV.setErrorImageResId(R.drawable.recipe_no_image_overlay);
        if (mWfmRecipe.cloudinary != null && !mWfmRecipe.cloudinary.isEmpty()) {
            // The loop breaks after its first pass, so only the first image in the list is shown.
            // The resized URL is built from the hero size resources, passing height before width.
            for (WFMCloudinaryDO cloudinaryImage : mWfmRecipe.cloudinary) {
                final String imageURL = WFMCloudinaryClient.getInstance(getActivity()).getResizedImageUrl(
                        getActivity().getResources().getDimensionPixelSize(R.dimen.ImageHeight_hero),
                        getActivity().getResources().getDimensionPixelSize(R.dimen.ImageWidth_hero),
                        cloudinaryImage.file);
                hideProgress();
                mRecipesDetailIV.setImageUrl(imageURL, WFMVolleyImageLoader.getImageLoader(getActivity()));
                break;
            }
        } else {
            //LOAD IMAGE AS NULL
            mRecipesDetailIV.setImageUrl(null, WFMVolleyImageLoader.getImageLoader(getActivity()));
            // No image: the URL is cleared and a random colour from recipe_overlay_colors fills
            // the background. Example: a raw value of -17 becomes 17, and 17 % 6 = 5 picks the
            // sixth colour, so the array needs at least six entries.
            final Random randomGenerator = new Random();
            int randomInt = randomGenerator.nextInt();

            if (randomInt < 0) {
                randomInt = randomInt * (-1);
            }
            final int mappedIndex = randomInt % 6;
            final int[] colorCodesArray = getResources().getIntArray(R.array.recipe_overlay_colors);
            mRecipesDetailIV.setBackgroundColor(colorCodesArray[mappedIndex]);
            hideProgress();

        }


    }

    private void setPhotosClickListener() {
        // Both photo icons open the same photo card; neither gets a listener unless the host
        // activity implements IWFMApplicationNavigation and a recipe is loaded.
        if (getActivity() instanceof IWFMApplicationNavigation) {
            if (mWfmRecipe != null) {

                mRecipeDetailPhotosIV.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        navigateToPhotosScreen();
                    }
                });

                if(mRecipeDetailPhotos != null) {
                    mRecipeDetailPhotos.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            navigateToPhotosScreen();
                        }
                    });
                }

            }
        }
    }

    private void setQuickActionItemListener() {
        // Four of the social ids open the same plain-text share chooser. Email and SMS have their
        // own builders, and the close-button id only dismisses the menu.
        quickAction.setOnActionItemClickListener(new WFMQuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(WFMQuickAction source, int pos, int actionId) {
                switch (actionId) {
                    case R.id.shareicon_email:
                        shareRecipeViaEmail();
                        break;
                    case R.id.shareicon_facebook:
                        shareRecipeViaSocialProvider();
                        break;
                    case R.id.shareicon_myfridge:
                        shareRecipeViaSocialProvider();
                        break;
                    case R.id.shareicon_pinterest:
                        shareRecipeViaSocialProvider();
                        break;
                    case R.id.shareicon_twitter:
                        shareRecipeViaSocialProvider();
                        break;
                    case R.id.shareicon_mobile:
                        shareInfoViaSMS();
                        break;
                    case R.id.facebook_sign_in_close_button:
                        quickAction.dismiss();
                        break;

                }
            }
        });

    }


    /**
     * toggles mWfmRecipe as favourite
     */
    final void setRecipeAsFavourite() {
        // Signed-out users only get the sign-in prompt, and the favourite flag is left unchanged.
        if (WFMJanRainUtil.isUserSignedIn()) {
            // The flag is flipped first, so both icons below and the analytics event reflect the
            // new state.
            mWfmRecipe.isFavorite = !mWfmRecipe.isFavorite;

            if (mWfmRecipe.isFavorite) {
                if (mRecipeDetailSetFavouriteFooterIcon != null) {
                    mRecipeDetailSetFavouriteFooterIcon.setImageResource(R.drawable.recipe_fav_icon_footer_checked);
                }

                 // The analytics and RecipeDetail/Favorite/Success events are sent only when the
                 // recipe becomes a favourite, not when it is removed.
                 WFMAnalyticsTracker.pushCustomEvent(getActivity(), "Recipe", "Favorite", mWfmRecipe.title, "Recipe Detail");
                //APPTENTIVE

                mWFMApptentiveEventManager.triggerApptentiveEvent(getActivity(), "RecipeDetail/Favorite/Success");

            } else if (mRecipeDetailSetFavouriteFooterIcon != null) {
                mRecipeDetailSetFavouriteFooterIcon.setImageResource(R.drawable.recipe_fav_icon_footer_unchecked);
            }

            final View favouritesTab = getActivity().findViewById(R.id.recipe_detail_favourites_tab);
            // The instanceof test also handles the case where the activity has no such tab.
            if (favouritesTab instanceof ImageView) {
                ((ImageView) favouritesTab).setImageResource(mWfmRecipe.isFavorite ? R.drawable.recipe_fav_icon_footer_checked : R.drawable.recipe_fav_icon_footer_unchecked);
            }

            // Saved by recipe_id, while the network and share paths use the id field.
            mRecipeDataManager.toggleFavorite(mWfmRecipe.recipe_id);


        } else {
            launchSignInFragment();
        }
    }

    /**
     * shares the info via sms
     */
    final void shareInfoViaSMS() {
        final Intent sendIntent;
        // API 19 and up use SENDTO with sms: data. Intent.setData clears any type set before it,
        // so this intent is resolved by its sms: data alone. Older versions use a VIEW intent
        // carrying the mms-sms type.
        if (Build.VERSION.SDK_INT >= 19) {
            //AT LEAST KITKAT VERSION

            sendIntent = new Intent(Intent.ACTION_SENDTO);
            sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
            sendIntent.setType("vnd.android-dir/mms-sms");
            sendIntent.setData(Uri.parse("sms:"));

        } else {
            //LOWER VERSIONS
            sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setType("vnd.android-dir/mms-sms");

        }

        // The body holds a title line and a link line, each starting with a newline, with the
        // recipe id appended to the link.
        final StringBuilder infoBuilder = new StringBuilder();

        infoBuilder.append("\n" + getActivity().getResources().getString(R.string.recipetitleforshare)).append(" " + mWfmRecipe.title);
        infoBuilder.append("\n" + getActivity().getResources().getString(R.string.recipelinktoshare) + " http://www.recipes.example/recipe/").append(mWfmRecipe.id);

        sendIntent.putExtra("sms_body", infoBuilder.toString());
        // When no app can handle the intent, the SMS error dialog is shown instead of calling
        // startActivity, which would throw ActivityNotFoundException.
        if (sendIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            getActivity().startActivity(sendIntent);
        } else {
            WFMUtils.showSMSErrorDialog(getActivity().getSupportFragmentManager());
        }
    }

    /**
     * shares the mWfmRecipe via email
     */
    final void shareRecipeViaEmail() {

        // The mailto scheme comes from a string resource and the address part is empty, so the
        // user fills in the recipient.
        final Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(getActivity().getResources().getString(R.string.mailto), "", null));

        final String message = "";
        sendIntent.putExtra(Intent.EXTRA_EMAIL, message);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, mWfmRecipe.title + " " + getResources().getString(R.string.landezaRecipeSubjectAppend));

        // The body is the HTML from getInfoToShare, converted to styled text for the mail app.
        sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getInfoToShare()));
        getActivity().startActivity(Intent.createChooser(sendIntent, getActivity().getResources().getString(R.string.sendmailto)));
    }

    /**
     * shares the mWfmRecipe via social provider
     */
    final void shareRecipeViaSocialProvider() {

        // Title on one line, then the link with the recipe id on the next, sent as text/plain.
        final StringBuilder infoBuilder = new StringBuilder();

        infoBuilder.append(getActivity().getResources().getString(R.string.recipetitleforshare)).append(" " + mWfmRecipe.title);
        infoBuilder.append("\n");
        infoBuilder.append(getActivity().getResources().getString(R.string.recipelinktoshare) + " http://www.recipes.example/recipe/").append(mWfmRecipe.id);


        Log.i("tag", infoBuilder.toString());
        final Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, infoBuilder.toString());

        final Intent openInChooser = Intent.createChooser(sendIntent, "Share Recipe");

        // When no app can handle ACTION_SEND, the share does nothing and shows no message.
        if (sendIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            getActivity().startActivity(openInChooser);
        }


    }

    private void showProgress() {
        // The spinner may be missing from the layout, so both progress helpers check for null.
        if (mRecipeDetailsProgressBar != null) {
            mRecipeDetailsProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (mRecipeDetailsProgressBar != null) {
            mRecipeDetailsProgressBar.setVisibility(View.GONE);
        }
    }

    private void showRecipeColorCode(List<WFMSpecialDietLegendVO> presentSpecialDietsList) {

        // Fills marker slots 1 to n of recipeDetailSpecialDietsRV with each present diet's
        // drawable and code. If the container has fewer slots than present diets, only as many
        // diets as there are slots are shown.
        if (presentSpecialDietsList != null && presentSpecialDietsList.size() > 0) {

            final List<TextView> colorCodeViewsList = getRecipeColorCodeList(presentSpecialDietsList.size());
            final int size = colorCodeViewsList.size();

            for (int j = 0; j < size; j++) {
                colorCodeViewsList.get(j).setBackgroundResource(presentSpecialDietsList.get(j).getImageId());
                colorCodeViewsList.get(j).setText(presentSpecialDietsList.get(j).getDietCode());
            }

        } else {
            // With no present diets the container is made INVISIBLE, not GONE, so its space in the
            // layout is kept.
            final View pView = mRecipeDetailsView.findViewById(R.id.recipeDetailSpecialDietsRV);
            if (pView != null) {
                pView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views were looked up in onCreateView, which runs before this, so every view field below
        // that depends on onCreateView is already set.
        mRecipeDataManager = WFMRecipeDataManager.getInstance(getActivity());

        //GET MODEL
        try {

            mRecipeDataManager = WFMRecipeDataManager.getInstance(getActivity());
            // The id stored by newInstance selects the record; a SQLException is only logged and
            // leaves mWfmRecipe unset.
            mWfmRecipe = mRecipeDataManager.getRecipeDetails(getArguments().getString("RECIPE_ID"));

        } catch (SQLException ex) {
            Log.e(TAG, "recipe not available", ex);

        }

        // The count views are looked up under mRecipeActionItemsView and the nutrition and method
        // views under their own containers, so those containers must exist in the inflated layout.
        mRecipeDetailsProgressBar = (ProgressBar) mRecipeDetailsView.findViewById(R.id.loading_spinner_recipes_details);

        mRecipesDetailItemNameTV = (TextView) mRecipeDetailsView.findViewById(R.id.recipesDetailItemNameTV);
        mRecipesDetailServesTV = (TextView) mRecipeDetailsView.findViewById(R.id.recipesDetailServesTV);
        mRecipesDetailDescTV = (TextView) mRecipeDetailsView.findViewById(R.id.recipesDetailDescTV);
        mRecipesDetailIV = (NetworkImageView) mRecipeDetailsView.findViewById(R.id.recipesDetailIV);
        mCommentsCountTV = (TextView) mRecipeActionItemsView.findViewById(R.id.recipesDetailCommentTV);
        mRecipesDetailsNoOfPhotosTV = (TextView) mRecipeActionItemsView.findViewById(R.id.recipesDetailsNoOfPhotosTV);

        mRecipeNutritionInfoTV = (TextView) mRecipeDetailNutritionIV.findViewById(R.id.recipesNutritionInfoTV);
        mRecipeDetailsMethodInfoTV = (TextView) mRecipeDetailsMethodView.findViewById(R.id.recipesDetailMEthodInfoTV);

        // The special-diets label opens the legend inside the legend root container.
        mRecipeDetailsView.findViewById(R.id.recipesDetailSpecialDietsTV)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showSplitView(mRecipe_detail_legendRootView);
                    }
                });

        if (mRecipesDetailRatingTV != null) {
            mRecipesDetailRatingTV.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    launchRatingsWindow();
                }
            });
        }


        if (mRecipeDetailRating != null) {
            // Returning true for every action means the bar never changes its own rating from
            // touch. A finger lift only starts the rating flow.
            mRecipeDetailRating.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //LAUNCH RATINGS WINDOW
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_UP:
                            launchRatingsWindow();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            break;
                    }

                    return true;
                }
            });
        }

        if (recipeDetailsRatingViewLayout != null) {
            // Returns false for all actions, so its touches are not consumed.
            recipeDetailsRatingViewLayout.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            break;
                    }
                    return false;
                }
            });
        }


        // Only when this bar is in the main layout, as on tablet. A change submits the truncated
        // rating (3.5 becomes 3), redraws the details and hides the panel.
        if (mRecipeDetailsView.findViewById(R.id.recipeDetailsRatingViewEXt) != null) {
            ((RatingBar) mRecipeDetailsView.findViewById(R.id.recipeDetailsRatingViewEXt)).setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    //SUBMIT TO SERVER

                    submitRating("" + mWfmRecipe.id, (int) (ratingBar.getRating()));

                    //RELOAD THE WINDOW
                    populateRecipeDetails();

                    hideRatingWindow();
                }
            });
        }


        // The close button only exists once the legend views are assigned, which onCreateView does
        // on tablet.
        if (mSpecialDietLegendClose != null) {
            mSpecialDietLegendClose.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    hideSplitView();


                }
            });
        }

        // Returning true marks every keyboard action on the notes field as handled, so the action
        // key does nothing more.
        mRecipesDetailAddTips.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return true;
            }
        });

        // Saves notes: hides the keyboard, trims the text and writes it back, makes links in it
        // tappable, stores it on the recipe through updateRecipe, then toasts and sends analytics
        // and the RecipeDetail/AddNote/Success event.
        mRecipeDetailsMethodView.findViewById(R.id.btnSave).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                //HIDE KEYPAD
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                final String notes = mRecipesDetailAddTips.getText().toString().trim();
                mRecipesDetailAddTips.setText(notes);
                mRecipesDetailAddTips.setMovementMethod(LinkMovementMethod.getInstance());
                mWfmRecipe.notes = notes;
                WFMRecipeDataManager.getInstance(getActivity()).updateRecipe(mWfmRecipe);

                Toast.makeText(getActivity(), "Success!", Toast.LENGTH_LONG).show();

                //SC ANALYTICS
                WFMAnalyticsTracker.pushCustomEvent(getActivity(), "Button", "notes added", "", "user_notes_added");

                //APPTENTIVE
                mWFMApptentiveEventManager.triggerApptentiveEvent(getActivity(), "RecipeDetail/AddNote/Success");
            }
        });

        // Footer shopping icon: same add-to-cart path as the add-all icon.
        if (mRecipeDetailShoppingList != null) {
            mRecipeDetailShoppingList.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final WFMRecipeIngredientDetailsAdapter ingredientsAdapter = new WFMRecipeIngredientDetailsAdapter(getActivity(),
                            removeAnchorLinksFromIngredients(mWfmRecipe.ingredients), getChildFragmentManager());
                    ingredientsAdapter.addProductsToCartList();
                }
            });
        }

        // quickAction is created further down in this method, and no click can arrive before that.
        if (mRecipeDetailShare != null) {
            mRecipeDetailShare.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //SHOW SOCIAL SHARING MENU
                    quickAction.show(mRecipeDetailShare);
                }
            });
        }

        if (mRecipeDetailSetFavouriteFooterIcon != null) {
            mRecipeDetailSetFavouriteFooterIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRecipeAsFavourite();
                }
            });
        }
        // Tapping the diet markers closes the legend the same way its close button does.
        if (mRecipeDetailSpecialDietsRV != null) {
            mRecipeDetailSpecialDietsRV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSplitView();
                    if (mRecipeDetailSplDietsLegendIV != null) {
                        mRecipe_detail_legendRootView.removeView(mRecipeDetailSplDietsLegendIV);
                    }
                    mRecipe_detail_legendRootView.setVisibility(View.GONE);
                }
            });
        }

        // Runs after all view fields and listeners are set, because it writes to those views.
        populateRecipeDetails();

        setPhotosClickListener();

        setAddNotesFocusChangedListener();

        // The share menu takes a different third argument on tablet and phone. Tablets also get
        // the activity toolbar listeners.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setListenersForHeaderToolBarInTablet();

            //SOCIAL SHARING
            quickAction = new WFMQuickAction(getActivity(), true, 0, R.drawable.share_background_recipes);
        } else {
            quickAction = new WFMQuickAction(getActivity(), true, 2, R.drawable.share_background_recipes);
        }
        setQuickActionItemListener();

        // onStart uses this manager, so it must be set here, before the fragment starts.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each new fragment instance starts out treating the recipe as not yet rated.
        this.hasUserRatedThisRecipe = false;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A retained root from an earlier view is detached so it does not stay attached to the old
        // container.
        if (mRecipeDetailsView != null) {
            final ViewGroup parent = (ViewGroup) mRecipeDetailsView.getParent();
            if (parent != null) {
                parent.removeView(mRecipeDetailsView);
            }
        }
        try {
            // Inflated without attaching; the fragment manager adds the returned view to the
            // container.
            mRecipeDetailsView = inflater.inflate(R.layout.fragment_recipe_detail, container, false);
            isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);

            //RECIPE DETAILS ITEM INFORMATION

            if (mRecipeDetailsView.findViewById(R.id.recipe_detail_nutritionIV) != null) {
                //RECIPE DETAILS NUTRITION INFO
                mRecipeDetailNutritionIV = mRecipeDetailsView.findViewById(R.id.recipe_detail_nutritionIV);
                // The same id is a GridView in the tablet layout and a ListView in the phone
                // layout, so the cast has to follow isTablet.
                if (isTablet) {
                    mRecipeDetailIngredientsGV = (GridView) mRecipeDetailNutritionIV.findViewById(R.id.recipeDetailIngredientsLV);
                } else {
                    mRecipeDetailIngredientsLV = (ListView) mRecipeDetailNutritionIV.findViewById(R.id.recipeDetailIngredientsLV);
                }

            }

            mRecipeDetailAddAllIV = (ImageView) mRecipeDetailsView.findViewById(R.id.recipedetailAddAllIV);

            mRecipeDetailSpecialDietsRV = (LinearLayout) mRecipeDetailsView.findViewById(R.id.recipeDetailSpecialDietsRV);

            mRecipeDetailsRatingRootView = (RelativeLayout) mRecipeDetailsView.findViewById(R.id.recipeDetailsRatingRootViewEXt);
            if (mRecipeDetailsView.findViewById(R.id.recipe_detail_methodIV) != null) {
                //RECIPE DETAILS METHOD INFO
                mRecipeDetailsMethodView = mRecipeDetailsView.findViewById(R.id.recipe_detail_methodIV);
                mRecipesDetailAddTips = (EditText) mRecipeDetailsMethodView.findViewById(R.id.recipesDetailCommentsInfoTV);
            }

            // Only the tablet layout contains the legend; on phone these three fields stay null
            // until showSplitView.
            if (isTablet) {
                if (mRecipeDetailsView.findViewById(R.id.recipe_detail_spl_diets_legendIV) != null) {
                    //RECIPE DETAILS LEGEND INFO
                    mRecipeDetailSplDietsLegendIV = mRecipeDetailsView.findViewById(R.id.recipe_detail_spl_diets_legendIV);
                    mSpecialDietLegendClose = (ImageView) mRecipeDetailSplDietsLegendIV.findViewById(R.id.specialDietLegendClose);
                    splDietGrid = (GridView) mRecipeDetailSplDietsLegendIV.findViewById(R.id.specialDietGrid);
                }
            }

            mRecipe_detail_legendRootView = (LinearLayout) mRecipeDetailsView.findViewById(R.id.recipe_detail_legendRootView);


            // The rating bar, rating count and photo icon are looked up only when the action items
            // container exists.
            if (mRecipeDetailsView.findViewById(R.id.recipe_detail_actions_viewIV) != null) {
                mRecipeActionItemsView = (LinearLayout) mRecipeDetailsView.findViewById(R.id.recipe_detail_actions_viewIV);
                mRecipeDetailPhotosIV = (ImageView) mRecipeActionItemsView.findViewById(R.id.recipeDetailPhotosIV);

                mRecipeDetailRating = (RatingBar) mRecipeActionItemsView.findViewById(R.id.recipeDetailsRatingView);
                mRecipesDetailRatingTV = (TextView) mRecipeActionItemsView.findViewById(R.id.recipesDetailRatingTV);
                recipeDetailsRatingViewLayout = (RelativeLayout) mRecipeActionItemsView.findViewById(R.id.recipeDetailsRatingViewLayout);
            }


            //FOOTER TOOLBAR ITEMS
            mRecipeDetailShoppingList = (ImageView) mRecipeDetailsView.findViewById(R.id.recipe_detail_shoppinglist_footer_icon);
            mRecipeDetailPhotos = (ImageView) mRecipeDetailsView.findViewById(R.id.recipe_detail_toolbar_photos_footer_icon);
            mRecipeDetailCommentsList = (ImageView) mRecipeDetailsView.findViewById(R.id.recipe_detail_toolbar_commentslist_footer_icon);
            mRecipeDetailShare = (ImageView) mRecipeDetailsView.findViewById(R.id.recipe_detail_toolbar_share_footer_icon);
            mRecipeDetailSetFavouriteFooterIcon = (ImageView) mRecipeDetailsView.findViewById(R.id.recipe_detail_favorites_footer_icon);

            recipeDetailScroll = (ScrollView) mRecipeDetailsView.findViewById(R.id.recipeDetailScroll);

            // The header is updated with a different first argument on tablet and phone, using the
            // same title string.
            if (getResources().getBoolean(R.bool.isTablet)) {
                //UPDATE TABLET HEADER TITLE
                updateHeader(5, getResources().getString(R.string.recipe_details_header_title));
            } else {
                //UPDATE PHONE HEADER TITLE
                updateHeader(1, getResources().getString(R.string.recipe_details_header_title));
            }

        } catch (InflateException e) {
        }
        // Returns the field, so if inflation threw, the result is whatever mRecipeDetailsView held
        // before.
        return mRecipeDetailsView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen name reported through WFMApptentiveEventManager depends on whether the
        // current section is RecipeCollections.
        mWFMApptentiveEventManager = WFMApptentiveEventManager.getInstance();
        if (mWFMApptentiveEventManager.getApptentiveSection() != null && mWFMApptentiveEventManager.getApptentiveSection().equals("RecipeCollections")) {
            mWFMApptentiveEventManager.setApptentiveScreen("Recipe");
        } else {
            mWFMApptentiveEventManager.setApptentiveScreen("RecipeDetail");
        }

        final WFMScreenMetaData metaData = new WFMScreenMetaData("Recipe Detail", "Recipes");
        metaData.addSelectedStore();
        metaData.addJanrainId();
        // Reads the title, so mWfmRecipe must already be loaded by onActivityCreated.
        metaData.addContentDetail(mWfmRecipe.title);

        // Registered on every start and matched by onStop, so a recipe shown again after a stop
        // gets its receivers back.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WFMRecipeViewCommentsFragment.COMMENT_POST_COMPLETE);
        mLocalBroadcastManager.registerReceiver(postCommentsCompleteReceiver, filter);


        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("BROADCAST_NOTES_ADDED_INTENT");
        mLocalBroadcastManager.registerReceiver(recipeNotesAddedReceiver, filter1);

        WFMAnalyticsTracker.pushOpenScreenEvent(getActivity(), metaData);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, mirroring the registration in onStart.
        mLocalBroadcastManager.unregisterReceiver(postCommentsCompleteReceiver);
        mLocalBroadcastManager.unregisterReceiver(recipeNotesAddedReceiver);
        super.onStop();
    }

    /**
     * submits rating provided by user
     *
     * @param strRecipeId - recipe id of the selected recipe
     * @param nRating     - user rating
     */
    final void submitRating(final String strRecipeId, int nRating) {
        // Offline shows a dialog and nothing is saved. Once hasUserRatedThisRecipe is true, the
        // call does nothing.
        if (!WFMUtils.isNetworkAvailable(getActivity())) {

            WFMUtils.showNetworkErrorDialog("RATE_RECIPE_SUBMIT_OFFLINE_ALERT", getActivity(),
                    getChildFragmentManager());
        } else if (!hasUserRatedThisRecipe) {

            //APPTENTIVE
            if (nRating >= HIGH_RATING)
                mWFMApptentiveEventManager.triggerApptentiveEvent(getActivity(), "RecipeDetail/Rate/HighRating");

            final int numberOfRating = mWfmRecipe.number_of_ratings;
            final float weightedRating = mWfmRecipe.weighted_rating;

            //CALCULATE WEIGHTED RATING
            final float newRating = (weightedRating * numberOfRating + nRating) / (numberOfRating + 1);
            mWfmRecipe.weighted_rating = newRating;
            mWfmRecipe.number_of_ratings = numberOfRating + 1;

            mRecipesDetailRatingTV.setText(String.valueOf(mWfmRecipe.number_of_ratings));
            // The local copy is saved before the remote submit. If the remote submit fails, it is
            // only logged and the local count and average stay updated.
            mRecipeDataManager.updateRecipe(mWfmRecipe);

            mRecipeDetailRating.setRating(Math.round(mWfmRecipe.weighted_rating));
            //UPDATE TO SERVER

            submitRatingToPluck(strRecipeId, nRating);

            //REMEMBER LOCALLY THAT THIS RECIPE WAS RATED
            if (!WFMJanRainUtil.isUserSignedIn()) {
                // Only signed-out users are recorded in the volatile store; signed-in users are
                // checked remotely by launchRatingsWindow.
                WFMVolatileDataManager.getInstance().markRecipeAsRated(strRecipeId);
            }


            Toast.makeText(getActivity(), getResources().getString(R.string.successtoastnotification), Toast.LENGTH_LONG).show();

            WFMAnalyticsTracker.pushCustomEvent(getActivity(), "User Generated", "Rating", String.valueOf(nRating), "Recipe Detail");

        }
    }

    /**
     * submit the recipe ratings to pluck
     */
    private void submitRatingToPluck(final String recipeId, int ratingValue) {
        // Sends the rating with the stored token. Success needs no action, since the views were
        // already updated locally.
        WFMPluckManager.getInstance().submitRatingForRecipe(recipeId, WFMPreferencesUtils.getInstance(getActivity()).getPluckToken(),
                ratingValue, new WFMPluckResponseHandler() {
                    @Override
                    public void onRequestSuccess(Object responseObject) {

                    }

                    @Override
                    public void onRequestFailure(Exception ex) {

                        Log.e(TAG, "unable to post rating for recipe id :" + recipeId, ex);
                    }
                });
    }

    /**
     * pluck call to get photos for the particular recipe
     */
    public void retrievePhotosForARecipe() {
        // Requests photos with the stored token, the recipe id and 10 as the third argument. The
        // count view is updated only when the response has the expected type and the view exists;
        // failures are only logged.
        WFMPluckManager.getInstance().retrievePhotosForRecipe(WFMPreferencesUtils.getInstance(getActivity()).getPluckToken(), this.mWfmRecipe.id, 10,
                new WFMPluckResponseHandler() {
                    @Override
                    public void onRequestSuccess(Object responseObject) {
                        // The count shown is the value read through the response's i() then d()
                        // accessors.
                        if (responseObject instanceof com.solderex.sdk.d.p.c && mRecipesDetailsNoOfPhotosTV != null) {

                            mRecipesDetailsNoOfPhotosTV.setText(String.valueOf(((com.solderex.sdk.d.p.c) responseObject).i().d()));
                        }
                    }

                    @Override
                    public void onRequestFailure(Exception pluckException) {

                        Log.e(TAG, "unable to retrieve photos for the recipe id : " + mWfmRecipe.id, pluckException);
                    }
                });
    }

    /**
     * pluck call to get total comments for the particular recipe
     */
    public void retrieveTotalCommentsForRecipe() {

        // Also run by CommentsPostCompleteReceiver after a comment is posted, so the count
        // refreshes without reloading the screen.
        WFMPluckManager.getInstance().retrieveTotalCommentsForRecipe(
                WFMPreferencesUtils.getInstance(getActivity())
                        .getPluckToken(), this.mWfmRecipe.id, new WFMPluckResponseHandler() {

                    @Override
                    public void onRequestFailure(Exception pluckException) {
                        Log.e(TAG, "unable to update comments information for the recipe id : "
                                + mWfmRecipe.id, pluckException);
                    }

                    @Override
                    public void onRequestSuccess(Object responseObject) {
                        // Finds the count view again by id under the root view, and shows the
                        // value from the response's c() accessor.
                        if (responseObject instanceof com.solderex.sdk.d.p.c) {
                            ((TextView) mRecipeDetailsView.findViewById(R.id.recipesDetailCommentTV)).setText(String.valueOf(((com.solderex.sdk.d.p.c) responseObject).c()));
                        }
                    }
                });
    }

    private String getInfoToShare() {
        // Builds HTML for the email body: bold title and description, an ingredients section with
        // one formatted line per ingredient, a method section with the directions, then the recipe
        // link. Title, description and directions go in unescaped, so any markup in them is kept.
        final StringBuilder infoToShareBuilder = new StringBuilder();
        infoToShareBuilder.append("<p><b>" + mWfmRecipe.title + "</b>");
        infoToShareBuilder.append("<br>" + mWfmRecipe.description + "</p>");
        infoToShareBuilder.append("<p><b>" + getResources().getString(R.string.recipeingdrsforshare) + "</b><br>");
        // Passing through removeAnchorLinksFromIngredients also strips the parenthesised text from
        // the stored ingredients.
        for (WFMRecipeIngredientDO ingredientDO : removeAnchorLinksFromIngredients(mWfmRecipe.ingredients)) {
            infoToShareBuilder.append(WFMRecipeUtils.getIngredientFormattedString(ingredientDO) + "<br>");
        }

        infoToShareBuilder.append("</p><p><b>" + getResources().getString(R.string.recipemethodtoshare) + "</b><br>");
        infoToShareBuilder.append(mWfmRecipe.directions + "</p>");
        infoToShareBuilder.append("http://www.recipes.example/recipe/").append(mWfmRecipe.id);

        return infoToShareBuilder.toString();
    }

    private String getPhotoToShare() {

        String photoToShare = "";
        // Returns the URL of the first photo whose height equals RECIPE_BASE_PHOTO_HEIGHT, or ""
        // when there is none. The loop stops at that first match even if its URL is empty.
        if (mWfmRecipe.photos != null && !mWfmRecipe.photos.isEmpty()) {
            for (WFMRecipePhotoDO wfmRecipePhotoDO : mWfmRecipe.photos) {
                //GET ONLY N*290 PHOTO
                if (wfmRecipePhotoDO.height == WFMRecipeConstants.RECIPE_BASE_PHOTO_HEIGHT) {
                    if (wfmRecipePhotoDO.url != null && !TextUtils.isEmpty(wfmRecipePhotoDO.url)) {
                        photoToShare = wfmRecipePhotoDO.url;
                    }
                    break;
                }
            }
        }

        return photoToShare;

    }

    /**
     * Returns the TextView children at indexes 1 to noOfItems and sets every child after noOfItems
     * to GONE. Index 0 is never returned or hidden. Example: with 5 children and 2 items, children
     * 1 and 2 are returned and 3 and 4 are hidden.
     */
    private List<TextView> getRecipeColorCodeList(int noOfItems) {

        //TRAVERSE THROUGH CHILD VIEWS AND GET A LIST
        //SHOW ONLY REQUIRED ITEMS

        final LinearLayout pView = (LinearLayout) mRecipeDetailsView.findViewById(R.id.recipeDetailSpecialDietsRV);
        List<TextView> colorCodesList = null;
        if (pView != null) {
            final int size = pView.getChildCount();
            colorCodesList = new ArrayList<TextView>();
            for (int j = 0; j < size; j++) {
                if (pView.getChildAt(0) != null) {
                    if (j > noOfItems) {
                        if (pView.getChildAt(j) != null) {
                            pView.getChildAt(j).setVisibility(View.GONE);
                        }
                    } else if (j > 0 && pView.getChildAt(j) instanceof TextView) {
                        colorCodesList.add((TextView) pView.getChildAt(j));
                    }
                }
            }
        }

        return colorCodesList;
    }

    /**
     * shows recipe rating window
     */
    private void showRecipeRatingWindow() {
        // On tablet the rating widgets are already in the layout, so the panel is shown and only
        // its close button is wired.
        if (isTablet) {
            mRecipeDetailsRatingRootView.setVisibility(View.VISIBLE);

            final ImageView cancelIV = (ImageView) mRecipeDetailsRatingRootView.findViewById(R.id.recipe_detail_close_button);
            cancelIV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideRatingWindow();
                }
            });
        } else {
            // Phone path: any widgets left from an earlier opening are removed before new ones are
            // inflated.
            mRecipeDetailsRatingRootView.setVisibility(View.VISIBLE);

            if (mRecipeDetailsRatingRootView != null && mRecipeDetailsRatingRootView.getChildCount() > 0) {
                mRecipeDetailsRatingRootView.removeAllViews();
            }
            // Inflated with no parent, then the close button, prompt and rating bar are each moved
            // into the panel. Each must be removed from the inflated layout first, since a view
            // can have only one parent.
            RelativeLayout ratingLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.layout_add_rating, null);
            RatingBar rb = null;
            if (ratingLayout != null) {
                rb = (RatingBar) ratingLayout.findViewById(R.id.recipeDetailsRatingViewEXt);
            }

            final ImageView cancelRatingsIV = (ImageView) ratingLayout.findViewById(R.id.recipe_detail_close_button);
            if (cancelRatingsIV != null) {
                cancelRatingsIV.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideRatingWindow();
                    }
                });
                ratingLayout.removeView(cancelRatingsIV);
                // Fixed indexes 0, 1 and 2 keep the close button, prompt and bar in that order.
                // Each addView index must not exceed the current child count, so each widget
                // relies on the ones before it being present.
                mRecipeDetailsRatingRootView.addView(cancelRatingsIV, 0);
            }

            final TextView tapRateText = (TextView) ratingLayout.findViewById(R.id.recipedetailTapRateTV);
            if (tapRateText != null) {
                ratingLayout.removeView(tapRateText);
                mRecipeDetailsRatingRootView.addView(tapRateText, 1);
            }
            if (rb != null) {
                ((RatingBar) ratingLayout.findViewById(R.id.recipeDetailsRatingViewEXt)).setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        //SUBMIT TO SERVER

                        submitRating("" + mWfmRecipe.id, (int) (ratingBar.getRating()));

                        //RELOAD THE WINDOW
                        populateRecipeDetails();
                        hideRatingWindow();
                    }
                });
                ratingLayout.removeView(rb);
                mRecipeDetailsRatingRootView.addView(rb, 2);
            }

            final ScrollView scrollView = (ScrollView) mRecipeDetailsView.findViewById(R.id.recipeDetailScroll);
            {
                // When the panel is not fully visible, the scroll is posted so fullScroll runs
                // after the newly added widgets are laid out.
                if (!checkViewVisibleInScrollView(scrollView, mRecipeDetailsRatingRootView)) {
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            }

            // A later drag that finds the whole panel on screen empties and hides it, then removes
            // this listener.
            scrollView.setOnTouchListener(
                    new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent e) {
                            int action = e.getAction();
                            switch (action) {
                                case MotionEvent.ACTION_MOVE:
                                {
                                    Rect rect = new Rect();
                                    scrollView.getHitRect(rect);
                                    if (mRecipeDetailsRatingRootView.getLocalVisibleRect(rect)) {
                                        if (rect.height() >= mRecipeDetailsRatingRootView.getHeight()) {
                                            scrollView.setOnTouchListener(null);
                                            mRecipeDetailsRatingRootView.removeAllViews();
                                            scrollView.setOnTouchListener(null);
                                            mRecipeDetailsRatingRootView.setVisibility(View.GONE);
                                            return true;
                                        }
                                    }
                                }
                                break;
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_DOWN:
                                    return false;
                                case MotionEvent.ACTION_CANCEL:
                                    break;
                            }
                            return false;
                        }
                    }
            );
        }

    }

    /**
     * shows the special diets legend inside the given container
     */
    final void showSplitView(final ViewGroup group) {

        // On phone the legend is inflated once and reused; on tablet it comes from the layout, and
        // nothing is inflated here.
        if (!isTablet && mRecipeDetailSplDietsLegendIV == null) {
            mRecipeDetailSplDietsLegendIV = getActivity().getLayoutInflater().inflate(R.layout.recipe_detail_spl_diets_legend, null);
        }

        if (!isTablet) {
            mSpecialDietLegendClose = (ImageView) mRecipeDetailSplDietsLegendIV.findViewById(R.id
                    .specialDietLegendClose);
        }

        // The close button is rewired on every call; it calls hideSplitView.
        if (mSpecialDietLegendClose != null) {
            mSpecialDietLegendClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSplitView();
                }
            });
        }

        group.setVisibility(View.VISIBLE);

        // The legend is detached from the legend root before it is added to group. In the shown
        // caller group is that same root, so the legend is added back at the end.
        if (mRecipeDetailSplDietsLegendIV != null) {
            mRecipe_detail_legendRootView.removeView(mRecipeDetailSplDietsLegendIV);
        }

        if (mRecipeDetailSplDietsLegendIV != null) {
            group.addView(mRecipeDetailSplDietsLegendIV);
        }

        // On phone the grid comes from the reused legend, so populateRecipeColorCodes can now set
        // its adapter.
        if (!isTablet) {
            if (mRecipeDetailSplDietsLegendIV != null) {
                splDietGrid = (GridView) mRecipeDetailSplDietsLegendIV.findViewById(R.id.specialDietGrid);
            }
        }

        populateRecipeColorCodes();

        final ScrollView scrollView = (ScrollView) mRecipeDetailsView.findViewById(R.id.recipeDetailScroll);
        {
            // Scrolls to the bottom after layout when the legend does not yet fit fully on screen.
            if (!checkViewVisibleInScrollView(scrollView, mRecipeDetailSplDietsLegendIV)) {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        }


        // Dismisses the legend on the first drag that finds it fully visible; that removal is what
        // hideSplitView also does.
        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                int action = e.getAction();
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                    {
                        Rect rect = new Rect();
                        scrollView.getHitRect(rect);
                        if (mRecipeDetailSplDietsLegendIV.getLocalVisibleRect(rect)) {
                            if (rect.height() >= mRecipeDetailSplDietsLegendIV.getHeight()) {
                                if (mRecipeDetailSplDietsLegendIV != null) {
                                    mRecipe_detail_legendRootView.removeView(mRecipeDetailSplDietsLegendIV);
                                }
                                mRecipe_detail_legendRootView.setVisibility(View.GONE);
                                scrollView.setOnTouchListener(null);
                                return true;
                            }
                        }
                    }
                    break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_DOWN:
                        return false;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                }
                return false;
            }
        });

    }

    /**
     * Callback for the signed-in rating check in launchRatingsWindow. It keeps the id only for the
     * failure log.
     */
    private class RecipeRatingsResponseHandler implements WFMPluckResponseHandler {

        private final String recipeId;

        public RecipeRatingsResponseHandler(String recipeIdVal) {
            recipeId = recipeIdVal;
        }


        @Override
        public void onRequestSuccess(Object responseObject) {
            // Other response types are ignored, so neither a toast nor the window appears.
            if (responseObject instanceof com.solderex.sdk.d.p.c) {
                final com.solderex.sdk.d.p.c readBatchResult = (com.solderex.sdk.d.p.c) responseObject;
                // When the response's d().f() value is true, the user is treated as having rated
                // already: the flag is set and the panel stays hidden.
                if (readBatchResult.d().f()) {
                    hasUserRatedThisRecipe = true;
                    Toast.makeText(getActivity(), "You have rated this Recipe earlier.", Toast.LENGTH_SHORT).show();
                    mRecipeDetailsRatingRootView.setVisibility(View.GONE);
                } else {
                    //LAUNCH RATINGS WINDOW
                    showRecipeRatingWindow();
                }
            }

        }


        @Override
        public void onRequestFailure(Exception pluckException) {
            // A failed check is only logged, and the rating window does not open.
            Log.e(TAG, "unable to retrieve ratings for the recipe id : " + recipeId, pluckException);
        }
    }


    private class RecipeNotesAddedReceiver extends BroadcastReceiver {

        /**
         * Toasts and sends the RecipeDetail/AddNote/Success event when the notes-added broadcast
         * arrives while the fragment is started.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String strMessage = "Success!";
            Toast.makeText(context, strMessage, Toast.LENGTH_SHORT).show();

            //APPTENTIVE
            mWFMApptentiveEventManager.triggerApptentiveEvent(getActivity(), "RecipeDetail/AddNote/Success");

        }

    }

    private class CommentsPostCompleteReceiver extends BroadcastReceiver {

        /**
         * Refreshes only the comment count after COMMENT_POST_COMPLETE; the rest of the screen is
         * left as is.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //UPDATE COMMENTS COUNT
            WFMRecipeDetailFragment.this.retrieveTotalCommentsForRecipe();

        }

    }
}
