/*
 * Manages one-shot location lookups for a single activity and reports the first fix to an
 * ILocationAware listener. canShowLocation checks two things: that device location is switched on
 * and that fine location permission is granted. When either is missing, requestRequiredPermission
 * prompts for it. fetchLocation registers this object with the system service for GPS and network
 * updates. onLocationChanged forwards the location and unregisters, so one fetch yields one
 * report. A lifecycle callback removes pending updates if the activity is destroyed first.
 * Permission and settings outcomes return to the activity under the two request codes, and nothing
 * here handles them.
 */
package com.landeza.wholefoodsmarket.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.provider.Settings

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.amazon.ihm.android.common.DefaultActivityLifecycleCallbacks

class LocationManager(val activity: Activity, val listener: ILocationAware) :
    LocationListener {

    /**
     * Base context of the activity, used for the system location service lookups and the
     * permission check.
     */
    val context: Context = activity.baseContext

    /**
     * Application lifecycle callbacks fire for every activity, so the identity check limits
     * cleanup to this instance's activity; it drops pending updates and then unregisters itself.
     */
    private val destroyCallbacks = object : DefaultActivityLifecycleCallbacks() {
        override fun onActivityDestroyed(a: Activity) {
            if (a === activity) {
                (context.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager)
                    .removeUpdates(this@LocationManager)
                activity.application.unregisterActivityLifecycleCallbacks(this)
            }
        }
    }

    /**
     * Gate used by fetchLocation; a false result tells the caller to go through
     * requestRequiredPermission instead.
     */
    fun canShowLocation(): Boolean = isSystemLocationEnabled() && isPermissionGranted()

    @SuppressLint("MissingPermission")
    fun fetchLocation() {

        // If location is off or permission is missing, it returns silently and no request is made.
        if (!canShowLocation()) {
            return
        }

        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager

        // Float.MIN_VALUE is the smallest positive float, so nearly any movement qualifies; with
        // both providers registered, whichever reports first wins.
        locationManager.requestLocationUpdates(
            android.location.LocationManager.GPS_PROVIDER,
            MIN_TIME_MILLISECONDS,
            Float.MIN_VALUE, this
        )
        locationManager.requestLocationUpdates(
            android.location.LocationManager.NETWORK_PROVIDER,
            MIN_TIME_MILLISECONDS,
            Float.MIN_VALUE, this
        )
        // Removing before adding means repeated fetchLocation calls leave a single registration
        // instead of stacking duplicates.
        activity.application.unregisterActivityLifecycleCallbacks(destroyCallbacks)
        activity.application.registerActivityLifecycleCallbacks(destroyCallbacks)
    }

    /**
     * The device location switch is handled before the app permission, so a user missing both goes
     * through this twice.
     */
    fun requestRequiredPermission() {
        if (!isSystemLocationEnabled()) {
            requestSystemLocationPermission()
        } else {
            requestLocationPermission()
        }
    }

    private fun isSystemLocationEnabled(): Boolean {
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager

        return locationManager.isLocationEnabled
    }

    /**
     * Only fine location counts; a grant of coarse location alone returns false.
     */
    private fun isPermissionGranted(): Boolean {
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            return true
        } else {
            return false
        }
    }

    /**
     * The permission request is made only from the OK button, after the dialog is dismissed.
     */
    private fun showRationale() {
        val alertDialog: AlertDialog = AlertDialog.Builder(activity).create()
        alertDialog.setTitle("Location")
        alertDialog.setMessage("We need location yo")
        alertDialog.setButton(
            AlertDialog.BUTTON_NEUTRAL, "OK"
        ) { dialog, _ ->
            dialog.dismiss()
            ActivityCompat.requestPermissions(
                activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                REQUEST_PERMISSION_CODE
            )
        }
        alertDialog.show()

    }

    private fun requestLocationPermission() {
        // When a rationale is due, the dialog is shown first and the permission request is made
        // from its OK button.
        if (shouldShowRational()) {
            showRationale()
        } else {
            ActivityCompat.requestPermissions(
                activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                REQUEST_PERMISSION_CODE
            )
        }
    }

    /**
     * True after an earlier denial; false on the first request and after a permanent denial, which
     * both go straight to the system prompt.
     */
    private fun shouldShowRational(): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(
            activity,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    /**
     * Opens the device location settings screen; the return reaches the activity under
     * REQUEST_SYSTEM_PERMISSION_CODE.
     */
    private fun requestSystemLocationPermission() {
        val alertDialog: AlertDialog = AlertDialog.Builder(activity).create()
        alertDialog.setTitle("System Location")
        alertDialog.setMessage("System Level Location off - location requested")
        alertDialog.setButton(
            AlertDialog.BUTTON_NEUTRAL, "OK"
        ) { dialog, _ ->
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivityForResult(intent, REQUEST_SYSTEM_PERMISSION_CODE)
            dialog.dismiss()
        }
        alertDialog.show()
    }

    /**
     * Updates are removed after the first fix, so getting another location needs a new
     * fetchLocation call.
     */
    override fun onLocationChanged(location: Location) {
        listener.onReceiveLocation(location)
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager

        locationManager.removeUpdates(this)
    }

    /**
     * Provider status and enable or disable events are ignored.
     */
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

    }

    override fun onProviderEnabled(provider: String) {

    }

    override fun onProviderDisabled(provider: String) {
    }

    /**
     * Codes 0 and 1 let the activity tell the permission prompt result apart from the return from
     * settings.
     */
    companion object {
        const val MIN_TIME_MILLISECONDS: Long = 1000
        const val REQUEST_PERMISSION_CODE = 0
        const val REQUEST_SYSTEM_PERMISSION_CODE = 1
    }
}
