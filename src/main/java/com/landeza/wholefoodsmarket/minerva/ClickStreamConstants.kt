/*
 * Computes the suffix that CSPageTypes appends to page type names, which splits those metrics by
 * sign-in and benefits status.
 */
package com.landeza.wholefoodsmarket.minerva

import com.landeza.wholefoodsmarket.WFMApplication
import com.landeza.wholefoodsmarket.dao.PrimeInfoDao

fun getPrimeStatusForMetric(): String {
    // Order matters here: a signed-out user is reported as NotSignedIn before the benefits flag is
    // ever read.
    return when {
        !WFMApplication.wfmInstance.authenticationManager.isAuthenticated ->
            "NotSignedIn"
        PrimeInfoDao.getInstance().primeInfo.hasWfmBenefits ->
            "Prime"
        else ->
            "NonPrime"
    }
}
