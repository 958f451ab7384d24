package com.nordanix.plugins.astats.nanigans;

import android.app.Activity;

import com.nanigans.Nanigans;
import com.nordanix.plugins.astats.AStatsPlatformEnvironment;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Hands each launch to the Nanigans SDK: an install on the first launch, a plain launch after it.
 */
public class GluNanigans
{
  private static final XLogger sLog = XLoggerFactory.getXLogger(GluNanigans.class);

  public static void init(String uid, AStatsPlatformEnvironment platformEnvironment, boolean isFirstLaunch, boolean isDebug)
  {
    sLog.entry(uid, isFirstLaunch, isDebug);

    Nanigans.setDebug(isDebug);
    Activity activity = platformEnvironment.getCurrentActivity();
    if (isFirstLaunch)
      Nanigans.trackInstall(activity, uid);
    else {
      Nanigans.trackLaunch(activity, uid);
    }
  }
}
