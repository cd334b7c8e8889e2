/*
 * An empty interface; implementing classes share a type but gain no methods.
 */
package com.landeza.wholefoodsmarket;

public interface StoreSelector {}
