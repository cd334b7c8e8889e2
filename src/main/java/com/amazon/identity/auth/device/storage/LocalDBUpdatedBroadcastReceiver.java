/*
 * Handles a broadcast that a local database changed: if the broadcast names a different process,
 * it clears this process's storage cache, then queues further storage work on a background
 * runnable, while broadcasts from this process or with no process id take the other branch.
 */
package com.amazon.identity.auth.device.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.identity.auth.device.im;
import com.amazon.identity.auth.device.jg;
import com.amazon.identity.auth.device.mo;

public class LocalDBUpdatedBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        mo.incrementCounterAndRecord("LocalDBUpdatedBroadcast_Received");

        // A missing extra yields 0, which is treated like a broadcast from this process, so only a
        // nonzero id that differs from myPid reaches the cache-clearing branch.
        Integer processId = intent.getIntExtra("key_process_id", 0);
        if (getCurrentProcessId().equals(processId) || processId == 0)
        {
            im.dk("LocalDBUpdatedBroadcastReceiver");
        }
        else
        {
            final LocalDataStorage storage = getLocalDataStorage(context);

            /*
             * The DB associated with this storage instance is updated in a different process, clear the cache
             */
            storage.clearCache();

            runInBackground(new Runnable() {
                @Override
                public void run()
                {
                    storage.ft();
                }
            });
        }
    }

    void runInBackground(Runnable runnable) {
        jg.c(runnable);
    }

    public LocalDataStorage getLocalDataStorage(Context mContext) {
        return LocalDataStorage.Z(mContext);
    }

    public Integer getCurrentProcessId() {
        return android.os.Process.myPid();
    }
}
