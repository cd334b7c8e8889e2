/*
 * Shows recipes as tiles with an image, title, rating and favorite icon, and opens a recipe's
 * detail fragment when its tile is tapped. getView fills the image either from the first
 * Cloudinary entry, resized to the tile dimensions, or from a placeholder and a colour cycled by
 * position. It then calls setUpView for the text, rating and favorite icon. mIsFavorite gives the
 * favorite icon one of two behaviours. In favorites mode a confirmed tap removes the recipe from
 * the list; otherwise WFMRecipeSearchClickListener flips the favorite in place. Both paths send
 * the recipe's recipe_id to WFMRecipeDataManager.toggleFavorite.
 */
package com.landeza.wholefoodsmarket.application.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import androidx.fragment.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.android.volley.toolbox.NetworkImageView;
import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.activities.WFMMainActivity;
import com.landeza.wholefoodsmarket.application.cloudinary.WFMCloudinaryClient;
import com.landeza.wholefoodsmarket.application.common.WFMRecipeUtils;
import com.landeza.wholefoodsmarket.application.datamanager.WFMRecipeDataManager;
import com.landeza.wholefoodsmarket.application.datamodel.WFMCloudinaryDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeDO;
import com.landeza.wholefoodsmarket.application.fragments.WFMRecipeDetailFragment;
import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsTracker;
import com.landeza.wholefoodsmarket.core.common.WFMConstants;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.customviews.WFMLucidaSansRegularTextView;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainUtil;
import com.landeza.wholefoodsmarket.core.network.WFMVolleyImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * <h1>WFMRecipesSearchResultsAdapter</h1> WFMRecipesSearchResultsAdapter is
 * used by UI to populate the recipe items in
 * Squares/Tiles
 */
public class WFMRecipesSearchResultsAdapter extends ArrayAdapter<WFMRecipeDO> {

    // Context of the activity
    Context mContext;

    // Child fragment manager
    FragmentManager mChildFragmentManager;
    // Animation
    Animation mAnimFadeOut;
    // LayoutId
    int mLayoutId;
    // RecipeDO arrayList
    List<WFMRecipeDO> mArrayList;
    // Boolean to check if selected recipe is favorite
    boolean mIsFavorite;
    // Check if the recipe detail is to be shown with animation
    boolean mShowSubViewsWithAnimation;
    /**
     * These view fields are overwritten on each setUpView, so they point at whichever row was
     * bound last, not at any particular recipe.
     */
    WFMLucidaSansRegularTextView mTitleView;
    WFMLucidaSansRegularTextView mRecipeRatingText;
    ImageView mFavoriteIndicator;
    RatingBar mRecipeRatingBar;
    private final String TAG = WFMRecipesSearchResultsAdapter.class.getName();
    /**
     * Called at the start of every click handled by WFMRecipeSearchClickListener, before the
     * favorite or detail branch runs; it must be non-null.
     */
    private RecipeSelectedListener mCallback;
    WFMVolleyImageLoader mWfmVolleyImageLoader;

    /**
     * WFMRecipesSearchResultsAdapter constructor
     */
    public WFMRecipesSearchResultsAdapter(Context context, int layoutId,
                                          List<WFMRecipeDO> wfmRecipeDOs, boolean isFavourite,
                                          FragmentManager fragmentManager,
                                          boolean showSubViewsWithAnimation,
                                          RecipeSelectedListener mCallback) {
        // The same list goes to ArrayAdapter and mArrayList, so both getItem and mArrayList.get
        // see a remove() made by the favorites dialog and the flag written by toggleFavIcon.
        super(context, layoutId, wfmRecipeDOs);
        mArrayList = wfmRecipeDOs;
        mLayoutId = layoutId;
        mIsFavorite = isFavourite;
        mAnimFadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        mContext = context;
        mChildFragmentManager = fragmentManager;
        this.mCallback = mCallback;
    }

