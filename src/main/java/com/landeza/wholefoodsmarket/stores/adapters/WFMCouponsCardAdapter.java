/*
 * Backs a RecyclerView of coupon cards followed by one footer row. The constructor appends a
 * footer item marked with notes "F" to the caller's list, so the item count includes it and
 * getItemViewType maps it to the footer type. onCreateViewHolder inflates a card or footer layout
 * by type, and onBindViewHolder fills only cards: it sizes the subtitle by length, routes the
 * offer text to a short or long text view, loads a resized image, dims redeemed coupons and wires
 * the info button to the listener.
 */
package com.landeza.wholefoodsmarket.stores.adapters;

import android.app.Activity;
import android.content.Context;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.landeza.wholefoodsmarket.core.network.WFMVolleyImageLoader;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMCouponItem;
import com.landeza.wholefoodsmarket.stores.R;
import com.landeza.wholefoodsmarket.stores.cloudinary.WFMCloudinaryClient;

import java.util.List;

public class WFMCouponsCardAdapter extends RecyclerView.Adapter<WFMCouponsCardAdapter.CardViewHolder> {
	
	private static final String TAG = WFMCouponsCardAdapter.class.getName();
	
	private List<WFMCouponItem> mListWFMCouponItem;
	private Context mContext;
	CouponCardItemListener mCallback;
	
	private static final int COUPON_IMAGE_SIZE = 110;
	
	private static final int VIEW_TYPE_ITEM = 0;
	private static final int VIEW_TYPE_FOOTER = 1;
	private static final String FOOTER= "F";
	/**
	 * Character-count thresholds that onBindViewHolder uses to pick the subtitle font size and
	 * which description view holds the offer text.
	 */
	private static final int SMALL_SUBTITLE = 25;
	private static final int LARGE_SUBTITLE = 50;
	private static final int EXTRA_LARGE_SUBTITLE = 100;
	private static final int LONG_DESCRIPTION = 300;
	private static final int EXTRA_LONG_DESCRIPTION = 400;
	
	/**
	 * Looks up every card view once per holder; footer holders are built with the same class but
	 * are never bound.
	 */
	public static class CardViewHolder extends RecyclerView.ViewHolder {
	    protected TextView vTitle;
	    protected TextView vSubTitle;
	    protected TextView vDescription;
	    protected TextView vLongDescription;
	    protected TextView vValidDates;
	    protected NetworkImageView ivCouponImage;
	    protected FloatingActionButton vInfoButton;
	    protected ImageView ivRedeemedBanner;
	    protected GridLayout glCoupon;
	 
	    public CardViewHolder(View v) {
	        super(v);
	        vTitle =  (TextView) v.findViewById(R.id.tv_coupon_title);
	        vSubTitle = (TextView)  v.findViewById(R.id.tv_coupon_subtitle);
	        vDescription = (TextView)  v.findViewById(R.id.tv_coupon_offer_detail);
	        vLongDescription = (TextView) v.findViewById(R.id.tv_coupon_offer_detail_long);
	        vValidDates = (TextView)  v.findViewById(R.id.tv_coupon_valid_date);
	        ivCouponImage = (NetworkImageView)  v.findViewById(R.id.iv_coupon_picture);
	        vInfoButton = (FloatingActionButton)  v.findViewById(R.id.bt_more_details);
	        ivRedeemedBanner = (ImageView) v.findViewById(R.id.iv_redeemed_button);
	        glCoupon = (GridLayout) v.findViewById(R.id.gl_coupon);
	    }
	}
	
	public interface  CouponCardItemListener {
		public void onDetailsSelected(WFMCouponItem couponItem);				
	}
	
	  public WFMCouponsCardAdapter(Activity activity, List<WFMCouponItem> couponsList, CouponCardItemListener callback) {
	       mListWFMCouponItem = couponsList;
	       // The footer is added to the passed list itself, so the caller's list grows by one and
	       // the footer sits last at construction time.
	       WFMCouponItem footerItem = new WFMCouponItem();
	       footerItem.setNotes(FOOTER);
	       mListWFMCouponItem.add(footerItem);
	       mCallback = callback;
	       mContext = activity.getBaseContext();
	   }

    @Override
    public int getItemViewType(int position) {
        // Compares notes with "F" ignoring case, matching the FOOTER marker set in the
        // constructor; items with null or other notes are cards.
        return (mListWFMCouponItem.get(position).getNotes() != null && mListWFMCouponItem.get(position).getNotes().equalsIgnoreCase("F")) ? VIEW_TYPE_FOOTER : VIEW_TYPE_ITEM;
    }
    
    public WFMCouponItem getItem(int position) { 
		return mListWFMCouponItem.get(position); 
	}
    
	@Override
	public int getItemCount() {
		return mListWFMCouponItem.size();
	}

