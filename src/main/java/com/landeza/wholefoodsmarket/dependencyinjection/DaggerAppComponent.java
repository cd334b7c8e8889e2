/*
 * Hand-wired Dagger component for the app. factory() returns a Factory whose create method builds
 * one AppComponentImpl around the given WFMApplication, using new BaseModule and ApiModule
 * instances. The constructor stores the module and the application, then initialize builds a graph
 * of providers in dependency order. The API clients and the managers are wrapped in DoubleCheck,
 * so each is made once per component and then shared. The inject methods push those shared
 * managers, or a module-made EventBus, into fragments, activities and the store initializer, and
 * the getters hand the same cached managers to other callers.
 */
package com.landeza.wholefoodsmarket.dependencyinjection;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.FeatureManager;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.WFMFragmentActivity;
import com.landeza.wholefoodsmarket.WFMFragmentActivity_MembersInjector;
import com.landeza.wholefoodsmarket.client.mas.s3.MasMobileS3Api;
import com.landeza.wholefoodsmarket.client.mas.s3.MasMobileS3Api_Factory;
import com.landeza.wholefoodsmarket.client.mas.s3.api.AndonCordApi;
import com.landeza.wholefoodsmarket.client.mas.s3.api.AppUpdateApi;
import com.landeza.wholefoodsmarket.client.mas.stores.MasStoresApi;
import com.landeza.wholefoodsmarket.client.mas.stores.MasStoresApi_Factory;
import com.landeza.wholefoodsmarket.client.mas.stores.api.StoresApi;
import com.landeza.wholefoodsmarket.initialize.StoreManagerInitializer;
import com.landeza.wholefoodsmarket.initialize.StoreManagerInitializer_MembersInjector;
import com.landeza.wholefoodsmarket.metrics.ClickstreamMetricsHelper;
import com.landeza.wholefoodsmarket.minerva.WfmMinervaManager;
import com.landeza.wholefoodsmarket.minerva.WfmMinervaManager_Factory;
import com.landeza.wholefoodsmarket.push.NotificationCenterFragment;
import com.landeza.wholefoodsmarket.push.NotificationCenterFragment_MembersInjector;
import com.landeza.wholefoodsmarket.push.PinpointManager;
import com.landeza.wholefoodsmarket.push.PinpointManager_Factory;
import com.landeza.wholefoodsmarket.smash.SMASHTabbedActivity;
import com.landeza.wholefoodsmarket.store.CustomerStoreManager;
import com.landeza.wholefoodsmarket.storelocator.StoreManager;
import com.landeza.wholefoodsmarket.storelocator.StoreManager_Factory;
import com.landeza.wholefoodsmarket.util.ForcedAppUpdateManager;
import com.landeza.wholefoodsmarket.util.ForcedAppUpdateManager_Factory;
import com.landeza.wholefoodsmarket.util.ForcedAppUpdateUtility;
import com.landeza.wholefoodsmarket.util.firsttimeux.FirstTimeUXManager;
import com.landeza.wholefoodsmarket.util.firsttimeux.FirstTimeUXManager_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DaggerAppComponent {
  // Private constructor, so the class is reached only through the static factory().
  private DaggerAppComponent() {
  }

  // Each call returns a new Factory, and each create call on it builds a separate component with
  // its own set of cached instances.
  public static AppComponent.Factory factory() {
    return new Factory();
  }

  private static final class Factory implements AppComponent.Factory {
    @Override
    public AppComponent create(WFMApplication application) {
      // A null application fails here at once, before any provider captures it.
      Preconditions.checkNotNull(application);
      // The modules are made here and not passed in, so callers cannot supply their own BaseModule
      // or ApiModule.
      return new AppComponentImpl(new BaseModule(), new ApiModule(), application);
    }
  }

  // Holds the provider fields that initialize fills; the getters and inject methods read them only
  // after construction has finished.
  private static final class AppComponentImpl implements AppComponent {
    private final AppComponentImpl appComponentImpl = this;

    /**
     * Kept after initialize because eventBus() calls this module directly on each injection
     * instead of going through a provider.
     */
    private final BaseModule baseModule;

    private Provider<AppUpdateApi> provideAppUpdateApiProvider;

    private Provider<AndonCordApi> provideAndonCordApiProvider;

    private Provider<MasMobileS3Api> masMobileS3ApiProvider;

    private final WFMApplication application;

    private Provider<WFMApplication> applicationProvider;

    private Provider<MetricsFactory> provideMetricsFactoryProvider;

    private Provider<ForcedAppUpdateUtility> provideForcedAppUpdateUtilityProvider;

    private Provider<ForcedAppUpdateManager> forcedAppUpdateManagerProvider;

    private Provider<StoresApi> provideStoresApiProvider;

    private Provider<MasStoresApi> masStoresApiProvider;

    private Provider<CustomerStoreManager> provideCustomerStoreManagerProvider;

    private Provider<StoreManager> storeManagerProvider;

    private Provider<FeatureManager> provideFeatureManagerProvider;

    private Provider<ClickstreamMetricsHelper> provideClickstreamMetricsHelperProvider;

    private Provider<FirstTimeUXManager> firstTimeUXManagerProvider;

    private Provider<PinpointManager> pinpointManagerProvider;

    private Provider<WfmMinervaManager> wfmMinervaManagerProvider;

    @SuppressWarnings("unchecked")
    private void initialize(final BaseModule baseModuleParam,
        final ApiModule apiModuleParam, final WFMApplication applicationParam) {
      // Order matters here: each factory captures the provider objects passed to it at this
      // moment. A provider must therefore be assigned before any line that uses it, or its
      // dependents would be handed a null provider.
      this.provideAppUpdateApiProvider = DoubleCheck.provider(ApiModule_ProvideAppUpdateApiFactory.create(apiModuleParam));
      this.provideAndonCordApiProvider = DoubleCheck.provider(ApiModule_ProvideAndonCordApiFactory.create(apiModuleParam));
      // MasMobileS3Api is built from the two cached API providers above and is cached itself.
      this.masMobileS3ApiProvider = DoubleCheck.provider(MasMobileS3Api_Factory.create(provideAppUpdateApiProvider, provideAndonCordApiProvider));
      // This reads the field and not applicationParam, which works because the constructor assigns
      // application before it calls initialize.
      this.applicationProvider = InstanceFactory.create(application);
      // This provider is not wrapped in DoubleCheck, so each get() asks BaseModule again. The same
      // holds for the forced-update utility, customer store manager, feature manager and
      // clickstream helper providers below.
      this.provideMetricsFactoryProvider = BaseModule_ProvideMetricsFactoryFactory.create(baseModuleParam, applicationProvider);
      this.provideForcedAppUpdateUtilityProvider = BaseModule_ProvideForcedAppUpdateUtilityFactory.create(baseModuleParam, applicationProvider);
      this.forcedAppUpdateManagerProvider = DoubleCheck.provider(ForcedAppUpdateManager_Factory.create(masMobileS3ApiProvider, provideForcedAppUpdateUtilityProvider, applicationProvider, provideMetricsFactoryProvider));
      this.provideStoresApiProvider = DoubleCheck.provider(ApiModule_ProvideStoresApiFactory.create(apiModuleParam));
      this.masStoresApiProvider = DoubleCheck.provider(MasStoresApi_Factory.create(provideStoresApiProvider));
      this.provideCustomerStoreManagerProvider = BaseModule_ProvideCustomerStoreManagerFactory.create(baseModuleParam, applicationProvider);
      // StoreManager is cached, so the one instance goes both to StoreManagerInitializer and to
      // getStoreManager callers.
      this.storeManagerProvider = DoubleCheck.provider(StoreManager_Factory.create(masStoresApiProvider, provideCustomerStoreManagerProvider, provideMetricsFactoryProvider));
      this.provideFeatureManagerProvider = BaseModule_ProvideFeatureManagerFactory.create(baseModuleParam, applicationProvider);
      this.provideClickstreamMetricsHelperProvider = BaseModule_ProvideClickstreamMetricsHelperFactory.create(baseModuleParam, applicationProvider);
      this.firstTimeUXManagerProvider = DoubleCheck.provider(FirstTimeUXManager_Factory.create(provideFeatureManagerProvider, provideMetricsFactoryProvider, provideClickstreamMetricsHelperProvider));
      this.pinpointManagerProvider = DoubleCheck.provider(PinpointManager_Factory.create(applicationProvider, provideMetricsFactoryProvider, provideClickstreamMetricsHelperProvider));
      // WfmMinervaManager depends only on the application.
      this.wfmMinervaManagerProvider = DoubleCheck.provider(WfmMinervaManager_Factory.create(applicationProvider));
    }

    private AppComponentImpl(BaseModule baseModuleParam,
        ApiModule apiModuleParam, WFMApplication applicationParam) {
      this.baseModule = baseModuleParam;
      // Fields are set before initialize runs, because initialize reads the application field.
      this.application = applicationParam;
      initialize(baseModuleParam, apiModuleParam, applicationParam);
    }

    @Override
    public void inject(NotificationCenterFragment notificationCenterFragment) {
      injectNotificationCenterFragment(notificationCenterFragment);
    }

    @Override
    public void inject(WFMFragmentActivity wfmFragmentActivity) {
      injectWFMFragmentActivity(wfmFragmentActivity);
    }

    @Override
    public void inject(StoreManagerInitializer storeManagerInitializer) {
      injectStoreManagerInitializer(storeManagerInitializer);
    }

    @Override
    public void inject(SMASHTabbedActivity smashTabbedActivity) {
      injectSMASHTabbedActivity(smashTabbedActivity);
    }

    @Override
    public FirstTimeUXManager getFirstTimeUXManager() {
      // Creates the FirstTimeUXManager on the first call and returns that same instance
      // afterwards; the other three getters work the same way.
      return firstTimeUXManagerProvider.get();
    }

    @Override
    public PinpointManager getPinpointManager() {
      return pinpointManagerProvider.get();
    }

    @Override
    public WfmMinervaManager getMinervaManager() {
      return wfmMinervaManagerProvider.get();
    }

    @Override
    public StoreManager getStoreManager() {
      return storeManagerProvider.get();
    }

    private EventBus eventBus() {
      // The component does not cache this value: each call runs the module's provideEventBus
      // again, so whether fragments share one bus depends on that method.
      return BaseModule_ProvideEventBusFactory.provideEventBus(baseModule, application);
    }

    private NotificationCenterFragment injectNotificationCenterFragment(
        NotificationCenterFragment instance) {
      // The event bus is the only member injected into this fragment.
      NotificationCenterFragment_MembersInjector.injectEventBus(instance, eventBus());
      return instance;
    }

    private WFMFragmentActivity injectWFMFragmentActivity(WFMFragmentActivity instance) {
      // Every activity injected here receives the same cached ForcedAppUpdateManager.
      WFMFragmentActivity_MembersInjector.injectForcedAppUpdateManager(instance, forcedAppUpdateManagerProvider.get());
      return instance;
    }

    private StoreManagerInitializer injectStoreManagerInitializer(
        StoreManagerInitializer instance) {
      // This is the same StoreManager instance that getStoreManager returns.
      StoreManagerInitializer_MembersInjector.injectStoreManager(instance, storeManagerProvider.get());
      return instance;
    }

    private SMASHTabbedActivity injectSMASHTabbedActivity(SMASHTabbedActivity instance) {
      // SMASHTabbedActivity goes through WFMFragmentActivity's members injector, so it gets only
      // the forced-update manager, the same instance the other activities receive.
      WFMFragmentActivity_MembersInjector.injectForcedAppUpdateManager(instance, forcedAppUpdateManagerProvider.get());
      return instance;
    }
  }
}
