package com.landeza.wholefoodsmarket.application.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Window;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.j256.ormlite.table.TableUtils;
import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.datamanager.WFMVolatileDBHelper;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeIngredientDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMShoppingListDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMShoppingListItemDO;
import com.landeza.wholefoodsmarket.application.fragments.WFMRecipeDetailsPhotoFragment;
import com.landeza.wholefoodsmarket.application.fragments.WFMRecipeDetailsUploadPhotoFragment;
import com.landeza.wholefoodsmarket.application.service.WFMFavoriteExecutor;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.network.WFMAPIManager;
import com.landeza.wholefoodsmarket.core.pluck.WFMPluckManager;
import com.landeza.wholefoodsmarket.core.sageapi.IWFMServiceConsumer;
import com.landeza.wholefoodsmarket.stores.fragments.WFMStoreCouponsFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * WFMRecipeUtils is a utility class used to hold all the recipes
 * specific utility functions which are used across the recipes 
 * module screens.
 */

public class WFMRecipeUtils {

	// Custom date string for calendar
	public static String getCustomDateStringForCalendar(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd");
		return sdf.format(date);
	}	
	
	// Custom date string with timezone
	public static String getCustomDateWithTimezone(Date date) {
		TimeZone tz = TimeZone.getDefault();
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm a ", Locale.US);
		sdf.setTimeZone(tz);

		return sdf.format(date) + tz.getDisplayName(false, TimeZone.SHORT);
	}
	
	// Custom date string in the default timezone
	public static String getCustomSingleDigitTimeWithTimezone(Date date) {
		TimeZone tz = TimeZone.getDefault();
		SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy h:mm a ", Locale.US);
		sdf.setTimeZone(tz);
     
        return sdf.format(date);	
	}
	
	// Custom date string for twitter events
	public static String getCustomTweetDate(String date) {
		
		String formattedDate = "";
		SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd hh:mm:ss z yyyy", Locale.US);
		try {
			Date convertedDate = formatter.parse(date);
			Calendar todaysDate = Calendar.getInstance();
			Calendar eventDate = Calendar.getInstance();
			eventDate.setTime(convertedDate);

			if (!isSameDay(todaysDate, eventDate)) {
				SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd");
				formattedDate = sdf.format(convertedDate).toUpperCase();
			}
		} catch (ParseException e) {
		}

		return formattedDate;
	}

