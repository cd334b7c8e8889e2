package com.amazon.mobile.mash.transition;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the "transitionEffect" of a navigation operation: absent, a type name for both
 * directions ("slide", "none"), or {"incoming": name, "outgoing": name}.
 */
public final class TransitionParser {

    private TransitionParser() {
    }

    /**
     * @throws JSONException if the effect is neither form or names an unknown type
     */
    public static Transition parse(final Transition.Factory factory, final Object effect)
            throws JSONException {
        if (effect == null || effect == JSONObject.NULL) {
            return factory.create(TransitionType.UNDEFINED, TransitionType.UNDEFINED);
        }
        if (effect instanceof String) {
            final TransitionType type = parseType((String) effect);
            return factory.create(type, type);
        }
        if (effect instanceof JSONObject) {
            final JSONObject directions = (JSONObject) effect;
            return factory.create(parseType(directions.optString("incoming", "undefined")),
                    parseType(directions.optString("outgoing", "undefined")));
        }
        throw new JSONException("Invalid transitionEffect: " + effect);
    }

    private static TransitionType parseType(final String name) throws JSONException {
        try {
            return TransitionType.valueOf(name.toUpperCase(Locale.US));
        } catch (final IllegalArgumentException e) {
            throw new JSONException("Unknown transition: " + name);
        }
    }
}
