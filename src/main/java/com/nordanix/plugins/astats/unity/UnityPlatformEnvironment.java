package com.nordanix.plugins.astats.unity;

import android.app.Activity;

import com.nordanix.plugins.astats.AStatsPlatformEnvironment;
import com.unity3d.player.UnityPlayer;

/**
 * The platform environment of a Unity game: the current activity is the Unity player's.
 */
public class UnityPlatformEnvironment implements AStatsPlatformEnvironment
{
  private static final UnityPlatformEnvironment sInstance = new UnityPlatformEnvironment();

  public static UnityPlatformEnvironment getInstance() {
    return sInstance;
  }

  public Activity getCurrentActivity() {
    return UnityPlayer.currentActivity;
  }
}
