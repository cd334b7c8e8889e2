package com.amazon.mobile.mash.api;

/**
 * A command failed to run.
 */
public class CommandException extends Exception {
}
