/*
 * Enumerates the two outcome strings sent back to the web page.
 */
package com.landeza.wholefoodsmarket.webview

enum class NativeCallbackStatus (val value: String) {
    success("success"),
    failure("failure")
}
