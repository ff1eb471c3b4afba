/*
 * Base class for the SDK's dialog fragments: it builds a transparent, untitled dialog window,
 * inflates the layout that a subclass names through getLayoutId, and hands the inflated view to
 * initView. In onStart it sizes the window from the shorter side of the screen, using default
 * ratios that non-zero SDK parameters can replace. show and dismiss check whether the fragment
 * manager has saved its state and fall back to state-loss commits when it has. Subclasses call
 * onInflateFinishReport from initView to send log events the first time a layout pass runs while
 * the dialog is visible.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.obmenia.BeSdk;
import com.obmenia.SDKParams;
import com.obmenia.logreport.LogReporter2;
import com.obmenia.sdk.utils.RUtils;

import java.lang.reflect.Field;

import org.json.JSONObject;

public abstract class BaseDialogFragment extends DialogFragment {
  /**
   * Set in onAttach and used for resource lookups, toasts and screen metrics, so it is null until
   * the fragment is attached.
   */
  public Activity mContext;
  /**
   * Fractions of the screen's shorter side used for the window width and height; onStart may
   * replace them with values from SDKParams.
   */
  public float panelWidthRatio = 0.82F;
  public float panelHeightRatio = 0.88F;

  public abstract String getLayoutId();

  public abstract void initView(View view);

  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    this.mContext = activity;
  }

  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    // BaseDialog is built with the fragment's current theme.
    return new BaseDialog(getActivity(), getTheme());
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    if (getDialog() != null) {
      Window window = getDialog().getWindow();
      if (window != null) {
        // Window animations are applied only on Android 10 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          window.setWindowAnimations(RUtils.addRInfo(mContext,"style", "buer_sec_dialog_animations"));
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          // No-limits layout plus the short-edges cutout mode let the window extend into the
          // display cutout area.
          window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
          WindowManager.LayoutParams attrs = window.getAttributes();
          attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
          window.setAttributes(attrs);
        }
      }
      // Requested here, before the content view is inflated and set.
      getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    // The layout is looked up through RUtils by its name from getLayoutId; initView runs on the
    // new view before it is returned.
    View view = inflater.inflate(RUtils.addRInfo(mContext,"layout", getLayoutId()), container);
    initView(view);
    return view;
  }

  public void onActivityCreated(Bundle savedInstanceState) {
    // Without a dialog, showsDialog is turned off so the view is not placed into a dialog window.
    if (getDialog() == null) {
      setShowsDialog(false);
    }
    try {
      // Any exception from the framework call is printed and swallowed, so setup continues.
      super.onActivityCreated(savedInstanceState);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void onStart()
  {
    super.onStart();

    DisplayMetrics dm = new DisplayMetrics();
    mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);

    SDKParams sdkParams = BeSdk.getInstance().getSDKParams();
    if (sdkParams != null) {
      float widthRatio = sdkParams.getFloat("BUER_PANEL_WIDTH_RATIO");
      // A configured ratio of exactly 0 counts as unset and the current value is kept; any other
      // value replaces the field and stays for later calls.
      this.panelWidthRatio = (widthRatio == 0.0F ? this.panelWidthRatio : widthRatio);
      float heightRatio = sdkParams.getFloat("BUER_PANEL_HEIGHT_RATIO");
      this.panelHeightRatio = (heightRatio == 0.0F ? this.panelHeightRatio : heightRatio);
    }

    if ((getDialog() != null) && (getDialog().getWindow() != null)) {
      // Both sides come from the shorter screen side. For example, a 1080x2340 portrait screen
      // with ratios 0.82 and 0.88 gives 885x950, and the same screen in landscape gives the same
      // size.
      if (dm.widthPixels > dm.heightPixels)
        getDialog().getWindow().setLayout(
                (int)(dm.heightPixels * this.panelWidthRatio),
                (int)(dm.heightPixels * this.panelHeightRatio));
      else
        getDialog().getWindow().setLayout(
                (int)(dm.widthPixels * this.panelWidthRatio),
                (int)(dm.widthPixels * this.panelHeightRatio));
    }
  }

  public void show(FragmentManager manager, String tag)
  {
    // When state is already saved, a normal show would fail, so the fragment is added with a
    // commit that allows state loss.
    if (isStateSaved(manager))
      manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    else
      super.show(manager, tag);
  }

  public void dismiss()
  {
    if (isStateSaved(getFragmentManager()))
      super.dismissAllowingStateLoss();
    else
      super.dismiss();
  }

  /**
   * Reports true for a null manager. From Android 8.0 the public isStateSaved is used; on older
   * versions the private mStateSaved field is read by reflection, and the result stays true if
   * that read fails.
   */
  private boolean isStateSaved(FragmentManager manager){
    if (manager == null) {
      return true;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      return manager.isStateSaved();
    }
    boolean isStateSaved = true;
    try {
      Field field = manager.getClass().getDeclaredField("mStateSaved");
      field.setAccessible(true);
      isStateSaved = field.getBoolean(manager);
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    return isStateSaved;
  }

  protected void onInflateFinishReport(View view, String... eventIds) {
    view.getViewTreeObserver().addOnGlobalLayoutListener(new ReportLayoutListener(view, eventIds));
  }

  protected void onInflateFinishReport(View view, JSONObject params, String... eventIds) {
    view.getViewTreeObserver().addOnGlobalLayoutListener(new ReportLayoutListener(view, params, eventIds));
  }

  protected void onInflateFinishReport(View view, boolean reportOnce, JSONObject params, String... eventIds) {
    view.getViewTreeObserver().addOnGlobalLayoutListener(new ReportLayoutListener(view, reportOnce, params, eventIds));
  }

 /**
  * Sends its event ids once the dialog is visible during a layout pass; reportOnce chooses
  * LogReporter2.reportOnce over report, and params may be null.
  */
 private class ReportLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    View view;
    String[] eventIds;
    boolean reported;
    JSONObject params;
    boolean reportOnce = false;

    public ReportLayoutListener(View view, JSONObject params, String... eventIds) {
      this.view = view;
      this.eventIds = eventIds;
      this.params = params;
    }

    public ReportLayoutListener(View view, String... eventIds) {
      this.view = view;
      this.eventIds = eventIds;
    }

    public ReportLayoutListener(View view, boolean reportOnce, JSONObject params, String[] eventIds) {
      this.view = view;
      this.reportOnce = reportOnce;
      this.eventIds = eventIds;
      this.params = params;
    }

    @Override
    public void onGlobalLayout() {
      // Layout passes that run while the dialog is hidden are ignored, and the listener stays
      // registered for a later pass.
      if (!BaseDialogFragment.this.isVisible()) {
        // 弹框未显示，不上报
        return;
      }
      // From Android 4.1 the listener removes itself after reporting, so it reports once. Below
      // that, removal is not called and the reported flag stops repeats.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        for (String id : eventIds) {
          if (reportOnce) {
            LogReporter2.getInstance().reportOnce(id, params);
          } else {
            LogReporter2.getInstance().report(id, params);
          }
        }
        if (view != null) {
          view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
      } else {
        if (!reported) {
          for (String id : eventIds) {
            if (reportOnce) {
              LogReporter2.getInstance().reportOnce(id, params);
            } else {
              LogReporter2.getInstance().report(id, params);
            }
          }
        }
      }
      reported = true;
    }
  }

}
