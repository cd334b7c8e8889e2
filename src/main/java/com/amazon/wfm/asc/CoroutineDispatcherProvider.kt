package com.amazon.wfm.asc

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * This interface purpose is to make [CoroutineDispatcher] injectable into classes.
 */
interface CoroutineDispatcherProvider {
    /**
     * Returns instance of [Dispatchers.Default]
     */
    fun default(): CoroutineDispatcher = Dispatchers.Default

    /**
     * Returns instance of [Dispatchers.IO]
     */
    fun forIoThread(): CoroutineDispatcher = Dispatchers.IO

    /**
     * Returns instance of [Dispatchers.Main]
     */
    fun forMainThread(): CoroutineDispatcher = Dispatchers.Main
}
