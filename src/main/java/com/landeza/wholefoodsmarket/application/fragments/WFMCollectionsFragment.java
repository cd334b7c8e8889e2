/*
 * Lists the recipes of a collection and lets the user narrow them by text search or by a row of
 * category labels. The collection comes from the arguments as either comma-separated recipe ids or
 * a single type flag. Every search goes through the shared recipe data manager, which answers with
 * two local broadcasts. The search-complete receiver collects the unique flags, reveals the
 * matching labels and requests a filtered list. The filtered-search receiver builds a tablet or
 * phone adapter from the manager's results and closes the progress dialog. showProgress and
 * hideProgress toggle searchPending, which gates both receivers so broadcasts from searches
 * started elsewhere are ignored.
 */
package com.landeza.wholefoodsmarket.application.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.adapter.WFMCollectionsResultsAdapter;
import com.landeza.wholefoodsmarket.application.adapter.WFMRecipesSearchResultsAdapter;
import com.landeza.wholefoodsmarket.application.datamanager.WFMRecipeDataManager;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeDO;
import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsTracker;
import com.landeza.wholefoodsmarket.core.analytics.WFMScreenMetaData;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WFMCollectionsFragment extends WFMBaseFragment implements WFMRecipesSearchResultsAdapter.RecipeSelectedListener {

	
    /**
     * Argument keys read in onStart: the recipe ids as one comma-separated string, the title shown
     * with them, and a type flag used when there are no ids.
     */
    public static final String COLLECTION_RECIPE_IDS = "RECIPEIDS";
    public static final String COLLECTION_TITLE = "TITLE";
    public static final String COLLECTION_FLAG_VALUE = "FLAGVALUE";

	private static final String TAG = WFMCollectionsFragment.class.getName();
	private View collectionsView;
	ListView recipeResultsListView;
	List<String> associatedFlags;
	String recipeIdsString;
	private List<String> recipeIdsList;
	RelativeLayout searchBoxLayout;
	EditText collectionsSearchBox ;
	ImageView collectionSearchBtn ;
	TextView title;
	TextView appetizers;
	TextView drinks;
	TextView breads;
	TextView breakfast;
	TextView desserts;
	TextView dressings;
	TextView main;
	TextView salads;
	TextView sandwiches;
	TextView side;
	TextView snacks;
	TextView soups;
	
	private ProgressDialog mProgressDialog;
	private LocalBroadcastManager mLocalBroadcastManager;
	WFMRecipeDataManager recipeDataManager = null;
    WFMRecipesSearchResultsAdapter searchResultsAdapter;
    WFMCollectionsResultsAdapter collectionsResultsAdapter;
    /**
     * Each receiver is created once with the fragment, so onDestroy unregisters the same instances
     * that onCreate registered.
     */
    private SearchCompleteReceiver searchCompleteReceiver = new SearchCompleteReceiver();
    private FilteredSearchReceiver filteredCompleteReceiver = new FilteredSearchReceiver();
	
	/**
	 * Replaced entirely on each filtered-search broadcast, not appended to.
	 */
	List<WFMRecipeDO> recipeDOList = new ArrayList<WFMRecipeDO>();
	/**
	 * Set only when the view is freshly inflated and cleared after onStart starts the first
	 * search. A reused view returning from the back stack therefore does not search again.
	 */
	boolean searchNeeded = false;
	/**
	 * Set by onRecipeSelected, then read and reset in onPause to choose between the Click and Exit
	 * impression events.
	 */
	boolean isClickOrExit;
	// Set while a search started here awaits its results (even if the user cancels the dialog).
	private boolean searchPending;
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // The receivers stay registered from onCreate until onDestroy, so results that arrive
	        // while stopped still reach them.
	        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
	        mLocalBroadcastManager.registerReceiver(searchCompleteReceiver, new IntentFilter(WFMRecipeDataManager.EVENT_SEARCH_COMPLETE));
	        mLocalBroadcastManager.registerReceiver(filteredCompleteReceiver, new IntentFilter(WFMRecipeDataManager.EVENT_FILTERED_SEARCH_COMPLETE));
	    }
	 @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
	        // onStart uses this singleton, and onStart runs after onActivityCreated, so it is
	        // always assigned by then.
	        recipeDataManager = WFMRecipeDataManager.getInstance(getActivity());
	    }
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	        // The view is kept across onDestroyView. It must be removed from its old parent before
	        // it is returned, because a view with a parent cannot be added to another container.
	        if (collectionsView != null) {
	            ViewGroup parent = (ViewGroup) collectionsView.getParent();

	            if (parent != null) {
	                parent.removeView(collectionsView);
	            }
	        } else {

	            try {
	            	collectionsView = inflater.inflate(R.layout.fragment_collections_layout, container, false);

	            } catch (InflateException e) {
	                Log.e(TAG, "Error in inflating/creating view", e);
	            }
	            // Only these views are looked up here; the twelve category labels are looked up
	            // later in setClickListeners.
	            collectionsSearchBox = (EditText) collectionsView.findViewById(R.id.collectionsSearchEditBox);
	            collectionSearchBtn = (ImageView) collectionsView.findViewById(R.id.collectionSearchBtn);
	            title = (TextView) collectionsView.findViewById(R.id.collectionsTitle);
	            recipeResultsListView = (ListView)collectionsView.findViewById(R.id.collectionsList);
	            searchBoxLayout = (RelativeLayout)collectionsView.findViewById(R.id.searchBoxLayout);
	            searchNeeded = true;
	            recipeResultsListView.setOnScrollListener(new OnScrollListener() {
					
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
							// A touch-driven scroll hides the title and search box, and reaching
							// idle brings them back. The fling state matches neither branch, so
							// the fields stay hidden until the list stops.
							if(scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
								hideNonScrolledFields();
								
							}
							else if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
								showNonScrolledFields();
							}	
					}
					
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						
					}
				});
	        }
	        return collectionsView;	        
	    }
	 
	/**
	 * Hides all non scrolled ui elements to show the list items
	 */
	boolean isHideAnimationInProgress = false;
	/**
	 * The hide sequence chains two 75 ms animations. The title scales vertically from full height
	 * to zero, and its end hides the search box and starts the search-box animation. That
	 * animation's start sets isHideAnimationInProgress, and its end hides the title and clears the
	 * flag. fillAfter keeps each end state drawn until the visibility changes.
	 */
	final void hideNonScrolledFields(){
		final ScaleAnimation searchBoxAnimation = new ScaleAnimation(1, 1, 0, 1, 0.5f, 0.5f);
		searchBoxAnimation.setDuration(75);
		searchBoxAnimation.setFillAfter(true);
		searchBoxAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				isHideAnimationInProgress = true;				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The title is hidden only if no show sequence has started meanwhile, so a show
				// that begins mid-hide is not undone.
				if(!isShowAnimationInProgress)
					title.setVisibility(View.GONE);
				isHideAnimationInProgress = false;
			}
		});
		ScaleAnimation titleAnimation = new ScaleAnimation(1, 1, 1, 0, 0.5f, 0.5f);
		titleAnimation.setDuration(75);
		titleAnimation.setFillAfter(true);
		titleAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {

			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if(!isShowAnimationInProgress)
					searchBoxLayout.setVisibility(View.GONE);
				// The search-box step is chained only while no hide sequence is running, so
				// overlapping calls do not start it twice.
				if(!isHideAnimationInProgress)
					searchBoxLayout.startAnimation(searchBoxAnimation);
			}
		});
		
		// Starts only from a visible title with neither sequence running, so repeated touch-scroll
		// state changes do not restart it.
		if(title.getVisibility() == View.VISIBLE && !isHideAnimationInProgress && !isShowAnimationInProgress)
			title.startAnimation(titleAnimation);
		
	}
	
	boolean isShowAnimationInProgress = false;
	/**
	 * Shows all non scrolled ui elements
	 */
	final void showNonScrolledFields(){
		final ScaleAnimation searchBoxAnimation = new ScaleAnimation(1, 1, 0, 1, 0.5f, 0.5f);
		searchBoxAnimation.setDuration(75);
		searchBoxAnimation.setFillAfter(true);
		searchBoxAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				isShowAnimationInProgress = true;
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if(!isHideAnimationInProgress)
					title.setVisibility(View.VISIBLE);
				isShowAnimationInProgress = false;
			}
		});
		// The reverse of the hide sequence: the title grows from zero height to full height. Its
		// end restores the search box, and the search-box animation's end restores the title.
		ScaleAnimation titleAnimation = new ScaleAnimation(1, 1, 0, 1, 0.5f, 0.5f);
		titleAnimation.setDuration(75);
		titleAnimation.setFillAfter(true);
		titleAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {

			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if(!isHideAnimationInProgress)
					searchBoxLayout.setVisibility(View.VISIBLE);
				if(!isShowAnimationInProgress )
					searchBoxLayout.startAnimation(searchBoxAnimation);
			}
		});
		// The mirror of the hide guard: it acts only when the title is GONE and no sequence is
		// running.
		if(title.getVisibility() == View.GONE && !isShowAnimationInProgress && !isHideAnimationInProgress)
			title.startAnimation(titleAnimation);
		
	}
	
	
	 /*Receiver that will get broadcast when the search results are received.*/
    private class SearchCompleteReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // Kept registered while on the back stack: only a search this fragment waits for counts.
            if(!isDetached() && !isRemoving() && searchPending){
                //Recipe data manager has all the search results at this point.
                //Get the associated Flags from all the search results.
            	associatedFlags = recipeDataManager.getUniqueAssociatedFlags();

                // With no flags there is nothing to filter, so the dialog closes at once and the
                // list keeps its previous adapter.
                if (!associatedFlags.isEmpty()) {
                	// Sorted in place in natural String order; the labels are then revealed in
                	// that order.
                	Collections.sort(associatedFlags);
                    // The filtered search answers through FilteredSearchReceiver, so the dialog
                    // and searchPending stay set until that broadcast arrives.
                    recipeDataManager.applyFilteredListSearch();
                    filterFlags();
                }else{
                	hideProgress();
                }
            }
        }
    }

	/**
	 * Compares each flag with the label strings and makes the first matching label visible; a flag
	 * that matches no label is ignored. Labels are only ever made visible here, never hidden
	 * again. It relies on the label fields that setClickListeners assigns, which onStart calls
	 * when it starts the first search.
	 */
	private void filterFlags() {
		for (String flag  : associatedFlags){
			if(flag.equals(getResources().getString(R.string.appetizers))) {
				appetizers.setVisibility(View.VISIBLE);
			}
			else if(flag.equals(getResources().getString(R.string.drinks))) {
				drinks.setVisibility(View.VISIBLE);
			}
			else if(flag.equals(getResources().getString(R.string.filterBreads))) { 
				breads.setVisibility(View.VISIBLE);				
			}
			else if(flag.equals(getResources().getString(R.string.filterBreakfast))) { 
				breakfast.setVisibility(View.VISIBLE);
			}
			else if(flag.equals(getResources().getString(R.string.desserts))) {  
				desserts.setVisibility(View.VISIBLE);
			}
			else if(flag.equals(getResources().getString(R.string.filterDressings))) { 
				dressings.setVisibility(View.VISIBLE);
			}
			else if(flag.equals(getResources().getString(R.string.main_dishes))) {
				main.setVisibility(View.VISIBLE);
			}
			else if(flag.equals(getResources().getString(R.string.salads))) {  
				salads.setVisibility(View.VISIBLE);
			}
			else if(flag.equals(getResources().getString(R.string.sandwiches))) {  
				sandwiches.setVisibility(View.VISIBLE);
			}
			else if(flag.equals(getResources().getString(R.string.sideDishes))) {
				side.setVisibility(View.VISIBLE);
			}
			else if(flag.equals(getResources().getString(R.string.snacks))) { 
				snacks.setVisibility(View.VISIBLE);
			}
			else if(flag.equals(getResources().getString(R.string.filterSoupFlag))) {
				soups.setVisibility(View.VISIBLE);
			}
		}
		if(associatedFlags.size() > 0){
		}
	}
	/*Receiver that will get broadcast when the flag specific recipes are received through filtering.*/
    private class FilteredSearchReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops broadcasts that arrive when no search from this fragment is pending, including
            // after the dialog has been closed.
            if (!searchPending) {
                return;
            }
            //Query the search dbquery list to get the filtered list of recipes data objects.
            recipeDOList = recipeDataManager.getSearchResults();
           // A resource boolean chooses the adapter. The phone adapter receives this fragment as
           // its RecipeSelectedListener, so a tap on a recipe reaches onRecipeSelected.
           if (getResources().getBoolean(R.bool.isTablet)) {
                collectionsResultsAdapter = new WFMCollectionsResultsAdapter(getActivity(), recipeDOList);
                recipeResultsListView.setAdapter(collectionsResultsAdapter);
            } else {
            	searchResultsAdapter = new WFMRecipesSearchResultsAdapter(getActivity(), R.layout.recipe_search_list_item, recipeDOList, false, getChildFragmentManager(), false, WFMCollectionsFragment.this);
		    	recipeResultsListView.setAdapter(searchResultsAdapter);
		       }
           // Clears searchPending, so the gate stays closed until the next search calls
           // showProgress.
           hideProgress();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // The arguments are read on every start and must be non-null.
        recipeIdsString =getArguments().getString(COLLECTION_RECIPE_IDS);
        String flagValue =  getArguments().getString(COLLECTION_FLAG_VALUE);
        if(recipeIdsString !=null){
        	// For example, "12,34,56" becomes ["12","34","56"]. Surrounding spaces are kept,
        	// trailing empty items are dropped, and the resulting list is fixed-size.
        	recipeIdsList = Arrays.asList(recipeIdsString.split(","));;
        }            
            if(searchNeeded){
            	showProgress();
            	// A non-empty id list takes precedence over the flag value, and its title comes
            	// from COLLECTION_TITLE; with only a flag, the flag itself is the title.
            	if(recipeIdsList != null && recipeIdsList.size() > 0){
            		recipeDataManager.searchRecipesWithRecipeIds(recipeIdsList);
                 	title.setText(getArguments().getString(COLLECTION_TITLE));
            	}            		
                else if(flagValue != null){
                	title.setText(flagValue);
                	 recipeDataManager.searchRecipesForType(flagValue);
                }
                          
            	// Listeners are attached once, together with the first search, because the view is
            	// reused afterwards.
            	setClickListeners();
            	searchNeeded = false;
            }
            
            // Runs on every start, including a return from the back stack, so the header and the
            // screen analytics event are refreshed each time.
            super.updateHeader(1, "IDEAS");
            WFMScreenMetaData screenMetaData = new WFMScreenMetaData("Recipe Collections", "Collections");
            screenMetaData.addJanrainId();
            screenMetaData.addSelectedStore();
            screenMetaData.addContentDetail(flagValue);
			WFMAnalyticsTracker.pushOpenScreenEvent(getActivity(), screenMetaData);

    }
    @Override
	public void onDestroy() {
        // Matches the registration in onCreate.
        mLocalBroadcastManager.unregisterReceiver(searchCompleteReceiver);
        mLocalBroadcastManager.unregisterReceiver(filteredCompleteReceiver);
        super.onDestroy();
    }

    /*Remove all the background colors from the TextViews.Call this before displaying new recipes for a chosen flag*/
	final void removeBackgrounds(){
		appetizers.setBackgroundColor(Color.TRANSPARENT);
		drinks.setBackgroundColor(Color.TRANSPARENT);
		breads.setBackgroundColor(Color.TRANSPARENT);
		breakfast.setBackgroundColor(Color.TRANSPARENT);
		desserts.setBackgroundColor(Color.TRANSPARENT);
		dressings.setBackgroundColor(Color.TRANSPARENT);
		main.setBackgroundColor(Color.TRANSPARENT);
		salads.setBackgroundColor(Color.TRANSPARENT);
		sandwiches.setBackgroundColor(Color.TRANSPARENT);
		side.setBackgroundColor(Color.TRANSPARENT);
		snacks.setBackgroundColor(Color.TRANSPARENT);
		soups.setBackgroundColor(Color.TRANSPARENT);
	}
	/*Set the click listeners for the flags*/
	private void setClickListeners() {
		collectionsSearchBox .setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {//search if soft keyboard search action is clicked
				if (EditorInfo.IME_ACTION_SEARCH == actionId) {
		             recipeDataManager.searchRecipesForString(collectionsSearchBox .getText(), 0, true);
		             showProgress();
		             pushFilterEventToAnalytics(collectionsSearchBox .getText().toString()); 
		             return true;
		         }
				return false;
			}
		});
		
		collectionSearchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Dismisses any dialog already showing and clears searchPending. showProgress then
            	// shows the dialog again and sets searchPending, so it ends true.
            	hideProgress();
           	    recipeDataManager.searchRecipesForString(collectionsSearchBox.getText(), 0, true);
           	    showProgress();
           	    pushFilterEventToAnalytics(collectionsSearchBox.getText().toString());
            }
        });
		
		 // All twelve labels follow the same steps: search by the label's text, show progress,
		 // clear every highlight, highlight this label, retitle the list and send the filter
		 // event.
		 appetizers = (TextView) collectionsView.findViewById(R.id.appetizers);
		 appetizers.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// The label's displayed text is the type sent to the manager, and filterFlags
	            	// compares flags with the same strings, so the two must match.
	            	recipeDataManager.searchRecipesForType(appetizers.getText().toString()); //apply filter for appetizers  
	            	showProgress();
	            	removeBackgrounds();
	            	appetizers.setBackgroundResource(R.drawable.filter_text_bg);
	            	title.setText(appetizers.getText().toString());
	             	 
	            	pushFilterEventToAnalytics(appetizers.getText().toString());
	            }


	        });
			 drinks = (TextView) collectionsView.findViewById(R.id.drinks);
			 drinks.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	recipeDataManager.searchRecipesForType(drinks.getText().toString()); //apply filter for drinks
		            	showProgress();
		            	removeBackgrounds();
		            	drinks.setBackgroundResource(R.drawable.filter_text_bg);
		            	title.setText(drinks.getText().toString());
		            	
		            	pushFilterEventToAnalytics(drinks.getText().toString());
		            }
		        });
			 breads = (TextView) collectionsView.findViewById(R.id.breadMuffins);
			 breads.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	recipeDataManager.searchRecipesForType(breads.getText().toString()); //apply filter for breads	
		            	showProgress();
		            	removeBackgrounds();
		            	breads.setBackgroundResource(R.drawable.filter_text_bg);
		            	title.setText(breads.getText().toString());
		            	pushFilterEventToAnalytics(breads.getText().toString());
		            }
		        });

			 breakfast = (TextView) collectionsView.findViewById(R.id.breakfastBrunch);
			 breakfast.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	recipeDataManager.searchRecipesForType(breakfast.getText().toString()); //apply filter for breakfast
		            	showProgress();
		            	removeBackgrounds();
		            	breakfast.setBackgroundResource(R.drawable.filter_text_bg);
		            	title.setText(breakfast.getText().toString());
		            	pushFilterEventToAnalytics(breakfast.getText().toString());
		            }

		        });
			 desserts = (TextView) collectionsView.findViewById(R.id.desserts);
			 desserts.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	recipeDataManager.searchRecipesForType(desserts.getText().toString()); //apply filter for desserts
		            	showProgress();
		            	removeBackgrounds();
		            	desserts.setBackgroundResource(R.drawable.filter_text_bg);
		            	title.setText(desserts.getText().toString());
		            	pushFilterEventToAnalytics(desserts.getText().toString());
		            }

		        });
			 dressings = (TextView) collectionsView.findViewById(R.id.dressingSauces);
			 dressings.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	recipeDataManager.searchRecipesForType(dressings.getText().toString()); //apply filter for dressings
		            	showProgress();
		            	removeBackgrounds();
		            	dressings.setBackgroundResource(R.drawable.filter_text_bg);
		            	title.setText(dressings.getText().toString());
		            	pushFilterEventToAnalytics(dressings.getText().toString());
		            }


		        });
			 main = ( TextView) collectionsView.findViewById(R.id.mainDishes);
			 main.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	recipeDataManager.searchRecipesForType(main.getText().toString()); //apply filter for main
		            	showProgress();
		            	removeBackgrounds();
		            	main.setBackgroundResource(R.drawable.filter_text_bg);
		            	title.setText(main.getText().toString());
		            	pushFilterEventToAnalytics(main.getText().toString());
		            }

		        });
			 salads = (TextView) collectionsView.findViewById(R.id.salads);
			 salads.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	recipeDataManager.searchRecipesForType(salads.getText().toString()); //apply filter for salads
		            	showProgress();
		            	removeBackgrounds();
		            	salads.setBackgroundResource(R.drawable.filter_text_bg);
		            	title.setText(salads.getText().toString());
		            	pushFilterEventToAnalytics(salads.getText().toString());
		            }

		        });
			 sandwiches = (TextView) collectionsView.findViewById(R.id.sandwiches);
			 sandwiches.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	recipeDataManager.searchRecipesForType(sandwiches.getText().toString()); //apply filter for sandwiches
		            	showProgress();
		            	removeBackgrounds();
		            	sandwiches.setBackgroundResource(R.drawable.filter_text_bg);
		            	title.setText(sandwiches.getText().toString());
		            	pushFilterEventToAnalytics(sandwiches.getText().toString());
		            }

		        });
			 side = (TextView) collectionsView.findViewById(R.id.sideDishes);
			 side.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	recipeDataManager.searchRecipesForType(side.getText().toString()); //apply filter for side
		            	showProgress();
		            	removeBackgrounds();
		            	side.setBackgroundResource(R.drawable.filter_text_bg);
		            	title.setText(side.getText().toString());
		            	pushFilterEventToAnalytics(side.getText().toString());
		            }

		        });
			 snacks = (TextView) collectionsView.findViewById(R.id.snacks);
			 snacks.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	recipeDataManager.searchRecipesForType(snacks.getText().toString()); //apply filter for snacks
		            	showProgress();
		            	removeBackgrounds();
		            	snacks.setBackgroundResource(R.drawable.filter_text_bg);
		            	title.setText(snacks.getText().toString());
		            	pushFilterEventToAnalytics(snacks.getText().toString());
		            }


		        });
			 soups = (TextView) collectionsView.findViewById(R.id.soups);
			 soups.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	recipeDataManager.searchRecipesForType(soups.getText().toString()); //apply filter for soups
		            	showProgress();
		            	removeBackgrounds();
		            	soups.setBackgroundResource(R.drawable.filter_text_bg);
		            	title.setText(soups.getText().toString());
		            	pushFilterEventToAnalytics(soups.getText().toString());
		            }

		        });
	}
	/**
     * Sends the recipe filter event to analytics.
     */
   final void pushFilterEventToAnalytics(String contentDetail) {
           // Only the content detail varies; the category, action and screen name are fixed.
           WFMAnalyticsTracker.pushCustomEvent(getActivity(), "Search", "Recipe Collections Filter", contentDetail, "Recipe Collections");

   }
	/**
     * Shows the "Searching...." progress dialog.
     */
    final void showProgress() {
        // Created lazily once and reused by every later search.
        if (mProgressDialog == null) {

            mProgressDialog = new ProgressDialog(getActivity());
        }
        mProgressDialog.setMessage("Searching....");
        mProgressDialog.show();
        // Set after the dialog is shown; both receivers require it.
        searchPending = true;
    }
    /**
     * Hides the progress dialog.
     */
    private void hideProgress() {
        // Cleared first, so the receivers ignore late broadcasts even when no dialog is showing.
        searchPending = false;

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
    @Override
	public void onPause() {
		super.onPause();
    	if(recipeResultsListView != null){
    		// The count of rows reached on screen. For example, last visible position 4 gives "5",
    		// and an empty list gives -1, which reports "0".
    		int numResults = recipeResultsListView.getLastVisiblePosition() + 1;
    		// A recipe tap since the last pause reports Click and resets the flag; otherwise the
    		// pause is reported as Exit.
    		if(isClickOrExit){
    			WFMAnalyticsTracker.pushCustomEvent(getActivity(), "Impression", "Click",  (numResults + ""), "Recipe Collections");
    			isClickOrExit = false;	
    		}else{
    			WFMAnalyticsTracker.pushCustomEvent(getActivity(), "Impression", "Exit",  (numResults + ""), "Recipe Collections");
    		}
    		
    	}
	}
	@Override
	public void onRecipeSelected() {
		// Called through the adapter when a recipe is chosen; it only marks the next onPause as a
		// click.
		isClickOrExit = true;
	}

}
