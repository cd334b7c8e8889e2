/*
 * Immutable position of a page. For example, offset 20, count 10 and total 45 describe comments 21
 * to 30 of 45.
 */
package com.landeza.wholefoodsmarket.core.pluck;

/**
 * Where a page of comments lies: its first comment's offset, the page size asked for and the
 * number of comments there are in all.
 */
public class PluckPagination {

    private final int offset;
    private final int count;
    private final int total;

    public PluckPagination(int offset, int count, int total) {
        this.offset = offset;
        this.count = count;
        this.total = total;
    }
}
