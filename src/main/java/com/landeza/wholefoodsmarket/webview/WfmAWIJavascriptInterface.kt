/*
 * Lets a page inside a WebView call into the app and get an answer back. Each exposed method
 * parses a JSON argument string holding a callback id and a params object, does its native work,
 * and replies through handleNativeCallback. That reply builds a JSON result with
 * buildCallbackResult and runs a call to window.wfmAWI.handleNativeCallback on the UI thread. Each
 * method also records a success or failure metric through the Minerva manager. The page-type
 * prefix is added to every metric name.
 */
package com.landeza.wholefoodsmarket.webview

import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.amazon.client.metrics.thirdparty.MetricsFactory
import com.amazon.identity.auth.device.api.Callback
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.landeza.wholefoodsmarket.WFMApplication
import com.landeza.wholefoodsmarket.authentication.AuthenticationManager
import com.landeza.wholefoodsmarket.minerva.ErrorValue
import com.landeza.wholefoodsmarket.minerva.WfmMinervaLogType
import com.landeza.wholefoodsmarket.minerva.WfmMinervaManager
import com.landeza.wholefoodsmarket.minerva.WfmMinervaMetrics
import com.landeza.wholefoodsmarket.util.AndroidUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * pageType is only used as a prefix for metric names. The fragment provides the header, the page
 * loading and the activity used for sign-in.
 */
