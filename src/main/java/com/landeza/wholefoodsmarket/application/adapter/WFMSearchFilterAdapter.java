/*
 * Shows each filter category name in a list row, uppercased, with the number of filters applied
 * under it, read from the recipe data manager's map of applied flags. Rows are inflated once and
 * reused through a view holder kept in the row's tag.
 */
package com.landeza.wholefoodsmarket.application.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.datamanager.WFMRecipeDataManager;

import java.util.List;

public class WFMSearchFilterAdapter extends ArrayAdapter<String> {

	Context mContext;
	List<String> mArrayList;
	
	WFMRecipeDataManager recipeDataManager;

	/**
	 * The list is not passed to the superclass, so getCount and getItem are overridden to read it
	 * directly.
	 */
	public WFMSearchFilterAdapter(Context context, List<String> mArrayList) {
		super(context, R.layout.listitem_flagtype_searchfilter);
		this.mArrayList = mArrayList;
		this.mContext = context;
		recipeDataManager = WFMRecipeDataManager.getInstance(context);
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public String getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		LayoutInflater layoutInflater;
		if (convertView == null) {
			layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(
					R.layout.listitem_flagtype_searchfilter, null);

			holder = new ViewHolder();
			holder.tvFlagType = (TextView) convertView
					.findViewById(R.id.lvFlagtype);
			holder.tvFlagTypeCount = (TextView) convertView.findViewById(R.id.lvFlagtypeCount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String flag = mArrayList.get(position);
		List<String> flags = recipeDataManager.getAppliedFlags().get(flag);
		// A missing or empty entry counts as zero and shows no count text; three applied flags
		// under a name give "(3)".
		int count = flags != null && !flags.isEmpty() ? flags.size() : 0;
		String countStr = count > 0 ? "("+count+")" : "";
		// Layouts without a separate count view get the count appended after the name instead, as
		// "DIET (3)".
		if (holder.tvFlagTypeCount != null) {
			holder.tvFlagTypeCount.setText(countStr);
			holder.tvFlagType.setText(flag.toUpperCase());
		} else {
			holder.tvFlagType.setText(flag.toUpperCase() + " " + countStr);
		}

		return convertView;
	}

	public class ViewHolder {
		public TextView tvFlagType;
		public TextView tvFlagTypeCount;
	}

}
