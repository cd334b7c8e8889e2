package com.landeza.wholefoodsmarket.authentication;

import android.os.Bundle;

import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents details of a successful SSO bootstrapping via MAP.
 */
public class SsoDetails {

    private static final Logger LOGGER = LoggerFactory.getLogger(SsoDetails.class);

    private static final String WFM_SSO_CUSTOMER_NAME = "wfm.sso.customer.name";
    private static final String WFM_SSO_EXPIRATION_EPOCH_MILLIS = "wfm.sso.expiration.epoch.millis";

    private String customerName;
    private String directedId;
    private String ssoCode;
    private String deviceType;
    private String deviceSerial;
    /**
     * The expiry is an absolute epoch time in milliseconds; 0 is treated as missing by both
     * factories.
     */
    private final long expirationEpochMillis;

    /**
     * Instantiate an SsoDetails from the given fields; the customer name may be null.
     */
    public SsoDetails(String ssoCode,
                      String deviceType,
                      String deviceSerial,
                      String directedId,
                      String customerName,
                      long expirationEpochMillis) {
        this.ssoCode = ssoCode;
        this.deviceType = deviceType;
        this.deviceSerial = deviceSerial;
        this.directedId = directedId;
        this.customerName = customerName;
        this.expirationEpochMillis = expirationEpochMillis;
    }

