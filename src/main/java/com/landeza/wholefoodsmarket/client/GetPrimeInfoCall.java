/*
 * Groups the types of the prime membership call: the request has no fields, and the response adds
 * the benefits flag and membership type to the freshness times it inherits from WithWebHeaders.
 */
package com.landeza.wholefoodsmarket.client;

/**
 * Request and response of the signed-in customer's prime membership.
 */
public final class GetPrimeInfoCall {

    private GetPrimeInfoCall() {
    }

    public static class Request {
    }

    public static class Response extends WithWebHeaders {
        private boolean hasWfmBenefits;
        private String primeMembershipType;

        public boolean getHasWfmBenefits() {
            return hasWfmBenefits;
        }

        public String getPrimeMembershipType() {
            return primeMembershipType;
        }
    }
}
