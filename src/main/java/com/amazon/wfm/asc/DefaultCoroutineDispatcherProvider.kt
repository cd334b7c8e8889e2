package com.amazon.wfm.asc

/**
 * Provides default implementation of [CoroutineDispatcherProvider], uses all the defaults from
 * the interface.
 */
class DefaultCoroutineDispatcherProvider : CoroutineDispatcherProvider {
}
