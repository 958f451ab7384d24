package com.nordanix.plugins.astats;

import android.app.Activity;

/**
 * What the analytics wrappers need from the platform that hosts them.
 */
public interface AStatsPlatformEnvironment
{
  /**
   * The activity whose package, ids and permissions the wrappers report.
   */
  Activity getCurrentActivity();
}
