/*
 * Supplies the app name, app version and OS name to the AppContext base class, reading the first
 * two through AndroidUtils from the capability manager's application context. It reports null,
 * zero or false for the device serial number, the device type and the debug server settings.
 */
package com.landeza.wholefoodsmarket.context;

import android.content.Context;

import com.amazon.mobile.mash.appcontext.AppContext;
import com.amazon.mobile.mash.appcontext.CapabilityManager;
import com.landeza.wholefoodsmarket.util.AndroidUtils;

public class WFMAppContext extends AppContext {

  public WFMAppContext(CapabilityManager capabilityManager) {
    super(capabilityManager);
  }

  @Override
  public String getAppName() {
    return AndroidUtils.getApplicationName(getCapabilityManager().getApplicationContext());
  }

  @Override
  public String getAppVersion() {
    return AndroidUtils.getApplicationVersion(getCapabilityManager().getApplicationContext());
  }

  @Override
  public String getAppRevisionNumber(Context context) {
    // Reports the application version, read from the supplied context rather than from the
    // capability manager's context.
    return AndroidUtils.getApplicationVersion(context);
  }

  @Override
  public String getOSName() {
    return "Android";
  }

  @Override
  public String getDeviceDmsSerialNumber() {
    return null;
  }

  @Override
  public String getDeviceDmsDeviceType() {
    return null;
  }

  @Override
  public int getDebugWeinreServerPort() {
    return 0;
  }

  @Override
  public String getDebugWeinreServerHost() {
    return null;
  }

  @Override
  public boolean getDebugWeinreServerSatus() {
    return false;
  }
}
