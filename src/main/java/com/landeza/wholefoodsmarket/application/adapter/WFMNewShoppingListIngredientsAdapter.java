/*
 * Backs a reorderable shopping list. Each row shows an item name with check-box, drag and
 * inline-edit controls. Items are held in the adapter's own list, mShoppingListItems, rather than
 * in ArrayAdapter's storage, and every count, lookup and change goes through that list. Taps,
 * long-presses, drag releases and finished edits are passed to ShoppingListItemEditListener;
 * setEditText switches a row into edit mode when the listener asks for it. The Insertable,
 * Swappable and OnItemMovedListener methods let a drag-and-drop list insert, swap and report moved
 * items.
 */
package com.landeza.wholefoodsmarket.application.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.util.Insertable;
import com.nhaarman.listviewanimations.util.Swappable;
import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.common.WFMRecipeUtils;
import com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager;
import com.landeza.wholefoodsmarket.application.datamodel.WFMShoppingListItemDO;
import com.landeza.wholefoodsmarket.core.customviews.WFMLucidaSansRegularEditTextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WFMNewShoppingListIngredientsAdapter extends ArrayAdapter<WFMShoppingListItemDO> implements Insertable<WFMShoppingListItemDO>, Swappable , OnItemMovedListener 
{

	List<WFMShoppingListItemDO> mShoppingListItems;
	Activity _context;
	ShoppingListItemEditListener mCallback;
	WFMShoppingListDataManager wfmShoppingListDataManager; 
	boolean mMoving=false;

	public WFMNewShoppingListIngredientsAdapter(Activity context, Collection<WFMShoppingListItemDO> shoppingListIngredientsList, WFMShoppingListDataManager wfmShoppingListDataManger,ShoppingListItemEditListener mCallback)
	{		
		// No items are passed to the superclass, so its own storage stays empty and the overridden
		// methods below are the only data path.
		super(context, R.layout.shopping_ingredient_item);
		this._context = context;
		// Copies the given items into a new list. A null collection leaves the list null, so
		// getCount reports 0.
		if(shoppingListIngredientsList != null){
			mShoppingListItems=new ArrayList<WFMShoppingListItemDO>();
			for(WFMShoppingListItemDO item:shoppingListIngredientsList)
			{
				mShoppingListItems.add(item);
			}
		}
		this.wfmShoppingListDataManager = wfmShoppingListDataManger;
		this.mCallback=mCallback;
	}

	/**
	 * Inserts at the given index, shifting later items down, and then refreshes the list.
	 */
	@Override 
	public void add(int location, WFMShoppingListItemDO item) {
		mShoppingListItems.add(location, item);
		notifyDataSetChanged();
	}

	/**
	 * Getting count of Shopping list fetched items 
	 */
	@Override
	public int getCount() {
		return mShoppingListItems == null ||mShoppingListItems.size() <= 0 ? 0 : mShoppingListItems.size(); 
	}

	@Override
	public WFMShoppingListItemDO getItem(int position) {

		return mShoppingListItems.get(position); 
	}
	@Override
	public long getItemId(int i) {

		// The id is the item's hashCode; hasStableIds returns true, so the list view matches rows
		// to items by this value.
		return getItem(i).hashCode();
	}

	/**
	 * This method initializes and binds the Shopping item list view
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		// A ViewHolder is built only for a newly inflated row and stored in its tag. Every state
		// below is set again on each call, so a reused row shows its new item correctly.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.shopping_ingredient_item, parent, false);
			// well set up the ViewHolder
			ViewHolder itemViewHolder = new ViewHolder();
			itemViewHolder.tvIngredientName = (TextView) convertView.findViewById(R.id.tvIngredientListView);
			itemViewHolder.etNewName = (WFMLucidaSansRegularEditTextView)convertView.findViewById(R.id.etItemName);
			itemViewHolder.ibClearText = (ImageButton)convertView.findViewById(R.id.ibClearText);
			itemViewHolder.dragIcon = (ImageView)convertView.findViewById(R.id.iv_menu_icon);
			itemViewHolder.dragIconWhite=(ImageView)convertView.findViewById(R.id.drag_drop_white);
			itemViewHolder.checkedBox = (ImageButton)convertView.findViewById(R.id.check_box_btn);
			itemViewHolder.unCheckedBox = (ImageButton)convertView.findViewById(R.id.unchecked_box_btn);
			itemViewHolder.dragDropActive = (ImageButton)convertView.findViewById(R.id.up_down_btn);
			convertView.setTag(itemViewHolder);
		}

		// well retrieve the ViewHolder back from the 'tag',
		ViewHolder holder = (ViewHolder) convertView.getTag();
		WFMShoppingListItemDO item = mShoppingListItems.get(position);

		holder.ibClearText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.etNewName.setText("");

			}
		});
		holder.tvIngredientName.setText(item.name);
		// Each bind puts the row back in display mode: the edit field, clear button and active
		// drag icon are hidden. This undoes any edit state left on a reused row.
		holder.etNewName.setVisibility(View.GONE);
		holder.tvIngredientName.setVisibility(View.VISIBLE);
		holder.ibClearText.setVisibility(View.GONE);
		holder.dragDropActive.setVisibility(View.GONE);
		holder.dragIcon.setVisibility(View.VISIBLE);
		holder.dragIconWhite.setVisibility(View.GONE);

		// On tablets a purchased item is faded and struck through; on phones it is faded and shown
		// with the checked box.
		if(_context.getResources().getBoolean(R.bool.isTablet)){

			if(item.purchased) {
				holder.tvIngredientName.setAlpha(0.5f);
				// OR-ing the flag adds the strike-through, and the & ~ below removes only that
				// bit, so other paint flags are kept.
				holder.tvIngredientName.setPaintFlags(holder.tvIngredientName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
			else {
				holder.tvIngredientName.setAlpha(1.0f);
				holder.tvIngredientName.setPaintFlags(holder.tvIngredientName.getPaintFlags() &~ Paint.STRIKE_THRU_TEXT_FLAG);
			}
		}else{

			if(item.purchased) {
				holder.tvIngredientName.setAlpha(0.5f);
				holder.checkedBox.setVisibility(View.VISIBLE);
				holder.unCheckedBox.setVisibility(View.GONE);
				holder.dragDropActive.setVisibility(View.GONE);
				holder.tvIngredientName.setTextColor(_context.getResources().getColor(R.color.editbox_greycolor));
				holder.dragIcon.setVisibility(View.VISIBLE);
				holder.dragIconWhite.setVisibility(View.GONE);
			}
			else {
				holder.tvIngredientName.setAlpha(1.0f);
				holder.checkedBox.setVisibility(View.GONE);
				holder.unCheckedBox.setVisibility(View.VISIBLE);
				holder.dragDropActive.setVisibility(View.GONE);
				holder.tvIngredientName.setTextColor(_context.getResources().getColor(R.color.editbox_greycolor));
				holder.dragIcon.setVisibility(View.VISIBLE);
				holder.dragIconWhite.setVisibility(View.GONE);
			}
		}

		holder.checkedBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallback.onShoppingListCheckBoxClicked(holder, position);
			}
		});

		holder.unCheckedBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallback.onShoppingListUnCheckBoxClicked(holder, position);
			}
		});

		holder.dragIcon.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				mCallback.onShoppingListDragLongClick(holder,position);
				return true;
			}
		});

		holder.dragIcon.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Lifting a finger on the drag icon of an unpurchased item, while no move is in
				// progress, shows the active up/down icon. Returning false lets the long-click
				// handler still run.
				if(event.getAction()==MotionEvent.ACTION_UP ) 
				{
					if(!item.purchased&& !mMoving){
						holder.dragDropActive.setVisibility(View.VISIBLE);
						holder.dragIcon.setVisibility(View.GONE);
						holder.dragIconWhite.setVisibility(View.GONE);
					}
				}
				return false;	
			}
		});

		holder.tvIngredientName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallback.onShoppingListItemClicked(holder, position);

			}
		});

		return convertView ;

	}

	public boolean hasStableIds() {

		return true;
	}


	@Override
	public void onItemMoved(int oldPosition, int newPosition) {
		// Only the new position is reported; the listener handles the move from there.
		mCallback.onShoppingListDragRelease( newPosition );   		
	}

	@Override
	public void swapItems(int posA, int posB) {

		// set returns the value it replaced. posA takes B's item and hands back A's old item,
		// which then goes to posB, so the two trade places without a temporary variable. No
		// refresh is sent here.
		WFMShoppingListItemDO itemA = mShoppingListItems.set(posA, getItem(posB));
		WFMShoppingListItemDO itemB = mShoppingListItems.set(posB, itemA);
	}

	@Override
	public void add(final WFMShoppingListItemDO item) {
		// Appends at the end, because getCount equals the list size whenever the list is not null.
		mShoppingListItems.add(getCount(),item);
		notifyDataSetChanged();
	}		

	/**
	 * Removes only the first item whose id matches, and refreshes even when none matches.
	 */
	public void remove(int id){
		for(int i=0;i < mShoppingListItems.size();i++) {

			if(id==mShoppingListItems.get(i).id){
				mShoppingListItems.remove(i);
				break;
			}
		}
		notifyDataSetChanged();
	}

	public void removeAll(){
		mShoppingListItems.clear();
		notifyDataSetChanged();

	}

	/**
	 * Puts a row into edit mode: copies the shown name into the edit field, focuses it, shows the
	 * keyboard and places the cursor at the end of the text.
	 */
	public void setEditText(final ViewHolder holder,final int pos){
		holder.etNewName.setVisibility(View.VISIBLE);
		holder.tvIngredientName.setVisibility(View.INVISIBLE);
		holder.etNewName.setText(holder.tvIngredientName.getText());

		holder.etNewName.requestFocus();
		holder.ibClearText.setVisibility(View.VISIBLE);
		WFMRecipeUtils.showKeyboard(_context);

		holder.dragIcon.setVisibility(View.GONE);

		holder.etNewName.setSelection(holder.etNewName.length());

		holder.etNewName.setOnEditorActionListener( new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,	KeyEvent event) {

				// Every listed editor action, including IME_NULL from an Enter key, commits the
				// edit. The new text is written into the item at pos and handed to the listener.
				// Returning false lets the default action handling continue.
				if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED ||actionId == EditorInfo.IME_ACTION_GO || 
						actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_NONE|| 
						actionId == EditorInfo.IME_ACTION_SEND  || actionId == EditorInfo.IME_ACTION_SEARCH  || actionId ==  EditorInfo.IME_NULL) 
				{
					holder.ibClearText.setVisibility(View.GONE);

					v.clearFocus();
					//call method   which will update the shoppinglistitem
					WFMShoppingListItemDO item = mShoppingListItems.get(pos);
					item.name = v.getText().toString();
					mCallback.onShoppingListItemEdited(item);

					InputMethodManager imm = (InputMethodManager)_context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				}
				return false;
			}
		});


