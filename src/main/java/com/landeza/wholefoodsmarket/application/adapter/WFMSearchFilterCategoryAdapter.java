/*
 * Lists the flags of one filter category as rows with a checkbox. Each row's checked state is kept
 * in a list of booleans indexed by position, because rows are recycled on scroll. The states start
 * from the applied flags passed in. Each check change updates that list and applies or removes the
 * flag's filter through the recipe data manager.
 */
package com.landeza.wholefoodsmarket.application.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CheckBox;
import android.widget.TextView;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeFlagTypeDO;

import java.util.ArrayList;
import java.util.List;
import com.landeza.wholefoodsmarket.application.datamanager.WFMRecipeDataManager;

public class WFMSearchFilterCategoryAdapter extends
		ArrayAdapter<WFMRecipeFlagTypeDO> {

	Context mContext;
	List<WFMRecipeFlagTypeDO> mFlags;	
	int[] visiblePosArray;	
	
	/**
	 * One entry per flag, in the order of the flags list; getView reads it to restore a checkbox.
	 */
	ArrayList<Boolean> positionArray;	
	/**
	 * Position of the row whose checkbox changed last.
	 */
	volatile int positionCheck;

	public WFMSearchFilterCategoryAdapter(Context context,
			List<WFMRecipeFlagTypeDO> flags, List<String> appliedFlags) {

		super(context, R.layout.listitem_flagtype_seachfilter_category);
		this.mContext = context;
		mFlags = flags;

		positionArray = new ArrayList<Boolean>(mFlags.size());
		for (WFMRecipeFlagTypeDO flag : mFlags) {
			boolean isSelected = false;
			// A null or empty applied list leaves every flag unchecked.
			if (appliedFlags != null && !appliedFlags.isEmpty()) {				
				isSelected = appliedFlags.contains(flag.flag);
			}
			if (isSelected) {
				positionArray.add(true);
			} else {
				positionArray.add(false);
			}
		}
	}

	/**
	 * Only unchecks the kept states; rows already shown and the data manager's filters are not
	 * changed here, so the list must be redrawn for this to show.
	 */
	public void clearFlagsSelected() {
		int len = positionArray.size();
		for (int i=0;i<len;i++) {
			positionArray.set(i, false);
		}
	}
	
	@Override
	public int getCount() {
		return mFlags.size();
	}

	@Override
	public WFMRecipeFlagTypeDO getItem(int position) {
		return mFlags.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		LayoutInflater layoutInflater;
		if (convertView == null) {
			layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(
					R.layout.listitem_flagtype_seachfilter_category, null);

			holder = new ViewHolder();
			holder.tvSearchFilterCategory = (TextView) convertView
					.findViewById(R.id.tvSearchFilterCategory);

			holder.ivCheckbox = (CheckBox) convertView
					.findViewById(R.id.ivCheckBox);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// The old listener is removed before setChecked below. Otherwise, restoring this row's
			// state would fire the listener built for the row this view showed before, writing
			// into the wrong position and applying or removing that row's filter.
			holder.ivCheckbox.setOnCheckedChangeListener(null);
		}

		// A focusable checkbox inside a list row would take the row's clicks, so focus is turned
		// off here.
		holder.ivCheckbox.setFocusable(false);
		holder.tvSearchFilterCategory.setText(mFlags.get(position).flag);

		// Restore the state of checkbox on scroll of the list view		
		holder.ivCheckbox.setChecked(positionArray.get(position));

		// Set a change listener to checkbox
		holder.ivCheckbox
				.setOnCheckedChangeListener(new CategoryCheckedChangeListener(this, position));

		return convertView;
	}

	public class ViewHolder {

		public TextView tvSearchFilterCategory;
		public CheckBox ivCheckbox;

	}

	/**
	 * Keeps the check of the row at this position, so the row shows it again when recycled, and
	 * applies or removes the row's flag as a filter of the search results.
	 */
	private static class CategoryCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		private final WFMSearchFilterCategoryAdapter mAdapter;
		private final int mPosition;

		CategoryCheckedChangeListener(WFMSearchFilterCategoryAdapter adapter, int position) {
			mAdapter = adapter;
			mPosition = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			mAdapter.positionArray.set(mPosition, isChecked);
			mAdapter.positionCheck = mPosition;
			WFMRecipeDataManager recipeDataManager = WFMRecipeDataManager.getInstance(mAdapter.mContext);
			if (isChecked) {
				recipeDataManager.applyFilter(mAdapter.mFlags.get(mPosition));
			} else {
				recipeDataManager.removeFilter(mAdapter.mFlags.get(mPosition));
			}
		}
	}
}
