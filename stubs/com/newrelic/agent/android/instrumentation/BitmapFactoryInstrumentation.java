package com.newrelic.agent.android.instrumentation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the New Relic agent's {@code BitmapFactoryInstrumentation} (the agent is not
 * served): decodes with {@link BitmapFactory}, timing nothing.
 */
public final class BitmapFactoryInstrumentation {

    private BitmapFactoryInstrumentation() {
    }

    public static Bitmap decodeFile(String pathName, BitmapFactory.Options opts) {
        // Decodes directly, unlike the agent, which records the decode as a trace.
        return BitmapFactory.decodeFile(pathName, opts);
    }
}
