package com.newrelic.agent.android.instrumentation;

import org.json.JSONObject;

/**
 * Stand-in for the New Relic agent's {@code JSONObjectInstrumentation} (the agent is not served):
 * writes the object with {@link JSONObject#toString()}, timing nothing.
 */
public final class JSONObjectInstrumentation {

    private JSONObjectInstrumentation() {
    }

    public static String toString(JSONObject object) {
        // Writes directly, unlike the agent, which records the call as a trace.
        return object.toString();
    }
}
