/*
 * Lays out a flat list of recipes as columns of seven tiles, where each adapter position is one
 * column and a recipe's index is column × 7 + slot. getCount turns the recipe count into a column
 * count. getView inflates one of two alternating layouts, binds the seven tiles' views into a
 * CollectionItemViewHolder, and fills each tile through its own populate method, with
 * populateListItems handling a short final column. Each tile shows a title and a rating, plus
 * either a resized Cloudinary image or a colored title overlay. Clicks go to RecipeClickListener,
 * which either toggles a favorite for a signed-in user or opens the recipe detail fragment, so the
 * Context must be a WFMMainActivity.
 */
package com.landeza.wholefoodsmarket.application.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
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
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainUtil;
import com.landeza.wholefoodsmarket.core.network.WFMVolleyImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter positions are column indexes, not recipe indexes, except in getItem, which indexes
 * recipes directly; toggleFavIcon depends on that by passing absolute recipe indexes.
 */
public class WFMCollectionsResultsAdapter extends BaseAdapter {

    /**
     * Flat recipe list, held by the reference the constructor received. Tiles read from it, and
     * toggleFavIcon writes isFavorite back into its elements, so the caller and this adapter see
     * each other's changes on the next getView.
     */
    private final List<WFMRecipeDO> mCollectionRecipesList;

    /**
     * Used for resources, the image client, analytics and the data manager, and cast to
     * WFMMainActivity on tile clicks and sign-in prompts, so it must be that activity for those
     * paths.
     */
    private Context mContext;

    /**
     * Volley ImageLoader fetched once in the constructor and handed to every
     * NetworkImageView.setImageUrl call in the populate methods.
     */
    private ImageLoader mWfmVolleyImageLoader;

    /**
     * This starts at 7, and getView sets it to 7 again. getCount and getListOfColumnItems both
     * divide or multiply by it.
     */
    private int noOfItemsPerColumn = 7;

    /**
     * Click handler shared by tile bodies and favorite buttons. It keeps the recipe bound at
     * populate time plus a position, and the position is read only when the clicked view is one of
     * the seven favorite buttons.
     */
    private class RecipeClickListener implements View.OnClickListener {

        private WFMRecipeDO recipe;
        /**
         * Absolute recipe index for favorite buttons. Tile bodies store a fixed slot number, or
         * the absolute index for the first tile, and the detail branch below does not read it.
         */
        private int position;

        public RecipeClickListener(WFMRecipeDO recipe, int position) {
            this.recipe = recipe;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The branch is chosen by the clicked view's id, not by which listener was attached,
            // so a favorite button from any of the seven slots takes this branch.
            if (v.getId() == R.id.recipeFirstFavoriteButton || v.getId() == R.id.recipeSecondFavoriteButton
                    || v.getId() == R.id.recipeThirdFavoriteButton ||   v.getId() == R.id.recipeFourthFavoriteButton
                    || v.getId() == R.id.recipeFifthFavoriteButton ||   v.getId() == R.id.recipeSixthFavoriteButton
                    || v.getId() == R.id.recipeSevenFavoriteButton) {
                // Favorites need a signed-in user; otherwise nothing is toggled and the sign-in
                // prompt is shown instead.
                if (WFMJanRainUtil.isUserSignedIn()) {
                    // The local flag and icon flip first, then the data manager toggles the stored
                    // favorite by recipe_id; each step inverts its own state without reading the
                    // other.
                    toggleFavIcon(v, position);
                    WFMRecipeDataManager.getInstance(mContext).toggleFavorite(recipe.recipe_id);
                    // Read after toggleFavIcon has flipped isFavorite on the list element at
                    // position. For favorite buttons that element is this same recipe object, so
                    // the check sees the new state.
                    if (!recipe.isFavorite) {
                        WFMAnalyticsTracker.pushCustomEvent(mContext, "Recipe", "Favorite", recipe.title, "Recipe Detail");
                    }
                } else {
                    showSignInFragment();
                }

            } else {
                ((WFMMainActivity) mContext).showFrameInContentLayout(WFMRecipeDetailFragment.newInstance(recipe.id),
                        "fragment_recipe_details");
                // Runs after the detail fragment is shown in the content layout under the tag
                // fragment_recipe_details; the event is keyed by recipe.id, the same id passed to
                // WFMRecipeDetailFragment.newInstance.
                WFMAnalyticsTracker.pushCustomEvent(mContext, "Search", "Selected Index", recipe.id, "Recipe Detail");
            }
        }
    }

    /**
     * Stores the list without copying it and fetches the image loader once. A null list gives 0
     * columns in getCount and a null result from getItem.
     */
    public WFMCollectionsResultsAdapter(Context context, List<WFMRecipeDO> collectionRecipesList) {

        this.mCollectionRecipesList = collectionRecipesList;
        this.mContext = context;
        mWfmVolleyImageLoader = WFMVolleyImageLoader.getImageLoader(mContext);
    }

    /**
     * Returns up to seven recipes for one column. Slot i maps to recipe index column × 7 + i, and
     * indexes past the list end are skipped, so only the last column can come back short. Example:
     * with 15 recipes, column 2 asks for indexes 14..20, only 14 exists, and the result holds one
     * recipe.
     */
    private List<WFMRecipeDO> getListOfColumnItems(int columnPosition) {

        List<WFMRecipeDO> list = new ArrayList<WFMRecipeDO>(noOfItemsPerColumn);

        for (int i = 0; i < noOfItemsPerColumn; i++) {
            int position = (columnPosition * noOfItemsPerColumn) + i;
            // This bounds check keeps a short final column from throwing; an empty recipe list
            // yields an empty column.
            if (position < mCollectionRecipesList.size()) {
                list.add(mCollectionRecipesList.get(position));
            }
        }

        return list;
    }

