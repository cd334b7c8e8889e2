/*
 * Shows a store's events as list rows and turns a row's share button into email, text message or
 * system share actions. getView fills each recycled row from the WFMEvent at its position,
 * deriving the weekday, date and time text from start and end fields that hold seconds since the
 * epoch. Tapping a row's share button stores that event in mSharedEvent and opens the quick action
 * menu, and the menu's listener later reads mSharedEvent, so the two must run in that order. Rows
 * themselves are disabled. Tablets get a three-column padding pattern and a description dialog,
 * and phones get a gap after the last row.
 */
package com.landeza.wholefoodsmarket.stores.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import androidx.fragment.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.customviews.WFMQuickAction;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMEvent;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMStore;
import com.landeza.wholefoodsmarket.stores.R;
import com.landeza.wholefoodsmarket.stores.fragments.WFMStoreEventsFragment;
import com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StoreEventsListAdapter extends ArrayAdapter<WFMEvent> {

    Context mContext;
    List<WFMEvent> eventsList;
    FragmentActivity mActivity;
    WFMQuickAction quickAction;
    /**
     * Told when sharing needs the network and there is none.
     */
    WFMShareOfflineListener mShareOfflineListener;
    /**
     * The event whose share button opened the share menu.
     */
    WFMEvent mSharedEvent;

    public StoreEventsListAdapter(FragmentActivity activity, WFMShareOfflineListener object, List<WFMEvent> eventList) {
        super(activity, R.layout.store_event_list_item, eventList);
        this.eventsList = eventList;
        mShareOfflineListener = object;
        mContext = activity;
        // One quick action menu is built here and reused for every row, and its item listener is
        // attached once by setEventListener.
        quickAction = new WFMQuickAction(mContext, true);
        mActivity = activity;
        setEventListener();
    }

    /**
     * Lowers the text size one pixel at a time until the measured width of the whole text no
     * longer exceeds the view's width times the screen density. The view's width must already be
     * known, since it comes from getWidth.
     */
    private void autoScaleTextViewTextToHeight(TextView tv) {
        String text = tv.getText().toString();
        float textWidth = tv.getPaint().measureText(text);
        float density = mContext.getResources().getDisplayMetrics().density;
        float scaledWidth = tv.getWidth() * density;
        while (textWidth > scaledWidth) {
            float textSize = tv.getTextSize();
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, --textSize);
            textWidth = tv.getPaint().measureText(text);
        }
    }

    private String getCustomMonthDate(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd");
        String dateString = simpleDateFormat.format(date);

        return dateString;
    }

    /**
     * For example, 1:05 PM on March 5 gives "Mar 05 at 01:05 PM"; callers lowercase AM and PM
     * afterwards.
     */
    private String getCustomMonthDateHourText(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd");
        String dateString = simpleDateFormat.format(date);

        String hourString = new SimpleDateFormat("hh:mm a").format(date);

        return dateString + " at " + hourString;
    }

    /**
     * Puts both times on one line, with only the start carrying a date: 1:00 PM to 3:30 PM on
     * March 5 gives "Mar 5 1:00 PM - 3:30 PM".
     */
    private String getCustomMonthDateHoursText(Date startDate, Date endDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM d h:mm a");
        String startDateFormat = simpleDateFormat.format(startDate);

        simpleDateFormat = new SimpleDateFormat("h:mm a");
        String endDateFormat = simpleDateFormat.format(endDate);

        return startDateFormat + " - " + endDateFormat;
    }

    /**
     * Empty or null input gives an empty Spanned instead of being parsed, so callers can call
     * toString on the result without checking it.
     */
    private Spanned getStringFromHtmlString(String htmlString) {
        Spanned description = Html.fromHtml("");
        if (!TextUtils.isEmpty(htmlString)) {
            description = Html.fromHtml(htmlString);
        }
        return description;
    }

    private void setEventListener() {
        quickAction.setOnActionItemClickListener(new MoreDetailsClickListener(this));
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return eventsList != null ? eventsList.size() : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, so the list treats no row as selectable. The share button and the
        // tablet description still take clicks through their own listeners.
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Views are inflated and looked up only for a new row; a recycled row keeps its ViewHolder
        // in its tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.store_event_list_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tvStoreEvent);
            holder.day = (TextView) convertView.findViewById(R.id.tvDay);
            holder.monthDate = (TextView) convertView.findViewById(R.id.tvMonthDate);
            holder.description = (TextView) convertView.findViewById(R.id.tvStoreEventDescription);
            holder.time = (TextView) convertView.findViewById(R.id.tvStoreEventTime);
            holder.shareButton = (ImageView) convertView.findViewById(R.id.ivShare);
            holder.price = (TextView) convertView.findViewById(R.id.tvFree);

            // The gap view is looked up only on phones, so holder.gap stays null on tablets and is
            // used only in the phone branch below.
            if (! getContext().getResources().getBoolean(R.bool.isTablet)) {
                holder.gap = convertView.findViewById(R.id.gap);
            }

            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();
        // The listener is replaced on every bind because a recycled row may now show a different
        // position.
        holder.shareButton.setOnClickListener(new InfoClickListener(this, position));
        holder.title.setText(eventsList.get(position).getTitle().toUpperCase());
        // Start and end are strings of seconds since the epoch, and multiplying by 1000 gives the
        // milliseconds Date expects: "1700000000" becomes 1700000000000. A non-numeric value
        // throws NumberFormatException.
        Date startDate = new Date(Long.valueOf(eventsList.get(position).getStartDate()) * 1000L);
        Date endDate = new Date(Long.valueOf(eventsList.get(position).getEndDate()) * 1000L);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE");
        holder.day.setText(simpleDateFormat.format(startDate));

        simpleDateFormat = new SimpleDateFormat("MMM d");
        holder.monthDate.setText(simpleDateFormat.format(startDate).toUpperCase());

        // Price and description may hold HTML, so they are parsed and shown as plain text, the
        // price in upper case.
        holder.price.setText(getStringFromHtmlString(eventsList.get(position).getPrice()).toString().toUpperCase());
        String description = getStringFromHtmlString(eventsList.get(position).getDescription()).toString();
        holder.description.setText(description);
        if (getContext().getResources().getBoolean(R.bool.isTablet)) {
            holder.description.setOnClickListener(new CloseClickListener(this, position, description));
        }

        StringBuilder timeString = new StringBuilder();

        // These time text rules are shared with the share methods. With allDay "0", equal start
        // and end give one date and time. An end later on the same calendar day, compared as
        // yyyyMMdd, gives a time range, and an end on a later day shows the start only. An end
        // before the start leaves the text empty. allDay "1" gives "ALL DAY", and any other value
        // leaves the text empty.
        if (eventsList.get(position).getAllDay().equalsIgnoreCase("0")) {
            if (startDate.compareTo(endDate) == 0) {
                timeString.append(getCustomMonthDateHourText(startDate));
            } else if (endDate.after(startDate)) {
                simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                if (simpleDateFormat.format(startDate).equals(simpleDateFormat.format(endDate))) {
                    timeString.append(getCustomMonthDateHoursText(startDate, endDate));
                } else {
                    timeString.append(getCustomMonthDateHourText(startDate));
                }
            }
        } else if (eventsList.get(position).getAllDay().equalsIgnoreCase("1")) {
            timeString.append("ALL DAY");
        }

        // Lowercases the marker in the finished text, so "01:05 PM" shows as "01:05 pm".
        String timeFormat = timeString.toString().replace("AM", "am").replace("PM", "pm");
        holder.time.setText(timeFormat);

        // Tablet rows are padded by column in a repeating group of three. Positions 0, 3 and 6
        // take 130 on the left, 2, 5 and 8 take 130 on the right, and 1, 4 and 7 take 65 on both
        // sides. Padding is set on every bind, so a recycled row loses its old values.
        if (getContext().getResources().getBoolean(R.bool.isTablet)) {
            if (position == 0 || (position % 3 == 0 && position > 2)) {
                convertView.setPadding(130, 0, 0, 0);
            } else if ((position + 1) % 3 == 0 && position > 1) {
                convertView.setPadding(0, 0, 130, 0);
            } else {
                convertView.setPadding(65, 0, 65, 0);
            }
        } else {
            // On phones, the gap below the last row is made visible.
            if ((getCount() - 1) == position) {
                holder.gap.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Opens the calendar's edit screen, prefilled with the event's times in milliseconds, its
     * title, the parsed description, and the store's name, address and phone as the location. The
     * store is fetched by the event's getTlc value, and the result returns under the special
     * request code.
     */
    void addToCalender(WFMEvent event) {
        Intent calIntent;

        Date startDate = new Date(Long.valueOf(event.getStartDate()) * 1000L);
        Date endDate = new Date(Long.valueOf(event.getEndDate()) * 1000L);
        calIntent = new Intent(Intent.ACTION_EDIT);
        calIntent.setType("vnd.android.cursor.item/event");
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.getTime());
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.getTime());

        calIntent.putExtra(CalendarContract.Events.TITLE, event.getTitle() + " | Green Grocer Event");
        WFMStore store = new WFMStoreDataManager(mContext).getStoreDetails(event.getTlc());
        StringBuilder sb = new StringBuilder();
        sb.append("\n").append(store.getName()).append("\n");
        sb.append(store.getAddress()).append(",").append(store.getCity()).append(",").append(store.getState()).append(",")
                .append(store.getZipchar()).append("\n").append(store.getPhone());
        calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, sb.toString());

        Spanned description = getStringFromHtmlString(event.getDescription());

        calIntent.putExtra(CalendarContract.Events.DESCRIPTION, description);

        mActivity.startActivityForResult(calIntent, WFMStoreEventsFragment.STORE_EVENT_SPECIAL_REQUEST_CODE);
    }

    /**
     * Builds the title line and time text used both for the fragment's stored share text and for
     * the chooser share. All-day events read like "Mar 05 all day" here rather than "ALL DAY".
     */
    String getSocialShareText(WFMEvent event) {
        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder timeString = new StringBuilder();

        Date startDate = new Date(Long.valueOf(event.getStartDate()) * 1000L);
        Date endDate = new Date(Long.valueOf(event.getEndDate()) * 1000L);

        if (event.getAllDay().equalsIgnoreCase("0")) {
            if (startDate.compareTo(endDate) == 0) {
                timeString.append(getCustomMonthDateHourText(startDate));
            } else if (endDate.after(startDate)) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                if (simpleDateFormat.format(startDate).equals(simpleDateFormat.format(endDate))) {
                    timeString.append(getCustomMonthDateHoursText(startDate, endDate));
                } else {
                    timeString.append(getCustomMonthDateHourText(startDate));
                }
            }
        } else if (event.getAllDay().equalsIgnoreCase("1")) {
            timeString.append(getCustomMonthDate(startDate)).append(" all day");
        }

        String timeFormat = timeString.toString().replace("AM", "am").replace("PM", "pm");

        stringBuilder.append(event.getTitle() + " | Green Grocer Event").append("\n").append(timeFormat);

        return stringBuilder.toString();
    }

    /**
     * Opens an email chooser with no recipient and the titled subject. The body holds the title,
     * the time text, the store name, the comma-separated address and the phone, each on its own
     * line.
     */
    void sendEmail(WFMEvent event) {
        StringBuilder timeString = new StringBuilder();

        Date startDate = new Date(Long.valueOf(event.getStartDate()) * 1000L);
        Date endDate = new Date(Long.valueOf(event.getEndDate()) * 1000L);

        if (event.getAllDay().equalsIgnoreCase("0")) {
            if (startDate.compareTo(endDate) == 0) {
                timeString.append(getCustomMonthDateHourText(startDate));
            } else if (endDate.after(startDate)) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                if (simpleDateFormat.format(startDate).equals(simpleDateFormat.format(endDate))) {
                    timeString.append(getCustomMonthDateHoursText(startDate, endDate));
                } else {
                    timeString.append(getCustomMonthDateHourText(startDate));
                }
            }
        } else if (event.getAllDay().equalsIgnoreCase("1")) {
            timeString.append(getCustomMonthDate(startDate)).append(" all day");
        }

        String timeFormat = timeString.toString().replace("AM", "am").replace("PM", "pm");
        WFMStore store = new WFMStoreDataManager(mContext).getStoreDetails(event.getTlc());

        StringBuilder emailContent = new StringBuilder();
        emailContent.append(event.getTitle()).append("\n").append(timeFormat).append("\n");
        emailContent.append(store.getName()).append("\n");
        emailContent.append(store.getAddress()).append(", ").append(store.getCity()).append(", ").append(store.getState()).append(", ")
                .append(store.getZipchar()).append("\n").append(store.getPhone());

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "", null));

        emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                event.getTitle() + " | Green Grocer Event");
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailContent.toString());

        mActivity.startActivityForResult(Intent.createChooser(emailIntent, "Send email..."), WFMStoreEventsFragment.STORE_EVENT_REQUEST_CODE);
    }

    /**
     * The text body holds the title line and the time text, with "ALL DAY" for all-day events as
     * in the row.
     */
    void sendText(WFMEvent event) {
        StringBuilder textBody = new StringBuilder();
        StringBuilder timeString = new StringBuilder();

        Date startDate = new Date(Long.valueOf(event.getStartDate()) * 1000L);
        Date endDate = new Date(Long.valueOf(event.getEndDate()) * 1000L);

        if (event.getAllDay().equalsIgnoreCase("0")) {
            if (startDate.compareTo(endDate) == 0) {
                timeString.append(getCustomMonthDateHourText(startDate));
            } else if (endDate.after(startDate)) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                if (simpleDateFormat.format(startDate).equals(simpleDateFormat.format(endDate))) {
                    timeString.append(getCustomMonthDateHoursText(startDate, endDate));
                } else {
                    timeString.append(getCustomMonthDateHourText(startDate));
                }
            }
        } else if (event.getAllDay().equalsIgnoreCase("1")) {
            timeString.append("ALL DAY");
        }

        String timeFormat = timeString.toString().replace("AM", "am").replace("PM", "pm");
        textBody.append(event.getTitle() + " | Green Grocer Event").append("\n").append(timeFormat);

        Intent msgIntent;

        // From KitKat on, the message uses ACTION_SENDTO with an "sms:" address; older versions
        // use ACTION_VIEW with the message MIME type instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            msgIntent = new Intent(Intent.ACTION_SENDTO);
            msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
            msgIntent.setType("vnd.android-dir/mms-sms");
            msgIntent.setData(Uri.parse("sms:"));
        } else {
            msgIntent = new Intent(android.content.Intent.ACTION_VIEW);
            msgIntent.setType("vnd.android-dir/mms-sms");
        }

        msgIntent.putExtra("sms_body", textBody.toString());
        // When no installed app handles the intent, an error dialog is shown instead of starting
        // it, since starting it would throw ActivityNotFoundException.
        if (msgIntent.resolveActivity(mContext.getPackageManager()) != null) {
            mActivity.startActivityForResult(msgIntent, WFMStoreEventsFragment.STORE_EVENT_REQUEST_CODE);
        } else {
            WFMUtils.showSMSErrorDialog(mActivity.getSupportFragmentManager());
        }

    }

    /**
     * Holds the views of one row, found once at inflation and kept in the row's tag.
     */
    class ViewHolder {
        TextView title;
        TextView day;
        TextView monthDate;
        TextView description;
        TextView time;
        ImageView shareButton;
        TextView price;
        View gap;
    }

    /**
     * The share button of a row: opens the share menu for the row's event.
     */
    private class InfoClickListener implements View.OnClickListener {
        private final StoreEventsListAdapter mAdapter;
        private final int mPosition;

        InfoClickListener(StoreEventsListAdapter adapter, int position) {
            mAdapter = adapter;
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // The chosen event is stored on the adapter because the shared quick action menu's
            // listener has no position of its own.
            mAdapter.mSharedEvent = mAdapter.eventsList.get(mPosition);
            // Kept for the analytics of the share's result (request codes 1991 and 1992).
            WFMStoreEventsFragment.mStoreEventShareText = mAdapter.getSocialShareText(mAdapter.mSharedEvent);
            mAdapter.quickAction.show(v);
        }
    }

    /**
     * An entry of the share menu: email and text message have their own forms; the social
     * entries share the event's text through the system's chooser. Without the network the
     * listener's offline alert is shown instead.
     */
    private class MoreDetailsClickListener implements WFMQuickAction.OnActionItemClickListener {
        private final StoreEventsListAdapter mAdapter;

        MoreDetailsClickListener(StoreEventsListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public void onItemClick(WFMQuickAction source, int pos, int actionId) {
            source.dismiss();
            WFMEvent event = mAdapter.mSharedEvent;
            // No event has been chosen until a share button is tapped; in that case the menu is
            // dismissed and nothing else happens.
            if (event == null) {
                return;
            }
            // The network check comes first, so when offline every entry, email and text included,
            // only shows the listener's alert.
            if (!WFMUtils.isNetworkAvailable(mAdapter.mContext)) {
                mAdapter.mShareOfflineListener.showOfflineAlert();
            } else if (actionId == R.id.shareicon_email) {
                mAdapter.sendEmail(event);
            } else if (actionId == R.id.shareicon_mobile) {
                mAdapter.sendText(event);
            } else {
                // Any other entry uses the system share sheet with the same text stored for the
                // fragment, started under the regular request code.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, mAdapter.getSocialShareText(event));
                mAdapter.mActivity.startActivityForResult(Intent.createChooser(shareIntent, null),
                        WFMStoreEventsFragment.STORE_EVENT_REQUEST_CODE);
            }
        }
    }

    /**
     * On tablets, tapping an event's description opens it whole in a dialog that the user
     * closes.
     */
    private class CloseClickListener implements View.OnClickListener {
        private final StoreEventsListAdapter mAdapter;
        private final int mPosition;
        private final String mDescription;

        CloseClickListener(StoreEventsListAdapter adapter, int position, String description) {
            mAdapter = adapter;
            mPosition = position;
            mDescription = description;
        }

        @Override
        public void onClick(View v) {
            // The title is read from the list when the description is tapped, while the
            // description itself was captured when the row was bound.
            new AlertDialog.Builder(mAdapter.mActivity)
                    .setTitle(mAdapter.eventsList.get(mPosition).getTitle())
                    .setMessage(mDescription)
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    /**
     * Implemented by the adapter's creator to show the offline alert.
     */
    public interface WFMShareOfflineListener {

        public void showOfflineAlert();

    }
}
