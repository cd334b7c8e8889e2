/*
 * Checks DomainValidator.isTrustedDomain, the host check behind the SMASH web view. Listed domains
 * and their subdomains pass in any letter case. Lookalike hosts, empty and null input, and
 * subdomains of a domain listed for exact match all fail.
 */
package com.landeza.wholefoodsmarket.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The host rules that decide which pages the SMASH web view trusts.
 */
@RunWith(RobolectricTestRunner.class)
public class DomainValidatorTest {

    @Test
    public void trustsListedDomainsAndTheirSubdomainsInAnyCase() {
        assertTrue(DomainValidator.isTrustedDomain("amazon.com"));
        assertTrue(DomainValidator.isTrustedDomain("smile.amazon.com"));
        assertTrue(DomainValidator.isTrustedDomain("M.Media-Amazon.com"));
        assertTrue(DomainValidator.isTrustedDomain("www.wholefoodsmarket.com"));
    }

    @Test
    public void rejectsLookalikesEmptyAndSubdomainsOfExactOnlyDomains() {
        assertFalse(DomainValidator.isTrustedDomain("notamazon.com"));
        assertFalse(DomainValidator.isTrustedDomain("amazon.com.evil.net"));
        assertFalse(DomainValidator.isTrustedDomain(""));
        assertFalse(DomainValidator.isTrustedDomain(null));
        // This domain is listed for exact match: the host itself is trusted, but the subdomain on
        // the next line is not.
        assertTrue(DomainValidator.isTrustedDomain("landeza.app.link"));
        assertFalse(DomainValidator.isTrustedDomain("x.landeza.app.link"));
    }
}