    /**
     * Fills slot five (column index 4) with the small image size and small placeholder. Slots two
     * to six all follow this shape and differ only in which holder fields they touch and the
     * constant slot number given to the body listener.
     */
    private void populateFifthChildItemFields(WFMRecipeDO recipe, CollectionItemViewHolder itemHolder, int absolutePosition) {

        // Set from isFavorite on every bind, so the icon matches a flag that toggleFavIcon may
        // have changed since the last bind.
        if (recipe.isFavorite) {
            itemHolder.fifthFavoriteButton.setImageResource(R.drawable.recipe_fav_checked);
        } else {
            itemHolder.fifthFavoriteButton.setImageResource(R.drawable.recipe_fav_icon_unchecked);
        }

        // String.valueOf turns the count into raw text with no formatting, so 1234 shows as 1234.
        String ratingCount = String.valueOf(recipe.number_of_ratings);

        itemHolder.fifthTitle.setText(recipe.title);
        itemHolder.fifthRatingText.setText(ratingCount);
        itemHolder.fifthRatingBar.setRating(recipe.weighted_rating);

        // Set before setImageUrl so they apply to this load: Volley's NetworkImageView shows the
        // default while loading or when the URL is null, and the error image when the fetch fails.
        itemHolder.fifthImage.setErrorImageResId(R.drawable.recipe_no_image_overlay_small);
        itemHolder.fifthImage.setDefaultImageResId(R.drawable.recipe_no_image_overlay_small);

        // A null recipe.cloudinary leaves the list null. Only its first image is ever used.
        List<WFMCloudinaryDO> cloudinaryList = recipe.cloudinary == null
                ? null : new ArrayList<WFMCloudinaryDO>(recipe.cloudinary);

        // Only a non-null, non-empty image list takes the image path; a null or empty list falls
        // through to the colored title overlay.
        if (cloudinaryList != null && cloudinaryList.size() > 0) {
            // Pixel sizes from dimension resources are sent to the Cloudinary client so the
            // requested image fits the small tile.
            int resizedHeight = mContext.getResources().getDimensionPixelSize(R.dimen.ImageHeight_collection_child);
            int resizedWidth = mContext.getResources().getDimensionPixelSize(R.dimen.ImageWidth_recipe_child);

            WFMCloudinaryDO cloudinaryImage = cloudinaryList.get(0);
            String url = cloudinaryImage.file;

            // The client builds a URL for the first image's file, sized to these height and width
            // values.
            String resizedImageUrl = WFMCloudinaryClient.getInstance(mContext).
                    getResizedImageUrl(resizedHeight, resizedWidth, url);

            itemHolder.fifthImage.setImageUrl(resizedImageUrl, mWfmVolleyImageLoader);
            // With a real image the title overlay is cleared and removed with GONE, and the bottom
            // bar is removed too.
            itemHolder.fifthOverlayText.setText(null);
            itemHolder.fifthOverlayText.setVisibility(View.GONE);
            itemHolder.fifthBottomBar.setVisibility(View.GONE);
        } else {
            // A null URL leaves the tile on its default placeholder. The title overlay, the bottom
            // bar and a background color stand in for the picture.
            itemHolder.fifthImage.setImageUrl(null, mWfmVolleyImageLoader);
            itemHolder.fifthOverlayText.setText(recipe.title);
            itemHolder.fifthOverlayText.setVisibility(View.VISIBLE);
            itemHolder.fifthBottomBar.setVisibility(View.VISIBLE);

            // Colors cycle by absolute recipe index: index 15 gives 15 % 6 = 3, the fourth entry.
            // recipe_overlay_colors must hold at least six entries or the lookup throws.
            int imagePosition = absolutePosition % 6; //6 color array count
            int[] overlayColors = mContext.getResources().getIntArray(R.array.recipe_overlay_colors);
            itemHolder.fifthImage.setBackgroundColor(overlayColors[imagePosition]);
        }

        // Body listener with the constant 5 as its position. A body click takes the detail branch
        // of onClick when the body's id is not a favorite-button id, and that branch does not read
        // position.
        itemHolder.fifthItemView.setOnClickListener(new RecipeClickListener(recipe, 5));

        // The favorite button gets the absolute index so toggleFavIcon flips the right element of
        // mCollectionRecipesList.
        itemHolder.fifthFavoriteButton.setOnClickListener(new RecipeClickListener(recipe, absolutePosition));
    }

    /**
     * Fills slot one. Besides slot seven it is the only slot that takes the column index: even
     * columns get the large image size and large placeholder, odd columns the small ones. Example:
     * columns 0 and 2 are large here, while in column 1 this tile is small and that column's
     * seventh tile is large.
     */
    private void populateFirstChildItemFields(WFMRecipeDO recipe, CollectionItemViewHolder itemHolder, int absolutePosition, int columnPosition) {

        if (recipe.isFavorite) {
            itemHolder.firstFavoriteButton.setImageResource(R.drawable.recipe_fav_checked);
        } else {
            itemHolder.firstFavoriteButton.setImageResource(R.drawable.recipe_fav_icon_unchecked);
        }

        String ratingCount = String.valueOf(recipe.number_of_ratings);

        itemHolder.firstTitle.setText(recipe.title);
        itemHolder.firstRatingText.setText(ratingCount);
        itemHolder.firstRatingBar.setRating(recipe.weighted_rating);

        int resizedHeight;
        int resizedWidth;

        // Parity picks the sizes before the image check because both the placeholders and the
        // Cloudinary request depend on it.
        if (columnPosition % 2 == 0) {
            itemHolder.firstImage.setErrorImageResId(R.drawable.recipe_no_image_overlay);
            itemHolder.firstImage.setDefaultImageResId(R.drawable.recipe_no_image_overlay);

            resizedHeight = mContext.getResources().getDimensionPixelSize(R.dimen.ImageHeight_collection);
            resizedWidth = mContext.getResources().getDimensionPixelSize(R.dimen.ImageWidth_recipe);
        } else {
            itemHolder.firstImage.setErrorImageResId(R.drawable.recipe_no_image_overlay_small);
            itemHolder.firstImage.setDefaultImageResId(R.drawable.recipe_no_image_overlay_small);
            resizedHeight = mContext.getResources().getDimensionPixelSize(R.dimen.ImageHeight_collection_child);
            resizedWidth = mContext.getResources().getDimensionPixelSize(R.dimen.ImageWidth_recipe_child);
        }


        List<WFMCloudinaryDO> cloudinaryList = recipe.cloudinary == null
                ? null : new ArrayList<WFMCloudinaryDO>(recipe.cloudinary);

        if (cloudinaryList != null && cloudinaryList.size() > 0) {

            WFMCloudinaryDO cloudinaryImage = cloudinaryList.get(0);
            String url = cloudinaryImage.file;

            String resizedImageUrl = WFMCloudinaryClient.getInstance(mContext).
                    getResizedImageUrl(resizedHeight, resizedWidth, url);

            itemHolder.firstImage.setImageUrl(resizedImageUrl, mWfmVolleyImageLoader);
            itemHolder.firstOverlayText.setText(null);
            itemHolder.firstOverlayText.setVisibility(View.GONE);
            itemHolder.firstBottomBar.setVisibility(View.GONE);
        } else {
            itemHolder.firstImage.setImageUrl(null, mWfmVolleyImageLoader);
            itemHolder.firstOverlayText.setText(recipe.title);
            itemHolder.firstOverlayText.setVisibility(View.VISIBLE);
            itemHolder.firstBottomBar.setVisibility(View.VISIBLE);

            int imagePosition = absolutePosition % 6; //6 color array count
            int[] overlayColors = mContext.getResources().getIntArray(R.array.recipe_overlay_colors);
            itemHolder.firstImage.setBackgroundColor(overlayColors[imagePosition]);
        }

        // Unlike the other slots, this body listener gets the absolute index; onClick still reads
        // it only in the favorite branch.
        itemHolder.firstItemView.setOnClickListener(new RecipeClickListener(recipe, absolutePosition));

        itemHolder.firstFavoriteButton.setOnClickListener(new RecipeClickListener(recipe, absolutePosition));
    }

