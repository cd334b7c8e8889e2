/*
 * Runs the whole app through Launcher, signs in from the welcome screen, and calls the Prime code
 * tab through the WfmSMASH plugin as its page does. setUp resets the singletons, starts the local
 * services (the first is the CharlieService) and marks the test account as Prime, so sign-in lands
 * on PrimeCodeActivity. The tests verify the QR payload's ECDSA signature with the device key and
 * that the payload changes after a token refresh. They also check the base16 scan code signed by
 * the key registered at the service and dated by the server's clock, the key's replacement once
 * the server clock passes its expiry, the one-time bottom sheet, and the code during a forced
 * update.
 */
package com.landeza.wholefoodsmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.amazon.wfm.asc.AscMetricReporter;
import com.amazon.wfm.util.AscKeyStore;
import com.amazon.wfm.util.AscSecuredStorage;
import com.google.common.io.BaseEncoding;
import com.landeza.wholefoodsmarket.datetime.DeviceClockOffsetDao;
import com.landeza.wholefoodsmarket.tabs.PrimeCodeActivity;
import com.landeza.wholefoodsmarket.util.FAUPrimeCodeActivity;
import com.landeza.wholefoodsmarket.util.firsttimeux.FirstTimeUXBottomSheetFragment;

import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

import launcher.Launcher;
import localservices.CharlieService;
import localservices.LocalService;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The Prime code tab as its page uses it, signed in through the start: the QR payload of the
 * QR-code SDK, the older signed scan code and the first-time sheet; and the code during a forced
 * update.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launcher.LoadingWebView.class, Launcher.TaskActivity.class})
public class PrimeCodeTest {
    private final Launcher device = new Launcher();
    private List<LocalService> services;
    private CharlieService charlie;

    @Before
    public void setUp() throws Exception {
        // Reset first so no app state from an earlier test carries over.
        Singletons.reset();
        System.setProperty("map.signin.account", "amzn1.account.TEST|Jane Doe");
        services = Launcher.startServices();
        // Depends on startServices returning the CharlieService first.
        charlie = (CharlieService) services.get(0);
        charlie.setPrimeMembership("amzn1.account.TEST", "PRIME");
    }

    @After
    public void tearDown() {
        services.forEach(LocalService::stop);
        System.clearProperty("map.signin.account");
    }

    @Test
    public void theQrCodeVerifiesAndChangesWhenTheTokenIsRefreshed() throws Exception {
        signIn();
        final Context context = RuntimeEnvironment.getApplication();
        final byte[] code = uqrCode();
        final PublicKey deviceKey = publicKey(Base64.getDecoder().decode(new AscKeyStore(context, new AscMetricReporter() {
            @Override
            public void recordCounter(String source, String counter, double value) {
            }

            @Override
            public void recordTimer(String source, double duration) {
            }
        }).getPublicKey()));
        // version, seconds and token signed; the token's 16 bytes after "AMZ", the version and the seconds
        assertTrue(verifies(deviceKey, Arrays.copyOfRange(code, 3, 24), Arrays.copyOfRange(code, 25, code.length)));

        final Calendar dayAgo = Calendar.getInstance();
        dayAgo.add(Calendar.DAY_OF_MONTH, -1);
        // Setting the refresh date a day back makes the next getUQRInfo fetch a new token.
        new AscSecuredStorage(context).saveTokenRefreshDate(dayAgo);
        final byte[] refreshed = uqrCode();
        // Offsets 8 to 23 hold the token; they differ, while both payloads verify with the same
        // device key, so only the token changed.
        assertFalse(Arrays.equals(Arrays.copyOfRange(code, 8, 24), Arrays.copyOfRange(refreshed, 8, 24)));
        assertTrue(verifies(deviceKey, Arrays.copyOfRange(refreshed, 3, 24), Arrays.copyOfRange(refreshed, 25, refreshed.length)));
    }

    @Test
    public void theScanCodeIsSignedByTheRegisteredKeyAtTheServersTime() throws Exception {
        // The service's clock runs an hour ahead, so after sign-in the app's clock offset should
        // become nonzero.
        charlie.setClockAheadSeconds(3600);
        signIn();
        // The sign-in corrects the device clock off the UI thread.
        for (int i = 0; i < 500 && DeviceClockOffsetDao.getInstance().getDeviceClockOffset().getDeviceTimeSecondsAheadOfServerTime() == 0; i++) {
            Thread.sleep(10);
        }

        // The scan code comes back hex-encoded in the plugin result's string message.
        final byte[] code = BaseEncoding.base16().decode(call("getQRScanCode").getStrMessage());
        final ByteBuffer data = ByteBuffer.wrap(code);
        // Bytes 8 to 11 hold the seconds; the expected value is now plus 3600, with 5 seconds of
        // slack for the steps in between.
        assertEquals(System.currentTimeMillis() / 1000 + 3600, data.getInt(8), 5);
        // key id and seconds, then their signature
        final PublicKey registered = charlie.registeredKey(data.getLong(0));
        // Offsets 0 to 11 are the 8-byte key id and the 4-byte seconds; all bytes after them are
        // the signature.
        assertTrue(verifies(registered, Arrays.copyOfRange(code, 0, 12), Arrays.copyOfRange(code, 12, code.length)));
    }

