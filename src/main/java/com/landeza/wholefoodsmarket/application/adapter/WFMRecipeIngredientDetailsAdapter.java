/*
 * Shows a recipe's ingredients as rows with a bold amount, a name and an add button that puts one
 * ingredient on the shopping list; addProductsToCartList puts them all on at once. The constructor
 * sorts the caller's list in place with Collections.sort, and on tablets it builds an interleaved
 * copy with sortListForTablet. getCount, getItem and getView all read that field rather than the
 * list handed to ArrayAdapter. Both add paths ask a signed-out user to sign in first, and they
 * show a toast and push an analytics event only when the data manager reports success. Data-set
 * observers are not kept, so the rows stay as they were built.
 */
package com.landeza.wholefoodsmarket.application.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import androidx.fragment.app.FragmentManager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.activities.WFMMainActivity;
import com.landeza.wholefoodsmarket.application.common.WFMRecipeUtils;
import com.landeza.wholefoodsmarket.application.datamanager.WFMRecipeDataManager;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeIngredientDO;
import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsTracker;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.landeza.wholefoodsmarket.application.datamodel.WFMShoppingListItemDO;

/**
 * WFMRecipeIngredientDetailsAdapter Adapter to be used by the Ingredient List
 */
public class WFMRecipeIngredientDetailsAdapter extends ArrayAdapter<WFMRecipeIngredientDO> {

	// Refernce to Recipe Detail Fragment Manager
	FragmentManager mChildFragmentManager;
	// List of Ingredients
	List<WFMRecipeIngredientDO> mWfmRecipeIngredientDOList;
	/**
	 * Read once from the isTablet boolean resource; it selects the tablet ordering and the divider
	 * rule in getView.
	 */
	private boolean isTablet;

	/**
	 * Constructor
	 */
	public WFMRecipeIngredientDetailsAdapter(Context context, List<WFMRecipeIngredientDO> recipeIngredientDOList,
											 FragmentManager fragmentManager) {
		super(context, R.layout.recipe_detail_ingredient_items, recipeIngredientDOList);
		// Sorts the caller's list itself, which is also the list ArrayAdapter holds;
		// Collections.sort requires WFMRecipeIngredientDO to be Comparable.
		Collections.sort(recipeIngredientDOList);
		isTablet = this.getContext().getResources().getBoolean(R.bool.isTablet);
		if (!isTablet) {
			mWfmRecipeIngredientDOList = recipeIngredientDOList;
		} else {
			// On tablets the field holds a new list, so changes made later through ArrayAdapter's
			// add or remove do not reach what getView shows.
			mWfmRecipeIngredientDOList = sortListForTablet(recipeIngredientDOList);
		}
		mChildFragmentManager = fragmentManager;
	}

	/**
	 * @param list to be sorted
	 * @return sorted list to be displayed in tabular format
	 */
	private List<WFMRecipeIngredientDO> sortListForTablet(List<WFMRecipeIngredientDO> list) {
		List<WFMRecipeIngredientDO> ingredientDOs = list;
		// A list of two or fewer items comes back as the same object, unchanged.
		if (list.size() > 2) {
			// Example with five items 0..4: half is 5/2+1 = 3, and the loop takes i = 0, 1, 2 and
			// pairs each with i+3, giving 0,3,1,4,2. Index 5 is past the end, so item 2 has no
			// partner.
			int half = (list.size() / 2)+1;

			List<WFMRecipeIngredientDO> recipeIngredientDOList = new ArrayList<>(list);
			ingredientDOs = new ArrayList<>();
			int i = 0;
			while (i < half) {
				int secondElementPos = (i + half);
				ingredientDOs.add(recipeIngredientDOList.get(i));
				// The partner is skipped once i+half runs past the end. Because 2×half is always
				// more than the size, every item appears exactly once for any size above two.
				if (secondElementPos < recipeIngredientDOList.size()) {
					ingredientDOs.add(recipeIngredientDOList.get(secondElementPos));
				}
				i++;
			}
		}
		return ingredientDOs;
	}

	/**
	 * @see android.widget.ArrayAdapter#getContext()
	 */
	@Override
	public Context getContext() {
		return super.getContext();
	}

