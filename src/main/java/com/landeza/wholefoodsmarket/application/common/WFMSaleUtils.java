/*
 * Turns the price fields of sale items into the text that sale screens show: an icon label, a sale
 * price line, a regular price line and a unit suffix. getSavings scales the regular price to the
 * sale quantity and subtracts the sale price, and getSaleIconText formats that amount.
 * getPriceStyleType picks a PriceStyle from the unit and package size, and formattedPrice maps
 * that style to the suffix used when a price is for a single unit. The other helpers scan sales
 * for multiple-price items, total the savings, pick a random item or set view visibility.
 */
package com.landeza.wholefoodsmarket.application.common;

import android.content.Context;
import android.view.View;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.core.sageapi.model.Sale;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMSaleItem;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMSales;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * This class contains utility methods specific to sale functionality.
 * 
 */
public class WFMSaleUtils {

	// Get sale icon text
	public static String getSaleIconText(Context context, WFMSaleItem saleItem) {
		// A null item leaves this empty, and the ".00" removal at the end still runs on it, so the
		// result is "".
		String salesIconText = "";

		if (saleItem != null) {
			float savings = WFMSaleUtils.getSavings(saleItem);
			// US symbols make the decimal separator a period, so Double.parseDouble can read the
			// text back; for example, savings of 1.5 become "1.50" and then "1.5".
			DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
			String formattedValue = df.format((double)savings);
			
			Double dSavingsValue = Double.parseDouble(formattedValue);
			String saveAmount = String.valueOf(dSavingsValue);
			
			String savingsDisplay = saleItem.getSavings_display() == null ? "" : saleItem.getSavings_display();
			// A null savings display type falls through to the generic sale label.
			if (savingsDisplay.equalsIgnoreCase("DOLLARS")) {
				salesIconText = context.getString(R.string.savings_off, "$", saveAmount);
			}
			else if (savingsDisplay.equalsIgnoreCase("PERCENT")) {
				salesIconText = "SALE";
			}
			else if (savingsDisplay.equalsIgnoreCase("BOGO")) {
				salesIconText = context.getString(R.string.bogo);
			}
			else if (savingsDisplay.equalsIgnoreCase("CUSTOM")) {
				salesIconText = saleItem.getCustom_savings();
				
				// Custom text that is null, empty or longer than ten characters is replaced by the
				// generic sale label.
				if(salesIconText == null || salesIconText.isEmpty() || salesIconText.length() > 10){
					salesIconText = context.getString(R.string.sale_display);
				}
			}
			else {
				salesIconText = context.getString(R.string.sale_display);
			}
		}
		
		// Removes every ".00" substring from whichever branch ran, including custom text supplied
		// by the server.
		salesIconText = salesIconText.replace(".00", "");	
		
		return salesIconText;
	}

	// To check if an array of sale items has atleast one item with a multiple
	// sale price
	// which determines the multiple sale mode of the whole store
	public static boolean isSaleItemMultipleMode(final List<Sale> wfmAllSaleInfo_response) {

		// Returns true at the first non-null item with a sale price above zero; an item with a
		// null sale price does not count.
		for (Sale wfmSales : wfmAllSaleInfo_response) {

			List<WFMSaleItem> sale_items_list = wfmSales.getItems();

			for (WFMSaleItem saleItem : sale_items_list) {
				if (saleItem != null) {
					if (saleItem.getSale_price() != null
							&& saleItem.getSale_price() > 0.0f)
						return true;
				}
			}
		}
		return false;
	}

