/*
 * Static entry points for Unity that pass the Unity platform environment singleton to each
 * analytics integration. initKontagent first turns a flat name/value string array into Properties.
 */
package com.nordanix.plugins.astats.unity;

import com.nordanix.plugins.astats.adx.AdX;
import com.nordanix.plugins.astats.kontagent.Kontagent;
import com.nordanix.plugins.astats.nanigans.GluNanigans;

import java.util.Properties;

public class UnityAStatsFactory
{
  public static Kontagent initKontagent(String[] properties, boolean rootedDevice, String mode, boolean debug)
  {
    return Kontagent.create(UnityPlatformEnvironment.getInstance(), toProperties(properties), rootedDevice, mode, debug);
  }

  public static void initNanigans(String uid, boolean isFirstLaunch, boolean isDebug) {
    GluNanigans.init(uid, UnityPlatformEnvironment.getInstance(), isFirstLaunch, isDebug);
  }

  public static void initAdX(boolean isFirstLaunch, boolean isDebug) {
    AdX.init(UnityPlatformEnvironment.getInstance(), isFirstLaunch, isDebug);
  }

  private static Properties toProperties(String[] pNameValue)
  {
    Properties ret = new Properties();

    // A trailing odd element is dropped: with 5 entries count is 4, so only pairs 0-1 and 2-3 are
    // set.
    int count = pNameValue.length - pNameValue.length % 2;
    for (int i = 0; i < count; i += 2) {
      ret.setProperty(pNameValue[i], pNameValue[i + 1]);
    }
    return ret;
  }
}
