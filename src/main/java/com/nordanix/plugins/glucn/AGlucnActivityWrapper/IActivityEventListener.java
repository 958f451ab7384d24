/*
 * Callbacks for each activity lifecycle step, posted to the activity's main looper through the
 * shared dispatcher.
 */
package com.nordanix.plugins.glucn.AGlucnActivityWrapper;

public interface IActivityEventListener
{
  public void OnCreate();

  public void OnStart();

  public void OnResume();

  public void OnPause();

  public void OnStop();

  public void OnRestart();

  public void OnDestroy();
}
