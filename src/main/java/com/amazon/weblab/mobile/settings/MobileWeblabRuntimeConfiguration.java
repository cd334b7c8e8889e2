/*
 * Holds the runtime settings for a client: cache time-to-live, cache policy, network retry count,
 * parallelism limit, service endpoint, storage directory, repository type and two start-up flags.
 * The public constructor fills every setting from the defaults and takes only the directory. The
 * copy constructor duplicates another instance. Both go through the private constructor, which
 * assigns the fields directly and validates only the directory. After construction, setters change
 * single values, several of them rejecting null or out-of-range input. Getters serve the two
 * configuration interfaces, and equals and hashCode compare configurations by value.
 */
package com.amazon.weblab.mobile.settings;

import com.amazon.weblab.mobile.repository.RepositoryType;

import java.io.File;
import java.util.concurrent.TimeUnit;

public final class MobileWeblabRuntimeConfiguration implements IMobileWeblabRuntimeConfiguration, ICacheConfiguration {
    // 24 hours
    private static final Interval DEFAULT_TTL = new Interval(24L*60L, TimeUnit.MINUTES);
    private static final MobileWeblabCachePolicyType DEFAULT_CACHE_POLICY = MobileWeblabCachePolicyType.AUTO;
    /**
     * One retry by default; setNetworkRetries accepts values from 0 to MAX_NUMBER_OF_RETRIES
     * inclusive.
     */
    private static final int DEFAULT_RETRIES = 1;
    /**
     * The default of 4 lies inside the 1 to MAX_NUMBER_OF_THREADS range that
     * setMaxDegreeOfParallelism enforces.
     */
    private static final int DEFAULT_MAX_THREADS = 4;
    private static final int MAX_NUMBER_OF_THREADS = 10;
    private static final int MAX_NUMBER_OF_RETRIES = 10;
    private static final MobileWeblabServiceEndpoint DEFAULT_ENDPOINT = MobileWeblabServiceEndpoint.PROD;
    /**
     * By default, clean-up at init is off and update at init is on.
     */
    private static final boolean DEFAULT_CLEAN_UP_AT_INIT = false;
    private static final boolean DEFAULT_UPDATE_AT_INIT = true;
    private static final RepositoryType DEFAULT_REPOSITORY_TYPE = RepositoryType.FILE;
    /**
     * mTtl, mUpdatePolicy and mEndpoint stay non-null, because they come from the defaults, from
     * another instance, or from setters that reject null. mDirectory holds a validated path once
     * construction succeeds.
     */
    private Interval mTtl;
    private int mRetries;
    private int mMaxDegree;
    private MobileWeblabCachePolicyType mUpdatePolicy;
    private String mDirectory;
    private MobileWeblabServiceEndpoint mEndpoint;
    private boolean mCleanUpAtInit;
    private boolean mUpdateAtInit;
    private RepositoryType mRepositoryType;

    
    /**
     * Only the directory is supplied by the caller. It must already exist as a readable and
     * writable directory, or IllegalArgumentException is thrown.
     */
    public MobileWeblabRuntimeConfiguration(final String directory) {
        this(DEFAULT_TTL, DEFAULT_RETRIES, DEFAULT_MAX_THREADS, DEFAULT_CACHE_POLICY,
                DEFAULT_ENDPOINT, DEFAULT_CLEAN_UP_AT_INIT, DEFAULT_UPDATE_AT_INIT, DEFAULT_REPOSITORY_TYPE, directory);
    }
    
    /**
     * Assigns every value except the directory as given. The directory goes through setDirectory,
     * so a failed check aborts construction.
     */
    private MobileWeblabRuntimeConfiguration( //NOPMD constructor exceeds the recommend parameters for a constructor
            final Interval ttl,
            final int networkRetries, 
            final int maxDegreeOfParallelism, 
            final MobileWeblabCachePolicyType updatePolicy,
            final MobileWeblabServiceEndpoint endpoint,
            final boolean cleanUpAtInit,
            final boolean updateAtInit,
            final RepositoryType repositoryType,
            final String directory) {
        this.mTtl = ttl;
        this.mRetries = networkRetries;
        this.mMaxDegree = maxDegreeOfParallelism;
        this.mUpdatePolicy = updatePolicy;
        this.mEndpoint = endpoint;
        this.mCleanUpAtInit = cleanUpAtInit;
        this.mUpdateAtInit = updateAtInit;
        this.mRepositoryType = repositoryType;
        // Runs after all other fields are set; if it throws, the constructor throws and no
        // instance is returned.
        setDirectory(directory);
    }
    
