/*
 * Name-plus-payload message exchanged with pages, parsed from JSON and rendered back to it. The
 * payload is never null; it defaults to an empty object.
 */
package com.amazon.mobile.mash.jungo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message between a page and the app: a name and a payload, sent as
 * {"name": ..., "payload": {...}}.
 */
public class MessageEvent {
    private final String mName;
    private final JSONObject mPayload;

    public MessageEvent(final String name, final JSONObject payload) {
        mName = name;
        mPayload = payload == null ? new JSONObject() : payload;
    }

    /**
     * @throws JSONException if the text is not a message
     */
    public static MessageEvent fromJSON(final String json) throws JSONException {
        final JSONObject message = new JSONObject(json);
        // name is required, while a missing or non-object payload becomes an empty object, because
        // optJSONObject returns null for either.
        return new MessageEvent(message.getString("name"), message.optJSONObject("payload"));
    }

    public String getName() {
        return mName;
    }

    public JSONObject getPayload() {
        return mPayload;
    }

    public JSONObject toJSONObject() {
        final JSONObject message = new JSONObject();
        try {
            message.put("name", mName);
            message.put("payload", mPayload);
        } catch (final JSONException e) {
            throw new IllegalStateException(e);
        }
        return message;
    }

    @Override
    public String toString() {
        // Gives the same JSON shape that fromJSON reads, so the text parses back into an equal
        // message.
        return toJSONObject().toString();
    }
}
