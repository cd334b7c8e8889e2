/*
 * Defines the fixed set of metric descriptors, each pairing a name string with one of the schemas
 * in WfmMinervaSchemas, as JvmField statics so Java code reads them as plain static fields.
 * Metrics are grouped by the schema they report under: general, navigation, push notification,
 * React Native, shopping list, SMASH, UQR, web view and AWI operations. Four maps let callers turn
 * a string into a descriptor, and each map sits below the metrics it holds because companion
 * properties are initialised in declaration order. A lookup with a key that is not in a map
 * returns null, so callers must handle that case.
 */
package com.landeza.wholefoodsmarket.minerva

@Suppress("MaxLineLength")
class WfmMinervaMetrics {
  companion object {
    /**
     * App launch reports under the general operation schema, like the page loads below it.
     */
    @JvmField val AppLaunch = WfmMinervaMetric("AppLaunch", WfmMinervaSchemas.GeneralOperation)

    @JvmField val GetAllStores = WfmMinervaMetric("GetAllStores", WfmMinervaSchemas.GeneralOperation)
    @JvmField val WelcomePageLoad = WfmMinervaMetric("WelcomePageLoad", WfmMinervaSchemas.GeneralOperation)
    @JvmField val PrimeCodePageLoad = WfmMinervaMetric("PrimeCodePageLoad", WfmMinervaSchemas.GeneralOperation)
    @JvmField val StoreSelectorPageLoad = WfmMinervaMetric("StoreSelectorPageLoad", WfmMinervaSchemas.GeneralOperation)
    @JvmField val AccountPageLoad = WfmMinervaMetric("AccountPageLoad", WfmMinervaSchemas.GeneralOperation)
    @JvmField val CustomerStoreManagerPageLoad = WfmMinervaMetric("CustomerStoreManagerPageLoad", WfmMinervaSchemas.GeneralOperation)
    /**
     * Keys here equal the metric names, so get("AccountPageLoad") returns AccountPageLoad.
     * GetAllStores and CustomerStoreManagerPageLoad share the schema but have no entry, so
     * get("CustomerStoreManagerPageLoad") returns null.
     */
    @JvmField val PageType_To_PageLoad = mapOf(
      Pair("WelcomePageLoad", WelcomePageLoad),
      Pair("PrimeCodePageLoad", PrimeCodePageLoad),
      Pair("AccountPageLoad", AccountPageLoad),
      Pair("StoreSelectorPageLoad", StoreSelectorPageLoad),
    )

    /**
     * HandleAppLink and the per-destination app-link metrics that follow all report under the
     * navigation schema.
     */
    @JvmField val HandleAppLink = WfmMinervaMetric("HandleAppLink", WfmMinervaSchemas.NavigationOperation)
    @JvmField val OffersPageAppLink = WfmMinervaMetric("OffersPageAppLink", WfmMinervaSchemas.NavigationOperation)
    @JvmField val ReceiptsPageAppLink = WfmMinervaMetric("ReceiptsPageAppLink", WfmMinervaSchemas.NavigationOperation)
    @JvmField val PaymentRemediationPageAppLink = WfmMinervaMetric("PaymentRemediationPageAppLink", WfmMinervaSchemas.NavigationOperation)
    @JvmField val PrimeCodeTabAppLink = WfmMinervaMetric("PrimeCodeTabAppLink", WfmMinervaSchemas.NavigationOperation)
    @JvmField val OrderTabAppLink = WfmMinervaMetric("OrderTabAppLink", WfmMinervaSchemas.NavigationOperation)
    @JvmField val ProductsTabAppLink = WfmMinervaMetric("ProductsTabAppLink", WfmMinervaSchemas.NavigationOperation)
    @JvmField val SavingsTabAppLink = WfmMinervaMetric("SavingsTabAppLink", WfmMinervaSchemas.NavigationOperation)
    @JvmField val ShoppingListTabAppLink = WfmMinervaMetric("ShoppingListTabAppLink", WfmMinervaSchemas.NavigationOperation)
    @JvmField val AccountTabAppLink = WfmMinervaMetric("AccountTabAppLink", WfmMinervaSchemas.NavigationOperation)
    @JvmField val DirectShipAppLink = WfmMinervaMetric("DirectShipAppLink", WfmMinervaSchemas.NavigationOperation)
    @JvmField val DSCartAppLink = WfmMinervaMetric("DSCartAppLink", WfmMinervaSchemas.NavigationOperation)

    /**
     * Push API calls and push message handling share the push notification schema.
     */
    @JvmField val PushApiDeregisterDevice = WfmMinervaMetric("PushApiDeregisterDevice", WfmMinervaSchemas.PushNotificationOperation)
    @JvmField val PushApiGetSubscription = WfmMinervaMetric("PushApiGetSubscription", WfmMinervaSchemas.PushNotificationOperation)
    @JvmField val PushApiRegisterDevice = WfmMinervaMetric("PushApiRegisterDevice", WfmMinervaSchemas.PushNotificationOperation)
    @JvmField val PushApiUpdateSubscription = WfmMinervaMetric("PushApiUpdateSubscription", WfmMinervaSchemas.PushNotificationOperation)
    @JvmField val PushDeepLink = WfmMinervaMetric("PushDeepLink", WfmMinervaSchemas.PushNotificationOperation)
    @JvmField val HandleFirebasePushMessage = WfmMinervaMetric("HandleFirebasePushMessage", WfmMinervaSchemas.PushNotificationOperation)

    /**
     * The React Native metrics keep their underscore casing, and each name string matches its
     * field name exactly.
     */
    @JvmField val Mark_incomplete = WfmMinervaMetric("Mark_incomplete", WfmMinervaSchemas.ReactNativeOperation)
    @JvmField val Pull_to_refresh = WfmMinervaMetric("Pull_to_refresh", WfmMinervaSchemas.ReactNativeOperation)
    @JvmField val Delete_item = WfmMinervaMetric("Delete_item", WfmMinervaSchemas.ReactNativeOperation)
    @JvmField val Mark_complete = WfmMinervaMetric("Mark_complete", WfmMinervaSchemas.ReactNativeOperation)
    @JvmField val Sync_action_queue = WfmMinervaMetric("Sync_action_queue", WfmMinervaSchemas.ReactNativeOperation)
    @JvmField val List_page_first_render = WfmMinervaMetric("List_page_first_render", WfmMinervaSchemas.ReactNativeOperation)
    @JvmField val Get_list_items = WfmMinervaMetric("Get_list_items", WfmMinervaSchemas.ReactNativeOperation)
    @JvmField val Add_item = WfmMinervaMetric("Add_item", WfmMinervaSchemas.ReactNativeOperation)
    @JvmField val Click_feedback_incorrect_speaker = WfmMinervaMetric("Click_feedback_incorrect_speaker", WfmMinervaSchemas.ReactNativeOperation)

    /**
     * These nine metrics use the same React Native schema as the group above.
     */
    @JvmField val Foreground_poller_refresh = WfmMinervaMetric("Foreground_poller_refresh", WfmMinervaSchemas.ReactNativeOperation)
    @JvmField val Share_list = WfmMinervaMetric("Share_list", WfmMinervaSchemas.ReactNativeOperation)
    @JvmField val Edit_item = WfmMinervaMetric("Edit_item", WfmMinervaSchemas.ReactNativeOperation)
    @JvmField val React_tab_online = WfmMinervaMetric("React_tab_online", WfmMinervaSchemas.ReactNativeOperation)
    @JvmField val React_tab_offline = WfmMinervaMetric("React_tab_offline", WfmMinervaSchemas.ReactNativeOperation)
    @JvmField val React_tab_view = WfmMinervaMetric("React_tab_view", WfmMinervaSchemas.ReactNativeOperation)
    @JvmField val React_root_view_load = WfmMinervaMetric("React_root_view_load", WfmMinervaSchemas.ReactNativeOperation)
    @JvmField val Bottom_navigation_view_load = WfmMinervaMetric("Bottom_navigation_view_load", WfmMinervaSchemas.ReactNativeOperation)
    @JvmField val Native_app_event_emitter = WfmMinervaMetric("Native_app_event_emitter", WfmMinervaSchemas.ReactNativeOperation)

    /**
     * This is the only metric under the shopping list schema, and it has no entry in
     * PageType_To_PageLoad.
     */
    @JvmField val ShoppingListPageLoad = WfmMinervaMetric("ShoppingListPageLoad", WfmMinervaSchemas.ShoppingListOperation)

    @JvmField val LoadUrl = WfmMinervaMetric("LoadUrl", WfmMinervaSchemas.SMASHOperation)
    @JvmField val SignIn = WfmMinervaMetric("SignIn", WfmMinervaSchemas.SMASHOperation)
    @JvmField val SignOut = WfmMinervaMetric("SignOut", WfmMinervaSchemas.SMASHOperation)

    /**
     * Keys equal the metric names, and only these three SMASH metrics are listed, so
     * get("CachedUqrOnlineFirstRender") returns null even though that metric uses the same schema.
     */
    @JvmField val SMASHMetrics = mapOf(
      Pair("LoadUrl", LoadUrl),
      Pair("SignIn", SignIn),
      Pair("SignOut", SignOut),
    )

    /**
     * These cached UQR metrics report under the SMASH schema, while GetUqrInfo below reports under
     * the UQR schema, so the two info calls land under different schemas.
     */
    @JvmField val CachedUqrOfflineFirstRender = WfmMinervaMetric("CachedUqrOfflineFirstRender", WfmMinervaSchemas.SMASHOperation)
    @JvmField val CachedUqrOnlineFirstRender = WfmMinervaMetric("CachedUqrOnlineFirstRender", WfmMinervaSchemas.SMASHOperation)
    @JvmField val CachedUqrPageGetUqrInfo = WfmMinervaMetric("CachedUqrPageGetUqrInfo", WfmMinervaSchemas.SMASHOperation)

    /**
     * These three metrics are the only users of the UQR schema.
     */
    @JvmField val GetQrCode = WfmMinervaMetric("GetQrCode", WfmMinervaSchemas.UQROperation)
    @JvmField val GetRecognitionToken = WfmMinervaMetric("GetRecognitionToken", WfmMinervaSchemas.UQROperation)
    @JvmField val GetUqrInfo = WfmMinervaMetric("GetUqrInfo", WfmMinervaSchemas.UQROperation)

    @JvmField val SalesFlyerAddItemToList = WfmMinervaMetric("SalesFlyerAddItemToList", WfmMinervaSchemas.WebViewOperation)
    @JvmField val ProductsAddItemToList = WfmMinervaMetric("ProductsAddItemToList", WfmMinervaSchemas.WebViewOperation)
    /**
     * Unlike the page-load map, keys are page types rather than metric names: get("Products")
     * returns ProductsAddItemToList, and get("DSCart") returns null because the DS pages have no
     * add-to-list metric.
     */
    @JvmField val PageType_To_AddItemToList = mapOf(
      Pair("SalesFlyer", SalesFlyerAddItemToList),
      Pair("Products", ProductsAddItemToList),
    )

    @JvmField val SalesFlyerPageLoad = WfmMinervaMetric("SalesFlyerPageLoad", WfmMinervaSchemas.WebViewOperation)
    @JvmField val ProductsPageLoad = WfmMinervaMetric("ProductsPageLoad", WfmMinervaSchemas.WebViewOperation)

    @JvmField val DSMainPageLoad = WfmMinervaMetric("DSMainPageLoad", WfmMinervaSchemas.WebViewOperation)
    @JvmField val DSOrderPageLoad = WfmMinervaMetric("DSOrderPageLoad", WfmMinervaSchemas.WebViewOperation)
    @JvmField val DSCartPageLoad = WfmMinervaMetric("DSCartPageLoad", WfmMinervaSchemas.WebViewOperation)

    /**
     * Keys follow the same page-type style as the add-to-list map, so the same key "SalesFlyer"
     * selects SalesFlyerPageLoad here and SalesFlyerAddItemToList there.
     */
    @JvmField val PageType_To_WebViewPageLoad = mapOf(
      Pair("SalesFlyer", SalesFlyerPageLoad),
      Pair("Products", ProductsPageLoad),
      Pair("DSMain", DSMainPageLoad),
      Pair("DSOrder", DSOrderPageLoad),
      Pair("DSCart", DSCartPageLoad),
    )

    /**
     * These three metrics are the only users of the AWI operation schema.
     */
    @JvmField val AddToCartComplete = WfmMinervaMetric("AddToCartComplete", WfmMinervaSchemas.WfmAWIOperation)
    @JvmField val LoginFromApp = WfmMinervaMetric("LoginFromApp", WfmMinervaSchemas.WfmAWIOperation)
    @JvmField val UpdateShippingInfo = WfmMinervaMetric("UpdateShippingInfo", WfmMinervaSchemas.WfmAWIOperation)
  }
}
