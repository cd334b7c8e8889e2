/*
 * Feeds a grid of sale-flyer cards: entries whose description is "separator", "separator_right" or
 * "blank" become header or filler cards, and all others become product cards. getView inflates one
 * of four layouts per view type, caches its child views in a ViewHolder tag and then binds them.
 * Product cards get brand, name, savings badge, regular-price line, sale price and image. The
 * savings and sale-price helpers also write into a second TextView from that row's holder, so they
 * are meant to be called only while binding that row. The Activity passed in must implement
 * IWFMShoppingListAdd, because the save icon calls it with the item name.
 */
package com.landeza.wholefoodsmarket.stores.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.landeza.wholefoodsmarket.core.common.IWFMShoppingListAdd;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.network.WFMVolleyImageLoader;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMSaleItem;
import com.landeza.wholefoodsmarket.stores.R;
import com.landeza.wholefoodsmarket.stores.common.WFMStoreUtils;

import java.text.DecimalFormat;
import java.util.List;

public class WFMStoreMultiFlyersAdapter extends BaseAdapter {
	
	/**
	 * View type ids must stay within 0 to TYPE_MAX_COUNT - 1, because getViewTypeCount returns
	 * TYPE_MAX_COUNT (4) and the list recycles views per type.
	 */
	private final static int TYPE_ITEM = 0;
    private final static int TYPE_SEPARATOR = 1;
    private final static int TYPE_SEPARATOR_RIGHT = 2;
    private final static int TYPE_BLANK = 3;
    private final static int TYPE_MAX_COUNT = 4;
	
    private List<WFMSaleItem> onSaleItemsList;
	private Context mContext;
    
	
	IWFMShoppingListAdd iShoppingListAdd;
    
    public WFMStoreMultiFlyersAdapter(Activity context, List<WFMSaleItem> saleList) {
        // Layouts are inflated and strings are looked up through the base context, not through the
        // Activity itself.
        mContext = context.getBaseContext();
        onSaleItemsList=saleList;
        // Throws ClassCastException at construction if the Activity does not implement
        // IWFMShoppingListAdd.
        iShoppingListAdd = (IWFMShoppingListAdd)context;
    }
    
    /**
     * Builds the unit suffix; uom must be non-null. For example, a size of null, empty or "1" with
     * uom "EA" gives " ea" and with "lb" gives " / lb"; "per" gives " / lb"; and "16" with "oz"
     * gives ", 16 oz".
     */
    private String getPackageSize(WFMSaleItem saleItem) {
        String packageSize = saleItem.getPackage_size();
        String uom = saleItem.getUom().toLowerCase();

        if (packageSize == null || packageSize.length() == 0 || packageSize.equalsIgnoreCase("1")) {
            if (uom.startsWith("ea")) {
                return " ea";
            } else {
                return " / " + uom;
            }
        } else if (packageSize.equalsIgnoreCase("per")){
            return " / " + uom;
        } else {
            return ", " + packageSize + " " + uom;
        }
    }

    /**
     * Custom regular-price text wins and gets the suffix before the "regular" check. Otherwise a
     * price of 0 gives the price-varies string, and a multiple above 1 concatenates raw floats (2
     * and 5 give "2.0 … $5.0"). Any other price is formatted "#.00", so 3.5 becomes "3.50" and 0.5
     * becomes ".50".
     */
    private String getRegularPrice(WFMSaleItem saleItem) {
        DecimalFormat priceFormatter = new DecimalFormat("#.00");
        String customRegPrice = saleItem.getCustom_reg_price();
        String regPriceLabel;
        if (customRegPrice != null && customRegPrice.length() > 0) {
            regPriceLabel = customRegPrice + getPackageSize(saleItem);
            String regString = regular_sanity_check(regPriceLabel);
            return regString;
        }
        String label = mContext.getString(R.string.regular);
        float regPrice = saleItem.getReg_price();
        float regPriceMultiple = saleItem.getReg_price_multiple();
        if ( WFMUtils.compareFloats(regPrice, 0) == 0) {
            label = mContext.getString(R.string.regular_price_varies);
        } else if ((regPriceMultiple > 1)) {
            label += regPriceMultiple
                    + " " + mContext.getString(R.string.the_word_for)
                    + " $" + regPrice;
        } else {
            String priceString = priceFormatter.format(regPrice);
            label += " $" + priceString;
        }

        // On this path the suffix is appended after the check, so it never affects whether the
        // regular prefix is added.
        String regString = regular_sanity_check(label) + getPackageSize(saleItem);
        return regString;
    }

