/*
 * Callback for components that receive a location update, which may be null.
 */
package com.landeza.wholefoodsmarket.util

import android.location.Location

interface ILocationAware {
    fun onReceiveLocation(location: Location?)
}
