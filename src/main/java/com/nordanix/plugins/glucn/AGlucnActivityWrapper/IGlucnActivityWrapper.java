package com.nordanix.plugins.glucn.AGlucnActivityWrapper;

import android.app.Activity;

/**
 * Gives the manager access to the Activity behind a wrapper.
 */
public abstract interface IGlucnActivityWrapper
{
  public abstract Activity GetActivity();
}