	// Get savings for a sale item
	public static float getSavings(WFMSaleItem saleItem) {

		float salesSaveAmount = 0;

		if (saleItem != null) {
			// All four price fields must be present, otherwise the savings stay 0.
			if (saleItem.getReg_price() != null
					&& saleItem.getReg_price_multiple() != null
					&& saleItem.getSale_price() != null
					&& saleItem.getSale_price_multiple() != null) {

				float newSalePrice;
				float regPriceMultiple = saleItem.getReg_price_multiple();
				float salePriceMultiple = saleItem.getSale_price_multiple();
				float regPrice = saleItem.getReg_price();

				// Example: regular price 2.00 per 1 item, sale 3 for 5.00 gives 2 * 3 / 1 = 6, so
				// the savings are 6 - 5 = 1. A regular multiple of 0 yields an infinite or NaN
				// float rather than an exception.
				newSalePrice = regPrice * salePriceMultiple / regPriceMultiple;
				salesSaveAmount = newSalePrice - saleItem.getSale_price();
			}
		}
		
		return salesSaveAmount;
	}

	// For a multiple price sale item, get the savings
	public static float getSavingsForMultipleItemSale(WFMSales wfmSales) {
		float regularPrice = 0;
		float totalSavings = 0;
		float salePrice = 0;
		float regPriceMultiple = 0;
		float salePriceMultiple = 0;
		List<Sale> allSales = wfmSales.getSales();
		for (Sale sale : allSales) {
			List<WFMSaleItem> saleItems = sale.getItems();
			for (WFMSaleItem wfmSaleItem : saleItems) {
				// For CUSTOM items the custom savings text is read as a number, so "1.50" adds 1.5
				// and text that is not numeric adds 0.
				if (wfmSaleItem.getSavings_display().equalsIgnoreCase("CUSTOM")) {
					float score = 0;
					try {
						score = Float.parseFloat(wfmSaleItem.getCustom_savings());
					} catch (NumberFormatException nfe) {
						score = 0;
					}
					totalSavings += score;

				} else {
					// Only DOLLARS items add computed savings; PERCENT, BOGO and any other type
					// add nothing. Missing price fields are treated as 0.
					if (wfmSaleItem.getSavings_display().equalsIgnoreCase("DOLLARS")) {
						try {
							regularPrice = wfmSaleItem.getReg_price() == null ? 0f : wfmSaleItem.getReg_price();
						} catch (NumberFormatException nfe) {
							regularPrice = 0;
						}
						try {
							salePriceMultiple = wfmSaleItem.getSale_price_multiple() == null ? 0f : wfmSaleItem.getSale_price_multiple();
						} catch (NumberFormatException nfe) {
							salePriceMultiple = 0;
						}
						try {
							salePrice = wfmSaleItem.getSale_price() == null ? 0f : wfmSaleItem.getSale_price();
						} catch (NumberFormatException nfe) {
							salePrice = 0;
						}
						try {
							regPriceMultiple = wfmSaleItem.getReg_price_multiple() == null ? 0f : wfmSaleItem.getReg_price_multiple();
						} catch (NumberFormatException nfe) {
							regPriceMultiple = 0;
						}
						// Uses the same scaling as getSavings.
						float newSalePrice = regularPrice * salePriceMultiple / regPriceMultiple;
						float saveAmount = newSalePrice - salePrice;
						totalSavings += saveAmount;
					}
				}
			}
		}

		return totalSavings;
	}

	// Get price style type
	public static PriceStyle getPriceStyleType(boolean isSaleItem, String itemUOM, String itemPackageSize, float salesItemMultiple) {

		PriceStyle priceStyle;

		// For weight units, a package size that is null or "1" selects the per-unit suffix (for
		// example "/ lb"); any other size selects "ea".
		if (itemUOM.equalsIgnoreCase("kg") || itemUOM.equalsIgnoreCase("lb")
				|| itemUOM.equalsIgnoreCase("POUND")) {
			if (itemPackageSize == null || itemPackageSize.equalsIgnoreCase("1"))
				priceStyle = PriceStyle.WFMPriceStylePerPound;
			else
				priceStyle = PriceStyle.WFMPriceStyleDefault;

		} else {
			// itemPackageSize is dereferenced here without a null check, so a null value throws in
			// this branch.
			if (itemPackageSize.equalsIgnoreCase("per")) {
				// A "per" package that is sold by the bunch and is on sale gets "ea"; every other
				// "per" package gets the per-unit suffix.
				if (isSaleItem && itemUOM.equalsIgnoreCase("bunch")) {
					priceStyle = PriceStyle.WFMPriceStyleDefault;
				} else {
					priceStyle = PriceStyle.WFMPriceStylePerPound;
				}
			} else {
				// Only a non-sale item whose multiple is exactly 1 gets no suffix.
				if (!isSaleItem && salesItemMultiple == 1.0f) {
					priceStyle = PriceStyle.WFMPriceStyleNoStyle;
				} else {
					priceStyle = PriceStyle.WFMPriceStyleDefault;
				}
			}
		}

		return priceStyle;
	}

