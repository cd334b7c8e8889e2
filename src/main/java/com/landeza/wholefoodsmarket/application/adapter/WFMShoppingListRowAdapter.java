/*
 * Shows the user's shopping lists, one row per list with its name, item count and menu icon, and
 * supplies the undo row for the list animations library's swipe-to-dismiss. On tablets, the row
 * marked selected is highlighted and shows a share button, which opens a quick action for sending
 * the list by email or text message. A row can be renamed inline: setEditText opens an edit box,
 * Done checks the name for being empty or a duplicate, and Back restores the old name. Selection
 * lives in each list's selected flag, which updateSelectedShoppingList and updateShoppingList set
 * on the list with the given id and clear on all others.
 */
package com.landeza.wholefoodsmarket.application.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager;
import com.landeza.wholefoodsmarket.application.datamodel.WFMShoppingListDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMShoppingListItemDO;
import com.landeza.wholefoodsmarket.core.customviews.WFMLegalGothicRegularEdittext;
import com.landeza.wholefoodsmarket.core.customviews.WFMQuickAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WFMShoppingListRowAdapter extends
		ArrayAdapter<WFMShoppingListDO> implements com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter {

	/**
	 * Views of one row, made once at inflate and kept in the row's tag.
	 */
	public static class ViewHolder {

		public TextView tvShoppingListName;
		public ImageButton ibClearText;
		public WFMLegalGothicRegularEdittext etShoppingListName;
		public ImageView btnShare;
		public TextView tvShoppingListItemCount;
		public ImageView ivMenu;
		public LinearLayout llSwipeView;
		public RelativeLayout mShoppingListDoneRl;
		public LinearLayout mShoppingListNameRlLl;
	}

	/**
	 * Told when a list has been renamed, with the changed list, and when a row's menu icon is
	 * tapped, with the row's holder and position.
	 */
	public interface ShoppingListEditListener {

		void onShoppingListEdited(WFMShoppingListDO shoppingList);
		void onShoppingListMenuClicked(ViewHolder holder, int position); 
		void closeShoppingList();
	}

	Activity mActivity;
	List<WFMShoppingListDO> mShoppingLists;
	WFMShoppingListDataManager shoppingListDataManager;
	ShoppingListEditListener mCallback;	
	/**
	 * Replaced on every getView call, so the share button opens the one made for the latest row
	 * drawn; its listener is set just before showing, by setEventListener.
	 */
	WFMQuickAction quickAction;
	
	public WFMShoppingListRowAdapter(Activity context,
			Collection<WFMShoppingListDO> recipes,
			WFMShoppingListDataManager shoppingListDataManager, ShoppingListEditListener listener) {
		super(context, R.layout.list_item_shopping_list);
		mActivity = context;
		// A null collection leaves the list null; the other methods need it set.
		if (recipes != null) {
			mShoppingLists = new ArrayList<WFMShoppingListDO>();
			for (WFMShoppingListDO recipe : recipes) {
				mShoppingLists.add(recipe);
			}
		}

		this.shoppingListDataManager = shoppingListDataManager;		
		mCallback = listener;
	}
	
	/**
	 * Compares case-insensitively with the names of all lists in the database, after trimming the
	 * given name; " Party " matches a stored "party" or "PARTY". The rename listener skips this
	 * when the name changes only in case, so a list does not clash with itself.
	 */
	final boolean checkIfDuplicate(String name) {
		name = name.trim();
		name = name.toLowerCase();
		List<WFMShoppingListDO> shoppingLists = shoppingListDataManager.getShoppingListsFromDB();
		boolean isDuplicate = false;
		for (WFMShoppingListDO shoppingList : shoppingLists) {
			String shoppingListName = shoppingList.name.toLowerCase();
			if (shoppingListName.equals(name)) {
								
				isDuplicate = true;
				break;
			}
		}
		return isDuplicate;
	}
	
	
	/**
	 * Must run before the quick action is shown, because quickAction is replaced on each getView;
	 * ShareClickListener does both.
	 */
	final void setEventListener()
	{
		//Set listener for WFMQuickAction bar
		quickAction.setOnActionItemClickListener(new QuickActionItemClickListener(this));
	}

	@Override
	public void add(WFMShoppingListDO object) {		
		// Appends at the end, unlike the item adapter, which adds at the top.
		mShoppingLists.add(getCount(),object);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mShoppingLists.size();
	}
	
	@Override
	public WFMShoppingListDO getItem(int position) {
		return mShoppingLists.get(position);
	}

	/**
	 * Part of the undo adapter: the view in the undo row that the library listens on for undo
	 * taps.
	 */
	@Override
	public View getUndoClickView(View view) {
		return view.findViewById(R.id.undo_row_undobutton);
	}

	@Override
	public View getUndoView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {

			LayoutInflater inflater = LayoutInflater.from(mActivity
					.getApplication().getApplicationContext());
			view = inflater.inflate(R.layout.undo_row, parent, false);
		}
		return view;
	}	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {

			convertView = layoutInflater.inflate(R.layout.list_item_shopping_list,
					parent, false);
			ViewHolder holder = new ViewHolder();
			holder.ibClearText = (ImageButton) convertView
					.findViewById(R.id.ibClearText);
			
			holder.tvShoppingListName = (TextView) convertView
					.findViewById(R.id.tvshoppingListName);
			holder.btnShare = (ImageView) convertView
					.findViewById(R.id.buttonShareIcon);
			
		
			holder.tvShoppingListItemCount = (TextView) convertView.findViewById(R.id.tvShoppingListItemCount);
					
			holder.etShoppingListName = 
					(WFMLegalGothicRegularEdittext) convertView
						.findViewById(R.id.etShoppingListName);
			
			holder.ivMenu = (ImageView) convertView.findViewById(R.id.iv_shoppinglist_menu_icon);			
			holder.llSwipeView = (LinearLayout) convertView.findViewById(R.id.shoppingListSwipeView);
			holder.mShoppingListDoneRl = (RelativeLayout) convertView.findViewById(R.id.shoppingListDoneRL);
			holder.mShoppingListNameRlLl = (LinearLayout) convertView.findViewById(R.id.shoppingListNameButtonsLL);

			convertView.setTag(holder);
		}

		final ViewHolder holder = (ViewHolder) convertView.getTag();
		WFMShoppingListDO shoppingList = mShoppingLists.get(position);		
		// A recycled row still showing the edit box for another list is returned to its plain
		// state; the box's tag holds the list being edited.
		if (holder.etShoppingListName.getVisibility() == View.VISIBLE
				&& holder.etShoppingListName.getTag(R.id.etShoppingListName) != shoppingList) {
			endEditing(holder);
		}
		holder.tvShoppingListName.setText(shoppingList.name);
		if (shoppingList.items != null && shoppingList.items.size() > 0) {
			// Shown with at least two digits: 3 items show "03" and 12 show "12"; a null or empty
			// item list shows "0".
			holder.tvShoppingListItemCount.setText(String.format("%02d", shoppingList.items.size()));			
		}
		else {			
			holder.tvShoppingListItemCount.setText("0");
		}
					
		holder.ivMenu.setOnClickListener(new ShoppingListMenuClickListener(this, holder, position));
		// A new quick action on each call, kept in the shared field; see ShareClickListener.
		quickAction = new WFMQuickAction(mActivity, false, 1,R.drawable.share_background_shoppinglist);
		// The highlight and share button apply on tablets only; phones keep the layout's own
		// colours and share button visibility.
		if (mActivity.getResources().getBoolean(R.bool.isTablet)) {		
			holder.btnShare.setOnClickListener(new ShareClickListener(this));
			// Only the selected shopping list shows the share button
			if (shoppingList.selected) {				
				convertView.setBackgroundColor(mActivity.getResources().getColor(R.color.store_name_color));
				holder.tvShoppingListName.setTextColor(Color.WHITE);
				holder.tvShoppingListItemCount.setTextColor(Color.WHITE);
				holder.btnShare.setVisibility(View.VISIBLE);
				holder.ivMenu.setImageResource(R.drawable.doticon_white);
			}
			else {				
				// Colours, share visibility and menu icon are reset for unselected rows, because
				// the view may come from a selected one.
				convertView.setBackgroundDrawable(null);
				holder.tvShoppingListName.setTextColor(mActivity.getResources().getColor(R.color.recipesearchhintcolor));
				holder.tvShoppingListItemCount.setTextColor(mActivity.getResources().getColor(R.color.recipesearchhintcolor));
				holder.btnShare.setVisibility(View.GONE);	
				holder.ivMenu.setImageResource(R.drawable.shopping_list_menu_icon);
			}
		}
		
		holder.ibClearText.setOnClickListener(new ShoppingListClearTextClickListener(this, holder));			
		return convertView;
	}

	public void remove(int id) {

		// The removal inside the for-each loop is followed at once by break, so the iterator is
		// not used again after the list changes.
		for (WFMShoppingListDO shoppingList : mShoppingLists) {
			if (shoppingList.id == id) {
				mShoppingLists.remove(shoppingList);
				break;
			}
		}
		notifyDataSetChanged();
	}	
	
	/**
	 * Sends the first selected list; there must be one, or this throws. A null item list sends an
	 * empty body.
	 */
	void sendEmail() {
		
		WFMShoppingListDO shoppingList = null;
		for(WFMShoppingListDO tempShoppingList: mShoppingLists) {
			if (tempShoppingList.selected) {
				shoppingList = tempShoppingList;
				break;
			}
		}
		
		String shoppingListName = shoppingList.name.toString();
		// The body is one item name per line, as "milk\neggs\n".
		StringBuilder  sb = new StringBuilder();
		for(WFMShoppingListItemDO shoppingListItem: shoppingList.items != null ? shoppingList.items : new ArrayList<WFMShoppingListItemDO>()) {
			sb.append(shoppingListItem.name);
			sb.append("\n");
		}
		// A mailto URI with no address, so the chooser offers apps that handle mailto; the subject
		// is the list name followed by the shopping list suffix.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","", null));
		emailIntent.putExtra(Intent.EXTRA_EMAIL,"");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, shoppingListName+" | Whole Foods Shopping List");
		emailIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
		mActivity.startActivity(Intent.createChooser(emailIntent, "Send email..."));
	}
	
	/**
	 * Like sendEmail, a selected list must exist. The message is its name and a title line, then
	 * one item name per line, opened in the messaging app.
	 */
	void sendText() {
		
		WFMShoppingListDO shoppingList = null;
		for(WFMShoppingListDO tempShoppingList: mShoppingLists) {
			if (tempShoppingList.selected) {
				shoppingList = tempShoppingList;
				break;
			}
		}
		
		String shoppingListName = shoppingList.name.toString();
		StringBuilder  sb = new StringBuilder();
		for(WFMShoppingListItemDO shoppingListItem: shoppingList.items != null ? shoppingList.items : new ArrayList<WFMShoppingListItemDO>()) {
			sb.append(shoppingListItem.name);
			sb.append("\n");
		}		
		
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);         
		sendIntent.setType("vnd.android-dir/mms-sms");
		
		String msgBody = shoppingListName+" | Whole Foods Shopping List \n"+sb.toString()+"";
		sendIntent.putExtra("sms_body", ""+msgBody);          
		// If no app handles the mms-sms type, a toast says SMS is unavailable instead of starting
		// the activity, which would throw.
		if (sendIntent.resolveActivity(mActivity.getPackageManager())!=null)
			mActivity.startActivity(sendIntent);     
		else
			Toast.makeText(mActivity, "SMS facility is not available on this device", Toast.LENGTH_LONG).show();			
	}
	
		
	/**
	 * Swaps the name and count for the edit box, prefilled with the list's name, and hides share
	 * and menu while editing. The box is tagged with the list so getView can spot a recycled row.
	 * On tablets, the clear icon and text colour follow the row's selected highlight. Focus,
	 * keyboard and cursor at the end follow, then the Done and Back listeners bound to this list.
	 */
	public void setEditText(final ViewHolder holder, final int position) {
		WFMShoppingListDO shoppingList = getItem(position);
		holder.ibClearText.setVisibility(View.VISIBLE);
		holder.etShoppingListName.setVisibility(View.VISIBLE);
		holder.tvShoppingListName.setVisibility(View.GONE);
		holder.etShoppingListName.setText(shoppingList.name);
		holder.etShoppingListName.setTag(R.id.etShoppingListName, shoppingList);
		holder.tvShoppingListItemCount.setVisibility(View.GONE);
		if (holder.btnShare != null) {
			holder.btnShare.setVisibility(View.GONE);
		}
		if (mActivity.getResources().getBoolean(R.bool.isTablet)) {
			if (getItem(position).selected) {
				holder.ibClearText.setImageResource(R.drawable.shoppinglist_delete_all_icon_white);
				holder.etShoppingListName.setTextColor(Color.WHITE);
			}				
			else {
				holder.ibClearText.setImageResource(R.drawable.shoppinglist_delete_all_icon);
				holder.etShoppingListName.setTextColor(Color.GRAY);
			}
		}
		
		holder.ivMenu.setVisibility(View.GONE);
		holder.etShoppingListName.requestFocus();
		showKeyboard();
		holder.etShoppingListName.setSelection(holder.etShoppingListName.length());
		holder.etShoppingListName.setOnEditorActionListener(new ShoppingListEditorActionListener(this, holder, shoppingList, position));
		holder.etShoppingListName.setOnEditTextImeBackListener(new ShoppingListImeBackListener(this, holder, shoppingList, position));
	}
	
    void showKeyboard(){
        InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED brings the keyboard up even when the view has not asked for it, and it stays
        // until hidden explicitly, as endEditing does.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }	
	
	/**
	 * Marks the list with the given id as selected, both in this adapter's copy and on the passed
	 * object, and clears the flag on every other list; passing id 7 over ids 3, 7 and 9 leaves
	 * only 7 selected.
	 */
	public void updateSelectedShoppingList(WFMShoppingListDO selectedShoppingList) {
		int index = 0;		
		for(WFMShoppingListDO shoppingList: mShoppingLists) {			
			if (selectedShoppingList.id == shoppingList.id) {
				selectedShoppingList.selected = true;
				mShoppingLists.get(index).selected = true;			
			} 
			else {
				mShoppingLists.get(index).selected = false;
			}
			index++;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Like updateSelectedShoppingList, but the matched list is replaced by a fresh copy from the
	 * data manager, marked selected, so changes saved there show in the row.
	 */
	public void updateShoppingList(int id) {
		int index = 0;		
		for(WFMShoppingListDO shoppingList: mShoppingLists) {			
			if (shoppingList.id == id) {
				WFMShoppingListDO updateShoppingList = shoppingListDataManager.getShoppingList(id);
				updateShoppingList.selected = true;
				mShoppingLists.set(index, updateShoppingList);
			} 
			else {
				mShoppingLists.get(index).selected = false;
			}
			index++;
		}
		notifyDataSetChanged();
	}

	/** Ends the editing of a row's name: the name shows again, with its count and menu. */
	void endEditing(ViewHolder holder) {
		holder.ibClearText.setVisibility(View.GONE);
		holder.etShoppingListName.setVisibility(View.GONE);
		holder.tvShoppingListName.setVisibility(View.VISIBLE);
		holder.tvShoppingListItemCount.setVisibility(View.VISIBLE);
		holder.ivMenu.setVisibility(View.VISIBLE);
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard through the edit box's window, which is still attached although the
		// box is now hidden.
		imm.hideSoftInputFromWindow(holder.etShoppingListName.getWindowToken(), 0);
	}

	/** Shares the selected list by email or text message, as the quick action's entry says. */
	private static class QuickActionItemClickListener implements WFMQuickAction.OnActionItemClickListener {

		private final WFMShoppingListRowAdapter mAdapter;

		QuickActionItemClickListener(WFMShoppingListRowAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public void onItemClick(WFMQuickAction source, int pos, int actionId) {
			// Action ids other than email or text only dismiss the quick action.
			if (actionId == R.id.shareicon_email) {
				mAdapter.sendEmail();
			} else if (actionId == R.id.shareicon_mobile) {
				mAdapter.sendText();
			}
			source.dismiss();
		}
	}

	/** Opens the menu of the row's list. */
	private static class ShoppingListMenuClickListener implements View.OnClickListener {

		private final WFMShoppingListRowAdapter mAdapter;
		private final ViewHolder mHolder;
		private final int mPosition;

		ShoppingListMenuClickListener(WFMShoppingListRowAdapter adapter, ViewHolder holder, int position) {
			mAdapter = adapter;
			mHolder = holder;
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			mAdapter.mCallback.onShoppingListMenuClicked(mHolder, mPosition);
		}
	}

	/** Shows the share choices (email, text) at the share button. */
	private static class ShareClickListener implements View.OnClickListener {

		private final WFMShoppingListRowAdapter mAdapter;

		ShareClickListener(WFMShoppingListRowAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public void onClick(View v) {
			// Sets the action listener on the current quick action, then shows it anchored at the
			// tapped view.
			mAdapter.setEventListener();
			mAdapter.quickAction.show(v);
		}
	}

	/** Clears the name being edited. */
	private static class ShoppingListClearTextClickListener implements View.OnClickListener {

		private final ViewHolder mHolder;

		ShoppingListClearTextClickListener(WFMShoppingListRowAdapter adapter, ViewHolder holder) {
			mHolder = holder;
		}

		@Override
		public void onClick(View v) {
			mHolder.etShoppingListName.setText("");
		}
	}

	/**
	 * Done on the keyboard saves the edited name: an empty name or the name of another list is
	 * refused with a message; otherwise the list is renamed and the listener told.
	 */
	private static class ShoppingListEditorActionListener implements TextView.OnEditorActionListener {

		private final WFMShoppingListRowAdapter mAdapter;
		private final ViewHolder mHolder;
		private final WFMShoppingListDO mShoppingList;

		ShoppingListEditorActionListener(WFMShoppingListRowAdapter adapter, ViewHolder holder,
				WFMShoppingListDO shoppingList, int position) {
			mAdapter = adapter;
			mHolder = holder;
			mShoppingList = shoppingList;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId != EditorInfo.IME_ACTION_DONE) {
				return false;
			}
			// Trimmed first, so surrounding spaces are dropped and spaces alone count as empty.
			String name = mHolder.etShoppingListName.getText().toString().trim();
			if (name.isEmpty()) {
				Toast.makeText(mAdapter.mActivity, R.string.enter_list_name, Toast.LENGTH_SHORT).show();
				return true;
			}
			// A name that differs from the current one only in case skips the duplicate check, so
			// renaming "party" to "Party" is allowed.
			if (!name.equalsIgnoreCase(mShoppingList.name) && mAdapter.checkIfDuplicate(name)) {
				Toast.makeText(mAdapter.mActivity, R.string.older_list_name_taken, Toast.LENGTH_SHORT).show();
				// The edit stays open for another try.
				return true;
			}
			mShoppingList.name = name;
			mHolder.tvShoppingListName.setText(name);
			mAdapter.endEditing(mHolder);
			// The list object is renamed in place, and the listener gets that same object.
			mAdapter.mCallback.onShoppingListEdited(mShoppingList);
			return true;
		}
	}

	/** Back from the keyboard gives up the edit: the list keeps its name. */
	private static class ShoppingListImeBackListener implements WFMLegalGothicRegularEdittext.EditTextImeBackListener {

		private final WFMShoppingListRowAdapter mAdapter;
		private final ViewHolder mHolder;
		private final WFMShoppingListDO mShoppingList;

		ShoppingListImeBackListener(WFMShoppingListRowAdapter adapter, ViewHolder holder,
				WFMShoppingListDO shoppingList, int position) {
			mAdapter = adapter;
			mHolder = holder;
			mShoppingList = shoppingList;
		}

		@Override
		public void onImeBack(WFMLegalGothicRegularEdittext ctrl, String text) {
			// The box is refilled with the list's current name and the edit closes; the listener
			// is not told.
			mHolder.etShoppingListName.setText(mShoppingList.name);
			mAdapter.endEditing(mHolder);
		}
	}
}
