package com.nordanix.plugins.glucn.AGlucnActivityWrapper;

/**
 * Mirrors the Activity lifecycle callbacks. The dispatcher calls these on the main thread.
 */
public abstract interface IActivityEventListener
{
  public abstract void OnCreate();

  public abstract void OnStart();

  public abstract void OnResume();

  public abstract void OnPause();

  public abstract void OnStop();

  public abstract void OnRestart();

  public abstract void OnDestroy();
}