    @Test
    public void aKeyExpiredByTheServersTimeIsReplaced() throws Exception {
        signIn();
        final long first = keyId(call("getQRScanCode"));
        // Two codes in a row carry the same key id in bytes 0 to 7, so the key is reused while it
        // is still valid.
        assertEquals(first, keyId(call("getQRScanCode")));

        // Moving the server clock eight days ahead and re-estimating server time makes the key
        // expired by server time, so the next code uses a new key.
        charlie.setClockAheadSeconds(8 * 24 * 3600);
        ((WFMApplication) RuntimeEnvironment.getApplication()).getDeviceClockManager().updateEstimatedServerTime();
        assertNotEquals(first, keyId(call("getQRScanCode")));
    }

    @Test
    public void theFirstTimeSheetOpensOnce() throws Exception {
        signIn();
        // The sheet opens on the first request only; once got_it_btn closes it, a second request
        // shows nothing.
        device.perform("smash WfmSMASH.openUQRBottomSheet {}");
        assertNotNull(sheet());

        device.perform("tap got_it_btn");
        assertNull(sheet());
        device.perform("smash WfmSMASH.openUQRBottomSheet {}");
        assertNull(sheet());
    }

    @Test
    public void duringAForcedUpdateTheCodeShowsWithoutTheTabs() throws Exception {
        signIn();
        ((WFMApplication) RuntimeEnvironment.getApplication()).getForcedAppUpdateUtility().launchForcedAppUpdateModal();
        // wait 0 lets the queued activity start run, so AppUpdateActivity is in front.
        device.perform("wait 0");
        assertEquals(AppUpdateActivity.class, device.front().getClass());

        device.perform("tap prime_code_button");
        assertEquals(FAUPrimeCodeActivity.class, device.front().getClass());
        // INVISIBLE rather than GONE: the tabs and the account button are hidden but still take up
        // their space.
        assertEquals(View.INVISIBLE, device.front().findViewById(R.id.navigation).getVisibility());
        assertEquals(View.INVISIBLE, device.front().findViewById(R.id.account_button).getVisibility());
        // call asserts an OK status, so this shows the scan code is still produced in this screen.
        call("getQRScanCode");
    }

    private void signIn() throws Exception {
        // The Prime membership set in setUp is what sends this sign-in to the Prime code tab.
        device.runSteps("smash WfmSMASH.dismissWelcomeScreen {\"signIn\":true}");
        assertEquals(PrimeCodeActivity.class, device.front().getClass());
    }

    private static long keyId(PluginResult scanCode) {
        // The key id is the first 8 bytes of the decoded scan code.
        return ByteBuffer.wrap(BaseEncoding.base16().decode(scanCode.getStrMessage())).getLong(0);
    }

    private byte[] uqrCode() throws Exception {
        // getUQRInfo answers with JSON whose qrCode field holds the Base64 payload.
        return Base64.getDecoder().decode(new JSONObject(call("getUQRInfo").getMessage()).getString("qrCode"));
    }

    private PluginResult call(String action) throws Exception {
        // A one-slot array lets the anonymous callback hand the result back; result[0] is read
        // right after execute, so the call must answer synchronously.
        final PluginResult[] result = new PluginResult[1];
        device.plugin("WfmSMASH").execute(action, "{}", new CallbackContext("PrimeCodeTest", null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                result[0] = pluginResult;
            }
        });
        // The message doubles as the failure text, so a non-OK result shows why it failed.
        assertEquals(result[0].getMessage(), PluginResult.Status.OK.ordinal(), result[0].getStatus());
        return result[0];
    }

    // Returns null when no FirstTimeUXBottomSheetFragment is attached to the front activity.
    private Fragment sheet() {
        return ((FragmentActivity) device.front()).getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof FirstTimeUXBottomSheetFragment).findFirst().orElse(null);
    }

    private static PublicKey publicKey(byte[] x509) throws Exception {
        return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(x509));
    }

    // Both code formats use SHA256withECDSA over the bytes given here.
    private static boolean verifies(PublicKey key, byte[] message, byte[] signature) throws Exception {
        final Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(key);
        verifier.update(message);
        return verifier.verify(signature);
    }
}
