package com.landeza.wholefoodsmarket.util;

import java.io.IOException;

/**
 * Indicates that a call has been attempted while the device is not connected
 * to any usable inbound or outbound network interfaces.
 *
 */
public class NoNetworkException extends IOException { }