    /**
     * Fills slot four (column index 3) the same way as slot five, with the small image size and
     * small placeholder.
     */
    private void populateFourthChildItemFields(WFMRecipeDO recipe, CollectionItemViewHolder itemHolder, int absolutePosition) {

        if (recipe.isFavorite) {
            itemHolder.fourthFavoriteButton.setImageResource(R.drawable.recipe_fav_checked);
        } else {
            itemHolder.fourthFavoriteButton.setImageResource(R.drawable.recipe_fav_icon_unchecked);
        }

        String ratingCount = String.valueOf(recipe.number_of_ratings);

        itemHolder.fourthTitle.setText(recipe.title);
        itemHolder.fourthRatingText.setText(ratingCount);
        itemHolder.fourthRatingBar.setRating(recipe.weighted_rating);

        itemHolder.fourthImage.setErrorImageResId(R.drawable.recipe_no_image_overlay_small);
        itemHolder.fourthImage.setDefaultImageResId(R.drawable.recipe_no_image_overlay_small);

        List<WFMCloudinaryDO> cloudinaryList = recipe.cloudinary == null
                ? null : new ArrayList<WFMCloudinaryDO>(recipe.cloudinary);

        if (cloudinaryList != null && cloudinaryList.size() > 0) {
            int resizedHeight = mContext.getResources().getDimensionPixelSize(R.dimen.ImageHeight_collection_child);
            int resizedWidth = mContext.getResources().getDimensionPixelSize(R.dimen.ImageWidth_recipe_child);

            WFMCloudinaryDO cloudinaryImage = cloudinaryList.get(0);
            String url = cloudinaryImage.file;

            String resizedImageUrl = WFMCloudinaryClient.getInstance(mContext).
                    getResizedImageUrl(resizedHeight, resizedWidth, url);

            itemHolder.fourthImage.setImageUrl(resizedImageUrl, mWfmVolleyImageLoader);
            itemHolder.fourthOverlayText.setText(null);
            itemHolder.fourthOverlayText.setVisibility(View.GONE);
            itemHolder.fourthBottomBar.setVisibility(View.GONE);
        } else {
            itemHolder.fourthImage.setImageUrl(null, mWfmVolleyImageLoader);
            itemHolder.fourthOverlayText.setText(recipe.title);
            itemHolder.fourthOverlayText.setVisibility(View.VISIBLE);
            itemHolder.fourthBottomBar.setVisibility(View.VISIBLE);

            int imagePosition = absolutePosition % 6; //6 color array count
            int[] overlayColors = mContext.getResources().getIntArray(R.array.recipe_overlay_colors);
            itemHolder.fourthImage.setBackgroundColor(overlayColors[imagePosition]);
        }

        // The body listener stores the constant 4 as its position.
        itemHolder.fourthItemView.setOnClickListener(new RecipeClickListener(recipe, 4));

        itemHolder.fourthFavoriteButton.setOnClickListener(new RecipeClickListener(recipe, absolutePosition));
    }

