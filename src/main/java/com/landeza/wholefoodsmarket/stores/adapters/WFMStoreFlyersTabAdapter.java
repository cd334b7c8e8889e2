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

/**
 * {@link BaseAdapter} designed to present a list of sale items.
 * This adapter inflates a card-style view represented in {@link com.landeza.wholefoodsmarket.stores.R.layout#sale_item} as an individual list item to present
 * various devices necessary to show a basic and comprehensive list of each item on sale in a given store. In this case, each card has a
 * picture of the item, and details such as savings, and price. Pressing the favorites icon allows the user to add this item to shopping list.
 */
public class WFMStoreFlyersTabAdapter extends BaseAdapter {
    /**
     * View types are chosen from the item description in getItemViewType. The numbering must start
     * at 0 and stay below TYPE_MAX_COUNT, as ListView requires.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_SEPARATOR_RIGHT = 2;
    private static final int TYPE_BLANK = 3;
    /**
     * One past the highest type value, so it stays correct only while TYPE_BLANK is the largest
     * type.
     */
    private static final int TYPE_MAX_COUNT = TYPE_BLANK + 1;


    private Context mContext;
    IWFMShoppingListAdd iShoppingListAdd;

    private List<WFMSaleItem> onSaleItemsList;

    /**
     * Constructs a {@link BaseAdapter} for {@link WFMSaleItem} container item views.
     * @param context Activity context, also used as the shopping list handler.
     * @param listData list of {@link WFMSaleItem} object to be modeled in views.
     */
    public WFMStoreFlyersTabAdapter(Activity context, List<WFMSaleItem> listData) {
        // Only the base context is kept, and it is used to inflate views and read resources.
        this.mContext = context.getBaseContext();
        this.onSaleItemsList = listData;
        // The activity must implement IWFMShoppingListAdd, or this cast throws ClassCastException
        // when the adapter is built.
        this.iShoppingListAdd = (IWFMShoppingListAdd) context;
    }

    //HELPER METHODS TO ASSIST IN FORMATTING ITEM DETAILS FOR PRODUCT CARDS
    /**
     * Helper methods used to compose package size String to be displayed as part of product card extra details.
     * @param currentSaleItem WFMSaleItem object containing package size.
     * @return String representation of package size.
     */
    private String getPackageSize(WFMSaleItem currentSaleItem){
        String packageSize = currentSaleItem.getPackage_size();
        // getUom must not return null, since it is lowercased here and every branch below appends
        // it.
        String uom = currentSaleItem.getUom ().toLowerCase();

        // A missing, empty or "1" package size is shown as a unit rate: "ea" units give " ea", and
        // a uom of "lb" gives " / lb".
        if(packageSize==null || packageSize.length()==0 || packageSize.equalsIgnoreCase("1")) {
            if(uom.startsWith("ea"))
                return " ea";
            return " / "+uom;
        } else if (packageSize.equalsIgnoreCase("per")) {//eg. Per lb
            return " / "+uom;
        }else {
            // A real size is shown after a comma, so a package size of "16" with uom "oz" gives ",
            // 16 oz".
            return ", "+packageSize+" "+uom;
        }
    }

    /**
     * Helper method used to compose regular price String to be displayed as part of standard extra details packet.
     * @param currentSaleItem WFMSaleItem object containing regular price data emitted by backend.
     * @return String composition comprising regular price.
     */
    private String getRegularPrice(WFMSaleItem currentSaleItem){
        DecimalFormat twoDForm = new DecimalFormat("#.00");
        String str = null;
        String cleanPrice = null;
        //Use custom regular price if present
        String customRegulatPriceString = currentSaleItem.getCustom_reg_price();
        // A custom regular price wins. The package size is appended before the label check, so a
        // regular label inside the unit text also counts as already labelled.
        if(customRegulatPriceString!=null && customRegulatPriceString.length()>0){
            cleanPrice = regular_sanity_check(customRegulatPriceString+getPackageSize(currentSaleItem));
            return cleanPrice;
        }
        String thword = mContext.getString(R.string.the_word_for);
        String reg =  mContext.getString(R.string.regular);
        float regPrice = currentSaleItem.getReg_price();
        float regPriceMultiple = currentSaleItem.getReg_price_multiple();

        // A zero regular price is shown as the "varies" text and never as "$0.00".
        if(WFMUtils.compareFloats(regPrice,0)==0) {
            str = mContext.getString(R.string.regular_price_varies);
        } else if(regPriceMultiple>1){
            // Multi-buy prices are printed as a raw float with no two-digit formatting, so 2 for
            // 5.0 reads with "2.0" and "5.0".
            str = reg + regPriceMultiple+" "+thword+" $" + regPrice;
        }else{
            // The "#.00" pattern always prints two decimals, but it drops a leading zero, so 0.5
            // is shown as ".50".
            str = reg + " $" + twoDForm.format(regPrice);
        }

        cleanPrice = regular_sanity_check(str)+getPackageSize(currentSaleItem);
        return cleanPrice;
    }