	/**
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	@Override
	public int getCount() {
		int count = mWfmRecipeIngredientDOList.size();
		return count;
	}

	/**
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	@Override
	public WFMRecipeIngredientDO getItem(int position) {
		// Only the empty case returns null; on a non-empty list an out-of-range position still
		// throws IndexOutOfBoundsException.
		if (mWfmRecipeIngredientDOList != null && mWfmRecipeIngredientDOList.size() > 0)
			return mWfmRecipeIngredientDOList.get(position);
		else
			return null;
	}

	/**
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final WFMRecipeIngredientViewHolder viewHolder;

		// The holder is stored as the row's tag so that recycled rows skip the four lookups.
		if (convertView == null) {
			convertView = View.inflate(this.getContext(), R.layout.recipe_detail_ingredient_items, null);

			viewHolder = new WFMRecipeIngredientViewHolder();

		/* Set Text Name */
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.recipesDetailIngredientNameTV);
		/* Add Icon */
			viewHolder.addImageView = (ImageView) convertView.findViewById(R.id.recipeDetailIngredientAddIV);
		/* Set Nutrition Divider */
			viewHolder.dividerImageView = (ImageView) convertView.findViewById(R.id.recipeDetailNutritionIVDivider);
			viewHolder.amountTextView = (TextView) convertView.findViewById(R.id.recipesDetailIngredientNameTVAmount);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (WFMRecipeIngredientViewHolder) convertView.getTag();
		}

		// Show the amount text
		viewHolder.amountTextView.setVisibility(View.VISIBLE);
		String formattedDisplayStringWithHTMLTags = "";

		// Ingredients list contain quantity and Name Of ingredients.
		ArrayList<String> ingredientHTMLFormattedStringListDetails =
				WFMRecipeUtils.getIngredientFormattedStringList(mWfmRecipeIngredientDOList.get(position));

		// Index 0 of the formatted list is written in bold unless it is exactly "0", and index 1
		// always follows. For example ["2", "flour"] becomes <B>2</B> flour and ["0", "salt"]
		// becomes just salt. Both entries must exist or get throws.
		if (!(ingredientHTMLFormattedStringListDetails.get(0)).equals("0")) {
			formattedDisplayStringWithHTMLTags += "<B>"
					+ ingredientHTMLFormattedStringListDetails.get(0).trim() + "</B> ";
		}
		formattedDisplayStringWithHTMLTags += ingredientHTMLFormattedStringListDetails.get(1).trim();

		// Html.fromHtml turns the B tags into bold spans on the TextView.
		viewHolder.amountTextView.setText(Html.fromHtml(formattedDisplayStringWithHTMLTags));

		// On tablets the two highest positions hide their divider; with six items those are
		// positions 4 and 5.
		if (isTablet && (position == mWfmRecipeIngredientDOList.size() - 1 || position == mWfmRecipeIngredientDOList.size() - 2)) {
			viewHolder.dividerImageView.setVisibility(View.GONE);
		}
		// Add Click To Add - Ingredient To Shopping list.
		viewHolder.addImageView.setOnClickListener(new View.OnClickListener() {

            /*
             * (non-Javadoc)
             *
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
			@Override
			public void onClick(View view) {

				// position is captured as final, so each click acts on the item bound into this
				// row by the most recent getView.
				if (!WFMJanRainUtil.isUserSignedIn()) {
					WFMRecipeUtils.confirmUserSignIn((WFMMainActivity) getContext(),
							mChildFragmentManager);
				} else {

					List shoppingListItemsList = new ArrayList<>();
					// The index passed to getShoppingListItem is the row position, the same index
					// addProductsToCartList passes for this item.
					shoppingListItemsList.add(WFMRecipeUtils.getShoppingListItem(
							mWfmRecipeIngredientDOList.get(position), position));
					// Show progress dialog
					WFMUtils.showProgressDialog(getContext(),
							getContext().getResources().getString(R.string.addingItemsToShoppingList));
					// The toast and analytics event follow only a true result; a false result
					// shows nothing further from here.
					if (WFMRecipeDataManager.getInstance(getContext()).createShoppingListItems(shoppingListItemsList)) {
						StringBuilder sb = new StringBuilder();
						sb.append(getContext().getResources().getString(R.string.ingredientAdded));
						sb.append(mWfmRecipeIngredientDOList.get(position).name);
						sb.append(getContext().getResources().getString(R.string.ingredientToShoppingList));
						Toast toast = Toast.makeText(getContext(), sb.toString(), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						WFMAnalyticsTracker.pushCustomEvent(getContext(), "Add to List", "Single ingredient", mWfmRecipeIngredientDOList.get(position).name, "Recipe Detail");
					}
				}

			}
		});
		return convertView;
	}

	/**
	 * Adds all the recipe's ingredients to the shopping list, as the add button of one ingredient
	 * adds that one; a signed-out user is asked to sign in first.
	 */
	public void addProductsToCartList() {
		if (!WFMJanRainUtil.isUserSignedIn()) {
			WFMRecipeUtils.confirmUserSignIn((WFMMainActivity) getContext(), mChildFragmentManager);
			return;
		}
		List<WFMShoppingListItemDO> shoppingListItems = new ArrayList<>();
		// Builds one shopping list item per ingredient in display order, so on a tablet the items
		// follow the interleaved order.
		for (int index = 0; index < mWfmRecipeIngredientDOList.size(); index++) {
			shoppingListItems.add(WFMRecipeUtils.getShoppingListItem(mWfmRecipeIngredientDOList.get(index), index));
		}
		// Example: with five ingredients and a true result, the toast reads the ingredientAdded
		// text, then " 5 ", then the ingredientToShoppingList text, and the analytics label is
		// "5".
		if (WFMRecipeDataManager.getInstance(getContext()).createShoppingListItems(shoppingListItems)) {
			Toast toast = Toast.makeText(getContext(),
					getContext().getResources().getString(R.string.ingredientAdded) + " " + shoppingListItems.size() + " "
							+ getContext().getResources().getString(R.string.ingredientToShoppingList),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			WFMAnalyticsTracker.pushCustomEvent(getContext(), "Add to List", "All ingredients",
					String.valueOf(shoppingListItems.size()), "Recipe Detail");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver arg0) {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver arg0) {

	}

	/**
	 * ViewHolder Class ViewHolder
	 */
	static class WFMRecipeIngredientViewHolder {
		TextView nameTextView;
		TextView amountTextView;
		ImageView addImageView;
		ImageView dividerImageView;
	}

}
