/*
 * Screen listing push-notification topics: it asks for the current subscriptions over the EventBus
 * and fills a list from the reply. The bus is injected in onAttach, and onCreateView looks up the
 * list and the host activity's spinner. onStart registers for replies before posting the request,
 * and onStop unregisters, so replies that arrive while stopped are not seen. Every handler runs on
 * the main thread, shows or hides the shared spinner, and on failure asks the AccountActivity to
 * show its error view.
 */
package com.landeza.wholefoodsmarket.push;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.landeza.wholefoodsmarket.Events;
import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.WFMNativeFragment;
import com.landeza.wholefoodsmarket.tabs.AccountActivity;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationCenterFragment extends WFMNativeFragment {

    private WFMApplication application;
    private ListView topicListView;
    private AccountActivity accountActivity;
    private ProgressBar spinner;

    @Inject
    EventBus eventBus;

    public NotificationCenterFragment() {
        // Takes the global application, which onAttach uses for injection and the success handler
        // uses as the adapter's context.
        setApplication(WFMApplication.wfmInstance);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fills eventBus; this has to happen before onStart, which registers and posts with it.
        application.appComponent.inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications_center, container, false);
        topicListView = (ListView) view.findViewById(R.id.push_topic_list);

        FragmentActivity activity = getActivity();
        // Spinner and error view belong to the host. In any other activity both stay null, and the
        // success handler then never fills the list.
        if (activity instanceof AccountActivity) {
            accountActivity = (AccountActivity) activity;
            spinner = accountActivity.findViewById(R.id.spinner);
            spinner.setVisibility(View.VISIBLE);
        }

        // Headers
        Typeface circular_std_bold = ResourcesCompat.getFont(getContext(), R.font.circular_std_bold);
        Typeface circular_std_book = ResourcesCompat.getFont(getContext(), R.font.circular_std_book);
        TextView pageTitle = (TextView)  view.findViewById(R.id.page_title);
        TextView pageDescription = (TextView) view.findViewById(R.id.page_description);
        pageTitle.setTypeface(circular_std_bold);
        pageDescription.setTypeface(circular_std_book);

        // Back Button
        ImageButton backButton = view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands back navigation to the host activity, so leaving follows that activity's
                // back handling.
                getActivity().onBackPressed();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering before posting makes sure this fragment is already a subscriber when the
        // success or failure reply is posted.
        eventBus.register(this);
        eventBus.post(new Events.GetPushSubscriptionEvent());
    }

    @Override
    public void onStop() {
        eventBus.unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onGetPushSubscriptionSuccessEvent(Events.GetPushSubscriptionSuccessEvent event) {
        // Returns early when onCreateView has not run or no AccountActivity spinner was found.
        if(topicListView == null || spinner == null) {
            return;
        }
        PushTopicListAdapter adapter = new PushTopicListAdapter(application, R.layout.element_push_topic_list_item, event.topics);
        topicListView.setAdapter(adapter);
        spinner.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onGetPushSubscriptionFailureEvent(Events.GetPushSubscriptionFailureEvent event) {
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
        if (accountActivity != null) {
            accountActivity.showErrorView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onUpdatePushSubscriptionEvent(Events.UpdatePushSubscriptionEvent event) {
        if (spinner != null) {
            // An update is in progress, so the spinner stays visible until its success or failure
            // event hides it.
            spinner.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onUpdatePushSubscriptionSuccessEvent(Events.UpdatePushSubscriptionSuccessEvent event) {
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onUpdatePushSubscriptionFailureEvent(Events.UpdatePushSubscriptionFailureEvent event) {
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
        if (accountActivity != null) {
            accountActivity.showErrorView();
        }
    }

    /**
     * These accessors let callers read or replace the activity, spinner and application that the
     * handlers above use.
     */
    public AccountActivity getAccountActivity() {
        return accountActivity;
    }

    public ProgressBar getSpinner() {
        return spinner;
    }

    public void setApplication(WFMApplication wfmApplication) {
        this.application = wfmApplication;
    }

    public void setAccountActivity(AccountActivity accountActivity) {
        this.accountActivity = accountActivity;
    }

    public void setSpinner(ProgressBar spinner) {
        this.spinner = spinner;
    }
}