    /**
     * Prefixes the regular price String with the regular label unless it already contains it.
     * @param regPrice String containing unadulterated regular price.
     * @return Sanity checked String.
     */
    private String regular_sanity_check(String regPrice) {
        String clean_regPrice = regPrice;
        String reg = mContext.getString(R.string.regular);
        String reg2 = mContext.getString(R.string.regular_abbreviated);
        // The check ignores case and looks for either the full or the abbreviated label anywhere
        // in the text, so a label is never added twice.
        if(regPrice.toLowerCase().contains(reg.toLowerCase())||regPrice.toLowerCase().contains(reg2.toLowerCase())){
            clean_regPrice = regPrice;

        }else{
            clean_regPrice = reg +" "+ regPrice;
        }
        return clean_regPrice;
    }

    /**
     * <b>The most complex logic involved in the formatting of product item card.</b>
     *
     * Formats the displayed savings to be <b>most descriptive and human friendly.</b>
     * The flow of logic takes custom, percentage, dollar and bogo display values into account, and adjusts accordingly.
     * Short custom savings have "OFF" removed; long ones are replaced by "SALE".
     * @param currentSaleItem WFMSaleItem from which data pertaining to pricing comes.
     * @param percentage view below the savings label, shown or hidden depending on the savings.
     * @return The most descriptive pricing/savings string possible given the data model.
     */
    private String getSaleItemSavings(WFMSaleItem currentSaleItem, TextView percentage){
        String cleanSavings = null;
        String tempSavings = currentSaleItem.getCustom_savings();
        String saveType = currentSaleItem.getSavings_display();

        Float price = currentSaleItem.getSale_price();
        Float multiple = currentSaleItem.getSale_price_multiple();
        Float regPrice = currentSaleItem.getReg_price();
        Float regPriceMultiple = currentSaleItem.getReg_price_multiple();

        // saveType must not be null, because equals is called on it in every branch. Custom
        // savings are used only when the display type is CUSTOM.
        if(tempSavings!=null && saveType.equals("CUSTOM") ){
            if(tempSavings.equals("")){
                tempSavings = "SALE";
            } else{
                // Short custom text keeps its value with "OFF" removed. Text of 10 or more
                // characters is replaced by "SALE".
                if(tempSavings.length() < 10)
                    tempSavings = tempSavings.replace("OFF","");
                else
                    tempSavings = "SALE";
            }
        } else {
            if (saveType.equals("PERCENT")) {
                tempSavings = "SALE";
            } else if(saveType.equals("DOLLARS")){
                // This divides by the multiples, so both must be non-zero. A zero gives Infinity
                // or NaN in the savings text.
                float reg = (regPrice/regPriceMultiple);
                float sale = (price/multiple);
                // Savings are per unit, scaled by the sale quantity. Example: regular 2.00 each,
                // sale 3 for 5.00 gives 3 × (2.00 − 1.6667) = $1.00.
                double diff = multiple * (reg - sale) ;
                DecimalFormat formatter = new DecimalFormat("#0.00");
                tempSavings = "$"+formatter.format(diff);
            } else if (saveType.equals("BOGO")) {
                tempSavings = "BOGO";
            } else {
                tempSavings = "SALE";
            }
        }

        // The text under the savings is hidden for plain labels and for short custom text. It is
        // shown for dollar amounts and for long custom text.
        if(tempSavings.equals("SALE") || tempSavings.equals("BOGO")) {
            percentage.setVisibility(View.GONE);
        }else if(saveType.equals("CUSTOM") && tempSavings.length()< 10){
            percentage.setVisibility(View.GONE);

        }else {
            percentage.setVisibility(View.VISIBLE);
        }
        // check if the string contains a digit but not a decimal
        boolean containsDot = tempSavings.contains(".");
        boolean containsDigit = tempSavings.matches(".*\\d.*");
        boolean containsPct = tempSavings.contains("%");

        // Whole-number amounts such as "$3" become "$3.00". Percentages and short custom text are
        // left as they are.
        if(!containsDot && containsDigit && !containsPct
                && (!saveType.equals("CUSTOM") || tempSavings.length() >= 10)) {
                tempSavings += ".00";
        }

        cleanSavings = tempSavings;

        return cleanSavings;
    }

