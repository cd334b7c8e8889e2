/*
 * Describes one stored events file: its backing file, event count, destination region, id, length
 * and closed flag. Instances are made only through the nested Builder, which fills a private
 * scratch instance, checks it in build() and copies its fields into a new SushiFile, so later
 * builder calls never change an object already built. After building, the count and length grow
 * through incrementEventCount and addToFileSize, close() only sets the flag, and delete() removes
 * the backing file.
 */
package com.amazon.mls.sushi.internal;

import com.amazon.mls.core.configuration.Region;
import com.amazon.mls.core.logcat.LogLevel;
import com.amazon.mls.core.logcat.LogcatProxy;
import com.amazon.mls.core.network.SushiEndpoint;

import java.io.File;
import java.util.Locale;

public class SushiFile {
    private File supportFile;
    /**
     * Boxed Integer; build() rejects negative values and incrementEventCount raises it by one per
     * call.
     */
    private Integer eventCount;
    private Region destinationRegion;
    /**
     * build() requires both the id and the length to be zero or more; an unset id stays at the
     * default 0.
     */
    private long fileId;
    private long fileLength;
    /**
     * Set to true by close(); no method sets it back to false.
     */
    private boolean isClosed;

    private SushiFile() {
    }
    
    /**
     * Used only by Builder.build(); copying every field makes the result independent of the
     * builder's scratch instance.
     */
    private SushiFile(SushiFile builderSushiFile) {
        this.supportFile = builderSushiFile.supportFile;
        this.eventCount = builderSushiFile.eventCount;
        this.destinationRegion = builderSushiFile.destinationRegion;
        this.fileId = builderSushiFile.fileId;
        this.fileLength = builderSushiFile.fileLength;
        this.isClosed = builderSushiFile.isClosed;
    }

    public Integer getEventCount() {
        return eventCount;
    }

    public Region getRegion() {
        return destinationRegion;
    }

    /**
     * The endpoint is not stored: each call maps the current region through
     * SushiEndpoint.getEndpointFromRegion.
     */
    public SushiEndpoint getDestinationEndpoint() {
        return SushiEndpoint.getEndpointFromRegion(destinationRegion);
    }
    
    public long getFileId() {
        return fileId;
    }
    
    public long getFileLength() {
        return fileLength;
    }
    
    public File getSupportFile() {
        return supportFile;
    }
    
    public boolean isClosed() {
        return isClosed;
    }
    
    public void incrementEventCount() {
        eventCount++;
    }
    
    public void close() {
        isClosed = true;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "SupportFile: %s; eventCount: %d; region: %s; fileId: %d; fileLength: %d; isClosed: %b",
                supportFile, eventCount, destinationRegion, fileId, fileLength, isClosed);
    }
    
    /**
     * No sign check is made here; the non-negative rule on fileLength is enforced only in build().
     */
    public void addToFileSize(long bytes) {
        fileLength += bytes;
    }
    
    /**
     * File.delete reports failure by returning false rather than throwing, so a failure is only
     * logged and this object's fields stay as they were.
     */
    public void delete() {
        if (!supportFile.delete()) {
            LogcatProxy.log(LogLevel.ERROR, String.format(Locale.US, "Attempted to delete fle but failed. Path %s", supportFile.getAbsolutePath()));
        }
    }

    public static class Builder {
        /**
         * Scratch instance changed by the with* methods; since build() copies it, one builder can
         * build several files, e.g. withFileId(1), build, withFileId(2), build gives ids 1 and 2.
         */
        private SushiFile sushiFile;

        public Builder() {
            sushiFile = new SushiFile();
        }

        /**
         * Checks run in a fixed order and the first failing one throws IllegalArgumentException
         * with nothing built; e.g. a valid builder with withFileLength(-5) fails with "negative
         * file length: -5".
         */
        public SushiFile build() {
                if (sushiFile.eventCount < 0) {
                    throw new IllegalArgumentException(String.format(Locale.US, "Can't create a SushiFile with a negative event count: %d", sushiFile.eventCount));
                }
    
                if (sushiFile.supportFile == null) {
                    throw new IllegalArgumentException("Can't create a SushiFile with a null supportFile");
                }
    
                if (sushiFile.destinationRegion == null) {
                    throw new IllegalArgumentException("Can't create a SushiFile with a null region");
                }
                
                if (sushiFile.fileId < 0) {
                    throw new IllegalArgumentException(String.format("Can't create a SushiFile with a negative file Id: %d", sushiFile.fileId));
                }
                
                if (sushiFile.fileLength < 0) {
                    throw new IllegalArgumentException(String.format("Can't create a SushiFile with a negative file length: %d", sushiFile.fileLength));
                }
            return new SushiFile(sushiFile);
        }

        public SushiFile.Builder withEventCount(int eventCount) {
            sushiFile.eventCount = eventCount;
            return this;
        }

        public SushiFile.Builder withSupportFile(File supportFile) {
            sushiFile.supportFile = supportFile;
            return this;
        }

        public SushiFile.Builder withDestinationRegion(Region destinationRegion) {
            sushiFile.destinationRegion = destinationRegion;
            return this;
        }
        
        public SushiFile.Builder withFileId(long fileId) {
            sushiFile.fileId= fileId;
            return this;
        }
        
        public SushiFile.Builder withFileLength(long fileLength) {
            sushiFile.fileLength = fileLength;
            return this;
        }
        
        public SushiFile.Builder withIsClosed(boolean isClosed) {
            sushiFile.isClosed = isClosed;
            return this;
        }
    }

}
