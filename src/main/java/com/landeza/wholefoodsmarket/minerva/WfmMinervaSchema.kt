/*
 * Immutable value that ties a schema name and id string to its group, and as a data class it
 * compares equal on all three fields.
 */
package com.landeza.wholefoodsmarket.minerva

data class WfmMinervaSchema(val name: String, val id: String, val group: WfmMinervaGroup)
