/*
 * Fills each row of a store list from a WFMStore: the store name, a label shown only when the
 * store matches the saved home store, a comma-joined address line and the distance text. getView
 * reuses a recycled row when one is passed in and keeps the row's child views in a StoreRowHolder
 * tag, so each id is looked up once per inflated row.
 */
package com.landeza.wholefoodsmarket.stores.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMStore;
import com.landeza.wholefoodsmarket.stores.R;

import java.util.List;

public class StoreListAdapter extends ArrayAdapter<WFMStore> {
	private final Activity context;
	private final List<WFMStore> list;

	public StoreListAdapter(Activity context, List<WFMStore> list) {
		super(context, R.layout.store_locator_list_item, list);
		this.context = context;
		this.list = list;
	}

	/**
	 * Caches the row's child views; it is set as the row's tag when the row is inflated and read
	 * back on every bind.
	 */
	static class StoreRowHolder {
		protected RelativeLayout layout;
		protected TextView storeName;
		protected TextView storeDetails;
		protected TextView myStoreLabel;
		protected TextView storeDistance;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// Only a new row is inflated and given a holder; a recycled row already carries one from
		// this branch, which the cast below relies on.
		if (null == view) {
			LayoutInflater inflater = context.getLayoutInflater();
			view = inflater.inflate(R.layout.store_locator_list_item, parent, false);
			
			StoreRowHolder viewHolder = new StoreRowHolder();
			viewHolder.layout = (RelativeLayout) view.findViewById(R.id.store_locator_layout);
			viewHolder.storeName = (TextView) view.findViewById(R.id.storeName);
			viewHolder.myStoreLabel = (TextView) view.findViewById(R.id.myStoreLabel);
			viewHolder.storeDistance = (TextView) view.findViewById(R.id.storeDistance);
			viewHolder.storeDetails = (TextView) view.findViewById(R.id.storeDetails);
			
			view.setTag(viewHolder);
		}
		
		StoreRowHolder holder = (StoreRowHolder) view.getTag();
		
		final WFMStore store = list.get(position);
		
		if(store != null && !TextUtils.isEmpty(store.getName())) {
			final StringBuilder storeNameSb = new StringBuilder(store.getName());
			holder.storeName.setText(storeNameSb);
			// A store counts as the home store only when the home-store flag is set and both TLC
			// values are non-null and equal ignoring case; a missing home store or any null TLC
			// hides the label.
			final WFMStore homeStore = WFMPreferencesUtils.getInstance(this.getContext()).getHomeStore();
			final boolean isHomeStoreSet = WFMPreferencesUtils.getInstance(this.getContext()).isHomeStoreFlag();
			if(isHomeStoreSet && homeStore !=null && store.getTlc() != null && homeStore.getTlc() != null && store.getTlc().equalsIgnoreCase(homeStore.getTlc())) {
				getContext().getString(R.string.mystorebtntext);
				holder.myStoreLabel.setVisibility(View.VISIBLE);
			} else {
				holder.myStoreLabel.setVisibility(View.GONE);
			}
		}
		
		// Joins address, city and state with ", " and skips empty parts. The separator goes in
		// only when something was already appended, so a store with only city and state gives
		// "City, State" with no leading comma.
		final StringBuilder storeAddressDetails = new StringBuilder();
		if(!TextUtils.isEmpty(store.getAddress())) {
			if(!TextUtils.isEmpty(storeAddressDetails)) {
				storeAddressDetails.append(", ");
			}
			storeAddressDetails.append(store.getAddress());
		}
		
		if(!TextUtils.isEmpty(store.getCity())) {
			if(!TextUtils.isEmpty(storeAddressDetails)) {
				storeAddressDetails.append(", ");
			}
			storeAddressDetails.append(store.getCity());
		}
		
		if(!TextUtils.isEmpty(store.getState())) {
			if(!TextUtils.isEmpty(storeAddressDetails)) {
				storeAddressDetails.append(", ");
			}
			storeAddressDetails.append(store.getState());
		}
		
		// Distance text is set only when the store supplies a non-empty value.
		if(!TextUtils.isEmpty(store.getDistanceWithUnits())) {
			holder.storeDistance.setText(store.getDistanceWithUnits());
		}
		
		holder.storeDetails.setText(storeAddressDetails.toString());
		return view;
	}
}