class WfmAWIJavascriptInterface(private val webView: WebView,
                                private val application: WFMApplication,
                                private val pageType: String,
                                private var metricsFactory: MetricsFactory,
                                private val authenticationManager: AuthenticationManager,
                                private val wfmWebViewFragment: WfmWebViewFragment,
                                private val minervaManager: WfmMinervaManager
) {

    companion object {
        /**
         * These are the keys read from the page's JSON. Every call must carry callbackId and a
         * params object.
         */
        private const val CALLBACKID_KEY = "callbackId"
        private const val PARAMS_KEY = "params"
        private const val CART_COUNT_KEY = "cartCount"
        private const val REDIRECT_URL_KEY = "redirectUrl"
        private const val SHIPPING_INFO_NAME_KEY = "name"
        private const val SHIPPING_INFO_CITY_KEY = "city"
        private const val SHIPPING_INFO_ZIP_KEY = "zipcode"
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun isAppHeaderEnabled(rawArgs: String) {
        // For example, a pageType of "Cart" gives the metric name "CartIsAppHeaderEnabled".
        val apiPageMetricName = "${pageType}IsAppHeaderEnabled"
        // This method has no try/catch, so malformed input throws JSONException back to the
        // JavaScript bridge instead of being logged.
        val jsonObject = JSONObject(rawArgs)
        val callbackId: String? = jsonObject.getString(CALLBACKID_KEY)
        val paramsJson = jsonObject.getJSONObject(PARAMS_KEY)
        // The reply is always success with result false, so the page receives {"result":false}.
        handleNativeCallback(callbackId!!, NativeCallbackStatus.success, false, apiPageMetricName)
    }

    @JavascriptInterface
    fun loginFromApp(rawArgs: String) {
        val apiPageMetricName = "${pageType}LoginFromApp"

        // Any parse or runtime exception ends in the catch block. It only records and logs the
        // error, so the page gets no callback in that case.
        try {
            val jsonObject = JSONObject(rawArgs)
            val callbackId: String? = jsonObject.getString(CALLBACKID_KEY)
            val paramsJson = jsonObject.getJSONObject(PARAMS_KEY)

            val redirectUrl = paramsJson.getString(REDIRECT_URL_KEY)
            // When the user is already signed in, the redirect page loads straight away and the
            // reply is sent at once.
            if (authenticationManager.isAuthenticated == true) {
                wfmWebViewFragment.loadWebPage(redirectUrl)
                handleNativeCallback(callbackId!!, NativeCallbackStatus.success, null, apiPageMetricName)
                minervaManager.recordError(WfmMinervaMetrics.LoginFromApp, ErrorValue.succeeded)
            } else {
                // When the user is not signed in, the reply is deferred until registration
                // finishes and one of these methods is invoked.
                val callback: Callback = object : Callback {
                    override fun onSuccess(bundle: Bundle) {
                        // once login is successful, we should open redirectUrl page
                        wfmWebViewFragment.setRedirectPageLink(redirectUrl)

                        // The account id taken from the result bundle is handed to handleSignIn to
                        // complete the app-side sign-in.
                        val userId = bundle.getString("com.amazon.dcp.sso.property.account.acctId")
                        authenticationManager.handleSignIn(userId, application)
                        handleNativeCallback(callbackId!!, NativeCallbackStatus.success, null, apiPageMetricName)
                        minervaManager.recordError(WfmMinervaMetrics.LoginFromApp, ErrorValue.succeeded)
                    }

                    override fun onError(bundle: Bundle) {
                        // A failure with a null result makes buildCallbackResult send
                        // {"error":null} and log the failure again.
                        handleNativeCallback(callbackId!!, NativeCallbackStatus.failure, null, apiPageMetricName)
                        minervaManager.log(WfmMinervaMetrics.LoginFromApp.methodName, WfmMinervaLogType.error, bundle.toString())
                        minervaManager.recordError(WfmMinervaMetrics.LoginFromApp, ErrorValue.failed)
                    }
                }

                // Starts registration from the fragment's activity. Its outcome arrives only
                // through the callback above.
                authenticationManager.register(wfmWebViewFragment.activity, callback)

            }
        }
        catch (e: Exception){
            minervaManager.recordError(WfmMinervaMetrics.LoginFromApp, ErrorValue.failed)
            minervaManager.log(WfmMinervaMetrics.LoginFromApp.methodName, WfmMinervaLogType.error, e.message!!)
        }

    }

    @JavascriptInterface
    fun addToCartComplete(rawArgs: String) {
        val apiPageMetricName = "${pageType}AddToCartComplete"

        try {
            val jsonObject = JSONObject(rawArgs)
            val callbackId: String? = jsonObject.getString(CALLBACKID_KEY)
            val paramsJson = jsonObject.getJSONObject(PARAMS_KEY)
            // update cart count
            val cartCount = paramsJson.getInt(CART_COUNT_KEY)
            // JavascriptInterface methods are invoked on a WebView background thread, so the
            // header view is updated through the UI thread.
            AndroidUtils.runOnUiThread {
                wfmWebViewFragment.appHeader.updateCartCount(cartCount)
            }
            handleNativeCallback(callbackId!!, NativeCallbackStatus.success, null, apiPageMetricName)
            minervaManager.recordError(WfmMinervaMetrics.AddToCartComplete, ErrorValue.succeeded)
        }
        catch (e: Exception){
            minervaManager.recordError(WfmMinervaMetrics.AddToCartComplete, ErrorValue.failed)
            minervaManager.log(WfmMinervaMetrics.AddToCartComplete.methodName, WfmMinervaLogType.error, e.message!!)
        }

    }

    @JavascriptInterface
    fun updateShippingInfo(rawArgs: String) {
        val apiPageMetricName = "${pageType}UpdateShippingInfo"

        try {
            val jsonObject = JSONObject(rawArgs)
            val callbackId: String? = jsonObject.getString(CALLBACKID_KEY)
            val paramsJson = jsonObject.getJSONObject(PARAMS_KEY)
            // get shipping info
            val name = paramsJson.getString(SHIPPING_INFO_NAME_KEY)
            val city = paramsJson.getString(SHIPPING_INFO_CITY_KEY)
            val zip = paramsJson.getString(SHIPPING_INFO_ZIP_KEY)
            // The three shipping fields are read before the UI work is queued. A missing key
            // throws from getString and skips both the header update and the reply.
            AndroidUtils.runOnUiThread {
                wfmWebViewFragment.appHeader.showShippingBar(
                    name!!,
                    city!!,
                    zip!!,
                    wfmWebViewFragment.activity
                )
            }
            handleNativeCallback(callbackId!!, NativeCallbackStatus.success, null, apiPageMetricName)
            minervaManager.recordError(WfmMinervaMetrics.UpdateShippingInfo, ErrorValue.succeeded)
        }
        catch (e: Exception){
            minervaManager.recordError(WfmMinervaMetrics.UpdateShippingInfo, ErrorValue.failed)
            minervaManager.log(WfmMinervaMetrics.UpdateShippingInfo.methodName, WfmMinervaLogType.error, e.message!!)
        }

    }

    /**
     * Every reply to the page goes through here, whatever the status. The result may be null.
     */
    fun handleNativeCallback(callbackId: String, status: NativeCallbackStatus, result: Any?, apiPageMetricName: String) {
        val callbackResult = buildCallbackResult(status, result, apiPageMetricName)
        // For id "abc", success and result false, this yields
        // javascript:window.wfmAWI.handleNativeCallback('abc', 'success',  '{"result":false}').
        val eval = "javascript:window.wfmAWI.handleNativeCallback('" + callbackId + "', '" + status.value + "',  '" + callbackResult + "')"
        // WebView methods must be called on the UI thread, so evaluation is posted there.
        AndroidUtils.runOnUiThread(Runnable {
            try {
                webView.evaluateJavascript(eval, null)
            }
            catch (e: Exception){
                // A failure to evaluate is only logged, and the page never hears back.
                minervaManager.log("WfmAWIJavascriptInterface.$apiPageMetricName", WfmMinervaLogType.error, e.message!!)
            }
        })
    }

    /**
     * Wraps the result under "result" for success or under "error" for failure. It returns that
     * map as a JSON string ready to sit inside a single-quoted JavaScript literal.
     */
    fun buildCallbackResult(status: NativeCallbackStatus, result: Any?, apiPageMetricName: String): String {
        val callbackResultMap = HashMap<String, Any?>()
        if (status == NativeCallbackStatus.success) {
            callbackResultMap["result"] = result
        } else {
            callbackResultMap["error"] = result
        }

        // Failures always insert the "error" key, even with a null value, so every failure is
        // logged, with an empty message when the result is null.
        if (callbackResultMap.containsKey("error")) {
            minervaManager.log("WfmAWIJavascriptInterface.$apiPageMetricName", WfmMinervaLogType.error, callbackResultMap["error"]?.toString() ?: "")
        }

        // With serializeNulls, a null result is kept as {"result":null} or {"error":null} instead
        // of collapsing to {}.
        val gson: Gson = GsonBuilder().serializeNulls().create()

        // Doubling backslashes lets JSON escapes survive the JavaScript string literal. A Gson \"
        // becomes \\", which JavaScript reads back as \", so the page receives the original JSON
        // text.
        return gson.toJson(callbackResultMap).replace("\\", "\\\\")
    }

}
