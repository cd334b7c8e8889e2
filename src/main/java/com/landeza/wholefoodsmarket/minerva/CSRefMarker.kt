package com.landeza.wholefoodsmarket.minerva

/**
 * Changing this value detaches traffic from the campaign it is counted under.
 */
object CSRefMarker {
    /**
     * Ref marker allows us to track incoming traffic via specific campaigns/channels.
     * Example: Shop with Prime
     */
    const val SHOP_WITH_PRIME = "US_TRF_ALL_UFG_WFM_REFER_0427660"
}