	// Get day from date
	public static String getDayFromDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("d");
		return sdf.format(date);
	}

	// Get month date
	public static String getCustomMonthDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd");
		return sdf.format(date);
	}

	// Get the appropriate extension after the day value
	public static String getNumberContraction(String val) {
		String contraction = "th";
		if (!(Integer.parseInt(val) > 10 && Integer.parseInt(val) < 14)) {
			if (val.endsWith("1"))
				contraction = "st";
			else if (val.endsWith("2"))
				contraction = "nd";
			else if (val.endsWith("3"))
				contraction = "rd";
		}
		return contraction;
	}
	
	// Get day of week from date
	public static String getDayOfWeek(Date date) {
		SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEE");
		return simpleDateformat.format(date);
	}
	
	// Get month date and hour string
	public static String getCustomMonthDateHourText(Date date) {
		SimpleDateFormat dateString = new SimpleDateFormat("MMM dd");
		SimpleDateFormat hourString = new SimpleDateFormat("hh:mm a");
				
		String time = dateString.format(date) + " at " + hourString.format(date);

		return time;
	}

	// Get month date and hour string for range values 
	public static String getCustomMonthDateHoursText(Date startDate, Date endDate) {
		SimpleDateFormat dateTimeString = new SimpleDateFormat("MMM dd hh:mm a");
		SimpleDateFormat hourString = new SimpleDateFormat("hh:mm a");
		
		String time = dateTimeString.format(startDate) + " - " + hourString.format(endDate);

		return time;
	}

	// Returns true if both calender dates fall on same day
	public static boolean isSameDay(Calendar cal1, Calendar cal2) {
		return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
				&& cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1
				.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}

	
	// Formatting string of price to add a separating comma for every 3 digits
	public static String getFormattedPrice(float price) {
		DecimalFormat formatter;
		// regular expression for x.00
		Pattern pattern = Pattern.compile("[0-9]+\\.[0][0]");
		Matcher matcher = pattern.matcher(String.valueOf(price));

		// to support price for kids of x.00 . We skip 00 at end
		if (matcher.matches()) {
			formatter = new DecimalFormat("#,###");
		} else {
			formatter = new DecimalFormat("#,###.00");
		}

		return formatter.format(price);
	}

	// Formatting string of price without the separating comma for every 3 digit
	public static String getFormattedPriceWithoutComma(float price) {
		DecimalFormat formatter;
		// regular expression for x.00
		Pattern pattern = Pattern.compile("[0-9]+\\.[0][0]");
		Matcher matcher = pattern.matcher(String.valueOf(price));

		// to support price for kids of x.00 .We skip 00 at end
		if (matcher.matches()) {
			formatter = new DecimalFormat("####");
		} else {
			formatter = new DecimalFormat("####.00");
		}
		return formatter.format(price);
	}

	
	public static String getIngredientFormattedString(
			WFMRecipeIngredientDO ingredientDO) {
		ArrayList<String> list = getIngredientFormattedStringList(ingredientDO);
		// The list always holds exactly two entries, amount then description, so both indexes
		// exist; the amount part already ends in a space.
		return list.get(0) + list.get(1);
	}

	/**
	 * Whole values print without a decimal point, e.g. 2.0f gives "2" while 2.5f stays "2.5".
	 */
	public static String convertFloatToString(float floatValue) {
		String stringValue = Float.toString(floatValue);

		// convert to string
		int intVal = (int) floatValue;
		// The cast truncates toward zero, so for -1.5f the remainder is -0.5f and the value is
		// kept in float form.
		float remainingVal = floatValue - intVal;
		if (WFMUtils.compareFloats(remainingVal, 0.0F) == 0) {
			stringValue = Integer.toString(intVal);
		}

		return stringValue;
	}

	/**
	 * Get formatted ingredient string
	 * 
	 * @param ingredientDO
	 *            ingredient object
	 * @return list holding the amount with its unit and the description
	 */
	public static ArrayList<String> getIngredientFormattedStringList(
			WFMRecipeIngredientDO ingredientDO) {

		ArrayList<String> returningStringList = new ArrayList<String>();

		String intString = "";
		StringBuilder unitString;
		String actualUOM = "";
		String description = "";
		String stringValue = "";
		String extraInfo = " ";

		// Both amounts go through the same conversion so a range like 1-2 prints without trailing
		// ".0".
		stringValue = convertFloatToString(ingredientDO.amount);

		String upperAmount = convertFloatToString(ingredientDO.upper_amount);

		if (!TextUtils.isEmpty(ingredientDO.uom_plural))
			actualUOM = ingredientDO.uom_plural;

		if (!TextUtils.isEmpty(ingredientDO.description))
			description = Html.fromHtml(ingredientDO.description).toString();

		if (!TextUtils.isEmpty(ingredientDO.extra_info))
			extraInfo += ingredientDO.extra_info;

		// The description always ends with at least one space, even when there is no extra info.
		description += extraInfo;

		// plural unit for amounts above one, singular unit otherwise
		unitString = new StringBuilder(actualUOM);
		// Amounts of one or less use the singular unit; if that is empty the unit is left blank
		// rather than falling back to the plural.
		if (ingredientDO.amount <= 1) {
			unitString.setLength(0);

			if (!TextUtils.isEmpty(ingredientDO.uom))
				unitString.append(ingredientDO.uom);
		}

		String fractionString = getFractionAsString(ingredientDO.amount);
		String fractionStringForUpperAmount = getFractionAsString(ingredientDO.upper_amount);

		// An empty fraction means either a whole amount or a remainder the table does not know,
		// e.g. 0.3f; both print the plain number.
		if ("".equals(fractionString)) {
			// A range is shown only when the upper amount is a whole number of at least one, e.g.
			// amount 2, upper 4 gives "2-4 cups ".
			if ("".equals(fractionStringForUpperAmount)
					&& ingredientDO.upper_amount >= 1.0f) {
				intString += stringValue + "-" + upperAmount + " " + unitString + " ";
			}else if(ingredientDO.amount!=0){
				intString += stringValue + " " + unitString + " ";
			}
		} else {
			// Mixed numbers drop a zero whole part, so 1.5f gives "1 1/2" and 0.5f gives "1/2".
			int integerPart = (int) ingredientDO.amount;
			if (integerPart != 0) {
				intString += integerPart + " ";
			}
			intString += fractionString + " " + unitString + " ";
		}

		// adding amount
		returningStringList.add(0, new String(intString));

		// adding description
		returningStringList.add(1, description);

		return returningStringList;

	}

	// Get vulgar fraction
	public static String getFractionAsString(float f) {

		// Only the part after the whole number is matched; values stored as floats are not exact,
		// so thirds, sixths and eighths are matched within a small window while halves, quarters
		// and fifths must compare exactly.
		float floatFractionPart = f - (int) f;

		String fractionPart = "";

		if (floatFractionPart == 0.0f) {
			fractionPart = "";
		} else if (floatFractionPart <= 0.13f & floatFractionPart >= 0.12f) {
			fractionPart = "1/8";
		} else if (floatFractionPart <= 0.17f & floatFractionPart >= 0.16f) {
			fractionPart = "1/6";
		} else if (floatFractionPart == 0.2f) {
			fractionPart = "1/5";
		} else if (floatFractionPart == 0.25f) {
			fractionPart = "1/4";
		} else if (floatFractionPart <= 0.34f & floatFractionPart >= 0.33f) {
			fractionPart = "1/3";
		} else if (floatFractionPart == 0.4f) {
			fractionPart = "2/5";
		} else if (floatFractionPart == 0.5f) {
			fractionPart = "1/2";
		} else if (floatFractionPart == 0.6f) {
			fractionPart = "3/5";
		} else if (floatFractionPart <= 0.67f & floatFractionPart >= 0.66f) {
			fractionPart = "2/3";
		} else if (floatFractionPart == 0.75f) {
			fractionPart = "3/4";
		} else if (floatFractionPart == 0.8f) {
			fractionPart = "4/5";
		} else if (floatFractionPart <= 0.84f & floatFractionPart >= 0.83f) {
			fractionPart = "5/6";
		} else if (floatFractionPart <= 0.88f & floatFractionPart >= 0.87f) {
			fractionPart = "7/8";
		}

		return fractionPart;
	}
	
	public static String getFullHTMLFromGuideContent(String guiId) {
		StringBuilder sb =  new StringBuilder("");

		Log.d("WFMRecipeUtils",String.valueOf(guiId));
		
		try {
			if (!TextUtils.isEmpty(guiId)) {
				String doctype = "<!DOCTYPE html>";
				sb.append(doctype);

				sb.append("<html><head><style>@font-face {font-family: lucidana;");
				sb.append("src: url('file:///android_asset/lucidana.TTF');})");

				sb.append("body {font-family: lucidana}");
				sb.append("</style></head>");

				// Content is decoded as URL-encoded UTF-8 after the body tag is rewritten, so a
				// percent-encoded body tag is not restyled.
				sb.append(URLDecoder.decode(guiId.replace(
						"<body>", "<body style='font-family: lucidana'>"), "UTF-8"));
				sb.append("</html>");
			}
		}
		catch (UnsupportedEncodingException exception) {

		}
		Log.d("WFMRecipeUtils",sb.toString());
		return sb.toString();

	}
	
	// Method to get real image path from uri
	public static String getRealPathFromURI(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			// The cursor is assumed to hold a row; a null cursor or empty result fails here or on
			// the read, and the finally block still closes what was opened.
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public static float dpToPixels(Context context, float dp) {
		// Without a context or resources the value is returned unscaled, as if one dp were one
		// pixel.
		if ((context != null) && (context.getResources() != null)) {
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		} else {
			return dp;
		}
	}
	
	public static boolean isValidDisplayName(String inputDisplayName) {

		// Accepts 3 to 50 word characters only: letters, digits and underscore, no spaces.
		Pattern eminPattern = Pattern.compile("(\\w){3,50}\\Z");
		Matcher eminMatcher = eminPattern.matcher(inputDisplayName);

		return eminMatcher.matches();
	}

	public static boolean isUserEmailIdValid(CharSequence requiredEmailID) {
		Pattern emailPattern = Pattern
				.compile("^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-+]+)*@"
						+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z\u200c\u200b]{2,4})$");

		Matcher emailMatcher = emailPattern.matcher(requiredEmailID);

		return emailMatcher.matches();

	}

	public static boolean isValidPwd(String inputPwd) {
		// start checking with position of first character. Check period is
		// included . Spaces are allowed. So for pwd without spaces we need check
		// 6 characters with space check and 1 without space check.

		Pattern pwdPattern = Pattern.compile("((?!\\s)\\A)"
				+ "(\\s|(?<!\\s)\\S){6,50}\\Z");
		Matcher pwdMatcher = pwdPattern.matcher(inputPwd);
		return pwdMatcher.matches();
	}

	public static boolean isValidName(String inputName) {

			if (inputName != null) {
				String trimmedName = inputName.trim();
				// Printable ASCII only, 1 to 50 characters after trimming, so an all-space name
				// fails.
				return trimmedName.matches("[ -~]{1,50}\\Z");
			}
			return false;
	}

	public static String getStringFromResource(Context context, int resourceId) {
		Resources resource = context.getResources();
		return resource.getString(resourceId);
	}

	public static void hideSoftKeyboard(Context context) {

		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// This toggles, so it can show the keyboard if it is currently hidden.
		imm.toggleSoftInput(0, 0);
	}

	public static void showKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	public static String convertStringArrayToCommaSeparatedString(String[] ingredientCodes) {
		// Null or empty input returns null rather than an empty string.
		String ingredientCodeString = null;
		if(ingredientCodes != null && ingredientCodes.length > 0) {			
			StringBuilder codeStringBuilder = new StringBuilder();
			for (int j = 0; j < ingredientCodes.length; j++) {
				if(j != 0){
					codeStringBuilder.append(",");
				}
				codeStringBuilder.append(ingredientCodes[j]);
			}
			
			ingredientCodeString = codeStringBuilder.toString();
		}

		return ingredientCodeString;
	}
	
	public static void showAlertDialog(Activity context, String title, String message, String positiveBtnTitle, 
			DialogInterface.OnClickListener positiveButtonListener, String negativeBtnTitle, DialogInterface.OnClickListener negativeButtonListener ){

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setCancelable(false);
		builder.setTitle(title);
		builder.setMessage(message);

		// A button is added only when both its title and its listener are given.
		if(!TextUtils.isEmpty(positiveBtnTitle) && positiveButtonListener != null) {
			builder.setPositiveButton(positiveBtnTitle, positiveButtonListener);
		}
		
		if(!TextUtils.isEmpty(negativeBtnTitle) && negativeButtonListener != null ) {
			builder.setNegativeButton(negativeBtnTitle, negativeButtonListener);
		}

		AlertDialog alertDialog = builder.create();
		// The title feature is requested after create and before show.
		if(TextUtils.isEmpty(title)){
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		alertDialog.show();		

	}
	
	
	public static void confirmUserSignIn(final Activity activity, final FragmentManager fragment) {

		if(WFMUtils.isNetworkAvailable(activity)){
			final AlertDialog.Builder alertDlg = new AlertDialog.Builder(activity);
			alertDlg.setMessage(activity.getResources().getString(R.string.signin_confimation_msg))
			.setTitle(activity.getResources().getString(R.string.signin_confirmation_title))
			.setCancelable(false)
			.setPositiveButton("OK", new SignInOkListener(activity))
			.setNegativeButton("Cancel", new SignInCancelListener());
			alertDlg.show();
		}else{
			//If there is no internet we will show the error alert with SIGN_IN_LINK_OFFLINE_ALERT
			WFMUtils.showNetworkErrorDialog("SIGN_IN_LINK_OFFLINE_ALERT", activity, fragment);
		}
	}
	
	public static void logOutUser(Context context){

		com.janrain.android.Jump.signOutCaptureUser(context);

		// Clearing user related tokens
		WFMPreferencesUtils.getInstance(context).clearUserRelatedTokens();

		// Removing My Favorites
		WFMFavoriteExecutor.getInstance(context).clearFavoritesOnSignOut();

		// Deleting cached shopping lists
		try {
			// Items are cleared before the lists that own them.
			TableUtils.clearTable(WFMVolatileDBHelper.getInstance()
					.getConnectionSource(), WFMShoppingListItemDO.class);
			TableUtils.clearTable(WFMVolatileDBHelper.getInstance()
					.getConnectionSource(), WFMShoppingListDO.class);
			
			Intent intent = new Intent("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LISTS_READY");
			// The broadcast is sent only when both tables cleared; a SQLException skips it.
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

		} catch (SQLException e) {
		}
		
		
	}
	
	public static void closeSoftKeyboard (Activity activity) {
		if(activity != null && activity.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	public static String getTodayDateForAPI() {
		// Uses the device default time zone, so the date can differ from the server's.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
		return simpleDateFormat.format(new Date());
	}
	
	public static void blankListAlertDialog(Context context) {
		AlertDialog.Builder blankListDialog = new AlertDialog.Builder(context);
		blankListDialog.setMessage(R.string.enter_list_name)
		.setPositiveButton(R.string.ok, null);
		blankListDialog.show();
	}
	
	public static void blankItemAlertDialog(Context context) {
		AlertDialog.Builder blankListDialog = new AlertDialog.Builder(context);
		blankListDialog.setMessage(R.string.enter_item_name)
		.setPositiveButton(R.string.ok, null);
		blankListDialog.show();
	}

	/**
	 * A shopping list item for the ingredient, named by its amount and description as the recipe
	 * shows them, e.g. "2 cups flour". index is the ingredient's place among the items added
	 * together: its creation stamp is set back by index milliseconds, so in a list shown newest
	 * first the items keep the recipe's order. The item belongs to no list yet.
	 */
	public static WFMShoppingListItemDO getShoppingListItem(WFMRecipeIngredientDO ingredientDO, int index) {
		WFMShoppingListItemDO item = new WFMShoppingListItemDO();
		item.name = getIngredientFormattedString(ingredientDO).trim();
		item.purchased = false;
		item.createTs = System.currentTimeMillis() - index;
		return item;
	}

	/**
	 * Hides the soft keyboard of the activity's window, whichever view has the focus.
	 */
	public static void hideKeyboard(Activity activity) {
		if (activity == null || activity.getWindow() == null) {
			return;
		}
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Posts the signed-in user's comment on the recipe to the community service the comments are
	 * read from, with the user's community token; with a parent comment key it is a reply to that
	 * comment (by parentAuthorName). When the service has it,
	 * COMMENT_POST_COMPLETE is broadcast (result "Success"), so screens showing the comment count
	 * update it, and the comments list goes back to its top; a failure is shown as a short message.
	 */
	public static void postComment(final Fragment fragment, String parentCommentKey, String parentAuthorName,
			String recipeId, String comment, final ListView commentsView) {
		if (fragment.getActivity() == null) {
			return;
		}
		final Context context = fragment.getActivity().getApplicationContext();
		JsonObject body = new JsonObject();
		body.addProperty("comment", comment);
		if (parentCommentKey != null) {
			body.addProperty("parent_key", parentCommentKey);
			body.addProperty("parent_author", parentAuthorName);
		}
		WFMAPIManager.getInstance(context).invokeStringRequest(Request.Method.POST,
				WFMPluckManager.COMMUNITY_URL + "/recipes/" + recipeId + "/comments",
				Collections.singletonMap(WFMPluckManager.TOKEN_HEADER,
						WFMPreferencesUtils.getInstance(context).getPluckToken()), body.toString(),
				new IWFMServiceConsumer() {

					@Override
					public void onRequestSuccess(String response) {
						Intent intent = new Intent("COMMENT_POST_COMPLETE");
						intent.putExtra("result", "Success");
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						if (commentsView != null) {
							commentsView.setSelection(0);
						}
					}

					@Override
					public void onNetworkResponse(NetworkResponse response) {
						Log.d("WFMRecipeUtils", "Comment post answered with status " + response.statusCode);
					}

					@Override
					public void onRequestFailure(VolleyError error) {
						Log.e("WFMRecipeUtils", "Comment post failed", error);
						Toast.makeText(context, "Failed to Comment", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Posts the signed-in user's reply to the given comment of the recipe, as
	 * {@link #postComment} does, naming the comment's author as the one replied to.
	 */
	public static void postReplyComment(Fragment fragment, String parentCommentKey, ListView commentsView,
			String recipeId, String comment, com.solderex.sdk.b.r.a_2 parentComment) {
		postComment(fragment, parentCommentKey, parentComment.c().E(), recipeId, comment, commentsView);
	}

	/**
	 * Offers to take a photo of the recipe or to choose one from the gallery, for the photo screen
	 * or the upload screen that asks; a signed-out user is asked to sign in first.
	 */
	public static void showAlertDialogForUploadingPhoto(Activity activity, final Fragment fragment,
			FragmentManager fragmentManager) {
		if (!com.landeza.wholefoodsmarket.core.janrain.WFMJanRainUtil.isUserSignedIn()) {
			confirmUserSignIn(activity, fragmentManager);
			return;
		}
		Resources resources = activity.getResources();
		CharSequence[] choices = {resources.getString(R.string.older_photo_take),
				resources.getString(R.string.older_photo_choose)};
		new AlertDialog.Builder(activity)
				.setTitle(R.string.older_photo_title)
				.setItems(choices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						boolean camera = which == 0;
						if (fragment instanceof WFMRecipeDetailsPhotoFragment) {
							WFMRecipeDetailsPhotoFragment photos = (WFMRecipeDetailsPhotoFragment) fragment;
							if (camera) {
								photos.launchCamera();
							} else {
								photos.pickFromGallery();
							}
						} else if (fragment instanceof WFMRecipeDetailsUploadPhotoFragment) {
							WFMRecipeDetailsUploadPhotoFragment upload = (WFMRecipeDetailsUploadPhotoFragment) fragment;
							if (camera) {
								upload.launchCamera();
							} else {
								upload.pickFromGallery();
							}
						}
					}
				})
				.setNegativeButton(R.string.CANCEL_TITLE_CASE, null)
				.show();
	}

	/**
	 * OK of the sign-in confirmation: closes it and has the activity show its sign-in screen.
	 */
	static class SignInOkListener implements DialogInterface.OnClickListener {

		private final Activity mActivity;

		SignInOkListener(Activity activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			if (mActivity instanceof WFMStoreCouponsFragment.WFMSignOnListener) {
				((WFMStoreCouponsFragment.WFMSignOnListener) mActivity).signOn();
			} else {
				Log.e("WFMRecipeUtils", "No sign-in screen in " + mActivity);
			}
		}
	}

	/**
	 * Cancel of the sign-in confirmation: closes it and nothing else.
	 */
	static class SignInCancelListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	}
	
}
