package com.amazon.weblab.mobile.settings;

/**
 * Operating system reported to the weblab service.
 */
public enum MobileWeblabOS {
    ANDROID
}