    /**
     * Clone configuration.
     * @param config configuration to be cloned.
     */
    public MobileWeblabRuntimeConfiguration(final MobileWeblabRuntimeConfiguration config) {
        // Re-validates config.mDirectory against the file system. Cloning therefore throws
        // IllegalArgumentException if that directory has since been removed or has lost read or
        // write access.
        this(config.mTtl, config.mRetries, config.mMaxDegree, config.mUpdatePolicy, config.mEndpoint, config.mCleanUpAtInit, 
                config.mUpdateAtInit, config.getRepositoryType(), config.mDirectory);
    }

    
    /**
     * Set the cache policy.
     * @param updatePolicy cache policy.
     * @throws IllegalArgumentException
     */
    public void setCachePolicy(final MobileWeblabCachePolicyType updatePolicy) throws IllegalArgumentException {
        if (updatePolicy == null) {
            throw new IllegalArgumentException("updatePolicy can't be null");
        }
        this.mUpdatePolicy = updatePolicy;
    }

    
    /**
     * Set the TTL for the WL data.
     * @param ttl
     * @throws IllegalArgumentException
     */
    public void setTtl(final Interval ttl) throws IllegalArgumentException {
        if (ttl == null) {
            throw new IllegalArgumentException("ttl can't be null");
        }
        mTtl = ttl;
    }

    
    /**
     * Set the number of network retries if API call fails.
     * @param networkRetries Network retries.
     * @throws IllegalArgumentException
     */
    public void setNetworkRetries(final int networkRetries) throws IllegalArgumentException {
        // Accepts 0 through 10 inclusive, so 0 is stored and 11 throws.
        if (networkRetries < 0) {
            throw new IllegalArgumentException("networkRetries must be greater than or equal to 0");
        }
        if (networkRetries > MAX_NUMBER_OF_RETRIES) {
            throw new IllegalArgumentException("networkRetries can't be greater than 10");
        }
        mRetries = networkRetries;
    }

    
    /**
     * Set maximal degree of parallelism for the API.
     * @param max Range 1 to MAX_NUMBER_OF_THREADS.
     * @throws IllegalArgumentException
     */
    public void setMaxDegreeOfParallelism(final int max) throws IllegalArgumentException {
        // The upper bound is checked first. Both 0 and 11 throw, and only values from 1 to 10 are
        // stored.
        if (max > MAX_NUMBER_OF_THREADS) {
            throw new IllegalArgumentException("max degree can't be greater than 10");
        }

        if (max < 1) {
            throw new IllegalArgumentException("max must be greater than 0");
        }

        mMaxDegree = max;
    }

    /**
     * Set the directory where the data will be stored.
     * @param directory directory.
     * @throws IllegalArgumentException
     */
    public void setDirectory(final String directory) throws IllegalArgumentException {
        // Checks run in this order: null or empty, existence, directory type, then read and write
        // permission. The first failing check throws, and mDirectory keeps its previous value. For
        // example, a path to a regular file fails with "is not a directory".
        if (directory == null || directory.isEmpty()) {
            throw new IllegalArgumentException("directory cannot be null or empty");
        }
        final File file = new File(directory);
        if (!file.exists()) {
            throw new IllegalArgumentException(directory + " doesn't exist");
        }
        if (!file.isDirectory()) {
            throw new IllegalArgumentException(directory + " is not a directory");
        }
        if (!file.canRead() || !file.canWrite()) {
            throw new IllegalArgumentException("Application needs read and write access to " + directory);
        }
        mDirectory = directory;
    }


