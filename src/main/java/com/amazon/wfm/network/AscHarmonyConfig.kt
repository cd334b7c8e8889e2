package com.amazon.wfm.network

/**
 * Resolves the service base URL for a stage and realm. Each when covers all enum values, so adding
 * a stage or realm fails to compile until it is mapped. The system property
 * asc.harmony.<stage value>.url, where set, replaces the URL of every realm of that stage.
 */
object AscHarmonyConfig {
    fun endPoint(realm: AscRealm, stage: AscStage) : String{
        return System.getProperty("asc.harmony.${stage.value}.url") ?: when(stage){
            AscStage.ALPHA-> alphaEndPoint(realm)
            AscStage.BETA-> betaEndPoint(realm)
            AscStage.GAMMA-> gammaEndPoint(realm)
            AscStage.PROD-> prodEndPoint(realm)
        }
    }

    /**
     * The EU and UK realms share one host at every stage.
     */
    private fun alphaEndPoint(realm: AscRealm): String{
        return when(realm){
            AscRealm.USAMAZON-> AscHarmonyEndpoint.alphaUS
            AscRealm.EUAMAZON-> AscHarmonyEndpoint.alphaEU
            AscRealm.UKAMAZON-> AscHarmonyEndpoint.alphaUK
        }
    }

    private fun betaEndPoint(realm: AscRealm): String{
        return when(realm){
            AscRealm.USAMAZON-> AscHarmonyEndpoint.betaUS
            AscRealm.EUAMAZON-> AscHarmonyEndpoint.betaEU
            AscRealm.UKAMAZON-> AscHarmonyEndpoint.betaUK
        }
    }

    private fun gammaEndPoint(realm: AscRealm): String{
        return when(realm){
            AscRealm.USAMAZON-> AscHarmonyEndpoint.gammaUS
            AscRealm.EUAMAZON-> AscHarmonyEndpoint.gammaEU
            AscRealm.UKAMAZON-> AscHarmonyEndpoint.gammaUK
        }
    }

    private fun prodEndPoint(realm: AscRealm): String{
        return when(realm){
            AscRealm.USAMAZON-> AscHarmonyEndpoint.prodUS
            AscRealm.EUAMAZON-> AscHarmonyEndpoint.prodEU
            AscRealm.UKAMAZON-> AscHarmonyEndpoint.prodUK
        }
    }
}
