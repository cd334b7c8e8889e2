/*
 * Dagger members injector that sets WFMFragmentActivity's forcedAppUpdateManager field. Each
 * injectMembers call takes one instance from the provider and hands it to the static helper, which
 * assigns the field directly. The field therefore has to stay non-private and visible from this
 * package.
 */
package com.landeza.wholefoodsmarket;

import com.landeza.wholefoodsmarket.util.ForcedAppUpdateManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WFMFragmentActivity_MembersInjector implements MembersInjector<WFMFragmentActivity> {
  private final Provider<ForcedAppUpdateManager> forcedAppUpdateManagerProvider;

  public WFMFragmentActivity_MembersInjector(Provider<ForcedAppUpdateManager> forcedAppUpdateManagerProvider) {
    this.forcedAppUpdateManagerProvider = forcedAppUpdateManagerProvider;
  }

  public static MembersInjector<WFMFragmentActivity> create(Provider<ForcedAppUpdateManager> forcedAppUpdateManagerProvider) {
    return new WFMFragmentActivity_MembersInjector(forcedAppUpdateManagerProvider);
  }

  @Override
  public void injectMembers(WFMFragmentActivity instance) {
    // Each call asks the provider again, so whether instances are shared depends on how the
    // provider is scoped.
    injectForcedAppUpdateManager(instance, forcedAppUpdateManagerProvider.get());
  }

  public static void injectForcedAppUpdateManager(WFMFragmentActivity instance,
      ForcedAppUpdateManager forcedAppUpdateManager) {
    instance.forcedAppUpdateManager = forcedAppUpdateManager;
  }
}
