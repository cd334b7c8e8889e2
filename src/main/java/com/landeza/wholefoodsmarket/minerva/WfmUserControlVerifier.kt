/*
 * Answers the Minerva client's usage-collection check with a constant true.
 */
package com.landeza.wholefoodsmarket.minerva

import com.amazon.minerva.client.thirdparty.compliance.UserControlVerifier

class WfmUserControlVerifier : UserControlVerifier {
  override fun isUsageCollectionEnabled(): Boolean = true
}
