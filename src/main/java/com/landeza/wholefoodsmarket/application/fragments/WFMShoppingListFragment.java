/*
 * Shows a signed-in user's shopping lists and the items of one selected list, or a sign-in prompt
 * when nobody is signed in. onActivityCreated looks up the views and picks the authenticated or
 * unauthenticated layout; the authenticated path loads the lists, selects the first one and binds
 * one adapter for lists and one for items. User actions from menus, buttons and the keyboard call
 * the data manager. The data manager's local broadcasts reach ShoppingListBroadcastReceiver, which
 * is registered in onResume and unregistered in onPause, and it updates the adapters, counts and
 * bulk buttons. Item count changes are reported to the hosting activity, which must implement
 * ShoppingListAddListener because the fragment casts getActivity() to it.
 */
package com.landeza.wholefoodsmarket.application.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.adapter.WFMShoppingListIngredientsAdapter;
import com.landeza.wholefoodsmarket.application.adapter.WFMShoppingListRowAdapter;
import com.landeza.wholefoodsmarket.application.common.WFMRecipeUtils;
import com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager;
import com.landeza.wholefoodsmarket.application.datamodel.WFMShoppingListDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMShoppingListItemDO;
import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsTracker;
import com.landeza.wholefoodsmarket.core.analytics.WFMScreenMetaData;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.customviews.WFMLucidaSansRegularEditTextView;
import com.landeza.wholefoodsmarket.core.customviews.WFMMontanaRegularTextView;
import com.landeza.wholefoodsmarket.core.customviews.WFMQuickAction;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainUtil;
import com.landeza.wholefoodsmarket.core.utilities.WFMApptentiveEventManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

/**
 * A {@link androidx.fragment.app.Fragment Fragment} for showing Shopping Lists
 */
