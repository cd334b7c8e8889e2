/*
 * Hands out one cached WFMLogger per tag, where the tag is the requested name with its package
 * prefix removed and then cut to 23 characters; names that reduce to the same tag share a logger.
 */
package org.slf4j.impl;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

public class WFMLoggerFactory implements ILoggerFactory {
    private final Map<String, WFMLogger> loggers = new HashMap<String, WFMLogger>();

    public Logger getLogger(String name) {
        String key = Logs.makeLogTag(getSimpleClassName(name));
        // The HashMap is guarded by this lock so that concurrent callers get the same instance.
        synchronized(this) {
            WFMLogger logger = loggers.get(key);
            if (logger == null) {
                logger = new WFMLogger(key);
                loggers.put(key, logger);
            }
            return logger;
        }
    }

    private static String getSimpleClassName(String name) {
        // Example: com.x.Foo becomes Foo; a name with no dot, or with its only dot at index 0, is
        // kept whole.
        int start = name.lastIndexOf('.');
        if (start > 0) {
            name = name.substring(start + 1);
        }
        return name;
    }
}