    /**
     * Chooses the badge text and sets the tracker view's visibility; savings_display must be
     * non-null. Checked case by case, the tracker becomes visible only for DOLLARS. Every other
     * path yields "SALE", "BOGO" or custom text under 10 characters, and all of these hide it.
     */
    private String getSaleItemSavings(WFMSaleItem saleItem, TextView trackerText) {
        String Empty = "";
        String customSavingsText = saleItem.getCustom_savings();
        String disp = saleItem.getSavings_display();
        Float sPrice = saleItem.getSale_price();
        Float sPriceMult = saleItem.getSale_price_multiple();
        Float rPrice = saleItem.getReg_price();
        Float rPriceMult = saleItem.getReg_price_multiple();
        String flyerSavingsText = Empty;
        double savings;

        // A CUSTOM display with null custom text falls through every branch to "SALE".
        if ((customSavingsText != null) && (disp.equals("CUSTOM"))) {
            if (customSavingsText.equals("")) {
                customSavingsText = "SALE";
            } else if (customSavingsText.length() >= 10) {
                customSavingsText = "SALE";
            }
            flyerSavingsText = customSavingsText.replace(("OFF"), "");  // if the Flyer Copy is giving % off, dont add the word OFF to it.

        } else if (disp.equals("PERCENT")) {
            flyerSavingsText = "SALE";
        } else if (disp.equals("DOLLARS")) {
            // Gives the saving per sale bundle. For a regular price of 4.00 each and a sale of 2
            // for 6.00: (4/1 - 6/2) * 2 = 2.00, so the badge reads "$2.00".
            savings = ((rPrice / rPriceMult) - (sPrice / sPriceMult)) * sPriceMult;
            DecimalFormat priceFormatter = new DecimalFormat("#0.00");
            flyerSavingsText = "$" + priceFormatter.format(savings);
        } else if (disp.equals("BOGO")) {
            flyerSavingsText = "BOGO";
        } else {
            flyerSavingsText = "SALE";
        }

        if (flyerSavingsText.equals("SALE") || flyerSavingsText.equals("BOGO")) {
            trackerText.setVisibility(View.GONE);
        } else {
            if (disp.equals("CUSTOM") && flyerSavingsText.length() < 10) {
                trackerText.setVisibility(View.GONE);
            } else {
                trackerText.setVisibility(View.VISIBLE);
            }
        }

        // Appends ".00" only to non-CUSTOM text that has a digit but no dot and no percent sign.
        // CUSTOM text is always shorter than 10 characters here, so it is never padded.
        if (!flyerSavingsText.contains(".")) {
            if (flyerSavingsText.matches(".*\\d.*") && !flyerSavingsText.contains("%")) {
                if (!disp.equals("CUSTOM") || flyerSavingsText.length() >= 10) {
                    flyerSavingsText = flyerSavingsText + ".00";
                }
            }
        }

        return flyerSavingsText;
    }

