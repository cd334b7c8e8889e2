/*
 * Registers the app's three notification channels with Android and mirrors into DataStore whether
 * the user has each one enabled. getActivatedChannels builds a fresh list of ChannelItem records
 * on every call; each record pairs a channel id with its string resources, a DataStore key and a
 * clickstream page id. createChannels registers every listed channel. checkAllChannels reads each
 * channel's importance back from the system, then stores and logs any change. Channels should be
 * created before they are checked, otherwise reading a channel fails and the check skips it.
 */
package com.landeza.wholefoodsmarket.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.google.common.base.Optional;
import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.metrics.ClickstreamMetricsHelper;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;
import com.landeza.wholefoodsmarket.util.DataStore;

import java.util.ArrayList;
import java.util.List;

public class PushChannelManager {
  public static final String CHANNEL_P0_ID = "PushCategoryp0";
  public static final String CHANNEL_PURCHASE_ID = "PushCategoryPurchase";
  public static final String CHANNEL_GENERAL_ID = "PushCategoryGeneral";

  /**
   * Holder tying one system channel id to its display strings, the preference key that remembers
   * its enabled state, and the page id used when a change is logged.
   */
  class ChannelItem {
    String id;
    int nameResourceKey;
    int descriptionResourceKey;
    String dataStoreKey;
    String clickStreamPageId;

    public ChannelItem(String id, int nameResourceKey, int descriptionResourceKey, String dataStoreKey, String clickStreamPageId) {
      this.id = id;
      this.nameResourceKey = nameResourceKey;
      this.descriptionResourceKey = descriptionResourceKey;
      this.dataStoreKey = dataStoreKey;
      this.clickStreamPageId = clickStreamPageId;
    }
  }

  // Reference to the main application
  private WFMApplication application;

  public PushChannelManager(final WFMApplication application) {
    this.application = application;
  }

  public void createChannels() {
    List<ChannelItem> channels = getActivatedChannels();

    for (ChannelItem channel : channels) {
      createChannel(channel);
    }
  }

  public void checkAllChannels() {
    List<ChannelItem> channels = getActivatedChannels();

    for (ChannelItem channel : channels) {
      checkChannelSettings(channel);
    }
  }

  /**
   * List order sets the order in which channels are created and checked; a new channel needs an
   * entry here with its own id and DataStore key.
   */
  protected List<ChannelItem> getActivatedChannels() {
    List<ChannelItem> channels = new ArrayList<>();
    channels.add(new ChannelItem(
        CHANNEL_P0_ID,
        R.string.notification_channel_p0_name,
        R.string.notification_channel_p0_description,
        "isPushChannelEnabled",
        "EnableWFMPushChannel"
    ));
    channels.add(new ChannelItem(
        CHANNEL_PURCHASE_ID,
        R.string.notification_channel_purchase_name,
        R.string.notification_channel_purchase_description,
        "isPushChannelPurchaseEnabled",
        "EnableWFMPushChannelPurchase"
    ));
    channels.add(new ChannelItem(
        CHANNEL_GENERAL_ID,
        R.string.notification_channel_general_name,
        R.string.notification_channel_general_description,
        "isPushChannelGeneralEnabled",
        "EnableWFMPushChannelGeneral"
    ));
    return channels;
  }

  protected void createChannel(ChannelItem item) {
    // Register the channel with the system; you can't change the importance
    // or other notification behaviors after this.
    NotificationManager notificationManager = application.getSystemService(NotificationManager.class);

    // Get the user visible name of the channel.
    CharSequence name = application.getResources().getString(item.nameResourceKey);
    String description = application.getResources().getString(item.descriptionResourceKey);

    // Every channel gets default importance. Calling this again with an existing id keeps the
    // user's settings and only refreshes the name and description.
    NotificationChannel notificationChannel = new NotificationChannel(
        item.id,
        name,
        NotificationManager.IMPORTANCE_DEFAULT
    );
    notificationChannel.setDescription(description);
    notificationManager.createNotificationChannel(notificationChannel);
  }

  protected Optional<Boolean> isChannelEnabled(final String channelId) {
    try {
      NotificationManager notificationManager = application.getSystemService(NotificationManager.class);
      NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);

      int importance = notificationChannel.getImportance();
      // Only IMPORTANCE_NONE, which a user sets by switching the channel off, counts as disabled;
      // any other importance counts as enabled.
      if(importance == NotificationManager.IMPORTANCE_NONE) {
        return Optional.of(false);
      }
      return Optional.of(true);
    } catch(Exception e) {
      MetricsHelper.recordCounter(application.getMetricsFactory(), "PushGetNotificationChannelSettings", "Exception", 1.0);
      return Optional.absent();
    }
  }

  protected void checkChannelSettings(ChannelItem channel) {
    Optional<Boolean> isEnabledResult = isChannelEnabled(channel.id);
    if(!isEnabledResult.isPresent()) {
      return;
    }

    Boolean isEnabled = isEnabledResult.get();
    if(isEnabled != null) {
      // Writes and logs only on the first reading or when the stored value differs. For example, a
      // stored true with the channel now at IMPORTANCE_NONE writes false and logs "false" once;
      // later checks stay silent until the setting changes again.
      if(!DataStore.containsPreference(channel.dataStoreKey) || DataStore.getBoolean(channel.dataStoreKey) != isEnabled) {
        DataStore.putBoolean(channel.dataStoreKey, isEnabled);
        ClickstreamMetricsHelper clickstreamMetricsHelper = application.getClickstreamMetricsHelper();
        clickstreamMetricsHelper.logAppEvent("OSSettings", channel.clickStreamPageId, Boolean.toString(isEnabled), false);
      }
    }
  }
}
