/*
 * Shows the current sale of the home store (or of the nearest store when no home store is saved)
 * on the home page. onCreateView loads the store's sales through WFMStoreFlyerDataManager by TLC,
 * sorts them by start date and checks whether the last one has expired. From that it chooses
 * between the multi-item layout and the single-item layout, and updateSaleDetails fills in the
 * chosen layout. The multi-item view shows the total savings and a button that opens
 * WFMStoreFlyersFragment. The single-item view shows one random sale item with an
 * add-to-shopping-list button, or a "find local deals" placeholder when there is no valid sale.
 */
package com.landeza.wholefoodsmarket.application.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.common.WFMSaleUtils;
import com.landeza.wholefoodsmarket.core.common.IWFMShoppingListAdd;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.common.WFMSaleStartDateComparator;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import com.landeza.wholefoodsmarket.core.sageapi.model.Sale;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMSaleItem;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMSales;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMStore;
import com.landeza.wholefoodsmarket.stores.fragments.WFMStoreFlyersFragment;
import com.landeza.wholefoodsmarket.stores.manager.WFMStoreFlyerDataManager;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WFMHomeStoreSalesFragment extends WFMBaseFragment {

	/**
	 * Picked in onCreateView: the home store first, then the nearest store. When it is null no
	 * sales are queried and the placeholder is shown.
	 */
	WFMStore store;	
	private View saleDetailsView;


	/**
	 * There are three modes, set by the flags. isMultiSale without isNoSale fills the
	 * multiple-item layout. isNoSale shows the placeholder, and salesAll may then be null. If
	 * neither flag is set, one random item is shown. The caller must inflate the layout that
	 * matches the mode, because each mode looks up its own ids.
	 */
	private void updateSaleDetails(View rootView, WFMSales salesAll, boolean isNoSale , boolean isMultiSale) {

		if(!isNoSale && isMultiSale) {

			TextView tvSalePriceMultiple = (TextView) rootView.findViewById(R.id.tvSalePriceMultiple); 

			// "#.00" always gives two decimals: 5 becomes "$5.00" and then "$5" after the replace
			// below, 12.5 stays "$12.50", and 0.5 becomes "$.50" because the pattern has no
			// leading zero.
			DecimalFormat df = new DecimalFormat("#.00");
			StringBuilder savings = new StringBuilder(df.format(WFMSaleUtils.getSavingsForMultipleItemSale(salesAll)));
			savings.insert(0, "$");

			// replace removes the literal ".00" only, so "$100.50" stays "$100.50".
			tvSalePriceMultiple.setText(getActivity().getResources().getString(R.string.savings_multiple_item, savings.toString().replace(".00","")));

			Button btnSeeSales = (Button) rootView.findViewById(R.id.btnSeeSales); 

			// The button shows the count from WFMUtils.getValidSaleItemCount, not the raw number
			// of sales.
			int nSaleItems = WFMUtils.getValidSaleItemCount(salesAll);
			btnSeeSales.setText(getActivity().getResources().getString(R.string.see_sale_text, nSaleItems));

			btnSeeSales.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onSeeSaleClick(store);
				}
			});	

		}
		else {

			TextView mTvBrand = (TextView) rootView.findViewById(R.id.tvSaleBrand);
			TextView mTvProduct = (TextView) rootView.findViewById(R.id.tvSaleProduct);
			TextView mTvSalePrice = (TextView) rootView.findViewById(R.id.tvSalePrice);
			TextView mTvRegularPrice = (TextView) rootView.findViewById(R.id.tvRegularPrice);
			TextView mTvDescription = (TextView) rootView.findViewById(R.id.tvSaleDescription);
			Button mBtnAddToShoppingList = (Button) rootView.findViewById(R.id.btnAddToShoppingList);
			TextView mTvLargeTagBlue = (TextView) rootView.findViewById(R.id.tvPriceTag);

			TextView mTvAtTheStore = (TextView) rootView.findViewById(R.id.tvAtTheStore);
			ImageView mIvDivider = (ImageView) rootView.findViewById(R.id.ivStoreDetailDivederBar);
			TextView mTvFindLocalDeals = (TextView) rootView.findViewById(R.id.tvFindLocalDeals);
			TextView mTvDeals = (TextView) rootView.findViewById(R.id.tvDeals);

			// The product views and the placeholder views are mutually exclusive; each branch
			// makes one group VISIBLE and the other INVISIBLE.
			if(isNoSale) {
				
				WFMSaleUtils.setViewVisibility(View.INVISIBLE, mTvBrand, mTvProduct, mTvSalePrice, mTvRegularPrice, mTvDescription,
						mBtnAddToShoppingList, mTvLargeTagBlue);

				WFMSaleUtils.setViewVisibility(View.VISIBLE, mTvAtTheStore, mIvDivider, mTvFindLocalDeals, mTvDeals);
						
			}
			else if(!isMultiSale) {
				
				// A random item is picked, so each new view can show a different product. If no
				// item is returned, the layout's default visibilities are left unchanged.
				WFMSaleItem saleItem = WFMSaleUtils.getRandomSaleItem(salesAll);

				if(saleItem != null) {

					WFMSaleUtils.setViewVisibility(View.VISIBLE, mTvBrand, mTvProduct, mTvSalePrice, mTvRegularPrice, mTvDescription,
							mBtnAddToShoppingList, mTvLargeTagBlue);

					WFMSaleUtils.setViewVisibility(View.INVISIBLE, mTvAtTheStore, mIvDivider, mTvFindLocalDeals, mTvDeals);
					
					mTvBrand.setText(saleItem.getBrand());
					mTvProduct.setText(saleItem.getProduct());
					mTvDescription.setText(saleItem.getDescription());
					mTvRegularPrice.setText(WFMSaleUtils.getRegularPriceText(getActivity(), saleItem));
					mTvSalePrice.setText(WFMSaleUtils.getSalePriceText(getActivity(), saleItem)); 

					// Spaces become line breaks so the tag stacks in the price badge. When the tag
					// contains "OFF", that part is underlined in the savings color at 12.0F.
					String strTag = WFMSaleUtils.getSaleIconText(getActivity(),saleItem).replaceAll(" ", "\n");
					if(strTag.contains("OFF")){
						SpannableString spannableString = WFMUtils.getUnderlinedSpannableString(strTag, "OFF", getActivity().getResources().getColor(R.color.price_save_color), 12.0F);
						mTvLargeTagBlue.setText(spannableString);
					}else{
						mTvLargeTagBlue.setText(strTag);
					}

					if(mBtnAddToShoppingList != null) {
						mBtnAddToShoppingList.setOnClickListener(new View.OnClickListener() {						
							@Override
							public void onClick(View arg0) {	
								// Captures the item's retailer product id for the shopping-list
								// call.
								onAddToShoppingListClicked(saleItem.getRetailerPid());
							}
						});
					}
				}				
			}

		}
	}

	/**
	 * Wraps the single id in a list. The hosting activity must implement IWFMShoppingListAdd, or
	 * the cast throws.
	 */
	public void onAddToShoppingListClicked(String item) {

		List<String> productId = new ArrayList<String>();
		productId.add(item);

		((IWFMShoppingListAdd) getActivity()).addToShoppingList(productId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The old view is detached from its previous parent, because saleDetailsView is replaced
		// by a fresh inflation below.
		if (saleDetailsView != null) {
			ViewGroup parent = (ViewGroup) saleDetailsView.getParent();
			if (parent != null){
				parent.removeView(saleDetailsView);
			}
		}	

		if (WFMPreferencesUtils.getInstance(getActivity()).getHomeStore() != null) {
			store = WFMPreferencesUtils.getInstance(getActivity()).getHomeStore();
		}else if (WFMPreferencesUtils.getInstance(getActivity()).getNearestStore() != null) {
			store = WFMPreferencesUtils.getInstance(getActivity()).getNearestStore();
		}

		List<Sale> salesfromDB = null;
		WFMSales sales = null;
		try {

			if (store != null) {
				WFMStoreFlyerDataManager storeFlyerDataManager = new WFMStoreFlyerDataManager(getActivity());
				// The second argument is passed as false. A SQLException leaves sales null, which
				// leads to the placeholder.
				sales = storeFlyerDataManager.getOnSaleItemsListDB(store.getTlc(), false);  
			}

		} catch (SQLException e) {
		}

		if (sales != null && sales.getSales() != null && !sales.getSales().isEmpty()) {

			salesfromDB = sales.getSales();
			
			// Sorts the list returned by sales.getSales() in place with
			// WFMSaleStartDateComparator. The last element is then taken as the latest sale, and
			// only its expiry is checked.
			Collections.sort(salesfromDB, new WFMSaleStartDateComparator());  
			//Get latest one 
			Sale currentLatestSale = salesfromDB.get(salesfromDB.size()-1);

			if (salesfromDB != null && !salesfromDB.isEmpty() && !WFMUtils.isSaleExpired(currentLatestSale)) {

				// The multiple-item check runs over the whole sorted list, but updateSaleDetails
				// receives the whole WFMSales object.
				boolean isMultiItemSale = WFMSaleUtils.isSaleItemMultipleMode(salesfromDB);

				if (isMultiItemSale) {

					saleDetailsView = inflater.inflate(R.layout.layout_homepage_storesale_multiple, container, false);
					updateSaleDetails(saleDetailsView, sales, false, true);
				}
				else {				
					saleDetailsView = inflater.inflate(R.layout.layout_homepage_storesale, container, false);
					updateSaleDetails(saleDetailsView, sales, false, false);
				}
			}
			else {
				// The latest sale has expired, so the placeholder is shown even though sales
				// exist.
				saleDetailsView = inflater.inflate(R.layout.layout_homepage_storesale, container, false);
				updateSaleDetails(saleDetailsView, null, true, false);
			}
		}
		else {
			// There is no store, the query failed, or the list is empty; all three show the
			// placeholder in the single-item layout.
			saleDetailsView = inflater.inflate(R.layout.layout_homepage_storesale, container, false);
			updateSaleDetails(saleDetailsView, null, true, false);
		}
		return saleDetailsView;
	}


	/**
	 * Opens the store's sale flyers in the content frame under the "fragment_sale" tag, which is
	 * also the mode argument passed to WFMStoreFlyersFragment.
	 */
	public void onSeeSaleClick(WFMStore store){

		Fragment fragment = WFMStoreFlyersFragment.getInstance("fragment_sale", store);
		String tag = "fragment_sale";
		showFrameInContentLayout(fragment, tag);
	}	
}
