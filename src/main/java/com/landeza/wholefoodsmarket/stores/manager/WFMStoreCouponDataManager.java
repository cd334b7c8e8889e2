/*
 * Loads a profile's store coupons from the local ORMLite database, and refreshes them from the
 * offers web service when the cached copy is over an hour old or, for getOnSaleCouponsListDB, when
 * nothing usable is stored. A successful response is parsed into WFMCouponList and WFMCouponItem
 * objects, copied into WFMStoreCouponDO records and saved in one batch that replaces the profile's
 * earlier records. The saved list is then read back from the database and sent as a local
 * broadcast. Callers get the stored list at once and the fresh one later through that broadcast. A
 * failed request, or an exception while handling the response, sends the error intent instead.
 */
package com.landeza.wholefoodsmarket.stores.manager;

import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.database.WFMDbHelper;
import com.landeza.wholefoodsmarket.core.database.WFMStoreCouponDO;
import com.landeza.wholefoodsmarket.core.database.WFMStoreCouponItemsDO;
import com.landeza.wholefoodsmarket.core.manager.CacheHelper;
import com.landeza.wholefoodsmarket.core.network.ResponseListener;
import com.landeza.wholefoodsmarket.core.network.WFMAPIManager;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMCouponItem;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMCouponList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class WFMStoreCouponDataManager {
	public static final String TAG = WFMStoreCouponDataManager.class.getSimpleName();
	/**
	 * Action of the broadcast sent when the request fails or its response can't be handled; it
	 * carries no extras.
	 */
	public static final String STORE_COUPON_ERROR_INTENT = "com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_COUPONS_ERROR";
	public static final String STORE_COUPON_INTENT = "com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_COUPONS_READY";
	public static final String STORE_NO_COUPON_INTENT = "com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_COUPONS_NOT_READY";

	/**
	 * Action of the ready broadcast; its extras sit under the WFM_COUPON_PID, WFM_COUPON_DETAILS
	 * and WFM_COUPON_REDEEMED keys.
	 */
	public static final String WFM_COUPON_ITEMS_LIST = "onsalecouponslist";
	public static final String WFM_COUPON_REDEEMED = "wfmcouponredeemed";
	public static final String WFM_COUPON_PID = "wfmprofileid";
	public static final String WFM_COUPON_NOS = "wfmcouponnos";
	public static final String WFM_COUPON_DETAILS = "wfmcoupondetails";
	/**
	 * Column queried to find a profile's stored record, both when reading coupons and when
	 * replacing them.
	 */
	private static final String PROFILE_ID_FIELD = "pid";
	private static final String COUPONS = "coupons";
	private static final String OFFERS_URL = "/offers";

	/**
	 * Set to true by getOnSaleCouponsListDB and never cleared in this class; until then a
	 * successful refresh still saves coupons but sends no ready broadcast.
	 */
	private boolean isStoreCouponFragmentIntent = false;
    private LocalBroadcastManager mLocBroadcastMgr;
	private CacheHelper mCacheHelper;
    Context mContext;
    /**
     * Set while parsing when any coupon is redeemed, and reset after the ready broadcast.
     */
    boolean someCouponsRedeemed = false;
    
    /**
     * Each instance gets its own CacheHelper, so cache timers are tracked per manager instance.
     */
    public WFMStoreCouponDataManager(Context applicationContext) {
    	mContext = applicationContext;
        mLocBroadcastMgr = LocalBroadcastManager.getInstance(applicationContext);
        mCacheHelper = new CacheHelper();
    }

	/***
	 * Lets the receiver know coupons are not ready/available.
	 */
	final void broadCastStoreCouponError() {
		Intent broadCastIntent = new Intent(STORE_COUPON_ERROR_INTENT);
		mLocBroadcastMgr.sendBroadcast(broadCastIntent);
	}

	/***
	 * Broadcast coupon details now.
	 *
	 * @param profileId profile id the coupons belong to
	 * @param isRedeemed whether some coupons were redeemed
	 */
	final void broadCastStoreCouponReady(final String profileId, final boolean isRedeemed)  {

        // The payload is read back from the database rather than taken from the parsed response,
        // so receivers get exactly what was saved, sorted as getWFMCouponsFromWFMStoreCouponDO
        // sorts it. A SQLException is swallowed, so in that case no broadcast of any kind is sent.
        try {
	        WFMPreferencesUtils.getInstance(mContext);
	        // Null when the profile has no stored record or more than one.
	        WFMCouponList wfmCouponList = readAllStoreCouponsFromDB(profileId);
	    	if ( isStoreCouponFragmentIntent ) {
	    			Intent coupnIntent = new Intent(WFM_COUPON_ITEMS_LIST);
	    			coupnIntent.putExtra(WFM_COUPON_PID, profileId);
	    			coupnIntent.putExtra(WFM_COUPON_DETAILS, wfmCouponList);
	    			coupnIntent.putExtra(WFM_COUPON_REDEEMED, isRedeemed);
	    			mLocBroadcastMgr.sendBroadcast(coupnIntent);
	    	}
        } catch (SQLException e) {

        }
	}

	/**
	 * Turns a numeric month into its full name in the default locale, e.g. "03" becomes "March";
	 * text that can't be parsed is returned unchanged.
	 */
	private String formatMonth(final String strStartMonth) {
		SimpleDateFormat inFormat = new SimpleDateFormat("MM");
		SimpleDateFormat outFormat = new SimpleDateFormat("MMMM");

		String month = strStartMonth;

		try {
			month = outFormat.format(inFormat.parse(strStartMonth));
		} catch (ParseException e) {

		}
		return month;
	}

    /***
     * Get coupon date for different scenarios.
     *
     * @param strStartDate start date as yyyy-MM-dd
     * @param strEndDate end date as yyyy-MM-dd
     * @return the formatted date text
     */
    final String getDateForCoupon(String strStartDate, String strEndDate) {
        // Both dates must split into at least three parts on "-"; fewer throws
        // ArrayIndexOutOfBoundsException, and no other validation is done.
        String[] arrStartDate = strStartDate.split("-");   //yyyy-MM-dd
        String[] arrEndDate = strEndDate.split("-");
        StringBuilder strDate = new StringBuilder();

        // Same day: the output has the pattern "MMMM dd, yyyy", with the day kept exactly as
        // given, so a leading zero stays.
        if (arrStartDate[0].equals(arrEndDate[0]) &&
                arrStartDate[1].equals(arrEndDate[1]) &&
                arrStartDate[2].equals(arrEndDate[2])) {
            strDate.append(formatMonth(arrStartDate[1]))
                    .append(" ")
                    .append(arrStartDate[2])
                    .append(", ")
                    .append(arrStartDate[0]);
        } else {
                // Different days: the output has the pattern "MM/dd/yy-MM/dd/yy", where each
                // two-digit year comes from dropping the first two characters of the year and
                // months stay numeric.
                strDate.append(arrStartDate[1])
                        .append("/")
                        .append(arrStartDate[2])
                        .append("/")
                        .append(arrStartDate[0].substring(2))
                        .append("-")
                        .append(arrEndDate[1])
                        .append("/")
                        .append(arrEndDate[2])
                        .append("/")
                        .append(arrEndDate[0].substring(2));
        }

        return strDate.toString();
    }

	/**
	 * Maps a stored record and its items into the model types; null in gives null out. Items are
	 * sorted by WFMCouponItem's natural ordering, so display order does not depend on storage
	 * order.
	 */
	private WFMCouponList getWFMCouponsFromWFMStoreCouponDO(WFMStoreCouponDO wfmStoreCouponDO) {
		WFMCouponList wfmCouponList = null;

		if (wfmStoreCouponDO != null) {
			wfmCouponList = new WFMCouponList();

			wfmCouponList.set_id(wfmStoreCouponDO._id);
			wfmCouponList.setPid(wfmStoreCouponDO.pid);
			wfmCouponList.setofferType(wfmStoreCouponDO.offerType);

			WFMCouponItem coupon = null;
			List<WFMCouponItem> couponItems = new ArrayList<WFMCouponItem>();

			// coupons is iterated directly, so any record passed in must have a non-null item
			// collection.
			for (WFMStoreCouponItemsDO couponItemDO : wfmStoreCouponDO.coupons) {
				coupon = new WFMCouponItem();
				coupon.setId(couponItemDO.id);
				coupon.setIsRedeemed(couponItemDO.redeemed);
				coupon.setTitle(couponItemDO.title);
				coupon.setSub_title(couponItemDO.sub_title);
				coupon.setOffer_description(couponItemDO.offer_description);
				coupon.setMobile_web_info(couponItemDO.mobile_web_info);
				coupon.setTerms_and_conditions(couponItemDO.terms_and_conditions);
				coupon.setStart_date(couponItemDO.start_date);
				coupon.setEnd_date(couponItemDO.end_date);
				coupon.setImage_path(couponItemDO.image_path);
				coupon.setNo_expiration(couponItemDO.no_expiration);
				coupon.setNotes(couponItemDO.notes);
				coupon.setDisplay_date(couponItemDO.display_date);

				couponItems.add(coupon);
			}

			if (! couponItems.isEmpty()) {
				Collections.sort(couponItems);
			}

			wfmCouponList.setCouponItems(couponItems);
		}

		return wfmCouponList;
	}


	/**
	 * Reads the stored list only to discard it, then starts a web refresh when the profile's cache
	 * entry is over an hour old. Results arrive only as broadcasts, and the ready one only after
	 * getOnSaleCouponsListDB has been called on this instance. A SQLException from the read
	 * propagates before any refresh.
	 */
	public void getCoupons(String pid, final boolean isLocationChanged) throws SQLException {
		readAllStoreCouponsFromDB(pid);

		// The key is the record class's simple name plus the profile id, e.g.
		// "WFMStoreCouponDO_1234"; the response handler builds the same key to restart the timer
		// after saving.
		String className = WFMStoreCouponDO.class.getSimpleName();
		String cacheKey = className + "_" + pid;

		// Cached coupons are refreshed from the web after one hour
		if (mCacheHelper.isCacheExpired(cacheKey, 3600000L)) {
			getStoreCouponsFromWeb(pid, isLocationChanged);
		}
	}


	/**
	 * Returns what is stored now, possibly null, and starts a refresh when needed; the refreshed
	 * list reaches callers later through the WFM_COUPON_ITEMS_LIST broadcast.
	 */
	public WFMCouponList getOnSaleCouponsListDB(String pid, boolean islocationChanged) throws SQLException {
		WFMCouponList coupon = readAllStoreCouponsFromDB(pid);

		String className = WFMStoreCouponDO.class.getSimpleName();
		String cacheKey = className + "_" + pid;
			// Enables the ready broadcast for this refresh and every later one made through this
			// instance.
			isStoreCouponFragmentIntent = true;

        // The null check comes before getCouponItems(), so a missing record doesn't throw; a
        // stored record with zero items also forces a refresh, even when the cache is fresh.
        if (mCacheHelper.isCacheExpired(cacheKey, 3600000L) || coupon == null|| coupon.getCouponItems().size() == 0) {
            getStoreCouponsFromWeb(pid, islocationChanged);
        }
		return coupon;
	}

	/**
	 * Requests the offers for the given id and, on success, parses, stores and broadcasts them.
	 * The same id is used as the URL segment, as the key of the records replaced in the database
	 * and as part of the cache key.
	 */
	public void getStoreCouponsFromWeb(final String loyaltyCardNumber, final boolean localityChanged) {
		String offersUrl = "";

		HashMap<String, String> httpPostParams = new HashMap<String, String>();

		// The literal "no_profile_id", in any case, selects the general offers endpoint without a
		// user segment.
		if (loyaltyCardNumber.equalsIgnoreCase("no_profile_id")) {
			offersUrl = "https://api.grocer.example/v3" + OFFERS_URL;
		} else {
			offersUrl = "https://api.grocer.example/v3/users/" + loyaltyCardNumber + OFFERS_URL;
		}

		WFMAPIManager.getInstance(mContext).invokeStringRequest(offersUrl, httpPostParams, null, new ResponseListener<String>() {
			@Override
			public void onSuccess(String successMessage) {
				try {

					WFMCouponList wfmCouponList = new WFMCouponList();
                    WFMCouponItem wfmCouponItem;

                    List<WFMCouponItem> couponItems = null;
                    JSONObject jsonObject = new JSONObject(successMessage);

                    // A missing or null user_offers leaves couponItems null and the list without
                    // items; the save step below tests the same condition before it touches
                    // couponItems.
                    if ( !jsonObject.isNull("user_offers") ) {

                        JSONArray jsonArray = jsonObject.getJSONArray("user_offers");
                        int jsonArrayLength = jsonArray.length();
                        couponItems = new ArrayList<WFMCouponItem>(jsonArrayLength);

                        for (int iCnt = 0; iCnt < jsonArrayLength; iCnt++) {
                            // Every element must be a JSON object; any other element throws
                            // ClassCastException, which the outer catch turns into the error
                            // broadcast.
                            JSONObject jObj1 = ((JSONObject) jsonArray.get(iCnt));
                            wfmCouponItem = new WFMCouponItem();

                            // Every item field is optional: an absent key or a JSON null leaves
                            // the item's default value.
                            if (jObj1.has("_id") && !jObj1.isNull("_id")) {
                                wfmCouponItem.set_id(jObj1.getString("_id"));
                            }

                            if ( jObj1.has("id") && !jObj1.isNull("id")) {
                                wfmCouponItem.setId(jObj1.getString("id"));
                            }

                            if (jObj1.has("redeemed") && !jObj1.isNull("redeemed")) {
                                wfmCouponItem.setIsRedeemed(jObj1.getBoolean("redeemed"));

                                // One redeemed coupon is enough to mark the whole response as
                                // having redeemed coupons.
                                if ( jObj1.getBoolean("redeemed") ) {
                                    someCouponsRedeemed = true;
                                }
                            }

                            if (jObj1.has("title") && !jObj1.isNull("title")) {
                                wfmCouponItem.setTitle(jObj1.getString("title"));
                            }

                            if (jObj1.has("sub_title") && !jObj1.isNull("sub_title")) {
                                wfmCouponItem.setSub_title(jObj1.getString("sub_title"));
                            }

                            if (jObj1.has("offer_description") && !jObj1.isNull("offer_description")) {
                                wfmCouponItem.setOffer_description(jObj1.getString("offer_description"));
                            }

                            if (jObj1.has("mobile_web_info") && !jObj1.isNull("mobile_web_info")) {
                                wfmCouponItem.setMobile_web_info(jObj1.getString("mobile_web_info"));
                            }

                            if (jObj1.has("terms_and_conditions") && !jObj1.isNull("terms_and_conditions")) {
                                wfmCouponItem.setTerms_and_conditions(jObj1.getString("terms_and_conditions"));
                            }

                            if (jObj1.has("start_date") && !jObj1.isNull("start_date")) {
                                wfmCouponItem.setStart_date(jObj1.getString("start_date"));
                            }

                            if (jObj1.has("end_date") && !jObj1.isNull("end_date")) {
                                wfmCouponItem.setEnd_date(jObj1.getString("end_date"));
                            }

                            if (jObj1.has("display_date") && !jObj1.isNull("display_date")) {
                                wfmCouponItem.setDisplay_date(jObj1.getString("display_date"));
                            }

                            if (jObj1.has("image_path") && !jObj1.isNull("image_path")) {
                                wfmCouponItem.setImage_path(jObj1.getString("image_path"));
                            }

                            if (jObj1.has("no_expiration") && !jObj1.isNull("no_expiration")) {
                                wfmCouponItem.setNo_expiration(jObj1.getBoolean("no_expiration"));
                            }

                            if (jObj1.has("notes") && !jObj1.isNull("notes")) {
                                wfmCouponItem.setNotes(jObj1.getString("notes"));
                            }

                            // iCnt always equals the list's current size here, so this appends
                            // items in response order before sorting.
                            couponItems.add(iCnt, wfmCouponItem);
                        }

                        if (!couponItems.isEmpty()) {
                            Collections.sort(couponItems);
                        }

                        wfmCouponList.setCouponItems(couponItems);
                    }

					// These top-level fields are read with getInt and getString, so a response missing _id,
					// pid or offer_type throws and ends in the error broadcast instead of a
					// partial save.
					wfmCouponList.set_id(jsonObject.getInt("_id"));
					wfmCouponList.setPid(jsonObject.getString("pid"));
					wfmCouponList.setofferType(jsonObject.getString("offer_type"));

					// Only _id, pid and the offer type come from the top level; the items' own _id
					// values are not copied into the database objects.
					WFMStoreCouponDO wfmStoreCouponDO = new WFMStoreCouponDO();
					wfmStoreCouponDO.coupons = new ArrayList<WFMStoreCouponItemsDO>();
					wfmStoreCouponDO._id = wfmCouponList.get_id();
					wfmStoreCouponDO.pid = wfmCouponList.getPid();
					wfmStoreCouponDO.offerType = wfmCouponList.getofferType();
					WFMStoreCouponItemsDO wfmCouponItemDO = null;

					if ( !jsonObject.isNull("user_offers") ) {
                        for (WFMCouponItem couponItem : couponItems) {
                            wfmCouponItemDO = new WFMStoreCouponItemsDO();
                            wfmCouponItemDO.setDisplay_date(couponItem.getDisplay_date());
                            wfmCouponItemDO.setEnd_date(couponItem.getEnd_date());
                            wfmCouponItemDO.setId(couponItem.getId());
                            wfmCouponItemDO.setNo_expiration(couponItem.isNo_expiration());
                            wfmCouponItemDO.setNotes(couponItem.getNotes());
                            wfmCouponItemDO.setOffer_description(couponItem.getOffer_description());
                            wfmCouponItemDO.mobile_web_info = couponItem.getMobile_web_info();
                            wfmCouponItemDO.setRedeemed(couponItem.getIsRedeemed());
                            wfmCouponItemDO.setStart_date(couponItem.getStart_date());
                            wfmCouponItemDO.setSub_title(couponItem.getSub_title());
                            wfmCouponItemDO.setTerms_and_conditions(couponItem.getTerms_and_conditions());
                            wfmCouponItemDO.setTitle(couponItem.getTitle());
                            wfmCouponItemDO.setImage_path(couponItem.getImage_path());
                            wfmStoreCouponDO.coupons.add(wfmCouponItemDO);
                        }
                    }

					// Runs the replacement as one ORMLite batch keyed by the requested id rather
					// than by the pid in the response, so records stored under that id are the
					// ones removed.
					WFMDbHelper.getWfmDbHelper().getStoreCouponDao().callBatchTasks(new UpdateSTORECOUPONInTransaction(wfmStoreCouponDO, loyaltyCardNumber));
					String cacheKey = wfmStoreCouponDO.getClass().getSimpleName() + "_" + loyaltyCardNumber;
					// The timer restarts only after a successful save; a failed request or a parse
					// error leaves it as it was.
					mCacheHelper.updateCacheTime(cacheKey);

					broadCastStoreCouponReady(loyaltyCardNumber, someCouponsRedeemed);
					someCouponsRedeemed = false;
				} catch (Exception e) {
					broadCastStoreCouponError();
				}
			}

			@Override
			public void onFailure(String errorMessage) {
				broadCastStoreCouponError();
			}
		});
	}

	/**
	 * Returns null unless exactly one record is stored for the profile, so both zero and several
	 * records give null; a SQLException from the query propagates to the caller.
	 */
	public WFMCouponList readAllStoreCouponsFromDB(String pid) throws SQLException {
		WFMCouponList wfmCouponList = null;
		Dao<WFMStoreCouponDO, String> storeCouponsDO = null;
		List<WFMStoreCouponDO> wfmStoreCouponList = null;

		storeCouponsDO = WFMDbHelper.getWfmDbHelper().getStoreCouponDao();
		wfmStoreCouponList = storeCouponsDO.queryForEq(PROFILE_ID_FIELD, pid);

		if (wfmStoreCouponList != null && wfmStoreCouponList.size() == 1) {
			wfmCouponList = getWFMCouponsFromWFMStoreCouponDO(wfmStoreCouponList.get(0));
		}

		return wfmCouponList;
	}

	/**
	 * Replaces the stored coupons of a profile, as one batch: the profile's earlier records and
	 * their items are deleted, then the new record and its items are written.
	 */
	private static class UpdateSTORECOUPONInTransaction implements Callable<Void> {
		/**
		 * The column of an item that holds its record's id (ORMLite names it after the field).
		 */
		private static final String COUPON_RECORD_COLUMN = "WFMStoreCouponDO_id";

		private final WFMStoreCouponDO mStoreCouponDO;
		private final String mPid;

		UpdateSTORECOUPONInTransaction(WFMStoreCouponDO storeCouponDO, String pid) {
			mStoreCouponDO = storeCouponDO;
			mPid = pid;
		}

		@Override
		public Void call() throws SQLException {
			Dao<WFMStoreCouponDO, String> couponDao = WFMDbHelper.getWfmDbHelper().getStoreCouponDao();
			Dao<WFMStoreCouponItemsDO, Integer> itemsDao = WFMDbHelper.getWfmDbHelper().getStoreCouponItemsDao();
			// Removes each record already stored for the profile, deleting its items first so that
			// no item is left pointing at a deleted record.
			for (WFMStoreCouponDO oldCouponDO : couponDao.queryForEq(PROFILE_ID_FIELD, mPid)) {
				DeleteBuilder<WFMStoreCouponItemsDO, Integer> oldItems = itemsDao.deleteBuilder();
				// Old items are matched by their foreign-key column holding the old record's _id.
				oldItems.where().eq(COUPON_RECORD_COLUMN, oldCouponDO._id);
				oldItems.delete();
				couponDao.delete(oldCouponDO);
			}
			// The record is created before its items because each item takes the record as its
			// parent just below.
			couponDao.create(mStoreCouponDO);
			for (WFMStoreCouponItemsDO item : mStoreCouponDO.coupons) {
				// Setting the parent is what stores the record's _id in the item's foreign-key
				// column; createOrUpdate then inserts the item or updates an existing row with the
				// same id.
				item.WFMStoreCouponDO = mStoreCouponDO;
				itemsDao.createOrUpdate(item);
			}
			return null;
		}
	}
}
