/*
 * Holds the base URL for each stage and realm, which AscHarmonyConfig reads. In every stage the EU
 * and UK realms share one value, and the alpha EU and UK values equal the beta ones.
 */
package com.amazon.wfm.network

class AscHarmonyEndpoint {
    companion object {
        const val alphaUS = "https://us.alpha.service.example/"
        const val alphaEU = "https://eu.dev.service.example/"
        const val alphaUK = "https://eu.dev.service.example/"
        const val betaUS = "https://us.dev.service.example/"
        const val betaEU = "https://eu.dev.service.example/"
        const val betaUK = "https://eu.dev.service.example/"
        const val gammaUS = "https://us.preprod.service.example/"
        const val gammaEU = "https://eu.preprod.service.example/"
        const val gammaUK = "https://eu.preprod.service.example/"
        const val prodUS = "https://us.service.example/"
        const val prodEU = "https://eu.service.example/"
        const val prodUK = "https://eu.service.example/"
    }
}