    public String getSsoCode() {
        return ssoCode;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public String getDirectedId() {
        return directedId;
    }

    public long getExpirationEpochMillis() {
        return expirationEpochMillis;
    }

    public Optional<String> getCustomerName() {
        return Optional.fromNullable(customerName);
    }

    /**
     * Gets the customer's first name, assuming it is the first whitespace-separated segment of the customer name
     * (e.g. "Jane Doe" --> "Jane"). Absent if there is no customer name.
     */
    public Optional<String> evaluateCustomerFirstName() {
        if (customerName != null) {
            // A name with leading whitespace yields an empty first segment, for example " Jane"
            // gives "".
            final String[] nameSegments = customerName.split("\\s+");

            if (nameSegments.length > 0) {
                return Optional.of(nameSegments[0]);
            }
        }

        return Optional.absent();
    }

    /*=============================================
    =            SsoDetails Factories             =
    =============================================*/

    /**
     * Generate an {@link SsoDetails} object from a MAPAccountManager SSO bootstrap result bundle
     *
     * @see BootstrapSsoCallback
     */
    public static Optional<SsoDetails> fromMapSsoResultBundle(Bundle bootstrapResultBundle, Calendar timeExpiryEval) {
        Optional<SsoDetails> result;

        // Only ClassCastException is caught; other exceptions reach the caller.
        try {

            // throws ClassCastException if 'ssoAccountsList' is present but not a List<Map<String, String>>
            List<Map<String, String>> accountsList =
                    (List<Map<String, String>>) bootstrapResultBundle.getSerializable("ssoAccountsList");

            // Find the first valid account in the list that has customer name.  If none is found, just take the
            // first account having directedId.
            Map<String, String> firstValidAccount = findFirstValidAccount(accountsList);
            // A null or empty accounts list, or a list with no account that has a directed id,
            // ends here.
            if (firstValidAccount == null) {
                LOGGER.error("No accounts returned with successful bootstrapping");
                return Optional.absent();
            }

            final String directedId = firstValidAccount.get("accountDirectedId");
            // This may be null when only an account without a name was found.
            final String customerName = firstValidAccount.get("accountCustomerName");
            final String ssoCode = bootstrapResultBundle.getString("ssoCode");
            final String deviceType = bootstrapResultBundle.getString("bootstrapHostDeviceType");
            final String deviceSerialNumber = bootstrapResultBundle.getString("bootstrapHostDSN");
            // The value is a relative lifetime in seconds; a missing key reads as 0 and rejects
            // the result.
            final long ssoExpirationSecs = bootstrapResultBundle.getLong("ssoCodeExpiresIn", 0);

            // The customer name is not required; all other fields must be non-empty.
            if (!StringUtils.isEmpty(directedId) &&
                    !StringUtils.isEmpty(ssoCode) &&
                    !StringUtils.isEmpty(deviceType) &&
                    !StringUtils.isEmpty(deviceSerialNumber) &&
                    ssoExpirationSecs != 0) {

                // calculate the expiry time in millis
                final Long expiryMillis = TimeUnit.SECONDS.toMillis(ssoExpirationSecs) + timeExpiryEval.getTimeInMillis();

                result =
                        Optional.of(
                                new SsoDetails(ssoCode, deviceType, deviceSerialNumber, directedId, customerName,
                                        expiryMillis));

            } else {
                LOGGER.error("SSO response missing required information (SSO code, device type, or DSN)");
                result = Optional.absent();
            }
        } catch (ClassCastException e) {
            result = Optional.absent();
        }

        return result;
    }

    /**
     * Generate an {@link SsoDetails} object from a Bundle.
     */
    public static Optional<SsoDetails> fromWfmBundle(Bundle bundle) {
        Optional<SsoDetails> result;
        if (bundle == null) {
            LOGGER.info("Bundle was empty");
            result = Optional.absent();
        } else {
            final String ssoCode = bundle.getString("ssoCode");
            // This key is the one addSsoDetailsToBundle writes, not the "accountDirectedId" key
            // used in MAP account maps.
            final String directedId = bundle.getString("com.amazon.dcp.sso.property.account.acctId");
            final String deviceType = bundle.getString("bootstrapHostDeviceType");
            final String deviceSerialNumber = bundle.getString("bootstrapHostDSN");
            final String customerName = bundle.getString(WFM_SSO_CUSTOMER_NAME);
            // This reads the absolute expiry already computed by fromMapSsoResultBundle, so no
            // current time is needed here.
            final long expirationEpochMillis = bundle.getLong(WFM_SSO_EXPIRATION_EPOCH_MILLIS, 0);

            if (!StringUtils.isEmpty(ssoCode) &&
                    !StringUtils.isEmpty(directedId) &&
                    !StringUtils.isEmpty(deviceType) &&
                    !StringUtils.isEmpty(deviceSerialNumber) &&
                    expirationEpochMillis != 0) {
                SsoDetails ssoDetails =
                        new SsoDetails(ssoCode, deviceType, deviceSerialNumber, directedId, customerName,
                                expirationEpochMillis);
                result = Optional.of(ssoDetails);
            } else {
                LOGGER.error(
                        "Bundle could not be created due to keys or values missing from the bundle");
                result = Optional.absent();
            }
        }
        return result;
    }

    /**
     * @param bundle The Bundle that will have the SsoDetails fields added to it.
     * @return The original Bundle passed in (for convenience, though not neccessary)
     */
    public Bundle addSsoDetailsToBundle(Bundle bundle) {
        // The keys must stay in sync with fromWfmBundle, or a round trip through a Bundle would be
        // rejected.
        bundle.putString("ssoCode", ssoCode);
        bundle.putString("com.amazon.dcp.sso.property.account.acctId", directedId);
        bundle.putString("bootstrapHostDeviceType", deviceType);
        bundle.putString("bootstrapHostDSN", deviceSerial);
        // A null customer name is stored as null and read back as absent.
        bundle.putString(WFM_SSO_CUSTOMER_NAME, customerName);
        bundle.putLong(WFM_SSO_EXPIRATION_EPOCH_MILLIS, expirationEpochMillis);
        return bundle;
    }

    /**
     * Return the first valid account in the list that has customer name.  If none is found, just take the first account
     * with a directed id.  Otherwise, we can't do much with the account, so return null.
     *
     * @param accountsList List of accounts from {@link #fromMapSsoResultBundle(android.os.Bundle, java.util.Calendar)}
     * @return first valid account with customer name, or null if none exists
     */
    private static Map<String, String> findFirstValidAccount(List<Map<String, String>> accountsList) {
        Map<String, String> firstAccount = null;
        if (accountsList == null) {
            return firstAccount;
        }
        for (Map<String, String> account : accountsList) {
            final String directedId = account.get("accountDirectedId");
            final String customerName = account.get("accountCustomerName");
            // Remember first valid account
            if (directedId != null && firstAccount == null) {
                firstAccount = account;
            }
            // Ensure both directed id & name present before returning
            if (directedId != null && customerName != null) {
                return account;
            }
        }
        return firstAccount;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SsoDetails that = (SsoDetails) o;

        return expirationEpochMillis == that.expirationEpochMillis &&
                Objects.equal(ssoCode, that.ssoCode) &&
                Objects.equal(deviceType, that.deviceType) &&
                Objects.equal(deviceSerial, that.deviceSerial) &&
                Objects.equal(directedId, that.directedId) &&
                Objects.equal(customerName, that.customerName);
    }

    @Override
    public int hashCode() {
        // This uses the same fields as equals, so equal objects hash alike.
        return Objects.hashCode(ssoCode, deviceType, deviceSerial, directedId, expirationEpochMillis, customerName);
    }
}
