/*
 * Every public change follows the same order. First it writes the ORMLite copy through
 * WFMVolatileDBHelper. Then it broadcasts the row's local id. Finally, only if getListUrl yields
 * an address, it sends a Volley request through WFMAPIManager. So a change reaches the service
 * only once its list's _id is in the copy, and an item update or delete also needs the item's _id.
 * ListSavedConsumer and ItemSavedConsumer store those ids from create answers, and
 * ShoppingListsFetchConsumer rebuilds the synced part of the copy when getShoppingLists fetches.
 * Failures are logged and never thrown to callers.
 */
package com.landeza.wholefoodsmarket.application.datamanager;

import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.landeza.wholefoodsmarket.application.datamodel.WFMShoppingListDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMShoppingListItemDO;
import com.landeza.wholefoodsmarket.application.model.WFMShoppingList;
import com.landeza.wholefoodsmarket.application.model.WFMShoppingListItem;
import com.landeza.wholefoodsmarket.application.model.WFMShoppingLists;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainUtil;
import com.landeza.wholefoodsmarket.core.network.WFMAPIManager;
import com.landeza.wholefoodsmarket.core.sageapi.IWFMServiceConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The user's shopping lists. They are kept by the shopping list service; the volatile database
 * holds a copy, which every getter reads. A change is made in the copy at once and announced by a
 * local broadcast (the actions below, with the "id" of the list or item as an extra), then sent to
 * the service when the user is signed in. The ids the service gives come back into the copy's _id
 * columns.
 */
