/*
 * Shows the results of a recipe search and lets the user search again, filter, sort and switch
 * between all results and favourites. The search to run is kept in static fields of
 * WFMRecipeConstants, which newInstance sets; each onStart reads them, starts the search on the
 * shared WFMRecipeDataManager and shows a progress dialog. The manager's EVENT_SEARCH_COMPLETE
 * local broadcast reaches SearchCompleteReceiver, which either re-sorts the adapter or copies the
 * new results into recipeDOList and redraws it. onActivityCreated must run before onStart, because
 * onStart uses the broadcast manager and the data manager set there, and the receiver is only
 * registered between onStart and onStop.
 */
package com.landeza.wholefoodsmarket.application.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.adapter.WFMRecipesSearchResultsAdapter;
import com.landeza.wholefoodsmarket.application.common.WFMRecipeConstants;
import com.landeza.wholefoodsmarket.application.common.WFMRecipeUtils;
import com.landeza.wholefoodsmarket.application.datamanager.WFMRecipeDataManager;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeDO;
import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsTracker;
import com.landeza.wholefoodsmarket.core.analytics.WFMScreenMetaData;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;

import java.util.ArrayList;
import java.util.List;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

public class WFMRecipesSearchResultsFragment extends WFMBaseFragment
  implements WFMRecipesSearchResultsAdapter.RecipeSelectedListener
{
  private static final String TAG = WFMRecipesSearchResultsFragment.class.getSimpleName();
  Button mAllRecipesButton;
  Button mFavRecipesButton;
  TextView btnFilterLabel;
  ImageView mEditBoxClearButton;
  ImageView mFilterButton;
  EditText mSearchBox;
  GridView recipeResultsGridView;
  ListView recipeResultsListView;
  /**
   * The one list handed to the adapter when it is built; later updates clear and refill this same
   * object in place, so the adapter sees the new rows on notifyDataSetChanged.
   */
  List<WFMRecipeDO> recipeDOList = new ArrayList();
  /**
   * Stays null until onActivityCreated fetches the shared instance; every search, filter and
   * result lookup goes through it.
   */
  WFMRecipeDataManager recipeDataManager = null;
  private LocalBroadcastManager mLocalBroadcastManager;
  /**
   * Created once per fragment; it is registered in onStart and unregistered in onStop, so it only
   * hears completions while the fragment is started.
   */
  private SearchCompleteReceiver searchCompleteReceiver = new SearchCompleteReceiver();
  private ProgressDialog mProgressDialog;
  private View mRecipesSearchResultsView;
  TextView mSearchResultsTextView;
  TextView mFilterTypeTitle;
  /**
   * Set by onRecipeSelected and read by onPause to label the impression event "Click" rather than
   * "Exit"; onPause clears it again.
   */
  boolean isClickOrExit = false;
  
  /**
   * Does nothing when the dialog was never created or is already closed, so
   * displayRecipeSearchResults can call it on every redraw.
   */
  private void hideProgress()
  {
    if ((this.mProgressDialog != null) && (this.mProgressDialog.isShowing())) {
      this.mProgressDialog.dismiss();
    }
  }
  
  /**
   * The fragment takes no arguments; the search is stored in static fields shared by every
   * instance, so a later newInstance call replaces it. Clearing the term and the favourite flag
   * makes startSearchIfNeeded take the filter-type branch.
   */
  public static WFMRecipesSearchResultsFragment newInstance(String filterType, String filterValue)
  {
    WFMRecipesSearchResultsFragment recipesSearchResultsFragment = new WFMRecipesSearchResultsFragment();
    WFMRecipeConstants.RECIPE_SEARCH_TERM = "";
    WFMRecipeConstants.RECIPE_SEARCH_FLAG_TYPE = filterType;
    WFMRecipeConstants.RECIPE_SEARCH_FLAG_VALUE = filterValue;
    WFMRecipeConstants.RECIPE_FAV_FLAG = false;
    
    return recipesSearchResultsFragment;
  }
  
  /**
   * Clearing the filter type and value makes startSearchIfNeeded take a term branch: the plain one
   * when fav is false, the favourites one when it is true.
   */
  public static WFMRecipesSearchResultsFragment newInstance(String searchTerm, boolean fav)
  {
    WFMRecipesSearchResultsFragment recipesSearchResultsFragment = new WFMRecipesSearchResultsFragment();
    WFMRecipeConstants.RECIPE_SEARCH_TERM = searchTerm;
    WFMRecipeConstants.RECIPE_SEARCH_FLAG_TYPE = "";
    WFMRecipeConstants.RECIPE_SEARCH_FLAG_VALUE = "";
    WFMRecipeConstants.RECIPE_FAV_FLAG = fav;
    
    return recipesSearchResultsFragment;
  }
  
  /**
   * Runs only for non-empty box text. Storing the term in the static field means the next onStart
   * searches for it again, even after the fragment was opened with a filter type.
   */
  final void performSearch()
  {
    String searchTerm = this.mSearchBox.getText().toString();
    if (!android.text.TextUtils.isEmpty(searchTerm))
    {
      WFMRecipeUtils.closeSoftKeyboard(getActivity());
      showProgress();
      
      WFMRecipeConstants.RECIPE_SEARCH_TERM = searchTerm;
      showSearchResultsState();
      
      // Search terms are separated by commas and/or whitespace
      this.recipeDataManager.searchRecipes(WFMRecipeConstants.RECIPE_SEARCH_TERM.split("\\s*(,|\\s)\\s*"));
      // Reports the box text as typed, not the split terms.
      WFMAnalyticsTracker.pushCustomEvent(getActivity(), "Search", "Search Results", searchTerm, "Search Results");
    }
  }
  
  /**
   * One dialog is created lazily and then reused. The message is set on every call before showing
   * it.
   */
  private void showProgress()
  {
    if (this.mProgressDialog == null) {
      this.mProgressDialog = new ProgressDialog(getActivity());
    }
    this.mProgressDialog.setMessage("Searching....");
    this.mProgressDialog.show();
  }
  
  /**
   * The term-search layout: the All and Favourites buttons and the second separator are shown, and
   * the filter title is hidden. The filter-type branch of startSearchIfNeeded hides the buttons
   * and separator instead.
   */
  private void showSearchResultsState()
  {
    this.mFilterTypeTitle.setVisibility(View.GONE);
    this.mAllRecipesButton.setVisibility(View.VISIBLE);
    this.mFavRecipesButton.setVisibility(View.VISIBLE);
    if ((this.mRecipesSearchResultsView != null) && (this.mRecipesSearchResultsView.findViewById(R.id.separator2) != null))
      this.mRecipesSearchResultsView.findViewById(R.id.separator2).setVisibility(View.VISIBLE);
  }
  
  /**
   * Chooses one of three searches from the static state. For example, newInstance("pasta", false)
   * takes the first branch, newInstance(type, value) with both non-empty takes the second, and
   * newInstance("pasta", true) takes the third. If no branch matches, nothing is searched and no
   * dialog appears. onStart calls this every time, so coming back from the filter page runs the
   * search again.
   */
  private void startSearchIfNeeded() {
    if ((!android.text.TextUtils.isEmpty(WFMRecipeConstants.RECIPE_SEARCH_TERM)) && (!WFMRecipeConstants.RECIPE_FAV_FLAG)) {
      this.mSearchBox.setText(WFMRecipeConstants.RECIPE_SEARCH_TERM);
      this.mEditBoxClearButton.setVisibility(View.VISIBLE);
      showProgress();
      showSearchResultsState();
      // The pattern splits on a comma or whitespace together with any whitespace around it, so
      // "chicken, rice  soup" becomes the three terms chicken, rice and soup.
      this.recipeDataManager.searchRecipes(WFMRecipeConstants.RECIPE_SEARCH_TERM.split("\\s*(,|\\s)\\s*"));
    } else if ((!android.text.TextUtils.isEmpty(WFMRecipeConstants.RECIPE_SEARCH_FLAG_TYPE)) && (!android.text.TextUtils.isEmpty(WFMRecipeConstants.RECIPE_SEARCH_FLAG_VALUE))) {
      showProgress();
      this.mFilterTypeTitle.setVisibility(View.GONE);
      if ((this.mRecipesSearchResultsView != null) && (this.mRecipesSearchResultsView.findViewById(R.id.separator2) != null))
        this.mRecipesSearchResultsView.findViewById(R.id.separator2).setVisibility(View.GONE);
      this.mAllRecipesButton.setVisibility(View.GONE);
      this.mFavRecipesButton.setVisibility(View.GONE);
      this.recipeDataManager.searchRecipesForType(WFMRecipeConstants.RECIPE_SEARCH_FLAG_TYPE, WFMRecipeConstants.RECIPE_SEARCH_FLAG_VALUE);
    } else if ((!android.text.TextUtils.isEmpty(WFMRecipeConstants.RECIPE_SEARCH_TERM)) && (WFMRecipeConstants.RECIPE_FAV_FLAG))
    {
      this.mSearchBox.setText(WFMRecipeConstants.RECIPE_SEARCH_TERM);
      this.mEditBoxClearButton.setVisibility(View.VISIBLE);
      showProgress();
      showSearchResultsState();
      // Same styling as highlight(mFavRecipesButton, mAllRecipesButton). The favourites-only
      // narrowing happens later, in the receiver, because RECIPE_FAV_FLAG is true.
      this.mFavRecipesButton.setBackgroundResource(R.drawable.ripple_orange);
      mFavRecipesButton.setTextColor(getResources().getColor(R.color.white_color));
      this.mAllRecipesButton.setBackgroundResource(R.drawable.ripple_white);
      this.mAllRecipesButton.setTextColor(this.getResources().getColor(R.color.grey_hint_color));
      
      this.recipeDataManager.searchRecipes(WFMRecipeConstants.RECIPE_SEARCH_TERM.split("\\s*(,|\\s)\\s*"));
    }
  }
  
  /**
   * Recomputed on every onPause from the last visible row of the grid or list.
   */
  int impressionCount = 0;
  /**
   * Built on the first display of results; later displays only notify it.
   */
  WFMRecipesSearchResultsAdapter searchResultsAdapter;
  
  /**
   * Reorders the rows already in the adapter without a new search. Any type other than
   * HIGHEST_RATING and MOST_COMMENTED sorts newest first. Before the first results arrive the
   * adapter is null and the call does nothing.
   */
  public void applySortToAdapter(WFMRecipeDataManager.SORT_TYPE sortType) {
    if (searchResultsAdapter != null) {
      if (sortType.equals(WFMRecipeDataManager.SORT_TYPE.HIGHEST_RATING))
        searchResultsAdapter.sort(WFMRecipeDO.Comparators.HIGHEST_RATING);
      else if (sortType.equals(WFMRecipeDataManager.SORT_TYPE.MOST_COMMENTED)) {
        searchResultsAdapter.sort(WFMRecipeDO.Comparators.MOST_COMMENTED);
      } else {
        searchResultsAdapter.sort(WFMRecipeDO.Comparators.NEWEST);
      }
    }
  }
  
  /**
   * Tablets get a grid and phones a list; both use the same view id. The adapter and view are
   * created only on the first call, and later calls just refresh the rows. The counter shows the
   * current list size, so narrowing 12 results to 3 favourites shows "3". Hiding the progress
   * dialog here ends the wait started by showProgress.
   */
  public void displayRecipeSearchResults() {
    if (getResources().getBoolean(R.bool.isTablet)) {
      if ((searchResultsAdapter == null) && (recipeResultsGridView == null)) {
        searchResultsAdapter = new WFMRecipesSearchResultsAdapter(getActivity(), R.layout.recipe_search_grid_item, recipeDOList, false, getChildFragmentManager(), false, this);
        recipeResultsGridView = ((GridView)mRecipesSearchResultsView.findViewById(R.id.recipesSearchResultsGrid));
        recipeResultsGridView.setAdapter(searchResultsAdapter);
      } else if (searchResultsAdapter != null) {
        searchResultsAdapter.notifyDataSetChanged();
      }
    } else if ((searchResultsAdapter == null) && (recipeResultsListView == null)) {
      searchResultsAdapter = new WFMRecipesSearchResultsAdapter(getActivity(), R.layout.recipe_search_list_item, recipeDOList, false, getChildFragmentManager(), false, this);
      recipeResultsListView = ((ListView)mRecipesSearchResultsView.findViewById(R.id.recipesSearchResultsGrid));
      recipeResultsListView.setAdapter(searchResultsAdapter);
    } else if (searchResultsAdapter != null) {
      searchResultsAdapter.notifyDataSetChanged();
    }
    mSearchResultsTextView.setText(String.valueOf(recipeDOList.size()));
    hideProgress();
  }
  
  /**
   * Builds the subset from the data manager's full results rather than from recipeDOList.
   * Switching from favourites back to all recipes therefore loses nothing, and a second filtering
   * does not narrow an already narrowed list.
   */
  public void filterFavourites() {
	  List<WFMRecipeDO> wfmRecipeDO  = new ArrayList<WFMRecipeDO>();
	  for (WFMRecipeDO wfmRecipeDO2 : this.recipeDataManager.getSearchResults()) {
          if(wfmRecipeDO2.isFavorite) {
              wfmRecipeDO.add(wfmRecipeDO2);
          }
      }
	  this.recipeDOList.clear();
	  this.recipeDOList.addAll(wfmRecipeDO);
      displayRecipeSearchResults();
  }
  
  /**
   * Adds one text watcher. setOnClickListeners, its only caller here, runs only when the view is
   * first inflated, so the watchers do not pile up.
   */
  public void hideAndShowClearBtn() {
	  ClearButtonTextWatcher clearButtonTextWatcher = new ClearButtonTextWatcher(WFMRecipesSearchResultsFragment.this);
	  mSearchBox.addTextChangedListener(clearButtonTextWatcher);
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // Both objects must exist before onStart registers the receiver and starts the search.
    this.mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
    this.recipeDataManager = WFMRecipeDataManager.getInstance(getActivity());
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The view is kept across onCreateView calls. A retained view is detached from its old parent
    // before it is returned, because a view that still has a parent cannot be added to a new
    // container.
    if (this.mRecipesSearchResultsView != null) {
      ViewGroup parent = (ViewGroup)this.mRecipesSearchResultsView.getParent();
      if (parent != null) {
        parent.removeView(this.mRecipesSearchResultsView);
      }
    }
    else {
      try {
        this.mRecipesSearchResultsView = inflater.inflate(R.layout.fragment_recipe_search_results_layout, container, false);
      }
      catch (InflateException e)
      {
        Log.e(TAG, "Error in inflating/creating view", e);
      }
      // Widget lookups and listener setup happen only on first inflation; a reused view keeps the
      // references and listeners it already has.
      this.mAllRecipesButton = ((Button)this.mRecipesSearchResultsView.findViewById(R.id.btn_all_recipes));
      this.mFavRecipesButton = ((Button)this.mRecipesSearchResultsView.findViewById(R.id.btn_fav_recipes));
      this.mEditBoxClearButton = ((ImageView)this.mRecipesSearchResultsView.findViewById(R.id.recipeSearchClearBtn));
      this.mSearchBox = ((EditText)this.mRecipesSearchResultsView.findViewById(R.id.recipeSearchEditBox));
      this.mFilterButton = ((ImageView)this.mRecipesSearchResultsView.findViewById(R.id.recipeFilterBtn));
      this.mSearchResultsTextView = ((TextView)this.mRecipesSearchResultsView.findViewById(R.id.searchResultsNumber));
      this.mFilterTypeTitle = ((TextView)this.mRecipesSearchResultsView.findViewById(R.id.filterTypeTitle));
      this.btnFilterLabel = ((TextView)this.mRecipesSearchResultsView.findViewById(R.id.btnFilterLabel));
      
      // The results label uses the same string for both the text and the underlined part, drawn in
      // black at size 24.
      SpannableString ss = WFMUtils.getUnderlinedSpannableString(getActivity().getResources().getString(R.string.resultlabel), getActivity().getResources().getString(R.string.resultlabel), getActivity().getResources().getColor(R.color.blacktextcolor), 24.0F);
      
      TextView textView = (TextView)this.mRecipesSearchResultsView.findViewById(R.id.searchResultsLabel);
      textView.setText(ss);
      setOnClickListeners();
      this.searchNeeded = true;
    }
    return this.mRecipesSearchResultsView;
  }
  
  @Override
  public void onPause()
  {
    // Impressions are the rows up to the last visible one. If rows 0 to 7 are on screen, 7 + 1
    // gives 8. If neither view exists yet, the count stays 0.
    impressionCount = 0;
    if ((getActivity().getResources().getBoolean(R.bool.isTablet)) && (recipeResultsGridView != null))
    {
      impressionCount = (recipeResultsGridView.getLastVisiblePosition() + 1);
    } else if (recipeResultsListView != null) {
      impressionCount = (recipeResultsListView.getLastVisiblePosition() + 1);
    }
    // Reports "Click" when a recipe was selected since the last pause, otherwise "Exit". The flag
    // is then reset, so the next pause reports "Exit" unless another recipe is selected.
    WFMAnalyticsTracker.pushCustomEvent(getActivity(), "Impression", isClickOrExit ? "Click" : "Exit", String.valueOf(impressionCount), "Search Results");
    if (isClickOrExit) {
      isClickOrExit = false;
    }
    super.onPause();
  }
  
  @Override
  public void onRecipeSelected()
  {
    this.isClickOrExit = true;
  }
  
  boolean searchNeeded = false;
  
  @Override
  public void onStart()
  {
    super.onStart();
    updateHeader(1, "SEARCH");
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(WFMRecipeDataManager.EVENT_SEARCH_COMPLETE);
    // The receiver is registered before startSearchIfNeeded so that the completion broadcast of
    // the search started next is heard.
    this.mLocalBroadcastManager.registerReceiver(this.searchCompleteReceiver, intentFilter);

    startSearchIfNeeded();
    WFMScreenMetaData wfmMetaData = new WFMScreenMetaData("Search Results", "Search");
    wfmMetaData.addJanrainId();
    wfmMetaData.addSelectedStore();
    WFMAnalyticsTracker.pushOpenScreenEvent(getActivity(), wfmMetaData);
  }
  
  @Override
  public void onStop()
  {
    // Completions that arrive while the fragment is stopped are missed. The next onStart runs the
    // search again anyway.
    this.mLocalBroadcastManager.unregisterReceiver(this.searchCompleteReceiver);
    super.onStop();
  }
  
  public void setOnClickListeners()
  {
    // Each listener is a static nested class holding this fragment, and reaches its
    // package-private fields and methods through that reference.
    this.mSearchBox.setOnEditorActionListener(new SearchEditorActionListener(WFMRecipesSearchResultsFragment.this));
    this.mAllRecipesButton.setOnClickListener(new AllRecipesClickListener(WFMRecipesSearchResultsFragment.this));
    this.mFavRecipesButton.setOnClickListener(new FavRecipesClickListener(WFMRecipesSearchResultsFragment.this));
    this.mEditBoxClearButton.setOnClickListener(new EditBoxClearClickListener(WFMRecipesSearchResultsFragment.this));
    this.mFilterButton.setOnClickListener(new FilterButtonClickListener(WFMRecipesSearchResultsFragment.this));
    this.btnFilterLabel.setOnClickListener(new FilterLabelClickListener(WFMRecipesSearchResultsFragment.this));
    hideAndShowClearBtn();
  }
  
  /**
   * Runs on each search-complete broadcast. In favourites mode it only refilters, whatever the
   * broadcast carries. Otherwise it applies a new sort order or loads new results.
   */
  private class SearchCompleteReceiver extends BroadcastReceiver {
    private SearchCompleteReceiver() {}
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	 if(WFMRecipeConstants.RECIPE_FAV_FLAG) {
    		
    		 filterFavourites();
    		 return;
    		 
    	 }
      
      Bundle b = intent.getExtras();
      WFMRecipeDataManager.SORT_TYPE sortType = null;
      // A sort type in the extras means only the order changed; otherwise new results arrived
      if (b.getSerializable(WFMRecipeDataManager.EXTRA_SEARCH_SORT_TYPE) != null) {
        sortType = (WFMRecipeDataManager.SORT_TYPE)b.getSerializable(WFMRecipeDataManager.EXTRA_SEARCH_SORT_TYPE);
        applySortToAdapter(sortType);
      } else {
        recipeDOList.clear();
        // New results replace the list in place. The filter label then shows the number of applied
        // filters, e.g. the sort label text followed by "(2)" when two filters are on, or the bare
        // label when none are.
        recipeDOList.addAll(recipeDataManager.getSearchResults());
        displayRecipeSearchResults();
        int appliedFlagCount = recipeDataManager.getAppliedFlagCount();
        if (appliedFlagCount > 0) {
          btnFilterLabel.setText(getString(R.string.sortLabel) + "(" + appliedFlagCount + ")");
        } else {
          btnFilterLabel.setText(R.string.sortLabel);
        }
      }
    }
  }

  /** The clear button shows only while the search box holds text. */
  private static class ClearButtonTextWatcher implements TextWatcher {

    /**
     * Lets this static watcher reach the fragment's clear button without being an inner class.
     */
    private final WFMRecipesSearchResultsFragment mFragment;

    ClearButtonTextWatcher(WFMRecipesSearchResultsFragment fragment) {
      mFragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      // Only the text after the change counts.
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Both callbacks apply the same rule with the text as it is after the change: a visible
      // button for one or more characters, hidden for an empty box.
      mFragment.mEditBoxClearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {
      mFragment.mEditBoxClearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }
  }

  /** Search (or done) on the keyboard searches for the box's text. */
  private static class SearchEditorActionListener implements TextView.OnEditorActionListener {

    private final WFMRecipesSearchResultsFragment mFragment;

    SearchEditorActionListener(WFMRecipesSearchResultsFragment fragment) {
      mFragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      // Accepts the keyboard's search or done action, or a hardware Enter key. Only the key-down
      // event counts, so one Enter press does not search twice. Returning true consumes the event;
      // false leaves other actions to the default handling.
      if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
          || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
        mFragment.performSearch();
        return true;
      }
      return false;
    }
  }

  /** All recipes: the results of the search, favourites or not, with that button highlighted. */
  private static class AllRecipesClickListener implements View.OnClickListener {

    private final WFMRecipesSearchResultsFragment mFragment;

    AllRecipesClickListener(WFMRecipesSearchResultsFragment fragment) {
      mFragment = fragment;
    }

    @Override
    public void onClick(View v) {
      // Clearing the flag also makes later search-complete broadcasts show every result instead of
      // filtering them.
      WFMRecipeConstants.RECIPE_FAV_FLAG = false;
      mFragment.highlight(mFragment.mAllRecipesButton, mFragment.mFavRecipesButton);
      mFragment.recipeDOList.clear();
      // Reloads the data manager's full results into the same list the adapter holds.
      mFragment.recipeDOList.addAll(mFragment.recipeDataManager.getSearchResults());
      mFragment.displayRecipeSearchResults();
    }
  }

  /** Favourites: only the favourite recipes among the results, with that button highlighted. */
  private static class FavRecipesClickListener implements View.OnClickListener {

    private final WFMRecipesSearchResultsFragment mFragment;

    FavRecipesClickListener(WFMRecipesSearchResultsFragment fragment) {
      mFragment = fragment;
    }

    @Override
    public void onClick(View v) {
      // Setting the flag also makes later search-complete broadcasts, such as after returning from
      // the filter page, show only favourites.
      WFMRecipeConstants.RECIPE_FAV_FLAG = true;
      mFragment.highlight(mFragment.mFavRecipesButton, mFragment.mAllRecipesButton);
      mFragment.filterFavourites();
    }
  }

  /** Empties the search box. */
  private static class EditBoxClearClickListener implements View.OnClickListener {

    private final WFMRecipesSearchResultsFragment mFragment;

    EditBoxClearClickListener(WFMRecipesSearchResultsFragment fragment) {
      mFragment = fragment;
    }

    @Override
    public void onClick(View v) {
      // Only the box is emptied. The results shown stay until the next search.
      mFragment.mSearchBox.setText("");
      mFragment.mEditBoxClearButton.setVisibility(View.GONE);
    }
  }

  /** The filter button: shows the filter and sort page of the results. */
  private static class FilterButtonClickListener implements View.OnClickListener {

    private final WFMRecipesSearchResultsFragment mFragment;

    FilterButtonClickListener(WFMRecipesSearchResultsFragment fragment) {
      mFragment = fragment;
    }

    @Override
    public void onClick(View v) {
      mFragment.showFilters();
    }
  }

  /** The filter label (with the number of applied filters): shows the filter page too. */
  private static class FilterLabelClickListener implements View.OnClickListener {

    private final WFMRecipesSearchResultsFragment mFragment;

    FilterLabelClickListener(WFMRecipesSearchResultsFragment fragment) {
      mFragment = fragment;
    }

    @Override
    public void onClick(View v) {
      mFragment.showFilters();
    }
  }

  /** Shows the filter and sort page over the results. */
  final void showFilters() {
    // The keyboard is closed before the filter page covers the results. The page is shown through
    // the base fragment's content frame, tagged with its class name.
    WFMRecipeUtils.closeSoftKeyboard(getActivity());
    showFrameInContentLayout(new WFMSearchFilterFragment(), WFMSearchFilterFragment.class.getName());
  }

  /** Highlights the chosen one of the two result buttons and greys the other. */
  final void highlight(Button chosen, Button other) {
    // The chosen button gets the orange background and white text, the other the white background
    // and grey hint text.
    chosen.setBackgroundResource(R.drawable.ripple_orange);
    chosen.setTextColor(getResources().getColor(R.color.white_color));
    other.setBackgroundResource(R.drawable.ripple_white);
    other.setTextColor(getResources().getColor(R.color.grey_hint_color));
  }
}
