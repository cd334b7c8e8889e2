/*
 * Shows a full-screen update prompt. Its title, message, button labels and second-button
 * visibility come from intent extras under the public key constants; a missing or empty extra
 * leaves the layout or resource text in place. Each onResume re-reads those extras, builds a view
 * intent for the installer's store page and records whether any app can handle it, and the update
 * button is shown only in that case. openPlayStore launches the stored intent, and showPrimeCode
 * opens FAUPrimeCodeActivity. The back key is swallowed, so the screen stays until another
 * activity is started.
 */
package com.landeza.wholefoodsmarket;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.common.base.Strings;
import com.landeza.wholefoodsmarket.util.AndroidUtils;
import com.landeza.wholefoodsmarket.util.FAUPrimeCodeActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppUpdateActivity extends WFMActivity {
    /**
     * These extras are read in onResume. SHOW_PRIME_CODE_KEY is a boolean defaulting to true; the
     * other keys hold strings that are ignored when null or empty.
     */
    public static final String MESSAGE_KEY = "MESSAGE_KEY";
    public static final String TITLE_KEY = "TITLE_KEY";
    public static final String UPDATE_BUTTON_TEXT_KEY = "UPDATE_BUTTON_TEXT_KEY";
    public static final String PRIME_CODE_BUTTON_TEXT_KEY = "PRIME_CODE_BUTTON_TEXT_KEY";
    public static final String SHOW_PRIME_CODE_KEY = "SHOW_PRIME_CODE_KEY";

    /**
     * Both are set in onResume and read by openPlayStore, so the update action relies on onResume
     * having run first.
     */
    private Intent upgradeIntent;
    private boolean playStoreAvailable;

    private static final boolean IS_DEPRECATED = false;

    private static Logger LOGGER = LoggerFactory.getLogger(AppUpdateActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_update);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setModalLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();

        TextView appUpdateTitle = findViewById(R.id.app_update_title);
        String updateTitle = getIntent().getStringExtra(TITLE_KEY);
        if (!Strings.isNullOrEmpty(updateTitle)) {
            appUpdateTitle.setText(updateTitle);
        }
        TextView appUpdateBody = findViewById(R.id.app_update_message);
        appUpdateBody.setText(getForcedUpdateMessage());

        MaterialButton appUpdateButton = findViewById(R.id.app_update_button);
        upgradeIntent = new Intent(Intent.ACTION_VIEW);
        upgradeIntent.setData(Uri.parse(getAppStoreLink()));
        String updateButtonText = getIntent().getStringExtra(UPDATE_BUTTON_TEXT_KEY);
        if (!Strings.isNullOrEmpty(updateButtonText)) {
            appUpdateButton.setText(updateButtonText);
        }
        // The same intent checked here is the one openPlayStore later starts, so the button's
        // visibility and the launch agree.
        playStoreAvailable = AndroidUtils.canHandleIntent(getPackageManager(), upgradeIntent);
        //Make sure we don't show update button if isDeprecated is on
        appUpdateButton.setVisibility(playStoreAvailable && !IS_DEPRECATED ? View.VISIBLE : View.GONE);

        MaterialButton primeCodeButton = findViewById(R.id.prime_code_button);
        String primeCodeButtonText = getIntent().getStringExtra(PRIME_CODE_BUTTON_TEXT_KEY);
        if (!Strings.isNullOrEmpty(primeCodeButtonText)) {
            primeCodeButton.setText(primeCodeButtonText);
        }
        // Defaults to true, so the second button shows unless the caller explicitly sends false.
        final Boolean isFullAppUpdate = getIntent().getBooleanExtra(SHOW_PRIME_CODE_KEY, true);
        final int visibility = isFullAppUpdate ? View.VISIBLE : View.GONE;
        primeCodeButton.setVisibility(visibility);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // We do not allow back-key swiping on this activity
    }

    /**
     * Throws when playStoreAvailable is false; onResume hides the update button in that case.
     */
    public void openPlayStore(View view) {
        if (!playStoreAvailable) {
            throw new RuntimeException("User was able to press update button when their device can't handle the app "
                    + "store link");
        }
        startActivity(upgradeIntent);
    }

    public void showPrimeCode(View view) {
        Intent primeCodeIntent = new Intent(this, FAUPrimeCodeActivity.class);
        // REORDER_TO_FRONT brings an existing FAUPrimeCodeActivity in the task to the front
        // instead of creating another. startActivityIfNeeded skips the launch when this activity
        // itself would handle the intent.
        primeCodeIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityIfNeeded(primeCodeIntent, 0 /* no request code */);
    }

    private static final String PACKAGE_NAME_AMAZON_APPSTORE = "com.amazon.venezia";

    private String getAppStoreLink() {
        String packageName = AndroidUtils.getAppPackageName(this);
        String installerPackageName = getPackageManager().getInstallerPackageName(packageName);

        if (PACKAGE_NAME_AMAZON_APPSTORE.equals(installerPackageName)) {
            LOGGER.debug("opening amazon app store to update app");
            return String.format("amzn://apps/android?p=%s", packageName);
        } else {
            LOGGER.debug("opening google app store to update app");
            return String.format("market://details?id=%s", packageName);
        }
    }

    private String getForcedUpdateMessage() {
        final String baseForcedUpdateMessage = IS_DEPRECATED ?
                getResources().getString(R.string.forced_update_deprecated_message) :
                getResources().getString(R.string.forced_update_message);

        final String updateMessage = getIntent().getStringExtra(MESSAGE_KEY);

        // A non-empty MESSAGE_KEY extra replaces the resource text. With IS_DEPRECATED false, the
        // fallback is forced_update_message.
        return !Strings.isNullOrEmpty(updateMessage) ? updateMessage : baseForcedUpdateMessage;
    }
}
