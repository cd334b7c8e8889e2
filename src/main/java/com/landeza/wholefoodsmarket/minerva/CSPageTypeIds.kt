/*
 * Holds string type ids for metrics, covering outcomes such as Success and Failure and lifecycle
 * points such as Start, Stop, LoadStart and LoadEnd.
 */
package com.landeza.wholefoodsmarket.minerva

/**
 * Metric typeIds
 */
object CSPageTypeIds {
  const val ALREADY_LOADED = "AlreadyLoaded"

  const val ERROR_SCREEN_REFRESH = "ErrorScreenRefresh"

  const val ERROR_SCREEN_SHOWN = "ErrorScreenShown"

  const val SUCCESS = "Success"

  const val FAILURE = "Failure"

  const val LOAD_START = "LoadStart"

  const val LOAD_END = "LoadEnd"

  const val START = "Start"

  const val STOP = "Stop"

  const val LOAD_CENTER = "LoadCenter"
}
