/*
 * Binds a list of recipes into list rows, one recipe per row on phones and three per row on
 * tablets. The three tablet slots are called base, first child and second child. getCount turns
 * the recipe count into a row count. getView inflates a row and caches its child views in a
 * FeaturedRecipeViewHolder stored as the row's tag. It then fills each slot through the populate
 * methods, which either load a resized Cloudinary photo through Volley or show a colored title
 * overlay. Taps on a slot go through a gesture detector that opens the recipe detail fragment, and
 * favorite buttons go to the sign-in check; both cast the context to WFMMainActivity.
 */
package com.landeza.wholefoodsmarket.application.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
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
import com.landeza.wholefoodsmarket.core.network.WFMVolleyImageLoader;
import com.landeza.wholefoodsmarket.core.utilities.WFMApptentiveEventManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that populates the featured recipes list.
 * 
 */
public class WFMFeaturedRecipesAdapter extends BaseAdapter {

	/**
	 * Used for resources, layout inflation and the activity casts, so it must be a WFMMainActivity
	 * whenever a tap or favorite click is handled.
	 */
	Context mContext;
	WFMRecipeDataManager mWfmRecipeDataManager;

	/**
	 * The caller's list is stored by reference, not copied, so row counts follow whatever the
	 * caller later puts in it.
	 */
	final List<WFMRecipeDO> mFeaturedRecipesList;
	private boolean isTablet = false;
	/**
	 * Recipes grouped into one adapter row: 3 on tablets and 1 on phones. getCount and
	 * getListOfColumnItems both divide the flat list by this value.
	 */
	private int noOfItemsPerColumn;
	private ImageLoader mWfmVolleyImageLoader;
	androidx.fragment.app.FragmentManager mChildFragmentManager;

	private WFMApptentiveEventManager mWFMApptentiveEventManager;

	public WFMFeaturedRecipesAdapter(Context mContext, List<WFMRecipeDO> featuredRecipesList, androidx.fragment.app.FragmentManager mChildFragmentManager) {
		this.mFeaturedRecipesList = featuredRecipesList;
		this.mContext = mContext;

		isTablet = mContext.getResources().getBoolean(R.bool.isTablet);
		// getCount may run before the first getView, so set the column size up front
		noOfItemsPerColumn = isTablet ? 3 : 1;
		// Shared Volley image loader, passed to every NetworkImageView.setImageUrl call below.
		mWfmVolleyImageLoader = WFMVolleyImageLoader.getImageLoader(mContext);
		mWfmRecipeDataManager = WFMRecipeDataManager.getInstance(mContext);
		this.mChildFragmentManager = mChildFragmentManager;
	}

	/**
	 * This method returns the list of recipes to be displayed in a single
	 * column.
	 * For a tablet, a column will contain a list of 3 items
	 * For a phone, a column will contain a list of 1 item
	 * 
	 * @param columnPos Position of the column.
	 * @return List of items to be displayed in that column.
	 */
	private List<WFMRecipeDO> getListOfColumnItems(int columnPos) {
		// The list is sized for a full row but can hold fewer items when the last row is short.
		List<WFMRecipeDO> columnItems = new ArrayList<WFMRecipeDO>(noOfItemsPerColumn);

		for (int i = 0; i < noOfItemsPerColumn; i++) {
			// Flat index of a slot: with 3 per row, row 2 maps to indexes 6, 7 and 8. With 7
			// recipes only index 6 exists, so the list returned has one item.
			int itemPos = noOfItemsPerColumn * columnPos + i;
			if (itemPos < mFeaturedRecipesList.size()) {
				columnItems.add(mFeaturedRecipesList.get(itemPos));
			}
		}
		return columnItems;
	}

	/**
	 * Shows the detail fragment under the tag "fragment_recipe_details" through WFMMainActivity,
	 * then marks the event section. The cast fails for any other context.
	 */
	private void launchRecipeDetails(String recipeId) {
		((WFMMainActivity) getContext()).showFrameInContentLayout(WFMRecipeDetailFragment.newInstance(recipeId), "fragment_recipe_details");
		mWFMApptentiveEventManager = WFMApptentiveEventManager.getInstance();
		mWFMApptentiveEventManager.setApptentiveSection("RecipeCollections");

	}

