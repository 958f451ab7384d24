/*
 * Gives GlucnActivityManager access to the game activity it tracks.
 */
package com.nordanix.plugins.glucn.AGlucnActivityWrapper;

import android.app.Activity;

public interface IGlucnActivityWrapper
{
  public Activity GetActivity();
}
