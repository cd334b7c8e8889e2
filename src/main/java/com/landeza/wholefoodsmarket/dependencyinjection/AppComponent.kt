/*
 * Declares the application-wide Dagger graph built from BaseModule and ApiModule. Factory binds
 * the WFMApplication in, so BaseModule's providers can read its fields. Callers build the graph
 * through Factory.create, then either read the exposed managers directly or call inject to fill
 * @Inject fields on classes that Dagger does not construct.
 */
package com.landeza.wholefoodsmarket.dependencyinjection

import com.landeza.wholefoodsmarket.WFMApplication
import com.landeza.wholefoodsmarket.WFMFragmentActivity
import com.landeza.wholefoodsmarket.initialize.StoreManagerInitializer
import com.landeza.wholefoodsmarket.minerva.WfmMinervaManager
import com.landeza.wholefoodsmarket.push.NotificationCenterFragment
import com.landeza.wholefoodsmarket.push.PinpointManager
import com.landeza.wholefoodsmarket.smash.SMASHTabbedActivity
import com.landeza.wholefoodsmarket.storelocator.StoreManager
import com.landeza.wholefoodsmarket.util.firsttimeux.FirstTimeUXManager

import dagger.BindsInstance
import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = [
  BaseModule::class,
  ApiModule::class])
interface AppComponent {

  val pinpointManager: PinpointManager
  val minervaManager: WfmMinervaManager
  val firstTimeUXManager: FirstTimeUXManager
  val storeManager: StoreManager
  /**
   * StoreManagerInitializer calls this before reading its storeManager field, which stays unset
   * until then.
   */
  fun inject(storeManagerInitializer: StoreManagerInitializer)
  fun inject(wfmFragmentActivity: WFMFragmentActivity)
  fun inject(notificationCenterFragment: NotificationCenterFragment)
  fun inject(smashTabbedActivity:SMASHTabbedActivity)

  @Component.Factory
  interface Factory {
    fun create(@BindsInstance application: WFMApplication) : AppComponent
  }
}
