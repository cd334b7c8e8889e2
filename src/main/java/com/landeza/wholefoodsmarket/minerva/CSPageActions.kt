/*
 * Holds the string names recorded as page actions in clickstream metrics. Each constant is inlined
 * at compile time, so changing one changes the name emitted by every caller.
 */
package com.landeza.wholefoodsmarket.minerva

object CSPageActions {
    /**
     * Pages/current activities are tracked by page type (eg. SignIn page viewed).
     * Specific actions may occur within a given [CSPageTypes].
     * These are recorded as [CSPageActions]
     */

    const val WFM_ADD_ITEM_TO_LIST = "AddItemToList"

    const val WFM_WEB_VIEW_NETWORK_ERROR = "WebViewNetworkError"

    const val WFM_WEB_VIEW_NETWORK_ERROR_NOT_CONNECTED_URL = "WebViewNetworkErrorNotConnectedUrl"

    const val WFM_WEB_VIEW_NETWORK_ERROR_TIME_OUT_URL = "WebViewNetworkErrorTimeOutUrl"

    const val WFM_WEB_VIEW_NETWORK_ERROR_UNEXPECTED = "WebViewNetworkErrorUnexpected"

    const val WFM_LAUNCH_STORE_SELECTOR = "LaunchStoreSelector"

    /**
     * These four values use a dotted Class.Operation form, unlike the other actions.
     */
    const val STORE_MANAGER_GET_BU = "CustomerStoreManager.GetBu"

    const val STORE_MANAGER_SET_BU = "CustomerStoreManager.SetBu"

    const val STORE_MANAGER_GET_STORE = "CustomerStoreManager.GetStore"

    const val STORE_MANAGER_GET_STORE_ASYNC = "CustomerStoreManager.GetStoreAsync"

    const val CHANGE_STORE = "ChangeStore"

    const val FIRST_APP_CHANGE_STORE = "FirstAppChangeStore"

    const val APP_HEADER_CART_BUTTON = "CartButton"

    const val USE_CURRENT_LOCATION = "UseCurrentLocation"

    const val SELECT_RECENT_STORE = "SelectRecentStore"

    const val SELECT_STORE = "SelectStore"

    const val CLOSE_BUTTON = "CloseButton"

    const val BACK_BUTTON = "BackButton"

    const val APP_HEADER_ACCOUNT_BUTTON = "AccountButton"

    /**
     * This has the same value as BACK_BUTTON, so an action recorded with either constant carries
     * the same name.
     */
    const val APP_HEADER_BACK_BUTTON = "BackButton"

    const val STORE_UPDATE_EVENT = "StoreUpdateEvent"

    /**
     * ERROR_SCREEN_SHOWN and ERROR_SCREEN_REFRESH repeat the strings of the same-named constants
     * in CSPageTypeIds.
     */
    const val ERROR_SCREEN_SHOWN = "ErrorScreenShown"

    const val ERROR_SCREEN_REFRESH = "ErrorScreenRefresh"
}
