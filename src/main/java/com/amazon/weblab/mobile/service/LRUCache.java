/*
 * Access order together with removeEldestEntry evicts the least recently read or written entry
 * after any insertion that pushes the size past mMaxSize.
 */
package com.amazon.weblab.mobile.service;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that drops its least recently used entry once it holds more than its maximum size.
 */
class LRUCache<K, V> extends LinkedHashMap<K, V> {
    private final int mMaxSize;

    LRUCache(final int maxSize) {
        // The true argument selects access order, while 16 and 0.75 are the usual initial capacity
        // and load factor.
        super(16, 0.75f, true);
        mMaxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(final Map.Entry<K, V> eldest) {
        return size() > mMaxSize;
    }
}
