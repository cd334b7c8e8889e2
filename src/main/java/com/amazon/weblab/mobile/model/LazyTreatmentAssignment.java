/*
 * Reads each assignment value from the inflator on first access and caches it in the field
 * inherited from TreatmentAssignment, keyed by the weblab name and a LazyJSONKeys constant. Each
 * getter has its own flag, set in a finally block, so a JSONException is logged once. Later calls
 * then return the inherited default (false, null or 0) without parsing again.
 */
package com.amazon.weblab.mobile.model;

import android.util.Log;

import com.amazon.weblab.mobile.repository.LazyJSONKeys;
import com.amazon.weblab.mobile.repository.LazyParser;

import org.json.JSONException;

/**
 * Lazy loading of AllocationStrings inherits for Treatement Assignment.
 *
 */
public class LazyTreatmentAssignment extends TreatmentAssignment {

    /**
     * One flag per getter. True means the cached field is settled for this object, whether the
     * read succeeded or not.
     */
    boolean mLockedInflated = false, mCanTriggerInflated = false, mVersionInflated = false, mTreatmentInflated =  false, mDateModifiedInflated = false, mSuggestedExpirationInflated = false, mKeepInCacheInflated = false;

    private LazyParser.Inflator mInflator;

    /**
     * LazyTreatmentAssignment constructor.
     * @param weblab - weblab name
     * @param inflator - Inflater to get the actual value
     */
    public LazyTreatmentAssignment(final String weblab, final LazyParser.Inflator inflator) {
        // The superclass constructor throws IllegalArgumentException for a null or empty weblab,
        // and the other fields stay at their defaults until inflated.
        super(weblab);
        mInflator = inflator;
    }

    @Override
    public boolean canTrigger(){

        // The if has no braces, so the whole try statement is its body.
        if(!mCanTriggerInflated)
            try {
                mCanTrigger = mInflator.getBool(mWeblab, LazyJSONKeys.CAN_TRIGGER);
            } catch(JSONException ex) {
                Log.e("MWAC", "canTrigger Exception", ex);
            }
            finally {
                // Set even when the read throws, including unchecked exceptions that propagate, so
                // the next call returns the cached default instead of retrying.
                mCanTriggerInflated = true;
            }
        return mCanTrigger;
    }

    @Override
    public String getVersion(){
        if(!mVersionInflated)
            try{
                mVersion = mInflator.getString(mWeblab, LazyJSONKeys.VERSION);
            } catch(JSONException ex){
                Log.e("MWAC", "getVersion Exception", ex);
            }
            finally{
                mVersionInflated = true;
            }
        return mVersion;
    }

    @Override
    public boolean isLocked(){
        if(!mLockedInflated)
            try{
                mLocked = mInflator.getBool(mWeblab, LazyJSONKeys.IS_LOCKED);
            } catch(JSONException ex){
                Log.e("MWAC", "isLocked Exception", ex);
            }
            finally {
                mLockedInflated = true;
            }
        return mLocked;
    }

    @Override
    public String getTreatment(){
        if(!mTreatmentInflated)
            try{
                mTreatment = mInflator.getString(mWeblab, LazyJSONKeys.TREATMENT);
            } catch(JSONException ex){
                Log.e("MWAC", "getTreatment Exception", ex);
            }
            finally{
                mTreatmentInflated = true;
            }
        return mTreatment;
    }

    @Override
    public Long getDateModified(){
        if(!mDateModifiedInflated)
            try{
                mDateModified = mInflator.getLong(mWeblab, LazyJSONKeys.DATE_MODIFIED);
            }catch(JSONException ex){
                Log.e("MWAC", "getDateModified Exception", ex);
            }
            finally {
                mDateModifiedInflated = true;
            }
        // Returns null if the read failed, since mDateModified is a Long that was never assigned.
        return mDateModified;
    }

    @Override
    public Long getSuggestedExpiration(){
        if(!mSuggestedExpirationInflated)
            try{
                mSuggestedExpiration = mInflator.getLong(mWeblab, LazyJSONKeys.SUGGESTED_EXPIRATION);
            }catch(JSONException ex){
                Log.e("MWAC", "getSuggestedExpiration Exception", ex);
            }
            finally{
                mSuggestedExpirationInflated = true;
            }
        return mSuggestedExpiration;
    }

    @Override
    public long getKeepInCacheDateInMillis() {
        if(!mKeepInCacheInflated)
            try{
                mKeepInCacheDateInMillis = mInflator.getLong(mWeblab, LazyJSONKeys.KEEP_IN_CACHE);
            }catch(JSONException ex){
                Log.e("MWAC", "getKeepInCacheDateInMillis Exception", ex);
            }
            finally{
                mKeepInCacheInflated = true;
            }
        // Returns 0 if the read failed, the default of the primitive field.
        return mKeepInCacheDateInMillis;
    }
}
