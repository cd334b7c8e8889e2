package com.amazon.ihm.android.common;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.amazon.cloud9.annotation.NonnullByDefault;

import java.util.EnumSet;

import javax.annotation.CheckForNull;

/**
 * A class for adding stricter enforcement of invariants.
 * <p>
 * Provides detectors for unexpected {@code Intent}s, enforcement of running from the main thread, and the penalties
 * applied when such a check is violated.
 * <p>
 * These checks are disabled by default, which is to say that if no {@code Policy} is installed, they do nothing. To
 * enable them, an appropriate {@code Policy} should be installed using {@link StricterMode#setPolicy(Policy)}.
 */
@NonnullByDefault
public class StricterMode {

    /**
     * Each penalty runs independently; a policy may hold both, and the loop runs them in enum
     * order, so LOG is written before DEATH kills the process.
     */
    private enum Penalty {
        LOG {
            @Override
            public void penalize(final String message) {
                // The fresh exception is never thrown; it only adds the caller's stack trace to
                // the log line.
                Log.w(LOG_TAG, "StricterMode violation: " + message, new RuntimeException());
            }
        },

        DEATH {
            @Override
            public void penalize(final String message) {
                Log.e(LOG_TAG, "Killing process due to StricterMode violation.");
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        };

        public abstract void penalize(final String message);
    }

    private enum Detector {
        /**
         * Checks that a method which claims to running on the main thread is actually running on the main thread.
         */
        NOT_MAIN_THREAD,

        /**
         * Reports an intent that a component did not expect to receive.
         */
        UNEXPECTED_INTENT
    }

    /**
     * Policies form a chain through defaultPolicy; the first policy in the chain that enables a
     * detector decides the penalties for it.
     */
    public static class Policy {

        private final EnumSet<Penalty> penalties;
        private final EnumSet<Detector> detectors;

        @CheckForNull
        private final Policy defaultPolicy;

        private Policy(final EnumSet<Penalty> penalties, final EnumSet<Detector> detectors,
                @CheckForNull final Policy defaultPolicy) {
            this.penalties = penalties;
            this.detectors = detectors;
            this.defaultPolicy = defaultPolicy;
        }

        /**
         * With no penalties a violation is detected but has no effect.
         */
        public void penalize(final String message) {
            for (final Penalty penalty : penalties) {
                penalty.penalize(message);
            }
        }

        /**
         * Gets the policy for a detector, or null if none applies.
         */
        @CheckForNull
        public static Policy forDetector(final Detector detector) {
            // Walks from the installed policy through its defaults; a cycle in the chain would
            // loop forever, since the walk has no visited check.
            for (Policy policy = StricterMode.policy; policy != null; policy = policy.defaultPolicy) {
                if (policy.detectors.contains(detector)) {
                    return policy;
                }
            }
            // Null means the check is off, which is the state when no policy is installed.
            return null;
        }

        public static class Builder {

            private final EnumSet<Penalty> penalties = EnumSet.noneOf(Penalty.class);
            private final EnumSet<Detector> detectors = EnumSet.noneOf(Detector.class);
            @CheckForNull
            private Policy defaultPolicy = null;

            public Builder penaltyDeath() {
                penalties.add(Penalty.DEATH);
                return this;
            }

            public Builder penaltyLog() {
                penalties.add(Penalty.LOG);
                return this;
            }

            public Builder detectNotMainThread() {
                detectors.add(Detector.NOT_MAIN_THREAD);
                return this;
            }

            public Builder detectUnexpectedIntent() {
                detectors.add(Detector.UNEXPECTED_INTENT);
                return this;
            }

            /**
             * Passing null clears a previously set default.
             */
            public Builder withDefault(final Policy defaultPolicy) {
                this.defaultPolicy = defaultPolicy;
                return this;
            }

            public Policy build() {
                // Copies the sets so later builder calls do not change a policy that was already
                // built.
                return new Policy(EnumSet.copyOf(penalties), EnumSet.copyOf(detectors), defaultPolicy);
            }
        }
    }

    /**
     * Checks that the current method is running on the main thread.
     */
    public static void expectMainThread() {
        final Policy policy = Policy.forDetector(Detector.NOT_MAIN_THREAD);
        if (policy == null) {
            return;
        }
        // Threads without a looper return null from myLooper, so they are reported too.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            policy.penalize(
                    "a method which should only be invoked from the main thread " + "was invoked from "
                            + Thread.currentThread());
        }
    }

    /**
     * Typed overloads restrict callers to Android components while sharing one private
     * implementation.
     */
    public static void unexpectedIntent(final BroadcastReceiver component, final Intent intent) {
        unexpectedIntent((Object) component, intent);
    }

    public static void unexpectedIntent(final Activity component, final Intent intent) {
        unexpectedIntent((Object) component, intent);
    }

    public static void unexpectedIntent(final Service component, final Intent intent) {
        unexpectedIntent((Object) component, intent);
    }

    private static void unexpectedIntent(final Object component, final Intent intent) {
        final Policy policy = Policy.forDetector(Detector.UNEXPECTED_INTENT);
        if (policy == null) {
            return;
        }
        // The action may be null, in which case "null" is printed.
        policy.penalize("Component " + component.getClass() + " received unexpected intent " + intent.getAction());
    }

    public static void setPolicy(@CheckForNull final Policy policy) {
        StricterMode.policy = policy;
    }

    /**
     * Volatile so a policy set on one thread is seen by checks on every other thread without
     * locking.
     */
    @CheckForNull
    private static volatile Policy policy = null;

    private static final String LOG_TAG = "StricterMode";

    private StricterMode() {
    }
}