	@Override
	public void onBindViewHolder(CardViewHolder holder, int position) {		
		WFMCouponItem couponItem = mListWFMCouponItem.get(position);
		switch(getItemViewType(position)) {
			case VIEW_TYPE_ITEM:
				String itemSubTitle = couponItem.getSub_title();
				String itemDescription = couponItem.getOffer_description();
				boolean isRedeemed = couponItem.getIsRedeemed();
				
				// Null or empty text counts as length 0, which falls in the shortest font band
				// below.
				int lengthSubTitle = itemSubTitle != null && !itemSubTitle.isEmpty() ? itemSubTitle.length() : 0;
				int lengthDescripcion = itemDescription != null && !itemDescription.isEmpty() ? itemDescription.length() : 0;
				
				//Change text size depending on size of text
					if(lengthSubTitle <= LARGE_SUBTITLE) {
						//short subtitle-- font size 30
						holder.vSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
					} else if(lengthSubTitle > LARGE_SUBTITLE && lengthSubTitle <= EXTRA_LARGE_SUBTITLE){
						//longer subtitle-- font size 22
						holder.vSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
					} else {
						// Over 100 characters gives 16sp. For example, a 60-character subtitle
						// fails the first test and passes the second, giving 22sp.
						holder.vSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					}
				
				//Change view depending on the size of the description text field
					if (lengthDescripcion > LONG_DESCRIPTION && lengthSubTitle > SMALL_SUBTITLE) { 
						// The long view is used when the description exceeds 300 characters and
						// the subtitle exceeds 25, or when the description alone exceeds 400. For
						// a 350-character description, a 30-character subtitle picks the long
						// view, but a 20-character subtitle fails both tests and keeps the short
						// one. The unused view is set to empty so a reused holder shows no stale
						// text.
						holder.vDescription.setText("");
						holder.vLongDescription.setText(itemDescription);
					} else if ( lengthDescripcion > EXTRA_LONG_DESCRIPTION) {
						holder.vDescription.setText("");
						holder.vLongDescription.setText(itemDescription);
					} else {
						holder.vDescription.setText(itemDescription);
						holder.vLongDescription.setText("");
					}
				
				holder.vTitle.setText(couponItem.getTitle());
				holder.vSubTitle.setText(itemSubTitle);
				holder.vValidDates.setText(couponItem.getDisplay_date());
				
				ImageLoader imageLoader = WFMVolleyImageLoader.getImageLoader(mContext);
				
				String imagePath = couponItem.getImage_path();
				// An empty path clears the image so a reused card does not show the previous
				// coupon's picture; otherwise a 110 by 110 resized URL is loaded through the
				// shared Volley image loader.
				if (imagePath != null && imagePath.length() !=0) {
					WFMCloudinaryClient cloudinaryClient = WFMCloudinaryClient.getInstance(mContext);
					String cloudinaryImageURL = cloudinaryClient.getResizedImageUrl(COUPON_IMAGE_SIZE, COUPON_IMAGE_SIZE, imagePath);
					holder.ivCouponImage.setImageUrl(cloudinaryImageURL, imageLoader);
				} else {
					holder.ivCouponImage.setImageUrl(null, imageLoader);
				}
				
				// The listener is replaced on each bind and reports the item at the position
				// captured here to the callback.
				holder.vInfoButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int couponItemIndex = position; 												
						mCallback.onDetailsSelected(getItem(couponItemIndex));
					}
				});     				
				
				// Both branches set alpha and banner visibility, since a reused holder may still
				// carry the redeemed look from an earlier coupon.
				if (isRedeemed) {
					holder.glCoupon.setAlpha(0.4f); 
					holder.ivRedeemedBanner.setVisibility(View.VISIBLE);
				} else {
					holder.glCoupon.setAlpha(1f); 
					holder.ivRedeemedBanner.setVisibility(View.GONE);
				}
				
				break;
			case VIEW_TYPE_FOOTER:
			 // The footer shows only its inflated layout; nothing is bound to it.
			 break;
		}
	   
	}

	@Override
	public CardViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		View itemView = null;
		
		// Card and footer rows use different layouts, chosen by the type that getItemViewType
		// returned for the position.
		switch (type) {
	        case VIEW_TYPE_ITEM:
	            itemView =  LayoutInflater.from(viewGroup.getContext())
	                                          .inflate(R.layout.store_coupon_card_item,
	                                                   viewGroup,
	                                                   false);
	            break;
	        case VIEW_TYPE_FOOTER:
	            itemView =  LayoutInflater.from(viewGroup.getContext())
	                                          .inflate(R.layout.store_coupons_list_footer,
	                                                   viewGroup,
	                                                   false);
	            break;
	        default:
	            break;
	    }
		
		 CardViewHolder cardHolder = new CardViewHolder(itemView);	        
	     return cardHolder;
	}
}
