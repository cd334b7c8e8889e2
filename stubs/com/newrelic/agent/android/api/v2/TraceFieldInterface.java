package com.newrelic.agent.android.api.v2;

/**
 * Stand-in for the New Relic agent's {@code TraceFieldInterface} (the agent is not served): the
 * marker an instrumented class implements; with no agent there is no trace to hand it.
 */
public interface TraceFieldInterface {
}
