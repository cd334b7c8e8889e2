package com.landeza.wholefoodsmarket.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates whether a given domain is on our list of trusted domains.
 */
public class DomainValidator {

    private static final Logger LOGGER = LoggerFactory.getLogger(DomainValidator.class);

    /**
     * Set of trusted Amazon domains and subdomains.
     * This includes both parent domains and subdomains used for images and ads.
     */
    private static final Set<String> TRUSTED_DOMAINS;

    static {
        // Each entry matches itself and, except those in EXACT_MATCH_ONLY, any name ending in "."
        // plus the entry.
        Set<String> domains = new HashSet<>(Arrays.asList(
                // Main retail domains
                "amazon.com",                    // Covers www.amazon.com, smile.amazon.com, etc.

                // Infrastructure & services
                "amazonservices.com",
                "amazonaws.com",                 // AWS services (E.g. CloudFront, S3, etc.)

                // Image hosting
                "ssl-images-amazon.com",
                "media-amazon.com",              // Images from m.media-amazon.com

                // Ads
                "amazon-adsystem.com",

                // Whole Foods Market domains
                "wholefoodsmarket.com",
                "landeza.app.link"
        ));
        TRUSTED_DOMAINS = Collections.unmodifiableSet(domains);
    }

    /**
     * Domains that should only match exactly, without allowing subdomain matching.
     */
    private static final Set<String> EXACT_MATCH_ONLY;

    static {
        Set<String> exactMatchDomains = new HashSet<>(Arrays.asList(
                "landeza.app.link"
        ));
        EXACT_MATCH_ONLY = Collections.unmodifiableSet(exactMatchDomains);
    }

    /**
     * Checks if the given domain is a trusted Amazon domain.
     * Accepts the parent domain itself (e.g., "amazon.com") or any legitimate subdomain
     * (e.g., "smile.amazon.com", "www.amazon.com", "m.media-amazon.com").
     * For domains in EXACT_MATCH_ONLY set, only exact matches are accepted (no subdomains).
     * Rejects spoofed domains like "notamazon.com".
     *
     * @param domain The domain to validate (e.g. "amazon.com", "smile.amazon.com", "m.media-amazon.com")
     * @return true if the domain is on the trusted list, false otherwise
     */
    public static boolean isTrustedDomain(String domain) {
        if (domain == null || domain.isEmpty()) {
            return false;
        }

        // toLowerCase uses the default locale; the entries are plain lowercase ASCII, so
        // comparison is case-insensitive.
        String normalizedDomain = domain.toLowerCase();

        // Check for exact match
        if (TRUSTED_DOMAINS.contains(normalizedDomain)) {
            LOGGER.debug("Direct domain match found for: {}", normalizedDomain);
            return true;
        }

        // Check if this is a subdomain of EXACT_MATCH_ONLY domains (should be rejected)
        for (final String exactMatchDomain : EXACT_MATCH_ONLY) {
            // This check comes before the subdomain loop, so "x.landeza.app.link" is rejected
            // outright instead of falling through.
            if (normalizedDomain.endsWith("." + exactMatchDomain)) {
                LOGGER.warn("Subdomain '{}' not allowed for exact-match-only domain: {}",
                        normalizedDomain, exactMatchDomain);
                return false;
            }
        }

        // Check if this is a trusted subdomain (allows arbitrary subdomains)
        for (final String trustedDomain : TRUSTED_DOMAINS) {
            // Don't allow subdomain matching for EXACT_MATCH_ONLY domains
            if (EXACT_MATCH_ONLY.contains(trustedDomain)) {
                continue;
            }

            // Check if this is a subdomain (ends with .trustedDomain)
            if (normalizedDomain.endsWith("." + trustedDomain)) {
                LOGGER.debug("Subdomain match found: {} matches trusted Amazon domain: {}",
                        normalizedDomain, trustedDomain);
                return true;
            }
        }

        LOGGER.debug("No trusted domain match found for: {}", normalizedDomain);
        return false;
    }

    /**
     * Returns the unmodifiable set of trusted domains.
     *
     * @return Set of trusted domain strings
     */
    public static Set<String> getTrustedDomains() {
        return TRUSTED_DOMAINS;
    }

    /**
     * Returns the unmodifiable set of exact-match-only domains.
     *
     * @return Set of exact-match-only domain strings
     */
    public static Set<String> getExactMatchOnlyDomains() {
        return EXACT_MATCH_ONLY;
    }
}
