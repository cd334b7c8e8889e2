package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for Google Tag Manager's {@code DataLayer} (play-services-tagmanager is not served):
 * keeps what is pushed, key by key, and logs each push; a value of {@link #OBJECT_NOT_PRESENT}
 * removes its key. Nothing is sent anywhere.
 */
public class DataLayer {

    private static final Logger LOGGER = LoggerFactory.getLogger(DataLayer.class);

    /** Pushed as a value, removes its key from the data layer. */
    public static final Object OBJECT_NOT_PRESENT = new Object();

    private final Map<String, Object> model = new HashMap<>();

    DataLayer() {
    }

    /**
     * A map of alternating keys and values, e.g. {@code mapOf("event", "openScreen")}.
     */
    public static Map<String, Object> mapOf(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("odd number of arguments: keys and values must pair up");
        }
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }

    public void push(Map<String, Object> update) {
        synchronized (model) {
            // Values are stored flat here; Tag Manager merges nested maps and lists into what it
            // holds and fires any pushed event.
            for (Map.Entry<String, Object> entry : update.entrySet()) {
                if (entry.getValue() == OBJECT_NOT_PRESENT) {
                    model.remove(entry.getKey());
                } else {
                    model.put(entry.getKey(), entry.getValue());
                }
            }
        }
        LOGGER.debug("Data layer push: {} keys", update.size());
    }
}
