/*
 * Formats a price as a currency symbol followed by the amount with two decimals, using the code
 * from app resources unless one is given.
 */
package com.amazon.ihm.android.common.ui;

import android.content.Context;

import com.amazon.ihm.android.common.R;

import java.util.Currency;
import java.util.Locale;

/**
 * Formats prices to keep the logic consistent across the application.
 */
public class PriceFormatter {

    private final String defaultCurrencyCode;

    public PriceFormatter(Context context) {
        defaultCurrencyCode = context.getString(R.string.default_currency_code);
    }

    public String formatAsPrice(double price) {
        return formatAsPrice(price, defaultCurrencyCode);
    }

    public String formatAsPrice(double price, String currencyCode) {
        // Locale.US keeps a dot as the decimal separator and rounds, so 3.456 becomes 3.46 after
        // the symbol; Currency.getInstance rejects unknown codes.
        return Currency.getInstance(currencyCode).getSymbol() + String.format(Locale.US, "%.2f",
                price);
    }

}
