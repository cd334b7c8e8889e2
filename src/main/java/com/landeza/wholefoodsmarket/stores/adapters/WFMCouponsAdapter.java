/*
 * Backs a ListView of coupons where each row shows either a summary card or a detail card, chosen
 * from the coupon's notes string. The notes value also holds each row's display state: a button on
 * either card calls FlipView, which switches that string between "coupon_detail" and "coupon_item"
 * and asks the list to redraw. getItemViewType reads the same string, and getViewTypeCount reports
 * two types, so the list only hands getView a recycled row built for the matching layout.
 */
package com.landeza.wholefoodsmarket.stores.adapters;

import android.app.Activity;
import android.content.Context;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.landeza.wholefoodsmarket.core.network.WFMVolleyImageLoader;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMCouponItem;
import com.landeza.wholefoodsmarket.stores.R;
import com.landeza.wholefoodsmarket.stores.cloudinary.WFMCloudinaryClient;

import java.util.List;

public class WFMCouponsAdapter extends BaseAdapter{
	@SuppressWarnings("unused")
	private static final String TAG = WFMCouponsAdapter.class.getName();
	
	private Context mContext;
	
	CouponListItemListener mCallback;

	private List<WFMCouponItem> couponItemsList;
	
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_DETAIL = 1;
	/**
	 * View-type ids must run from 0 to getViewTypeCount() - 1, so the count is one past the
	 * highest id.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_DETAIL + 1;
	/**
	 * Passed as both width and height to getResizedImageUrl for the coupon thumbnail.
	 */
	private static final int COUPON_IMAGE_SIZE = 110;
	
	public WFMCouponsAdapter(Activity activity, List<WFMCouponItem> couponItemListIn, CouponListItemListener callback) {
		mCallback = callback;
		mContext = activity.getBaseContext();
		couponItemsList = couponItemListIn;		
	}
	
	public interface  CouponListItemListener {
		public void onDetailsSelected(WFMCouponItem couponItem);				
	}
	
	/**
	 * Toggles a row between its two layouts by rewriting the item's notes: "coupon_detail" in any
	 * letter case becomes "coupon_item", while null or any other value becomes "coupon_detail".
	 * notifyDataSetChanged makes the list call getView again, which then picks the other layout
	 * type.
	 */
	final void FlipView(int position) {		
		if(couponItemsList.get(position).getNotes() != null && couponItemsList.get(position).getNotes().equalsIgnoreCase("coupon_detail")){
			couponItemsList.get(position).setNotes("coupon_item");
		}
		else couponItemsList.get(position).setNotes("coupon_detail");
		
		notifyDataSetChanged();
	}
	
	public int getCount() { 
		return couponItemsList != null ? couponItemsList.size() : 0; 
	}

	public WFMCouponItem getItem(int position) { 
		return couponItemsList.get(position); 
	}
	
