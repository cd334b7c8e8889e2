/*
 * Shows a signed-in user's shopping lists and the items of one selected list, and lets the user
 * create, rename, share, check, reorder and delete lists and items. The lifecycle sets things up
 * in order: onCreate builds the broadcast manager, data manager and receiver; onCreateView
 * inflates the root view; onActivityCreated finds the child views and picks the signed-in or
 * signed-out layout; onResume registers the receivers and onPause unregisters them. User actions
 * call WFMShoppingListDataManager, and most screen changes follow later, when
 * ShoppingListBroadcastReceiver applies the manager's local broadcasts to the list adapter and the
 * item adapter. Phones swap between a list screen and an item screen, while tablets (the isTablet
 * resource) keep the summary and list view visible together. The host activity must implement
 * ShoppingListAddListener, because it is cast to that interface on resume, on pause and whenever
 * the item count changes.
 */
package com.landeza.wholefoodsmarket.application.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.activities.WFMMainActivity;
import com.landeza.wholefoodsmarket.application.adapter.WFMNewShoppingListIngredientsAdapter;
import com.landeza.wholefoodsmarket.application.adapter.WFMShoppingListRowAdapter;
import com.landeza.wholefoodsmarket.application.common.WFMRecipeUtils;
import com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager;
import com.landeza.wholefoodsmarket.application.datamodel.WFMShoppingListDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMShoppingListItemDO;
import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsTracker;
import com.landeza.wholefoodsmarket.core.analytics.WFMScreenMetaData;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.common.WFMValidationUtil;
import com.landeza.wholefoodsmarket.core.customviews.OnBackPressEditText;
import com.landeza.wholefoodsmarket.core.customviews.WFMLegalGothicRegularEdittext;
import com.landeza.wholefoodsmarket.core.customviews.WFMLegalGothicRegularTextView;
import com.landeza.wholefoodsmarket.core.customviews.WFMLucidaSansRegularEditTextView;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainUtil;
import com.landeza.wholefoodsmarket.core.utilities.WFMApptentiveEventManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both adapters' listener interfaces, so row taps, menus, checkboxes and drags in the
 * two lists call back into the methods below.
 */
