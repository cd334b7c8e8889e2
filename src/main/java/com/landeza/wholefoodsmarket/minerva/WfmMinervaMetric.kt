/*
 * Pairs a method name with the schema whose schema id and group id the manager records it under.
 */
package com.landeza.wholefoodsmarket.minerva

data class WfmMinervaMetric(
    val methodName: String,
    val schema : WfmMinervaSchema
)
