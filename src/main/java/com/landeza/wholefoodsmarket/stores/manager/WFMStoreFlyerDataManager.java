/*
 * Fetches a store's sale flyer from a web service, keeps one copy per store code in the local
 * database, and turns the stored rows into a WFMSales model for callers and local broadcasts. The
 * three getters read the database straight away and return what is stored. When the one-hour cache
 * entry for the store has expired, they also start an asynchronous web request. Its response
 * handler parses the JSON, replaces the store's rows, stamps the cache, and then calls
 * broadCastStoreFlyerReady. That method rereads the database and chooses the broadcast action from
 * the isForDownload argument and the instance-wide isStoreFlyerFragmentIntent flag.
 */
package com.landeza.wholefoodsmarket.stores.manager;

import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.Response.Listener;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.database.WFMDbHelper;
import com.landeza.wholefoodsmarket.core.database.WFMStoreFlyerDO;
import com.landeza.wholefoodsmarket.core.database.WFMStoreFlyerSaleDO;
import com.landeza.wholefoodsmarket.core.database.WFMStoreFlyerSaleItemDO;
import com.landeza.wholefoodsmarket.core.manager.CacheHelper;
import com.landeza.wholefoodsmarket.core.network.WFMAPIManager;
import com.landeza.wholefoodsmarket.core.sageapi.model.Sale;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMSaleItem;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMSales;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class WFMStoreFlyerDataManager {
    
    /**
     * Action of the ready broadcast sent in the download case, which carries only the item count
     * under WFM_SALE_NOS and not the sales themselves.
     */
    public final static String STORE_FLYER_NO_INTENT = "com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_FLYER_NOS_READY";
    public final static String STORE_FLYER_INTENT = "com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_FLYER_READY";
    /**
     * Used as a broadcast action, not an extra key; it takes priority over the other two ready
     * actions while isStoreFlyerFragmentIntent is true.
     */
    public final static String WFM_ONSALE_ITEMS_LIST = "onsaleitemslist";
    /**
     * Extra key for the store code, put on every ready and error intent so receivers can tell
     * which store the result belongs to.
     */
    public final static String WFM_STORE_TLC = "wflstoretlc";
    public final static String WFM_SALE_DETAILS = "wfmsalesdetails";
    public final static String WFM_SALE_NOS = "wfmsalesnos";
    
    public final static String STORE_FLYER_ERROR_INTENT = "com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_FLYER_ERROR";

    /**
     * Set to true by getOnSaleItemsListDB and never reset in this class, so every later ready
     * broadcast from this instance uses WFM_ONSALE_ITEMS_LIST, whatever isForDownload is.
     */
    private boolean isStoreFlyerFragmentIntent = false;
    
    /**
     * The context.
     */
    private Context context;
    
    /**
     * The local broadcast manager.
     */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager locBroadcastMgr;
    
    /**
     * The cache helper.
     */
    private CacheHelper cacheHelper;

    /**
     * Each instance gets its own CacheHelper and the local broadcast manager for the given
     * context.
     */
    public WFMStoreFlyerDataManager(Context context) {
        this.context = context;
        this.locBroadcastMgr = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
        this.cacheHelper = new CacheHelper();
    }
    
    /**
     * Fires a broadcast intent stating that an error occurred reading from the store flyer web service
     */
    final void broadCastStoreFlyerError(String tlc) {
        Intent intent = new Intent(STORE_FLYER_ERROR_INTENT);
        // The error intent has no payload other than the store code.
        intent.putExtra(WFM_STORE_TLC, tlc);
        locBroadcastMgr.sendBroadcast(intent);
    }
    
    /**
     * Fires a broadcast intent stating that the data is ready
     */
    final void broadCastStoreFlyerReady(String tlc, boolean isForDownload) {
        try {
            WFMPreferencesUtils wfmPrefs = WFMPreferencesUtils.getInstance(context);
            // Reads the database again instead of using the parsed response, so the broadcast
            // carries exactly what was stored; this is null unless the store has exactly one flyer
            // row.
            WFMSales sales = readAllStoreFlyersFromDB(tlc);
            // The sales are saved to preferences as read, including a null value, before any
            // intent is built.
            wfmPrefs.setSalesItemsForStore(sales);
            Intent intent = null;
            
            // The fragment flag is checked first. For example, with the flag true and
            // isForDownload true, the intent is WFM_ONSALE_ITEMS_LIST with the full sales and no
            // count.
            if (isStoreFlyerFragmentIntent){
                intent = new Intent(WFM_ONSALE_ITEMS_LIST);
                intent.putExtra(WFM_STORE_TLC, tlc);
                intent.putExtra(WFM_SALE_DETAILS, sales);
            }else if(!isForDownload){
                intent = new Intent(STORE_FLYER_INTENT);
                intent.putExtra(WFM_STORE_TLC, tlc);
                intent.putExtra(WFM_SALE_DETAILS, sales);
            }else{
                intent = new Intent(STORE_FLYER_NO_INTENT);
                intent.putExtra(WFM_STORE_TLC, tlc);
                // The count is turned into its decimal text, so a store with no unexpired items
                // gives "0". That text is non-empty, so it is still written to preferences.
                String nos = String.valueOf(getNoSaleItems(sales));
                intent.putExtra(WFM_SALE_NOS, nos);
                if(!TextUtils.isEmpty(nos)){
                    wfmPrefs.setWFMSaleItemsNos(nos);
                }
            }

            // Reached only if the read succeeds; a SQLException is swallowed by the catch below,
            // and then neither a ready nor an error intent is sent.
            locBroadcastMgr.sendBroadcast(intent);
            
        } catch (SQLException e) {
        }
    }
    
    /**
     * Counts the items of all sales that have not expired.
     */
    private int getNoSaleItems(WFMSales sales){
        // Adds up the item counts of the sales that have not expired. For example, an expired sale
        // with 3 items and a current one with 5 give 5. A null WFMSales, a null or empty sales
        // list, or a null item list adds nothing.
        int no = 0;
        if(sales != null){
            List<Sale> salesList = sales.getSales();
            if(salesList != null && !salesList.isEmpty()){
                for(Sale s : salesList){
                    if(!WFMUtils.isSaleExpired(s)){
                        List<WFMSaleItem> items = s.getItems();
                        if(items != null){
                            no += items.size();
                        }
                    }
                }
            }
        }
        return no;
    }

    /**
     * Builds a WFMSales object from WFMStoreFlyerDO
     * 
     * @param wfmsfdo the stored flyer
     * @return the sales, or null if {@code wfmsfdo} is null
     */
    private WFMSales getWFMSalesFromWFMStoreFlyerDO(WFMStoreFlyerDO wfmsfdo) {
        // Copies the stored flyer, its sales and their items into model objects. Sales keep their
        // stored order, while each sale's items are sorted at the end.
        WFMSales salesDetail = null;
        if (wfmsfdo != null) {
            salesDetail = new WFMSales();
            // The flyer's _id, taken from the response's sales_detail, is carried into the model.
            salesDetail.set_id(wfmsfdo._id);

            List<Sale> sales = new ArrayList<Sale>();
            for (WFMStoreFlyerSaleDO wfmsfsdo : wfmsfdo.sales) {
                Sale sd = new Sale();
                sd.setName(wfmsfsdo.name);
                sd.setEnd_date(wfmsfsdo.end_date);
                sd.setStart_date(wfmsfsdo.start_date);
                sd.setPricingZone(wfmsfsdo.vim_pricing_zone);

                // Sale Items
                List<WFMSaleItem> sallesList = new ArrayList<WFMSaleItem>();
                for (WFMStoreFlyerSaleItemDO wfmsfsido : wfmsfsdo.items) {
                    WFMSaleItem wfmsi = new WFMSaleItem();
                    wfmsi.setBrand(wfmsfsido.brand);
                    wfmsi.setCustom_reg_price(wfmsfsido.custom_reg_price);
                    wfmsi.setCustom_sale_price(wfmsfsido.custom_sale_price);
                    wfmsi.setCustom_savings(wfmsfsido.custom_savings);
                    wfmsi.setDescription(wfmsfsido.description);
                    wfmsi.setUom(wfmsfsido.uom);
                    wfmsi.setPackage_size(wfmsfsido.package_size);
                    wfmsi.setProduct(wfmsfsido.product);
                    wfmsi.setRecipe_id(wfmsfsido.recipe_id);
                    wfmsi.setReg_price(wfmsfsido.reg_price);
                    wfmsi.setSale_price(wfmsfsido.sale_price);
                    wfmsi.setReg_price_multiple(wfmsfsido.reg_price_multiple);
                    wfmsi.setReg_price(wfmsfsido.reg_price);
                    wfmsi.setSavings_display(wfmsfsido.savings_display);
                    wfmsi.setUser_id(wfmsfsido.user_id);
                    wfmsi.setSale_price_multiple(wfmsfsido.sale_price_multiple);
                    wfmsi.setPosition(wfmsfsido.position);
                    // The stored image URL is placed in the model's image_html field.
                    wfmsi.setImage_html(wfmsfsido.image_url);
                    sallesList.add(wfmsi);
                }
                // Items are sorted by WFMSaleItem's own ordering before being attached to the
                // sale.
                if (!sallesList.isEmpty()) {
                    Collections.sort(sallesList);
                }
                sd.setItems(sallesList);
                sales.add(sd);
            }
            salesDetail.setSales(sales);
        }
        return salesDetail;
    }
    
    /**
     * Returns the stored sales at once. Any refresh runs in the background, and its result comes
     * only as a broadcast.
     */
    public WFMSales getOnSaleItemsListDB(final String tlc, boolean isForDownload) throws SQLException {
        WFMSales returnSaleList = null;
        returnSaleList = readAllStoreFlyersFromDB(tlc);
        
        String cacheKey = WFMStoreFlyerDO.class.getSimpleName() + "_" + tlc;
        
        // The flag is set before the refresh starts, so the broadcast that follows this call, and
        // every later one, uses the on-sale action.
        isStoreFlyerFragmentIntent = true;
        
        // 3600000 ms is one hour; a store whose key was stamped more than an hour ago is fetched
        // again.
        if (cacheHelper.isCacheExpired(cacheKey, 3600000L)) {
            //Cache is expired get data from server
            getStoreFlyerFromWeb(tlc, isForDownload);
        }
        
        return returnSaleList;
    }

    /**
     * Returns the number of unexpired items in the stored flyer, which is 0 when nothing is
     * stored.
     */
    public int getSaleItemNo(final String tlc) throws SQLException {
        WFMSales returnSaleList = null;
        returnSaleList = readAllStoreFlyersFromDB(tlc);
        
        String cacheKey = WFMStoreFlyerDO.class.getSimpleName() + "_" + tlc;
        
        if (cacheHelper.isCacheExpired(cacheKey, 3600000L)) {
            //Cache is expired get data from server
            getStoreFlyerFromWeb(tlc, true);
        }
        
        return getNoSaleItems(returnSaleList);
    }

    /**
     * Gets the store flyer data for the give store from database {@code tlc}.
     *
     * @param tlc the store code
     * @param isForDownload whether only the number of sale items is broadcast after a refresh
     * @return the stored sales, or null if none are stored
     * @throws SQLException
     */
    public WFMSales getStoreFlyer(final String tlc, boolean isForDownload) throws SQLException {
        // Same read-then-maybe-refresh steps as the other getters, without touching the fragment
        // flag.
        WFMSales returnSaleList = null;
        returnSaleList = readAllStoreFlyersFromDB(tlc);
        
        String cacheKey = WFMStoreFlyerDO.class.getSimpleName() + "_" + tlc;
        
        if (cacheHelper.isCacheExpired(cacheKey, 3600000L)) {
            //Cache is expired get data from server
            getStoreFlyerFromWeb(tlc, isForDownload);
        }
        
        return returnSaleList;
    }


    /**
     * Get store flyer data from web for the give store {@code tlc}.
     *
     * @param tlc the store code
     * @param isForDownload whether only the number of sale items is broadcast
     */
    public void getStoreFlyerFromWeb(final String tlc, final boolean isForDownload) {
        // An empty parameter map is sent with the request.
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        String url = "https://api.grocer.example/v2/stores/" + tlc + "/sales";

        // All parsing and database work runs in this callback. Nothing here reports a network
        // failure, so only the parse and database errors below lead to an error broadcast.
        WFMAPIManager.getInstance(context).invokeStringRequest(url, paramsMap, null, new Listener<String>() {

            @Override
            public void onResponse(final String response) {
                try {
                    WFMStoreFlyerDO wfmsfdo = new WFMStoreFlyerDO();
                    JSONObject jsonObj = new JSONObject(response);

                    if (jsonObj != null) {
                        // getJSONObject, getJSONArray, getString, getInt, getDouble and getBoolean
                        // throw JSONException when a key is missing or has the wrong type. Any
                        // such gap drops the whole response before the old rows are deleted.
                        JSONObject jObjSales = jsonObj.getJSONObject("sales_detail");

                        if (jObjSales != null) {
                            JSONArray jArrSalesDetail = jObjSales.getJSONArray("sales");
                            // Primary key
                            wfmsfdo._id = jObjSales.getString("_id");
                            wfmsfdo.tlc = tlc;
                            // Sales
                            List<WFMStoreFlyerSaleDO> salesArray = new ArrayList<WFMStoreFlyerSaleDO>();

                            // Sale
                            if (jArrSalesDetail != null) {
                                for (int i = 0; i < jArrSalesDetail.length(); i++) {
                                    JSONObject jObj_sale = jArrSalesDetail.getJSONObject(i);
                                    // Sale
                                    if (jObj_sale != null) {
                                        WFMStoreFlyerSaleDO wfmsfdo_sale = new WFMStoreFlyerSaleDO();
                                        wfmsfdo_sale.name = jObj_sale.getString("name");
                                        wfmsfdo_sale.end_date = jObj_sale.getString("end_date");
                                        wfmsfdo_sale.start_date = jObj_sale.getString("start_date");
                                        // Read as an integer; it is passed on to the Sale model as
                                        // its pricing zone.
                                        wfmsfdo_sale.vim_pricing_zone = jObj_sale.getInt("vim_pricing_zone");

                                        // Sale Items
                                        JSONArray jArrSaleItems = jObj_sale.getJSONArray("items");
                                        List<WFMStoreFlyerSaleItemDO> wfmsfsaleidArray = new ArrayList<WFMStoreFlyerSaleItemDO>();

                                        if (jArrSaleItems != null) {
                                            for (int j = 0; j < jArrSaleItems.length(); j++) {
                                                JSONObject jObj_saleitem = jArrSaleItems.getJSONObject(j);

                                                if (jObj_saleitem != null) {
                                                    WFMStoreFlyerSaleItemDO wfmsfsaleido = new WFMStoreFlyerSaleItemDO();
                                                    // Set Recipe
                                                    wfmsfsaleido.recipe_id = jObj_saleitem.getInt("recipe_id");
                                                    wfmsfsaleido.brand = jObj_saleitem.getString("brand");
                                                    wfmsfsaleido.description = jObj_saleitem.getString("description");
                                                    wfmsfsaleido.multi_buy_savings = jObj_saleitem.getString("multi_buy_savings");
                                                    wfmsfsaleido.multi_stores = jObj_saleitem.getBoolean("multi_stores");
                                                    wfmsfsaleido.non_member = jObj_saleitem.getString("non_member");
                                                    wfmsfsaleido.package_size = jObj_saleitem.getString("package_size");
                                                    wfmsfsaleido.product = jObj_saleitem.getString("product");
                                                    // The prices and multiples are read as doubles and
                                                    // narrowed to float for storage.
                                                    wfmsfsaleido.sale_price_multiple = (float) jObj_saleitem.getDouble("sale_price_multiple");
                                                    wfmsfsaleido.reg_price_multiple = (float) jObj_saleitem.getDouble("reg_price_multiple");
                                                    wfmsfsaleido.sale_price = (float) jObj_saleitem.getDouble("sale_price");
                                                    wfmsfsaleido.savings_display = jObj_saleitem.getString("savings_display");
                                                    wfmsfsaleido.uom = jObj_saleitem.getString("uom");
                                                    wfmsfsaleido.member = jObj_saleitem.getString("member");
                                                    wfmsfsaleido.reg_price = (float) jObj_saleitem.getDouble("reg_price");
                                                    wfmsfsaleido.user_id = jObj_saleitem.getString("user_id");
                                                    wfmsfsaleido.redemption_count = jObj_saleitem.getString("redemption_count");
                                                    wfmsfsaleido.image_url = jObj_saleitem.getString("image_url");
                                                    wfmsfsaleido.position = jObj_saleitem.getInt("position");
                                                    // Add Each saleItem to
                                                    // SaleItemArray
                                                    wfmsfsaleidArray.add(wfmsfsaleido);
                                                }
                                            }
                                            // Done looping through the sale
                                            // items... set it in the DO
                                            wfmsfdo_sale.items = wfmsfsaleidArray;
                                        }
                                        // Add The Sale Object TO Sales Array
                                        salesArray.add(wfmsfdo_sale);
                                    }
                                }
                            }
                            // Done with setting sales
                            wfmsfdo.sales = salesArray;
                        }
                    }
                    // Store the flyer in the database
                    try {
                        // Delete WFMStoreFlyerDO
                        WFMDbHelper.getWfmDbHelper().getStoreFlyerDao().delete(
                                WFMDbHelper.getWfmDbHelper().getStoreFlyerDao().queryForEq("tlc", tlc));

                        // Created even when the sales array is empty. If this fails after the
                        // delete, the store is left with no stored flyer and the error broadcast
                        // is sent.
                        WFMDbHelper.getWfmDbHelper().getStoreFlyerDao().create(wfmsfdo);

                        // As done with inserting into database, Set the
                        // Cache
                        cacheHelper.putToCache(WFMStoreFlyerDO.class.getSimpleName() + "_" + tlc);

                        // Once the data is ready broadcast it
                        broadCastStoreFlyerReady(tlc, isForDownload);

                    } catch (SQLException e) {
                        // The cache is not stamped on this path.
                        broadCastStoreFlyerError(tlc);
                    }
                } catch (JSONException e) {
                    // Covers every missing or mistyped field anywhere in the response; the
                    // database is not touched.
                    broadCastStoreFlyerError(tlc);
                }

            }
        });
    }
    
    /**
     * Read from db.
     * 
     * @return the wFM sales
     */
    public WFMSales readAllStoreFlyersFromDB(String tlc) throws SQLException {
        // Returns null when the store has no flyer row or more than one; for example, two rows for
        // the same store code give null rather than either flyer.
        WFMSales storeFlyer = null;
        List<WFMStoreFlyerDO> allFlyers = WFMDbHelper.getWfmDbHelper().getStoreFlyerDao().queryForEq("tlc", tlc);

        if ((allFlyers != null) && (allFlyers.size() == 1)) {
            storeFlyer = getWFMSalesFromWFMStoreFlyerDO(allFlyers.get(0));
        }

        return storeFlyer;
    }
}
