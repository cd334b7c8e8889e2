package com.landeza.wholefoodsmarket.minerva

object CSPageTypes {
    /**
     * Pages/current activities are tracked by page type (eg. SignIn page viewed).
     */

    // Navigation Bar
    const val APP_HEADER = "AppHeader"
    // Application
    const val APPLICATION = "Application"
    // Store Side
    const val STORE = "Store"

    /**
     * Program name stays fixed across page types.
     */
    const val PROGRAM = "WfmMobileAndroid-release"

    /**
     * Suffix follows sign-in and Prime state, e.g. a signed-in Prime user gets
     * "ProductsPagePrime".
     */
    fun productsPageType() = "ProductsPage${getPrimeStatusForMetric()}"

    fun saleFlyerPageType() = "SaleFlyerPage${getPrimeStatusForMetric()}"

    fun primeCodePageType() = "PrimeCodePage${getPrimeStatusForMetric()}"

    fun accountPageType() = "AccountPage${getPrimeStatusForMetric()}"

    fun otherPageType() = "OtherPage${getPrimeStatusForMetric()}"

    /**
     * For example "Recipes" becomes "RecipesPageNonPrime" for a signed-in user without benefits.
     */
    fun webViewPageType(pageType: String) = "${pageType}Page${getPrimeStatusForMetric()}"

    const val WELCOME_PAGE = "WelcomePage"

    const val SSO_WELCOME_PAGE = "SsoWelcomePage"

    //sign in
    const val SIGN_IN = "SignIn"

    //sign in- prime
    const val SIGN_IN_PRIME = "SignInPrime"

    //signed in
    const val SIGNED_IN_APPLICATION_FOREGROUND = "SignedInApplicationForeground"
    //not signed in
    const val NOT_SIGNED_IN_APPLICATION_FOREGROUND = "NotSignedInApplicationForeground"

    //sign in- non prime
    const val SIGN_IN_NON_PRIME = "SignInNonPrime"

    // Page type for when launched into the store selector
    const val STORE_SELECTOR = "StoreSelector"

    // Page type for when user is at notification center
    const val NOTIFICATION_CENTER = "NotificationsCenter"

    // Bottom sheet showing details on the store
    const val STORE_SELECTOR_DETAILS_BOTTOM_SHEET = "StoreSelectorDetailsBottomSheet"

    // Page type for prime code opened while offline
    const val PRIME_CODE_OPENED_OFFLINE = "PrimeCodeOpenedOffline"

    const val STORE_SELECTOR_LOCATION = "StoreSelectorLocation"

    const val STORE_SELECTOR_NO_RESULTS = "StoreSelectorNoResults"

    const val STORE_SELECTOR_NO_NEARBY_STORES = "StoreSelectorNoNearbyStores"

    const val APP_FIRST_OPEN = "AppFirstOpen"

    const val APP_VERSION = "AppVersion"

    const val ANDROID_VERSION = "AndroidVersion"

    const val APP_CRASH = "AppCrash"

    const val SOURCE_DEVICE_PLATFORM_VERSION = "AndroidSdkVersion"
}