    /**
     * Fills a final column of one to six recipes. It hides the trailing tiles with INVISIBLE, so
     * they keep their space in the layout, and fills the leading tiles with their absolute
     * indexes. The holder comes from the layout tag, so getView must set the tag before calling
     * this. A listSize of 0 or 7 matches no branch; getView calls this only for sizes below 7.
     */
    private void populateListItems(int listSize, View collectionsLayout, int position) {

        CollectionItemViewHolder itemViewHolder = (CollectionItemViewHolder) collectionsLayout.getTag();
        // Rebuilds the same column list that getView already built. listSize is that list's size,
        // so every get below stays in range.
        List<WFMRecipeDO> positionListOfColumns = getListOfColumnItems(position);

        // Six recipes hide only the seventh tile, so populateSevenChildItemFields is never needed
        // in this method.
        if (listSize == 6) {

            itemViewHolder.seventhItemView.setVisibility(View.INVISIBLE);

            // Each tile gets its absolute index, column * 7 + slot, as in a full column. The
            // column position is passed separately to the first tile.
            populateFirstChildItemFields(positionListOfColumns.get(0), itemViewHolder, (position * noOfItemsPerColumn) + 0, position);
            populateSecondChildItemFields(positionListOfColumns.get(1), itemViewHolder, (position * noOfItemsPerColumn) + 1);
            populateThirdChildItemFields(positionListOfColumns.get(2), itemViewHolder, (position * noOfItemsPerColumn) + 2);
            populateFourthChildItemFields(positionListOfColumns.get(3), itemViewHolder, (position * noOfItemsPerColumn) + 3);
            populateFifthChildItemFields(positionListOfColumns.get(4), itemViewHolder, (position * noOfItemsPerColumn) + 4);
            populateSixthChildItemFields(positionListOfColumns.get(5), itemViewHolder, (position * noOfItemsPerColumn) + 5);

        } else if (listSize == 5) {
            // Each shorter case hides one more tile from the end: 5 hides the seventh and sixth, 4
            // adds the fifth, and so on down to 1, which leaves only the first tile visible.
            itemViewHolder.seventhItemView.setVisibility(View.INVISIBLE);
            itemViewHolder.sixthItemView.setVisibility(View.INVISIBLE);

            // The first tile still switches between large and small by column parity in a short
            // column.
            populateFirstChildItemFields(positionListOfColumns.get(0), itemViewHolder, (position * noOfItemsPerColumn) + 0, position);
            populateSecondChildItemFields(positionListOfColumns.get(1), itemViewHolder, (position * noOfItemsPerColumn) + 1);
            populateThirdChildItemFields(positionListOfColumns.get(2), itemViewHolder, (position * noOfItemsPerColumn) + 2);
            populateFourthChildItemFields(positionListOfColumns.get(3), itemViewHolder, (position * noOfItemsPerColumn) + 3);
            populateFifthChildItemFields(positionListOfColumns.get(4), itemViewHolder, (position * noOfItemsPerColumn) + 4);
        } else if (listSize == 4) {
            itemViewHolder.seventhItemView.setVisibility(View.INVISIBLE);
            itemViewHolder.sixthItemView.setVisibility(View.INVISIBLE);
            itemViewHolder.fifthItemView.setVisibility(View.INVISIBLE);

            populateFirstChildItemFields(positionListOfColumns.get(0), itemViewHolder, (position * noOfItemsPerColumn) + 0, position);
            populateSecondChildItemFields(positionListOfColumns.get(1), itemViewHolder, (position * noOfItemsPerColumn) + 1);
            populateThirdChildItemFields(positionListOfColumns.get(2), itemViewHolder, (position * noOfItemsPerColumn) + 2);
            populateFourthChildItemFields(positionListOfColumns.get(3), itemViewHolder, (position * noOfItemsPerColumn) + 3);
        } else if (listSize == 3) {
            itemViewHolder.seventhItemView.setVisibility(View.INVISIBLE);
            itemViewHolder.sixthItemView.setVisibility(View.INVISIBLE);
            itemViewHolder.fifthItemView.setVisibility(View.INVISIBLE);
            itemViewHolder.fourthItemView.setVisibility(View.INVISIBLE);

            populateFirstChildItemFields(positionListOfColumns.get(0), itemViewHolder, (position * noOfItemsPerColumn) + 0, position);
            populateSecondChildItemFields(positionListOfColumns.get(1), itemViewHolder, (position * noOfItemsPerColumn) + 1);
            populateThirdChildItemFields(positionListOfColumns.get(2), itemViewHolder, (position * noOfItemsPerColumn) + 2);
        } else if (listSize == 2) {
            itemViewHolder.seventhItemView.setVisibility(View.INVISIBLE);
            itemViewHolder.sixthItemView.setVisibility(View.INVISIBLE);
            itemViewHolder.fifthItemView.setVisibility(View.INVISIBLE);
            itemViewHolder.fourthItemView.setVisibility(View.INVISIBLE);
            itemViewHolder.thirdItemView.setVisibility(View.INVISIBLE);

            populateFirstChildItemFields(positionListOfColumns.get(0), itemViewHolder, (position * noOfItemsPerColumn) + 0, position);
            populateSecondChildItemFields(positionListOfColumns.get(1), itemViewHolder, (position * noOfItemsPerColumn) + 1);
        } else if (listSize == 1) {
            itemViewHolder.seventhItemView.setVisibility(View.INVISIBLE);
            itemViewHolder.sixthItemView.setVisibility(View.INVISIBLE);
            itemViewHolder.fifthItemView.setVisibility(View.INVISIBLE);
            itemViewHolder.fourthItemView.setVisibility(View.INVISIBLE);
            itemViewHolder.thirdItemView.setVisibility(View.INVISIBLE);
            itemViewHolder.secondItemView.setVisibility(View.INVISIBLE);

            // A single-recipe column, e.g. 8 recipes: column 1 holds only index 7, passed as 1 × 7
            // + 0 = 7.
            populateFirstChildItemFields(positionListOfColumns.get(0), itemViewHolder, (position * noOfItemsPerColumn) + 0, position);

        }
    }

    /**
     * Fills slot two (column index 1) with the small image size and small placeholder; the body
     * listener's position is the constant 2.
     */
    private void populateSecondChildItemFields(WFMRecipeDO recipe, CollectionItemViewHolder itemHolder, int absolutePosition) {

        if (recipe.isFavorite) {
            itemHolder.secondFavoriteButton.setImageResource(R.drawable.recipe_fav_checked);
        } else {
            itemHolder.secondFavoriteButton.setImageResource(R.drawable.recipe_fav_icon_unchecked);
        }

        String ratingCount = String.valueOf(recipe.number_of_ratings);

        itemHolder.secondTitle.setText(recipe.title);
        itemHolder.secondRatingText.setText(ratingCount);
        itemHolder.secondRatingBar.setRating(recipe.weighted_rating);

        itemHolder.secondImage.setErrorImageResId(R.drawable.recipe_no_image_overlay_small);
        itemHolder.secondImage.setDefaultImageResId(R.drawable.recipe_no_image_overlay_small);

        List<WFMCloudinaryDO> cloudinaryList = recipe.cloudinary == null
                ? null : new ArrayList<WFMCloudinaryDO>(recipe.cloudinary);

        if (cloudinaryList != null && cloudinaryList.size() > 0) {
            int resizedHeight = mContext.getResources().getDimensionPixelSize(R.dimen.ImageHeight_collection_child);
            int resizedWidth = mContext.getResources().getDimensionPixelSize(R.dimen.ImageWidth_recipe_child);

            WFMCloudinaryDO cloudinaryImage = cloudinaryList.get(0);
            String url = cloudinaryImage.file;

            String resizedImageUrl = WFMCloudinaryClient.getInstance(mContext).
                    getResizedImageUrl(resizedHeight, resizedWidth, url);

            itemHolder.secondImage.setImageUrl(resizedImageUrl, mWfmVolleyImageLoader);
            itemHolder.secondOverlayText.setText(null);
            itemHolder.secondOverlayText.setVisibility(View.GONE);
            itemHolder.secondBottomBar.setVisibility(View.GONE);
        } else {
            itemHolder.secondImage.setImageUrl(null, mWfmVolleyImageLoader);
            itemHolder.secondOverlayText.setText(recipe.title);
            itemHolder.secondOverlayText.setVisibility(View.VISIBLE);
            itemHolder.secondBottomBar.setVisibility(View.VISIBLE);

            int imagePosition = absolutePosition % 6; //6 color array count
            int[] overlayColors = mContext.getResources().getIntArray(R.array.recipe_overlay_colors);
            itemHolder.secondImage.setBackgroundColor(overlayColors[imagePosition]);
        }

        itemHolder.secondItemView.setOnClickListener(new RecipeClickListener(recipe, 2));

        itemHolder.secondFavoriteButton.setOnClickListener(new RecipeClickListener(recipe, absolutePosition));
    }

