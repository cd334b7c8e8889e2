package com.amazon.mls.sushi.internal.writer;

import com.amazon.mls.core.Event;
import com.amazon.mls.core.exceptions.SerializeException;
import com.amazon.mls.sushi.internal.SushiFile;

import java.io.IOException;

/**
 * Writes events to the active sushi file; rotating hands the file over for upload.
 */
public interface FileWriter {

    /**
     * @param event the event to write
     * @return false if the active file can't take the event (closed, full or of another region)
     * @throws SerializeException if the event can't be serialized
     */
    boolean write(Event event) throws SerializeException;

    /**
     * Closes the active file and hands it over; the next write starts a new file.
     *
     * @return the closed file, or null when there is no file with events
     * @throws IOException if the file can't be closed
     */
    SushiFile rotate() throws IOException;

    /**
     * @return true if the active file holds no events
     */
    boolean fileIsEmpty();
}
