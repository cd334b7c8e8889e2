/*
 * Runs once at startup. It fills its own @Inject field from the app component, then, behind a
 * feature flag, starts the store refresh on the IO dispatcher without waiting for it.
 */
package com.landeza.wholefoodsmarket.initialize

import com.landeza.wholefoodsmarket.WFMApplication
import com.landeza.wholefoodsmarket.storelocator.StoreManager

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.slf4j.Logger
import org.slf4j.LoggerFactory

// Injects the store manager and refreshes stores in the background when the store locator is enabled
class StoreManagerInitializer(private val application: WFMApplication) : Initializer {
  @Inject
  lateinit var storeManager: StoreManager

  private val LOGGER: Logger = LoggerFactory.getLogger(StoreManagerInitializer::class.java)

  override fun initialize(callback: Initializer.InitializerCallback?) {
    // This must run before storeManager is read, because the lateinit field is unset until
    // injection.
    application.appComponent.inject(this)
    if (application.featureManager.isStoreLocatorEnabled) {
      GlobalScope.launch(Dispatchers.IO) {
        storeManager.updateStores()
      }
      LOGGER.debug("Initialized store locator.")
    }
    // Completion is signalled right after the launch, so the refresh may still be running and its
    // failures never reach the callback.
    callback?.onComplete()
  }

  final override fun isOneTime(): Boolean {
    return true
  }

}