	// Return a string with price UOM format
	public static String formattedPrice(boolean isSaleItem, String itemUOM, String itemPackageSize, float salesItemMultiple) {

		String itemUOMForAPI = "";

		PriceStyle priceStyle = WFMSaleUtils.getPriceStyleType(isSaleItem,
				itemUOM, itemPackageSize, salesItemMultiple);

		switch (priceStyle) {
		case WFMPriceStyleDefault:
			itemUOMForAPI = "ea";
			break;
		case WFMPriceStylePerPound:
			itemUOMForAPI = "/ " + itemUOM;
			break;
		case WFMPriceStyleNoStyle:
			itemUOMForAPI = "";
			break;
		default:
			itemUOMForAPI = "each";
			break;
		}
		return itemUOMForAPI;
	}

	// Get the sale price text
	public static String getSalePriceText(Context context, WFMSaleItem saleItem) {
		String salesPriceAmount = "";
		
		if(saleItem!=null){
		String displayType = "";

		if (saleItem.getSavings_display() == null) {
			displayType = "";
		} else {
			displayType = saleItem.getSavings_display();
		}

		// Always gives two decimals in the default locale, so 5 becomes "5.00", and the ".00"
		// removal before returning turns it back into "5".
		DecimalFormat df = new DecimalFormat("#.00");
		String formattedSalePriceValue = df.format(saleItem.getSale_price() == null ? 0.0 : saleItem.getSale_price());
		String formattedSalePriceMultipleValue = df.format(saleItem
				.getSale_price_multiple() == null ? 0.0 : saleItem.getSale_price_multiple());
		float salePriceMultiple = saleItem.getSale_price_multiple() == null ? 0.0f : saleItem.getSale_price_multiple();

		if (displayType.equalsIgnoreCase("DOLLARS")
				|| displayType.equalsIgnoreCase("PERCENT")) {
			// Any multiple other than 1 is passed to sale_price_text first, followed by the
			// currency sign and the price, and no unit suffix is added.
			if (salePriceMultiple != 1.0f) {
				salesPriceAmount = context.getResources().getString(R.string.sale_price_text,
						formattedSalePriceMultipleValue, "$", formattedSalePriceValue);

			} else {
				salesPriceAmount = context.getResources().getString(R.string.sale_price_text1,
						"$",
						formattedSalePriceValue,
						formattedPrice(true,saleItem.getUom(),
								saleItem.getPackage_size(),salePriceMultiple));
			}
		}
		else if (displayType.equalsIgnoreCase("BOGO")) {
			salesPriceAmount = context.getResources().getString(R.string.buy_one_get_one_free);
		}
		else if (displayType.equalsIgnoreCase("CUSTOM")) {
			salesPriceAmount = saleItem.getCustom_sale_price();
			// A null custom price becomes a single space, so the result is never null.
			salesPriceAmount = (salesPriceAmount==null)?" ":salesPriceAmount;
		}
		else {
			salesPriceAmount = context.getResources().getString(R.string.price_not_available);
		}
	  }		
		// this removes trailing .00
		salesPriceAmount = salesPriceAmount.replace(".00", "");
		return salesPriceAmount;
	}
	
