/*
 * Feeds shopping lists to a list view, showing each list's name and its item count. The
 * constructor copies the given lists into the adapter's own list. add, getCount, getItem and
 * getView all read that copy, not the storage ArrayAdapter keeps, so lists must be added through
 * this class's add. Each inflated row stores a ViewHolder in its tag with its two text views.
 * getView also records the row's position and list there, so a recycled row skips the view
 * lookups.
 */
package com.landeza.wholefoodsmarket.application.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager;
import com.landeza.wholefoodsmarket.application.datamodel.WFMShoppingListDO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WFMShoppingListsAdapter extends ArrayAdapter<WFMShoppingListDO> {

	Context mContext;
	/**
	 * Stays null when the constructor is given a null collection; getCount then reports 0, and add
	 * creates the list on first use.
	 */
	List<WFMShoppingListDO> mShoppingLists;
    WFMShoppingListDataManager shoppingListDataManager;

	public WFMShoppingListsAdapter(Context context, Collection<WFMShoppingListDO> shoppingListDOs, WFMShoppingListDataManager dataManager) {
		super(context, R.layout.list_item_shopping_list);
		mContext = context;

		if (shoppingListDOs != null) {
			mShoppingLists = new ArrayList<>();
			for (WFMShoppingListDO wfmShoppingListDO : shoppingListDOs) {
				mShoppingLists.add(wfmShoppingListDO);
			}
		}
		shoppingListDataManager = dataManager;

	}

	@Override
	public void add(WFMShoppingListDO object) {
		if (mShoppingLists == null) {
			mShoppingLists = new ArrayList<>();
		}
		// New lists are inserted at index 0, so the most recently added list shows as the first
		// row.
		mShoppingLists.add(0, object);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mShoppingLists != null ? mShoppingLists.size() : 0;
	}

	@Override
	public WFMShoppingListDO getItem(int position) {
		return mShoppingLists.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.listitem_shoppinglist_add_to, null);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tvShoppingListName = (TextView) view.findViewById(R.id.tvshoppingListName);
			viewHolder.tvShoppingListItemCount = (TextView) view.findViewById(R.id.tvShoppingListItemCount);
			view.setTag(viewHolder);
		}

		ViewHolder viewHolder = (ViewHolder) view.getTag();
		String listName = mShoppingLists.get(position).name;
		int listItemCount =  (mShoppingLists.get(position).items != null) ? (mShoppingLists.get(position).items.size()) : 0;
		viewHolder.tvShoppingListName.setText(listName);
		// Pads to at least two digits: 7 items shows as 07, 0 as 00, and 123 stays 123.
		viewHolder.tvShoppingListItemCount.setText(String.format("%02d", listItemCount));
		viewHolder.position = position;
		viewHolder.shoppingListDO = mShoppingLists.get(position);
		return view;
	}

	public static class ViewHolder {
		public TextView tvShoppingListName;
		public TextView tvShoppingListItemCount;
		public int position;
		public WFMShoppingListDO shoppingListDO;
	}
}