	/**
	 * Fills the base slot of a row, which is also the only slot on phones. itemPos is the recipe's
	 * flat index and is used only to pick the placeholder color.
	 */
	private void populateBaseListItemFields(WFMRecipeDO recipeDO, FeaturedRecipeViewHolder holderView, int itemPos) {
		String reviewCount = String.valueOf(recipeDO.number_of_ratings);
		holderView.title.setText(recipeDO.title);
		holderView.ratingCount.setText(reviewCount);
		holderView.ratingBar.setRating(recipeDO.weighted_rating);
		holderView.favoriteButton.setChecked(recipeDO.isFavorite);

		holderView.image.setErrorImageResId(R.drawable.recipe_no_image_overlay);
		holderView.image.setDefaultImageResId(R.drawable.recipe_no_image_overlay);
		// A null cloudinary list is treated the same as an empty one: both lead to the no-photo
		// branch.
		List<WFMCloudinaryDO> photoList = recipeDO.cloudinary == null
				? null : new ArrayList<WFMCloudinaryDO>(recipeDO.cloudinary);
		if (photoList != null && photoList.size() > 0) {
			int height = mContext.getResources().getDimensionPixelSize(R.dimen.ImageHeight_recipe);
			int width = mContext.getResources().getDimensionPixelSize(R.dimen.ImageWidth_recipe);
			// Only the first photo is used, resized to the base slot's dimension resources.
			String cloudinaryUrl = WFMCloudinaryClient.getInstance(mContext).getResizedImageUrl(height, width, photoList.get(0).file);
			holderView.image.setImageUrl(cloudinaryUrl, mWfmVolleyImageLoader);
			// set text to null on top of image view
			holderView.noImageOverlay.setText(null);
			holderView.noImageOverlay.setVisibility(View.GONE);
			holderView.bottomBar.setVisibility(View.GONE);
		} else {
			// A null URL drops any photo URL the recycled view held before, so the default
			// placeholder drawable shows.
			holderView.image.setImageUrl(null, mWfmVolleyImageLoader);
			holderView.noImageOverlay.setText(recipeDO.title);
			holderView.noImageOverlay.setVisibility(View.VISIBLE);
			holderView.bottomBar.setVisibility(View.VISIBLE);
			// Pick a background from the overlay colors based on the item position
			int placeholderColorItemPos = itemPos % 6;
			int[] colors = mContext.getResources().getIntArray(R.array.recipe_overlay_colors);
			// The index wraps every six items, e.g. flat index 7 uses colors[1]. The
			// recipe_overlay_colors array must hold at least six entries.
			holderView.image.setBackgroundColor(colors[placeholderColorItemPos]);
		}

		// A new touch listener is attached on each bind, so a recycled view always opens the
		// recipe it currently shows.
		holderView.listView.setOnTouchListener(new RecipeTouchListener(recipeDO.id));

		populateCheckChangedListener(holderView.favoriteButton, itemPos);
	}

