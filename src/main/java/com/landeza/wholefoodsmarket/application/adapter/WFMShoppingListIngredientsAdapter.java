/*
 * Shows a shopping list's items, with each row either showing the item's name, struck through and
 * faded when purchased, or an inline edit box for renaming it. The adapter keeps its own copy of
 * the items; added items go first, and removal and refresh work by item id, with refresh reloading
 * the item from the shopping list data manager. The listener passed in hears of menu taps.
 * setEditText, called from outside, starts an edit, which ends when Done saves the name or Back
 * gives it up.
 */
package com.landeza.wholefoodsmarket.application.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.common.WFMRecipeUtils;
import com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager;
import com.landeza.wholefoodsmarket.application.datamodel.WFMShoppingListItemDO;
import com.landeza.wholefoodsmarket.core.customviews.WFMLucidaSansRegularEditTextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WFMShoppingListIngredientsAdapter extends
		ArrayAdapter<WFMShoppingListItemDO> {

	/**
	 * Views of one row, made once at inflate and kept in the row's tag.
	 */
	public static class ViewHolder {

		public TextView tvIngredientName;
		public ImageButton ibClearText;
		public WFMLucidaSansRegularEditTextView etNewName; 
		public ImageView ivMenuIcon;

	}

	/**
	 * Told when an item has been renamed, with the changed item, and when an item's menu icon is
	 * tapped, with the row's holder and position to start an edit from.
	 */
	public interface ShoppingListItemEditListener {

		void onShoppingListItemEdited(WFMShoppingListItemDO item);

		void onShoppingListItemMenuClicked(ViewHolder holder, int position); 
	}

	Activity mContext;
	ShoppingListItemEditListener mCallback;
	List<WFMShoppingListItemDO> mShoppingListItems;
	WFMShoppingListDataManager wfmShoppingListDataManager;
	
	public WFMShoppingListIngredientsAdapter(Activity context, Collection<WFMShoppingListItemDO> shoppingListItems, WFMShoppingListDataManager wfmShoppingListDataManager, ShoppingListItemEditListener listener) {
		super(context, R.layout.listitem_shopping_list_ingredient);
		this.mContext = context;		
		// A null collection leaves the list null; getCount then reports zero, while add, remove
		// and the other methods need the list to be set.
		if (shoppingListItems != null) {
			mShoppingListItems = new ArrayList<WFMShoppingListItemDO>();
			for (WFMShoppingListItemDO item : shoppingListItems) {
				mShoppingListItems.add(item);
			}
		}
		this.wfmShoppingListDataManager = wfmShoppingListDataManager;
		mCallback = listener;
	}

	@Override
	public void add(WFMShoppingListItemDO object) {
		// New items go to the top, at position zero.
		mShoppingListItems.add(0, object);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mShoppingListItems != null && mShoppingListItems.size() > 0 ? mShoppingListItems
				.size() : 0;
	}

	@Override
	public WFMShoppingListItemDO getItem(int position) {
		return mShoppingListItems.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater;
		layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
						
			convertView = layoutInflater.inflate(
					R.layout.listitem_shopping_list_ingredient, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.tvIngredientName = (TextView) convertView
					.findViewById(R.id.tvIngredientListView);
			holder.etNewName = (WFMLucidaSansRegularEditTextView) convertView
					.findViewById(R.id.etItemName);
			
			holder.ibClearText = (ImageButton) convertView
					.findViewById(R.id.ibClearText);
			
			holder.ivMenuIcon = (ImageView) convertView.findViewById(R.id.iv_menu_icon);
			convertView.setTag(holder);
		}

		final ViewHolder holder = (ViewHolder) convertView.getTag();
		WFMShoppingListItemDO shoppingListItem = mShoppingListItems.get(position);
		// The edit box's tag holds the item being edited; a recycled row still editing another
		// item is returned to its plain state, so that edit does not show on this item.
		if (holder.etNewName.getTag(R.id.etItemName) != null
				&& holder.etNewName.getTag(R.id.etItemName) != shoppingListItem) {
			endEditing(holder);
		}
		holder.ibClearText.setOnClickListener(new IngredientClearTextClickListener(this, holder));
		holder.tvIngredientName.setText(shoppingListItem.name);
		
		if (shoppingListItem.purchased) {
			// Purchased items fade to half opacity with strike-through; otherwise the flag is
			// cleared again, since the view may come from a purchased row.
			holder.tvIngredientName.setAlpha(0.5f);
			holder.tvIngredientName.setPaintFlags(holder.tvIngredientName.getPaintFlags()  | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		else {
			holder.tvIngredientName.setAlpha(1.0f);
			holder.tvIngredientName.setPaintFlags(holder.tvIngredientName.getPaintFlags()  & ~Paint.STRIKE_THRU_TEXT_FLAG);
		}
		// The position captured now is the one passed to the menu callback.
		holder.ivMenuIcon.setOnClickListener(new IngredientMenuClickListener(this, holder, position));			
		return convertView;
	}

	/**
	 * Drops the first item with this id; an unknown id changes nothing, but the list is still
	 * redrawn.
	 */
	public void remove(int id) {
		for(int index = 0; index< mShoppingListItems.size(); index++) {
			if (id == mShoppingListItems.get(index).id) {
				mShoppingListItems.remove(index);				
				break;
			}
		}
		notifyDataSetChanged();
	}	

	public void removeAll() {
		mShoppingListItems.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Swaps the name for the edit box, prefilled with the name and with the cursor at its end. The
	 * box is tagged with the item so getView can spot a recycled row; the keyboard is shown and
	 * the menu icon hidden while editing.
	 */
	public void setEditText(final ViewHolder holder, final int position) {
		
		holder.etNewName.setVisibility(View.VISIBLE);
		holder.tvIngredientName.setVisibility(View.INVISIBLE);
		holder.etNewName.setText(holder.tvIngredientName.getText());
		holder.etNewName.setTag(R.id.etItemName, getItem(position));
		holder.etNewName.requestFocus();
		holder.ibClearText.setVisibility(View.VISIBLE);
		
		WFMRecipeUtils.showKeyboard(mContext);
		holder.ivMenuIcon.setVisibility(View.GONE);
		holder.etNewName.setSelection(holder.etNewName.length());		
		holder.etNewName.setOnEditorActionListener(new IngredientEditorActionListener(this, holder, position));
		
		holder.etNewName.setOnEditTextImeBackListener(new IngredientImeBackListener(this, holder));
		
	}

	/**
	 * Replaces the item with this id by a fresh copy from the data manager, in the same place;
	 * index counts positions in step with the loop.
	 */
	public void updateShoppingListItem(int id) {
		int index = 0;		
		for(WFMShoppingListItemDO item: mShoppingListItems) {			
			if (item.id == id) {
				WFMShoppingListItemDO updatedShoppingListItem = wfmShoppingListDataManager.getShoppingListItem(id);
				mShoppingListItems.set(index, updatedShoppingListItem);
				break;				
			} 
			index++;
		}
		notifyDataSetChanged();
	}

	/** Ends the editing of an item's name: the name shows again, with the item's menu. */
	void endEditing(ViewHolder holder) {
		// Clearing the tag marks the row as not editing, which getView checks.
		holder.etNewName.setTag(R.id.etItemName, null);
		holder.etNewName.setVisibility(View.GONE);
		holder.ibClearText.setVisibility(View.GONE);
		holder.tvIngredientName.setVisibility(View.VISIBLE);
		holder.ivMenuIcon.setVisibility(View.VISIBLE);
		WFMRecipeUtils.hideKeyboard(mContext);
	}

	/** Clears the name being edited. */
	private static class IngredientClearTextClickListener implements View.OnClickListener {

		private final ViewHolder mHolder;

		IngredientClearTextClickListener(WFMShoppingListIngredientsAdapter adapter, ViewHolder holder) {
			mHolder = holder;
		}

		@Override
		public void onClick(View v) {
			mHolder.etNewName.setText("");
		}
	}

	/** Opens the menu of the row's item. */
	private static class IngredientMenuClickListener implements View.OnClickListener {

		private final WFMShoppingListIngredientsAdapter mAdapter;
		private final ViewHolder mHolder;
		private final int mPosition;

		IngredientMenuClickListener(WFMShoppingListIngredientsAdapter adapter, ViewHolder holder, int position) {
			mAdapter = adapter;
			mHolder = holder;
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			mAdapter.mCallback.onShoppingListItemMenuClicked(mHolder, mPosition);
		}
	}

	/**
	 * Done on the keyboard saves the edited name (an empty one is refused with a message) and tells
	 * the listener.
	 */
	private static class IngredientEditorActionListener implements TextView.OnEditorActionListener {

		private final WFMShoppingListIngredientsAdapter mAdapter;
		private final ViewHolder mHolder;
		private final int mPosition;

		IngredientEditorActionListener(WFMShoppingListIngredientsAdapter adapter, ViewHolder holder, int position) {
			mAdapter = adapter;
			mHolder = holder;
			mPosition = position;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId != EditorInfo.IME_ACTION_DONE) {
				return false;
			}
			// Trimmed first, so " milk " is saved as "milk" and spaces alone count as empty.
			String name = mHolder.etNewName.getText().toString().trim();
			if (name.isEmpty()) {
				Toast.makeText(mAdapter.mContext, R.string.enter_item_name, Toast.LENGTH_SHORT).show();
				// The edit stays open for another try.
				return true;
			}
			WFMShoppingListItemDO item = mAdapter.getItem(mPosition);
			// The item object in the list is changed in place before the listener hears of it.
			item.name = name;
			mHolder.tvIngredientName.setText(name);
			mAdapter.endEditing(mHolder);
			mAdapter.mCallback.onShoppingListItemEdited(item);
			return true;
		}
	}

	/** Back from the keyboard gives up the edit: the item keeps its name. */
	private static class IngredientImeBackListener implements WFMLucidaSansRegularEditTextView.EditTextImeBackListener {

		private final WFMShoppingListIngredientsAdapter mAdapter;
		private final ViewHolder mHolder;

		IngredientImeBackListener(WFMShoppingListIngredientsAdapter adapter, ViewHolder holder) {
			mAdapter = adapter;
			mHolder = holder;
		}

		@Override
		public void onImeBack(WFMLucidaSansRegularEditTextView ctrl, String text) {
			// Nothing is saved; the next edit refills the box from the shown name.
			mAdapter.endEditing(mHolder);
		}
	}
}
