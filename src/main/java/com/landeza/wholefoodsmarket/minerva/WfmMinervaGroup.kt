package com.landeza.wholefoodsmarket.minerva

/**
 * A metric group: a readable name and the id that MetricEvent receives as its group.
 */
data class WfmMinervaGroup(val name: String, val id: String)
