/*
 * Fetches an app update manifest in the background and, when checkVersion is called, compares its
 * version numbers with the installed version code. A minimum version above the installed one opens
 * a forced update modal. Otherwise a nag version above it shows a dismissible dialog that links to
 * the app store page. After either prompt the manifest is cleared, so nothing more is shown until
 * fetchData runs again. Prompts are built on the UI thread and each one records a counter metric.
 */
package com.landeza.wholefoodsmarket.util

import android.app.Activity
import android.content.Intent
import android.net.Uri

import androidx.lifecycle.MutableLiveData

import com.amazon.client.metrics.thirdparty.MetricsFactory
import com.landeza.wholefoodsmarket.R
import com.landeza.wholefoodsmarket.WFMApplication
import com.landeza.wholefoodsmarket.client.mas.ApiException
import com.landeza.wholefoodsmarket.client.mas.s3.MasMobileS3Api
import com.landeza.wholefoodsmarket.client.mas.s3.model.AppUpdateManifest
import com.landeza.wholefoodsmarket.metrics.MetricsHelper
import com.landeza.wholefoodsmarket.util.AndroidUtils.getAppPackageName
import com.landeza.wholefoodsmarket.util.AndroidUtils.runOnUiThread

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Injected as a singleton, so the constructor-time fetch happens once for each injector that
 * creates it.
 */
@Singleton
class ForcedAppUpdateManager @Inject constructor(
    private val masMobileS3Api: MasMobileS3Api,
    private val forcedAppUpdateUtility: ForcedAppUpdateUtility,
    private val application: WFMApplication,
    private val metricsFactory: MetricsFactory,
) {

    private val LOGGER: Logger = LoggerFactory.getLogger(this.javaClass)
    /**
     * Null until a fetch succeeds and again after a prompt has been shown.
     */
    private var appUpdateManifest: AppUpdateManifest? = null
    /**
     * Set to true after each successful fetch, so observers know when checkVersion has data to
     * compare.
     */
    val appUpdateManifestUpdated: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    /**
     * Read once from the package manager at construction and used for every later comparison.
     */
    private val curAppVersionCode: Long = getCurrentVersionCode()

    init {
        // The fetch runs on an IO thread, so a checkVersion call made before it completes finds a
        // null manifest and shows nothing.
        GlobalScope.launch(Dispatchers.IO) {
            fetchData()
        }
    }

    /**
     * The minimum version wins over the nag version. Example: installed 118, minVersion.patch 120,
     * nagVersion.patch 125 gives the forced modal; with minVersion.patch 110 instead, 125 > 118
     * gives the nag dialog.
     */
    fun checkVersion(activity: Activity) {
        if (appUpdateManifest != null
            && appUpdateManifest?.minVersion != null
            && appUpdateManifest?.minVersion?.patch != null
            && appUpdateManifest?.minVersion!!.patch!!.toLong() > curAppVersionCode) {
            presentFAUView()
            appUpdateManifest = null
        } else if (appUpdateManifest != null
            && appUpdateManifest?.nagVersion != null
            && appUpdateManifest?.nagVersion?.patch != null
            && appUpdateManifest?.nagVersion!!.patch!!.toLong() > curAppVersionCode) {
            presentNagDialog(activity)
            appUpdateManifest = null
        }
    }

    fun fetchData() {
        try {
            // Runs on the calling thread, so postValue is used rather than setValue, which must
            // run on the main thread.
            appUpdateManifest = masMobileS3Api.getAppUpdateManifest()
            appUpdateManifestUpdated.postValue(true)
            // A zero "Error" counter marks a successful fetch.
            MetricsHelper.recordCounter(metricsFactory, "ForcedAppUpdateFetchS3Data", "Error", 0.0)
        } catch (e: ApiException) {
            // Only ApiException is handled here; the old manifest, if any, is kept.
            LOGGER.error("Failure fetching AppUpdateManifest", e)
            MetricsHelper.recordMasApiErrorPMET(metricsFactory, e, "ForcedAppUpdateFetchS3Data")
        }
    }

    fun presentFAUView() {
        runOnUiThread {
            forcedAppUpdateUtility.launchForcedAppUpdateModal(
                appUpdateManifest?.minTitle,
                appUpdateManifest?.minMessage,
                appUpdateManifest?.minAccept,
                appUpdateManifest?.minPrimeCode,
                appUpdateManifest?.showPrimeCode ?: true
            )
            MetricsHelper.recordCounter(
                metricsFactory,
                "ForcedAppUpdatePresentFAUPage",
                "Count",
                1.0
            )
        }
    }

    fun presentNagDialog(activity: Activity) {
        runOnUiThread {
            // Resource strings are the defaults; each is replaced only by a manifest nag value
            // that is non-null and not blank.
            var title = activity.applicationContext.getString(R.string.forced_update_title)
            var message = activity.applicationContext.getString(R.string.forced_update_message)
            var yesReplacement =
                activity.applicationContext.getString(R.string.forced_app_update_nag_alert_positive_button)
            var noReplacement =
                activity.applicationContext.getString(R.string.forced_app_update_nag_alert_negative_button)
            if (appUpdateManifest != null) {
                if (!appUpdateManifest?.nagTitle.isNullOrBlank()) {
                    title = appUpdateManifest?.nagTitle as String
                }
                if (!appUpdateManifest?.nagMessage.isNullOrBlank()) {
                    message = appUpdateManifest?.nagMessage as String
                }
                if (!appUpdateManifest?.nagAccept.isNullOrBlank()) {
                    yesReplacement = appUpdateManifest?.nagAccept as String
                }
                if (!appUpdateManifest?.nagCancel.isNullOrBlank()) {
                    noReplacement = appUpdateManifest?.nagCancel as String
                }
            }
            // The positive button opens the store page; the negative button only dismisses.
            var alert = ThemedAlertDialogBuilder(activity).setTitle(title)
                .setMessage(message)
                .setPositiveButton(
                    yesReplacement
                ) { dialog, whichButton ->
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(getAppStoreLink())
                    )
                    activity.startActivity(intent)
                }
                .setNegativeButton(noReplacement, null)
                .create()
            alert.showThemed()
            MetricsHelper.recordCounter(
                metricsFactory,
                "ForcedAppUpdatePresentNagAlert",
                "Count",
                1.0
            )
        }
    }

    private fun getAppStoreLink(): String {
        // Builds a market: details URI from the app's package name.
        return String.format(
            "market://details?id=%s",
            getAppPackageName(application)
        )
    }

    fun getCurrentVersionCode(): Long {
        // Uses the full 64-bit version code so it can be compared with the manifest values as
        // Long.
        return application.packageManager.getPackageInfo(application.packageName, 0).longVersionCode
    }
}