public class WFMNewShoppingListFragment extends WFMBaseFragment
  implements WFMNewShoppingListIngredientsAdapter.ShoppingListItemEditListener, WFMShoppingListRowAdapter.ShoppingListEditListener {
  /**
   * Used as the log tag when layout inflation fails.
   */
  public static final String TAG = WFMNewShoppingListFragment.class.getSimpleName();
  /**
   * Fixed height of the item-rename box: it is used for both its minimum and maximum lines, and
   * the text watcher clamps it back to this value.
   */
  private static final int ITEMLINES = 3;
  /**
   * Static, so it holds the spinner found by whichever instance last ran initializeViews;
   * showProgress and hideProgress check it for null because it is only assigned there.
   */
  private static ProgressBar mShoppingListProgressBar;
  /**
   * Registered in onResume for the sign-in success action and unregistered first thing in onPause.
   */
  private final BroadcastReceiver signInStateReceiver = new SignInStateReceiver();
  ImageButton ibClearText;
  /**
   * Lists loaded from the data manager; addShoppingList appends to it, and checkIfDuplicate scans
   * it, so a name added locally counts as taken straight away.
   */
  List<WFMShoppingListDO> mUsersShoppingLists;
  /**
   * Set to true when a drag starts; saveAndExit and onPause then write the new item order and
   * reset it to false.
   */
  protected boolean mSaving = false;
  /**
   * Mirrors the icon chosen by updateCheckStatus and decides whether a tap on check-all calls
   * checkAll or unCheckAll.
   */
  boolean mAreAllItemsChecked = false;
  ShoppingListBroadcastReceiver mWfmShoppingListReceiver;
  WFMNewShoppingListIngredientsAdapter wfmNewShoppingListIngredientsAdapter;
  LinearLayout mIngredientsQuickAction;
  LinearLayout mDeleteAll;
  View mCheckAll;
  LinearLayout mShareList;
  View mShopListView;
  RelativeLayout mIngredientsView;
  View mFooterNoListLayout;
  LinearLayout mShoppingSummaryLayout;
  RelativeLayout mShoppingLayout;
  private LinearLayout mActiveShoppingListLayout;
  /**
   * Holds the list row read from the adapter on a list-deleted broadcast, before the row is
   * removed and handed to onShoppingListDeleted.
   */
  WFMShoppingListDO shoppingListActionDO;
  /**
   * The list whose items are bound to the item list view; it is re-read from the data manager by
   * its local id whenever it is selected or updated.
   */
  WFMShoppingListDO mSelectedShoppingList;
  WFMShoppingListDataManager mWfmShoppingListDataManager;
  WFMShoppingListRowAdapter wfmShoppingListsAdapter;
  /**
   * One edit box serves two purposes: it takes a new item name when the item screen is visible,
   * and a new list name otherwise.
   */
  WFMLucidaSansRegularEditTextView mETAddNewItem;
  androidx.localbroadcastmanager.content.LocalBroadcastManager mLocalBroadcastManager;
  private DynamicListView mDynamicListView;
  private DynamicListView mDynamicItemListView;
  private RelativeLayout mUnAuthenticatedFooter;
  private ImageView btnSignIn;
  private TextView mTvShoppingListName;
  private View mCheckItem;
  private View mUnCheckItem;
  private LinearLayout mListHeader;
  private TextView mNoOfItemInList;
  private LinearLayout mArrowDropdownLayout;
  private LinearLayout mButtonShareIcon;
  private LinearLayout mIngredientsLayout;
  private ImageView ivAddHeaderTopBar;
  private ImageView ivDividerLine;
  private WFMApptentiveEventManager mWFMApptentiveEventManager;

  /**
   * Takes no arguments; the fragment loads its lists itself once its activity is created.
   */
  public static WFMNewShoppingListFragment newInstance() {
    WFMNewShoppingListFragment shoppingListFragment = new WFMNewShoppingListFragment();

    return shoppingListFragment;
  }

  /**
   * Hides the sign-in footer, wires the add button to addNewItem, loads the lists and binds them.
   * SignInStateReceiver also calls it, so the screen switches over without being recreated after
   * sign-in.
   */
  private void setAuthenticatedView() {
    this.mListHeader.setVisibility(View.GONE);
    this.mUnAuthenticatedFooter.setVisibility(View.GONE);
    // On tablets the summary and list view are shown at once. Phones show them later, through
    // setListView in setUpLists, and only once lists exist.
    if (getResources().getBoolean(R.bool.isTablet)) {
      mShoppingSummaryLayout.setVisibility(View.VISIBLE);
      mDynamicListView.setVisibility(View.VISIBLE);
      if (mIngredientsQuickAction != null) {
        mIngredientsQuickAction.setVisibility(View.GONE);
      }
    }

    FloatingActionButton fab = (FloatingActionButton) mShopListView.findViewById(R.id.shopping_list_add_button);
    fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        addNewItem();
      }
    });

    // Replaces the manager made in onCreate with a new one bound to the current activity.
    mWfmShoppingListDataManager = new WFMShoppingListDataManager(getActivity());
    // If this comes back empty, the lists-ready broadcast reloads them from the database and binds
    // them again.
    mUsersShoppingLists = mWfmShoppingListDataManager.getShoppingLists();
    setUpLists();
  }

  /**
   * Shows the edit text for entering the name of a new shopping list or a new item.
   */
  private void addNewItem() {

    WFMRecipeUtils.closeSoftKeyboard(getActivity());

    // Each check has a side effect: isUserSignedIn switches to the signed-out layout and
    // isNetworkAvailable shows the offline dialog. A failed check therefore already explains
    // itself, and the method just returns.
    if (!isUserSignedIn() || !isNetworkAvailable() || mETAddNewItem == null) {
      return;
    }

    mETAddNewItem.setVisibility(View.VISIBLE);
    mETAddNewItem.requestFocus();
    // Dims the action buttons while the input is open; the commit paths below turn them back on.
    enableAndDisableActionButtons(false);
    ibClearText.setVisibility(View.GONE);
    // Setting the listener on each call replaces the earlier one, so only the latest closure
    // clears the box.
    ibClearText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mETAddNewItem.setText("");
      }
    });

    // Only phones hide the quick-action bar while typing; on tablets it stays as it is.
    if (mIngredientsQuickAction != null && !getResources().getBoolean(R.bool.isTablet)) {
      mIngredientsQuickAction.setVisibility(View.GONE);
    }

    WFMRecipeUtils.showKeyboard(getActivity());

    // Java's && binds tighter than ||, so the condition reads: a search or done action, or a
    // key-down event for Enter.
    mETAddNewItem.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
          actionId == EditorInfo.IME_ACTION_DONE ||
          event.getAction() == KeyEvent.ACTION_DOWN &&
          event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

          WFMRecipeUtils.closeSoftKeyboard(getActivity());
          String strEnteredText = mETAddNewItem.getText().toString();

          if (mIngredientsQuickAction != null && !getResources().getBoolean(R.bool.isTablet)) {
            mIngredientsQuickAction.setVisibility(View.VISIBLE);
          }

          // A false result from checkNullAndEmpty is treated as having no usable text, so nothing
          // is saved and the buttons come back.
          if (!WFMValidationUtil.checkNullAndEmpty(strEnteredText)) {
            Toast.makeText(getActivity(), "Please enter valid data", Toast.LENGTH_SHORT).show();
            enableAndDisableActionButtons(true);

          } else if (mIngredientsView.getVisibility() == View.VISIBLE) {
            // A visible item screen means the text names a new item for the selected list; the
            // else branch treats it as a new list name.
            addShoppingListItem(strEnteredText);
            enableAndDisableActionButtons(true);
          } else {
            // The duplicate test trims the entry and ignores case; for example, " weekly " clashes
            // with a stored "Weekly".
            if (checkIfDuplicate(strEnteredText)) {
              showError("Duplicate Name", "A list with this name already exists! Please choose a different name.");
            } else {
              addShoppingList(strEnteredText);
            }
            enableAndDisableActionButtons(true);
          }

          // Hides and empties the box after every commit, whether it succeeded or not.
          mETAddNewItem.setVisibility(View.GONE);
          ibClearText.setVisibility(View.GONE);
          mETAddNewItem.setText("");

          // Resetting the input type clears the focus from the edit text
          mETAddNewItem.setInputType(InputType.TYPE_NULL);
          mETAddNewItem.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
          return true;

        }

        return false;
      }

    });

    // Pressing back while the keyboard is up commits the text the same way Enter does, instead of
    // discarding it; empty text only hides the box.
    mETAddNewItem.setOnEditTextImeBackListener(new OnBackPressEditText() {
      @Override
      public void onImeBack(WFMLucidaSansRegularEditTextView ctrl, String enteredText) {
        ibClearText.setVisibility(View.GONE);

        if (!WFMValidationUtil.checkNullAndEmpty(enteredText)) {
          mETAddNewItem.setVisibility(View.GONE);
        } else if (mIngredientsView.getVisibility() == View.VISIBLE) {
          addShoppingListItem(enteredText);
          mETAddNewItem.setVisibility(View.GONE);
          enableAndDisableActionButtons(true);

        } else {

          if (checkIfDuplicate(enteredText)) {
            showError("Duplicate Name", "A list with this name already exists! Please choose a different name.");
          } else {
            addShoppingList(enteredText);
          }
          enableAndDisableActionButtons(true);

        }

        if (mIngredientsQuickAction != null && !getResources().getBoolean(R.bool.isTablet)) {
          mIngredientsQuickAction.setVisibility(View.VISIBLE);
        }

        // INVISIBLE hides the box but keeps its space in the layout, unlike the GONE used on other
        // paths.
        ctrl.setVisibility(View.INVISIBLE);
        mETAddNewItem.setText("");
      }

    });

    mETAddNewItem.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        // The line count is read before the early return but only used on the list screen, where
        // list names are capped at two lines; item names are not capped here.
        int count = mETAddNewItem.getLineCount();

        if (mIngredientsView.getVisibility() == View.VISIBLE) {
          return;
        }
        if (count > 2) {
          mETAddNewItem.setLines(2);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

      }

      @Override
      public void afterTextChanged(Editable arg0) {
        // The clear button shows while there is text and hides as soon as the box is empty.
        ibClearText.setVisibility(View.VISIBLE);
        if (!WFMValidationUtil.checkNullAndEmpty(arg0.toString())) {
          ibClearText.setVisibility(View.GONE);
        }
      }
    });
  }

  /**
   * Saves a list that has only a name, then appends it locally so duplicate checks see it at once;
   * the list adapter gets the new row when the list-created broadcast arrives.
   */
  final void addShoppingList(String name) {
    WFMShoppingListDO shoppingList = new WFMShoppingListDO();
    shoppingList.name = name;
    mWfmShoppingListDataManager.addShoppingList(shoppingList);
    mUsersShoppingLists.add(shoppingList);
    WFMAnalyticsTracker.pushCustomEvent(getActivity(), "Shopping List", "Create List", name);
  }

  /**
   * Builds one item tied to the selected list and passes it to the data manager as a one-element
   * list; the item adapter shows it only after the item-added broadcast.
   */
  final void addShoppingListItem(String name) {
    List<WFMShoppingListItemDO> items = new java.util.ArrayList<>();
    WFMShoppingListItemDO item = new WFMShoppingListItemDO();
    item.name = name;
    // Reload the selected list when it has no server id yet
    if (mSelectedShoppingList._id == null || mSelectedShoppingList._id.isEmpty()) {
      // Re-reads the selected list by its local id, so the item is linked to the stored copy
      // rather than the in-memory one chosen earlier.
      mSelectedShoppingList = mWfmShoppingListDataManager.getShoppingList(mSelectedShoppingList.id);
    }
    item.shoppingListDO = mSelectedShoppingList;
    items.add(item);
    List<WFMShoppingListItemDO> itemsToAdd = new java.util.ArrayList<>();
    itemsToAdd.add(item);
    mWfmShoppingListDataManager.addItemsToList(itemsToAdd);
    WFMAnalyticsTracker.pushCustomEvent(getActivity(), "Shopping List", "Add Item", name);
  }

  private void setActiveShoppingList(boolean isActive) {
  }

  /**
   * Shows the sign-in footer and hides the lists. Both the sign-in image and the create-one-now
   * text open the sign-in confirmation; a list cannot be made while signed out.
   */
  private void setUnauthenticatedView() {
    this.mUnAuthenticatedFooter.setVisibility(View.VISIBLE);
    this.mShoppingLayout.setVisibility(View.GONE);
    this.mListHeader.setVisibility(View.GONE);
    if (getResources().getBoolean(R.bool.isTablet)) {
      mShoppingSummaryLayout.setVisibility(View.GONE);
    }

    btnSignIn = (ImageView) mShopListView.findViewById(R.id.shoppingListUnauthenSignIn_rl);
    btnSignIn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        launchSignInFragment();
      }
    });

    TextView createList = (TextView) mShopListView.findViewById(R.id.create_one_now_tv);
    createList.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        launchSignInFragment();
      }
    });
  }

  /**
   * Asks the user to confirm signing in.
   */
  final void launchSignInFragment() {
    WFMRecipeUtils.confirmUserSignIn(getActivity(), getChildFragmentManager());
  }

  /**
   * Runs its body through runOnUiThread so that callers on any thread can use it; on the UI thread
   * Android runs the body straight away. It needs an attached activity.
   */
  private void setUpLists() {

    getActivity().runOnUiThread(new Runnable() {
      public void run() {
        if (mUsersShoppingLists != null && !mUsersShoppingLists.isEmpty()) {
          // Sorts in place using WFMShoppingListDO's natural ordering before the list reaches the
          // adapter.
          Collections.sort(mUsersShoppingLists);
          if (!getResources().getBoolean(R.bool.isTablet)) {
            setListView();
          }
          // Rebinds the items only if a list was already selected, for example after the lists are
          // reloaded.
          if (mSelectedShoppingList != null) {
            updateSelectedShoppingList();
          }
        } else if (mUsersShoppingLists != null) {
          // An empty list shows the no-list footer, while a null list, meaning nothing has loaded
          // yet, changes neither view; both still reach the bind below.
          setNoListView();
        }
        // Builds a new adapter on every call, including for an empty or null list.
        bindShoppingLists(mUsersShoppingLists);
      }
    });

  }

  /**
   * @param aShoppingListS Binds an array of shopping lists the listview
   */
  final void bindShoppingLists(List<WFMShoppingListDO> aShoppingListS) {
    // Wraps the row adapter in a SimpleSwipeUndoAdapter so rows can be swiped away with undo; this
    // fragment receives the row adapter's edit and menu callbacks.
    wfmShoppingListsAdapter = new WFMShoppingListRowAdapter(getActivity(), aShoppingListS, mWfmShoppingListDataManager
      , this);
    com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.SimpleSwipeUndoAdapter animAdapter =
      new com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.SimpleSwipeUndoAdapter(wfmShoppingListsAdapter, getActivity()
      , new OnDismissCallback() {
      @Override
      public void onDismiss(ViewGroup viewGroup, int[] ints) {
        // On phones the loop returns at its first index without doing anything. On tablets, if a
        // swiped row is the selected list and not at position 0, row 0 becomes selected; for
        // example, swiping the selected row at position 2 calls
        // onShoppingListSelected(getItem(0)). If it is at position 0, nothing changes.
        for (int i = 0; i < ints.length; i++) {
          if (!getResources().getBoolean(R.bool.isTablet)) {
            return;
          }

          WFMShoppingListDO shoppingListDO = wfmShoppingListsAdapter.getItem(ints[i]);
          if ((shoppingListDO.id == mSelectedShoppingList.id) && (wfmShoppingListsAdapter.getCount() != 0) && (ints[i]
            != 0)) {
            onShoppingListSelected(wfmShoppingListsAdapter.getItem(0));
            return;
          } else if ((shoppingListDO.id == mSelectedShoppingList.id) && (ints[i] == 0)) {
            return;
          }
        }
      }
    });
    // The undo adapter is given the list view before it is installed as that view's adapter and
    // before swipe-undo is enabled.
    animAdapter.setAbsListView(mDynamicListView);
    mDynamicListView.setAdapter(animAdapter);
    mDynamicListView.enableSimpleSwipeUndo();
    // Enables click events on the list view
    mDynamicListView.setClickable(true);
    mDynamicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a row opens that list's items.
        onShoppingListSelected((WFMShoppingListDO) mDynamicListView.getItemAtPosition(position));
      }
    });

  }

  /**
   * @param aShoppingList Binds a list of ingredients that need to be bought for a particular shopping
   *                      list select
   */
  final void bindIngredients(WFMShoppingListDO aShoppingList) {

    // Only a non-null, empty item list dims the delete, check and share buttons to half alpha and
    // disables them; a null item list falls into the else branch and enables them.
    if (aShoppingList.items != null && aShoppingList.items.size() == 0) {
      mDeleteAll.setEnabled(false);
      mCheckAll.setEnabled(false);
      mShareList.setEnabled(false);
      mCheckAll.setAlpha(0.5f);
      mDeleteAll.setAlpha(0.5f);
      mShareList.setAlpha(0.5f);
    } else {
      mDeleteAll.setEnabled(true);
      mCheckAll.setEnabled(true);
      mShareList.setEnabled(true);

      mCheckAll.setAlpha(1f);
      mDeleteAll.setAlpha(1f);
      mShareList.setAlpha(1f);
    }

    // Builds a new adapter over the list's own item collection on every bind; dragging is started
    // from onShoppingListDragLongClick.
    wfmNewShoppingListIngredientsAdapter = new WFMNewShoppingListIngredientsAdapter(getActivity()
      , aShoppingList.items, mWfmShoppingListDataManager, this);

    mDynamicItemListView.setAdapter(wfmNewShoppingListIngredientsAdapter);

    mDynamicItemListView.enableDragAndDrop();
  }

  /**
   * Tells the user what went wrong, with an OK that closes the message.
   */
  private void showError(String title, String message) {
    // No dialog is shown when the fragment has no activity, because the builder needs a context.
    if (getActivity() != null) {
      new android.app.AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
        .setPositiveButton(R.string.ok_label, null).show();
    }
  }

  private void showProgress() {
    if (mShoppingListProgressBar != null) {
      mShoppingListProgressBar.setVisibility(View.VISIBLE);
    }
  }

  private void hideProgress() {
    if (mShoppingListProgressBar != null) {
      mShoppingListProgressBar.setVisibility(View.GONE);
    }
  }

  /**
   * Must run after onCreateView has set mShopListView. Views on the item screen are looked up
   * inside mIngredientsView, and everything else in the root view.
   */
  private void initializeViews() {

    showProgress();

    mShoppingSummaryLayout = (LinearLayout) mShopListView.findViewById(R.id.newshoppinglist_layout);
    mShoppingLayout = (RelativeLayout) mShopListView.findViewById(R.id.shoppingListLayout);
    mIngredientsView = (RelativeLayout) mShopListView.findViewById(R.id.ingredientsPage);
    mDynamicListView = (DynamicListView) mShopListView.findViewById(R.id.dynamiclistview);
    mDynamicItemListView = (DynamicListView) mIngredientsView.findViewById(R.id.dynamicIngredientlistview);
    mFooterNoListLayout = mShopListView.findViewById(R.id.footerNoList);

    mListHeader = (LinearLayout) mShopListView.findViewById(R.id.my_shopping_list_header);
    // Stays hidden until setNoListView or saveAndExit shows it.
    mListHeader.setVisibility(View.GONE);

    mNoOfItemInList = (TextView) mShopListView.findViewById(R.id.noOfItemInList);

    mShareList = (LinearLayout) mIngredientsView.findViewById(R.id.share_all);
    mShoppingListProgressBar = (ProgressBar) mIngredientsView.findViewById(R.id.loading_spinner);
    // Any reorder pending from an earlier view is dropped when the views are rebuilt.
    mSaving = false;

    mShareList.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        shareShoppingList();
      }
    });

    mDeleteAll = (LinearLayout) mIngredientsView.findViewById(R.id.deleteAll);
    mDeleteAll.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        deleteAllChecked();
      }
    });

    mCheckAll = mIngredientsView.findViewById(R.id.checkAll);
    mCheckAll.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The branch taken depends on mAreAllItemsChecked, which is only refreshed by
        // updateCheckStatus.
        if (mAreAllItemsChecked) {
          unCheckAll();
        } else {
          checkAll();
        }
      }
    });

    mUnAuthenticatedFooter = (RelativeLayout) mShopListView.findViewById(R.id.footerUnauthenticated);

    // The add box and its clear button are shared by both screens, which addNewItem tells apart by
    // mIngredientsView visibility.
    mETAddNewItem = (WFMLucidaSansRegularEditTextView) mShopListView.findViewById(R.id.etAddIngredients);
    ibClearText = (ImageButton) mShopListView.findViewById(R.id.ibClearTextIngredient);

    hideProgress();
  }

  /**
   * Shows the offline dialog itself when there is no network, so callers can simply skip their
   * work on false.
   */
  final boolean isNetworkAvailable() {
    if (!WFMUtils.isNetworkAvailable(getActivity())) {
      WFMUtils.showNetworkErrorDialog("SHOPPING_LIST_OFFLINE_ALERT", getActivity(), getChildFragmentManager());
      return false;
    }
    return true;
  }

  /**
   * Switches to the signed-out layout itself when the user is not signed in, so any guarded action
   * that fails here also changes the screen.
   */
  final boolean isUserSignedIn() {
    if (!WFMJanRainUtil.isUserSignedIn()) {
      setUnauthenticatedView();
      return false;
    }
    return true;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Views must be found before either layout method runs, since both use the fields set here.
    initializeViews();

    if (WFMJanRainUtil.isUserSignedIn()) {
      setAuthenticatedView();
    } else {
      setUnauthenticatedView();
    }

    // The call is kept for its side effect: with no network it shows the offline dialog when the
    // screen opens.
    if (!isNetworkAvailable()) {

    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created here so that onResume and onPause have a manager to register and unregister the
    // receivers with.
    mLocalBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity());
    mWfmShoppingListDataManager = new WFMShoppingListDataManager(getActivity());
    // A single receiver instance is kept, so onPause unregisters the same object that onResume
    // registered.
    mWfmShoppingListReceiver = new ShoppingListBroadcastReceiver();
  }

  /**
   * When there are no lists, hides the list view and shows the footer that prompts the user to add a
   * list.
   */
  final void setNoListView() {

    // Each view is null-checked, so this can run whichever views have been found so far.
    if (mDynamicListView != null) {
      mDynamicListView.setVisibility(View.GONE);
    }
    if (mListHeader != null) {
      mListHeader.setVisibility(View.VISIBLE);
    }
    if (mFooterNoListLayout != null) {
      mFooterNoListLayout.setVisibility(View.VISIBLE);
    }
    if (mActiveShoppingListLayout != null) {
      mActiveShoppingListLayout.setVisibility(View.GONE);
    }
  }

  /**
   * This method sets the views that need to be visible, when there are shopping lists present
   */
  final void setListView() {

    // Has no null checks, so it must only run after initializeViews; setUpLists calls it on phones
    // only.
    mFooterNoListLayout.setVisibility(View.GONE);
    mShoppingSummaryLayout.setVisibility(View.VISIBLE);
    mDynamicListView.setVisibility(View.VISIBLE);
  }

  /**
   * Casts the float margins to int pixels, which drops the fraction: 12.7 becomes 12. Views whose
   * layout params do not support margins are left unchanged.
   */
  final void setMargins(View view, float left, float top, float right, float bottom) {
    if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
      params.setMargins((int) left, (int) top, (int) right, (int) bottom);
      view.requestLayout();
    }
  }

  @Override
  public void closeShoppingList() {
  }

  /**
   * Opens a list. The passed object only supplies the id; the list is re-read from the data
   * manager so its items are current. It binds the items and refreshes the check icon. Phones then
   * switch to the item screen, and tablets mark the row as selected in the list adapter.
   */
  public void onShoppingListSelected(WFMShoppingListDO shoppingList) {
    WFMRecipeUtils.closeSoftKeyboard(getActivity());
    if (isUserSignedIn() && isNetworkAvailable()) {
      mSelectedShoppingList = shoppingList;

      // Despite its name, this holds the list's name, shown as the screen title; it stays empty
      // when the name is null.
      String shoppingListID = "";

      mSelectedShoppingList = mWfmShoppingListDataManager.getShoppingList(mSelectedShoppingList.id);
      if (mSelectedShoppingList.name != null) {
        shoppingListID = mSelectedShoppingList.name;
      }

      // Items are bound before updateCheckStatus, because that method reads the item list view's
      // adapter.
      updateSelectedShoppingList();
      updateCheckStatus();

      if (!getResources().getBoolean(R.bool.isTablet)) {
        if (getActivity() instanceof WFMMainActivity) {
          ((WFMMainActivity) getActivity()).hideHeader(true);
        }
        mShoppingLayout.setVisibility(View.GONE);
        mListHeader.setVisibility(View.GONE);
        setActiveShoppingList(true);
        mIngredientsView.setVisibility(View.VISIBLE);

        WFMLegalGothicRegularTextView listNameTextView = (WFMLegalGothicRegularTextView) mIngredientsView.findViewById
          (R.id.shopping_list_name);
        // The title is upper-cased in the device's default locale.
        listNameTextView.setText(shoppingListID.toUpperCase());

        ImageView backButton = (ImageView) mIngredientsView.findViewById(R.id.buttonBack);
        // The back button goes through saveAndExit, so a pending reorder is saved before returning
        // to the lists.
        backButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            saveAndExit();
          }
        });

        FloatingActionButton add = (FloatingActionButton) mIngredientsView.findViewById(R.id.ingredients_add_button);
        add.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            addNewItem();
          }
        });
      } else {
        wfmShoppingListsAdapter.updateSelectedShoppingList(mSelectedShoppingList);
      }
    }
  }

  /**
   * Turns the delete, check, share and add-list-header controls on or off together and sets them
   * to full or half alpha to match. It does not look at the item count.
   */
  final void enableAndDisableActionButtons(boolean status) {
    mDeleteAll.setEnabled(status);
    mCheckAll.setEnabled(status);
    mShareList.setEnabled(status);
    ((LinearLayout) mShopListView.findViewById(R.id.addShoppingListHeader)).setEnabled(status);
    if (mActiveShoppingListLayout != null) {
      mActiveShoppingListLayout.setEnabled(status);
    }

    if (status) {
      mCheckAll.setAlpha(1f);
      mDeleteAll.setAlpha(1f);
      mShareList.setAlpha(1f);
      ((LinearLayout) mShopListView.findViewById(R.id.addShoppingListHeader)).setAlpha(1f);
    } else {
      mCheckAll.setAlpha(0.5f);
      mDeleteAll.setAlpha(0.5f);
      mShareList.setAlpha(0.5f);
      ((LinearLayout) mShopListView.findViewById(R.id.addShoppingListHeader)).setAlpha(0.5f);
    }
  }

  /**
   * When the user clicks on the back button, the saving of state happens and also we do the done
   * visual wherein we display a spinner
   */
  final void saveAndExit() {
    // Only when a drag has happened: writes the item order, then shows a non-cancelable progress
    // dialog that a Timer closes after 2000 ms, whether or not the writes have finished.
    if (mSaving) {

      updateList();

      final ProgressDialog dialog = new ProgressDialog(getActivity());
      dialog.setTitle(R.string.saving_list);
      dialog.setMessage(getString(R.string.waiting));
      dialog.setIndeterminate(true);
      dialog.setCancelable(false);
      dialog.show();
      // Captured now so the timer thread has an activity to post the dismissal to, since dialogs
      // must be changed on the UI thread.
      final Activity activity = getActivity();
      Timer timer = new Timer();
      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              dialog.cancel();
            }
          });
        }
      }, 2000);
    }

    // Reset even when nothing was pending, then the phone layout goes back to the list screen and
    // the activity header returns.
    mSaving = false;

    if (getActivity() instanceof WFMMainActivity) {
      ((WFMMainActivity) getActivity()).hideHeader(false);
    }
    mShoppingLayout.setVisibility(View.VISIBLE);
    mListHeader.setVisibility(View.VISIBLE);
    mIngredientsView.setVisibility(View.GONE);
  }


  @Override
  public void onPause() {
    // Mirrors onResume: both receivers are unregistered here, so broadcasts sent while paused are
    // not received.
    mLocalBroadcastManager.unregisterReceiver(signInStateReceiver);

    // Same save-and-spinner sequence as saveAndExit, so a reorder is not lost when the user leaves
    // without pressing back.
    if (mSaving) {

      updateList();

      final ProgressDialog dialog = new ProgressDialog(getActivity());
      dialog.setTitle(R.string.saving_list);
      dialog.setMessage(getString(R.string.waiting));
      dialog.setIndeterminate(true);
      dialog.setCancelable(false);
      dialog.show();
      final Activity activity = getActivity();
      Timer timer = new Timer();
      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              dialog.cancel();
            }
          });
        }
      }, 2000);
    }

    mSaving = false;

    super.onPause();
    mLocalBroadcastManager.unregisterReceiver(mWfmShoppingListReceiver);
    // Throws ClassCastException if the host activity does not implement ShoppingListAddListener.
    ShoppingListAddListener listener = (ShoppingListAddListener) getActivity();
    listener.onShoppingListFragmentStopped();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Listens for nine data manager actions. The receiver has no branch for the error action, so
    // for that action it only closes the keyboard.
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LISTS_READY");
    intentFilter.addAction("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LISTS_ERROR");
    intentFilter.addAction("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_DELETED");
    intentFilter.addAction("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_CREATED");
    intentFilter.addAction("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_UPDATED");
    intentFilter.addAction("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_ITEM_ADDED");
    intentFilter.addAction("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_ITEM_DELETED");
    intentFilter.addAction("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_ITEM_UPDATED");
    intentFilter.addAction("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_ALL_ITEMS_DELETED");
    mLocalBroadcastManager.registerReceiver(mWfmShoppingListReceiver, intentFilter);

    // Sign-in success uses its own receiver and filter, and setAuthenticatedView handles it.
    mLocalBroadcastManager.registerReceiver(signInStateReceiver, new IntentFilter("BROADCAST_SIGNIN_SUCCESS_INTENT"));
    ShoppingListAddListener listener = (ShoppingListAddListener) getActivity();
    listener.onShoppingListFragmentStarted();
  }

  /**
   * Called when the edit button in quick actions is clicked.
   */
  public void shoppingListItemEdited() {
    // On phones, hides the quick-action bar while an item is being edited.
    WFMRecipeUtils.closeSoftKeyboard(getActivity());
    if (isUserSignedIn() && isNetworkAvailable() && !getActivity().getResources().getBoolean(R.bool.isTablet)) {
      mIngredientsQuickAction.setVisibility(View.GONE);

    }
  }

  /**
   * @param aUpdatedShoppingListItem This is called when a row is being updated
   */
  public void shoppingListItemUpdated(WFMShoppingListItemDO aUpdatedShoppingListItem) {
    // Saves the item and recomputes the check-all icon. An analytics event is sent only when the
    // item is now purchased. The bulk actions and checkbox handlers all go through here.
    WFMRecipeUtils.closeSoftKeyboard(getActivity());

    if (isUserSignedIn() && isNetworkAvailable()) {
      mWfmShoppingListDataManager.updateItemInList(aUpdatedShoppingListItem);
      updateCheckStatus();
      if (aUpdatedShoppingListItem.purchased) {
        WFMAnalyticsTracker.pushCustomEvent(getActivity(), "Shopping List", "Check Item", aUpdatedShoppingListItem
          .name);
      }
    }
  }

  /**
   * Tells the activity how many items went away as a negative number; for example, a list with 4
   * items gives -4.
   */
  public void onShoppingListDeleted(WFMShoppingListDO aDeletedShoppingListItem) {
    WFMRecipeUtils.closeSoftKeyboard(getActivity());

    if (aDeletedShoppingListItem.items != null) {
      Activity activity = getActivity();
      if (activity != null) {
        ShoppingListAddListener listener = (ShoppingListAddListener) activity;
        listener.onShoppingListItemsUpdated(aDeletedShoppingListItem.items.size() * -1);
      }
    }

    // With no lists left, shows the no-list view and drops the adapter, so the next list-created
    // broadcast rebuilds everything through setUpLists.
    if (wfmShoppingListsAdapter != null && wfmShoppingListsAdapter.getCount() == 0) {
      setNoListView();
      wfmShoppingListsAdapter = null;
    } else {
      // When the deleted list was the selected one, the list now at position 0 is selected,
      // re-read by id and its items bound.
      if (mSelectedShoppingList._id != null && aDeletedShoppingListItem.id == mSelectedShoppingList.id) {
        mSelectedShoppingList = wfmShoppingListsAdapter.getItem(0);
        if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
          wfmShoppingListsAdapter.updateSelectedShoppingList(mSelectedShoppingList);
        }
        mSelectedShoppingList = mWfmShoppingListDataManager.getShoppingList(mSelectedShoppingList.id);
        updateSelectedShoppingList();
      }
    }
  }

  /**
   * Saves the edited shopping list.
   *
   * @param aShoppingListS the edited shopping list
   */
  @Override
  public void onShoppingListEdited(WFMShoppingListDO aShoppingListS) {
    WFMRecipeUtils.closeSoftKeyboard(getActivity());

    if (isUserSignedIn() && isNetworkAvailable()) {
      // Saves the rename; the row is refreshed when the list-updated broadcast arrives.
      mWfmShoppingListDataManager.updateList(aShoppingListS);
    }
  }

  @Override
  public void onShoppingListItemEdited(WFMShoppingListItemDO shoppingListItem) {
    WFMRecipeUtils.closeSoftKeyboard(getActivity());

    if (isUserSignedIn() && isNetworkAvailable()) {
      // Saves the item; the row is refreshed when the item-updated broadcast arrives.
      mWfmShoppingListDataManager.updateItemInList(shoppingListItem);
    }
  }

  /**
   * Shows the header for editing the name of the clicked item.
   *
   * @param holder   view holder of the clicked row
   * @param position position of the clicked item
   */
  @Override
  public void onShoppingListItemClicked(WFMNewShoppingListIngredientsAdapter.ViewHolder holder, final int
    position) {

    // Hides the item screen and shows the edit header, filled with the item's name. Enter or done
    // commits a non-empty name. The header hides only after a successful commit, while the item
    // screen returns in every case. Back and the cross button close the editor without saving.
    mIngredientsView.setVisibility(View.GONE);
    final View editIngredientsItemHeader = mShopListView.findViewById(R.id.editIngredientsItemHeader);
    final WFMLegalGothicRegularEdittext editTextView = (WFMLegalGothicRegularEdittext) editIngredientsItemHeader
      .findViewById(R.id.etListName);
    final ImageButton ibClearTextMenuItem = (ImageButton) editIngredientsItemHeader.findViewById(R.id.ibClearText);
    WFMLegalGothicRegularTextView editItemTextView = (WFMLegalGothicRegularTextView) editIngredientsItemHeader
      .findViewById(R.id.header_title);
    editItemTextView.setText(R.string.edit_item);
    // The item comes from the item list view's adapter, so the position must be a row in it.
    final WFMShoppingListItemDO ingredientItem = (WFMShoppingListItemDO) mDynamicItemListView.getAdapter().getItem
      (position);
    String ingredientName = ingredientItem.name;
    editTextView.setSingleLine(false);
    editTextView.setMaxLines(ITEMLINES);
    editTextView.setMinLines(ITEMLINES);
    editTextView.setText(ingredientName);
    // Puts the cursor after the name; for "Milk", at offset 4.
    Selection.setSelection(editTextView.getText(), ingredientName.length());
    editIngredientsItemHeader.setVisibility(View.VISIBLE);
    editTextView.setVisibility(View.VISIBLE);
    ibClearTextMenuItem.setVisibility(View.VISIBLE);
    ibClearTextMenuItem.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        editTextView.setText("");
      }
    });

    editTextView.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Keeps the box at ITEMLINES lines once the text wraps past them.
        if (editTextView.getLineCount() > ITEMLINES) {
          editTextView.setLines(ITEMLINES);
        }

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Hides the clear button once the box is empty; this watcher never shows it again.
        if (!WFMValidationUtil.checkNullAndEmpty(s.toString())) {
          ibClearTextMenuItem.setVisibility(View.GONE);
        }
      }
    });

    editTextView.requestFocus();
    WFMRecipeUtils.showKeyboard(getActivity());

    editTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
          actionId == EditorInfo.IME_ACTION_DONE ||
          event.getAction() == KeyEvent.ACTION_DOWN &&
            event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

          WFMRecipeUtils.closeSoftKeyboard(getActivity());
          String strEnteredText = editTextView.getText().toString();

          if (!WFMValidationUtil.checkNullAndEmpty(strEnteredText)) {
            Toast.makeText(getActivity(), "Please enter valid data", Toast.LENGTH_SHORT).show();
          } else {
            // Renames the adapter's own item object before saving it, so the row shows the new
            // name.
            ingredientItem.name = strEnteredText;
            onShoppingListItemEdited(ingredientItem);
            editIngredientsItemHeader.setVisibility(View.GONE);
          }

          editTextView.setText("");
          ibClearTextMenuItem.setVisibility(View.GONE);
          mIngredientsView.setVisibility(View.VISIBLE);

          // Resetting the input type clears the focus from the edit text
          editTextView.setInputType(InputType.TYPE_NULL);
          editTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
          return true;

        }

        return false;
      }

    });

    editTextView.setOnEditTextImeBackListener(new OnBackPressEditText() {
      @Override
      public void onImeBack(WFMLucidaSansRegularEditTextView ctrl, String enteredText) {
        // Closes the editor and drops whatever was typed.
        editIngredientsItemHeader.setVisibility(View.GONE);
        ibClearTextMenuItem.setVisibility(View.GONE);
        editTextView.setText("");
        mIngredientsView.setVisibility(View.VISIBLE);

      }
    });

    ImageView imagecross = (ImageView) editIngredientsItemHeader.findViewById
      (R.id.buttonShoppingList);

    imagecross.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        editTextView.setText("");
        mIngredientsView.setVisibility(View.VISIBLE);
        ibClearTextMenuItem.setVisibility(View.GONE);
        editIngredientsItemHeader.setVisibility(View.GONE);
      }
    });
  }

  /**
   * Deletes every purchased row through the data manager, then passes each one to
   * shoppingListItemUpdated. The rows leave the adapter when item-deleted broadcasts arrive, not
   * here.
   */
  final void deleteAllChecked() {

    WFMRecipeUtils.closeSoftKeyboard(getActivity());

    if (isUserSignedIn() && isNetworkAvailable()) {
      // The bound is read from the adapter on every pass rather than once.
      for (int i = 0; i < mDynamicItemListView.getAdapter().getCount(); i++) {
        final WFMShoppingListItemDO item = (WFMShoppingListItemDO) mDynamicItemListView.getAdapter().getItem(i);
        if (item.purchased) {
          mWfmShoppingListDataManager.deleteItemFromList(item);
          shoppingListItemUpdated(item);
        }
      }
      wfmNewShoppingListIngredientsAdapter.notifyDataSetChanged();
      WFMAnalyticsTracker.pushCustomEvent(getActivity(), "Shopping List", "Delete Item", "All");

    }
  }

  /**
   * Marks every row purchased and saves each one, so three items give three updates and three
   * per-item analytics events, plus one event for all.
   */
  final void checkAll() {
    WFMRecipeUtils.closeSoftKeyboard(getActivity());

    if (isUserSignedIn() && isNetworkAvailable()) {
      for (int i = 0; i < mDynamicItemListView.getAdapter().getCount(); i++) {
        final WFMShoppingListItemDO item = (WFMShoppingListItemDO) mDynamicItemListView.getAdapter().getItem(i);
        item.purchased = true;
        shoppingListItemUpdated(item);
      }

      wfmNewShoppingListIngredientsAdapter.notifyDataSetChanged();
      WFMAnalyticsTracker.pushCustomEvent(getActivity(), "Shopping List", "Check Item", "All");
    }
  }

  /**
   * Same loop as checkAll with purchased set to false. shoppingListItemUpdated sends no event for
   * unpurchased items, and none is sent for the batch.
   */
  final void unCheckAll() {
    WFMRecipeUtils.closeSoftKeyboard(getActivity());

    if (isUserSignedIn() && isNetworkAvailable()) {
      for (int i = 0; i < mDynamicItemListView.getAdapter().getCount(); i++) {
        final WFMShoppingListItemDO item = (WFMShoppingListItemDO) mDynamicItemListView.getAdapter().getItem(i);
        item.purchased = false;
        shoppingListItemUpdated(item);
      }

      wfmNewShoppingListIngredientsAdapter.notifyDataSetChanged();
    }

  }

  @Override
  public void onShoppingListDragLongClick(WFMNewShoppingListIngredientsAdapter.ViewHolder holder, int
    aPosition) {
    // Starts the drag at the long-pressed row and flags the order for saving on the next
    // saveAndExit or onPause.
    mDynamicItemListView.startDragging(aPosition);
    //Save if there are any rearrangement.
    mSaving = true;
  }

  @Override
  public void onShoppingListDragRelease(int mSelectedPosition) {

  }

  /**
   * @param viewHolder View holder of the row whose menu was clicked
   * @param position   The specific row for which we want to show the menu
   */
  @Override
  public void onShoppingListMenuClicked(final WFMShoppingListRowAdapter.ViewHolder viewHolder, final int
    position) {
    // Anchors the popup at the row's menu icon. Edit renames the list inside the row; share sends
    // the list name as plain text.
    PopupMenu popupMenu = new PopupMenu(getActivity(), viewHolder.ivMenu);
    MenuInflater inflater = popupMenu.getMenuInflater();
    inflater.inflate(R.menu.edit_share_item_menu, popupMenu.getMenu());
    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
          case R.id.edit_item:
            final WFMLegalGothicRegularEdittext editTextView = (WFMLegalGothicRegularEdittext) viewHolder.llSwipeView
              .findViewById(R.id.shopping_list_name_edit_text);
            final ImageButton ibClearTextMenuItem = (ImageButton) viewHolder.llSwipeView.findViewById(R.id
              .clearTextMenuItem);
            final LinearLayout listRowButtons = viewHolder.mShoppingListNameRlLl;

            WFMShoppingListDO shoppingList = wfmShoppingListsAdapter.getItem(position);
            String editItemName = shoppingList.name;
            // The row's rename box starts with the current name, and the row's buttons are swapped
            // for the done controls.
            editTextView.setText(editItemName);
            viewHolder.mShoppingListDoneRl.setVisibility(View.VISIBLE);
            listRowButtons.setVisibility(View.GONE);
            editTextView.requestFocus();
            WFMRecipeUtils.showKeyboard(getActivity());

            editTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
              @Override
              public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                  actionId == EditorInfo.IME_ACTION_DONE ||
                  event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                  WFMRecipeUtils.closeSoftKeyboard(getActivity());
                  String strEnteredText = editTextView.getText().toString();
                  viewHolder.mShoppingListDoneRl.setVisibility(View.GONE);
                  listRowButtons.setVisibility(View.VISIBLE);
                  // Enter and done apply the same checks. Empty text gives a toast, and a name
                  // that matches any list, ignoring case, gives the duplicate dialog; this row's
                  // own current name counts too. Only a name that passes both is stored on the
                  // adapter item and saved.
                  if (!WFMValidationUtil.checkNullAndEmpty(strEnteredText)) {
                    Toast.makeText(getActivity(), "Please enter valid data", Toast.LENGTH_SHORT).show();
                  } else if (checkIfDuplicate(strEnteredText)) {
                    showError("Duplicate Name", "A list with this name already exists! Please choose a different name.");
                  } else {
                    WFMShoppingListDO editedShoppingList = wfmShoppingListsAdapter.getItem(position);
                    editedShoppingList.name = strEnteredText;
                    onShoppingListEdited(editedShoppingList);
                  }

                  editTextView.setText("");

                  // Resetting the input type clears the focus from the edit text
                  editTextView.setInputType(InputType.TYPE_NULL);
                  editTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                  return true;

                }
                return false;
              }
            });

            ImageView done = (ImageView) viewHolder.llSwipeView.findViewById(R.id
              .buttonShoppingListDone);
            // The done button repeats the Enter checks. The row layout is restored before the text
            // is checked, so a rejected name also closes the editor.
            done.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                viewHolder.mShoppingListDoneRl.setVisibility(View.GONE);
                listRowButtons.setVisibility(View.VISIBLE);

                String strEnteredText = editTextView.getText().toString();

                if (!WFMValidationUtil.checkNullAndEmpty(strEnteredText)) {
                  Toast.makeText(getActivity(), "Please enter valid data", Toast.LENGTH_SHORT).show();
                } else if (checkIfDuplicate(strEnteredText)) {
                  showError("Duplicate Name", "A list with this name already exists! Please choose a different name" +
                    ".");
                } else {
                  WFMShoppingListDO editedShoppingList = wfmShoppingListsAdapter.getItem(position);
                  editedShoppingList.name = strEnteredText;
                  onShoppingListEdited(editedShoppingList);
                }
                editTextView.setText("");
              }
            });

            return true;
          case R.id.share_item:
            // Reads the name from the swipe view's first child, so that child must stay the name
            // TextView in the row layout.
            TextView nameTextView = (TextView) viewHolder.llSwipeView.getChildAt(0);
            String shoppingListName = nameTextView.getText().toString();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shoppingListName + "\n");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share"));
            return true;
          default:
            return false;
        }

      }
    });

    popupMenu.show();
  }

  final boolean checkIfDuplicate(final String listName) {
    // Trims and lower-cases only the typed name, and lower-cases each stored name. Every stored
    // name must be non-null, and the list itself must already be loaded.
    for (WFMShoppingListDO shoppingList : mUsersShoppingLists) {
      if (shoppingList.name.toLowerCase().equals(listName.trim().toLowerCase())) {
        return true;
      }
    }
    return false;
  }

  private void updateSelectedShoppingList() {
    // Rebinding builds a new item adapter from the selected list's items.
    bindIngredients(mSelectedShoppingList);
  }

  /**
   * Builds the share text as the list name followed by one line per item; a list "Party" with
   * "Chips" and "Salsa" gives "Party\nChips\nSalsa\n".
   */
  void shareShoppingList() {
    StringBuilder shareMessage = new StringBuilder();
    for (int i = 0; i < wfmNewShoppingListIngredientsAdapter.getCount(); i++) {
      shareMessage.append(wfmNewShoppingListIngredientsAdapter.getItem(i).name).append("\n");
    }
    Intent sendIntent = new Intent();
    sendIntent.setAction(Intent.ACTION_SEND);
    sendIntent.setType("text/plain");
    sendIntent.putExtra(Intent.EXTRA_TEXT, mSelectedShoppingList.name + "\n" + shareMessage.toString());
    sendIntent.putExtra(Intent.EXTRA_SUBJECT, mSelectedShoppingList.name + " | Whole Foods Shopping List");
    startActivity(Intent.createChooser(sendIntent, "Share"));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Detaches the earlier root view from its old parent before a new one is inflated in its
    // place.
    if (mShopListView != null) {
      ViewGroup parent = (ViewGroup) mShopListView.getParent();
      if (parent != null) {
        parent.removeView(mShopListView);
      }
    }
    try {
      mShopListView = inflater.inflate(R.layout.fragment_new_shoppinglist_layout, container, false);
    } catch (InflateException e) {
      Log.e(TAG, "Error inflating shopping list layout" + e);
    }

    if (getResources().getBoolean(R.bool.isTablet)) {
      // Tablets and phones get different header titles; both pass 1 as the first argument.
      updateHeader(1, "SHOPPING LIST");
    } else {
      updateHeader(1, "MY SHOPPING LISTS");
    }

    TextView myShoppingListText = (TextView) mShopListView.findViewById(R.id.shoppingList_title);

    String text = myShoppingListText.getText().toString();
    // The part of the title that equals the R.string.my text is underlined.
    String myString = getString(R.string.my);

    WFMUtils.underlineSubString(text, myString, myShoppingListText, black, 10.0F);

    return mShopListView;
  }

  /**
   * Receives broadcasts from the shopping list data manager once its network work is over.
   */
  private class ShoppingListBroadcastReceiver extends BroadcastReceiver {
    /**
     * Handles each data manager broadcast by action, reading the row or record id from the "id"
     * extra.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      WFMRecipeUtils.closeSoftKeyboard(getActivity());

      intent.putExtra("shouldNotToast", true);
      // Defaults to -1 when the extra is missing, and every branch except lists-ready and
      // all-items-deleted ignores -1. For list deletion the value is used as an adapter position;
      // the other branches pass it to adapter and manager methods keyed by id.
      int id = intent.getIntExtra("id", -1);

      if (intent.getAction().equals("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LISTS_READY")) {
        // Reloads only when the current list exists and is empty, so a list that already holds
        // lists is not replaced.
        if (mUsersShoppingLists != null && mUsersShoppingLists.isEmpty()) {
          mUsersShoppingLists = mWfmShoppingListDataManager.getShoppingListsFromDB();
          setUpLists();
        }
      } else if (intent.getAction().equals("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_DELETED")) {

        // The id must be a valid position in the list adapter; for example, with 3 rows, ids 0 to
        // 2 pass.
        if (id != -1 && wfmShoppingListsAdapter != null && id < wfmShoppingListsAdapter.getCount()) {
          // Read before removal so the deleted row can still be passed to onShoppingListDeleted.
          shoppingListActionDO = wfmShoppingListsAdapter.getItem(id);
          wfmShoppingListsAdapter.remove(id);
          onShoppingListDeleted(shoppingListActionDO);
        }
      } else if (intent.getAction().equals("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_CREATED")) {
        if (id != -1) {
          // A null adapter, as left after the last list is deleted, means a full reload and
          // rebind; otherwise only the new list is appended.
          if (wfmShoppingListsAdapter == null) {
            mUsersShoppingLists = mWfmShoppingListDataManager.getShoppingListsFromDB();
            setUpLists();
          } else {
            wfmShoppingListsAdapter.add(mWfmShoppingListDataManager.getShoppingList(id));
          }
          // Uses the event manager obtained in onStart, which runs before onResume registers this
          // receiver.
          mWFMApptentiveEventManager.triggerApptentiveEvent(getActivity(), "ShoppingList/AddList/Success");
        }
      } else if (intent.getAction().equals("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_UPDATED")) {

        // Only an update to the selected list refreshes its row and re-reads it.
        if (id != -1 && mSelectedShoppingList.id == id) {
          wfmShoppingListsAdapter.updateShoppingList(id);
          mSelectedShoppingList = mWfmShoppingListDataManager.getShoppingList(id);
        }
      } else if (intent.getAction().equals("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_ITEM_ADDED")) {

        if (id != -1) {
          WFMShoppingListItemDO item = mWfmShoppingListDataManager.getShoppingListItem(id);
          // If the item's list has no server id, use the id of the currently selected list
          if (item.shoppingListDO._id == null) {
            item.shoppingListDO._id = mSelectedShoppingList._id;
          }
          // The new item is appended to the item adapter that is bound right now.
          wfmNewShoppingListIngredientsAdapter.add(item);
          if (!getResources().getBoolean(R.bool.isTablet)) {
          }
          // Refreshes the selected list's row count, tells the activity about one more item, and
          // recomputes the check icon.
          updateItemCountInShoppingList(mSelectedShoppingList.id);
          ShoppingListAddListener listener = (ShoppingListAddListener) getActivity();
          listener.onShoppingListItemsUpdated(1);
          updateCheckStatus();
          // Turns the buttons back on, since an empty list had them dimmed.
          enableAndDisableActionButtons(true);
          mWFMApptentiveEventManager.triggerApptentiveEvent(getActivity(), "ShoppingList/AddItem/Success");
        }
      } else if (intent.getAction().equals("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_ITEM_DELETED")) {

        if (id != -1) {
          wfmNewShoppingListIngredientsAdapter.remove(id);
          if (!getResources().getBoolean(R.bool.isTablet)) {
          }
          updateItemCountInShoppingList(mSelectedShoppingList.id);
          ShoppingListAddListener listener = (ShoppingListAddListener) getActivity();
          listener.onShoppingListItemsUpdated(-1);
          updateCheckStatus();

          // When the last item is gone, dims the buttons, as bindIngredients does for an empty
          // list.
          if (wfmNewShoppingListIngredientsAdapter.getCount() == 0) {
            mDeleteAll.setEnabled(false);
            mCheckAll.setEnabled(false);
            mShareList.setEnabled(false);

            mCheckAll.setAlpha(0.5f);
            mDeleteAll.setAlpha(0.5f);
            mShareList.setAlpha(0.5f);
          }

        }
      } else if (intent.getAction().equals("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_ITEM_UPDATED")) {
        if (id != -1) {
          wfmNewShoppingListIngredientsAdapter.updateShoppingListItem(id);
        }
      } else if (intent.getAction().equals("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_ALL_ITEMS_DELETED")) {
        wfmNewShoppingListIngredientsAdapter.removeAll();
        if (!getActivity().getResources().getBoolean(R.bool.isTablet)) {
        }
        // The removed count comes from the "size" extra, default 0, and is reported negated; size
        // 5 gives -5.
        final int size = intent.getIntExtra("size", 0);
        updateItemCountInShoppingList(mSelectedShoppingList.id);
        ShoppingListAddListener listener = (ShoppingListAddListener) getActivity();
        listener.onShoppingListItemsUpdated(size * -1);

        mDeleteAll.setEnabled(false);
        mCheckAll.setEnabled(false);
        mShareList.setEnabled(false);

        mCheckAll.setAlpha(0.5f);
        mDeleteAll.setAlpha(0.5f);
        mShareList.setAlpha(0.5f);
      }
    }
  }

  void updateItemCountInShoppingList(final int id) {
    // Needs a bound list adapter; it refreshes the row for the given list id.
    wfmShoppingListsAdapter.updateShoppingList(id);
  }

  /**
   * When every item is checked, shows the uncheck icon, the button's next action; otherwise shows
   * the check icon. The flag is kept in step with the icon.
   */
  private void updateCheckStatus() {
    ImageView uncheckIcon = (ImageView) mCheckAll.findViewById(R.id.uncheck_all_icon);
    ImageView checkIcon = (ImageView) mCheckAll.findViewById(R.id.check_all_icon);
    if (areAllItemsChecked()) {
      checkIcon.setVisibility(View.GONE);
      uncheckIcon.setVisibility(View.VISIBLE);
      mAreAllItemsChecked = true;
    } else {
      checkIcon.setVisibility(View.VISIBLE);
      uncheckIcon.setVisibility(View.GONE);
      mAreAllItemsChecked = false;
    }
  }

  /**
   * An empty adapter skips the loop and counts as all checked; so with 0 items the uncheck icon
   * shows and a tap calls unCheckAll.
   */
  private boolean areAllItemsChecked() {

    boolean areAllItemsChecked = false;

    for (int i = 0; i < mDynamicItemListView.getAdapter().getCount(); i++) {
      final WFMShoppingListItemDO item = (WFMShoppingListItemDO) mDynamicItemListView.getAdapter().getItem(i);
      if (!item.purchased) {
        // Returns false at the first unpurchased row.
        return areAllItemsChecked;
      }
    }
    areAllItemsChecked = true;
    return areAllItemsChecked;
  }

  /**
   * The receiver for signing in. Once the user signs in we reach this method and we update the view
   * again.
   */
  private class SignInStateReceiver extends BroadcastReceiver {

    /**
     * Rebuilds the signed-in layout; it fires only between onResume and onPause, while the
     * receiver is registered.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      setAuthenticatedView();
    }

  }

  /**
   * Implemented by the host activity. The change is an item-count delta: +1 for an added item, -1
   * for a deleted one, and minus the size for a deleted list or a cleared list.
   */
  public static interface ShoppingListAddListener {
    public void onShoppingListFragmentStarted();

    public void onShoppingListFragmentStopped();

    public void onShoppingListItemsUpdated(int change);
  }

  /**
   * Marks the item at the given position as not purchased.
   */
  @Override
  public void onShoppingListCheckBoxClicked(final WFMNewShoppingListIngredientsAdapter.ViewHolder
                                              aQuantity, int aPosition) {
    // A tap on a checked box marks the item as not purchased, saves it and redraws the rows.
    final WFMShoppingListItemDO item = (WFMShoppingListItemDO) mDynamicItemListView.getAdapter().getItem(aPosition);
    item.purchased = false;
    shoppingListItemUpdated(item);
    wfmNewShoppingListIngredientsAdapter.notifyDataSetChanged();

  }

  /**
   * Marks the item at the given position as purchased.
   */
  @Override
  public void onShoppingListUnCheckBoxClicked(final WFMNewShoppingListIngredientsAdapter.ViewHolder
                                                aQuantity, int aPosition) {
    // A tap on an unchecked box marks the item as purchased, saves it and redraws the rows.
    final WFMShoppingListItemDO item = (WFMShoppingListItemDO) mDynamicItemListView.getAdapter().getItem(aPosition);
    item.purchased = true;
    shoppingListItemUpdated(item);
    wfmNewShoppingListIngredientsAdapter.notifyDataSetChanged();
  }

  /**
   * Saves the dragged order by reusing the items' own ids: they are sorted and handed back in
   * display order. For example, rows with ids 7, 3, 5 get 3, 5, 7, so ascending id order matches
   * the order on screen.
   */
  private void updateList() {

    if (isUserSignedIn() && isNetworkAvailable()) {
      if (wfmNewShoppingListIngredientsAdapter == null) {
        return;
      }

      int size = wfmNewShoppingListIngredientsAdapter.getCount();

      int[] intItemIDs = new int[size];

      // Sort the ids of the items in the adapter
      for (int i = 0; i < intItemIDs.length; i++) {
        intItemIDs[i] = wfmNewShoppingListIngredientsAdapter.getItem(i).id;
      }
      Arrays.sort(intItemIDs);

      // Assign the sorted ids to the items in their current order
      for (int i = 0; i < intItemIDs.length; i++) {
        // Only ids are reassigned; each item object keeps its position in the adapter.
        wfmNewShoppingListIngredientsAdapter.getItem(i).id = intItemIDs[i];
      }

      WFMShoppingListItemDO shItem;
      for (int i = 0; i < wfmNewShoppingListIngredientsAdapter.getCount(); i++) {
        shItem = wfmNewShoppingListIngredientsAdapter.getItem(i);
        // Each item is written separately with its new id.
        mWfmShoppingListDataManager.updateItemOrder(shItem);
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    // Fetched here, before onResume registers the receiver that uses it for the list-created and
    // item-added events.
    mWFMApptentiveEventManager = WFMApptentiveEventManager.getInstance();
    WFMScreenMetaData wfmScreenMetaData = new WFMScreenMetaData("Shopping List", "Shopping List");
    // Screen metadata gets the selected store and a user id before the open-screen event is
    // pushed.
    wfmScreenMetaData.addSelectedStore();
    wfmScreenMetaData.addJanrainId();
    WFMAnalyticsTracker.pushOpenScreenEvent(getActivity(), wfmScreenMetaData);
  }
}
