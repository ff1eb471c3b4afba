/*
 * Only fixes the event number; everything else is inherited from ActivityAliveBridge, which
 * receives the activity and 7.
 */
package com.zaldevel.snipe.bridge;

import android.app.Activity;

/**
 * The page asks to go back to the game: {"status":int} is published as event 7, on which the
 * window closes and reports the status. Answers {"code":0}, or -1 when the window is gone.
 */
public class ReturnToGameBridge<T extends Activity> extends ActivityAliveBridge<T> {

  public ReturnToGameBridge(T activity) {
    super(activity, 7);
  }
}