	public long getItemId(int position) { 
		return position; 
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
	    // Must agree with FlipView's test: the detail type only for a case-insensitive
	    // "coupon_detail", the item type for null or anything else.
	    return (couponItemsList.get(position).getNotes() != null && couponItemsList.get(position).getNotes().equalsIgnoreCase("coupon_detail")) ? TYPE_DETAIL : TYPE_ITEM;	    
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		WFMCouponItem couponItem = couponItemsList.get(position);
		int type = getItemViewType(position);
		
		// A new row is inflated for the current type and only that type's holder fields are
		// filled; the other group stays null. The list passes back only rows of the same type, so
		// the binding switch below touches only filled fields.
		if(convertView == null) {
			holder = new ViewHolder();
			switch (type) {
	            case TYPE_ITEM:
	                convertView =  View.inflate(mContext, R.layout.store_coupon_list_item, null);	                                        
	                holder.tvCouponTitle = (TextView) convertView.findViewById(R.id.tv_coupon_title);
	                holder.tvOffer = (TextView) convertView.findViewById(R.id.tv_coupon_subtitle);
					holder.tvOfferDescription = (TextView) convertView.findViewById(R.id.tv_coupon_offer_detail);
					holder.tvValidDates = (TextView) convertView.findViewById(R.id.tv_coupon_valid_date);
					holder.btMoreDetails = (FloatingActionButton) convertView.findViewById(R.id.bt_more_details);
					holder.ivCouponImage = (NetworkImageView) convertView.findViewById(R.id.iv_coupon_picture);
					break;
	            case TYPE_DETAIL:
	                convertView =  View.inflate(mContext, R.layout.store_coupon_list_detail_item, null);	                                        
	                
	                holder.tvOfferDetailTitle = (TextView) convertView.findViewById(R.id.tv_coupon_detail_title);
	                holder.tvOfferDetailDescription = (TextView) convertView.findViewById(R.id.tv_offer_detail_description);
					holder.tvValidDetailDates = (TextView) convertView.findViewById(R.id.tv_coupon_detail_valid_date);
					holder.btClose = (FloatingActionButton) convertView.findViewById(R.id.bt_close);
					break;
			}
			
			convertView.setTag(holder);
		}
		
		holder = (ViewHolder) convertView.getTag();
		switch(type) {
			case TYPE_ITEM:
				holder.tvCouponTitle.setText(couponItem.getTitle());
				holder.tvOffer.setText(couponItem.getSub_title());
				holder.tvOfferDescription.setText(couponItem.getOffer_description());				
				holder.tvValidDates.setText(couponItem.getDisplay_date());
					    
			    // Position is captured at bind time; because the listener is replaced on every
			    // bind, a recycled row's button flips the coupon it currently shows.
			    holder.btMoreDetails.setOnClickListener(new OnClickListener() {

			        @Override
			        public void onClick(View v) {
			        	int couponIndex = position;
			            FlipView(couponIndex);
			        }
			    });
			    
			    ImageLoader imageLoader = WFMVolleyImageLoader.getImageLoader(mContext);
				
				String imagePath = couponItem.getImage_path();
				// With no image path, setImageUrl(null) clears the network image so a reused row
				// does not keep the previous coupon's picture.
				if (imagePath != null && imagePath.length() !=0) {
					WFMCloudinaryClient cloudinaryClient = WFMCloudinaryClient.getInstance(mContext);
					String cloudinaryImageURL = cloudinaryClient.getResizedImageUrl(COUPON_IMAGE_SIZE, COUPON_IMAGE_SIZE, imagePath);
					holder.ivCouponImage.setImageUrl(cloudinaryImageURL, imageLoader);
				} else {
					holder.ivCouponImage.setImageUrl(null, imageLoader);
				}
				
				break;
			case TYPE_DETAIL:
				holder.tvOfferDetailTitle.setText(couponItem.getTitle());
				holder.tvOfferDetailDescription.setText(couponItem.getTerms_and_conditions());
				holder.tvValidDetailDates.setText(couponItem.getDisplay_date());
				
				// Same flip as the summary card's button, so closing returns the row to the item
				// layout.
				holder.btClose.setOnClickListener(new OnClickListener() {
			        @Override
			        public void onClick(View v) {			        	
			        	int couponIndex = position;
			            FlipView(couponIndex);
			        }
			    });
				
				break;
		}
		
		return convertView;
	}
	
	
	/**
	 * Holds views for both layouts; each instance fills only the group for the layout it was
	 * inflated with.
	 */
	public static class ViewHolder {
		// Coupon Item view
		TextView tvCouponTitle;
		TextView tvOffer;
		TextView tvOfferDescription;
		TextView tvValidDates;
		FloatingActionButton btMoreDetails;
		NetworkImageView ivCouponImage;
		
		// coupon detail view
		TextView tvOfferDetailTitle;
		TextView tvOfferDetailDescription;
		TextView tvValidDetailDates;
		FloatingActionButton btClose;		
	}
}
