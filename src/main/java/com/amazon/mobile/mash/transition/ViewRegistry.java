package com.amazon.mobile.mash.transition;

/**
 * The views of one web fragment that transitions may animate; handed to the fragment's message
 * contracts as a parameter.
 */
public class ViewRegistry {
}
