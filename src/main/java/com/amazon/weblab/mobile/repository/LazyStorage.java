package com.amazon.weblab.mobile.repository;

import com.amazon.weblab.mobile.model.SessionInfo;

import java.io.IOException;

import org.json.JSONException;

/**
 * An implementation of FileStorage which uses a lazy
 * JSON parser.
 *  
 * The LazyStorage only parses the embedded non-assignment values and leaves the 
 * assignments as bytes in the memory. The values of an assignment are decoded 
 * only when they are requested.
 */
public class LazyStorage extends FileStorage
{
    /**
     * The parser is kept as a field because the lazy assignments returned by readBackup go on
     * decoding from its buffer after the method returns.
     */
    private LazyParser mParser;

    LazyStorage(final String directory, final String weblabClientIdentifier)
    {
        super(directory, weblabClientIdentifier);
    }

    @Override
    public StorageEntity readBackup() throws IOException
    {
        if (!hasBackup())
        {
            throw new IOException();
        }

        try
        {
            mParser = new LazyParser(mWeblabClientIdentifier);
            mParser.parse(mFile);
            
            SessionInfo sessionInfo = new SessionInfo(mParser.getSessionId(), 
                                                      mParser.getMarketplaceId());
            
            return new StorageEntity(mParser.getAppVersion(), 
                                     sessionInfo,
                                     mParser.getTreatmentAssignments());
        }
        catch (JSONException e)
        {
            // Format errors are rethrown unchecked, so callers that catch only IOException will
            // not handle corrupt files.
            throw new RuntimeException("Stored data is in an unexpected format or it is corrupted", e);
        }
    }

}
