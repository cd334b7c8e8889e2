/*
 * Declares a public class with no fields, constructors or methods.
 */
package net.jcip.retry;

public class Java5RetryPolicies {}
