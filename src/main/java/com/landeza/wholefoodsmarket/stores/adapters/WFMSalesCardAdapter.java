package com.landeza.wholefoodsmarket.stores.adapters;

import android.app.Activity;
import android.content.Context;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.landeza.wholefoodsmarket.core.common.IWFMShoppingListAdd;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.customviews.WFMLegalGothicAppCompatButton;
import com.landeza.wholefoodsmarket.core.network.WFMVolleyImageLoader;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMSaleItem;
import com.landeza.wholefoodsmarket.stores.R;
import com.landeza.wholefoodsmarket.stores.common.WFMStoreUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} designed to present a list of sale items.
 * This adapter inflates a card-style view represented in {@link com.landeza.wholefoodsmarket.stores.R.layout#store_sale_card_item} as an individual list item to present
 * various devices necessary to show a basic and comprehensive list of each item on sale in a given store. In this case, each card has a
 * picture of the item, and details such as savings, and price. Pressing the favorites icon allows the user to add this item to shopping list.
 */
public class WFMSalesCardAdapter extends RecyclerView.Adapter<WFMSalesCardAdapter.CardViewHolder> {

    private static final String TAG = WFMSalesCardAdapter.class.getSimpleName();

    /**
     * View types are chosen from the item description in getItemViewType and select the layout
     * inflated in onCreateViewHolder, so each value needs a matching case in both switches.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_SEPARATOR_RIGHT = 2;
    private static final int TYPE_BLANK = 3;
    private static final int TYPE_HEADER= 4;
    /**
     * One past the highest type value, so it stays correct only while TYPE_HEADER is the largest
     * type.
     */
    private static final int TYPE_MAX_COUNT = TYPE_HEADER + 1;

    private Context mContext;
    IWFMShoppingListAdd iShoppingListAdd;

    private List<WFMSaleItem> onSaleItemsList;
    StoreChangeRequestListener mCallback;

    public interface StoreChangeRequestListener {
        void onChangeStoreRequest();
    }

    /**
     * Constructs a {@link RecyclerView.Adapter} for {@link WFMSaleItem} container item views.
     * @param context Activity context, also used as the shopping list handler.
     * @param listData list of {@link WFMSaleItem} object to be modeled in views.
     * @param storeChangeListener listener notified when the user asks to change the store.
     */
    public WFMSalesCardAdapter(Activity context, List<WFMSaleItem> listData, StoreChangeRequestListener storeChangeListener ) {
        // Only the base context is kept, while the activity itself is kept as the shopping list
        // handler below.
        this.mContext = context.getBaseContext();
        this.onSaleItemsList = listData;
        // The activity must implement IWFMShoppingListAdd, or this cast throws ClassCastException
        // when the adapter is built.
        this.iShoppingListAdd = (IWFMShoppingListAdd) context;
        mCallback = storeChangeListener;

    }

    //HELPER METHODS TO ASSIST IN FORMATTING ITEM DETAILS FOR PRODUCT CARDS
    /**
     * Helper methods used to compose package size String to be displayed as part of product card extra details.
     * @param currentSaleItem WFMSaleItem object containing package size.
     * @return String representation of package size.
     */
    private String getPackageSize(WFMSaleItem currentSaleItem) {
        String packageSize = currentSaleItem.getPackage_size();
        // getUom must not return null, since it is lowercased here and every branch below appends
        // it.
        String uom = currentSaleItem.getUom().toLowerCase();

        // A missing, empty or "1" package size is shown as a unit rate: "ea" units give " ea", and
        // a uom of "lb" gives " / lb".
        if (packageSize == null || packageSize.length() == 0 || packageSize.equalsIgnoreCase("1")) {
            if (uom.startsWith("ea"))
                return " ea";
            return " / " + uom;
        } else if (packageSize.equalsIgnoreCase("per")) {//eg. Per lb
            return " / " + uom;
        } else {
            // A real size is shown after a comma, so a package size of "16" with uom "oz" gives ",
            // 16 oz".
            return ", " + packageSize + " " + uom;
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
        if (customRegulatPriceString != null && customRegulatPriceString.length() > 0) {
            cleanPrice = regular_sanity_check(customRegulatPriceString + getPackageSize(currentSaleItem));
            return cleanPrice;
        }
        String thword = mContext.getString(R.string.the_word_for);
        String reg = mContext.getString(R.string.regular);
        float regPrice = currentSaleItem.getReg_price();
        float regPriceMultiple = currentSaleItem.getReg_price_multiple();

        // A zero regular price is shown as the "varies" text and never as "$0.00".
        if (WFMUtils.compareFloats(regPrice,0)==0) {
            str = mContext.getString(R.string.regular_price_varies);
        } else if (regPriceMultiple>1){
            // Multi-buy prices are printed as a raw float with no two-digit formatting, so 2 for
            // 5.0 reads with "2.0" and "5.0".
            str = reg + regPriceMultiple+" "+thword+" $" + regPrice;
        } else {
            // The "#.00" pattern always prints two decimals, but it drops a leading zero, so 0.5
            // is shown as ".50".
            str = reg + " $" + twoDForm.format(regPrice);
        }

        cleanPrice = regular_sanity_check(str) + getPackageSize(currentSaleItem);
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
        if (regPrice.toLowerCase().contains(reg.toLowerCase()) || regPrice.toLowerCase().contains(reg2.toLowerCase())) {
            clean_regPrice = regPrice;

        } else {
            clean_regPrice = reg + " " + regPrice;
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
        if (tempSavings != null && saveType.equals("CUSTOM")) {
            if (tempSavings.equals("")) {
                tempSavings = "SALE";
            } else {
                // Short custom text keeps its value with "OFF" removed, so "30% OFF" becomes "30%
                // ". Text of 10 or more characters is replaced by "SALE".
                if (tempSavings.length() < 10)
                    tempSavings = tempSavings.replace("OFF", "");
                else
                    tempSavings = "SALE";
            }
        } else {
            if (saveType.equals("PERCENT")) {
                tempSavings = "SALE";
            } else if (saveType.equals("DOLLARS")) {
                // This divides by the multiples, so both must be non-zero. A zero gives Infinity
                // or NaN in the savings text.
                float reg = (regPrice/regPriceMultiple);
                float sale = (price/multiple);
                // Savings are per unit, scaled by the sale quantity. Example: regular 2.00 each,
                // sale 3 for 5.00 gives 3 × (2.00 − 1.6667) = $1.00.
                double diff = multiple * (reg - sale);
                DecimalFormat formatter = new DecimalFormat("#0.00");
                tempSavings = "$" + formatter.format(diff);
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
        if(!containsDot && containsDigit && !containsPct && (!saveType.equals("CUSTOM") || tempSavings.length() >= 10)) {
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
            // The custom sale price is shown as given and may be null.
            tempPrice = currentSaleItem.getCustom_sale_price();
        } else if(currentSaleItem.getSavings_display().equalsIgnoreCase("BOGO")) {
            tempPrice = "Buy 1 Get 1 FREE";
        } else {
            if ((WFMUtils.compareFloats(currentSaleItem.getSale_price_multiple(),1)!=0) && showVolumePrice==true) {
                // getMantissa decides whether the price is printed with its float decimals or as a
                // whole number, so 2 for 5.0 becomes "2 for $5".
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
        // so a recycled view does not keep an old value.
        tvMultipleSmall.setText(objectLabel);
        return tempPrice;
    }

    //Adapter getter methods
    public WFMSaleItem getItem(int position) {
        return onSaleItemsList.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return onSaleItemsList != null ? onSaleItemsList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and so are not stable when the list changes.
        return position;
    }

    /**
     * Determines the view type of the item at the given position from its description, marking
     * separators, placeholders and the header apart from simple sale item views.
     * @param position same position in view as in data source.
     * @return int type specifying which view type the position at hand requires.
     */
    @Override
    public int getItemViewType(int position) {
        WFMSaleItem wfmSaleItem = onSaleItemsList.get(position);
        // Marker rows are recognised by description text, ignoring case, so an item whose
        // description is exactly one of these words is drawn as a marker. A null description
        // throws.
        return wfmSaleItem.getDescription().equalsIgnoreCase("separator")?TYPE_SEPARATOR:
                wfmSaleItem.getDescription().equalsIgnoreCase("blank")?TYPE_BLANK:
                        wfmSaleItem.getDescription().equalsIgnoreCase("separator_right")?TYPE_SEPARATOR_RIGHT:
                                wfmSaleItem.getDescription().equalsIgnoreCase("header")?TYPE_HEADER:TYPE_ITEM;
    }

    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, final int position) {
        WFMSaleItem item = onSaleItemsList.get(position);
        int type = getItemViewType(position);

        switch (type)
        {
            case TYPE_ITEM :

                // Update the card with the item's details
                holder.tvBrandName.setText (item.getBrand());
                // Called before the other binds because it also sets the visibility of the
                // underline view.
                holder.tvOfferPrice.setText(getSaleItemSavings(item, holder.tvOfferPriceUnderLineText));
                String objectLabel = item.getProduct();
                holder.tvItemName.setText (objectLabel);
                holder.tvRegularPrice.setText(getRegularPrice(item));
                holder.tvMaxPrice.setText(getSalePrice(item, holder.onSaleMaxPriceUnitTV));
                holder.itemDescriptionTV.setText(item.getDescription());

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
                String imageRequestStr = item.getImage_html();
                // Passing null clears any image left on a recycled view.
                if (null == imageRequestStr || imageRequestStr.length() == 0)
                    holder.ivSaleImage.setImageUrl(null, imageLoader);
                else
                    holder.ivSaleImage.setImageUrl(imageRequestStr, imageLoader);

                break;
            case TYPE_SEPARATOR:
                holder.validDates.setText(item.getNotes());
                // Gravity is set on every bind because views are recycled across separator types.
                if(mContext.getResources().getBoolean(R.bool.isTablet)) {
                    holder.validDates.setGravity(Gravity.RIGHT);
                }else {
                    holder.validDates.setGravity(Gravity.CENTER_HORIZONTAL);
                }
                break;
            case TYPE_SEPARATOR_RIGHT:
                holder.validDates.setText(item.getNotes());
                holder.validDates.setGravity(Gravity.LEFT);
                break;
            case TYPE_BLANK:
                holder.blank.setText(item.getNotes());
                break;
            case TYPE_HEADER:
                holder.headerDates.setText(item.getNotes());
                holder.tvStoreName.setText(item.getBrand());
                holder.btChangeStore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // mCallback must not be null when a header row is present.
                        mCallback.onChangeStoreRequest();
                    }
                });
                break;
        }
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // An unknown type leaves view null, and the holder constructor then fails.
        switch (viewType) {
            case TYPE_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_sale_card_item, parent, false);
                break;
            case TYPE_SEPARATOR:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gridview_card_separator, parent, false);
                break;
            case TYPE_SEPARATOR_RIGHT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gridview_card_separator, parent, false);
                break;
            case TYPE_BLANK:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gridview_card_blank, parent, false);
                break;
            case TYPE_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_sale_card_list_header, parent, false);
                break;
        }

        return new CardViewHolder(view);
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {

        TextView tvItemName;
        TextView tvBrandName;
        TextView tvRegularPrice;
        TextView tvMaxPrice;
        TextView tvOfferPrice;
        TextView tvOfferPriceUnderLineText;
        FloatingActionButton ivFavListIcon;
        TextView onSaleMaxPriceUnitTV;
        TextView itemDescriptionTV;
        NetworkImageView ivSaleImage;
        TextView validDates;
        TextView blank;
        TextView headerDates;
        TextView tvStoreName;
        WFMLegalGothicAppCompatButton btChangeStore;

        /**
         * Every view id is looked up for every layout. Ids missing from a layout leave null
         * fields, and only the fields for that row type may be used.
         */
        public CardViewHolder(View view) {
            super(view);

            tvItemName = (TextView)view.findViewById(R.id.onSaleItemNameTV);
            tvBrandName = (TextView)view.findViewById(R.id.onSaleItemBrandTV);
            tvRegularPrice = (TextView)view.findViewById(R.id.onSaleRegularPriceTV);
            tvMaxPrice = (TextView)view.findViewById(R.id.onSalePriceLargeTV);
            tvOfferPrice = (TextView)view.findViewById(R.id.onSaleOfferTV);
            tvOfferPriceUnderLineText = (TextView)view.findViewById(R.id.onSaleOfferUnderlineTV);
            ivFavListIcon = (FloatingActionButton)view.findViewById(R.id.onSaleSaveListIcon);
            onSaleMaxPriceUnitTV = (TextView)view.findViewById(R.id.onSalePriceSmallTV);
            itemDescriptionTV =(TextView)view.findViewById(R.id.tvItemDescription);

            ivSaleImage = (NetworkImageView)view.findViewById(R.id.saleItemImageIV);
            validDates = (TextView)view.findViewById(R.id.tvValidFrom);
            blank = (TextView)view.findViewById(R.id.tvBlank);
            headerDates  = (TextView)view.findViewById(R.id.tvPriceRangeDisplay);
            tvStoreName = (TextView)view.findViewById(R.id.onSaleStoreNameTV);
            btChangeStore = (WFMLegalGothicAppCompatButton) view.findViewById(R.id.changeStoreTV);
        }
    }
}
