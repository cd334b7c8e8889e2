package com.amazon.weblab.mobile.service;

import com.amazon.weblab.mobile.settings.MobileWeblabServiceEndpoint;

/**
 * The BasePathProvider class provide the base URI required by the MWL to assignments service.
 * The base URI includes alternate domain names and path prefixes per region (NA, EU, FE, CN)
 * and endpoint (PROD, GAMMA, BETA). The BETA endpoint is internal only and shared by all regions.
 */
public class BasePathProvider {


    private static final String NA_PROD = "msh.store-na.example/mwl";
    private static final String NA_GAMMA = "shm.store-na.example/mwl";
    private static final String EU_PROD = "msh.store-eu.example/mwl";
    private static final String EU_GAMMA = "shm.store-eu.example/mwl";
    private static final String FE_PROD = "msh.store-fe.example/mwl";
    private static final String FE_GAMMA = "shm.store-fe.example/mwl";
    private static final String CN_PROD = "msh.store-cn.example/mwl";
    private static final String CN_GAMMA = "shm.store-cn.example/mwl";
    private static final String BETA = "weblab-beta.internal.example/mwl";
    /**
     * Setting (system property) naming the service's base URL, e.g. http://127.0.0.1:8080, for
     * every marketplace and endpoint; the paths above apply when it is not set.
     */
    static final String SERVICE_URL_PROPERTY = "weblab.service.url";

    private Marketplaces mMarketplaces = new Marketplaces();

    /**
     * Maps each region name to its base path for each endpoint; every region shares the same beta
     * path.
     */
    private enum BasePath {
        NA(NA_PROD, NA_GAMMA, BETA),
        EU(EU_PROD, EU_GAMMA, BETA),
        FE(FE_PROD, FE_GAMMA, BETA),
        CN(CN_PROD, CN_GAMMA, BETA);

        private String mExternalProdBasePath;
        private String mExternalGammaBasePath;
        private String mInternalBetaBasePath;

        BasePath(String externalProdBasePath, String externalGammaBasePath, String internalBetaBasePath) {

            mExternalProdBasePath = externalProdBasePath;
            mExternalGammaBasePath = externalGammaBasePath;
            mInternalBetaBasePath = internalBetaBasePath;
        }

        private String getBasePath(MobileWeblabServiceEndpoint endpoint) {
            String basePath;
            switch (endpoint) {
                case PROD:
                    basePath = mExternalProdBasePath;
                    break;
                case GAMMA:
                    basePath = mExternalGammaBasePath;
                    break;
                case BETA:
                    basePath = mInternalBetaBasePath;
                    break;
                default:
                    // Reached only by an endpoint value not handled above.
                    throw new IllegalArgumentException(String.format("%s is not a supported endpoint.", endpoint.name()));
            }
            return basePath;
        }

    }

    private BasePath getBasePath(String obfuscatedMarketplaceId) {
        String region = mMarketplaces.getRegion(obfuscatedMarketplaceId);
        if (region == null) {
            throw new IllegalStateException("obfuscatedMarketplaceId is not supported.");
        }
        // The region string returned by Marketplaces must match a constant name exactly, or
        // valueOf throws IllegalArgumentException.
        return BasePath.valueOf(region);
    }


    String getBasePath(String obfuscatedMarketplaceId, MobileWeblabServiceEndpoint endpoint) {
        // An empty id is rejected together with null, even though the message only names null.
        if (obfuscatedMarketplaceId == null || obfuscatedMarketplaceId.isEmpty()) {
            throw new IllegalArgumentException("obfuscatedMarketplaceId cannot be null.");
        }

        if (endpoint == null) {
            throw new IllegalArgumentException("endpointType cannot be null.");
        }

        final String serviceUrl = System.getProperty(SERVICE_URL_PROPERTY);
        if (serviceUrl != null) {
            return serviceUrl;
        }
        BasePath basePath = getBasePath(obfuscatedMarketplaceId);
        return basePath.getBasePath(endpoint);
    }

    /**
     * Fetch the region for the provided marketplaceID
     * @param obfuscatedMarketplaceId marketplace id for which the client needs the region
     * @return the region of the marketplace
     */
    public String getRegion(String obfuscatedMarketplaceId) {
        // Unlike getBasePath, an unknown marketplace does not throw here but maps to "xx".
        String region = mMarketplaces.getRegion(obfuscatedMarketplaceId);

        if(region == null) {
            region = "xx"; // Unknown
        }
        return region;
    }
}