    /**
     * Returns the large sale-price text and writes the smaller trailing text into ack. ack is set
     * on every call, cleared to "" in most cases, so a recycled row never keeps stale cents.
     * Displays other than CUSTOM, BOGO, DOLLARS and PERCENT return "".
     */
    private String getSalePrice(WFMSaleItem saleItem, final TextView ack) {

        String salePriceString= "";
        String trackerText = "";
        DecimalFormat priceFormatter = new DecimalFormat("#.00");
        boolean showDecimal = (saleItem.getSavings_display().equalsIgnoreCase("DOLLARS") ||
                saleItem.getSavings_display().equalsIgnoreCase("PERCENT"));

        if (saleItem.getSavings_display().equalsIgnoreCase("CUSTOM")) {
            salePriceString = saleItem.getCustom_sale_price();
        } else if (saleItem.getSavings_display().equalsIgnoreCase("BOGO")) {
            salePriceString = "Buy 1 Get 1 FREE";
        } else if ( (WFMUtils.compareFloats(saleItem.getSale_price_multiple(), 1)) != 0 && showDecimal) {

            int mantissa = WFMStoreUtils.getMantissa(saleItem.getSale_price());
            // When WFMStoreUtils.getMantissa returns more than zero, the float price is printed as
            // is ("2 for $5.5"). Otherwise it is truncated to an int ("2 for $5").
            if (mantissa > 0) {
                salePriceString = saleItem.getSale_price_multiple().intValue() + " for $" + saleItem.getSale_price();
            } else
                salePriceString = saleItem.getSale_price_multiple().intValue() + " for $" + saleItem.getSale_price().intValue();
        } else if ((WFMUtils.compareFloats(saleItem.getSale_price_multiple(), 1)) == 0 && showDecimal) {

            // Splits a single-unit price. For 3.49 the large text is "$3", and the cents of about
            // 0.49 format as ".49", so ack shows ".49 / lb".
            int dollars = (int) saleItem.getSale_price().floatValue();
            salePriceString = "$" + dollars;
            float cents = saleItem.getSale_price() - (float)dollars;
            trackerText = (priceFormatter.format(cents)) + getPackageSize(saleItem);
        }

        ack.setText(trackerText);
        return salePriceString;
    }

    /**
     * Prefixes the full "regular" string plus a space unless the text already contains the full or
     * abbreviated form, ignoring case.
     */
    private String regular_sanity_check(String regString)
    {
        String regular = mContext.getString(R.string.regular);
        String regularA = mContext.getString(R.string.regular_abbreviated);

        if ((regString.toLowerCase().contains(regular.toLowerCase()))
                || (regString.toLowerCase().contains(regularA.toLowerCase())))

            return regString;
        else
            return regular + " " + regString;
    }

    @Override
    public int getCount() {
        // A null list gives zero cards.
        if (onSaleItemsList != null)
            return onSaleItemsList.size();
        else
            return 0;
    }