	/**
	 * Every click goes to showSignFragment; the button's checked state and pos are not read here.
	 */
	private void populateCheckChangedListener(CheckBox favoriteButton, final int pos) {
		if (favoriteButton != null) {
			favoriteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showSignFragment();
				}
			});
		}
	}

	/**
	 * Same steps as the base slot, but for the first child views, using the smaller child image
	 * dimensions and the small placeholder drawable.
	 */
	private void populateFirstChildItemFields(WFMRecipeDO recipeDO, FeaturedRecipeViewHolder holderView, int itemPos) {
		String reviewCount = String.valueOf(recipeDO.number_of_ratings);
		holderView.firstChildTitle.setText(recipeDO.title);
		holderView.firstChildRatingCount.setText(reviewCount);
		holderView.firstChildRatingBar.setRating(recipeDO.weighted_rating);
		holderView.firstChildFavoriteButton.setChecked(recipeDO.isFavorite);

		holderView.firstChildImage.setErrorImageResId(R.drawable.recipe_no_image_overlay_small);
		holderView.firstChildImage.setDefaultImageResId(R.drawable.recipe_no_image_overlay_small);
		List<WFMCloudinaryDO> photoList = recipeDO.cloudinary == null
				? null : new ArrayList<WFMCloudinaryDO>(recipeDO.cloudinary);

		if (photoList != null && photoList.size() > 0) {
			int height = mContext.getResources().getDimensionPixelSize(R.dimen.ImageHeight_recipe_child);
			int width = mContext.getResources().getDimensionPixelSize(R.dimen.ImageWidth_recipe_child);
			String cloudinaryUrl = WFMCloudinaryClient.getInstance(mContext).getResizedImageUrl(height, width, photoList.get(0).file);
			holderView.firstChildImage.setImageUrl(cloudinaryUrl, mWfmVolleyImageLoader);
			// set text to null on top of image view
			holderView.firstChildNoImageOverlay.setText(null);
			holderView.firstChildNoImageOverlay.setVisibility(View.GONE);
			holderView.firstChildBottomBar.setVisibility(View.GONE);
		} else {
			holderView.firstChildImage.setImageUrl(null, mWfmVolleyImageLoader);
			holderView.firstChildNoImageOverlay.setText(recipeDO.title);
			holderView.firstChildNoImageOverlay.setVisibility(View.VISIBLE);
			holderView.firstChildBottomBar.setVisibility(View.VISIBLE);
			// Pick a background from the overlay colors based on the item position
			int placeholderColorItemPos = itemPos % 6;
			int[] colors = mContext.getResources().getIntArray(R.array.recipe_overlay_colors);
			holderView.firstChildImage.setBackgroundColor(colors[placeholderColorItemPos]);
		}

		holderView.firstChildListView.setOnTouchListener(new RecipeTouchListener(recipeDO.id));

		populateCheckChangedListener(holderView.firstChildFavoriteButton, itemPos);

	}

	/**
	 * This method populates the fields in the list items of the tablets.
	 * Also, sets the onclick listener of the items.
	 * 
	 * @param itemCount The number of items in the column to be displayed.
	 * @param row Row view of the effective column.
	 * @param columnPos The index of the column
	 */
	private void populateListItemsForTablets(int itemCount, View row, int columnPos) {
		FeaturedRecipeViewHolder holderView = (FeaturedRecipeViewHolder) row.getTag();

		// Recomputed here from columnPos; itemCount is expected to match its size.
		List<WFMRecipeDO> listOfColumnItems = getListOfColumnItems(columnPos);

		// Two items: the second child slot is hidden and the base and first child slots are
		// filled. The flat indexes are columnPos*3 and columnPos*3+1.
		if (itemCount == 2) {
			if (listOfColumnItems != null && listOfColumnItems.size() >= 2) {
				holderView.secondChildColumn.setVisibility(View.INVISIBLE);

				populateBaseListItemFields(listOfColumnItems.get(0), holderView, columnPos * 3 + 0);
				populateFirstChildItemFields(listOfColumnItems.get(1), holderView, columnPos * 3 + 1);
			}

		} else if (itemCount == 1) {
			// One item: both the second column and the second child column are hidden, leaving
			// only the base slot visible.
			holderView.secondColumn.setVisibility(View.INVISIBLE);
			holderView.secondChildColumn.setVisibility(View.INVISIBLE);

			// With zero items neither branch fills anything, and the row keeps whatever it showed
			// before.
			if (listOfColumnItems != null && listOfColumnItems.size() > 0) {
				populateBaseListItemFields(listOfColumnItems.get(0), holderView, columnPos * 3 + 0);
			}
		}
	}

	/**
	 * Fills the third tablet slot in the same way as the first child, using the second child
	 * views.
	 */
	private void populateSecondChildItemFields(WFMRecipeDO recipeDO, FeaturedRecipeViewHolder holderView, int itemPos) {

		String reviewCount;
		String title;
		float rating;
		title = recipeDO.title;
		reviewCount = String.valueOf(recipeDO.number_of_ratings);
		rating = recipeDO.weighted_rating;

		holderView.secondChildTitle.setText(title);
		holderView.secondChildRatingCount.setText(reviewCount);
		holderView.secondChildRatingBar.setRating(rating);
		holderView.secondChildFavoriteButton.setChecked(recipeDO.isFavorite);

		holderView.secondChildImage.setErrorImageResId(R.drawable.recipe_no_image_overlay_small);
		holderView.secondChildImage.setDefaultImageResId(R.drawable.recipe_no_image_overlay_small);
		List<WFMCloudinaryDO> photoList = recipeDO.cloudinary == null
				? null : new ArrayList<WFMCloudinaryDO>(recipeDO.cloudinary);

		if (photoList != null && photoList.size() > 0) {
			int height = mContext.getResources().getDimensionPixelSize(R.dimen.ImageHeight_recipe_child);
			int width = mContext.getResources().getDimensionPixelSize(R.dimen.ImageWidth_recipe_child);
			String cloudinaryUrl = WFMCloudinaryClient.getInstance(mContext).getResizedImageUrl(height, width, photoList.get(0).file);
			holderView.secondChildImage.setImageUrl(cloudinaryUrl, mWfmVolleyImageLoader);
			// set text to null on top of image view
			holderView.secondChildNoImageOverlay.setText(null);
			holderView.secondChildNoImageOverlay.setVisibility(View.GONE);
			holderView.secondChildBottomBar.setVisibility(View.GONE);
		} else {
			holderView.secondChildImage.setImageUrl(null, mWfmVolleyImageLoader);
			holderView.secondChildNoImageOverlay.setText(recipeDO.title);
			holderView.secondChildNoImageOverlay.setVisibility(View.VISIBLE);
			holderView.secondChildBottomBar.setVisibility(View.VISIBLE);
			// Pick a background from the overlay colors based on the item position
			int placeholderColorItemPos = itemPos % 6;
			int[] colors = mContext.getResources().getIntArray(R.array.recipe_overlay_colors);
			holderView.secondChildImage.setBackgroundColor(colors[placeholderColorItemPos]);
		}

		holderView.secondChildListView.setOnTouchListener(new RecipeTouchListener(recipeDO.id));

		populateCheckChangedListener(holderView.secondChildFavoriteButton, itemPos);
	}

	/**
	 * Loads the photo in the imageview from the WFMRecipeDO object.
	 * 
	 * @param recipeDO
	 * @param recipeIV
	 */
	private void setPhotoForListItems(WFMRecipeDO recipeDO, NetworkImageView recipeIV) {
		// Unlike the populate methods, this has no fallback branch: with no photos it leaves the
		// view's current URL unchanged, and the no-image drawable stays as the default.
		recipeIV.setErrorImageResId(R.drawable.no_image_available);
		recipeIV.setDefaultImageResId(R.drawable.no_image_available);
		List<WFMCloudinaryDO> photoList = recipeDO.cloudinary == null
				? null : new ArrayList<WFMCloudinaryDO>(recipeDO.cloudinary);
		if (photoList != null && photoList.size() > 0) {
			String cloudinaryUrl;
			int height = mContext.getResources().getDimensionPixelSize(R.dimen.ImageHeight_recipe);
			int width = mContext.getResources().getDimensionPixelSize(R.dimen.ImageWidth_recipe);

			cloudinaryUrl = WFMCloudinaryClient.getInstance(mContext).getResizedImageUrl(height, width, photoList.get(0).file);
			recipeIV.setImageUrl(cloudinaryUrl, mWfmVolleyImageLoader);
		}
	}

	/**
	 * Hands the activity and the child fragment manager to WFMRecipeUtils.confirmUserSignIn. The
	 * context cast has the same WFMMainActivity requirement as launchRecipeDetails.
	 */
	final void showSignFragment() {
		WFMRecipeUtils.confirmUserSignIn((WFMMainActivity) mContext, mChildFragmentManager);
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public int getCount() {
		int rowCount = 0;
		if (mFeaturedRecipesList != null && !mFeaturedRecipesList.isEmpty()) {
			float count = mFeaturedRecipesList.size();
			float recipesPerRow = noOfItemsPerColumn;
			// The float division rounded up gives the number of rows: 7 recipes on a tablet is 7/3
			// = 2.33, so 3 rows. On a phone it is 7 rows.
			float rows = 1.0f * count / recipesPerRow;
			float roundedUpRows = (float) Math.ceil(rows);
			rowCount = (int) roundedUpRows;

		}
		return rowCount;
	}

	@Override
	public WFMRecipeDO getItem(int position) {
		WFMRecipeDO recipeDO = null;
		if (mFeaturedRecipesList != null && !mFeaturedRecipesList.isEmpty()) {
			// position is used directly as an index into the flat recipe list, not as a row index.
			// A null or empty list gives null.
			recipeDO = mFeaturedRecipesList.get(position);
		}
		return recipeDO;
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for every position; hasStableIds returning false tells the list not to rely on
		// these ids.
		return 0;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {

		// A row is inflated and its holder built only when no recycled row is offered. Recycled
		// rows reuse the holder stored in their tag.
		if (row == null) {
			row = View.inflate(getContext(), R.layout.featured_recipe_list_item, null);
			FeaturedRecipeViewHolder holder = null;
			// Tablets look up all three slots plus the two column containers. secondChildColumn
			// and secondChildListView come from the same view id.
			if (isTablet) {
				noOfItemsPerColumn = 3;
				holder = new FeaturedRecipeViewHolder();
				holder.favoriteButton = (CheckBox) row.findViewById(R.id.recipe_favorite_button);
				holder.image = (NetworkImageView) row.findViewById(R.id.recipesListItemIV);
				holder.ratingCount = (TextView) row.findViewById(R.id.recipesItemRatingText);
				holder.title = (TextView) row.findViewById(R.id.recipesListItemTV);
				holder.ratingBar = (RatingBar) row.findViewById(R.id.recipeRatingBar);
				holder.listView = row.findViewById(R.id.recipeListView);
				holder.noImageOverlay = (TextView) row.findViewById(R.id.tvRecipeNoImageTextOverlay);
				holder.bottomBar = row.findViewById(R.id.vBottomBar);
				holder.firstChildFavoriteButton = (CheckBox) row.findViewById(R.id.recipe_favorite_first_child_button);
				holder.firstChildImage = (NetworkImageView) row.findViewById(R.id.recipesFirstChildIV);
				holder.firstChildRatingCount = (TextView) row.findViewById(R.id.recipesItemRatingTextFirstChild);
				holder.firstChildTitle = (TextView) row.findViewById(R.id.recipesFirstChildTV);
				holder.firstChildRatingBar = (RatingBar) row.findViewById(R.id.recipeRatingBarFirstChild);
				holder.firstChildListView = row.findViewById(R.id.recipeListViewFirstChild);
				holder.firstChildNoImageOverlay = (TextView) row.findViewById(R.id.tvRecipeNoImageTextOverlayFirstChild);
				holder.firstChildBottomBar = row.findViewById(R.id.vBottomBarFirstChild);

				holder.secondChildFavoriteButton = (CheckBox) row.findViewById(R.id.recipe_favorite_second_child_button);
				holder.secondChildImage = (NetworkImageView) row.findViewById(R.id.recipesSecondChildIV);
				holder.secondChildRatingCount = (TextView) row.findViewById(R.id.recipesItemRatingTextSecondChild);
				holder.secondChildTitle = (TextView) row.findViewById(R.id.recipesSecondChildTV);
				holder.secondChildRatingBar = (RatingBar) row.findViewById(R.id.recipeRatingBarSecondChild);
				holder.secondChildColumn = (LinearLayout) row.findViewById(R.id.recipeListViewSecondChild);
				holder.secondColumn = (LinearLayout) row.findViewById(R.id.recipeListViewSecond);
				holder.secondChildListView = row.findViewById(R.id.recipeListViewSecondChild);
				holder.secondChildNoImageOverlay = (TextView) row.findViewById(R.id.tvRecipeNoImageTextOverlaySecondChild);
				holder.secondChildBottomBar = row.findViewById(R.id.vBottomBarSecondChild);
				row.setTag(holder);

			} else {
				// Phones look up only the base slot, so the child and column fields of the holder
				// stay null and must not be used on this path.
				noOfItemsPerColumn = 1;
				holder = new FeaturedRecipeViewHolder();
				holder.favoriteButton = (CheckBox) row.findViewById(R.id.recipe_favorite_button);
				holder.image = (NetworkImageView) row.findViewById(R.id.recipesListItemIV);
				holder.ratingCount = (TextView) row.findViewById(R.id.recipesItemRatingText);
				holder.title = (TextView) row.findViewById(R.id.recipesListItemTV);
				holder.ratingBar = (RatingBar) row.findViewById(R.id.recipeRatingBar);
				holder.listView = row.findViewById(R.id.recipeListView);
				holder.noImageOverlay = (TextView) row.findViewById(R.id.tvRecipeNoImageTextOverlay);
				holder.bottomBar = row.findViewById(R.id.vBottomBar);
				row.setTag(holder);
			}
		}
		FeaturedRecipeViewHolder holderView = (FeaturedRecipeViewHolder) row.getTag();
		if (isTablet) {
			// A recycled row may have had columns hidden by an earlier short last row, so both are
			// made visible before it is filled again.
			holderView.secondColumn.setVisibility(View.VISIBLE);
			holderView.secondChildColumn.setVisibility(View.VISIBLE);
			List<WFMRecipeDO> listOfColumnItems = getListOfColumnItems(position);

			// Only the last row can have fewer than 3 recipes. It is handed to
			// populateListItemsForTablets, which hides the unused slots.
			if (listOfColumnItems.size() < 3) {
				populateListItemsForTablets(listOfColumnItems.size(), row, position);
			} else {
				// Full row: the slots get flat indexes position*3 through position*3+2. For
				// example, row 1 uses 3, 4 and 5, which also picks colors[3] to colors[5].
				populateBaseListItemFields(listOfColumnItems.get(0), holderView, position * 3 + 0);
				populateFirstChildItemFields(listOfColumnItems.get(1), holderView, position * 3 + 1);
				populateSecondChildItemFields(listOfColumnItems.get(2), holderView, position * 3 + 2);
			}

		} else {
			// On phones a row and a recipe share the same index, because noOfItemsPerColumn is 1.
			WFMRecipeDO recipeDO = mFeaturedRecipesList.get(position);
			populateBaseListItemFields(recipeDO, holderView, position);
			populateCheckChangedListener(holderView.favoriteButton, position);
		}

		return row;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Caches the child views of one row so rebinding skips findViewById. Field groups map to the
	 * base, first child and second child slots.
	 */
	static class FeaturedRecipeViewHolder {
		CheckBox favoriteButton;
		NetworkImageView image;
		TextView ratingCount;
		RatingBar ratingBar;
		TextView title;
		View listView;
		TextView noImageOverlay;
		View bottomBar;

		CheckBox firstChildFavoriteButton;
		NetworkImageView firstChildImage;
		TextView firstChildRatingCount;
		RatingBar firstChildRatingBar;
		TextView firstChildTitle;
		View firstChildListView;
		TextView firstChildNoImageOverlay;
		View firstChildBottomBar;

		CheckBox secondChildFavoriteButton;
		NetworkImageView secondChildImage;
		TextView secondChildRatingCount;
		RatingBar secondChildRatingBar;
		TextView secondChildTitle;
		View secondChildListView;
		TextView secondChildNoImageOverlay;
		View secondChildBottomBar;
		/**
		 * Tablet-only containers that populateListItemsForTablets hides for short rows and getView
		 * makes visible again.
		 */
		LinearLayout secondColumn;
		LinearLayout secondChildColumn;
	}

	/*
	 * Deligate tap listener class that handles tap on the recipe list item
	 */
	private class RecipeTapListener extends GestureDetector.SimpleOnGestureListener {
		private String recipeId;

		public RecipeTapListener(String recipeId) {
			this.recipeId = recipeId;
		}

		/**
		 * Returning true on down tells GestureDetector to keep tracking the gesture; without it,
		 * later tap callbacks would not arrive.
		 */
		@Override
		public boolean onDown(MotionEvent event) {
			return true;
		}

		/**
		 * Fires only once the detector has ruled out a double tap, so the detail screen opens on a
		 * confirmed single tap.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			launchRecipeDetails(recipeId);
			return true;
		}
	}

	/**
	 * Plain pass-through subclass binding a RecipeTapListener to GestureDetector.
	 */
	private class RecipeGestureDetector extends GestureDetector {
		public RecipeGestureDetector(Context context, RecipeTapListener listener) {
			super(context, listener);
		}
	}

	private class RecipeTouchListener implements View.OnTouchListener {
		private RecipeGestureDetector gestureDetector;
		private RecipeTapListener tapListener;

		/**
		 * Each listener owns its own detector and tap listener, so gesture state is never shared
		 * between list items.
		 */
		public RecipeTouchListener(String recipeId) {
			tapListener = new RecipeTapListener(recipeId);
			gestureDetector = new RecipeGestureDetector(getContext(), tapListener);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The detector's result is returned as the touch result, so the view only consumes the
			// events the detector handles.
			return gestureDetector.onTouchEvent(event);
		}
	}

}
