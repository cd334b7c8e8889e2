package com.landeza.wholefoodsmarket.application.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainUtil;
import com.landeza.wholefoodsmarket.application.activities.WFMMainActivity;
import com.landeza.wholefoodsmarket.application.cloudinary.WFMCloudinaryClient;
import com.landeza.wholefoodsmarket.application.datamanager.WFMRecipeDataManager;
import com.landeza.wholefoodsmarket.application.datamodel.WFMContentItemDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMContentPodItemDO;
import com.landeza.wholefoodsmarket.application.fragments.WFMSignInFragment;
import com.landeza.wholefoodsmarket.core.network.WFMVolleyImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The Content adapter is used to display content pods. It supports
 * featured(multiple columns) as well as single column listing.
 * 
 */
public class WFMBrandedContentAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Holds the views of one row. On tablets the base, first child and second child fields are all
	 * filled; on phones only the base fields are set and the child fields stay null.
	 */
	static class ViewHolder {
		
		// elements common for all layouts
		TextView title;
		TextView subTitle;
		View itemView;
		CheckBox favoriteButton;
		RatingBar ratingBar;
		TextView ratingText;
        TextView noImageOverlay;
        LinearLayout ratingBarView;
		NetworkImageView image;
		View bottomBar;

		// elements for layout to render 2 child column and 1 parent column
		TextView secondChildTitle;
		TextView secondChildSubTitle;
		View secondChildItemView;
		CheckBox secondChildFavoriteButton;
		RatingBar secondChildRatingBar;
        LinearLayout secondChildRatingView;
		TextView secondChildRatingText;
		NetworkImageView secondChildImage;
		LinearLayout secondChildListView;
        LinearLayout secondColumnView;
		TextView secondChildNoImageOverlay;
		View secondChildBottomBar;

		// elements for layout to render 1 child column and 1 parent column
		TextView firstChildTitle;
		TextView firstChildSubTitle;
		View firstChildItemView;
		NetworkImageView firstChildImage;
		RatingBar firstChildRatingBar;
        LinearLayout firstChildRatingView;
		TextView firstChildRatingText;
		TextView firstChildNoImageOverlay;
		View firstChildBottomBar;
		CheckBox firstChildFavoriteButton;
	}

	private boolean isTablet = false;
	private WFMContentItemDO mContentItemDO;
	private WFMContentPodItemDO[] mPodsList;
	private int noOfItemsPerColumn;
	private ImageLoader mWfmVolleyImageLoader;
	private WFMRecipeDataManager mWfmRecipeDataManager;

	/**
	 * Instantiates a new branded content adapter.
	 * 
	 * @param context
	 *            the context
	 * @param recipeDetailObj
	 *            the content item holding the pods
	 */
	public WFMBrandedContentAdapter(Context context, WFMContentItemDO recipeDetailObj) {
		
		if(recipeDetailObj != null){
			mContentItemDO = recipeDetailObj;
			// Copies the pods into an array once, so later changes to recipeDetailObj.pods do not
			// reach the adapter. If recipeDetailObj is null, mPodsList stays null and getCount
			// returns 0.
			mPodsList = new WFMContentPodItemDO[recipeDetailObj.pods.size()];
			recipeDetailObj.pods.toArray(mPodsList);
		}
		
		mContext = context;
		
		isTablet = mContext.getResources().getBoolean(R.bool.isTablet);

		// noOfItemsPerColumn is the number of pods that share one adapter row. getCount,
		// getListOfColumnItems and the tablet position math all divide or multiply by it.
		if (isTablet == true) {
			/*
			 * Items per column is 3 for Tablet. This is the gap size that will
			 * be used to jump around
			 */
			noOfItemsPerColumn = 3;
		} else {
			/*
			 * We will have one item per column. This will get converted into
			 * one column layout
			 */
			noOfItemsPerColumn = 1;
		}

		mWfmVolleyImageLoader = WFMVolleyImageLoader.getImageLoader(context);
		mWfmRecipeDataManager = WFMRecipeDataManager.getInstance(context);

	}

	/**
	 * Gets up to noOfItemsPerColumn items that belong to the given row.
	 * 
	 * @param position
	 *            the position
	 * @return List of items
	 */
	
	final List<WFMContentPodItemDO> getListOfColumnItems(final int position) {
		
		List<WFMContentPodItemDO> itemList = new ArrayList<WFMContentPodItemDO>(noOfItemsPerColumn);
		
		for (int index = 0; index < noOfItemsPerColumn; index ++) {
			
			// Maps a row and slot to a pod index. With 3 per column, row 2 slot 1 gives 2*3+1 = 7.
			// Indexes past the end are skipped, so the last row can return 1 or 2 items instead of
			// 3.
			int collectionIndex = (position * noOfItemsPerColumn) + index;
			
			if (collectionIndex < mPodsList.length) {
				itemList.add(mPodsList[collectionIndex]);
			}
		}
		
		return itemList;
	}

	/**
	 * Populate base list item fields. This is common for all the layouts
	 * elements(parent)
	 * 
	 * @param contentItem
	 *            the content item
	 * @param viewHolder
	 *            the view holder
	 * @param position
	 *            the position
	 */
	private void populateBaseListItemFields(WFMContentPodItemDO contentItem, ViewHolder viewHolder,
			int position) {

		viewHolder.title.setText(contentItem.title);
        // A recycled view may still show state from another pod, so every field is reset on each
        // bind rather than only set when present.
        viewHolder.favoriteButton.setVisibility(View.GONE);
        viewHolder.ratingBarView.setVisibility(View.GONE);

        viewHolder.subTitle.setVisibility(View.VISIBLE);
        viewHolder.subTitle.setText(contentItem.sub_title);
        viewHolder.image.setErrorImageResId(R.drawable.recipe_no_image_overlay);
        viewHolder.image.setDefaultImageResId(R.drawable.recipe_no_image_overlay);

		// The check is on base_url, but the resized URL is built from contentItem.file.
		if (!TextUtils.isEmpty(contentItem.base_url)) {
			// An image exists, so load it and hide the overlay.
			int imageHeight = mContext.getResources().getDimensionPixelSize(
					R.dimen.ImageHeight_collection_recipe);
			int imageWidth = mContext.getResources().getDimensionPixelSize(
					R.dimen.ImageWidth_recipe);
			String imageUrl = WFMCloudinaryClient.getInstance(mContext).getResizedImageUrl(
					imageHeight, imageWidth, contentItem.file);
			viewHolder.image.setImageUrl(imageUrl, mWfmVolleyImageLoader);
			viewHolder.noImageOverlay.setText(null);
			viewHolder.noImageOverlay.setVisibility(View.GONE);
			viewHolder.bottomBar.setVisibility(View.GONE);
		} else {
			viewHolder.image.setImageUrl(null, mWfmVolleyImageLoader);
			viewHolder.noImageOverlay.setText(contentItem.title);
			viewHolder.noImageOverlay.setVisibility(View.VISIBLE);
			viewHolder.bottomBar.setVisibility(View.VISIBLE);
			// Picks one of the overlay colors by position, cycling every 6. For example, position
			// 7 uses colors[1]. This assumes recipe_overlay_colors has at least 6 entries.
			int numberPosition = position % 6;
			int[] colors = mContext.getResources().getIntArray(R.array.recipe_overlay_colors);
			viewHolder.image.setBackgroundColor(colors[numberPosition]);
		}
		// A new touch listener is attached on each bind, so a recycled view always opens the pod
		// it currently shows.
		viewHolder.itemView.setOnTouchListener(new PodTouchListener(contentItem));
	}

	/**
	 * Sets the favorite button's checked-change listener for the row at the
	 * given position.
	 * 
	 * @param position
	 *            the position
	 * @param favoriteBtn
	 *            the favorite btn
	 * @param state
	 *            the column of the item within the row (unused)
	 */
	private void populateCheckChangedListener(int position, CheckBox favoriteBtn, int state) {
		// Phone rows never look up the child favorite buttons, so a null button is skipped here.
		if (favoriteBtn != null) {
			favoriteBtn.setOnCheckedChangeListener(new FavoriteCheckedChangeListener(this,position));
		}
	}

	/**
	 * Populate first child item fields. This will populate the first child
	 * view(if any).
	 * 
	 * @param contentItem
	 *            the content item
	 * @param viewHolder
	 *            the view holder
	 * @param position
	 *            the position
	 */
	private void populateFirstChildItemFields(WFMContentPodItemDO contentItem, ViewHolder viewHolder, 
			final int position) {
		viewHolder.firstChildTitle.setText(contentItem.title);
        viewHolder.firstChildFavoriteButton.setVisibility(View.GONE);
        viewHolder.firstChildRatingView.setVisibility(View.GONE);
        viewHolder.firstChildSubTitle.setVisibility(View.VISIBLE);
        viewHolder.firstChildSubTitle.setText(contentItem.sub_title);
        viewHolder.firstChildImage.setErrorImageResId(R.drawable.recipe_no_image_overlay_small);
        viewHolder.firstChildImage.setDefaultImageResId(R.drawable.recipe_no_image_overlay_small);
        
		if (!TextUtils.isEmpty(contentItem.base_url)) {
			// An image exists, so load it and hide the overlay.
			int imageHeight = mContext.getResources().getDimensionPixelSize(
					R.dimen.ImageHeight_recipe_child);
			int imageWidth = mContext.getResources().getDimensionPixelSize(
					R.dimen.ImageWidth_recipe_child);
			String imageUrl = WFMCloudinaryClient.getInstance(mContext).getResizedImageUrl(
					imageHeight, imageWidth, contentItem.file);
			viewHolder.firstChildImage.setImageUrl(imageUrl, mWfmVolleyImageLoader);
			viewHolder.firstChildNoImageOverlay.setText(null);
			viewHolder.firstChildNoImageOverlay.setVisibility(View.GONE);
			viewHolder.firstChildBottomBar.setVisibility(View.GONE);

		} else {
			viewHolder.firstChildImage.setImageUrl(null, mWfmVolleyImageLoader);
			viewHolder.firstChildNoImageOverlay.setText(contentItem.title);
			viewHolder.firstChildNoImageOverlay.setVisibility(View.VISIBLE);
			viewHolder.firstChildBottomBar.setVisibility(View.VISIBLE);
			int numberPosition = position % 6;

			int[] colors = mContext.getResources().getIntArray(R.array.recipe_overlay_colors);
			viewHolder.firstChildImage.setBackgroundColor(colors[numberPosition]);
		}
		
		viewHolder.firstChildItemView.setOnTouchListener(new PodTouchListener(contentItem));
	}

	/**
	 * Populate list items for tablet rows that hold fewer than three items.
	 * Views for the missing children are hidden.
	 * 
	 * @param itemsPerColumnForFeaturedContent
	 *            the items per column for featured content
	 * @param itemView
	 *            the item view
	 * @param position
	 *            the position
	 */
	private void populateListItemsForTablets(int itemsPerColumnForFeaturedContent, View itemView,
			int position) {

		// recipeList is taken again for the same row, so both branches work on the same items that
		// getView saw.
		ViewHolder viewHolder = (ViewHolder) itemView.getTag();
		List<WFMContentPodItemDO> recipeList = getListOfColumnItems(position);

		if (itemsPerColumnForFeaturedContent == 2) {
			if (recipeList != null && recipeList.size() >= 2) {
				// Featured content layout
				viewHolder.secondColumnView.setVisibility(View.VISIBLE);
				viewHolder.secondChildListView.setVisibility(View.INVISIBLE);
				populateBaseListItemFields(recipeList.get(0), viewHolder, position);
				populateFirstChildItemFields(recipeList.get(1), viewHolder, position);
			}
		} else if (itemsPerColumnForFeaturedContent == 1) {

			// Featured content layout
			viewHolder.secondColumnView.setVisibility(View.INVISIBLE);
			viewHolder.secondChildListView.setVisibility(View.INVISIBLE);

			// Nothing is bound for a row of 0 or 2+ items outside these two cases. Views that were
			// hidden here are set back to VISIBLE when a recycled view is bound to a fuller row.
			if (recipeList != null && recipeList.size() > 0) {
				populateBaseListItemFields(recipeList.get(0), viewHolder, position);
			}
		}
	}

	/**
	 * Populate second child item fields. This will populate the second child
	 * view(if any).
	 * 
	 * @param contentItem
	 *            the content item
	 * @param viewHolder
	 *            the view holder
	 * @param position
	 *            the position
	 */
	private void populateSecondChildItemFields(WFMContentPodItemDO contentItem, ViewHolder viewHolder,
			final int position) {
		
		viewHolder.secondChildTitle.setText(contentItem.title);
        viewHolder.secondChildFavoriteButton.setVisibility(View.GONE);
        viewHolder.secondChildRatingView.setVisibility(View.GONE);
        viewHolder.secondChildSubTitle.setVisibility(View.VISIBLE);
        viewHolder.secondChildSubTitle.setText(contentItem.sub_title);
        viewHolder.secondChildImage.setErrorImageResId(R.drawable.recipe_no_image_overlay_small);
        viewHolder.secondChildImage.setDefaultImageResId(R.drawable.recipe_no_image_overlay_small);
        
		if (!TextUtils.isEmpty(contentItem.base_url)) {
			// An image exists, so load it and hide the overlay.
			int imageHeight = mContext.getResources().getDimensionPixelSize(
					R.dimen.ImageHeight_recipe_child);
			int imageWidth = mContext.getResources().getDimensionPixelSize(
					R.dimen.ImageWidth_recipe_child);
			String imageUrl = WFMCloudinaryClient.getInstance(mContext).getResizedImageUrl(
					imageHeight, imageWidth, contentItem.file);
			viewHolder.secondChildImage.setImageUrl(imageUrl, mWfmVolleyImageLoader);
			viewHolder.secondChildNoImageOverlay.setText(null);
			viewHolder.secondChildNoImageOverlay.setVisibility(View.GONE);
			viewHolder.secondChildBottomBar.setVisibility(View.GONE);

		} else {
			viewHolder.secondChildImage.setImageUrl(null, mWfmVolleyImageLoader);
			viewHolder.secondChildNoImageOverlay.setText(contentItem.title);
			viewHolder.secondChildNoImageOverlay.setVisibility(View.VISIBLE);
			viewHolder.secondChildBottomBar.setVisibility(View.VISIBLE);
			int numberPosition = position % 6;

			int[] colors = mContext.getResources().getIntArray(R.array.recipe_overlay_colors);
			viewHolder.secondChildImage.setBackgroundColor(colors[numberPosition]);
		}
		
		viewHolder.secondChildItemView.setOnTouchListener(new PodTouchListener(contentItem));
	}

	private void showSignFragment(){
		
		WFMSignInFragment signInFragment = new WFMSignInFragment();
		// Requires the adapter's context to be a WFMMainActivity; any other context throws
		// ClassCastException.
		WFMMainActivity mainActivity = (WFMMainActivity) getContext();
		mainActivity.showFrameInContentLayout(signInFragment, "signIn");
		
	}

	/**
	 * Gesture detector used to recognise taps on a pod.
	 */
	private class ContentGestureDetector extends GestureDetector {

		public ContentGestureDetector(Context context, TapGestureListener tapGestureListener) {
			super(context, tapGestureListener);
		}

	}
	
	private class TapGestureListener extends GestureDetector.SimpleOnGestureListener{

		private WFMContentPodItemDO pod;
		
		public TapGestureListener(WFMContentPodItemDO podItem){
			this.pod = podItem;
		}
		
		/**
		 * Returning true from onDown is required. Otherwise GestureDetector ignores the rest of
		 * the gesture and onSingleTapConfirmed is never called.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			((WFMMainActivity)getContext()).performPodAction(pod);
			return true;
		}
		
	}

	private class PodTouchListener implements View.OnTouchListener {
		private TapGestureListener tapListener;
		private ContentGestureDetector gestureDetector;

		public PodTouchListener(WFMContentPodItemDO podItem) {

			// initialize TapListener and GestureDetector
			tapListener = new TapGestureListener(podItem);
			gestureDetector = new ContentGestureDetector(getContext(), tapListener);

		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The detector's result is returned as the touch result, so taps on the pod are
			// consumed here.
			return gestureDetector.onTouchEvent(event);
		}
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public int getCount() {
		// Number of rows is the pod count divided by items per row, rounded up. For example, 7
		// pods at 3 per row gives ceil(7/3.0) = 3 rows. Both a null list and an empty list give 0.
		int count = mPodsList != null && mPodsList.length > 0 ? (int) Math.ceil(1.0f * mPodsList.length / noOfItemsPerColumn) : 0;
		return count;
	}

	@Override
	public WFMContentPodItemDO getItem(int index) {
		// The index is treated as a pod index, not a row index. On tablets, row n holds the pods
		// starting at n*3.
		return mPodsList[index];
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View itemView, ViewGroup parent) {
		if (itemView == null) {
			// Every row uses the same layout, so a recycled view always carries a ViewHolder built
			// for the current device type.
			itemView = View.inflate(getContext(), R.layout.featured_recipe_list_item, null);

			if (isTablet == true) {
				// Generic view holder for all types
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.favoriteButton = (CheckBox) itemView.findViewById(R.id.recipe_favorite_button);
				viewHolder.image = (NetworkImageView) itemView.findViewById(R.id.recipesListItemIV);
				viewHolder.ratingText = (TextView) itemView.findViewById(R.id.recipesItemRatingText);
				viewHolder.title = (TextView) itemView.findViewById(R.id.recipesListItemTV);
				viewHolder.ratingBar = (RatingBar) itemView.findViewById(R.id.recipeRatingBar);
				viewHolder.itemView = itemView.findViewById(R.id.recipeListView);
				viewHolder.noImageOverlay = (TextView) itemView.findViewById(R.id.tvRecipeNoImageTextOverlay);
				viewHolder.bottomBar = itemView.findViewById(R.id.vBottomBar);
                viewHolder.ratingBarView = (LinearLayout) itemView.findViewById(R.id.recipeRatingBarView);
                viewHolder.subTitle = (TextView) itemView.findViewById(R.id.subTitleTV);

				viewHolder.firstChildFavoriteButton = (CheckBox) itemView
						.findViewById(R.id.recipe_favorite_first_child_button);
				viewHolder.firstChildImage = (NetworkImageView) itemView
						.findViewById(R.id.recipesFirstChildIV);
				viewHolder.firstChildRatingText = (TextView) itemView
						.findViewById(R.id.recipesItemRatingTextFirstChild);
				viewHolder.firstChildTitle = (TextView) itemView
						.findViewById(R.id.recipesFirstChildTV);
				viewHolder.firstChildRatingBar = (RatingBar) itemView
						.findViewById(R.id.recipeRatingBarFirstChild);
				viewHolder.firstChildItemView = itemView.findViewById(R.id.recipeListViewFirstChild);
				viewHolder.firstChildNoImageOverlay = (TextView) itemView
						.findViewById(R.id.tvRecipeNoImageTextOverlayFirstChild);
				viewHolder.firstChildBottomBar = itemView.findViewById(R.id.vBottomBarFirstChild);
                viewHolder.firstChildRatingView = (LinearLayout)itemView.findViewById(R.id.recipeFirstChildRatingView);
                viewHolder.firstChildSubTitle = (TextView)itemView.findViewById(R.id.subTitleFirstChildTV);

				viewHolder.secondChildFavoriteButton = (CheckBox) itemView
						.findViewById(R.id.recipe_favorite_second_child_button);
				viewHolder.secondChildImage = (NetworkImageView) itemView
						.findViewById(R.id.recipesSecondChildIV);
				viewHolder.secondChildRatingText = (TextView) itemView
						.findViewById(R.id.recipesItemRatingTextSecondChild);
				viewHolder.secondChildTitle = (TextView) itemView
						.findViewById(R.id.recipesSecondChildTV);
				viewHolder.secondChildRatingBar = (RatingBar) itemView
						.findViewById(R.id.recipeRatingBarSecondChild);
				viewHolder.secondChildListView = (LinearLayout) itemView
						.findViewById(R.id.recipeListViewSecondChild);
				viewHolder.secondColumnView = (LinearLayout)itemView
						.findViewById(R.id.recipeListViewSecond);
				viewHolder.secondChildItemView = itemView.findViewById(R.id.recipeListViewSecondChild);
				viewHolder.secondChildNoImageOverlay = (TextView) itemView
						.findViewById(R.id.tvRecipeNoImageTextOverlaySecondChild);
				viewHolder.secondChildBottomBar = itemView.findViewById(R.id.vBottomBarSecondChild);
                viewHolder.secondChildRatingView = (LinearLayout)itemView.findViewById(R.id.recipeSecondRatingView);
                viewHolder.secondChildSubTitle = (TextView)itemView.findViewById(R.id.subTitleSecondChildTV);

				itemView.setTag(viewHolder);
			} else {

				/*
				 * Items per column is set to 1 for listing layout. This applies
				 * for phone
				 */
				noOfItemsPerColumn = 1;

				// View holder we use for singular render(non-Tablet)
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.favoriteButton = (CheckBox) itemView.findViewById(R.id.recipe_favorite_button);
				viewHolder.image = (NetworkImageView) itemView.findViewById(R.id.recipesListItemIV);
				viewHolder.ratingText = (TextView) itemView.findViewById(R.id.recipesItemRatingText);
				viewHolder.title = (TextView) itemView.findViewById(R.id.recipesListItemTV);
				viewHolder.ratingBar = (RatingBar) itemView.findViewById(R.id.recipeRatingBar);
				viewHolder.itemView = itemView.findViewById(R.id.recipeListView);
				viewHolder.noImageOverlay = (TextView) itemView.findViewById(R.id.tvRecipeNoImageTextOverlay);
				viewHolder.bottomBar = itemView.findViewById(R.id.vBottomBar);
                viewHolder.ratingBarView = (LinearLayout) itemView.findViewById(R.id.recipeRatingBarView);
                viewHolder.subTitle = (TextView) itemView.findViewById(R.id.subTitleTV);
				itemView.setTag(viewHolder);
			}
		}

		ViewHolder viewHolder = (ViewHolder) itemView.getTag();

		if (isTablet == true) {
			/*
			 * Items are split into rows of 3. If a row has 2 items the layout
			 * expects the first child of the parent column to be filled, if
			 * it has just 1 item everything to do with the child layouts is
			 * hidden
			 */
			List<WFMContentPodItemDO> recipeList = getListOfColumnItems(index);

			// Rows with fewer than 3 pods can only be the last row, since getListOfColumnItems
			// fills every earlier row.
			if (recipeList.size() < 3) {
				/*
				 * we get a list of 1 -> means only parent elements, 2- means
				 * one child 3 means 2 children
				 */
				populateListItemsForTablets(recipeList.size(), itemView, index);
			} else {
				// Featured content layout
				viewHolder.secondColumnView.setVisibility(View.VISIBLE);
				viewHolder.secondChildListView.setVisibility(View.VISIBLE);
				populateBaseListItemFields(recipeList.get(0), viewHolder, index * 3 + 0);
				populateFirstChildItemFields(recipeList.get(1), viewHolder, index * 3 + 1);
				populateSecondChildItemFields(recipeList.get(2), viewHolder, index * 3 + 2);
			}

			/*
			 * Attach favorite listeners for every column of the row
			 */
			populateCheckChangedListener(index, viewHolder.favoriteButton, 0);
			populateCheckChangedListener(index, viewHolder.firstChildFavoriteButton, 1);
			populateCheckChangedListener(index, viewHolder.secondChildFavoriteButton, 2);
		} else {
			// On phones each row is one pod, so the row index is the pod index.
			populateBaseListItemFields(mPodsList[index], viewHolder, index);
			populateCheckChangedListener(index, viewHolder.favoriteButton, 0);
		}
		return itemView;
	}

	/**
	 * The favorite button of a recipe pod: signed out, the button goes back and the sign-in page
	 * shows; signed in, the recipe the pod links to ({@code wfm://recipe-detail?id=...}) becomes or
	 * stops being a favorite.
	 */
	private static class FavoriteCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		private final WFMBrandedContentAdapter mAdapter;
		private final int mPosition;

		FavoriteCheckedChangeListener(WFMBrandedContentAdapter adapter, int position) {
			mAdapter = adapter;
			mPosition = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			if (!WFMJanRainUtil.isUserSignedIn()) {
				button.setOnCheckedChangeListener(null);
				button.setChecked(!isChecked);
				button.setOnCheckedChangeListener(this);
				mAdapter.showSignFragment();
				return;
			}
			WFMContentPodItemDO pod = mAdapter.mPodsList[mPosition];
			String action = pod.action == null ? "" : pod.action;
			int idStart = action.indexOf("recipe-detail?id=");
			if (idStart >= 0) {
				mAdapter.mWfmRecipeDataManager.toggleFavorite(action.substring(idStart + "recipe-detail?id=".length()));
			}
		}
	}
}