	// Get the regular price text
	public static String getRegularPriceText(Context context, WFMSaleItem saleItem) {
		String regularPriceAmount = "";
		
		if(saleItem!=null){
		// Returns "" unless the item, its regular price, its regular multiple and its display type
		// are all present.
		if(saleItem.getReg_price()!=null && saleItem.getReg_price_multiple()!=null ){
		if(saleItem.getSavings_display()!=null){

		final String displayType = saleItem.getSavings_display();
		String sale_Type_Value = "";

		// This is used to round not more than 2 decimal places
		DecimalFormat df = new DecimalFormat("#.##");
		// "#.##" drops trailing zeros, so 3.50 becomes "3.5" and 4.00 becomes "4".
		String regularPrice = df.format(saleItem.getReg_price());
		String formatted_reg_price_multiple = df.format(saleItem
				.getReg_price_multiple());
		float reg_price_multple = saleItem.getReg_price_multiple();

		if (displayType
				.equalsIgnoreCase(("DOLLARS"))
				|| displayType
						.equalsIgnoreCase(("PERCENT"))
				|| displayType
						.equalsIgnoreCase(("BOGO"))) {

			// Unlike the sale price text, BOGO takes this branch, so it shows a regular price.
			if (reg_price_multple != 1.0f) {
				sale_Type_Value = context.getResources().getString(
						R.string.regular_price_text,
						formatted_reg_price_multiple,
						"$", 
						regularPrice);

			} else {
				sale_Type_Value = context
						.getResources()
						.getString(
								R.string.regular_price_text1,
								"$",
								regularPrice,
								formattedPrice(false,
										saleItem.getUom(),
										saleItem.getPackage_size(),
										reg_price_multple));
			}
		} else if (displayType
				.equalsIgnoreCase("CUSTOM") && saleItem.getCustom_reg_price()!=null) {
			sale_Type_Value = saleItem.getCustom_reg_price();

			// Custom text containing "egular" gets the localized regular label put before it.
			if (saleItem.getCustom_reg_price().contains("egular")) {
				sale_Type_Value = context.getString(R.string.regular) + " "
						+ sale_Type_Value.toString();
			}
			
		} else {
			// CUSTOM items with no custom regular price also end up here.
			sale_Type_Value = context
					.getString(R.string.regular_price_varies);
		}
		// this removes trailing .00
		regularPriceAmount = sale_Type_Value.replace(".00", "");
	 }
	}		
   }
		
	  return regularPriceAmount;
	}

	
/**
* Method to check if this sales data have expired or not
* @param expireDate
* 			expiry date of the sale
* @return boolean
* 			always false, sales are never treated as expired
*/
public static boolean isSaleExpired(final String expireDate) {
	// expireDate is ignored.
	return false;
}


	// Method to set or reset visibility of views
	public static void setViewVisibility(int visibilityValue, View... views) {
		// Null entries are skipped, so callers can pass views that may be missing.
		for (View view : views) {
			if (view != null) {
				view.setVisibility(visibilityValue);
			}
		}
	}

	// Get random sale item from sales
	public static WFMSaleItem getRandomSaleItem(WFMSales mSalesDO) {
		Sale saleObject = null;
		WFMSaleItem saleItemObject = null;

		Random randomGenerator = new Random();
		
		// Picks a sale uniformly at random; if that sale has no items the result is null, and no
		// other sale is tried.
		if(mSalesDO != null && !mSalesDO.getSales().isEmpty() ){
			saleObject = mSalesDO.getSales().get(randomGenerator.nextInt(mSalesDO.getSales().size()));
		}
		if(saleObject != null && !saleObject.getItems().isEmpty()){
			saleItemObject =  saleObject.getItems().get(randomGenerator.nextInt(saleObject.getItems().size()));
		}

		return saleItemObject;
	}

	/**
	 * Only getPriceStyleType and formattedPrice use it; formattedPrice maps the three styles to
	 * "", "ea" and "/ " plus the unit.
	 */
	private enum PriceStyle {
		WFMPriceStyleNoStyle, WFMPriceStyleDefault, WFMPriceStylePerPound
	}
}
