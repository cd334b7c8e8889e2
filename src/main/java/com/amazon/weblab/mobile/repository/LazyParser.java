package com.amazon.weblab.mobile.repository;

import com.amazon.weblab.mobile.model.LazyTreatmentAssignment;
import com.amazon.weblab.mobile.model.TreatmentAssignment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * The lazy JSON parser which is useful when heavy JSON decoding is needed.
 * In this parser, the exact values of the JSON properties are decoded 
 * only when the user queries the assignment, so the decoding is done 
 * only when it is needed.
 * 
 * The parser builds indexes of the JSON segments in order to not needing to 
 * look for markers in the file. The indexes are built during parsing. 
 * Lazy design pattern is used in LazyTreatmentAssignment. 
 */
public class LazyParser
{
    /**
     * These fields are set by parse; they stay null until parse has completed successfully.
     */
    private String                          mAppVersion;
    private String                          mSessionId;
    private String                          mMarketplaceId;
    private String                          mWeblabClientIdentifier;

    /**
     * The whole file is held as raw bytes; node indexes point into this array, so it must outlive
     * every LazyTreatmentAssignment.
     */
    private byte[]                          mMemoryCache;
    private Map<String, int[]>              mNodeIndexes;
    private Inflator                        mInflator;

    private BytesUtils                      mUtils;

    private Map<String, TreatmentAssignment> mTreatmentAssignments;

    LazyParser(final String weblabClientIdentifier)
    {
        mWeblabClientIdentifier = weblabClientIdentifier;
        mInflator = new Inflator();
        mTreatmentAssignments = new HashMap<String, TreatmentAssignment>();
        mUtils = new BytesUtils();
    }

    public String getAppVersion()
    {
        return mAppVersion;
    }

    public String getSessionId()
    {
        return mSessionId;
    }

    public String getMarketplaceId()
    {
        return mMarketplaceId;
    }

    public Map<String, TreatmentAssignment> getTreatmentAssignments()
    {
        return mTreatmentAssignments;
    }

    /**
     * Order matters: the identifiers and indexes must exist before assignments are created,
     * because the Inflator resolves values through mNodeIndexes.
     */
    public void parse(File file) throws IOException, JSONException
    {
        readFileBytes(file);
        parseEmbeddedIdentifiers();
        buildIndex(0);

        for (Map.Entry<String, int[]> entry : mNodeIndexes.entrySet())
        {
            TreatmentAssignment t = new LazyTreatmentAssignment(entry.getKey(), mInflator);
            mTreatmentAssignments.put(entry.getKey(), t);
        }
    }

    private void readFileBytes(File file) throws IOException
    {
        FileInputStream fis = null;
        try
        {
            // A single read call may return fewer bytes than the file length, leaving the rest of
            // the array zero.
            mMemoryCache = new byte[(int) file.length()];
            fis = new FileInputStream(file);
            fis.read(mMemoryCache);
        }
        finally
        {
            if (fis != null)
            {
                fis.close();
            }
        }
    }

    /**
     * Parses the app_version, session_id, and marketplace_id separately from the treatment assignments.
     * @throws JSONException if any property was not found
     */
    private void parseEmbeddedIdentifiers() throws JSONException
    {
        // The identifiers are searched from byte 0 across the whole file, so an identical key
        // inside an assignment node could match first.
        mAppVersion = mUtils.getStringValue(mMemoryCache, LazyJSONKeys.APP_VERSION, 0);
        if (mAppVersion == null)
        {
            throw new JSONException("app_version not found");
        }

        mSessionId = mUtils.getStringValue(mMemoryCache, LazyJSONKeys.SESSION_ID, 0);
        if (mSessionId == null)
        {
            throw new JSONException("session_id not found");
        }

        mMarketplaceId = mUtils.getStringValue(mMemoryCache, LazyJSONKeys.MARKETPLACE_ID, 0);
        if (mMarketplaceId == null)
        {
            throw new JSONException("marketplace_id not found");
        }
    }

