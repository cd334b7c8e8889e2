/*
 * Holds the fixed set of Minerva groups, each pairing a display name with a short id string.
 * @JvmField makes each one a static field, so Java code reads WfmMinervaGroups.General directly
 * rather than through Companion. The manager sends a schema's group.id as the group of each event
 * it builds.
 */
package com.landeza.wholefoodsmarket.minerva

class WfmMinervaGroups {
    companion object {
        @JvmField val General = WfmMinervaGroup(name = "General", id = "gmcqsvab")
        @JvmField val UQR = WfmMinervaGroup(name = "UQR", id = "7by36ngz")
        @JvmField val ShoppingList = WfmMinervaGroup(name = "ShoppingList", id = "hu9kn2pi")
        @JvmField val PushNotification = WfmMinervaGroup(name = "PushNotification", id = "wbsaoue9")
        @JvmField val WebView = WfmMinervaGroup(name = "WebView", id = "aqbohm40")
        @JvmField val SMASH = WfmMinervaGroup(name = "SMASH", id = "dgzvyzcf")
        @JvmField val ReactNative = WfmMinervaGroup(name = "ReactNative", id = "ib1n5c71")
        @JvmField val WfmAWI = WfmMinervaGroup(name = "WfmAWI", id = "jodld6yn")
        @JvmField val Navigation = WfmMinervaGroup(name = "Navigation", id = "cvsfwlrv")
        @JvmField val Log = WfmMinervaGroup(name = "Log", id = "24p2cawp")
        @JvmField val Clickstream = WfmMinervaGroup(name = "Clickstream", id = "srydtapw")
    }
}