public class WFMShoppingListFragment extends WFMBaseFragment implements WFMShoppingListIngredientsAdapter.ShoppingListItemEditListener,
        WFMShoppingListRowAdapter.ShoppingListEditListener {

    /**
     * Callbacks to the hosting activity. onResume, onPause and the item broadcasts cast
     * getActivity() to this type, so an activity that does not implement it gets a
     * ClassCastException.
     */
    public interface ShoppingListAddListener {
        void onShoppingListFragmentStarted();

        void onShoppingListFragmentStopped();

        /**
         * difference is signed: +1 for one added item, -1 for one deleted item, and for a cleared
         * list the negated "size" extra, so clearing four items reports -4.
         */
        void onShoppingListItemsUpdated(int difference);
    }

    /**
     * Shows the items of mSelectedShoppingList; its adapter is replaced on every bindIngredients
     * call.
     */
    ListView lvIngredients;

    /**
     * Root view from onCreateView; all view lookups in this class go through it, so they only work
     * after inflation.
     */
    View mShopListView;

    /**
     * Empty-state footer shown by setNoListView and hidden by setListView.
     */
    View mFooterNoListLayout;

    LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Created in onCreate and created again in setAuthenticatedView; every read and write of lists
     * and items goes through it.
     */
    WFMShoppingListDataManager mWfmShoppingListDataManager;

    /**
     * In-memory lists used by setUpLists and checkIfDuplicate; addShoppingList appends to it, and
     * the SHOPPING_LISTS_READY branch reloads it only when it is non-null and empty.
     */
    List<WFMShoppingListDO> mUsersShoppingLists;

    //Shopping List which user selected from list
    WFMShoppingListDO mSelectedShoppingList, shoppingListActionDO;

    /**
     * Null when the user has no lists, either not yet bound or dropped by onShoppingListDeleted;
     * the SHOPPING_LIST_CREATED branch tests for null to decide between a full rebuild and a
     * single add.
     */
    WFMShoppingListRowAdapter wfmShoppingListsAdapter;

    /**
     * Built by bindIngredients over the selected list's items; the receiver adds, removes and
     * refreshes rows through it.
     */
    WFMShoppingListIngredientsAdapter wfmShoppingListIngredientsAdapter;

    //ListView to hold list of shopping lists
    private ListView lvShoppingLists;

    /**
     * Both are looked up only when the layout contains the arrow dropdown, so they may be null
     * with other layouts; setActiveShoppingList and the receiver write to them only when the
     * isTablet resource is false.
     */
    private TextView mTvShoppingListName, mNoOfItemInList;

    /**
     * Header showing the active list's name and item count; hidden on phones for signed-out users
     * and when there are no lists.
     */
    private LinearLayout mActiveShoppingListLayout;

    /**
     * Tapping this toggles between the lists and the items through ArrowDropdownClickListener.
     */
    private LinearLayout mArrowDropdownLayout;

    /**
     * The divider and the add-header icon switch visibility together: one is shown whenever the
     * other is hidden.
     */
    private ImageView ivDividerLine, ivAddHeaderTopBar;

    /**
     * Sign-in footer shown by setUnauthenticatedView and hidden by setAuthenticatedView.
     */
    private RelativeLayout mUnAuthenticatedFooter;

    /**
     * Its presence in the layout decides whether the share button, list name and count views are
     * wired up, and closeShoppingList checks it before changing any view.
     */
    ImageView ivArrowDropDown;

    LinearLayout mShoppingListLayout;

    /**
     * Bar holding the add, check-all and delete-all buttons for the items.
     */
    LinearLayout mIngredientsQuickAction;

    /**
     * Its text child reads "CHECK ALL" or "UNCHECK ALL", as set by updateCheckStatus.
     */
    View mCheckAll;

    LinearLayout mAddNewItem, mDeleteAll;

    /**
     * Share popup whose entries are handled by QuickActionItemClickListener; its listener is
     * attached on each share tap.
     */
    WFMQuickAction quickAction;

    /**
     * Field for typing a new item; addNewItem shows it and closeNewItemField hides it.
     */
    WFMLucidaSansRegularEditTextView mETAddNewItem;

    /**
     * Clear button for the new-item field; AddItemTextWatcher shows it only while the field holds
     * text.
     */
    ImageButton ibClearText;

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so data-manager
     * broadcasts sent while the fragment is paused are not seen.
     */
    ShoppingListBroadcastReceiver mWfmShoppingListReceiver;

    /**
     * Cached result of the last updateCheckStatus call; CheckAllClickListener reads it to choose
     * between checking and unchecking everything.
     */
    boolean mAreAllItemsChecked = false;

    /**
     * Set in onStart, which runs before onResume registers the receiver, so the receiver's CREATED
     * and ITEM_ADDED branches find it set.
     */
    private WFMApptentiveEventManager mWFMApptentiveEventManager;

    /**
     * Dispatches on the intent action. Each branch except the all-items-deleted one needs an "id"
     * extra and does nothing when it is missing. A registered action with no branch, such as
     * SHOPPING_LISTS_ERROR, only closes the keyboard.
     */
    private class ShoppingListBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //hide any keyboard if open
            WFMRecipeUtils.closeSoftKeyboard(getActivity());
            intent.putExtra("shouldNotToast",true);
            // -1 is the fallback for a missing "id" extra and is the value each branch checks to
            // skip the work.
            int id = intent.getIntExtra("id", -1);
            if (intent.getAction().equals("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LISTS_READY")) {
                // A null or non-empty in-memory list is left as it is; only an empty list loaded
                // earlier by setAuthenticatedView is filled from the DB here.
                if (mUsersShoppingLists != null && mUsersShoppingLists.isEmpty()) {
                    mUsersShoppingLists = mWfmShoppingListDataManager.getShoppingListsFromDB();
                    setUpLists();
                }
            } else if (intent.getAction().equals("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_DELETED")) {
                if (id != -1) {
                    // The row is removed before onShoppingListDeleted runs, so its getCount()
                    // check sees the count after the removal.
                    wfmShoppingListsAdapter.remove(id);
                    // shoppingListActionDO was stored by ListMenuItemClickListener just before it
                    // asked for the deletion, so it names the list that is being removed.
                    onShoppingListDeleted(shoppingListActionDO);
                }
            } else if (intent.getAction().equals("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_CREATED")) {
                if (id != -1) {
                    // No adapter means the no-list view is showing, so the whole screen is rebuilt
                    // and the new list becomes the selected one.
                    if (wfmShoppingListsAdapter == null) {
                        mUsersShoppingLists = mWfmShoppingListDataManager
                                .getShoppingListsFromDB();
                        setUpLists();
                        setActiveShoppingList(false);
                    } else {
                        // With lists already on screen, only the new row is added and the current
                        // selection stays.
                        wfmShoppingListsAdapter.add(mWfmShoppingListDataManager
                                .getShoppingList(id));
                    }

                    // fire apptentive event for shopping add list
                    mWFMApptentiveEventManager.triggerApptentiveEvent(getActivity(),"ShoppingList/AddList/Success");
                }
            } else if (intent.getAction().equals("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_UPDATED")) {
                // Updates to a list other than the selected one are ignored; this branch reads
                // mSelectedShoppingList.id, so a list must already be selected.
                if (id != -1 && mSelectedShoppingList.id == id) {
                    wfmShoppingListsAdapter.updateShoppingList(id);
                    // Reloaded from the DB so the header shows the stored name and item count.
                    mSelectedShoppingList = mWfmShoppingListDataManager.getShoppingList(id);
                    setActiveShoppingList(false);
                }
            } else if (intent.getAction().equals("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_ITEM_ADDED")) {
                if (id != -1) {
                    wfmShoppingListIngredientsAdapter.add(mWfmShoppingListDataManager.getShoppingListItem(id));

                    //set the count of item for mobile
                    if (!getResources().getBoolean(R.bool.isTablet)) {
                        // Two-digit count, so 7 items read "07" and 12 read "12".
                        mNoOfItemInList.setText(String.format("%02d", wfmShoppingListIngredientsAdapter.getCount()));
                        mNoOfItemInList.setVisibility(View.GONE);
                    }

                    // Refreshes the selected list's row so its count matches the items shown.
                    updateItemCountInShoppingList(mSelectedShoppingList.id);
                    ((ShoppingListAddListener) getActivity()).onShoppingListItemsUpdated(1);
                    // A new item starts unpurchased, so a label that read "UNCHECK ALL" goes back
                    // to "CHECK ALL".
                    updateCheckStatus();
                    // Turns the buttons back on; addNewItem turned them off while the new-item
                    // field was open.
                    enableAndDisableActionButtons(true);
                    //fire apptentive event for list item added event
                    mWFMApptentiveEventManager.triggerApptentiveEvent(getActivity(),"ShoppingList/AddItem/Success");

                }

			} else if (intent.getAction().equals("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_ITEM_DELETED")) {
				if (id != -1) {
					wfmShoppingListIngredientsAdapter.remove(id);

					//set the count of item for mobile
					if (!getResources().getBoolean(R.bool.isTablet)) {
						mNoOfItemInList.setText(String.format("%02d", wfmShoppingListIngredientsAdapter.getCount()));
						mNoOfItemInList.setVisibility(View.GONE);
					}

					// Same row refresh as for an added item, now after the removal.
					updateItemCountInShoppingList(mSelectedShoppingList.id);
					((ShoppingListAddListener) getActivity()).onShoppingListItemsUpdated(-1);
					// If the removed item was the last unpurchased one, the label becomes "UNCHECK
					// ALL".
					updateCheckStatus();
					// Nothing left to act on: disable the bulk action buttons
					if (wfmShoppingListIngredientsAdapter.getCount() == 0) {
						mDeleteAll.setEnabled(false);
						mCheckAll.setEnabled(false);
						mCheckAll.setAlpha(0.5f);
						mDeleteAll.setAlpha(0.5f);
					}

				}
			} else if (intent.getAction().equals("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_ITEM_UPDATED")) {
				if (id != -1) {
					// Only the item's row is refreshed; counts and the check label are left
					// unchanged.
					wfmShoppingListIngredientsAdapter.updateShoppingListItem(id);
				}
			} else if (intent.getAction().equals("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_ALL_ITEMS_DELETED")) {
				wfmShoppingListIngredientsAdapter.removeAll();

				//set count of items for mobile
				if (!getActivity().getResources().getBoolean(R.bool.isTablet)) {
					// Fixed "00" because every item is gone.
					mNoOfItemInList.setText("00");
					mNoOfItemInList.setVisibility(View.GONE);
				}

				// Number of items removed, defaulting to 0 when the extra is missing; the host is
				// told the negated value.
				int sizeOfDeletedItems = intent.getIntExtra("size", 0);
				updateItemCountInShoppingList(mSelectedShoppingList.id);
				((ShoppingListAddListener) getActivity()).onShoppingListItemsUpdated(sizeOfDeletedItems * -1);

				// Nothing left to act on: disable the bulk action buttons
				mDeleteAll.setEnabled(false);
				mCheckAll.setEnabled(false);
				mCheckAll.setAlpha(0.5f);
				mDeleteAll.setAlpha(0.5f);

			}
		}
	}


	/**
	 * Post sign in broadcast receiver
	 */
	private final BroadcastReceiver signInStateReceiver = new SignInStateReceiver();

	/**
	 * Registered in onResume for "BROADCAST_SIGNIN_SUCCESS_INTENT", so a sign-in that finishes
	 * while this screen is resumed swaps in the user's lists without recreating the fragment.
	 */
	private class SignInStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			setAuthenticatedView();
		}
	}

	/**
	 * Tag for the log messages written by add_tips and onCreateView.
	 */
	public static final String TAG = WFMShoppingListFragment.class.getSimpleName();

	/**
	 * Takes no arguments; everything is loaded once the view exists.
	 */
	public static WFMShoppingListFragment newInstance() {
		WFMShoppingListFragment fragment = new WFMShoppingListFragment();
		return fragment;
	}

	/**
	 * Called by the row adapter after a rename. Nothing is saved unless the user is signed in and
	 * online; the SHOPPING_LIST_UPDATED branch redraws the screen if that broadcast arrives.
	 */
	@Override
	public void onShoppingListEdited(WFMShoppingListDO list) {
		WFMRecipeUtils.closeSoftKeyboard(getActivity());
		// Because && short-circuits, a signed-out user gets the unauthenticated view and never
		// sees the offline dialog; the offline dialog is only checked for a signed-in user.
		if (isUserSignedIn() && isNetworkAvailable()) {
			//update the changes in DB
			mWfmShoppingListDataManager.updateList(list);
		}
	}


	/**
	 * Called by the receiver after the row has been removed. If lists remain and the removed one
	 * was selected, the first remaining list is selected and reloaded.
	 */
	public void onShoppingListDeleted(WFMShoppingListDO list) {
		//hide any keyboard if open
		WFMRecipeUtils.closeSoftKeyboard(getActivity());
		//set the deleted number of items
		if (list.items != null ) {
			((ShoppingListAddListener) getActivity()).onShoppingListItemsUpdated(list.items.size() * -1);
		}

		// Zero rows left shows the empty state and drops the adapter, so the next
		// SHOPPING_LIST_CREATED broadcast rebuilds the lists instead of adding to a dead adapter.
		if (wfmShoppingListsAdapter.getCount() == 0) {
			setNoListView();
			wfmShoppingListsAdapter = null;
		} else {
			// Deleting a list that is not selected leaves the items on screen as they are.
			if(list.id == mSelectedShoppingList.id ) {
				//If the deleted shopping list is the one that is being displayed currently on screen
				//and there are more lists besides this one, we make the first item on the shopping list as the default shopping list.
				mSelectedShoppingList = wfmShoppingListsAdapter.getItem(0);
				//Need to update the UI.
				if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
					// Only tablets highlight the selected row in the list.
					wfmShoppingListsAdapter.updateSelectedShoppingList(mSelectedShoppingList);
				}
				// The adapter's copy is replaced by a DB copy looked up by id so the item list is
				// the stored one.
				mSelectedShoppingList = mWfmShoppingListDataManager
						.getShoppingList(mSelectedShoppingList.id);
				updateSelectedShoppingList();
				setActiveShoppingList(false);
			}
		}

	}

	/**
	 * Called by the items adapter after an item is edited; saves only when signed in and online.
	 */
	@Override
	public void onShoppingListItemEdited(WFMShoppingListItemDO item) {
		WFMRecipeUtils.closeSoftKeyboard(getActivity());
		if (isUserSignedIn() && isNetworkAvailable()) {
			mWfmShoppingListDataManager.updateItemInList(item);
		}
	}

	/**
	 * The popup is anchored to the row's menu icon. The listener keeps the holder and the position
	 * from this click, so it acts on the row as it was at that moment.
	 */
	@Override
	public void onShoppingListItemMenuClicked(
			WFMShoppingListIngredientsAdapter.ViewHolder holder, int position) {
		final PopupMenu popup = new PopupMenu(getActivity(), holder.ivMenuIcon);
		popup.getMenuInflater().inflate(R.menu.edit_delete_item_menu,
				popup.getMenu());
		popup.setOnMenuItemClickListener(new ItemMenuItemClickListener(
				WFMShoppingListFragment.this, holder, position));
		popup.show();
	}

	/**
	 * Same popup for a list row; its delete entry goes through ListMenuItemClickListener.
	 */
	@Override
	public void onShoppingListMenuClicked(
			WFMShoppingListRowAdapter.ViewHolder holder, int position) {
		final PopupMenu popup = new PopupMenu(getActivity(), holder.ivMenu);
		popup.getMenuInflater().inflate(R.menu.edit_delete_item_menu,
				popup.getMenu());
		popup.setOnMenuItemClickListener(new ListMenuItemClickListener(
				WFMShoppingListFragment.this, holder, position));
		popup.show();
	}

	/**
	 * Called for a tap on a list row. On phones it switches from the lists to the chosen list's
	 * items; on tablets both stay visible and the row is highlighted.
	 */
	public void onShoppingListSelected(WFMShoppingListDO list) {
		WFMRecipeUtils.closeSoftKeyboard(getActivity());
		if (isUserSignedIn() && isNetworkAvailable()) {
			mSelectedShoppingList = list;
			//To get the freshest values always, we get from DB.
			mSelectedShoppingList = mWfmShoppingListDataManager
					.getShoppingList(mSelectedShoppingList.id);
			// Binds the items of the freshly loaded list before the header is updated.
			updateSelectedShoppingList();
			if(!getResources().getBoolean(R.bool.isTablet)) {
				mShoppingListLayout.setVisibility(View.GONE);
				ivDividerLine.setVisibility(View.GONE);
				ivAddHeaderTopBar.setVisibility(View.VISIBLE);
				// true makes setActiveShoppingList show the items bar and hide the lists.
				setActiveShoppingList(true);
			} else {
				// Passes the tapped row's object, not the copy just loaded from the DB.
				wfmShoppingListsAdapter.updateSelectedShoppingList(list);
			}
		}

	}

	/**
	 * Looks up the view objects from the fragment layout and sets their listeners.
	 */
	private void initializeViews() {
		// Must run after onCreateView has set mShopListView; onActivityCreated calls it before
		// choosing a view.
		mShoppingListLayout = (LinearLayout) mShopListView
				.findViewById(R.id.shoppingListLayout);
		mActiveShoppingListLayout = (LinearLayout) mShopListView
				.findViewById(R.id.activeShoppingList);
		mArrowDropdownLayout = (LinearLayout) mShopListView
				.findViewById(R.id.arrowDropdownLayout);
		ivDividerLine = (ImageView) mShopListView.findViewById(R.id.dividerLine);

		lvShoppingLists = (ListView) mShopListView
				.findViewById(R.id.lvshoppingListsView);
		lvIngredients = (ListView) mShopListView.findViewById(R.id.lvIngredients);

		mFooterNoListLayout = mShopListView.findViewById(R.id.footerNoList);

		mIngredientsQuickAction = (LinearLayout) mShopListView
				.findViewById(R.id.ingredientsQuickAction);

		ivArrowDropDown = (ImageView) mShopListView.findViewById(R.id.arrowDropdown);

		ivAddHeaderTopBar = (ImageView) mShopListView.findViewById(R.id.ivAddHeaderTopBar);

		//check if above is success
		if (ivArrowDropDown != null) {
			// The arrow, share button, name and count are wired up only when the layout has the
			// arrow view.
			mArrowDropdownLayout
					.setOnClickListener(new ArrowDropdownClickListener(
							WFMShoppingListFragment.this));
			// share icon
			quickAction = new WFMQuickAction(getActivity(), false,
					1, R.drawable.share_background_shoppinglist);

			// Share opens the quickAction popup, whose email and text entries call sendEmail and
			// sendText.
			ImageView ivShare = (ImageView) mShopListView
					.findViewById(R.id.buttonShareIcon);
			ivShare.setOnClickListener(new ShareClickListener(
					WFMShoppingListFragment.this));

			mTvShoppingListName = (TextView) mShopListView
					.findViewById(R.id.tvshoppingListName);
			mNoOfItemInList = (TextView) mShopListView
					.findViewById(R.id.noOfItemInList);
		}

		// Add new item.
		mAddNewItem = (LinearLayout) mShopListView
				.findViewById(R.id.addNewItem);
		// Opens the field for a new item in the selected list.
		mAddNewItem.setOnClickListener(new AddNewItemClickListener(
				WFMShoppingListFragment.this));

		LinearLayout lvIngredientsLayout = (LinearLayout) mShopListView
				.findViewById(R.id.lvIngredientsLayout);
		// A tap on empty space around the items only closes the keyboard.
		lvIngredientsLayout.setOnClickListener(new IngredientsLayoutClickListener(
				this));

		// Delete all items.
		mDeleteAll = (LinearLayout) mShopListView
				.findViewById(R.id.deleteAll);
		// Clears the selected list's items after the sign-in and network checks in deleteAll.
		mDeleteAll.setOnClickListener(new DeleteAllClickListener(
				WFMShoppingListFragment.this));

		// Check all items.
		mCheckAll = mShopListView.findViewById(R.id.checkAll);
		// Whether this checks or unchecks everything depends on mAreAllItemsChecked.
		mCheckAll.setOnClickListener(new CheckAllClickListener(
				WFMShoppingListFragment.this));

		mETAddNewItem = (WFMLucidaSansRegularEditTextView) mShopListView
				.findViewById(R.id.etAddIngredients);

		ibClearText = (ImageButton) mShopListView
				.findViewById(R.id.ibClearTextIngredient);

		mUnAuthenticatedFooter = (RelativeLayout) mShopListView
				.findViewById(R.id.footerUnauthenticated);

		// add_tips returns the same view it is given, so this assignment does not change which
		// view is the root.
		mShopListView = add_tips(mShopListView);
	}

	/**
	 * Outside portrait, replaces the placeholder substring inside the sign-in tip with the plus
	 * icon. For example, a placeholder found at index 20 with length 3 makes the icon cover
	 * characters 20 to 23. In portrait the tip text is left as it is.
	 */
	private View add_tips(View view) {
		if (!getResources().getBoolean(R.bool.isPortrait)) {
			WFMMontanaRegularTextView tip = (WFMMontanaRegularTextView) mShopListView.findViewById(R.id.shopping_list_unauthen_signin_tip_tv);
			String str = getString(R.string.shopping_unauthen_tip);
			String arg = getString(R.string.shopping_unauthen_tip_replaceable_substring);
			// -1 means the placeholder is missing from the tip string; the text is then left
			// unchanged and only an error is logged.
			int idx = str.indexOf(arg);
			if (idx == -1) {
				Log.e(TAG, "Cannot find substring in add_tips()!");
			} else {
				SpannableStringBuilder sp = new SpannableStringBuilder(str);
				Drawable dr = getResources().getDrawable(
						R.drawable.recipe_detail_add_btn_ic);
				if (dr == null) {
					Log.e(TAG, "Cannot find plus icon!");
				} else {
					// A square icon one text line high fits inside the line instead of making it
					// taller.
					int h = tip.getLineHeight();
					dr.setBounds(0, 0, h, h);
					ImageSpan span = new ImageSpan(dr);
					// The image is drawn in place of the placeholder characters themselves.
					sp.setSpan(span, idx, idx + arg.length(),
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					tip.setText(sp, TextView.BufferType.SPANNABLE);
					tip.invalidate();
				}
			}

		}

		return view;
	}

	/**
	 * The views exist by now, so they are looked up and the signed-in or signed-out layout is
	 * chosen.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initializeViews();
		if (WFMJanRainUtil.isUserSignedIn()) {
			setAuthenticatedView();
		} else {
			setUnauthenticatedView();
		}
	}

	/**
	 * Creates the broadcast manager, data manager and receiver; the receiver is registered only in
	 * onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//initialize mLocalBroadcastManager and receivers.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		// Get an instance of the shopping list data manager
		mWfmShoppingListDataManager = new WFMShoppingListDataManager(
				getActivity());

		mWfmShoppingListReceiver = new ShoppingListBroadcastReceiver();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// If a root view from an earlier onCreateView is still attached to a parent, it is
		// detached first.
		if (mShopListView != null) {
			ViewGroup parent = (ViewGroup) mShopListView.getParent();
			if (parent != null)
				parent.removeView(mShopListView);
		}

		try {
			// A fresh root view is inflated on each call; if inflation fails, mShopListView keeps
			// its earlier value.
			mShopListView = inflater.inflate(
					R.layout.fragment_shoppinglist_layout, container,
					false);
		} catch (InflateException e) {
			Log.e(TAG, "Error inflating shopping list layout" + e);
		}

		updateHeader(1, "SHOPPING LIST");

        TextView title = (TextView) mShopListView.findViewById(R.id.shoppingList_title);
        String titleCnt = title.getText().toString();
        WFMUtils.underlineSubString(titleCnt, getString(R.string.my), title, black, 10.0f);

        return mShopListView;
	}

	/**
	 * Unregistering here pairs with the registration in onResume; the host is told the fragment
	 * stopped.
	 */
	@Override
	public void onPause() {
		//unregister for broadcasts
		mLocalBroadcastManager.unregisterReceiver(signInStateReceiver);

		super.onPause();
		// unregister shopping list broadcast
		mLocalBroadcastManager.unregisterReceiver(mWfmShoppingListReceiver);
		((ShoppingListAddListener) getActivity())
				.onShoppingListFragmentStopped();
	}

	/**
	 * Registers for the nine data-manager actions and the sign-in broadcast, then tells the host
	 * the fragment started.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// register shopping list broadcast
		IntentFilter filter = new IntentFilter();

		// The action strings here must match the ones compared in ShoppingListBroadcastReceiver,
		// or the broadcasts are either not received or not handled.
		filter.addAction("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LISTS_READY");
		filter.addAction("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LISTS_ERROR");
		filter.addAction("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_DELETED");
		filter.addAction("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_CREATED");
		filter.addAction("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_UPDATED");
		filter.addAction("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_ITEM_ADDED");
		filter.addAction("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_ITEM_DELETED");
		filter.addAction("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_ITEM_UPDATED");
		filter.addAction("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_ALL_ITEMS_DELETED");

		mLocalBroadcastManager.registerReceiver(mWfmShoppingListReceiver,
				filter);

		// register for sign in state broadcast
		mLocalBroadcastManager.registerReceiver(signInStateReceiver,
				new IntentFilter("BROADCAST_SIGNIN_SUCCESS_INTENT"));

        ((ShoppingListAddListener) getActivity()).onShoppingListFragmentStarted();

	}

	/**
	 * Binds the user's shopping lists to the list view.
	 */
	@SuppressWarnings("unchecked")
	final void bindShoppingLists(final List<WFMShoppingListDO> lists) {
		// A new adapter replaces any earlier one each time, so the row adapter always wraps the
		// given lists object.
		wfmShoppingListsAdapter = new WFMShoppingListRowAdapter(getActivity(),
				lists, mWfmShoppingListDataManager, WFMShoppingListFragment.this);
		lvShoppingLists.setAdapter(wfmShoppingListsAdapter);

		lvShoppingLists.setLongClickable(true);

		// A tap on a row goes to onShoppingListSelected with that row's list.
		lvShoppingLists
				.setOnItemClickListener(new ShoppingListItemClickListener(
						WFMShoppingListFragment.this));
	}

	/**
	 * Binds the items of the given shopping list to the ingredients list view
	 * and enables the bulk action buttons unless the list is known to be empty.
	 */
	final void bindIngredients(final WFMShoppingListDO shoppingListToShow) {
		// A null items field counts as non-empty here, so the buttons are enabled; only a known
		// empty list disables them and dims them to half alpha.
		if (shoppingListToShow.items == null || shoppingListToShow.items.size()!= 0) {
			mDeleteAll.setEnabled(true);
			mCheckAll.setEnabled(true);
			mCheckAll.setAlpha(1.0f);
			mDeleteAll.setAlpha(1.0f);
		} else {
			mDeleteAll.setEnabled(false);
			mCheckAll.setEnabled(false);
			mCheckAll.setAlpha(0.5f);
			mDeleteAll.setAlpha(0.5f);
		}
		// The adapter is built over the list's items field as it is, with this fragment as its
		// edit listener.
		wfmShoppingListIngredientsAdapter = new WFMShoppingListIngredientsAdapter(
				getActivity(), shoppingListToShow.items,
				mWfmShoppingListDataManager, WFMShoppingListFragment.this);
		lvIngredients.setAdapter(wfmShoppingListIngredientsAdapter);
		// This must come after setAdapter, because areAllItemsChecked reads lvIngredients'
		// adapter; an empty list counts as all checked, so its label reads "UNCHECK ALL".
		updateCheckStatus();

		lvIngredients.setLongClickable(true);

		lvIngredients
				.setOnItemClickListener(new IngredientItemClickListener(
						WFMShoppingListFragment.this));
	}

	/**
	 * Shows the sign in prompt for a user who is not signed in.
	 */
	private void setUnauthenticatedView() {

		// Also called by isUserSignedIn whenever an action finds no signed-in user.
		mUnAuthenticatedFooter.setVisibility(View.VISIBLE);

		// Tablets hide the whole lists panel; phones hide the active-list header further down.
		if (getResources().getBoolean(R.bool.isTablet)) {
			mShoppingListLayout.setVisibility(View.GONE);
		}

		// The logo starts the sign-in confirmation through launchSignInFragment.
		ImageView shoppingListUnauthenLogo = (ImageView) mShopListView
				.findViewById(R.id.shoppingListUnauthenSignIn_rl);
		shoppingListUnauthenLogo
				.setOnClickListener(new SignInClickListener(
						WFMShoppingListFragment.this));

		TextView tvCreateOneNow = (TextView) mShopListView
				.findViewById(R.id.create_one_now_tv);
		tvCreateOneNow.setOnClickListener(new CreateOneNowClickListener(
				WFMShoppingListFragment.this));

		if (!getResources().getBoolean(R.bool.isTablet)) {
			mActiveShoppingListLayout.setVisibility(View.GONE);
		}
		// The item controls and items are hidden on every screen size.
		mIngredientsQuickAction.setVisibility(View.GONE);
		lvIngredients.setVisibility(View.GONE);
	}

	/**
	 * Sets the view in uniform order like in mobile- show the ListView of
	 * shopping lists and also on 2nd screen the active shopping lists view
	 * basically if signed in and have created a list
	 */
	final void setListView() {

		// Used once the user has at least one list; undoes what setNoListView hides.
		mFooterNoListLayout.setVisibility(View.GONE);



		if (mIngredientsQuickAction != null) {
			mIngredientsQuickAction.setVisibility(View.VISIBLE);
			// Tablets show the lists panel beside the items; phones hide it and show the
			// active-list header, since the arrow toggles the lists on phones.
			if (getResources().getBoolean(R.bool.isTablet)) {
				mShoppingListLayout.setVisibility(View.VISIBLE);
				lvShoppingLists.setVisibility(View.VISIBLE);
			} else {
				mShoppingListLayout.setVisibility(View.GONE);
				lvShoppingLists.setVisibility(View.VISIBLE);
				mActiveShoppingListLayout.setVisibility(View.VISIBLE);
			}

			lvIngredients.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Shows the empty state when the user has no shopping lists.
	 */
	final void setNoListView() {

		// The null checks let this run with layouts that lack some of these views.
		if (mFooterNoListLayout != null) {
			mFooterNoListLayout.setVisibility(View.VISIBLE);
		}

		if (mActiveShoppingListLayout != null) {
			mActiveShoppingListLayout.setVisibility(View.GONE);
		}

		if (mIngredientsQuickAction != null) {
			mIngredientsQuickAction.setVisibility(View.GONE);
		}
		if (ivDividerLine != null) {
			ivDividerLine.setVisibility(View.GONE);
			// Guarded by the divider check, since only layouts with the divider use the add-header
			// icon.
			ivAddHeaderTopBar.setVisibility(View.VISIBLE);
		}

		lvIngredients.setVisibility(View.GONE);

		// The lists panel stays visible so the add-list header can still be reached.
		mShoppingListLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * Shows the shopping lists of a signed in user.
	 */
	private void setAuthenticatedView() {
		// Runs from onActivityCreated and from the sign-in receiver, so it must work on a screen
		// that already shows the signed-out views.
		mUnAuthenticatedFooter.setVisibility(View.GONE);

		if (getResources().getBoolean(R.bool.isTablet)) {
			mShoppingListLayout.setVisibility(View.VISIBLE);
			lvIngredients.setVisibility(View.VISIBLE);
			lvShoppingLists.setVisibility(View.VISIBLE);
			mIngredientsQuickAction.setVisibility(View.GONE);
		}
		// The add-list header opens the name dialog in AddShoppingListClickListener.
		View addshoppingListTab = mShopListView.findViewById(R.id.addShoppingListHeader);
        addshoppingListTab.setOnClickListener(new AddShoppingListClickListener(WFMShoppingListFragment.this));

		// Replaces the manager made in onCreate; later calls in this fragment use this one.
		mWfmShoppingListDataManager = new WFMShoppingListDataManager(getActivity());

		// If this returns an empty list, the SHOPPING_LISTS_READY branch later fills it from the
		// DB.
		mUsersShoppingLists = mWfmShoppingListDataManager.getShoppingLists();

		setUpLists();
	}

	/**
	 * Set up shopping lists in both tablet and mobile
	 */
	private void setUpLists() {
		// The views are changed inside runOnUiThread, which runs the block at once when already on
		// the UI thread and posts it otherwise.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// If list of shopping lists made by user returns a non-zero value
				if (mUsersShoppingLists.size() != 0) {
					// Set list view
					setListView();

					// Data manager is used to provide shopping lists here
					bindShoppingLists(mUsersShoppingLists);

					// for setting the selected list without having to retrieve from DB every time
					mSelectedShoppingList = mUsersShoppingLists.get(0);

					//creating a new var to set the list of items sorted by newer to older first
					List<WFMShoppingListItemDO> orderedItems = new ArrayList<>();
					// Sorts a copy and then stores that copy on the list.
					orderedItems.addAll(mSelectedShoppingList.items);

					// A list with one item or none needs no sorting.
					if (orderedItems.size() > 1) {
						Collections.sort(orderedItems, new Comparator<WFMShoppingListItemDO>() {
							@Override
							public int compare(WFMShoppingListItemDO item1, WFMShoppingListItemDO item2) {
								// Arguments are reversed, so the order is newest first: an item
								// with createTs 200 comes before one with 100.
								return item2.createTs.compareTo(item1.createTs);
							}
						});
					}
					// The sorted copy replaces the list's items so the adapter shows them newest
					// first.
					mSelectedShoppingList.items = orderedItems;

					bindIngredients(mSelectedShoppingList);

					setActiveShoppingList(false);
				} else {
					// else we set the no list view
					setNoListView();
				}
			}
		});
	}

	/**
	 * @return boolean
	 * checks list of lists to see if passed in String matches any of the current list names
	 * Case non-sensitive
	 */
	final boolean checkIfDuplicate (String listName) {
		// The input is trimmed and lowercased, while stored names are only lowercased, so
		// "Groceries " matches a stored "groceries". Returns true on the first match and false
		// when no list matches, including when there are no lists.
		boolean nameExists = false;
		for (WFMShoppingListDO tempList : mUsersShoppingLists) {
			if (tempList.name.toLowerCase().equals(listName.trim().toLowerCase())) {
				//String matches our current list
				return true;
			}
		}

		return nameExists;
	}

	/**
	 * Displays the active shopping list information, depending on screen size.
	 *
	 * @param isDropDownClicked boolean expressing whether it is an arrow_dropdown click or not
	 */
	final void setActiveShoppingList(boolean isDropDownClicked) {
		// Update mobile view every time a shopping list is selected
		// if this is a mobile app else nothing
		if (!getActivity().getResources().getBoolean(R.bool.isTablet)) {
			// Phones show the name and a two-digit count, for example 3 items as "03"; a null or
			// empty item list shows "00".
			mTvShoppingListName.setText(mSelectedShoppingList.name);
			if (mSelectedShoppingList.items != null && mSelectedShoppingList.items.size() > 0) {
				mNoOfItemInList.setText(String.format("%02d", mSelectedShoppingList.items.size()));
			} else {
				mNoOfItemInList.setText("00");
			}
		}

		// Only the phone path in onShoppingListSelected passes true, to move from the lists to the
		// items.
		if(isDropDownClicked) {
			mIngredientsQuickAction.setVisibility(View.VISIBLE);
			lvShoppingLists.setVisibility(View.GONE);
		}
	}

	/**
	 * Redraws the row for this id; it needs wfmShoppingListsAdapter to be non-null.
	 */
	void updateItemCountInShoppingList(int id) {
		wfmShoppingListsAdapter.updateShoppingList(id);
	}

	/**
	 * Rebinds the items of mSelectedShoppingList, replacing the items adapter.
	 */
	private void updateSelectedShoppingList() {
		bindIngredients(mSelectedShoppingList);
	}

	/**
	 * Builds one item named itemName for the selected list and hands it to the data manager. The
	 * SHOPPING_LIST_ITEM_ADDED branch of the receiver updates the screen, not this method.
	 */
	final void addShoppingListItem(String itemName) {
		List<WFMShoppingListItemDO> listItems = new ArrayList<WFMShoppingListItemDO>();
		WFMShoppingListItemDO shoppingListItemDO = new WFMShoppingListItemDO();
		shoppingListItemDO.name = itemName;
		// Reload the selected list from the DB if it has no server id yet
		if (TextUtils.isEmpty(mSelectedShoppingList._id)) {
			mSelectedShoppingList = mWfmShoppingListDataManager.getShoppingList(mSelectedShoppingList.id);
		}
		// Links the new item to the selected list, which may have just been reloaded from the DB.
		shoppingListItemDO.shoppingListDO = mSelectedShoppingList;
		listItems.add(shoppingListItemDO);
		List<WFMShoppingListItemDO> items = new ArrayList<WFMShoppingListItemDO>();
		items.add(shoppingListItemDO);

		// Only the one-element items list is passed on.
		mWfmShoppingListDataManager.addItemsToList(items);
		//Pushing event to analytics
		WFMAnalyticsTracker.pushCustomEvent(getActivity(), "Shopping List", "Add Item", itemName, "Shopping List");
	}

	/**
	 * This method is called when user wants to add a shopping list
	 *
	 * @param listName name of the new list
	 */
	final void addShoppingList(String listName) {
		// The name reaches here already trimmed and checked as non-empty and not a duplicate by
		// AddShoppingListClickListener.
		WFMShoppingListDO shoppingListDO = new WFMShoppingListDO();
		shoppingListDO.name = listName;
		mWfmShoppingListDataManager.addShoppingList(shoppingListDO);
		// Keep the in-memory lists in sync
		mUsersShoppingLists.add(shoppingListDO);
		WFMAnalyticsTracker.pushCustomEvent(getActivity(), "Shopping List", "Create List", listName, "Shopping List");
	}

	/**
	 * Side effect: when offline it also shows the offline alert dialog, so each call site shows
	 * the alert at most once per check.
	 */
	final boolean isNetworkAvailable() {
		if (!WFMUtils.isNetworkAvailable(getActivity())) {
			WFMUtils.showNetworkErrorDialog("SHOPPING_LIST_OFFLINE_ALERT", getActivity(),
					getChildFragmentManager());
			return false;
		}
		return true;
	}

	/**
	 * Side effect: when nobody is signed in it switches the screen to the sign-in view.
	 */
	final boolean isUserSignedIn() {
		if (!WFMJanRainUtil.isUserSignedIn()) {
			setUnauthenticatedView();
			return false;
		}
		return true;
	}

	final void launchSignInFragment() {
		WFMRecipeUtils
				.confirmUserSignIn(getActivity(), getChildFragmentManager());
	}

	/**
	 * Hides the lists and shows the items bar, and the arrow flips to point up.
	 */
	final void expandShoppingList() {
		mShoppingListLayout.setVisibility(View.GONE);
		mIngredientsQuickAction.setVisibility(View.VISIBLE);
		ivDividerLine.setVisibility(View.GONE);
		ivAddHeaderTopBar.setVisibility(View.VISIBLE);
		ivArrowDropDown
				.setImageResource(R.drawable.shoppinglist_list_todaysmeals_up_arrow);
	}

	/**
	 * Does nothing with layouts that lack the arrow; otherwise it shows the lists again and the
	 * arrow points down.
	 */
	@Override
	public void closeShoppingList() {
		if (ivArrowDropDown != null) {
			mShoppingListLayout.setVisibility(View.VISIBLE);
			lvShoppingLists.setVisibility(View.VISIBLE);
			mIngredientsQuickAction.setVisibility(View.GONE);
			ivDividerLine.setVisibility(View.VISIBLE);
			ivAddHeaderTopBar.setVisibility(View.GONE);
			ivArrowDropDown
					.setImageResource(R.drawable.shoppinglist_list_todaysmeals_down_arrow);
		}
	}

	/**
	 * The quickAction listener is set on each share tap, just before the popup is shown.
	 */
	final void setEventListener() {
		quickAction
				.setOnActionItemClickListener(new QuickActionItemClickListener(
						WFMShoppingListFragment.this));
	}

	/**
	 * Reloads the selected list by id before asking for all its items to be deleted; the
	 * SHOPPING_LIST_ALL_ITEMS_DELETED branch clears the screen and the host's count.
	 */
	final void deleteAll() {
		WFMRecipeUtils.closeSoftKeyboard(getActivity());
		if (isUserSignedIn() && isNetworkAvailable()) {
			// Refresh the selected list from the DB before deleting its items
			mSelectedShoppingList = mWfmShoppingListDataManager.getShoppingList(mSelectedShoppingList.id);
			mWfmShoppingListDataManager.deleteAllItemsFromList(mSelectedShoppingList);
			WFMAnalyticsTracker.pushCustomEvent(getActivity(), "Shopping List", "Delete Item", "All", "Shopping List");
		}
	}

	/**
	 * Every row is marked unpurchased and saved one at a time through shoppingListItemUpdated,
	 * which checks sign-in and network again for each item.
	 */
	final void unCheckAll() {
		WFMRecipeUtils.closeSoftKeyboard(getActivity());
		if (isUserSignedIn() && isNetworkAvailable()) {
			for (int i = 0; i < lvIngredients.getAdapter().getCount(); i++) {
				WFMShoppingListItemDO currentItem = (WFMShoppingListItemDO) lvIngredients
						.getAdapter().getItem(i);
				currentItem.purchased = false;
				shoppingListItemUpdated(currentItem);
			}
			// One redraw after all rows have changed.
			wfmShoppingListIngredientsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Like unCheckAll but marks items purchased. Each item also sends its own "Check Item" event
	 * through shoppingListItemUpdated, so three items send three such events plus one "All" event.
	 */
	final void checkAll() {
		WFMRecipeUtils.closeSoftKeyboard(getActivity());
		if (isUserSignedIn() && isNetworkAvailable()) {
			for (int i = 0; i < lvIngredients.getAdapter().getCount(); i++) {
				WFMShoppingListItemDO currentItem = (WFMShoppingListItemDO) lvIngredients
						.getAdapter().getItem(i);
				currentItem.purchased = true;
				shoppingListItemUpdated(currentItem);
			}
			wfmShoppingListIngredientsAdapter.notifyDataSetChanged();
			WFMAnalyticsTracker.pushCustomEvent(getActivity(), "Shopping List", "Check Item", "All", "Shopping List");
		}
	}

	/**
	 * Opens the new-item field and turns the list's buttons off until closeNewItemField runs after
	 * Done or Back.
	 */
	final void addNewItem() {
		WFMRecipeUtils.closeSoftKeyboard(getActivity());
		if (isUserSignedIn() && isNetworkAvailable()) {

			if (mETAddNewItem != null) {

				// Shows the field and puts focus in it so the keyboard shown below types into it.
				mETAddNewItem.setVisibility(View.VISIBLE);
				mETAddNewItem.requestFocus();

				enableAndDisableActionButtons(false);

				// Starts hidden; AddItemTextWatcher shows it once text is typed.
				ibClearText.setVisibility(View.GONE);
				ibClearText
						.setOnClickListener(new ClearTextClickListener(
						WFMShoppingListFragment.this));
				if (mIngredientsQuickAction != null) {
					// On phones the items bar is hidden while the field is open; closeNewItemField
					// shows it again.
					if (!getResources().getBoolean(R.bool.isTablet)) {
						mIngredientsQuickAction.setVisibility(View.GONE);
					}
				}

				WFMRecipeUtils.showKeyboard(getActivity());

				// Done adds the item; Back closes the field without adding.
				mETAddNewItem
						.setOnEditorActionListener(new EditorActionListener(
								WFMShoppingListFragment.this));
				mETAddNewItem
						.setOnEditTextImeBackListener(new ImeBackListener(
								WFMShoppingListFragment.this));

				mETAddNewItem
						.addTextChangedListener(new AddItemTextWatcher(
								WFMShoppingListFragment.this));

			}
		}
	}

	/**
	 * @param enable
	 *
	 * Enables or disables the controls for shopping-list
	 * On click of + to add a new item.
	 */
	final void enableAndDisableActionButtons(boolean enable) {
		//disable the buttons
		mDeleteAll.setEnabled(enable);
		// The add-list header is looked up again on each call instead of being kept in a field.
		mCheckAll.setEnabled(enable);
		mAddNewItem.setEnabled(enable);
		View mAddShoppingList = mShopListView
				.findViewById(R.id.addShoppingListHeader);
		mAddShoppingList.setEnabled(enable);
		// These two layouts may be absent, so they are only changed when present.
		if (mActiveShoppingListLayout!= null) {
			mActiveShoppingListLayout.setEnabled(enable);
		}
		if (mArrowDropdownLayout!= null) {
			mArrowDropdownLayout.setEnabled(enable);
		}
		//make them desaturated to look disabled
		if(enable) {
			// Full alpha when enabled and half alpha when disabled, so the buttons look enabled
			// only when they work.
			mCheckAll.setAlpha(1.0f);
			mDeleteAll.setAlpha(1.0f);
			mAddNewItem.setAlpha(1.0f);
			mAddShoppingList.setAlpha(1.0f);
		} else {
			mCheckAll.setAlpha(0.5f);
			mDeleteAll.setAlpha(0.5f);
			mAddNewItem.setAlpha(0.5f);
			mAddShoppingList.setAlpha(0.5f);
		}

	}

	/**
	 * Stops at the first unpurchased item; an empty adapter returns true.
	 */
	private boolean areAllItemsChecked() {
		boolean allChecked = true;
		int adapterCount = lvIngredients.getAdapter().getCount();

		for (int count = 0; count < adapterCount; count++) {

			WFMShoppingListItemDO currentItem = (WFMShoppingListItemDO) lvIngredients
					.getAdapter().getItem(count);
			if (!currentItem.purchased) {
				allChecked = false;
				break;
			}
		}

		return allChecked;
	}

	/**
	 * Sets the check-all label and mAreAllItemsChecked together so the next tap does the opposite
	 * of what the label shows.
	 */
	private void updateCheckStatus() {
		TextView tvCheckAll = (TextView) mCheckAll.findViewById(R.id.btnCheckAll);
		if (areAllItemsChecked()) {
			tvCheckAll.setText("UNCHECK ALL");
			mAreAllItemsChecked = true;
		} else {
			tvCheckAll.setText("CHECK ALL");
			mAreAllItemsChecked = false;
		}

	}

	/**
	 * This method handles the click events for ShoppingListIngredient Item.
	 */
	public void shoppingListItemEdited() {
		// Called before an item's text is edited; on phones it hides the items bar while editing.
		WFMRecipeUtils.closeSoftKeyboard(getActivity());
		if (isUserSignedIn() && isNetworkAvailable()) {
			if (!getActivity().getResources().getBoolean(R.bool.isTablet)) {
				mIngredientsQuickAction.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Saves the item, then recomputes the check-all label from the items on screen.
	 */
	public void shoppingListItemUpdated(WFMShoppingListItemDO item) {
		WFMRecipeUtils.closeSoftKeyboard(getActivity());
		if (isUserSignedIn() && isNetworkAvailable()) {
			mWfmShoppingListDataManager.updateItemInList(item);
			updateCheckStatus();
			//If item was checked, we push it to analytics as an event.
			if (item.purchased) {
				WFMAnalyticsTracker.pushCustomEvent(getActivity(), "Shopping List", "Check Item", item.name, "Shopping List");
			}
		}
	}

	/**
	 * The body is the displayed list name followed by one item per line, so a list "Week" with
	 * eggs and milk gives "Week\neggs\nmilk\n".
	 */
	void sendEmail() {
		StringBuilder shoppingList = new StringBuilder();
		for (int i = 0; i < wfmShoppingListIngredientsAdapter.getCount(); i++) {
			shoppingList.append(wfmShoppingListIngredientsAdapter.getItem(i).name)
					.append("\n");
		}

		// A mailto URI with no address leaves the recipient for the user to fill in.
		Intent intent = new Intent(Intent.ACTION_SENDTO,
				Uri.fromParts("mailto", "", null));

		intent.putExtra(Intent.EXTRA_EMAIL, "");
		intent.putExtra(Intent.EXTRA_SUBJECT, mTvShoppingListName.getText().toString() + " | Whole Foods Shopping List");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, mTvShoppingListName.getText().toString() +
				"\n" + shoppingList.toString());
		// The chooser lets the user pick which mail app gets the message.
		getActivity().startActivity(
				Intent.createChooser(intent, "Send email..."));
	}

    /**
     * Builds the same one-item-per-line text as sendEmail and passes it as "sms_body".
     */
    void sendText() {
		// Sending the actual list items.
		StringBuilder shoppingList = new StringBuilder();
		for (int i = 0; i < wfmShoppingListIngredientsAdapter.getCount(); i++) {
			shoppingList.append(wfmShoppingListIngredientsAdapter.getItem(i).name)
					.append("\n");
		}

		Uri smsUri;
		Intent intent;

		// API 19 and later use ACTION_SENDTO with an "sms:" URI; older versions use ACTION_VIEW
		// with the MIME type alone.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// below code works for KitKat and above.
			smsUri = Uri.parse("sms:");
			intent = new Intent(Intent.ACTION_SENDTO);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setType("vnd.android-dir/mms-sms");
			intent.setData(smsUri);
		} else  {
			// below code is for below Kitkat
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setType("vnd.android-dir/mms-sms");
		}

        intent.putExtra("sms_body",
                new StringBuilder().append(mTvShoppingListName.getText().toString() + " | Whole Foods Shopping List \n" + shoppingList.toString()).toString());

		// When no app can handle the intent, an error dialog is shown instead of starting an
		// activity.
		if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
			getActivity().startActivity(intent);
		} else {
			//Display alert dialog here
			WFMUtils.showSMSErrorDialog(getActivity().getSupportFragmentManager());
		}
    }

	/**
	 * Sets the event manager before onResume registers the receiver that uses it, then records a
	 * screen-open event.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// setting up the Apptentive manager for apptentive event
		mWFMApptentiveEventManager = WFMApptentiveEventManager.getInstance();
		WFMScreenMetaData wfmScreenMetaData = new WFMScreenMetaData(
				"Shopping List",
				"Shopping List"
		);
		wfmScreenMetaData.addSelectedStore();
		wfmScreenMetaData.addJanrainId();
		WFMAnalyticsTracker.pushOpenScreenEvent(getActivity() , wfmScreenMetaData);
	}

	/** The menu of an item: edit its name, or delete it. */
	static class ItemMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

		private final WFMShoppingListFragment mFragment;

		private final WFMShoppingListIngredientsAdapter.ViewHolder mHolder;
		private final int mPosition;

		ItemMenuItemClickListener(WFMShoppingListFragment fragment,
				WFMShoppingListIngredientsAdapter.ViewHolder holder, int position) {
			mFragment = fragment;
			mHolder = holder;
			mPosition = position;
		}

		/**
		 * Edit and delete return true to consume the click; any other entry returns false.
		 */
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			if (item.getItemId() == R.id.edit_item) {
				mFragment.shoppingListItemEdited();
				// The row at the position saved when the popup opened becomes editable.
				mFragment.wfmShoppingListIngredientsAdapter.setEditText(mHolder, mPosition);
				return true;
			}
			if (item.getItemId() == R.id.delete_item) {
				if (mFragment.isUserSignedIn() && mFragment.isNetworkAvailable()) {
					// The row is removed by the receiver's SHOPPING_LIST_ITEM_DELETED branch, not
					// here.
					mFragment.mWfmShoppingListDataManager.deleteItemFromList(mFragment.wfmShoppingListIngredientsAdapter.getItem(mPosition));
				}
				return true;
			}
			return false;
		}
	}

	/** The menu of a list: rename it, or delete it with its items. */
	static class ListMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

		private final WFMShoppingListFragment mFragment;

		private final WFMShoppingListRowAdapter.ViewHolder mHolder;
		private final int mPosition;

		ListMenuItemClickListener(WFMShoppingListFragment fragment,
				WFMShoppingListRowAdapter.ViewHolder holder, int position) {
			mFragment = fragment;
			mHolder = holder;
			mPosition = position;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			if (item.getItemId() == R.id.edit_item) {
				// Puts the list row into rename mode; onShoppingListEdited saves the new name.
				mFragment.wfmShoppingListsAdapter.setEditText(mHolder, mPosition);
				return true;
			}
			if (item.getItemId() == R.id.delete_item) {
				if (mFragment.isUserSignedIn() && mFragment.isNetworkAvailable()) {
					// Stored before the request so the SHOPPING_LIST_DELETED branch can pass this
					// list to onShoppingListDeleted.
					mFragment.shoppingListActionDO = mFragment.wfmShoppingListsAdapter.getItem(mPosition);
					mFragment.mWfmShoppingListDataManager.deleteShoppingList(mFragment.shoppingListActionDO);
				}
				return true;
			}
			return false;
		}
	}

	/** The arrow beside the active list: opens the lists, or closes them again. */
	static class ArrowDropdownClickListener implements View.OnClickListener {

		private final WFMShoppingListFragment mFragment;

		ArrowDropdownClickListener(WFMShoppingListFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// A visible lists panel means the lists are open, so the tap switches to the items;
			// otherwise it shows the lists.
			if (mFragment.mShoppingListLayout.getVisibility() == View.VISIBLE) {
				mFragment.expandShoppingList();
			} else {
				mFragment.closeShoppingList();
			}
		}
	}

	/** Shows the share choices (email, text) at the share button. */
	static class ShareClickListener implements View.OnClickListener {

		private final WFMShoppingListFragment mFragment;

		ShareClickListener(WFMShoppingListFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// The listener is attached before the popup is shown so a tap on an entry is handled.
			mFragment.setEventListener();
			mFragment.quickAction.show(v);
		}
	}

	/** Shares the list shown by email or text message, as the chosen entry says. */
	static class QuickActionItemClickListener implements WFMQuickAction.OnActionItemClickListener {

		private final WFMShoppingListFragment mFragment;

		QuickActionItemClickListener(WFMShoppingListFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onItemClick(WFMQuickAction source, int pos, int actionId) {
			if (actionId == R.id.shareicon_email) {
				mFragment.sendEmail();
			} else if (actionId == R.id.shareicon_mobile) {
				mFragment.sendText();
			}
			// The popup closes after any entry, including ones with no action.
			source.dismiss();
		}
	}

	/** Add item: opens the field for a new item. */
	static class AddNewItemClickListener implements View.OnClickListener {

		private final WFMShoppingListFragment mFragment;

		AddNewItemClickListener(WFMShoppingListFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onClick(View v) {
			mFragment.addNewItem();
		}
	}

	/** A tap beside the items closes the keyboard. */
	static class IngredientsLayoutClickListener implements View.OnClickListener {

		private final WFMShoppingListFragment mFragment;

		IngredientsLayoutClickListener(WFMShoppingListFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onClick(View v) {
			WFMRecipeUtils.closeSoftKeyboard(mFragment.getActivity());
		}
	}

	/** Delete all: empties the list shown. */
	static class DeleteAllClickListener implements View.OnClickListener {

		private final WFMShoppingListFragment mFragment;

		DeleteAllClickListener(WFMShoppingListFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onClick(View v) {
			mFragment.deleteAll();
		}
	}

	/** Check all, or uncheck all when all are checked. */
	static class CheckAllClickListener implements View.OnClickListener {

		private final WFMShoppingListFragment mFragment;

		CheckAllClickListener(WFMShoppingListFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Reads the flag from the last updateCheckStatus call, then refreshes it once the
			// items have changed.
			if (mFragment.mAreAllItemsChecked) {
				mFragment.unCheckAll();
			} else {
				mFragment.checkAll();
			}
			mFragment.updateCheckStatus();
		}
	}

	/** A list of the lists: shows its items. */
	static class ShoppingListItemClickListener implements AdapterView.OnItemClickListener {

		private final WFMShoppingListFragment mFragment;

		ShoppingListItemClickListener(WFMShoppingListFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row's list object goes to onShoppingListSelected, which reloads it from the DB.
			mFragment.onShoppingListSelected(mFragment.wfmShoppingListsAdapter.getItem(position));
		}
	}

	/** An item: checked off (bought), or back on the list. */
	static class IngredientItemClickListener implements AdapterView.OnItemClickListener {

		private final WFMShoppingListFragment mFragment;

		IngredientItemClickListener(WFMShoppingListFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			WFMShoppingListItemDO item = mFragment.wfmShoppingListIngredientsAdapter.getItem(position);
			// Flipped in memory first; shoppingListItemUpdated only saves it when the user is
			// signed in and online.
			item.purchased = !item.purchased;
			mFragment.shoppingListItemUpdated(item);
			mFragment.wfmShoppingListIngredientsAdapter.notifyDataSetChanged();
		}
	}

	/** The sign-in logo of a signed-out user: asks to sign in. */
	static class SignInClickListener implements View.OnClickListener {

		private final WFMShoppingListFragment mFragment;

		SignInClickListener(WFMShoppingListFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onClick(View v) {
			mFragment.launchSignInFragment();
		}
	}

	/** "Create one now": the account creation page. */
	static class CreateOneNowClickListener implements View.OnClickListener {

		private final WFMShoppingListFragment mFragment;

		CreateOneNowClickListener(WFMShoppingListFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onClick(View v) {
			mFragment.showFrameInContentLayout(new WFMCreateAccountFragment(), "createAccount");
		}
	}

	/**
	 * Add a list: asks for its name; an empty name or the name of another list is refused, any
	 * other makes the list.
	 */
	static class AddShoppingListClickListener implements View.OnClickListener {

		private final WFMShoppingListFragment mFragment;

		AddShoppingListClickListener(WFMShoppingListFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Signed-out or offline users get the view or dialog from those checks and no name
			// dialog.
			if (!(mFragment.isUserSignedIn() && mFragment.isNetworkAvailable())) {
				return;
			}
			final EditText name = new EditText(mFragment.getActivity());
			new AlertDialog.Builder(mFragment.getActivity())
					.setMessage(R.string.enter_list_name)
					.setView(name)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Trimmed before testing, so "   " counts as blank and "Milk " is
							// checked and saved as "Milk".
							String listName = name.getText().toString().trim();
							if (listName.isEmpty()) {
								WFMRecipeUtils.blankListAlertDialog(mFragment.getActivity());
							} else if (mFragment.checkIfDuplicate(listName)) {
								Toast.makeText(mFragment.getActivity(), R.string.older_list_name_taken, Toast.LENGTH_SHORT).show();
							} else {
								mFragment.addShoppingList(listName);
							}
						}
					})
					.setNegativeButton(R.string.cancel, null)
					.show();
		}
	}

	/** Clears the new item's field. */
	static class ClearTextClickListener implements View.OnClickListener {

		private final WFMShoppingListFragment mFragment;

		ClearTextClickListener(WFMShoppingListFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Emptying the field also hides the clear button through AddItemTextWatcher.
			mFragment.mETAddNewItem.setText("");
		}
	}

	/** Done on the keyboard adds the typed item (an empty one is refused) and closes the field. */
	static class EditorActionListener implements TextView.OnEditorActionListener {

		private final WFMShoppingListFragment mFragment;

		EditorActionListener(WFMShoppingListFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Other editor actions are not consumed and fall through to the default handling.
			if (actionId != EditorInfo.IME_ACTION_DONE) {
				return false;
			}
			String itemName = mFragment.mETAddNewItem.getText().toString().trim();
			if (itemName.isEmpty()) {
				WFMRecipeUtils.blankItemAlertDialog(mFragment.getActivity());
				// On a blank name the field stays open so the user can type again.
				return true;
			}
			mFragment.addShoppingListItem(itemName);
			// Closes the field only after the item has been handed to the data manager.
			mFragment.closeNewItemField();
			return true;
		}
	}

	/** Back from the keyboard closes the new item's field without adding anything. */
	static class ImeBackListener implements WFMLucidaSansRegularEditTextView.EditTextImeBackListener {

		private final WFMShoppingListFragment mFragment;

		ImeBackListener(WFMShoppingListFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onImeBack(WFMLucidaSansRegularEditTextView ctrl, String text) {
			// Discards any typed text and turns the buttons back on.
			mFragment.closeNewItemField();
		}
	}

	/** The clear button shows only while the new item's field holds text. */
	static class AddItemTextWatcher implements TextWatcher {

		private final WFMShoppingListFragment mFragment;

		AddItemTextWatcher(WFMShoppingListFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Only the text after the change counts.
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Both callbacks apply the same rule, so the button shows only when the text is
			// non-empty.
			mFragment.ibClearText.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
		}

		@Override
		public void afterTextChanged(Editable s) {
			mFragment.ibClearText.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/** Empties and hides the new item's field; the list's buttons work again. */
	final void closeNewItemField() {
		// Undoes addNewItem: empties and hides the field and the clear button, turns the buttons
		// back on and shows the items bar again.
		mETAddNewItem.setText("");
		mETAddNewItem.setVisibility(View.GONE);
		ibClearText.setVisibility(View.GONE);
		enableAndDisableActionButtons(true);
		if (mIngredientsQuickAction != null) {
			mIngredientsQuickAction.setVisibility(View.VISIBLE);
		}
		WFMRecipeUtils.closeSoftKeyboard(getActivity());
	}
}