    /**
     * Set the mobile WL endpoint, keeping PROD as the default endpoint.
     * @param endpoint the mobile WL service endpoint.
     * @throws IllegalArgumentException The endpoint cannot be null.
     */
    public void setEndpoint(final MobileWeblabServiceEndpoint endpoint) {
        if (endpoint == null) { 
            throw new IllegalArgumentException("endpoint cannot be null."); 
        }
        this.mEndpoint = endpoint;
    }
    
    
    /**
     * Set CleanUpAtInit enabled/disabled. Default disabled.
     * @param cleanUpAtInit
     */
    public void setCleanUpAtInitEnabled(final boolean cleanUpAtInit) {
        this.mCleanUpAtInit = cleanUpAtInit;
    }
    
    
    /**
     * Set UpdateAtInit enabled/disabled. Default enabled.
     * @param updateAtInit
     */
    public void setUpdateAtInitEnabled(final boolean updateAtInit) {
        this.mUpdateAtInit = updateAtInit;
    }
    
    
    @Override
    public MobileWeblabCachePolicyType getCachePolicy() {
        return mUpdatePolicy;
    }
    
    
    @Override
    public Interval getTtl() {
        return mTtl;
    }
    
    
    @Override
    public int getNetworkRetries() {
        return mRetries;
    }

    
    @Override
    public int getMaxDegreeOfParallelism() {
        return mMaxDegree;
    }

    
    @Override
    public String getDirectory() {
        return mDirectory;
    }


    @Override
    public MobileWeblabServiceEndpoint getEndpoint() {
        return this.mEndpoint;
    }
    
    
    @Override
    public boolean isCleanUpAtInitEnabled() {
        return this.mCleanUpAtInit;
    }
    
    
    @Override
    public boolean isUpdateAtInitEnabled() {
        return this.mUpdateAtInit;
    }


    @Override
    public int hashCode() {
        // Starts at 1 and folds in each field with multiplier 31. Booleans contribute 1231 for
        // true and 1237 for false, the same values Boolean.hashCode uses. mRepositoryType is not
        // included; equal configurations still get equal hashes, since equals checks every field
        // hashed here.
        final int prime = 31;
        int result = 1;
        result = prime * result + (mCleanUpAtInit ? 1231 : 1237);
        result = prime * result + ((mDirectory == null) ? 0 : mDirectory.hashCode());
        result = prime * result + ((mEndpoint == null) ? 0 : mEndpoint.hashCode());
        result = prime * result + mMaxDegree;
        result = prime * result + mRetries;
        result = prime * result + ((mTtl == null) ? 0 : mTtl.hashCode());
        result = prime * result + (mUpdateAtInit ? 1231 : 1237);
        result = prime * result + ((mUpdatePolicy == null) ? 0 : mUpdatePolicy.hashCode());
        return result;
    }


    @Override
    public boolean equals(final Object obj) {
        // instanceof is false for null, so equals(null) returns false without reaching the casts
        // below.
        if (!(obj instanceof MobileWeblabRuntimeConfiguration)) {
            return false;
        }
        final MobileWeblabRuntimeConfiguration runtimeConfig = (MobileWeblabRuntimeConfiguration) obj;
        
        // Dereferences the other instance's fields. mDirectory, mEndpoint, mTtl and mUpdatePolicy
        // are non-null through the constructors and setters. mRepositoryType can be set to null,
        // so it is compared with ==.
        return runtimeConfig.mDirectory.equals(mDirectory)
               && runtimeConfig.mEndpoint.equals(mEndpoint)
               && runtimeConfig.mMaxDegree == mMaxDegree
               && runtimeConfig.mRetries == mRetries
               && runtimeConfig.mTtl.equals(mTtl)
               && runtimeConfig.mUpdatePolicy.equals(mUpdatePolicy)
               && runtimeConfig.mCleanUpAtInit == mCleanUpAtInit
               && runtimeConfig.mUpdateAtInit == mUpdateAtInit
               && runtimeConfig.mRepositoryType == mRepositoryType;
    }


    @Override
    public RepositoryType getRepositoryType() {
        return mRepositoryType;
    }


    @Override
    public void setRepositoryType(final RepositoryType repositoryType) {
        // Unlike most other setters, this one stores any value, including null.
        mRepositoryType = repositoryType;
    }
}
