/*
 * Gives succeeded the numeric value 0 and failed the value 1.
 */
package com.landeza.wholefoodsmarket.minerva

enum class ErrorValue(val value: Long) {
    succeeded(0.toLong()),
    failed (1.toLong())
}
