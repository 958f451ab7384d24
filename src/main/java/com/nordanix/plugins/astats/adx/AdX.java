package com.nordanix.plugins.astats.adx;

import android.app.Activity;

import com.adx.AdXConnect;
import com.nordanix.plugins.astats.AStatsPlatformEnvironment;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Hands each launch to the AdX SDK: an install on the first launch, a plain launch after it.
 */
public class AdX
{
  private static final XLogger sLog = XLoggerFactory.getXLogger(AdX.class);

  public static void init(AStatsPlatformEnvironment platformEnvironment, boolean isFirstLaunch, boolean isDebug)
  {
    sLog.entry(isFirstLaunch, isDebug);

    AdXConnect.setDebug(isDebug);
    Activity activity = platformEnvironment.getCurrentActivity();
    if (isFirstLaunch)
      AdXConnect.reportInstall(activity);
    else {
      AdXConnect.reportLaunch(activity);
    }
  }
}
