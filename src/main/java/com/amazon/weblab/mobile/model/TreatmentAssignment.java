package com.amazon.weblab.mobile.model;

/**
 * Assignment for a weblab.
 * 
 */
public class TreatmentAssignment implements Cloneable {

    /** Default treatment code */
    public static final String DEFAULT_ALLOCATION_VERSION = "com.amazon.weblab.mobile.version.Default";
    /** Special Code to signify locked Allocation */
    public static final String LOCKED_ALLOCATION_VERSION = "com.amazon.weblab.mobile.version.Locked";

    protected String mTreatment;
    protected String mWeblab;
    protected String mVersion;
    protected Long mDateModified;
    protected boolean mLocked = false;
    private boolean mAllocationChanged;
    protected Long mSuggestedExpiration;
    protected long mKeepInCacheDateInMillis;
    protected boolean mCanTrigger = false;

    /** Constructor for decoupling Treatment Assignment Heirarchy. Inflation will happen with Lazy Load Strings.*/
    public TreatmentAssignment(String weblab) {
        // Only the name is checked here; other fields stay null or default until a subclass
        // supplies them.
        if((weblab == null) || (weblab.isEmpty()))
            throw new IllegalArgumentException("Weblab can't be null nor empty");
        mWeblab = weblab;
    }

    /** Constructs an Allocation, throws exception for invalid inputs.
     * @param weblab weblab Name
     * @param treatment Treatment name
     * @param version Version number
     * @param modificationDate Last modified date
     * @param suggestedExpiration Suggested Calculated Expiration Date
     * @param canTrigger Trigger ability
     * @param keepInCacheInMillis keep in cache date in milliseconds
     */
    public TreatmentAssignment(final String weblab, final String treatment, final String version, final Long modificationDate, final Long suggestedExpiration, final boolean canTrigger, final long keepInCacheInMillis) {

        if((weblab == null) || (weblab.isEmpty()))
            throw new IllegalArgumentException("weblab can't be null nor empty");

        if((treatment == null) || (treatment.isEmpty()))
            throw new IllegalArgumentException("treatment can't be null nor empty");

        if((version == null) || (version.isEmpty()))
            throw new IllegalArgumentException("version can't be null nor empty");

        // Null dates are rejected because equals and other callers dereference them.
        if(modificationDate == null)
            throw new IllegalArgumentException("dateModified can't be null");

        if(suggestedExpiration == null)
            throw new IllegalArgumentException("suggestedExpiration can't be null");

        mSuggestedExpiration = suggestedExpiration;
        mWeblab = weblab;
        mTreatment = treatment;
        mVersion = version;
        mDateModified = modificationDate;
        mCanTrigger = canTrigger;
        mAllocationChanged = false;
        mKeepInCacheDateInMillis = keepInCacheInMillis;
    }

    /**
     * Marks the Allocation as Lock.
     * @param lockValue to set
     */
    public void setLocked(final boolean lockValue){
        mLocked = lockValue;
    }

    /**
     * Marks the {@link TreatmentAssignment} has changed
     */
    public void setAllocationChanged(final boolean isChanged) {
        mAllocationChanged = isChanged;
    }

    /**
     * @return if the {@link TreatmentAssignment} has changed
     */
    public boolean isAllocationChanged() {
        return mAllocationChanged;
    }
    
    /**
     * @return the version string
     */
    public String getVersion() {
        return mVersion;
    }

    /**
     * return the get Treatment Name/ Identifier
     */
    public String getTreatment() {
        return mTreatment;
    }

    /**
    * return Date the Treatment was modified on Server
    */
    public Long getDateModified() {
        return mDateModified;
    }

    /**
     *
     * @return Suggested Expiration Time in Millis for this AllocationString
     */
    public Long getSuggestedExpiration(){
        return mSuggestedExpiration;
    }

    String getVersionToken(){
        return mVersion;
    }

    /**
     * @return locking state
     */
    public boolean isLocked() {
        return mLocked;
    }

    /**
     * @return triggering status
     */
    public boolean canTrigger(){
        return mCanTrigger;
    }

    /**
     * @return Name of the weblab for the Allocation.
     */
    public String getWeblabName(){
        return mWeblab;
    }

    /**
     * Sets the keep in cache Date in Milliseconds
     */
    public void setKeepInCacheDateInMillis(final long keepInCacheDateInMillis){
        mKeepInCacheDateInMillis = keepInCacheDateInMillis;
    }

    /**
     * Gets the keep in cache Date in Milliseconds
     */
    public long getKeepInCacheDateInMillis(){
        return mKeepInCacheDateInMillis;
    }

    @Override
    public Object clone(){
        // Rebuilds through the validating constructor, so cloning an assignment with a null
        // treatment, version or date throws; mAllocationChanged resets to false.
        final TreatmentAssignment assignment = new TreatmentAssignment(mWeblab, mTreatment, mVersion, mDateModified, mSuggestedExpiration, mCanTrigger, mKeepInCacheDateInMillis);
        assignment.mLocked = mLocked;
        return assignment;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (mCanTrigger ? 1231 : 1237);
        result = prime * result
                + ((mDateModified == null) ? 0 : mDateModified.hashCode());
        result = prime * result + (mLocked ? 1231 : 1237);
        result = prime * result
                + ((mTreatment == null) ? 0 : mTreatment.hashCode());
        result = prime * result
                + ((mVersion == null) ? 0 : mVersion.hashCode());
        result = prime * result
                + ((mWeblab == null) ? 0 : mWeblab.hashCode());
        // Contributes only whether the keep-in-cache value is zero, while equals compares the
        // exact value; equal objects still hash the same.
        result = prime * result
                + ((mKeepInCacheDateInMillis != 0) ? 1472: 4721);
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof TreatmentAssignment) {
            final TreatmentAssignment that = (TreatmentAssignment) obj;
            // Compares neither suggested expiration nor the changed flag, and hashCode leaves them
            // out too.
            return that.mCanTrigger == this.mCanTrigger
                    && that.mDateModified.equals(this.mDateModified)
                    && that.mLocked == this.mLocked
                    && that.mTreatment.equals(this.mTreatment)
                    && that.mVersion.equals(this.mVersion)
                    && that.mWeblab.equals(this.mWeblab)
                    && that.mKeepInCacheDateInMillis == this.mKeepInCacheDateInMillis;
        }
        // Non-assignment objects fall through to identity equality, which is always false here.
        return super.equals(obj);
    }
}
