/*
 * Launcher activity that registers itself as the game activity and forwards each lifecycle
 * callback to the shared dispatcher's listeners after the superclass call has run. Each forward is
 * posted to a Handler on the main looper. Listeners therefore run after the lifecycle callback has
 * returned, not inside it.
 */
package com.nordanix.plugins.glucn.AGlucnLauncher;

import android.app.Activity;
import android.os.Bundle;

import com.nordanix.plugins.AUnityInstaller.UnityLauncherActivity;
import com.nordanix.plugins.glucn.AGlucnActivityWrapper.ActionDispatcher;
import com.nordanix.plugins.glucn.AGlucnActivityWrapper.GlucnActivityManager;
import com.nordanix.plugins.glucn.AGlucnActivityWrapper.IActivityEventListener;
import com.nordanix.plugins.glucn.AGlucnActivityWrapper.IGlucnActivityWrapper;

public class GlucnWrapperActivity extends UnityLauncherActivity
  implements IGlucnActivityWrapper
{
  /**
   * The same static dispatcher serves every instance, so registered listeners carry over between
   * activity instances until onDestroy clears them.
   */
  private final ActionDispatcher<IActivityEventListener> dispatcher = GlucnActivityManager.GetEventDispatcher();

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // This must come before the first dispatch because it installs the Handler; without it the
    // OnCreate action would be dropped.
    GlucnActivityManager.SetGameActivity(this);

    this.dispatcher.DispatchAction(new ActionDispatcher.Action<IActivityEventListener>() {
      public void Do(IActivityEventListener listener) { listener.OnCreate(); }

    });
  }

  protected void onStart()
  {
    super.onStart();
    this.dispatcher.DispatchAction(new ActionDispatcher.Action<IActivityEventListener>() {
      public void Do(IActivityEventListener listener) {
        listener.OnStart();
      }
    });
  }

  public void onResume()
  {
    super.onResume();
    this.dispatcher.DispatchAction(new ActionDispatcher.Action<IActivityEventListener>() {
      public void Do(IActivityEventListener listener) {
        listener.OnResume();
      }
    });
  }

  public void onPause()
  {
    super.onPause();
    this.dispatcher.DispatchAction(new ActionDispatcher.Action<IActivityEventListener>() {
      public void Do(IActivityEventListener listener) {
        listener.OnPause();
      }
    });
  }

  protected void onStop()
  {
    super.onStop();
    this.dispatcher.DispatchAction(new ActionDispatcher.Action<IActivityEventListener>() {
      public void Do(IActivityEventListener listener) {
        listener.OnStop();
      }
    });
  }

  protected void onRestart()
  {
    super.onRestart();
    this.dispatcher.DispatchAction(new ActionDispatcher.Action<IActivityEventListener>() {
      public void Do(IActivityEventListener listener) {
        listener.OnRestart();
      }
    });
  }

  protected void onDestroy()
  {
    super.onDestroy();
    this.dispatcher.DispatchAction(new ActionDispatcher.Action<IActivityEventListener>() {
      public void Do(IActivityEventListener listener) {
        listener.OnDestroy();
      }
    });
    // The dispatcher copies the listener list when it posts, so listeners registered now still get
    // OnDestroy. Any listener wanted later must register again.
    this.dispatcher.UnregisterAllListeners();
  }

  /**
   * Returns this activity, which is what GlucnActivityManager.GetGameActiivty hands out.
   */
  public Activity GetActivity()
  {
    return this;
  }
}
