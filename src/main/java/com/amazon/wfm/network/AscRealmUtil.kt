/*
 * Finds the realm for a marketplace id by looking it up in the table for the stage. ALPHA and BETA
 * share one table. An id that is missing from the stage's table throws RealmNotSetException rather
 * than falling back to a default.
 */
package com.amazon.wfm.network

import com.amazon.wfm.exception.RealmNotSetException

internal class AscRealmUtil {
    companion object {
        /**
         * This table is used for both ALPHA and BETA, and some of its ids also appear in the gamma
         * and prod tables.
         */
        val devoRealms = mapOf(
            //US realm
            "ATVPDKIKX0DER" to AscRealm.USAMAZON,
            "A2JOQTGNQAFDDD" to AscRealm.USAMAZON,
            "A2I7W9THHM8HJ0" to AscRealm.USAMAZON,
            "A3LME0HFB219AR" to AscRealm.USAMAZON,
            "A332POBM3AVU51" to AscRealm.USAMAZON,
            "A53FGG1HCR2P8" to AscRealm.USAMAZON,
            "A2N5PC858MPPV8" to AscRealm.USAMAZON,
            //UK realm
            "A1F83G8C2ARO7P" to AscRealm.UKAMAZON,
            "ACD0V2G7CTY2P" to AscRealm.UKAMAZON
        )

        val gammaRealms = mapOf(
            "ATVPDKIKX0DER" to AscRealm.USAMAZON,
            "A260JPYZJUXIHF" to AscRealm.USAMAZON,
            "A28LUFWO5HYYIZ" to AscRealm.USAMAZON,
            "AKBI94W7B4CEC" to AscRealm.USAMAZON,
            "A1VA89I9GO62U2" to AscRealm.USAMAZON,
            "AW3LNU5DZBE7D" to AscRealm.USAMAZON,
            "ACQK4JSLMBLPI" to AscRealm.USAMAZON,
            "A1F83G8C2ARO7P" to AscRealm.UKAMAZON,
            "A15OR4562BFFUV" to AscRealm.UKAMAZON
        )

        /**
         * This table currently has the same entries as gammaRealms, so a change to one table does
         * not affect the other.
         */
        val prodRealms = mapOf(
            "ATVPDKIKX0DER" to AscRealm.USAMAZON,
            "A260JPYZJUXIHF" to AscRealm.USAMAZON,
            "A28LUFWO5HYYIZ" to AscRealm.USAMAZON,
            "AKBI94W7B4CEC" to AscRealm.USAMAZON,
            "A1VA89I9GO62U2" to AscRealm.USAMAZON,
            "AW3LNU5DZBE7D" to AscRealm.USAMAZON,
            "ACQK4JSLMBLPI" to AscRealm.USAMAZON,
            "A1F83G8C2ARO7P" to AscRealm.UKAMAZON,
            "A15OR4562BFFUV" to AscRealm.UKAMAZON
        )

        fun getRealm(marketPlaceId: String, stage: AscStage) :
                AscRealm = when (stage) {
            // An id is valid only for the stages whose table holds it. For example,
            // "A2JOQTGNQAFDDD" resolves under BETA but throws under PROD.
            AscStage.ALPHA, AscStage.BETA -> devoRealms[marketPlaceId]
            AscStage.GAMMA -> gammaRealms[marketPlaceId]
            AscStage.PROD -> prodRealms[marketPlaceId]
        } ?: throw RealmNotSetException()
    }
}