    /**
     * Fills slot seven, the mirror of slot one: odd columns get the large image size and large
     * placeholder, even columns the small ones. Only getView calls it, and only for a full column
     * of seven.
     */
    private void populateSevenChildItemFields(WFMRecipeDO recipe, CollectionItemViewHolder itemHolder, int absolutePosition, int columnPosition) {

        if (recipe.isFavorite) {
            itemHolder.seventhFavoriteButton.setImageResource(R.drawable.recipe_fav_checked);
        } else {
            itemHolder.seventhFavoriteButton.setImageResource(R.drawable.recipe_fav_icon_unchecked);
        }

        String ratingCount = String.valueOf(recipe.number_of_ratings);

        itemHolder.seventhTitle.setText(recipe.title);
        itemHolder.seventhRatingText.setText(ratingCount);
        itemHolder.seventhRatingBar.setRating(recipe.weighted_rating);

        int resizedHeight;
        int resizedWidth;

        // The parity is the reverse of populateFirstChildItemFields, so a full column has exactly
        // one large tile: the first on even columns, the seventh on odd ones.
        if (columnPosition % 2 == 1) {
            itemHolder.seventhImage.setErrorImageResId(R.drawable.recipe_no_image_overlay);
            itemHolder.seventhImage.setDefaultImageResId(R.drawable.recipe_no_image_overlay);

            resizedHeight = mContext.getResources().getDimensionPixelSize(R.dimen.ImageHeight_collection);
            resizedWidth = mContext.getResources().getDimensionPixelSize(R.dimen.ImageWidth_recipe);
        } else {
            itemHolder.seventhImage.setErrorImageResId(R.drawable.recipe_no_image_overlay_small);
            itemHolder.seventhImage.setDefaultImageResId(R.drawable.recipe_no_image_overlay_small);
            resizedHeight = mContext.getResources().getDimensionPixelSize(R.dimen.ImageHeight_collection_child);
            resizedWidth = mContext.getResources().getDimensionPixelSize(R.dimen.ImageWidth_recipe_child);
        }

        List<WFMCloudinaryDO> cloudinaryList = recipe.cloudinary == null
                ? null : new ArrayList<WFMCloudinaryDO>(recipe.cloudinary);

        if (cloudinaryList != null && cloudinaryList.size() > 0) {

            WFMCloudinaryDO cloudinaryImage = cloudinaryList.get(0);
            String url = cloudinaryImage.file;

            String resizedImageUrl = WFMCloudinaryClient.getInstance(mContext).
                    getResizedImageUrl(resizedHeight, resizedWidth, url);

            itemHolder.seventhImage.setImageUrl(resizedImageUrl, mWfmVolleyImageLoader);
            itemHolder.seventhOverlayText.setText(null);
            itemHolder.seventhOverlayText.setVisibility(View.GONE);
            itemHolder.seventhBottomBar.setVisibility(View.GONE);
        } else {
            itemHolder.seventhImage.setImageUrl(null, mWfmVolleyImageLoader);
            itemHolder.seventhOverlayText.setText(recipe.title);
            itemHolder.seventhOverlayText.setVisibility(View.VISIBLE);
            itemHolder.seventhBottomBar.setVisibility(View.VISIBLE);

            int imagePosition = absolutePosition % 6; //6 color array count
            int[] overlayColors = mContext.getResources().getIntArray(R.array.recipe_overlay_colors);
            itemHolder.seventhImage.setBackgroundColor(overlayColors[imagePosition]);
        }

        // The body listener stores the constant 7 as its position.
        itemHolder.seventhItemView.setOnClickListener(new RecipeClickListener(recipe, 7));

        itemHolder.seventhFavoriteButton.setOnClickListener(new RecipeClickListener(recipe, absolutePosition));
    }

    /**
     * Fills slot six (column index 5), same shape as slot five; the body listener's position is
     * the constant 6.
     */
    private void populateSixthChildItemFields(WFMRecipeDO recipe, CollectionItemViewHolder itemHolder, int absolutePosition) {

        if (recipe.isFavorite) {
            itemHolder.sixthFavoriteButton.setImageResource(R.drawable.recipe_fav_checked);
        } else {
            itemHolder.sixthFavoriteButton.setImageResource(R.drawable.recipe_fav_icon_unchecked);
        }

        String ratingCount = String.valueOf(recipe.number_of_ratings);

        itemHolder.sixthTitle.setText(recipe.title);
        itemHolder.sixthRatingText.setText(ratingCount);
        itemHolder.sixthRatingBar.setRating(recipe.weighted_rating);

        itemHolder.sixthImage.setErrorImageResId(R.drawable.recipe_no_image_overlay_small);
        itemHolder.sixthImage.setDefaultImageResId(R.drawable.recipe_no_image_overlay_small);

        List<WFMCloudinaryDO> cloudinaryList = recipe.cloudinary == null
                ? null : new ArrayList<WFMCloudinaryDO>(recipe.cloudinary);

        if (cloudinaryList != null && cloudinaryList.size() > 0) {
            int resizedHeight = mContext.getResources().getDimensionPixelSize(R.dimen.ImageHeight_collection_child);
            int resizedWidth = mContext.getResources().getDimensionPixelSize(R.dimen.ImageWidth_recipe_child);

            WFMCloudinaryDO cloudinaryImage = cloudinaryList.get(0);
            String url = cloudinaryImage.file;

            String resizedImageUrl = WFMCloudinaryClient.getInstance(mContext).
                    getResizedImageUrl(resizedHeight, resizedWidth, url);

            itemHolder.sixthImage.setImageUrl(resizedImageUrl, mWfmVolleyImageLoader);
            itemHolder.sixthOverlayText.setText(null);
            itemHolder.sixthOverlayText.setVisibility(View.GONE);
            itemHolder.sixthBottomBar.setVisibility(View.GONE);
        } else {
            itemHolder.sixthImage.setImageUrl(null, mWfmVolleyImageLoader);
            itemHolder.sixthOverlayText.setText(recipe.title);
            itemHolder.sixthOverlayText.setVisibility(View.VISIBLE);
            itemHolder.sixthBottomBar.setVisibility(View.VISIBLE);

            int imagePosition = absolutePosition % 6; //6 color array count
            int[] overlayColors = mContext.getResources().getIntArray(R.array.recipe_overlay_colors);
            itemHolder.sixthImage.setBackgroundColor(overlayColors[imagePosition]);
        }

        itemHolder.sixthItemView.setOnClickListener(new RecipeClickListener(recipe, 6));

        itemHolder.sixthFavoriteButton.setOnClickListener(new RecipeClickListener(recipe, absolutePosition));
    }

