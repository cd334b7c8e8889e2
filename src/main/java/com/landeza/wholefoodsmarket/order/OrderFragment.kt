package com.landeza.wholefoodsmarket.order

/**
 * Opened outside the app; the query string is kept as given and must not be decoded or rewritten.
 */
private const val SHOP_WITH_PRIME_URL = "https://www.amazon.com/alm/storefront?almBrandId=VUZHIFdob2xlIEZvb2Rz&ref_=US_TRF_ALL_UFG_WFM_REFER_0436191"

private const val DIRECT_SHIP_URL = "https://www.grocer.example/shipped-to-you"

private const val CATERING_URL = "https://www.grocer.example/shop/choose"
