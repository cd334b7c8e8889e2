package com.landeza.wholefoodsmarket.initialize;

/**
 * Interface for an initializer class.
 */
public interface Initializer {

    /**
     * Initializes the data.
     * @param callback Callback to report the initialization result to.
     */
    void initialize(InitializerCallback callback);

    /**
     * Returns whether this initializer only has to happen once.
     * @return True if this initializer only needs to be called once. False if it needs to be
     * run every time the app is launched.
     */
    boolean isOneTime();

    /**
     * Callback interface for the class implementing the initializer.
     */
    interface InitializerCallback {
        /**
         * Call to indicate a successful initialization.
         */
        void onComplete();

        /**
         * Call to indicate a failed initialization for which the app can retry again.
         */
        void onRetry();

        /**
         * Call to indicate a failed initialization after which the app should be forced to exit.
         */
        void onApplicationExit();

        /**
         * Call to indicate start of a sensitive pre-app configuration step.
         *
         * @param tag Identifies the configuration call
         */
        void onConfigurationStart(String tag);

        /**
         * Call to indicate end of a sensitive pre-app configuration step.
         *
         * @param tag Identifies the configuration call
         */
        void onConfigurationEnd(String tag);

        /**
         * Call to indicate that configurationStart was called but onConfigurationEnd was never called
         *
         * @param tag Identify the broken configuration call
         */
        void onIncompleteConfiguration(String tag);
    }
}
