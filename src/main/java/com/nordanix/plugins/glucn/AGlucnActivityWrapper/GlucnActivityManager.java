/*
 * Keeps the current game activity wrapper and one shared dispatcher for activity lifecycle events.
 * SetGameActivity must run before dispatching does anything, because it gives the dispatcher a
 * Handler on the activity's main looper; until then dispatched actions are dropped.
 */
package com.nordanix.plugins.glucn.AGlucnActivityWrapper;

import android.app.Activity;
import android.os.Handler;

public class GlucnActivityManager
{
  private static IGlucnActivityWrapper wrapper = null;

  private static final ActionDispatcher<IActivityEventListener> dispatcher = new ActionDispatcher<IActivityEventListener>();

  public static Activity GetGameActiivty()
  {
    // Returns null until SetGameActivity has been called.
    return wrapper == null ? null : wrapper.GetActivity();
  }

  public static ActionDispatcher<IActivityEventListener> GetEventDispatcher()
  {
    return dispatcher;
  }

  public static void SetGameActivity(IGlucnActivityWrapper wrapper) {
    GlucnActivityManager.wrapper = wrapper;

    Handler handler = new Handler(wrapper.GetActivity().getMainLooper());
    dispatcher.SetActionHandler(handler);
  }

  public static void RegisterActivityEventListener(IActivityEventListener listener) {
    // Null listeners are ignored.
    if (listener != null)
      dispatcher.RegisterListener(listener);
  }

  public static void UnregisterActivityEventListener(IActivityEventListener listener) {
    if (listener != null)
      dispatcher.UnregisterListener(listener);
  }
}
