/*
 * Binds a list of Topic objects to list rows, each showing a title, a subtitle and a switch, and
 * turns each switch flip into a subscription update. getView reuses a row or inflates a new one,
 * fills it from the topic at that position, and then sets a fresh switch listener. That listener
 * changes the topic in place and posts an update event on the application's event bus, so the list
 * and whatever handles the event stay in step.
 */
package com.landeza.wholefoodsmarket.push;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.landeza.wholefoodsmarket.Events;
import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.client.mas.push.Topic;

import java.util.List;

/**
 * One row per push topic, with a switch showing whether the customer is subscribed. Switching it
 * posts an {@link Events.UpdatePushSubscriptionEvent}.
 */
public class PushTopicListAdapter extends ArrayAdapter<Topic> {

    /**
     * The layout id given to the constructor, kept because getView inflates it itself instead of
     * leaving that to the superclass.
     */
    private final int resource;

    public PushTopicListAdapter(Context context, int resource, List<Topic> topics) {
        super(context, resource, topics);
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Rows take the screen's theme from the list; the adapter's own context is the application.
        View view = convertView != null
                ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
        final Topic topic = getItem(position);

        ((TextView) view.findViewById(R.id.push_topic_title)).setText(topic.getTitle());
        ((TextView) view.findViewById(R.id.push_topic_subtitle)).setText(topic.getSubtitle());

        CompoundButton topicSwitch = view.findViewById(R.id.push_topic_switch);
        // The listener of a reused row is removed first, so setting the state posts nothing.
        topicSwitch.setOnCheckedChangeListener(null);
        // A null subscribed flag shows as off, because only Boolean.TRUE counts as subscribed.
        topicSwitch.setChecked(Boolean.TRUE.equals(topic.getSubscribed()));
        topicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The topic is updated in place because the switch is set from this flag each time
                // the row is rebound, so a flip still shows after the row scrolls away and back.
                topic.setSubscribed(isChecked);
                WFMApplication.fromContext(getContext()).getEventBus()
                        .post(new Events.UpdatePushSubscriptionEvent(topic.getName(), isChecked));
            }
        });
        return view;
    }
}