// The back key only hides the keyboard and the clear button. The text is not committed and the
// edit field stays visible until the row is bound again.
holder.etNewName.setOnEditTextImeBackListener(new WFMLucidaSansRegularEditTextView.EditTextImeBackListener() {

	@Override
	public void onImeBack(WFMLucidaSansRegularEditTextView ctrl, String text) {
		WFMRecipeUtils.hideKeyboard(_context);
		holder.ibClearText.setVisibility(View.GONE);

	}
});
	}

	/**
	 * Replaces the edited item in the list with its stored version
	 * so that it gets updated in the ListView
	 * @param mEditShoppingListItemId
	 */
	public void updateShoppingListItem(int mEditShoppingListItemId) {

		// Finds the item by id and replaces it with the copy from the data manager. If no id
		// matches, the list is left unchanged but is still refreshed.
		int position = 0;
		for (WFMShoppingListItemDO itemDO : mShoppingListItems) {

			if (itemDO.id == mEditShoppingListItemId) {
				WFMShoppingListItemDO mEditShoppingItem = wfmShoppingListDataManager.getShoppingListItem(mEditShoppingListItemId);
				mShoppingListItems.set(position, mEditShoppingItem);
				break;
			}
			position++;
		}

		notifyDataSetChanged();
	}

	public interface ShoppingListItemEditListener 
	{
		public void onShoppingListItemEdited(WFMShoppingListItemDO itemDO);
		public void onShoppingListCheckBoxClicked(ViewHolder holder, int position);
		public void onShoppingListDragRelease(int pos);
		public void onShoppingListUnCheckBoxClicked(ViewHolder holder, int position);
		public void onShoppingListItemClicked(ViewHolder holder, int position);
		public void onShoppingListDragLongClick(ViewHolder holder, int position);
	}

	/**
	 * Caches one row's views. The listener callbacks receive it so they can change that row
	 * directly.
	 */
	public static class ViewHolder {
		public TextView tvIngredientName;
		public WFMLucidaSansRegularEditTextView etNewName;
		public ImageButton ibClearText;
		public ImageView dragIcon,dragIconWhite;
		public ImageButton checkedBox,unCheckedBox,dragDropActive;
	}
}
