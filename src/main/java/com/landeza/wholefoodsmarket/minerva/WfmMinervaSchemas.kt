/*
 * Holds the fixed schema descriptors as JvmField statics, so Kotlin and Java code share the same
 * instances. Each operation schema has its own group in WfmMinervaGroups, and every metric in
 * WfmMinervaMetrics refers to one of them. The last two schemas are used for logging and
 * clickstream.
 */
package com.landeza.wholefoodsmarket.minerva

@Suppress("MaxLineLength")
class WfmMinervaSchemas {
  companion object {
    @JvmField val GeneralOperation = WfmMinervaSchema("GeneralOp2", "sadp/2/03330460", WfmMinervaGroups.General)
    @JvmField val UQROperation = WfmMinervaSchema("UQRUQROperation", "3svl/2/01330460", WfmMinervaGroups.UQR)
    @JvmField val ShoppingListOperation = WfmMinervaSchema("ShoppingListUQROperation", "xxwz/2/01330460", WfmMinervaGroups.ShoppingList)
    @JvmField val PushNotificationOperation = WfmMinervaSchema("PushNotificationUQROperation", "le31/2/01330460", WfmMinervaGroups.PushNotification)
    @JvmField val WebViewOperation = WfmMinervaSchema("WebViewUQROperation", "0lek/2/01330460", WfmMinervaGroups.WebView)
    @JvmField val SMASHOperation = WfmMinervaSchema("SMASHUQROperation", "s8rs/2/01330460", WfmMinervaGroups.SMASH)
    @JvmField val ReactNativeOperation = WfmMinervaSchema("ReactNativeUQROperation", "2r98/2/01330460", WfmMinervaGroups.ReactNative)
    @JvmField val WfmAWIOperation = WfmMinervaSchema("WfmAWIUQROperation", "h6ys/2/01330460", WfmMinervaGroups.WfmAWI)
    @JvmField val NavigationOperation = WfmMinervaSchema("NavigationUQROperation", "omax/2/01330460", WfmMinervaGroups.Navigation)

    /**
     * No metric in WfmMinervaMetrics refers to AppLog or Clickstream, and each of them uses its
     * own Log or Clickstream group.
     */
    @JvmField val AppLog = WfmMinervaSchema("AppLog", "ch8d/2/02330460", WfmMinervaGroups.Log)
    @JvmField val Clickstream = WfmMinervaSchema("Clickstream", "fxys/2/04330460", WfmMinervaGroups.Clickstream)
  }
}
