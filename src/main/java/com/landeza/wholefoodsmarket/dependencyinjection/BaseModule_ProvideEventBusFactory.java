/*
 * Dagger factory returning the EventBus that BaseModule builds from the WFMApplication, which
 * get() reads from a provider on demand.
 */
package com.landeza.wholefoodsmarket.dependencyinjection;

import com.landeza.wholefoodsmarket.WFMApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class BaseModule_ProvideEventBusFactory implements Factory<EventBus> {
  private final BaseModule module;
  /**
   * Not read at construction, only when get() runs.
   */
  private final Provider<WFMApplication> applicationProvider;

  public BaseModule_ProvideEventBusFactory(BaseModule module, Provider<WFMApplication> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public EventBus get() {
    // Both the application lookup and the module call are repeated each time; nothing is cached.
    return provideEventBus(module, applicationProvider.get());
  }

  public static BaseModule_ProvideEventBusFactory create(BaseModule module, Provider<WFMApplication> applicationProvider) {
    return new BaseModule_ProvideEventBusFactory(module, applicationProvider);
  }

  /** Proxies {@link BaseModule#provideEventBus(WFMApplication)}. */
  public static EventBus provideEventBus(BaseModule module, WFMApplication application) {
    // A null bus from the module raises NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideEventBus(application));
  }
}
