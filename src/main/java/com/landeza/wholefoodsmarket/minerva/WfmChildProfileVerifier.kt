/*
 * Tells the metrics client that the current profile is never a child profile.
 */
package com.landeza.wholefoodsmarket.minerva

import com.amazon.minerva.client.thirdparty.compliance.ChildProfileVerifier

class WfmChildProfileVerifier : ChildProfileVerifier {
    override fun isChildProfile(): Boolean = false
}
