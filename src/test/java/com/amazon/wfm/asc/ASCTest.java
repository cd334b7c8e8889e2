/*
 * Drives ASC, the entry point for recognition tokens and QR codes, against a local HarmonyService
 * and the Android keystore that setUp installs. Tests sign in through MAPAccountManager, then
 * check how the token is fetched and cached in AscSecuredStorage, refreshed after a day, and kept
 * for up to 29 days while the service is down. They also check that clearing cached data drops
 * both the token and the device key pair. The QR payload is decoded byte by byte, and its
 * signature is checked against the public key from AscKeyStore. Time is moved by rewriting the
 * stored refresh date, not the clock.
 */
package com.amazon.wfm.asc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.RegistrationType;
import com.amazon.wfm.exception.NotAuthenticatedException;
import com.amazon.wfm.exception.TokenCannotBeFetchedException;
import com.amazon.wfm.network.AscStage;
import com.amazon.wfm.qrCode.QrCodeListener;
import com.amazon.wfm.util.AscKeyStore;
import com.amazon.wfm.util.AscSecuredStorage;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import launcher.AndroidKeyStore;
import localservices.HarmonyService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's entry point as the app uses it (production stage, the store marketplace), against the
 * local Harmony service, which issues a new token on every request.
 */
@RunWith(RobolectricTestRunner.class)
public class ASCTest {
    /**
     * Discards every metric; no test here checks metrics.
     */
    private static final AscMetricReporter REPORTER = new AscMetricReporter() {
        @Override
        public void recordCounter(String source, String counter, double value) {
        }

        @Override
        public void recordTimer(String source, double duration) {
        }
    };

    private final HarmonyService harmony = new HarmonyService();
    private Context context;
    private ASC asc;

    @Before
    public void setUp() throws Exception {
        // Runs before getInstance so the keystore is in place when ASC first uses it.
        AndroidKeyStore.install();
        context = RuntimeEnvironment.getApplication();
        harmony.start("asc.harmony.prod.url");
        asc = ASC.getInstance(context, AscStage.PROD, "WFM_APP", "AKBI94W7B4CEC", REPORTER);
    }

    @After
    public void tearDown() {
        harmony.stop();
        System.clearProperty("asc.harmony.prod.url");
        // Clearing the account property leaves the next test signed out unless it calls signIn.
        System.clearProperty("map.signin.account");
    }

    @Test
    public void tokenIsFetchedThenStoredAndRefreshedAfterADay() throws Exception {
        signIn();
        final String token = asc.getRecognitionToken();
        // Parsing it as a UUID and printing it back shows the token is a canonical UUID string.
        assertEquals(token, UUID.fromString(token).toString());
        // The service issues a new token on every request, so an equal second read shows the token
        // came from storage.
        assertEquals(token, asc.getRecognitionToken());

        // A refresh date one day back makes the stored token due, so the next read fetches a new
        // one.
        new AscSecuredStorage(context).saveTokenRefreshDate(daysAgo(1));
        final String refreshed = asc.getRecognitionToken();
        assertNotEquals(token, refreshed);
        assertEquals(refreshed, asc.getRecognitionToken());
    }

    @Test
    public void storedTokenStandsInWhileHarmonyIsDownForThirtyDays() throws Exception {
        signIn();
        final String token = asc.getRecognitionToken();
        harmony.stop();
        final AscSecuredStorage storage = new AscSecuredStorage(context);
        // With the token 29 days old and the service down, the stored token is still returned.
        storage.saveTokenRefreshDate(daysAgo(29));
        assertEquals(token, asc.getRecognitionToken());

        // At 30 days the stored token is no longer used, and the failed fetch surfaces as
        // TokenCannotBeFetchedException.
        storage.saveTokenRefreshDate(daysAgo(30));
        assertThrows(TokenCannotBeFetchedException.class, asc::getRecognitionToken);
    }

    @Test
    public void qrCodeCarriesTheTokenSignedWithTheDeviceKey() throws Exception {
        signIn();
        final Calendar date = Calendar.getInstance();
        final UUID token = UUID.fromString(asc.getRecognitionToken());
        final byte[] code = Base64.getDecoder().decode(asc.getQrCode(date));

        // "AMZ", version 1, seconds, the token's 16 bytes, the gift card flag, then the signature
        final ByteBuffer data = ByteBuffer.wrap(code);
        assertEquals("AMZ", new String(code, 0, 3, StandardCharsets.US_ASCII));
        assertEquals(1, code[3]);
        // ByteBuffer reads big-endian by default: the seconds are at offset 4 and the token's two
        // halves at offsets 8 and 16.
        assertEquals(date.getTimeInMillis() / 1000, data.getInt(4));
        assertEquals(token.getMostSignificantBits(), data.getLong(8));
        assertEquals(token.getLeastSignificantBits(), data.getLong(16));
        assertEquals(0, code[24]);

        final byte[] publicKey = Base64.getDecoder().decode(new AscKeyStore(context, REPORTER).getPublicKey());
        final Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(publicKey)));
        // The signed bytes are offsets 3 to 23, that is 21 bytes of version, seconds and token;
        // the magic and the flag at 24 are not covered.
        verifier.update(code, 3, 21);
        assertTrue(verifier.verify(code, 25, code.length - 25));
    }

    @Test
    public void tokenNeedsASignedInCustomer() throws Exception {
        // Without signIn there is no account, and the NotAuthenticatedException is carried as the
        // cause.
        final Exception e = assertThrows(TokenCannotBeFetchedException.class, asc::getRecognitionToken);
        assertTrue(e.getCause() instanceof NotAuthenticatedException);
    }

    @Test
    public void clearCachedDataForgetsTokenAndKeyPair() throws Exception {
        signIn();
        asc.getRecognitionToken();
        final String publicKey = new AscKeyStore(context, REPORTER).getPublicKey();
        asc.clearCachedData();
        // With the service stopped after clearing, a token still in storage would be returned, so
        // the throw shows it is gone.
        harmony.stop();

        assertThrows(TokenCannotBeFetchedException.class, asc::getRecognitionToken);
        // A new AscKeyStore reports a different public key, so the old pair was deleted and a new
        // one made.
        assertNotEquals(publicKey, new AscKeyStore(context, REPORTER).getPublicKey());
    }

    @Test
    public void qrCodePollingGoesOnAfterAFailedTick() throws Exception {
        final List<Exception> errors = new ArrayList<>();
        final List<String> codes = new ArrayList<>();
        // Adding the listener starts polling at once; the first tick fails because nobody is
        // signed in, and its error reaches onError.
        asc.addQrCodeListener(new QrCodeListener() {
            @Override
            public void onData(String qrCodeData) {
                codes.add(qrCodeData);
            }

            @Override
            public void onError(Exception exception) {
                errors.add(exception);
            }
        });
        assertEquals(1, errors.size());

        signIn();
        // Idling the main looper for 30 seconds lets exactly one later tick run, which now
        // succeeds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, codes.size());
    }

    private void signIn() throws Exception {
        System.setProperty("map.signin.account", "amzn1.account.TEST|Jane Doe");
        // get() blocks until registration is done; the property above names the account it
        // registers.
        new MAPAccountManager(context).registerAccount(RegistrationType.WITH_SSO_CODE, new Bundle(), null).get();
    }

    private static Calendar daysAgo(int days) {
        final Calendar date = Calendar.getInstance();
        // Subtracts whole calendar days from now and keeps the time of day.
        date.add(Calendar.DAY_OF_MONTH, -days);
        return date;
    }
}
