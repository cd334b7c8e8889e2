/*
 * Priority levels that TaskScheduler passes to its executor lookup.
 */
package com.landeza.wholefoodsmarket.concurrency;

public enum TaskPriority {
  HIGH,
  MEDIUM,
  LOW
}
