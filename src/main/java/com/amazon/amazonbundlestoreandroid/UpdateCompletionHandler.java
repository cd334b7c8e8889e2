package com.amazon.amazonbundlestoreandroid;

/**
 * Receives the end of an update stage (verifying and saving, or constructing a bundle).
 */
interface UpdateCompletionHandler {
    /**
     * Both values are null on success; on failure the message and the failed stage's name, which
     * is reported as the failure type of the update.
     */
    void handleCompletion(String failureMessage, String failureType);
}
