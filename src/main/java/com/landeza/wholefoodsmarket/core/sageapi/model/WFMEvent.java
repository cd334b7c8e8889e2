package com.landeza.wholefoodsmarket.core.sageapi.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * WFM API {@link WFMEvent} wrapper.
 * 
 */
public class WFMEvent implements Serializable, Comparable {

    /**
     * Boolean-like values such as allDay, isGlobal and newsLetter are kept as strings as received.
     */
    @Expose
    private String allDay;
    @Expose
    private String calendarName;
    @Expose
    private String description;
    @Expose
    private String endDate;
    @Expose
    private String flexDate;
    @Expose
    private String isGlobal;
    @Expose
    private String location;
    @Expose
    private String newsLetter;
    @Expose
    private String price;
    @Expose
    private String startDate;
    @Expose
    private String title;
    @Expose
    private String tlc;

    /**
     * Get Title of the Event.
     * 
     * @return String Title of the Event.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Get TLC of the Event.
     * 
     * @return String TLC of the Event.
     */
    public String getTlc() {
        return tlc;
    }

    public void setTlc(String tlc) {
        this.tlc = tlc;
    }

    /**
     * Get Description of the Event.
     * 
     * @return String of the Event description.
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Get Calendar Name of the Event.
     * 
     * @return String of the Event Calendar Name.
     */
    public String getCalendarName() {
        return calendarName;
    }

    public void setCalendarName(String calendarName) {
        this.calendarName = calendarName;
    }

    /**
     * Get price of the Event.
     * 
     * @return String of the Event price.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Get Event Location.
     * 
     * @return String Event Location.
     */
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Get start date of the Event.
     * 
     * @return String of the Event start date.
     */
    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * Get end date of the event.
     * 
     * @return String of the Event ending date.
     */
    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * Get the flex date of the Event.
     * 
     * @return String of the Flex Date.
     */
    public String getFlexDate() {
        return flexDate;
    }

    public void setFlexDate(String flexDate) {
        this.flexDate = flexDate;
    }

    /**
     * Check Whether this is a global Event or not.
     * 
     * @return String of the Global boolean.
     */
    public String getIsGlobal() {
        return isGlobal;
    }

    public void setIsGlobal(String isGlobal) {
        this.isGlobal = isGlobal;
    }

    /**
     * Check for the boolean all day.
     * 
     * @return String of the boolean value all day.
     */
    public String getAllDay() {
        return allDay;
    }

    public void setAllDay(String allDay) {
        this.allDay = allDay;
    }

    /**
     * Check whether this is a newsletter or not.
     * 
     * @return String of the boolean value Newsletter.
     */
    public String getNewsLetter() {
        return newsLetter;
    }

    public void setNewsLetter(String newsLetter) {
        this.newsLetter = newsLetter;
    }

    // Start dates are epoch seconds; events without a start date sort first.
    @Override
    public int compareTo(Object another) {
        WFMEvent e = null;
        int ret = 0;
        // A non-WFMEvent argument leaves e null, so the next line throws NullPointerException;
        // null input does the same.
        if (another instanceof WFMEvent) {
            e = (WFMEvent) another;

        }
        // Empty or null start dates count as earliest: two empties tie, and an empty one sorts
        // before any set date.
        if(TextUtils.isEmpty(e.startDate) && TextUtils.isEmpty(startDate))
        	ret = 0;
        else if(TextUtils.isEmpty(startDate))
        	ret = -1;
        else if(TextUtils.isEmpty(e.startDate))
        	ret = 1;
        else{
        // Dates are parsed as epoch seconds and scaled to milliseconds; e.g. "1500000000" becomes
        // 1500000000000 ms. A non-numeric value throws NumberFormatException.
        Date anotherDate = new Date(Long.valueOf(e.getStartDate()) * 1000);
    	Date date = new Date(Long.valueOf(startDate) * 1000);
        ret = date.compareTo(anotherDate);}
    	
        return ret;
    }

}