    /**
     * Helper method determining and formatting the primary promotional value determined by the data model.
     * @param currentSaleItem WFMSaleItem to be represented in formatted views.
     * @param tvMultipleSmall view receiving the cents and package size, if any.
     * @return String containing cleaned up price in text view layouts.
     */
    private String getSalePrice(WFMSaleItem currentSaleItem, TextView tvMultipleSmall) {
        String tempPrice = new String();
        String objectLabel = "";

        //Determine which case we are dealing with here
        boolean showVolumePrice = false; //Use this to make cond easier to read
        //Check to see which multiple price we are applying
        if(!currentSaleItem.getSavings_display().equalsIgnoreCase("DOLLARS") 	&&
                !currentSaleItem.getSavings_display().equalsIgnoreCase("PERCENT"))
        {
            showVolumePrice = false;
        }else{
            showVolumePrice = true;
        }

        if (currentSaleItem.getSavings_display().equalsIgnoreCase("CUSTOM")) {
            tempPrice = currentSaleItem.getCustom_sale_price();
        } else if(currentSaleItem.getSavings_display().equalsIgnoreCase("BOGO")) {
            tempPrice = "Buy 1 Get 1 FREE";
        } else {
            if ((WFMUtils.compareFloats(currentSaleItem.getSale_price_multiple(),1)!=0) && showVolumePrice==true) {
                if (WFMStoreUtils.getMantissa(currentSaleItem.getSale_price()) > 0)
                        tempPrice = currentSaleItem.getSale_price_multiple().intValue()+" for $"+currentSaleItem.getSale_price();
                else
                        tempPrice = currentSaleItem.getSale_price_multiple().intValue()+" for $"+currentSaleItem.getSale_price().intValue();
            } else if ((WFMUtils.compareFloats(currentSaleItem.getSale_price_multiple(),1)==0) && showVolumePrice==true) {
                // The large view shows only whole dollars, and the small view gets the cents. For
                // 3.49 per lb this gives "$3" and ".49 / lb".
                int bigPriNumber = (int) currentSaleItem.getSale_price().floatValue();
                tempPrice = "$" + bigPriNumber;
                DecimalFormat twoDForm = new DecimalFormat("#.00");
                float cents = currentSaleItem.getSale_price() - (int) currentSaleItem.getSale_price().floatValue();
                objectLabel = twoDForm.format(cents);
                objectLabel += getPackageSize(currentSaleItem );
            }
        }

        // The small view is always written, and cleared to "" when the branch above sets no cents,
        // so a recycled row does not keep an old value.
        tvMultipleSmall.setText(objectLabel);
        return tempPrice;
    }

    //AdapterView getter Methods
    @Override
    public int getCount() {
    	// A null list is treated as empty.
    	return onSaleItemsList != null?onSaleItemsList.size():0;
    }