    /**
     * Fills slot three (column index 2) with the small image size and small placeholder; the body
     * listener's position is the constant 3.
     */
    private void populateThirdChildItemFields(WFMRecipeDO recipe, CollectionItemViewHolder itemHolder, int absolutePosition) {

        if (recipe.isFavorite) {
            itemHolder.thirdFavoriteButton.setImageResource(R.drawable.recipe_fav_checked);
        } else {
            itemHolder.thirdFavoriteButton.setImageResource(R.drawable.recipe_fav_icon_unchecked);
        }

        String ratingCount = String.valueOf(recipe.number_of_ratings);

        itemHolder.thirdTitle.setText(recipe.title);
        itemHolder.thirdRatingText.setText(ratingCount);
        itemHolder.thirdRatingBar.setRating(recipe.weighted_rating);

        itemHolder.thirdImage.setErrorImageResId(R.drawable.recipe_no_image_overlay_small);
        itemHolder.thirdImage.setDefaultImageResId(R.drawable.recipe_no_image_overlay_small);

        List<WFMCloudinaryDO> cloudinaryList = recipe.cloudinary == null
                ? null : new ArrayList<WFMCloudinaryDO>(recipe.cloudinary);

        if (cloudinaryList != null && cloudinaryList.size() > 0) {
            int resizedHeight = mContext.getResources().getDimensionPixelSize(R.dimen.ImageHeight_collection_child);
            int resizedWidth = mContext.getResources().getDimensionPixelSize(R.dimen.ImageWidth_recipe_child);

            WFMCloudinaryDO cloudinaryImage = cloudinaryList.get(0);
            String url = cloudinaryImage.file;

            String resizedImageUrl = WFMCloudinaryClient.getInstance(mContext).
                    getResizedImageUrl(resizedHeight, resizedWidth, url);

            itemHolder.thirdImage.setImageUrl(resizedImageUrl, mWfmVolleyImageLoader);
            itemHolder.thirdOverlayText.setText(null);
            itemHolder.thirdOverlayText.setVisibility(View.GONE);
            itemHolder.thirdBottomBar.setVisibility(View.GONE);
        } else {
            itemHolder.thirdImage.setImageUrl(null, mWfmVolleyImageLoader);
            itemHolder.thirdOverlayText.setText(recipe.title);
            itemHolder.thirdOverlayText.setVisibility(View.VISIBLE);
            itemHolder.thirdBottomBar.setVisibility(View.VISIBLE);

            int imagePosition = absolutePosition % 6; //6 color array count
            int[] overlayColors = mContext.getResources().getIntArray(R.array.recipe_overlay_colors);
            itemHolder.thirdImage.setBackgroundColor(overlayColors[imagePosition]);
        }

        itemHolder.thirdItemView.setOnClickListener(new RecipeClickListener(recipe, 3));

        itemHolder.thirdFavoriteButton.setOnClickListener(new RecipeClickListener(recipe, absolutePosition));
    }

    /**
     * Flips one recipe's favorite flag in the shared list and swaps the button icon to match.
     * position must be an absolute recipe index, which every favorite-button listener carries, and
     * v must be an ImageView, which every favorite button in the holder is.
     */
    private void toggleFavIcon(View v, int position) {

        WFMRecipeDO recipe = getItem(position);
        boolean isFav = recipe.isFavorite;

        // The icon is picked from the old value, so a current favorite gets the unchecked icon and
        // a non-favorite gets the checked one; the flag is then inverted to match.
        if (isFav) {
            ((ImageView) v).setImageResource(R.drawable.recipe_fav_icon_unchecked);
        } else {
            ((ImageView) v).setImageResource(R.drawable.recipe_fav_checked);
        }

        // Writes through mCollectionRecipesList, the same element getItem returned, so the new
        // flag survives into later getView calls and later populate methods.
        mCollectionRecipesList.get(position).isFavorite = !isFav;
        // postInvalidate requests a redraw of the button and may be called from any thread.
        v.postInvalidate();
    }

    /**
     * Counts columns, not recipes: ceil(size / 7). Example: 15 recipes give 15 / 7 = 2.14, rounded
     * up to 3 columns, the last holding one recipe, while 14 give exactly 2. A null or empty list
     * gives 0.
     */
    @Override
    public int getCount() {
        int columnCount = 0;

        if (null != mCollectionRecipesList && mCollectionRecipesList.size() > 0) {

            // The float division is what lets ceil round up; integer division would truncate 15 /
            // 7 to 2 before ceil saw it.
            float size = (float) mCollectionRecipesList.size();
            columnCount = (int) Math.ceil(size / noOfItemsPerColumn);
        }
        return columnCount;
    }

    /**
     * Indexes the flat recipe list directly, not by column. It returns null for a null or empty
     * list, and an index past the end throws from List.get.
     */
    @Override
    public WFMRecipeDO getItem(int position) {
        WFMRecipeDO item = null;
        if (null != mCollectionRecipesList && mCollectionRecipesList.size() > 0) {
            item = mCollectionRecipesList.get(position);
        }

        return item;
    }

