/*
 * Minimal callback interface that returns a value of type T on demand.
 */
package com.landeza.wholefoodsmarket.util;

public interface Supplier<T> {
    T get();
}
