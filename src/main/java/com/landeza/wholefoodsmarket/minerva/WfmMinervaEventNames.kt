/*
 * Holds three event-name strings as companion constants, usable without an instance.
 */
package com.landeza.wholefoodsmarket.minerva

class WfmMinervaEventNames {
    companion object {
        const val Error = "Error"
        const val Time = "Time"
        const val Count = "Count"
    }
}