    /**
     * Every position reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Builds one column view per call, with a newly inflated layout and holder. Even columns use
     * collection_list_item and odd columns collection_list_item_flipview, which lines up with the
     * parity rules for the first and seventh tiles.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View collectionsLayout;
        if (position % 2 == 0) {
            collectionsLayout = View.inflate(mContext, R.layout.collection_list_item, null);
        } else {
            collectionsLayout = View.inflate(mContext, R.layout.collection_list_item_flipview, null);
        }

        // Reset to 7 before any index math below, so getListOfColumnItems and the absolute indexes
        // here all use seven slots per column.
        noOfItemsPerColumn = 7;

        // Collects eight views for each of the seven tiles. Each cast requires the layout id to
        // resolve to the declared ImageView, NetworkImageView, TextView or RatingBar, or it throws
        // ClassCastException.
        CollectionItemViewHolder itemViewHolder = new CollectionItemViewHolder();

        itemViewHolder.firstFavoriteButton = (ImageView) collectionsLayout.findViewById(R.id.recipeFirstFavoriteButton);
        itemViewHolder.firstImage = (NetworkImageView) collectionsLayout.findViewById(R.id.recipeImageFirstItemIV);
        itemViewHolder.firstRatingText = (TextView) collectionsLayout.findViewById(R.id.recipesItemRatingTextFirstItem);
        itemViewHolder.firstTitle = (TextView) collectionsLayout.findViewById(R.id.collectionsFirstItemTV);
        itemViewHolder.firstRatingBar = (RatingBar) collectionsLayout.findViewById(R.id.recipeRatingBarFirstItem);
        itemViewHolder.firstItemView = collectionsLayout.findViewById(R.id.recipeListViewFirstItem);
        itemViewHolder.firstOverlayText = (TextView) collectionsLayout.findViewById(R.id.tvRecipeNoFirstImageTextOverlay);
        itemViewHolder.firstBottomBar = collectionsLayout.findViewById(R.id.vBottomBarFirstItem);

        itemViewHolder.secondFavoriteButton = (ImageView) collectionsLayout.findViewById(R.id.recipeSecondFavoriteButton);
        itemViewHolder.secondImage = (NetworkImageView) collectionsLayout.findViewById(R.id.recipeImageSecondItemIV);
        itemViewHolder.secondRatingText = (TextView) collectionsLayout.findViewById(R.id.recipesItemRatingTextSecondItem);
        itemViewHolder.secondTitle = (TextView) collectionsLayout.findViewById(R.id.collectionsSecondItemTV);
        itemViewHolder.secondRatingBar = (RatingBar) collectionsLayout.findViewById(R.id.recipeRatingBarSecondItem);
        itemViewHolder.secondItemView = collectionsLayout.findViewById(R.id.recipeListViewSecondItem);
        itemViewHolder.secondOverlayText = (TextView) collectionsLayout.findViewById(R.id.tvRecipeNoSecondImageTextOverlay);
        itemViewHolder.secondBottomBar = collectionsLayout.findViewById(R.id.vBottomBarSecondItem);

        itemViewHolder.thirdFavoriteButton = (ImageView) collectionsLayout.findViewById(R.id.recipeThirdFavoriteButton);
        itemViewHolder.thirdImage = (NetworkImageView) collectionsLayout.findViewById(R.id.recipeImageThirdItemIV);
        itemViewHolder.thirdRatingText = (TextView) collectionsLayout.findViewById(R.id.recipesItemRatingTextThirdItem);
        itemViewHolder.thirdTitle = (TextView) collectionsLayout.findViewById(R.id.collectionsThirdItemTV);
        itemViewHolder.thirdRatingBar = (RatingBar) collectionsLayout.findViewById(R.id.recipeRatingBarThirdItem);
        itemViewHolder.thirdItemView = collectionsLayout.findViewById(R.id.recipeListViewThirdItem);
        itemViewHolder.thirdOverlayText = (TextView) collectionsLayout.findViewById(R.id.tvRecipeNoThirdImageTextOverlay);
        itemViewHolder.thirdBottomBar = collectionsLayout.findViewById(R.id.vBottomBarThirdItem);

        itemViewHolder.fourthFavoriteButton = (ImageView) collectionsLayout.findViewById(R.id.recipeFourthFavoriteButton);
        itemViewHolder.fourthImage = (NetworkImageView) collectionsLayout.findViewById(R.id.recipeImageFourthItemIV);
        itemViewHolder.fourthRatingText = (TextView) collectionsLayout.findViewById(R.id.recipesItemRatingTextFourthItem);
        itemViewHolder.fourthTitle = (TextView) collectionsLayout.findViewById(R.id.collectionsFourthItemTV);
        itemViewHolder.fourthRatingBar = (RatingBar) collectionsLayout.findViewById(R.id.recipeRatingBarFourthItem);
        itemViewHolder.fourthItemView = collectionsLayout.findViewById(R.id.recipeListViewFourthItem);
        itemViewHolder.fourthOverlayText = (TextView) collectionsLayout.findViewById(R.id.tvRecipeNoFourthImageTextOverlay);
        itemViewHolder.fourthBottomBar = collectionsLayout.findViewById(R.id.vBottomBarFourthItem);

        itemViewHolder.fifthFavoriteButton = (ImageView) collectionsLayout.findViewById(R.id.recipeFifthFavoriteButton);
        itemViewHolder.fifthImage = (NetworkImageView) collectionsLayout.findViewById(R.id.recipeImageFifthItemIV);
        itemViewHolder.fifthRatingText = (TextView) collectionsLayout.findViewById(R.id.recipesItemRatingTextFifthItem);
        itemViewHolder.fifthTitle = (TextView) collectionsLayout.findViewById(R.id.collectionsFifthItemTV);
        itemViewHolder.fifthRatingBar = (RatingBar) collectionsLayout.findViewById(R.id.recipeRatingBarFifthItem);
        itemViewHolder.fifthItemView = collectionsLayout.findViewById(R.id.recipeListViewFifthItem);
        itemViewHolder.fifthOverlayText = (TextView) collectionsLayout.findViewById(R.id.tvRecipeNoFifthImageTextOverlay);
        itemViewHolder.fifthBottomBar = collectionsLayout.findViewById(R.id.vBottomBarFifthItem);

        itemViewHolder.sixthFavoriteButton = (ImageView) collectionsLayout.findViewById(R.id.recipeSixthFavoriteButton);
        itemViewHolder.sixthImage = (NetworkImageView) collectionsLayout.findViewById(R.id.recipeImageSixthItemIV);
        itemViewHolder.sixthRatingText = (TextView) collectionsLayout.findViewById(R.id.recipesItemRatingTextSixthItem);
        itemViewHolder.sixthTitle = (TextView) collectionsLayout.findViewById(R.id.collectionsSixthItemTV);
        itemViewHolder.sixthRatingBar = (RatingBar) collectionsLayout.findViewById(R.id.recipeRatingBarSixthItem);
        itemViewHolder.sixthItemView = collectionsLayout.findViewById(R.id.recipeListViewSixthItem);
        itemViewHolder.sixthOverlayText = (TextView) collectionsLayout.findViewById(R.id.tvRecipeNoSixthImageTextOverlay);
        itemViewHolder.sixthBottomBar = collectionsLayout.findViewById(R.id.vBottomBarSixthItem);

        itemViewHolder.seventhFavoriteButton = (ImageView) collectionsLayout.findViewById(R.id.recipeSevenFavoriteButton);
        itemViewHolder.seventhImage = (NetworkImageView) collectionsLayout.findViewById(R.id.recipeImageSevenItemIV);
        itemViewHolder.seventhRatingText = (TextView) collectionsLayout.findViewById(R.id.recipesItemRatingTextSevenItem);
        itemViewHolder.seventhTitle = (TextView) collectionsLayout.findViewById(R.id.collectionsSevenItemTV);
        itemViewHolder.seventhRatingBar = (RatingBar) collectionsLayout.findViewById(R.id.recipeRatingBarSevenItem);
        itemViewHolder.seventhItemView = collectionsLayout.findViewById(R.id.recipeListViewSevenItem);
        itemViewHolder.seventhOverlayText = (TextView) collectionsLayout.findViewById(R.id.tvRecipeNoSevenImageTextOverlay);
        itemViewHolder.seventhBottomBar = collectionsLayout.findViewById(R.id.vBottomBarSevenItem);

        // The tag must be set before populateListItems, which reads the holder back from it.
        collectionsLayout.setTag(itemViewHolder);


        // A full column fills all seven slots directly; a shorter one goes through
        // populateListItems. Example: with 10 recipes, column 1 holds indexes 7..9, a size of 3,
        // so tiles four to seven are hidden.
        List<WFMRecipeDO> positionListOfColumns = getListOfColumnItems(position);
        if (positionListOfColumns.size() < 7) {
            populateListItems(positionListOfColumns.size(), collectionsLayout, position);
        } else {
            // Absolute index = column × 7 + slot, e.g. column 2's first tile is recipe 14 and its
            // seventh is recipe 20.
            populateFirstChildItemFields(positionListOfColumns.get(0), itemViewHolder, (position * noOfItemsPerColumn) + 0, position);
            populateSecondChildItemFields(positionListOfColumns.get(1), itemViewHolder, (position * noOfItemsPerColumn) + 1);
            populateThirdChildItemFields(positionListOfColumns.get(2), itemViewHolder, (position * noOfItemsPerColumn) + 2);
            populateFourthChildItemFields(positionListOfColumns.get(3), itemViewHolder, (position * noOfItemsPerColumn) + 3);
            populateFifthChildItemFields(positionListOfColumns.get(4), itemViewHolder, (position * noOfItemsPerColumn) + 4);
            populateSixthChildItemFields(positionListOfColumns.get(5), itemViewHolder, (position * noOfItemsPerColumn) + 5);
            populateSevenChildItemFields(positionListOfColumns.get(6), itemViewHolder, (position * noOfItemsPerColumn) + 6, position);
        }

        return collectionsLayout;
    }

    /**
     * Prompts sign-in through WFMRecipeUtils, with the context cast to WFMMainActivity; onClick
     * calls it when a signed-out user taps a favorite button.
     */
    public void showSignInFragment() {
        WFMRecipeUtils.confirmUserSignIn((WFMMainActivity) mContext, null);
    }