    @Override
    public WFMSaleItem getItem(int i) {
        return onSaleItemsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * The type comes from the entry's description, ignoring case; description must be non-null.
     */
    @Override
    public int getItemViewType(int position) {
        if (onSaleItemsList.get(position).getDescription().equalsIgnoreCase("separator"))
            return TYPE_SEPARATOR;  // card header
        else if (onSaleItemsList.get(position).getDescription().equalsIgnoreCase("blank"))
            return TYPE_BLANK;
        else if (onSaleItemsList.get(position).getDescription().equalsIgnoreCase("separator_right"))
            return TYPE_SEPARATOR_RIGHT;
        else
            return TYPE_ITEM;
    }

    @Override
    public View getView(int position, View grid, ViewGroup viewGroup) {
        ViewHolder holder;
        WFMSaleItem onSaleItem=onSaleItemsList.get(position);
        int type = getItemViewType(position);

        // A view is built only when nothing is recycled. The list supplies recycled views matching
        // getItemViewType, so the holder's fields fit the layout.
        if (grid==null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    grid = View.inflate(mContext,R.layout.sale_item,null);
                    holder.tvItemName = (TextView)grid.findViewById(R.id.onSaleItemNameTV);
                    holder.tvBrandName = (TextView) grid.findViewById(R.id.onSaleItemBrandTV);
                    holder.tvRegularPrice=(TextView)grid.findViewById(R.id.onSaleRegularPriceTV);
                    holder.tvMaxPrice=(TextView)grid.findViewById(R.id.onSalePriceLargeTV);
                    holder.tvOfferPrice=(TextView)grid.findViewById(R.id.onSaleOfferTV);
                    holder.tvOfferPriceUnderLineText=(TextView)grid.findViewById(R.id.onSaleOfferUnderlineTV);
                    holder.ivFavListIcon=(ImageView)grid.findViewById(R.id.onSaleSaveListIcon);
                    holder.onSaleMaxPriceUnitTV = (TextView)grid.findViewById(R.id.onSalePriceSmallTV);
                    holder.itemDescriptionTV = (TextView)grid.findViewById(R.id.tvItemDescription);
                    holder.ivSaleImage= (NetworkImageView)grid.findViewById(R.id.saleItemImageIV);
                    break;
                case TYPE_SEPARATOR:
                    grid = View.inflate(mContext,R.layout.gridview_card_separator,null);
                    holder.validDates=(TextView)grid.findViewById(R.id.tvValidFrom);
                    if(mContext.getResources().getBoolean(R.bool.isTablet)) {
                        holder.validDates.setGravity(Gravity.RIGHT);
                    } else {
                        holder.validDates.setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                    break;
                case TYPE_SEPARATOR_RIGHT:
                    grid = View.inflate(mContext,R.layout.gridview_card_separator,null);
                    holder.validDates=(TextView)grid.findViewById(R.id.tvValidFrom);
                    holder.validDates.setGravity(Gravity.LEFT);
                    break;
                case TYPE_BLANK:
                    grid = View.inflate(mContext, R.layout.gridview_card_blank, null);
                    // The blank layout reuses the tvValidFrom id for its filler text.
                    holder.blank = (TextView)grid.findViewById(R.id.tvValidFrom);
                    break;
            }
            grid.setTag(holder);
        }

        // Reading the tag covers both the freshly built view and a recycled one.
        holder = (ViewHolder) grid.getTag();

        switch (type) {
            case TYPE_ITEM:

                holder.tvBrandName.setText(onSaleItem.getBrand());
                // Besides returning the badge text, this call sets the underline view's
                // visibility.
                holder.tvOfferPrice.setText(getSaleItemSavings(
                        onSaleItem,
                        holder.tvOfferPriceUnderLineText));
                holder.tvItemName.setText(onSaleItem.getProduct());
                holder.tvRegularPrice.setText(getRegularPrice(onSaleItem));
                holder.tvMaxPrice.setText(getSalePrice(onSaleItem, holder.onSaleMaxPriceUnitTV));
                holder.itemDescriptionTV.setText(onSaleItem.getDescription());
                // A new listener is bound to this holder on every bind, so a click adds the name
                // currently shown in this row.
                holder.ivFavListIcon.setOnClickListener(new SaveItemClickListener(WFMStoreMultiFlyersAdapter.this, holder));
                ImageLoader mImageLoader = WFMVolleyImageLoader.getImageLoader(mContext);
                String val =  onSaleItem.getImage_html();
                if ( (val != null) && (val.length() != 0) ) {
                    holder.ivSaleImage.setImageUrl(val,mImageLoader);
                } else {
                    // A null URL is passed when there is no image, so a recycled image view does
                    // not keep the previous card's picture.
                    holder.ivSaleImage.setImageUrl(null, mImageLoader);
                }
                break;
            case TYPE_SEPARATOR:
                holder.validDates.setText(onSaleItem.getNotes());
                // Gravity is reapplied on every bind, not only when the view is built.
                if(mContext.getResources().getBoolean(R.bool.isTablet)) {
                    holder.validDates.setGravity(Gravity.RIGHT);
                } else {
                    holder.validDates.setGravity(Gravity.CENTER_HORIZONTAL);
                }

                break;
            case TYPE_SEPARATOR_RIGHT:
                holder.validDates.setText(onSaleItem.getNotes());
                holder.validDates.setGravity(Gravity.LEFT);
                break;
            case TYPE_BLANK:
                holder.blank.setText(onSaleItem.getNotes());
                break;
        }
        return grid;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    /**
     * Only the fields used by the row's view type are set; all others stay null.
     */
    public static class ViewHolder {
        TextView tvItemName;
        TextView tvBrandName;
        TextView tvRegularPrice;
        TextView tvMaxPrice;
        TextView tvOfferPrice;
        TextView tvOfferPriceUnderLineText;
        ImageView ivFavListIcon;
        NetworkImageView ivSaleImage;
        TextView onSaleMaxPriceUnitTV;
        TextView itemDescriptionTV;
        TextView validDates;
        TextView blank;
    }

    /**
     * Adds the product of the row to the shopping list.
     */
    private class SaveItemClickListener implements View.OnClickListener {
        private final WFMStoreMultiFlyersAdapter mAdapter;
        private final ViewHolder mHolder;

        SaveItemClickListener(WFMStoreMultiFlyersAdapter adapter, ViewHolder holder) {
            mAdapter = adapter;
            mHolder = holder;
        }

        @Override
        public void onClick(View view) {
            // Adds the name text shown on the card rather than reading it from the sale item.
            mAdapter.iShoppingListAdd.addItemToShoppingList(mHolder.tvItemName.getText().toString());
        }
    }
}
