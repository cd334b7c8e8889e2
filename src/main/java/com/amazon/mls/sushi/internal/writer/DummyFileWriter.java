package com.amazon.mls.sushi.internal.writer;

import com.amazon.mls.core.Event;
import com.amazon.mls.sushi.internal.SushiFile;

/**
 * This class will do nothing in all its method calls. Its existence is part of the
 * Null Object design pattern to avoid code littered with null checks. The DummyFileWriter
 * will be used in the event the FileWriter could not be created or loaded.
 */
public class DummyFileWriter implements FileWriter {
    @Override
    public boolean write(final Event event) {
        // Reports success so that callers do not retry or treat the event as failed.
        return true;
    }

    @Override
    public SushiFile rotate() {
        // null means there is no file to rotate.
        return null;
    }

    @Override
    public boolean fileIsEmpty() {
        return true;
    }
}