    /**
     * Formats the rating with two decimals for automation tags
     */
    private String formatRatingForAutomation(float d) {
        // Going through Float.toString keeps the printed float digits instead of the float's
        // binary expansion: 4.333f gives "4.333" and then "4.33", 4.125f gives "4.13", and 4.5f
        // gives "4.50".
        return new BigDecimal(Float.toString(d)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * WFMRecipeSearchClickListener is the click listener for the recipes.
     */
    private class WFMRecipeSearchClickListener implements View.OnClickListener {

        private int position = -1;

        public WFMRecipeSearchClickListener(int pos) {
            position = pos;
        }

        /**
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        public void onClick(View view) {
            // Runs for every click, including favorite taps and clicks that stop because the user
            // is offline or signed out.
            mCallback.onRecipeSelected();

            Log.v("RECIPERESULT", "id " + view.getId());
            // FAV Icon Clicked Check Authentication and logs
            if (view.getId() == R.id.recipesearch_favorite_button) {
                if (!WFMUtils.isNetworkAvailable(getContext())) {
                    WFMUtils.showNetworkErrorDialog(
                            "RECIPE_DETAIL_VIEW_PHOTOS_OFFLINE_ALERT", getContext(),
                            mChildFragmentManager);

                } else if (WFMJanRainUtil.isUserSignedIn()) {

                    // The icon and local flag are flipped before the data manager call, so the
                    // tile updates without waiting for that call.
                    toggleFavIcon(view, position);
                    WFMRecipeDataManager.getInstance(getContext()).toggleFavorite(
                            getItem(position).recipe_id
                    );

                    if (!getItem(position).isFavorite) {
                        WFMAnalyticsTracker.pushCustomEvent(
                                mContext, "Recipe", "Favorite", getItem(position).title,
                                "Recipe Detail");
                    }
                } else {
                    showSignInFragment();
                }

            } else {// Clicking on Recipe to get detail.
                // The tag and animation ids are passed to showFrameInContentLayout; when
                // mShowSubViewsWithAnimation is false, the overload without animations is used.
                String tag = "fragment_recipe_details";
                int exitAnimation = 0;
                int animEnter = 0;

                // Animation for tablets
                if (mShowSubViewsWithAnimation) {
                    animEnter = R.anim.slide_up;
                    exitAnimation = R.anim.slide_out;
                    ((WFMMainActivity) getContext()).showFrameInContentLayout(
                            WFMRecipeDetailFragment.newInstance(getItem(position).id),
                            tag,
                            animEnter,
                            exitAnimation);
                } else {
                    ((WFMMainActivity) getContext()).showFrameInContentLayout(
                            WFMRecipeDetailFragment.newInstance(getItem(position).id), tag);
                }
                // The analytics label is the tapped position as text, for example "3" for the
                // fourth tile.
                WFMAnalyticsTracker.pushCustomEvent(
                        mContext, "Search", "Selected Index", String.valueOf(position),
                        "Search Results");
            }
        }

    }

    /**
     * Switches the favorite icon and the favorite state of the recipe at the given position
     */
    private void toggleFavIcon(View view, int position) {
        // Reads the current flag, shows the icon for the opposite state, then stores the opposite;
        // view must be the favorite ImageView or the cast fails.
        boolean isFavorite = this.getItem(position).isFavorite;
        if (isFavorite) {
            ((ImageView) view).setImageResource(R.drawable.recipe_fav_icon_unchecked);
        } else {
            ((ImageView) view).setImageResource(R.drawable.recipe_fav_checked);
        }

        mArrayList.get(position).isFavorite = !isFavorite;
        // postInvalidate asks for a redraw and may be called from any thread.
        view.postInvalidate();
    }

    /**
     * @see android.widget.ArrayAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null root, so the layout root's own layout parameters are ignored;
            // later binds reuse the tile as it is.
            convertView = View.inflate(this.getContext(), mLayoutId, null);
        }

        // WFMRecipeDO
        WFMRecipeDO mWFMRecipeDO = mArrayList.get(position);

        NetworkImageView imageView;
        imageView = (NetworkImageView) convertView.findViewById(R.id.recipeImage);
        imageView.setVisibility(View.VISIBLE);
        // Tablets and phones get different placeholder resources, which are used both while
        // loading and on error.
        if (mContext.getResources().getBoolean(R.bool.isTablet)) {
            imageView.setDefaultImageResId(R.drawable.recipe_no_image_overlay);
            imageView.setErrorImageResId(R.drawable.recipe_no_image_overlay);
        } else {
            imageView.setDefaultImageResId(R.drawable.recipe_no_image_overlay_tiles);
            imageView.setErrorImageResId(R.drawable.recipe_no_image_overlay_tiles);
        }
        // A null cloudinary list stays null and falls through to the placeholder below.
        List<WFMCloudinaryDO> cloudinaryList = mWFMRecipeDO.cloudinary == null
                ? null : new ArrayList<>(mWFMRecipeDO.cloudinary);

        // Only the first Cloudinary entry is used; because the list is copied, later changes to
        // the recipe's list do not affect this bind.
        if (cloudinaryList != null && cloudinaryList.size() > 0) {// Image Logic

            int imageHeight = mContext.getResources()
                    .getDimensionPixelSize(R.dimen.ImageHeight_recipe_searchlist_item);
            int imageWidth = mContext.getResources()
                    .getDimensionPixelSize(R.dimen.ImageWidth_recipe_searchlist_item);

            // Asks WFMCloudinaryClient for a URL of the first entry's file resized to the tile's
            // height and width dimensions.
            String imageURL = WFMCloudinaryClient.getInstance(mContext)
                    .getResizedImageUrl(imageHeight, imageWidth,
                            cloudinaryList.get(0).file);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageUrl(imageURL,
                    WFMVolleyImageLoader.getImageLoader(mContext));
        } else {
            // A null URL clears any image a recycled tile was showing and leaves the placeholder.
            // The background colour cycles through six entries of recipe_overlay_colors: position
            // 13 uses index 13 % 6 = 1, so that array needs at least six colours.
            imageView.setImageUrl(null,
                    WFMVolleyImageLoader.getImageLoader(mContext));
            int color = mContext.getResources().getIntArray(
                    R.array.recipe_overlay_colors)[position % 6];
            imageView.setBackgroundColor(color);
        }

        // Add automation tag
        if (mWFMRecipeDO.created_at != null && !mWFMRecipeDO.created_at.equals("")) {
            try {
                // Only the first ten characters of created_at are used; a shorter value throws
                // StringIndexOutOfBoundsException, which the catch logs, and the tag is then left
                // off.
                imageView.setContentDescription("recipe_search_result_created_"
                        + mWFMRecipeDO.created_at.substring(0, 10));
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }

        // setUpView runs last and sets the tile's click listener, replacing any listener left on a
        // recycled view.
        setUpView(convertView, position);
        return convertView;
    }

    /**
     * Setting Up the Values to various ImageView, Textviews
     */
    public void setUpView(View convertView, final int position) {
        // getItem reads the same list as mArrayList, so this is the recipe getView just bound.
        WFMRecipeDO wfmRecipeDO = this.getItem(position);
        mTitleView = (WFMLucidaSansRegularTextView) convertView.findViewById(R.id.searchRecipesItemTitle);
        mTitleView.setText(wfmRecipeDO.title);

        mRecipeRatingText = (WFMLucidaSansRegularTextView) convertView.findViewById(R.id.recipesItemRatingText);
        // The count is shown as plain digits through String.valueOf.
        String ratingCount = String.valueOf(wfmRecipeDO.number_of_ratings);
        mRecipeRatingText.setText(ratingCount);

        mRecipeRatingBar = (RatingBar) convertView.findViewById(R.id.recipeRatingBar);
        mRecipeRatingBar.setRating(wfmRecipeDO.weighted_rating);
        // The content description carries the rating with two decimals, for example
        // recipe_search_result_rating_4.50 for a rating of 4.5.
        mRecipeRatingBar.setContentDescription("recipe_search_result_rating_"
                + formatRatingForAutomation(wfmRecipeDO.weighted_rating));
	/* set listener for fav icon */

        mFavoriteIndicator = (ImageView) convertView.findViewById(R.id.recipesearch_favorite_button);
        // The icon is set from the recipe's flag on every bind, so a recycled tile never keeps
        // another recipe's state.
        if (wfmRecipeDO.isFavorite) {
            mFavoriteIndicator.setImageResource(R.drawable.recipe_fav_checked);
        } else {
            mFavoriteIndicator.setImageResource(R.drawable.recipe_fav_icon_unchecked);
        }
        // In favorites mode the icon asks for confirmation and then removes the recipe; otherwise
        // it uses WFMRecipeSearchClickListener for an in-place toggle.
        if (mIsFavorite) {
            mFavoriteIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same order as the search listener: network first, then sign-in, and either
                    // failure stops the click.
                    if (!WFMUtils.isNetworkAvailable(getContext())) {
                        WFMUtils.showNetworkErrorDialog(WFMConstants.RECIPE_FAV_RESULT_OFFLINE_TAG,
                                getContext(),
                                mChildFragmentManager);
                        return;
                    } else if (!WFMJanRainUtil.isUserSignedIn()) {
                        showSignInFragment();
                        return;
                    }
                    AlertDialog.Builder alertDialogBuilder;
                    alertDialogBuilder = new AlertDialog.Builder(getContext());
                    alertDialogBuilder.setTitle(R.string.favoriteAlertTitle);
                    alertDialogBuilder.setMessage(R.string.removeFromFavorite);
                    // Not cancelable, so the user must choose yes or no.
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton(
                            getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // position is captured at bind time and read when yes is
                                    // pressed; remove drops that recipe from the shared list
                                    // before the data manager call receives its recipe_id.
                                    WFMRecipeDO removedRecipe = mArrayList.get(position);
                                    remove(removedRecipe);
                                    notifyDataSetChanged();
                                    WFMRecipeDataManager
                                            .getInstance(getContext())
                                            .toggleFavorite(removedRecipe.recipe_id);
                                }
                            });

                    alertDialogBuilder.setNegativeButton(
                            getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            });
        } else // SearcList
        {
            // In search mode the icon shares the tile's listener class, which tells the two apart
            // by view id.
            mFavoriteIndicator.setOnClickListener(new WFMRecipeSearchClickListener(position));
        }

        // Add Click Listener for convert overall
        convertView.setOnClickListener(new WFMRecipeSearchClickListener(position));

    }

    /*
         * When authentication is required this method will be triggered.
         */
    public void showSignInFragment() {
        // Asks WFMRecipeUtils to show the sign-in prompt with the child fragment manager; the
        // context must be a WFMMainActivity.
        WFMRecipeUtils.confirmUserSignIn((WFMMainActivity) this.getContext(), mChildFragmentManager);
    }

    public interface RecipeSelectedListener {
        void onRecipeSelected();
    }

}
