/*
 * Stands in for the ad contract by only logging calls. init sets a flag, and the load and show
 * calls add a second log line while that flag is still unset. destroy clears the shared
 * BeAdvCompat.isReady flag.
 */
package com.obmenia.sdk.feature.adv;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.obmenia.sdk.AdvContract;
import com.obmenia.sdk.BeAdvCompat;

public final class AdvDispatchService implements AdvContract {
  /**
   * Set only by init and never reset here. The load and show methods read it only to decide
   * whether to log the extra line.
   */
  private boolean initialized;

  @Override
  public void init(Application application) {
    this.initialized = true;
    Log.i(BeAdvCompat.class.getSimpleName(), "init");
  }

  @Override
  public void loadRewardVideoAdv(LoadRewardVideoAdvCallback callback) {
    Log.i(BeAdvCompat.class.getSimpleName(), "loadRewardVideoAdv");
    if (!this.initialized) {
      Log.i(BeAdvCompat.class.getSimpleName(), "BeAdvCompat is not initialized");
    }
  }

  @Override
  public void showRewardVideoAdv(Activity activity, RewardVideoAdvCallback callback) {
    Log.i(BeAdvCompat.class.getSimpleName(), "loadRewardVideoAdv");
    if (!this.initialized) {
      Log.i(BeAdvCompat.class.getSimpleName(), "BeAdvCompat is not initialized");
    }
  }

  @Override
  public void destroy() {
    Log.i(BeAdvCompat.class.getSimpleName(), "destroy");
    BeAdvCompat.isReady = false;
    Log.i(BeAdvCompat.class.getSimpleName(), "destroy");
  }
}
