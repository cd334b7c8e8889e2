package com.amazon.mls.sushi.internal;

import com.amazon.mls.core.Event;
import com.amazon.mls.core.exceptions.ClientSideException;
import com.amazon.mls.core.exceptions.SerializeException;
import com.amazon.mls.core.exceptions.ServerSideException;
import com.amazon.mls.core.logcat.LogLevel;
import com.amazon.mls.core.logcat.LogcatProxy;
import com.amazon.mls.core.metrics.InternalMetrics;
import com.amazon.mls.core.network.FileUploader;
import com.amazon.mls.sushi.internal.storage.FileRing;
import com.amazon.mls.sushi.internal.storage.FileRingLoader;
import com.amazon.mls.sushi.internal.uploader.BackupUploaderScheduler;
import com.amazon.mls.sushi.internal.writer.FileWriter;
import com.amazon.mls.sushi.internal.writer.FileWriterLoader;
import com.amazon.mls.sushi.tasks.Uploader;
import com.amazon.mls.sushi.tasks.Writer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SushiRecorder is the high-level object that manages {@link FileWriter}, {@link FileUploader} and {@link FileRing}
 * <p>
 * SushiRecorder is SINGLETON per one sushi file folder.
 */
public final class SushiRecorder implements Writer, Uploader {

    /**
     * Holds one recorder per directory. A HashMap is enough because every access is inside the
     * class lock in getSushiRecorderInstance. Entries are never removed.
     */
    private final static Map<File, SushiRecorder> INSTANCES = new HashMap<>();
    
    private final FileRing fileRing;

    private final FileWriter fileWriter;

    private final FileUploader fileUploader;

    private final Object sharedLock = new Object();
    
    private final File parentDir;
    
    private final String sourceGroup;

    /**
     * Constructor for SushiRecorder Object
     *
     * @param destinationDirectory destination sushi file's directory
     * @param fileUploader         {@link FileUploader} manages uploading a sushi file
     * @param sourceGroup          source group used when scheduling backup uploads
     * @param pingProbability      passed on to the {@link FileRingLoader}
     */
    public SushiRecorder(File destinationDirectory, FileUploader fileUploader, String sourceGroup, long pingProbability) {
        this.parentDir = destinationDirectory;
        this.sourceGroup = sourceGroup;
        FileWriterLoader fileWriterLoader = new FileWriterLoader(destinationDirectory);
        this.fileUploader = fileUploader;
        fileWriter = fileWriterLoader.loadSushiWriter();
        FileRingLoader fileRingBuilder = new FileRingLoader(destinationDirectory, pingProbability);
        fileRing = fileRingBuilder.loadFileRing();
    }

    public static SushiRecorder getSushiRecorderInstance(File parentDir, String sourceGroup, long pingProbability) {
        // Lookup and insert happen under one lock, so two threads asking for the same directory
        // get the same recorder. The sourceGroup and pingProbability passed on later calls are
        // ignored for a directory that already has a recorder.
        synchronized (SushiRecorder.class) {
            if (INSTANCES.containsKey(parentDir)) {
                return INSTANCES.get(parentDir);
            }
    
            SushiRecorder sushiRecorder = new SushiRecorder(parentDir, new FileUploader(sourceGroup), sourceGroup, pingProbability);
            INSTANCES.put(parentDir, sushiRecorder);
    
            return sushiRecorder;
        }
    }
    
    /**
     * SushiRecorder is capable of writing events to the active sushi file
     *
     * @param event event to write
     */
    @Override
    public void write(Event event) {
        // sharedLock serialises writes with rotation and file-ring changes. The backup upload is
        // scheduled on every write.
        synchronized (sharedLock) {
            BackupUploaderScheduler.schedule(sourceGroup, parentDir.getAbsolutePath());
            writeToFile(event);
        }
    }
    
    @Override
    public synchronized void upload() {
        LogcatProxy.logForAutomation("Starting upload of previously persisted events in path " + parentDir);
        
        final List<SushiFile> filesToUpload;
        synchronized(sharedLock) {
            // Rotating first moves the events in the active file into the ring, so this upload
            // includes them.
            rotateFile();
            filesToUpload = fileRing.getFiles();
        }
    
        final List<SushiFile> successFullyUploadedFiles = uploadFiles(filesToUpload);
        
        // Only files that were confirmed uploaded or rejected as client errors are removed. Files
        // that failed on the server stay for the next upload.
        synchronized (sharedLock) {
            for (SushiFile sushiFile : successFullyUploadedFiles) {
                fileRing.delete(sushiFile);
            }
        }

        LogcatProxy.logForAutomation("Completed upload of previously persisted events in path " + parentDir);
    }
    
    public boolean hasEventsReadyForUpload() {
        synchronized(sharedLock) {
            return !fileWriter.fileIsEmpty() || fileRing.getFiles().size() > 0;
        }
    }
    
    /**
     * A failed write is taken to mean the active file can't take the event. The file is rotated
     * once and the write is retried. If the retry also fails, the event is dropped and only logged
     * and counted.
     */
    private void writeToFile(Event event) {
        try {
            boolean hasSuccessfullyWritten = fileWriter.write(event);
            if (!hasSuccessfullyWritten) {
                rotateFile();
                hasSuccessfullyWritten = fileWriter.write(event);
                
                if (!hasSuccessfullyWritten) {
                    LogcatProxy.log(LogLevel.ERROR, String.format("FileWriter failed to write the event twice. Parent directory: %s.", parentDir.getAbsolutePath()));
                    InternalMetrics.logCounter("sushi_recorder_write_failed_twice_e", 1);
                }
            }
        } catch (SerializeException e) {
            LogcatProxy.log(LogLevel.ERROR, "Failed to serialize the event when writing for " + parentDir.getAbsolutePath(), e);
        }
    }
    
    /**
     * Goes over the given files and attempts to upload the files.
     * @param filesToUpload files to upload
     * @return
     *      List of files that have been successfully uploaded or have been rejected by the server because of a client exception.
     */
    private List<SushiFile> uploadFiles(List<SushiFile> filesToUpload) {
        final List<SushiFile> successFullyUploaded = new ArrayList<>();
        for (SushiFile sushiFile : filesToUpload) {
            boolean uploadSuccess = false;
            try {
                uploadSuccess = fileUploader.uploadFile(sushiFile.getSupportFile(), sushiFile.getDestinationEndpoint());
            } catch (ClientSideException e) {
                // A client side rejection won't succeed on retry, so the file is treated as done and dropped.
                uploadSuccess = true;
            } catch (ServerSideException e) {
                // A server side failure is temporary; the file stays in the fileRing to be retried later.
            }
            if (uploadSuccess) {
                successFullyUploaded.add(sushiFile);
            } 
        }
        
        return successFullyUploaded;
    }
    
    /**
     * A null from rotate means there is nothing to add to the ring. On IOException the active file
     * is left as it is, and the error is only logged.
     */
    private void rotateFile() {
        try {
            SushiFile sushiFile = fileWriter.rotate();
            if (sushiFile != null) {
                addFileForUploadThenDelete(sushiFile);
            }
        } catch (IOException e) {
            InternalMetrics.logCounter("sushi_recorder_rotate_failed_e", 1);
            LogcatProxy.log(LogLevel.ERROR, "Failed to rotate fileWriter and add the file to the file ring.", e);
        }
        
    }
    
    /**
     * The file is added to the ring before the SushiFile's own file is deleted.
     */
    private void addFileForUploadThenDelete(SushiFile sushiFile) {
        fileRing.addFile(sushiFile);
        sushiFile.delete();
    }
    
}
