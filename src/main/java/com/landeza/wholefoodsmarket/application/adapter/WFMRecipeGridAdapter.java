/*
 * Shows an array of grid items as tiles, each with an image and a title. getView inflates a tile
 * once and keeps its image and text views in a ViewHolder tag. On every bind it picks the image by
 * using the item's drawablePosition as an index into a drawable array resource loaded once in the
 * constructor. The items array may be null, in which case the grid is empty.
 */
package com.landeza.wholefoodsmarket.application.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.customviews.WFMRecipeGridItem;

/**
 * <h1>WFMRecipeGridAdapter</h1>
 */
public class WFMRecipeGridAdapter extends BaseAdapter {

	// Context to be used by the WFMRecipeGridAdapter
	private final Context mContext;

	private WFMRecipeGridItem[] mItems;

	// Array to store the course images
	private TypedArray mCourseImagesArray;

	public WFMRecipeGridAdapter(Context context, WFMRecipeGridItem[] items) {
		this.mContext = context;
		mItems = items;
		// Loaded once and kept for the adapter's lifetime, so every bind reuses the same typed
		// array.
		mCourseImagesArray = mContext.getResources().obtainTypedArray(
				R.array.recipe_landing_drawables_array);
	}

	/**
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return (mItems != null) ? mItems.length : 0;
	}

	/**
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Both an out-of-range position and a null array return null rather than throwing.
		if (mItems != null && position >= 0 && position < getCount()) {
			return mItems[position];
		}
		return null;
	}

	/**
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Ids are positions, so the same id can name a different item after setItems swaps the
		// array.
		return position;
	}

	public WFMRecipeGridItem[] getItems() {
		return mItems;
	}

	/**
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating against parent with attachToRoot false applies the layout's parameters
			// without adding the view to the parent twice.
			convertView = inflater.inflate(R.layout.layout_recipe_grid_item,
					parent, false);

			/**
			 * Recipe Type ViewHolder
			 **/
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imgRecipe);

			// Set up Title
			holder.textTitle = (TextView) convertView
					.findViewById(R.id.recipeTitle);
			convertView.setTag(holder);

		} else {
			// ViewHolder
			holder = (ViewHolder) convertView.getTag();
		}

		// Indexed without a bounds check, unlike getItem.
		WFMRecipeGridItem mWfmRecipeGridItem = mItems[position];

		// When the array has no resource at drawablePosition, getResourceId returns the -1 default
		// passed here.
		holder.imageView.setImageResource(mCourseImagesArray.getResourceId(
				mWfmRecipeGridItem.drawablePosition, -1));
		holder.textTitle.setText(mWfmRecipeGridItem.title);

		return convertView;
	}

	public void setItems(WFMRecipeGridItem[] mItems) {
		// Does not call notifyDataSetChanged; the caller must do so for the grid to redraw with
		// the new array.
		this.mItems = mItems;
	}

	/**
	 * ViewHolder is a way to avoid another expensive findViewById() call by
	 * storing pointers to the child views inside a single object
	 */
	public class ViewHolder {
		public ImageView imageView;
		public TextView textTitle;
	}
}