    private void buildIndex(final int startPosition) throws JSONException
    {
        mNodeIndexes = new HashMap<String, int[]>();

        int assignmentKeyPosition = mUtils.findEndPositionOfString(mMemoryCache, 
                LazyJSONKeys.TREATMENT_ASSIGNMENTS, startPosition);
        if (assignmentKeyPosition == -1)
        {
            throw new JSONException("Cannot find treatment_assignments key");
        }

        int leftBracketPosition = mUtils.findNextDelimiter(mMemoryCache, LazyJSONKeys.LEFT_BRACKET, 
                assignmentKeyPosition);
        if (leftBracketPosition == -1)
        {
            throw new JSONException("Cannot find left bracket '[' for the treatment assignment array");
        }
        int treatmentAssignmentArrayLB = leftBracketPosition + 1;

        // The first ']' after the opening bracket is taken as the end of the array, so a ']'
        // inside a string value would cut the array short.
        int treatmentAssignmentArrayRB = mUtils.findNextDelimiter(mMemoryCache, LazyJSONKeys.RIGHT_BRACKET, 
                treatmentAssignmentArrayLB);
        if (treatmentAssignmentArrayRB == -1)
        {
            throw new JSONException("Cannot find right bracket ']' for the treatment assignment array");
        }

        // each iteration moves lastRB to the closing curly bracket of the indexed node
        for (int lastRB = treatmentAssignmentArrayLB;
                lastRB < treatmentAssignmentArrayRB;)
        {
            int lastLC = mUtils.findNextDelimiter(mMemoryCache, LazyJSONKeys.LEFT_CURLY_BRACKET, lastRB);
            if (lastLC == -1)
            {
                break; // no more node
            }

            // The start index points just past '{', so every value lookup stays within this node.
            lastLC++; // move to next char

            int[] range = mUtils.getRangeOfStringValue(mMemoryCache, LazyJSONKeys.WEBLAB, lastLC);
            if (range == null)
            {
                throw new JSONException("Weblab must have a name");
            }
            String name = mUtils.getStringFromRange(mMemoryCache, range);

            // The node end is the first '}' after the weblab value, so a '}' inside a later string
            // value shortens the range. A -1 result means the node is not closed.
            lastRB = mUtils.findNextDelimiter(mMemoryCache, LazyJSONKeys.RIGHT_CURLY_BRACKET, range[1]);
            if (lastRB == -1)
            {
                throw new JSONException("Cannot find right curly bracket '}' for weblab " + name);
            }

            // Each index pair is [first byte after '{', position of '}']. A repeated weblab name
            // overwrites the earlier range.
            mNodeIndexes.put(name, new int[]{ lastLC, lastRB });
        }
    }

    /**
     * The Inflator class used by LazyTreatmentAssignment for 
     * lazy evaluating the values of assignments.
     */
    public class Inflator
    {
        public String getWeblabClientIdentifier()
        {
            return mWeblabClientIdentifier;
        }

        /**
         * Unlike getBool and getLong, an unknown weblab yields null here instead of an exception.
         */
        public String getString(final String weblabName, final byte[] key) throws JSONException
        {
            if (!mNodeIndexes.containsKey(weblabName))
            {
                // unknown weblab
                return null;
            }

            int[] range = mNodeIndexes.get(weblabName);
            String value = mUtils.getStringValue(mMemoryCache, key, range[0], range[1]);
            return value;
        }
        
        public boolean getBool(final String weblabName, final byte[] key) throws JSONException
        {
            if (!mNodeIndexes.containsKey(weblabName))
            {
                throw new JSONException("Property not found");
            }
            
            int[] range = mNodeIndexes.get(weblabName);
            // The key search stays within the node, up to its closing bracket.
            return mUtils.getBooleanValue(mMemoryCache, key, range[0], range[1]);
        }
        
        public long getLong(final String weblabName, final byte[] key) throws JSONException
        {
            if (!mNodeIndexes.containsKey(weblabName))
            {
                throw new JSONException("Property not found");
            }
            
            int[] range = mNodeIndexes.get(weblabName);
            return mUtils.getLongValue(mMemoryCache, key, range[0], range[1]);
        }
    }
}
