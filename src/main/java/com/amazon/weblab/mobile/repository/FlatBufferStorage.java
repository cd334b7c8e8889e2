/*
 * Writes a StorageEntity to disk as a FlatBuffers binary file and reads it back. writeBackup
 * builds the strings and each Assignment table, then the vector and the root Assignments table,
 * writes the bytes to a temporary file and renames it onto mFile. readBackup checks hasBackup,
 * loads the whole file into a heap buffer, and rebuilds the entity with one
 * FlatBufferTreatmentAssignment per stored Assignment. The directory, backup file and client
 * identifier fields come from FileStorage.
 */
package com.amazon.weblab.mobile.repository;

import com.amazon.weblab.mobile.model.FlatBufferTreatmentAssignment;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;
import com.amazon.weblab.mobile.model.flatbuffer.Assignment;
import com.amazon.weblab.mobile.model.flatbuffer.Assignments;
import com.google.flatbuffers.FlatBufferBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

/**
 * An implementation of FileStorage which uses Flat Buffers
 * to store/load assignments to/from disk.
 */
public class FlatBufferStorage extends FileStorage
{
    /**
     * @param directory Where the assignment file should be written to.
     *          Directory must exist and must be writable.
     * @param weblabClientIdentifier a String which uniquely identifies the weblab account/cluster
     */
    public FlatBufferStorage(final String directory, final String weblabClientIdentifier)
    {
		super(directory, weblabClientIdentifier);
    }
    
	/**
     * @inheritDoc
     * @throws IOException if exchange file cannot be backed up or an I/O error occurs.
     */
    @Override
    public void writeBackup(final StorageEntity data) throws IOException, RuntimeException
    {
    	if (data == null)
    	{
    		throw new IllegalArgumentException("data can't be null");
    	}
    	
    	// Starts with capacity 0; the builder grows its buffer as data is added.
    	FlatBufferBuilder builder = new FlatBufferBuilder(0);
    	
    	Map<String, TreatmentAssignment> treatments = data.getTreatments();
    	// One slot per map entry; i is the next slot to fill as the loop goes.
    	int[] treatmentOffsets = new int[treatments.size()];
    	int i = 0;
    	for (Map.Entry<String, TreatmentAssignment> entry : data.getTreatments().entrySet())
    	{
    		TreatmentAssignment treatment = entry.getValue();
    		// Strings must be created before startAssignment, because FlatBuffers does not allow
    		// building another object while a table is open.
    		int offsetName = builder.createString(treatment.getWeblabName());
    		int offsetVersion = builder.createString(treatment.getVersion());
    		int offsetTreatment = builder.createString(treatment.getTreatment());
    			
    		Assignment.startAssignment(builder);
    		Assignment.addName(builder, offsetName);
    		Assignment.addVersion(builder, offsetVersion);
    		Assignment.addTreatment(builder, offsetTreatment);
    		// The getKeepInCacheDateInMillis value is stored as is, without conversion.
    		Assignment.addCacheInsertionSecs(builder, treatment.getKeepInCacheDateInMillis());
    		Assignment.addCanTrigger(builder, treatment.canTrigger());
    		// Always stored as true, whatever the assignment holds.
    		Assignment.addSampleTrigger(builder, true);
    		Assignment.addIsLocked(builder, treatment.isLocked());

    		// endAssignment closes the table and returns its offset, which is kept for the vector.
    		treatmentOffsets[i] = Assignment.endAssignment(builder);
    		i++;
    	}
    	
    	// Created after all Assignment tables and before createAssignments, because that call
    	// opens the root table.
    	int  appVersion = builder.createString(data.getApplicationVersion());
		int  sessionId = builder.createString(data.getSessionInfo().getSessionId());
    	int  merchantId = builder.createString(data.getSessionInfo().getMarketplaceId());
    	// The vector keeps the map's iteration order, so the order on disk is not meaningful.
    	int treatmentOffsetsVector = Assignments.createTreatmentAssignmentsVector(builder,treatmentOffsets);
    		
    	int assignmentsCollection= Assignments.createAssignments(builder, appVersion,
    			sessionId, merchantId, treatmentOffsetsVector);
    	// finish records the root table, and dataBuffer then covers only the finished bytes.
    	builder.finish(assignmentsCollection);
        ByteBuffer newByteBuffer = builder.dataBuffer();
        
        // Temporary name is the backup file name followed by the current millis and ".tmp", so the
        // existing backup is untouched until the rename.
        final File tmp = new File(mDirectory, mFile.getName() + System.currentTimeMillis() + ".tmp");

    	try(FileChannel fc = new FileOutputStream(tmp).getChannel())
    	{
    		fc.write(newByteBuffer);
    		// If renameTo returns false an IOException is thrown and mFile keeps its previous
    		// content.
    		if (!tmp.renameTo(mFile))
    		{
    			throw new IOException("Cannot rename the temporary file to backup file.");
    		}
    	}	
    }

    /**
     * @inheritDoc
     * @throws IOException if backup file cannot be read or an I/O error occurs.
     */
    @Override
    public StorageEntity readBackup() throws IOException, RuntimeException
    {
    	if (!hasBackup())
    	{
    		// A missing backup throws an IOException with no message.
    		throw new IOException();
    	}

        try
        {
        	// The FlatBuffers accessors throw IndexOutOfBoundsException on truncated or malformed
        	// bytes; this is turned into an IOException for callers.
        	return loadStorageEntityFromFlatBuffers();
        }
        catch (IndexOutOfBoundsException e)
        {
        	// the buffer is truncated or malformed
        	throw new IOException("Error while reading data in flatbuffer format");
        }
    }
    
    
    private StorageEntity loadStorageEntityFromFlatBuffers() throws IOException
    {
    	// Opened read-only; both the channel and the file are closed in finally.
    	RandomAccessFile file = new RandomAccessFile(mFile, "r");
    	FileChannel channel = null;
    	try
    	{
    		channel = file.getChannel();
    		ByteBuffer bb = ByteBuffer.allocate((int) channel.size());
    		// The flip that follows sets the limit to the bytes read and the position to 0, so the
    		// root table is looked up from the start of the buffer.
    		channel.read(bb);
    		((Buffer) bb).flip();

    		Assignments assignments = Assignments.getRootAsAssignments(bb);

    		Map<String, TreatmentAssignment> treatmentAssignments = new HashMap<String, TreatmentAssignment>();

    		for (int i=0; i<assignments.treatmentAssignmentsLength(); i++)
    		{
    			Assignment assignment = assignments.treatmentAssignments(i);
    			// Keyed by stored name; if two assignments share a name, the one at the higher
    			// index wins.
    			treatmentAssignments.put(assignment.name(), new FlatBufferTreatmentAssignment(assignment));
    		}
    		SessionInfo sessionInfo = new SessionInfo(assignments.sessionId(), assignments.marketplaceId());
    		return new StorageEntity(assignments.appVersion(), sessionInfo, treatmentAssignments);
    	}
    	finally
    	{
    		if (channel != null)
    		{
    			channel.close();
    		}
    		file.close();
    	}
    }
}
