/*
 * Pulls single values out of raw JSON bytes by searching for a property's byte pattern and reading
 * at fixed distances after it, without parsing the whole document. String values run to the next
 * quote byte, numbers to the first non-digit, and booleans are judged from their first byte.
 * Positions are inclusive index pairs, and each public lookup reports a missing property, a
 * missing value or a bad range as a JSONException.
 */
package com.amazon.weblab.mobile.repository;

import java.util.Arrays;

import org.json.JSONException;

/**
 * use when working directly with bytes.
 */
class BytesUtils {

    /**
     * Sentinel index returned by the search helpers when nothing matches.
     */
    static final int NOT_FOUND = -1;
    private static final int RADIX = 10;

    /**
     * The range is inclusive at both ends, so {3, 5} yields three bytes; the bytes are decoded
     * with the platform default charset.
     */
    String getStringFromRange(byte[] source, int[] range) throws JSONException {
        if (isInvalidRange(source, range)) {
            throw new JSONException("Index out of bounds");
        }
        final byte[] valueArray = Arrays.copyOfRange(source, range[0], range[1] + 1);
        return new String(valueArray);
    }

    /**
     * Searches from startPosition to the last byte of the source.
     */
    int[] getRangeOfStringValue(byte[] source, byte[] property, int startPosition) throws JSONException {
        return getRangeOfStringValue(source, property, startPosition, source.length - 1);
    }

    /**
     * Returns the inclusive range of a quoted value that follows the property; the value may not
     * contain a quote byte, as the first quote ends it.
     */
    private int[] getRangeOfStringValue(byte[] source, byte[] property, int startPosition, int endPosition) throws JSONException {

        if (isOutOfBounds(source, startPosition, endPosition)) {
            throw new JSONException("Index out of bounds");
        }

        final int endPositionOnProperty = findEndPositionOfString(source, property, startPosition, endPosition);

        if (endPositionOnProperty == NOT_FOUND) {
            throw new JSONException("Property not found");
        }

        //moving to the start of the expected value from the end of the property.
        final int startPositionOfValue = endPositionOnProperty + 3;
        // Assumes exactly two bytes separate the property's last byte from the value; e.g. a
        // property ending at index 5 puts the value start at 8, so any whitespace shifts the read.
        if (isOutOfBounds(source, startPositionOfValue)) {
            throw new JSONException("Malformed JSON");
        }

        // looking for the closing quote (end of the value)
        final int endPositionOfValue = findNextDelimiter(source, LazyJSONKeys.QUOTE, startPositionOfValue);

        if (endPositionOfValue == NOT_FOUND) {
            throw new JSONException("Value not found");
        }
        // The range stops before the closing quote. An empty value gives {s, s-1}, which
        // getStringFromRange rejects as out of bounds.
        return new int[]{startPositionOfValue, endPositionOfValue - 1}; // range
    }

    String getStringValue(byte[] source, byte[] property, int startPosition) throws JSONException {
        return getStringValue(source, property, startPosition, source.length - 1);
    }

    String getStringValue(byte[] source, byte[] property, int startPosition, int endPosition) throws JSONException {

        final int[] range = getRangeOfStringValue(source, property, startPosition, endPosition);

        if (range != null) {
            return getStringFromRange(source, range);
        }

        throw new JSONException("Value not found");
    }

    /**
     * Reads a JSON boolean after the property by its first byte only, so any text starting with
     * the true or false prefix byte is accepted.
     */
    boolean getBooleanValue(byte[] source, byte[] booleanProperty, int startPosition, int endPosition) throws JSONException {

        if (booleanProperty == null || isOutOfBounds(source, startPosition)) {
            throw new JSONException("Property not found");
        }

        final int propertyEndPosition = findEndPositionOfString(source, booleanProperty, startPosition, endPosition);

        if (propertyEndPosition == NOT_FOUND) {
            throw new JSONException("Property not found");
        }

        //moving to the start of the expected value from the end of booleanProperty
        final int start = propertyEndPosition + 2;
        if (isOutOfBounds(source, start)) {
            throw new JSONException("Value not found");
        }

        if (source[start] == LazyJSONKeys.TRUE_PREFIX) {
            return true;
        } else if (source[start] == LazyJSONKeys.FALSE_PREFIX) {
            return false;
        }

        throw new JSONException("Value not found");
    }