public class WFMShoppingListDataManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(WFMShoppingListDataManager.class);

    /**
     * Each action is this class's full name, a dot and the event, so it cannot clash with other
     * senders' actions; receivers must use the same full string.
     */
    private static final String ACTION_PREFIX = WFMShoppingListDataManager.class.getName() + ".";
    private static final String SHOPPING_LISTS_READY = ACTION_PREFIX + "SHOPPING_LISTS_READY";
    private static final String SHOPPING_LISTS_ERROR = ACTION_PREFIX + "SHOPPING_LISTS_ERROR";
    private static final String SHOPPING_LIST_CREATED = ACTION_PREFIX + "SHOPPING_LIST_CREATED";
    private static final String SHOPPING_LIST_UPDATED = ACTION_PREFIX + "SHOPPING_LIST_UPDATED";
    private static final String SHOPPING_LIST_DELETED = ACTION_PREFIX + "SHOPPING_LIST_DELETED";
    private static final String SHOPPING_LIST_ITEM_ADDED = ACTION_PREFIX + "SHOPPING_LIST_ITEM_ADDED";
    private static final String SHOPPING_LIST_ITEM_UPDATED = ACTION_PREFIX + "SHOPPING_LIST_ITEM_UPDATED";
    private static final String SHOPPING_LIST_ITEM_DELETED = ACTION_PREFIX + "SHOPPING_LIST_ITEM_DELETED";
    private static final String SHOPPING_LIST_ALL_ITEMS_DELETED = ACTION_PREFIX + "SHOPPING_LIST_ALL_ITEMS_DELETED";

    /**
     * The user's lists on the shopping list service; ":aat" stands for the user's access token.
     */
    private static final String SHOPPING_LISTS_URL = "https://api.grocer.example/v2/users/:aat/shoppinglists";

    /**
     * Column of an item's list in the item table (ORMLite names a foreign column after its field).
     */
    private static final String ITEM_LIST_COLUMN = "shoppingListDO_id";

    /**
     * The application context, so this manager keeps no activity alive.
     */
    private final Context mContext;

    private final LocalBroadcastManager mLocalBroadcastManager;

    public WFMShoppingListDataManager(Context context) {
        mContext = context.getApplicationContext();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
    }

    /**
     * Stores the new list in the copy, which gives it its id, announces it with
     * SHOPPING_LIST_CREATED and creates it on the service.
     */
    public void addShoppingList(WFMShoppingListDO shoppingList) {
        // A date the caller set is kept; only a missing one is filled.
        if (shoppingList.created_at == null) {
            shoppingList.created_at = new Date();
        }
        try {
            // A failed store returns before any broadcast or request, so nothing is announced or
            // sent for a list that is not in the copy.
            WFMVolatileDBHelper.getInstance().getShoppingListDAO().create(shoppingList);
        } catch (SQLException e) {
            LOGGER.error("Cannot store the shopping list {}", shoppingList.name, e);
            return;
        }
        sendBroadcast(SHOPPING_LIST_CREATED, shoppingList.id);

        // When signed out, the list stays local with no _id, so getListUrl returns null for it and
        // its later updates and deletes stay local too.
        if (WFMJanRainUtil.isUserSignedIn()) {
            JsonObject body = new JsonObject();
            body.addProperty("name", shoppingList.name);
            // ListSavedConsumer gets the answer and stores the service's _id under this list's
            // local id.
            WFMAPIManager.getInstance(mContext).invokeStringRequest(Request.Method.POST, SHOPPING_LISTS_URL, null,
                    body.toString(), new ListSavedConsumer(shoppingList.id));
        }
    }

    /**
     * Stores each item in the copy under the list it names, stamped with the time it was added
     * unless it has a stamp already, and announces each with SHOPPING_LIST_ITEM_ADDED (its id, and
     * a size of 1). An item whose list the service knows is created on the service too.
     */
    public void addItemsToList(List<WFMShoppingListItemDO> items) {
        for (WFMShoppingListItemDO item : items) {
            if (item.createTs == null) {
                item.createTs = System.currentTimeMillis();
            }
            // created_at always follows createTs, so a stamped item's created_at is overwritten to
            // match the stamp.
            item.created_at = new Date(item.createTs);
            try {
                WFMVolatileDBHelper.getInstance().getShoppingListItemDAO().create(item);
            } catch (SQLException e) {
                LOGGER.error("Cannot store the shopping list item {}", item.name, e);
                // A failed item is skipped; the items after it are still stored and sent.
                continue;
            }
            // Built here rather than through sendBroadcast because of the extra "size".
            Intent intent = new Intent(SHOPPING_LIST_ITEM_ADDED);
            intent.putExtra("id", item.id);
            intent.putExtra("size", 1);
            mLocalBroadcastManager.sendBroadcast(intent);

            // Uses the list object the item holds; if that list has no _id, the item stays local
            // with no _id.
            String listUrl = getListUrl(item.shoppingListDO);
            if (listUrl != null) {
                // Posted to the list's address plus /items with its name and purchased state;
                // ItemSavedConsumer stores the _id from the answer.
                WFMAPIManager.getInstance(mContext).invokeStringRequest(Request.Method.POST, listUrl + "/items", null,
                        getItemBody(item), new ItemSavedConsumer(item.id));
            }
        }
    }

    /**
     * Removes every item of the list from the copy, announces it with
     * SHOPPING_LIST_ALL_ITEMS_DELETED (the list's id) and removes the items from the service.
     */
    public void deleteAllItemsFromList(WFMShoppingListDO shoppingList) {
        List<WFMShoppingListItemDO> items;
        try {
            Dao<WFMShoppingListItemDO, Integer> itemDao = WFMVolatileDBHelper.getInstance().getShoppingListItemDAO();
            // The items are read before they are deleted, so their _id values are still at hand
            // for the service deletes below.
            items = itemDao.queryForEq(ITEM_LIST_COLUMN, shoppingList.id);
            itemDao.delete(items);
        } catch (SQLException e) {
            LOGGER.error("Cannot delete the items of the shopping list {}", shoppingList.id, e);
            return;
        }
        sendBroadcast(SHOPPING_LIST_ALL_ITEMS_DELETED, shoppingList.id);

        // One DELETE per item; deleteItemOnService skips items without an _id and lists the
        // service does not know.
        for (WFMShoppingListItemDO item : items) {
            deleteItemOnService(shoppingList, item);
        }
    }

    /**
     * Removes the list and its items from the copy, announces it with SHOPPING_LIST_DELETED (the
     * list's id) and removes the list from the service.
     */
    public void deleteShoppingList(WFMShoppingListDO shoppingList) {
        try {
            Dao<WFMShoppingListItemDO, Integer> itemDao = WFMVolatileDBHelper.getInstance().getShoppingListItemDAO();
            // Items go before their list, so no item row is left pointing at a deleted list if the
            // list delete fails.
            itemDao.delete(itemDao.queryForEq(ITEM_LIST_COLUMN, shoppingList.id));
            WFMVolatileDBHelper.getInstance().getShoppingListDAO().deleteById(shoppingList.id);
        } catch (SQLException e) {
            LOGGER.error("Cannot delete the shopping list {}", shoppingList.id, e);
            return;
        }
        sendBroadcast(SHOPPING_LIST_DELETED, shoppingList.id);
        // The object passed in still holds its _id after its row is gone, so the service address
        // can be built from it.
        String listUrl = getListUrl(shoppingList);
        if (listUrl != null) {
            WFMAPIManager.getInstance(mContext).invokeStringRequest(Request.Method.DELETE, listUrl, null, null,
                    new ServiceResultConsumer("delete list " + shoppingList._id));
        }
    }

    /**
     * Removes the item from the copy, announces it with SHOPPING_LIST_ITEM_DELETED and removes it
     * from the service.
     */
    public void deleteItemFromList(WFMShoppingListItemDO item) {
        try {
            // deleteById uses only the local id; the item object keeps its list and _id for the
            // service call.
            WFMVolatileDBHelper.getInstance().getShoppingListItemDAO().deleteById(item.id);
        } catch (SQLException e) {
            LOGGER.error("Cannot delete the shopping list item {}", item.id, e);
            return;
        }
        sendBroadcast(SHOPPING_LIST_ITEM_DELETED, item.id);
        deleteItemOnService(item.shoppingListDO, item);
    }

    /**
     * The list with this id in the copy, with its items; null when there is none.
     */
    public WFMShoppingListDO getShoppingList(int id) {
        // queryForId gives null for an unknown id, and a read error also gives null, so callers
        // cannot tell the two apart.
        try {
            return WFMVolatileDBHelper.getInstance().getShoppingListDAO().queryForId(id);
        } catch (SQLException e) {
            LOGGER.error("Cannot read the shopping list {}", id, e);
            return null;
        }
    }

    /**
     * The item with this id in the copy; null when there is none.
     */
    public WFMShoppingListItemDO getShoppingListItem(int id) {
        try {
            return WFMVolatileDBHelper.getInstance().getShoppingListItemDAO().queryForId(id);
        } catch (SQLException e) {
            LOGGER.error("Cannot read the shopping list item {}", id, e);
            return null;
        }
    }

    /**
     * Number of items not yet purchased. With calcFromShoppingListTable the items of the lists in
     * the list table are counted; otherwise every row of the item table is.
     */
    public int getShoppingListItemsCount(boolean calcFromShoppingListTable) {
        // Example: a list with one unpurchased and one purchased item, plus a list with one
        // unpurchased item, count 2; a list whose items is null adds nothing.
        int count = 0;
        if (calcFromShoppingListTable) {
            for (WFMShoppingListDO shoppingList : getShoppingListsFromDB()) {
                if (shoppingList.items != null) {
                    for (WFMShoppingListItemDO item : shoppingList.items) {
                        count += item.purchased ? 0 : 1;
                    }
                }
            }
        } else {
            try {
                // The long count is cast to int; a failed read leaves 0.
                count = (int) WFMVolatileDataManager.getInstance().getAllShoppingListCount();
            } catch (SQLException e) {
                LOGGER.error("Cannot count the shopping list items", e);
            }
        }
        return count;
    }

    /**
     * The lists in the copy, as {@link #getShoppingListsFromDB()} gives them. For a signed-in user
     * the copy is also read again from the service; SHOPPING_LISTS_READY, or SHOPPING_LISTS_ERROR,
     * tells when that is done.
     */
    public List<WFMShoppingListDO> getShoppingLists() {
        if (WFMJanRainUtil.isUserSignedIn()) {
            // The answer comes later through ShoppingListsFetchConsumer; the list returned below
            // is the copy as it was before that, so callers wait for the broadcast and read again.
            WFMAPIManager.getInstance(mContext).invokeStringRequest(SHOPPING_LISTS_URL, new ShoppingListsFetchConsumer());
        }
        return getShoppingListsFromDB();
    }

    /**
     * All lists of the copy, each with its items; an empty list when the copy cannot be read.
     */
    public List<WFMShoppingListDO> getShoppingListsFromDB() {
        try {
            return WFMVolatileDBHelper.getInstance().getShoppingListDAO().queryForAll();
        } catch (SQLException e) {
            LOGGER.error("Cannot read the shopping lists", e);
            return new ArrayList<WFMShoppingListDO>();
        }
    }

    /**
     * Saves the item's name and purchased state in the copy, announces it with
     * SHOPPING_LIST_ITEM_UPDATED and sends it to the service.
     */
    public void updateItemInList(WFMShoppingListItemDO item) {
        // updated_at is set on the object before the write, so it stays changed even when the
        // write fails.
        item.updated_at = new Date();
        try {
            WFMVolatileDBHelper.getInstance().getShoppingListItemDAO().update(item);
        } catch (SQLException e) {
            LOGGER.error("Cannot update the shopping list item {}", item.id, e);
            return;
        }
        sendBroadcast(SHOPPING_LIST_ITEM_UPDATED, item.id);

        String listUrl = getListUrl(item.shoppingListDO);
        // Both service ids are needed: an item whose create answer has not arrived is changed only
        // in the copy.
        if (listUrl != null && item._id != null) {
            WFMAPIManager.getInstance(mContext).invokeStringRequest(Request.Method.PUT, listUrl + "/items/" + item._id,
                    null, getItemBody(item), new ServiceResultConsumer("update item " + item._id));
        }
    }

    /**
     * Writes the item into the copy's row of its id. The caller hands out the ids of a list's items
     * again in the order the user arranged them, so rows read by id come back in that order; the
     * service keeps no order, so nothing is sent to it.
     */
    public void updateItemOrder(WFMShoppingListItemDO item) {
        // No broadcast and no request are made; a failed write is only logged.
        try {
            WFMVolatileDBHelper.getInstance().getShoppingListItemDAO().update(item);
        } catch (SQLException e) {
            LOGGER.error("Cannot reorder the shopping list item {}", item.id, e);
        }
    }

    /**
     * Saves the list's name in the copy, announces it with SHOPPING_LIST_UPDATED and sends it to
     * the service.
     */
    public void updateList(WFMShoppingListDO shoppingList) {
        // As with items, updated_at is set on the object even if the write fails.
        shoppingList.updated_at = new Date();
        try {
            WFMVolatileDBHelper.getInstance().getShoppingListDAO().update(shoppingList);
        } catch (SQLException e) {
            LOGGER.error("Cannot update the shopping list {}", shoppingList.id, e);
            return;
        }
        sendBroadcast(SHOPPING_LIST_UPDATED, shoppingList.id);

        String listUrl = getListUrl(shoppingList);
        if (listUrl != null) {
            JsonObject body = new JsonObject();
            // Only the name is sent.
            body.addProperty("name", shoppingList.name);
            WFMAPIManager.getInstance(mContext).invokeStringRequest(Request.Method.PUT, listUrl, null, body.toString(),
                    new ServiceResultConsumer("update list " + shoppingList._id));
        }
    }

    private void deleteItemOnService(WFMShoppingListDO shoppingList, WFMShoppingListItemDO item) {
        String listUrl = getListUrl(shoppingList);
        // An item without an _id is skipped, because its service address is built from that id.
        if (listUrl != null && item._id != null) {
            WFMAPIManager.getInstance(mContext).invokeStringRequest(Request.Method.DELETE, listUrl + "/items/" + item._id,
                    null, null, new ServiceResultConsumer("delete item " + item._id));
        }
    }

    private static String getItemBody(WFMShoppingListItemDO item) {
        JsonObject body = new JsonObject();
        body.addProperty("name", item.name);
        // Example body: {"name":"Milk","purchased":false}.
        body.addProperty("purchased", item.purchased);
        return body.toString();
    }

    /**
     * The list's address on the service; null when the user is not signed in or the service does
     * not know the list yet (its id has not come back).
     */
    private static String getListUrl(WFMShoppingListDO shoppingList) {
        // The sign-in check runs on every call, so once signed out no further requests go out,
        // even for lists that have an _id.
        if (!WFMJanRainUtil.isUserSignedIn() || shoppingList == null || shoppingList._id == null) {
            return null;
        }
        return SHOPPING_LISTS_URL + "/" + shoppingList._id;
    }

    /**
     * The "_id" the service gave in its answer to a create; null when the answer holds none.
     */
    private static String getServiceId(String response) {
        try {
            JsonElement answer = JsonParser.parseString(response);
            // An answer that is not an object, has no "_id", or has a JSON null there gives null;
            // e.g. {"_id":"a1"} gives "a1" and [] gives null.
            JsonElement id = answer.isJsonObject() ? answer.getAsJsonObject().get("_id") : null;
            return id == null || id.isJsonNull() ? null : id.getAsString();
        } catch (JsonParseException | IllegalStateException e) {
            LOGGER.warn("Unreadable answer of the shopping list service: {}", response, e);
            return null;
        }
    }

    /**
     * The service's dates are ISO-8601 text in UTC, e.g. 2016-03-01T10:00:00.000Z; the part up to
     * the seconds is read. Null when there is no readable date.
     */
    private static Date parseServiceDate(String text) {
        // Shorter text cannot hold a full date and time, e.g. a bare "2016-03-01" gives null.
        if (text == null || text.length() < 19) {
            return null;
        }
        // A new format is made per call, since SimpleDateFormat is not thread-safe; Locale.US
        // keeps the parse independent of the device locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // The cut drops the zone designator, so the zone is set to UTC here instead.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text.substring(0, 19));
        } catch (ParseException e) {
            LOGGER.warn("Unreadable date {} from the shopping list service", text);
            return null;
        }
    }

    /**
     * Every broadcast carries the row's local id as the int extra "id".
     */
    private void sendBroadcast(String action, int id) {
        Intent intent = new Intent(action);
        intent.putExtra("id", id);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Replaces the copy's lists the service knows with the lists the service sent, keeping lists and
     * items the service does not know yet, then sends SHOPPING_LISTS_READY; a failed
     * request or an unusable answer sends SHOPPING_LISTS_ERROR and leaves the copy as it was.
     */
    private class ShoppingListsFetchConsumer implements IWFMServiceConsumer {

        @Override
        public void onRequestSuccess(String response) {
            WFMShoppingLists shoppingLists;
            try {
                // Gson also yields null for an empty answer, which the check below treats like an
                // unreadable one.
                shoppingLists = new GsonBuilder().create().fromJson(response, WFMShoppingLists.class);
            } catch (JsonParseException e) {
                LOGGER.warn("Unreadable shopping lists from the service", e);
                shoppingLists = null;
            }
            if (shoppingLists == null) {
                // An unreadable answer sends the error without touching the copy.
                mLocalBroadcastManager.sendBroadcast(new Intent(SHOPPING_LISTS_ERROR));
                return;
            }
            try {
                WFMVolatileDBHelper helper = WFMVolatileDBHelper.getInstance();
                // Maps the local id of each list the service knows to its _id. Those rows are
                // removed now and rebuilt from the answer; lists without an _id stay untouched.
                Map<Integer, String> syncedListIds = new HashMap<Integer, String>();
                for (WFMShoppingListDO oldList : helper.getShoppingListDAO().queryForAll()) {
                    if (oldList._id != null) {
                        syncedListIds.put(oldList.id, oldList._id);
                        helper.getShoppingListDAO().deleteById(oldList.id);
                    }
                }
                List<WFMShoppingListItemDO> unsyncedItems = new ArrayList<WFMShoppingListItemDO>();
                for (WFMShoppingListItemDO oldItem : helper.getShoppingListItemDAO().queryForAll()) {
                    // Items without a list, or belonging to a list without an _id, are left as
                    // they are.
                    Integer oldListId = oldItem.shoppingListDO != null ? oldItem.shoppingListDO.id : null;
                    if (oldListId == null || !syncedListIds.containsKey(oldListId)) {
                        continue;
                    }
                    // A sent item is removed and comes back only if the answer holds it; an unsent
                    // one is kept so it can be moved onto the rebuilt list.
                    if (oldItem._id != null) {
                        helper.getShoppingListItemDAO().deleteById(oldItem.id);
                    } else {
                        unsyncedItems.add(oldItem);
                    }
                }
                // Without lists in the answer, no rows are rebuilt, and the unsent items of the
                // removed lists are deleted below.
                if (shoppingLists.getLists() != null) {
                    for (WFMShoppingList shoppingList : shoppingLists.getLists()) {
                        WFMShoppingListDO listDO = new WFMShoppingListDO();
                        // The row gets a fresh local id from create, so a synced list's local id
                        // can change with each refresh; its _id is what stays the same.
                        listDO._id = shoppingList.get_id();
                        listDO.name = shoppingList.getName();
                        listDO.created_at = parseServiceDate(shoppingList.getCreated_at());
                        listDO.email = shoppingLists.getEmail();
                        listDO.jid = shoppingLists.getJid();
                        listDO.isSyncedToServer = true;
                        // The list row is created before its items, so they can point at the id it
                        // was just given.
                        helper.getShoppingListDAO().create(listDO);
                        for (WFMShoppingListItemDO unsyncedItem : unsyncedItems) {
                            // Matches through the removed row's _id. For example, row 3 with _id
                            // "a1" is removed and a new row for "a1" is created; an unsent item of
                            // row 3 is then moved onto it.
                            if (listDO._id != null && listDO._id.equals(syncedListIds.get(unsyncedItem.shoppingListDO.id))) {
                                unsyncedItem.shoppingListDO = listDO;
                                helper.getShoppingListItemDAO().update(unsyncedItem);
                            }
                        }
                        if (shoppingList.getItems() != null) {
                            for (WFMShoppingListItem item : shoppingList.getItems()) {
                                WFMShoppingListItemDO itemDO = new WFMShoppingListItemDO();
                                itemDO._id = item.get_id();
                                itemDO.name = item.getName();
                                itemDO.purchased = item.getPurchased();
                                itemDO.created_at = parseServiceDate(item.getCreated_at());
                                itemDO.updated_at = parseServiceDate(item.getUpdated_at());
                                // createTs follows the service's creation date, or the current
                                // time when there is none.
                                itemDO.createTs = itemDO.created_at != null ? itemDO.created_at.getTime() : System.currentTimeMillis();
                                itemDO.isSyncedToServer = true;
                                itemDO.shoppingListDO = listDO;
                                helper.getShoppingListItemDAO().create(itemDO);
                            }
                        }
                    }
                }
                // Unsent items of a list the service no longer has go with their list.
                for (WFMShoppingListItemDO unsyncedItem : unsyncedItems) {
                    if (syncedListIds.containsKey(unsyncedItem.shoppingListDO.id)) {
                        helper.getShoppingListItemDAO().deleteById(unsyncedItem.id);
                    }
                }
            } catch (SQLException e) {
                LOGGER.error("Cannot store the shopping lists from the service", e);
                mLocalBroadcastManager.sendBroadcast(new Intent(SHOPPING_LISTS_ERROR));
                return;
            }
            // Sent only after every row is written.
            mLocalBroadcastManager.sendBroadcast(new Intent(SHOPPING_LISTS_READY));
        }

        @Override
        public void onNetworkResponse(NetworkResponse response) {
            LOGGER.debug("Shopping lists answered with status {}", response.statusCode);
        }

        @Override
        public void onRequestFailure(VolleyError error) {
            LOGGER.warn("Cannot read the shopping lists from the service", error);
            // A failed fetch changes nothing in the copy.
            mLocalBroadcastManager.sendBroadcast(new Intent(SHOPPING_LISTS_ERROR));
        }
    }

    /**
     * Puts the id the service gave a new list into the list's row and announces the change with
     * SHOPPING_LIST_UPDATED.
     */
    private class ListSavedConsumer extends ServiceResultConsumer {

        private final int mListId;

        ListSavedConsumer(int listId) {
            // The log label names the local id, e.g. "create list 5".
            super("create list " + listId);
            mListId = listId;
        }

        @Override
        public void onRequestSuccess(String response) {
            String serviceId = getServiceId(response);
            // The row is read again by its local id; if the list was deleted while the request was
            // out, or the answer holds no _id, nothing is stored.
            WFMShoppingListDO shoppingList = getShoppingList(mListId);
            if (serviceId == null || shoppingList == null) {
                return;
            }
            // From now on getListUrl yields this list's address, so its later updates and deletes
            // reach the service.
            shoppingList._id = serviceId;
            try {
                WFMVolatileDBHelper.getInstance().getShoppingListDAO().update(shoppingList);
            } catch (SQLException e) {
                LOGGER.error("Cannot store the service id of the shopping list {}", mListId, e);
                return;
            }
            sendBroadcast(SHOPPING_LIST_UPDATED, mListId);
        }
    }

    /**
     * Puts the id the service gave a new item into the item's row and announces the change with
     * SHOPPING_LIST_ITEM_UPDATED.
     */
    private class ItemSavedConsumer extends ServiceResultConsumer {

        private final int mItemId;

        ItemSavedConsumer(int itemId) {
            super("create item " + itemId);
            mItemId = itemId;
        }

        @Override
        public void onRequestSuccess(String response) {
            String serviceId = getServiceId(response);
            // The item is read again by its local id; an item deleted meanwhile gets nothing
            // stored.
            WFMShoppingListItemDO item = getShoppingListItem(mItemId);
            if (serviceId == null || item == null) {
                return;
            }
            // With its _id stored, the item's later updates and deletes reach the service.
            item._id = serviceId;
            try {
                WFMVolatileDBHelper.getInstance().getShoppingListItemDAO().update(item);
            } catch (SQLException e) {
                LOGGER.error("Cannot store the service id of the shopping list item {}", mItemId, e);
                return;
            }
            sendBroadcast(SHOPPING_LIST_ITEM_UPDATED, mItemId);
        }
    }

    /**
     * Logs the outcome of a change sent to the service; the copy already holds the change.
     */
    private static class ServiceResultConsumer implements IWFMServiceConsumer {

        /**
         * A label for the log lines, such as "update item a1".
         */
        private final String mChange;

        ServiceResultConsumer(String change) {
            mChange = change;
        }

        @Override
        public void onRequestSuccess(String response) {
            LOGGER.debug("Shopping list service: {} done", mChange);
        }

        @Override
        public void onNetworkResponse(NetworkResponse response) {
            LOGGER.debug("Shopping list service: {} answered with status {}", mChange, response.statusCode);
        }

        @Override
        public void onRequestFailure(VolleyError error) {
            // Failures are only logged; the copy keeps the change, and this class does not retry
            // it.
            LOGGER.warn("Shopping list service: {} failed", mChange, error);
        }
    }
}
