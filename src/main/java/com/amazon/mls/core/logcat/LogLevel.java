/*
 * Ordered from least to most severe, so ordinal() grows with severity.
 */
package com.amazon.mls.core.logcat;

/**
 * Levels at which {@link LogcatProxy} writes a message to logcat.
 */
public enum LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR
}
