package com.amazon.mls.core.util;

import java.util.Arrays;

/**
 * Null-safe equality and hashing helpers, similar to java.util.Objects.
 */
public class Objects {

    /**
     * Returns true if either a) the two objects are reference equal, or (b) they implement equal()
     * and the objects are equal, as tested by a.equals(b). Useful for implementing equal() in an
     * elegant and safe manner.
     *
     * @return true if the objects are equal
     */
    public static boolean equals(final Object a, final Object b) {
        // Reference equality is checked first, so two nulls are equal; a null on the left with a
        // non-null on the right gives false without calling equals().
        return (a == b) || (a != null && a.equals(b));
    }

    /**
     * Generates a hash code for a sequence of input values.
     *
     * @param values the values to hash
     * @return the combined hash code
     */
    public static int hash(final Object... values) {
        // Order matters and nulls hash as zero, so hash(x, y) and hash(y, x) usually differ.
        return Arrays.hashCode(values);
    }
}
