/*
 * Plain holder for one scheduler entry: task type, refresh interval, priority.
 */
package com.landeza.wholefoodsmarket.application.model;

public class WFMSchedulerVO {

    public String type;
    public long refreshInterval;
    public int priority;

}