    /**
     * Reads an unsigned decimal integer after the property; a leading minus sign or any other
     * non-digit first byte makes the range empty and throws.
     */
    long getLongValue(byte[] source, byte[] longProperty, int startPosition, int endPosition) throws JSONException {

        if (longProperty == null || isOutOfBounds(source, startPosition)) {
            throw new JSONException("Property not found");
        }

        final int propertyEndPosition = findEndPositionOfString(source, longProperty, startPosition, endPosition);

        if (propertyEndPosition == NOT_FOUND) {
            throw new JSONException("Property not found");
        }

        //moving to the start of the expected value from the end of longProperty
        final int startPositionOfValue = propertyEndPosition + 2;
        // When the first byte is not a digit this returns startPositionOfValue - 1, so the bounds
        // check below sees start > end and throws.
        final int endPositionOfValue = findEndOfNumeric(source, startPositionOfValue);

        if (isOutOfBounds(source, startPositionOfValue, endPositionOfValue)) {
            throw new JSONException("Value not found");
        }

        return getLongFromRange(source, startPositionOfValue, endPositionOfValue);
    }

    int findEndPositionOfString(byte[] source, byte[] propArray, int startPosition) {
        return findEndPositionOfString(source, propArray, startPosition, source.length - 1);
    }

    /**
     * Converts a match's first index to its last index: a 4-byte pattern found at 7 ends at 10.
     */
    private int findEndPositionOfString(byte[] source, byte[] propArray, int startPosition, int endPosition) {
        if (propArray == null || isOutOfBounds(source, startPosition, endPosition)) {
            return NOT_FOUND;
        }

        final int startPositionOfProperty = findStartPositionOfString(source, propArray, startPosition, endPosition);
        if (startPositionOfProperty == NOT_FOUND) {
            return NOT_FOUND;
        }

        return startPositionOfProperty + propArray.length - 1;
    }

    /**
     * Scans left to right, with i as the next pattern byte to match; on a mismatch the pattern
     * restarts at the following source byte, and a full match returns its first index.
     */
    private int findStartPositionOfString(byte[] source, byte[] propArray, int startPosition, int endPosition) {
        if (propArray == null || isOutOfBounds(source, startPosition, endPosition)) {
            return NOT_FOUND;
        }

        final int remainingArrayLength = propArray.length - 1;
        int i = 0;
        while (startPosition < endPosition) {
            if (propArray[i] != source[startPosition]) {
                // mismatch: restart matching from the next position
                i = 0;
                startPosition++;
                continue;
            }

            // All pattern bytes have matched, so step back by the pattern length minus one to the
            // first matched byte.
            if (i == remainingArrayLength) {
                return startPosition - remainingArrayLength;
            }

            startPosition++;
            i++;
        }

        return NOT_FOUND;
    }

    /**
     * Returns startPosition itself when that byte is already the delimiter, which is how an empty
     * string value is detected.
     */
    int findNextDelimiter(byte[] source, byte endDelimiter, int startPosition) {
        if (isOutOfBounds(source, startPosition)) {
            return NOT_FOUND;
        }

        for (int i = startPosition; i < source.length; i++) {
            if (source[i] == endDelimiter) {
                return i;
            }
        }

        return NOT_FOUND;
    }

    /**
     * Returns the last index of the run of digit bytes from offset, or the last source index if
     * the digits reach the end.
     */
    private int findEndOfNumeric(byte[] source, int offset) {
        if (isOutOfBounds(source, offset)) {
            return NOT_FOUND;
        }

        for (int i = offset; i <= source.length - 1; i++) {
            if (source[i] < LazyJSONKeys.ZERO || source[i] > LazyJSONKeys.NINE) {
                return i - 1;
            }
        }

        return source.length - 1;
    }

    /**
     * Builds the number positionally: for "123" it adds 1*100, 2*10 and 3*1 to get 123; Math.pow
     * yields a double, and the compound += casts each sum back to long.
     */
    private long getLongFromRange(byte[] source, int startIndex, int endIndex) {
        if (isOutOfBounds(source, startIndex, endIndex)) {
            return 0L;
        }

        long value = 0L;
        for (int i = startIndex;i <= endIndex;i++) {
            value += Character.digit(source[i], RADIX) * Math.pow(RADIX,endIndex - i);
        }

        return value;
    }

    /**
     * True for a null array or an index outside [0, length-1].
     */
    boolean isOutOfBounds(byte[] array, int index) {
        return array == null || index < 0 || index >= array.length;
    }

    /**
     * Both ends are inclusive, and a reversed pair also counts as out of bounds.
     */
    boolean isOutOfBounds(byte[] array, int startIndex, int endIndex) {
        return array == null || startIndex < 0 || endIndex >= array.length || startIndex > endIndex;
    }

    /**
     * A valid range is exactly two indexes that pass the inclusive bounds check.
     */
    boolean isInvalidRange(byte[] source, int[] range) {
        return source == null || range == null || range.length != 2 || isOutOfBounds(source, range[0], range[1]);
    }
}