    /**
     * Field bag for one column's views, eight per tile for seven tiles. getView assigns every
     * field with findViewById, and the populate methods only read them.
     */
    static class CollectionItemViewHolder {

        /**
         * Per tile: favorite button, network image, rating count text, title, rating bar, the
         * whole tile view for body clicks, the title overlay for recipes without an image, and the
         * bottom bar that is removed when an image is present.
         */
        ImageView firstFavoriteButton;
        NetworkImageView firstImage;
        TextView firstRatingText;
        TextView firstTitle;
        RatingBar firstRatingBar;
        View firstItemView;
        TextView firstOverlayText;
        View firstBottomBar;

        ImageView secondFavoriteButton;
        NetworkImageView secondImage;
        TextView secondRatingText;
        TextView secondTitle;
        RatingBar secondRatingBar;
        View secondItemView;
        TextView secondOverlayText;
        View secondBottomBar;

        ImageView thirdFavoriteButton;
        NetworkImageView thirdImage;
        TextView thirdRatingText;
        TextView thirdTitle;
        RatingBar thirdRatingBar;
        View thirdItemView;
        TextView thirdOverlayText;
        View thirdBottomBar;

        ImageView fourthFavoriteButton;
        NetworkImageView fourthImage;
        TextView fourthRatingText;
        TextView fourthTitle;
        RatingBar fourthRatingBar;
        View fourthItemView;
        TextView fourthOverlayText;
        View fourthBottomBar;

        ImageView fifthFavoriteButton;
        NetworkImageView fifthImage;
        TextView fifthRatingText;
        TextView fifthTitle;
        RatingBar fifthRatingBar;
        View fifthItemView;
        TextView fifthOverlayText;
        View fifthBottomBar;

        ImageView sixthFavoriteButton;
        NetworkImageView sixthImage;
        TextView sixthRatingText;
        TextView sixthTitle;
        RatingBar sixthRatingBar;
        View sixthItemView;
        TextView sixthOverlayText;
        View sixthBottomBar;

        /**
         * Seventh tile views; they are filled only for a full column, and populateListItems hides
         * seventhItemView in every short column.
         */
        ImageView seventhFavoriteButton;
        NetworkImageView seventhImage;
        TextView seventhRatingText;
        TextView seventhTitle;
        RatingBar seventhRatingBar;
        View seventhItemView;
        TextView seventhOverlayText;
        View seventhBottomBar;
    }


}
