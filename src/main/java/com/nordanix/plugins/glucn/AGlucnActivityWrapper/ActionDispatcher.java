package com.nordanix.plugins.glucn.AGlucnActivityWrapper;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Runs actions for every registered listener on the thread of the set handler.
 */
public class ActionDispatcher<TActionListener>
{
  private Handler handler;
  /**
   * Guarded by its own monitor. A listener is never added twice.
   */
  private final ArrayList<TActionListener> listeners = new ArrayList<TActionListener>();

  public void SetActionHandler(Handler handler) {
    this.handler = handler;
  }
  public void RegisterListener(TActionListener listener) {
    synchronized (this.listeners) {
      if (!this.listeners.contains(listener))
        this.listeners.add(listener);
    }
  }
  public void UnregisterListener(TActionListener listener) {
    synchronized (this.listeners) {
      if (this.listeners.contains(listener))
        this.listeners.remove(listener);
    }
  }
  public void UnregisterAllListeners() {
    synchronized (this.listeners) {
      this.listeners.clear();
    }
  }

  public void DispatchAction(final Action<TActionListener> act)
  {
    // The action is silently dropped when there is no action, no handler yet, or no listener. The
    // listeners are taken when the runnable is posted, so that those dropped right after (as on
    // destroy) still get it.
    if (act != null && this.handler != null && this.listeners.size() > 0) {
      final ArrayList<TActionListener> targets;
      synchronized (this.listeners) {
        targets = new ArrayList<TActionListener>(this.listeners);
      }
      this.handler.post(new Runnable()
      {
        public void run() {
          for (TActionListener listener : targets)
            act.Do(listener);
        }
      });
    }
  }

  public static interface Action<T>
  {
    public void Do(T target);
  }
}
