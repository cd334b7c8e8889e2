/*
 * Log severities, whose value string the manager writes into the logType field of each log event.
 */
package com.landeza.wholefoodsmarket.minerva

enum class WfmMinervaLogType(val value: String) {
    debug("debug"),
    error("error")
}
