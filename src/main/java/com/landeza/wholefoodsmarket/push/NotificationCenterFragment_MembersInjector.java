/*
 * Dagger members injector that fills the package-visible eventBus field of
 * NotificationCenterFragment. injectMembers takes one bus from the provider on each call and hands
 * it to the static injectEventBus.
 */
package com.landeza.wholefoodsmarket.push;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class NotificationCenterFragment_MembersInjector implements MembersInjector<NotificationCenterFragment> {
  private final Provider<EventBus> eventBusProvider;

  public NotificationCenterFragment_MembersInjector(Provider<EventBus> eventBusProvider) {
    this.eventBusProvider = eventBusProvider;
  }

  public static MembersInjector<NotificationCenterFragment> create(Provider<EventBus> eventBusProvider) {
    return new NotificationCenterFragment_MembersInjector(eventBusProvider);
  }

  @Override
  public void injectMembers(NotificationCenterFragment instance) {
    injectEventBus(instance, eventBusProvider.get());
  }

  public static void injectEventBus(NotificationCenterFragment instance, EventBus eventBus) {
    // This is a direct field write, so the fragment's field cannot be private.
    instance.eventBus = eventBus;
  }
}
