/*
 * Orders Sale objects by the calendar day of their start_date, earliest first, ignoring the time
 * of day. Only the text before the first "T" is parsed as yyyy-MM-dd. Sales starting on the same
 * day, or with an unparsable day, compare as 0.
 */
package com.landeza.wholefoodsmarket.core.common;

import com.landeza.wholefoodsmarket.core.sageapi.model.Sale;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class WFMSaleStartDateComparator implements Comparator<Sale> {
    @Override
    public int compare(Sale sale1, Sale sale2) {

        int comparison = 0;

        String saleStartDate1 = sale1.getStart_date();
        // Every start date must contain a "T": indexOf then returns -1, and substring(0, -1)
        // throws StringIndexOutOfBoundsException.
        String startDate1 = saleStartDate1.substring(0, saleStartDate1.indexOf("T"));

        String saleStartDate2 = sale2.getStart_date();
        String startDate2 = saleStartDate2.substring(0, saleStartDate2.indexOf("T"));

        // A new formatter on each call means compare shares no mutable SimpleDateFormat state
        // between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Date firstDate = null;
        Date secondDate = null;

        try {
            firstDate = sdf.parse(startDate1);
            secondDate = sdf.parse(startDate2);
        }
        catch (ParseException pex) {
            // Unparsable dates compare as equal
            return comparison;
        }

        // If firstDate is AFTER secondDate, then compare returns +1.
        if (firstDate != null && secondDate != null && firstDate.after(secondDate)) {
            comparison = 1;
        }

        // If secondDate is AFTER firstDate, then compare returns -1.
        else if (firstDate != null && secondDate != null && secondDate.after(firstDate)) {
            comparison = -1;
        }

        // Same-day sales return 0, so a stable sort such as Collections.sort keeps their input
        // order.
        return comparison;
    }
}
