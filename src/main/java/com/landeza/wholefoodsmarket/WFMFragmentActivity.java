/*
 * Base activity that gets a ForcedAppUpdateManager by injection and has it check the app version
 * on each resume. It also checks whenever the manager's update-manifest LiveData emits while this
 * activity is started or resumed.
 */
package com.landeza.wholefoodsmarket;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.landeza.wholefoodsmarket.util.ForcedAppUpdateManager;

import javax.inject.Inject;

public class WFMFragmentActivity extends AppCompatActivity {

    @Inject
    ForcedAppUpdateManager forcedAppUpdateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so the field is already set for anything that runs
        // during the superclass's creation.
        WFMApplication.wfmInstance.appComponent.inject(this);
        super.onCreate(savedInstanceState);
        // Kept in a local because inside the anonymous Observer, this refers to the observer and
        // not to the activity.
        WFMFragmentActivity activity = this;
        this.forcedAppUpdateManager
            .getAppUpdateManifestUpdated()
            .observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    forcedAppUpdateManager.checkVersion(activity);
                }
            });
    }

    @Override
    protected void onResume() {
        super.onResume();
        forcedAppUpdateManager.checkVersion(this);
    }
}
