package com.amazon.mls.sushi.internal.background;

import com.amazon.ihm.android.common.DefaultActivityLifecycleCallbacks;

/**
 * Activity lifecycle callbacks that do nothing, so {@link ProcessLifecycleTracker} overrides only
 * the resume and pause callbacks it needs.
 */
abstract class EmptyActivityLifecycleCallback extends DefaultActivityLifecycleCallbacks {
}
