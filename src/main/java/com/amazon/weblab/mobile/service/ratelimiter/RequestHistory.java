package com.amazon.weblab.mobile.service.ratelimiter;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/**
 * The latest assignment requests, newest first, up to a capacity.
 */
class RequestHistory {
    private final int mCapacity;
    private final Deque<GetTreatmentAssignmentEntry> mEntries = new ArrayDeque<>();

    RequestHistory(final int capacity) {
        mCapacity = capacity;
    }

    void addEntry(final GetTreatmentAssignmentEntry entry) {
        mEntries.addFirst(entry);
        while (mEntries.size() > mCapacity) {
            mEntries.removeLast();
        }
    }

    /**
     * @return the latest request, or null if none is kept
     */
    GetTreatmentAssignmentEntry getLatestEntry() {
        return mEntries.peekFirst();
    }

    /**
     * @return the entries from the newest to the oldest
     */
    Iterator<GetTreatmentAssignmentEntry> newestFirst() {
        return mEntries.iterator();
    }
}