    @Override
    public WFMSaleItem getItem(int position) {
        return onSaleItemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Determines the view type of the item at the given position from its description, marking
     * separators and placeholders apart from simple sale item views.
     * @param position same position in view as in data source.
     * @return int type specifying which view type the position at hand requires.
     */
    @Override
    public int getItemViewType(int position) {
        WFMSaleItem wfmSaleItem = onSaleItemsList.get(position);
        // Marker rows are recognised by description text, ignoring case, so a real item with
        // exactly one of these descriptions is drawn as a marker. A null description throws.
        return wfmSaleItem.getDescription().equalsIgnoreCase("separator")?TYPE_SEPARATOR:
                wfmSaleItem.getDescription().equalsIgnoreCase("blank")?TYPE_BLANK:
                        wfmSaleItem.getDescription().equalsIgnoreCase("separator_right")?TYPE_SEPARATOR_RIGHT:TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }


    /**
     * Updates current sales item object with setup under a viewholder pattern for our particular custom card item.
     * @param convertView Current row item view to update with new content derived from position in adapter. Sale items are drawn from {@link com.landeza.wholefoodsmarket.stores.R.layout#sale_item}.
     * @param position Adapter view position.
     * @param parent Parent in which this view is located.
     * @return Adapter view specifying how details of Sale item will be presented.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View layoutView = convertView;
        ViewHolder holder = null;
        WFMSaleItem currentSaleItem = onSaleItemsList.get(position);
        final int type = getItemViewType(position);

        // Setup the ViewHolder pattern for the ListViews
        if (convertView == null) {
            holder = new ViewHolder();

            switch (type)
            {
                case TYPE_ITEM :
                    // Views are inflated with no parent, so layout params from the root of the
                    // layout file are not applied.
                    layoutView = View.inflate(mContext, R.layout.sale_item, null);
                    //Acquire references to child views.
                    holder.tvItemName = (TextView)layoutView.findViewById(R.id.onSaleItemNameTV);
                    holder.tvBrandName = (TextView)layoutView.findViewById(R.id.onSaleItemBrandTV);
                    holder.tvRegularPrice = (TextView)layoutView.findViewById(R.id.onSaleRegularPriceTV);
                    holder.tvMaxPrice = (TextView)layoutView.findViewById(R.id.onSalePriceLargeTV);
                    holder.tvOfferPrice = (TextView)layoutView.findViewById(R.id.onSaleOfferTV);
                    holder.tvOfferPriceUnderLineText = (TextView)layoutView.findViewById(R.id.onSaleOfferUnderlineTV);
                    holder.ivFavListIcon = (ImageView)layoutView.findViewById(R.id.onSaleSaveListIcon);
                    holder.onSaleMaxPriceUnitTV = (TextView)layoutView.findViewById(R.id.onSalePriceSmallTV);
                    holder.itemDescriptionTV =(TextView)layoutView.findViewById(R.id.tvItemDescription);

                    holder.ivSaleImage = (NetworkImageView)layoutView.findViewById(R.id.saleItemImageIV);
                    break;
                case TYPE_SEPARATOR:
                    layoutView = View.inflate(mContext, R.layout.gridview_card_separator, null);
                    holder.validDates = (TextView)layoutView.findViewById(R.id.tvValidFrom);
                    if(mContext.getResources().getBoolean(R.bool.isTablet)) {
                        holder.validDates.setGravity(Gravity.RIGHT);
                    }
                    else {
                        holder.validDates.setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                    break;
                case TYPE_SEPARATOR_RIGHT:
                    layoutView = View.inflate(mContext, R.layout.gridview_card_separator, null);
                    holder.validDates = (TextView)layoutView.findViewById(R.id.tvValidFrom);
                    holder.validDates.setGravity(Gravity.LEFT);
                    break;
                case TYPE_BLANK:
                    layoutView = View.inflate(mContext, R.layout.gridview_card_blank, null);
                    holder.blank = (TextView)layoutView.findViewById(R.id.tvValidFrom);
                    break;
            }

            // An unknown type would leave layoutView null here and throw.
            layoutView.setTag(holder);
        } else {
            holder = (ViewHolder) layoutView.getTag();
        }


        // Content is bound on every call, whether the row is new or reused.
        switch (type)
        {
            case TYPE_ITEM :

                // Update the row with the item's details
                holder.tvBrandName.setText (currentSaleItem.getBrand());
                holder.tvOfferPrice.setText(getSaleItemSavings(currentSaleItem, holder.tvOfferPriceUnderLineText));
                String objectLabel = currentSaleItem.getProduct();
                holder.tvItemName.setText (objectLabel);
                holder.tvRegularPrice.setText(getRegularPrice(currentSaleItem));
                holder.tvMaxPrice.setText(getSalePrice(currentSaleItem, holder.onSaleMaxPriceUnitTV));
                holder.itemDescriptionTV.setText(currentSaleItem.getDescription());

                //Add click listener for favorites icon click
                holder.ivFavListIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The item is read again by position when clicked, so the list must not
                        // shrink between binding and the click.
                        iShoppingListAdd.addItemToShoppingList(String.valueOf(onSaleItemsList.get(position).getCode()));
                    }
                });

                //Set image object
                //Use WFMVolleyImageLoader's image loader to handle remote image requests
                ImageLoader imageLoader = WFMVolleyImageLoader.getImageLoader(mContext);
                //Clear the image when no image URL is provided.
                String imageRequestStr = currentSaleItem.getImage_html();
                // Passing null clears any image left on a reused row.
                if (null == imageRequestStr || imageRequestStr.length() == 0)
                    holder.ivSaleImage.setImageUrl(null, imageLoader);
                else{
                    holder.ivSaleImage.setImageUrl(imageRequestStr, imageLoader);

                }
                break;
            case TYPE_SEPARATOR:
                holder.validDates.setText(currentSaleItem.getNotes());
                // Gravity is set again on bind because the holder may come from a reused row.
                if(mContext.getResources().getBoolean(R.bool.isTablet)) {
                    holder.validDates.setGravity(Gravity.RIGHT);
                }
                else {
                    holder.validDates.setGravity(Gravity.CENTER_HORIZONTAL);
                }
                break;
            case TYPE_SEPARATOR_RIGHT:
                holder.validDates.setText(currentSaleItem.getNotes());
                holder.validDates.setGravity(Gravity.LEFT);
                break;
            case TYPE_BLANK:
                holder.blank.setText(currentSaleItem.getNotes());
                break;
        }

        return layoutView;
    }

    public static class ViewHolder {
        TextView tvItemName;
        TextView tvBrandName;
        TextView tvRegularPrice;
        TextView tvMaxPrice;
        TextView tvOfferPrice;
        TextView tvOfferPriceUnderLineText;
        ImageView ivFavListIcon;
        TextView onSaleMaxPriceUnitTV;
        TextView itemDescriptionTV;
        NetworkImageView ivSaleImage;
        TextView validDates;
        TextView blank;
    }
}
