/*
 * Wraps a HashMapParcelable of window settings and gives each key its own getter; nothing is
 * cached, so every call reads the map again. Short keys such as "1" to "8" and "b" feed getUrl,
 * getRequestMethod and the other unprefixed getters, while the dotted keys hold styling.
 * fillParams copies the effective error-layout and progress-bar values into another map, so
 * whoever reads that map gets them without needing defaults of its own.
 */
package com.zaldevel.snipe.style;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.galsavan.android.common.HashMapParcelable;

/**
 * Typed getters over a string config map. Getters taking a default return it when the key's value
 * is missing or empty; non-empty numeric values go through ValueParser with that same default.
 */
public class WindowConfig {

  /**
   * Must not be null, since every getter calls get on it directly.
   */
  private HashMapParcelable config;

  public WindowConfig(HashMapParcelable config) {
    this.config = config;
  }

  public float getCenterX(float defaultValue) {
    String value = config.get("w.caption.background.centerX");
    // A non-empty value is parsed as a float; an empty or absent one returns defaultValue
    // untouched.
    return !TextUtils.isEmpty(value) ? ValueParser.toFloat(value, defaultValue) : defaultValue;
  }

  /**
   * Only the eight exact multiples of 45 from 0 to 315 are recognized. Any other angle, such as
   * 30, 360 or -45, falls back to LEFT_RIGHT, the same as 0. Example: "135" gives BR_TL.
   */
  public GradientDrawable.Orientation getBackgroundOrientation(int defaultValue) {
    String value = config.get("w.caption.background.angle");
    // The default is an angle, not an orientation: an absent key with defaultValue 90 gives
    // BOTTOM_TOP, and "abc" or "45.0" also fail int parsing and fall back to 90.
    int angle = !TextUtils.isEmpty(value) ? ValueParser.toInt(value, defaultValue) : defaultValue;
    GradientDrawable.Orientation orientation = GradientDrawable.Orientation.LEFT_RIGHT;
    if (angle == 0) {
      orientation = GradientDrawable.Orientation.LEFT_RIGHT;
    } else if (angle == 45) {
      orientation = GradientDrawable.Orientation.BL_TR;
    } else if (angle == 90) {
      orientation = GradientDrawable.Orientation.BOTTOM_TOP;
    } else if (angle == 135) {
      orientation = GradientDrawable.Orientation.BR_TL;
    } else if (angle == 180) {
      orientation = GradientDrawable.Orientation.RIGHT_LEFT;
    } else if (angle == 225) {
      orientation = GradientDrawable.Orientation.TR_BL;
    } else if (angle == 270) {
      orientation = GradientDrawable.Orientation.TOP_BOTTOM;
    } else if (angle == 315) {
      orientation = GradientDrawable.Orientation.TL_BR;
    }
    return orientation;
  }

  /**
   * Returns the raw value with no default; callers handle absent or empty values.
   */
  public String getRequestMethod() {
    return config.get("3");
  }

  /**
   * Color strings are returned as stored, not parsed or validated here.
   */
  public String getCenterColor(String defaultValue) {
    String value = config.get("w.caption.background.centerColor");
    // Both "" and null give defaultValue, while " " is not empty and is returned as it is.
    return !TextUtils.isEmpty(value) ? value : defaultValue;
  }

  /**
   * Writes the effective value of each key back under the same key, so these keys must match the
   * getters' keys. Fallbacks: transparent "#00000000" for colors, 0 for tips text size, 12 for
   * progress bar height, -1 for its width.
   */
  public void fillParams(HashMapParcelable defaults) {
    // Each getter is called with its fallback, so a configured value wins and the fallback fills
    // the gaps; for example, a progress height of "8" is appended as 8, and an absent one as 12.
    defaults.append("w.content.errorLayout.tips.textSize", getTipsTextSize(0));
    defaults.append("w.content.errorLayout.tips.textStateNormalColor", getTipsStateNormalColor("#00000000"));
    defaults.append("w.content.errorLayout.reload.backgroundStateNormalColor", getReloadBackgroundStateNormalColor("#00000000"));
    defaults.append("w.content.errorLayout.reload.backgroundStatePressedColor", getReloadBackgroundStatePressedColor("#00000000"));
    defaults.append("w.content.errorLayout.reload.drawableStateNormalColor", getReloadDrawableStateNormalColor("#00000000"));
    defaults.append("w.content.errorLayout.reload.drawableStatePressedColor", getReloadDrawableStatePressedColor("#00000000"));
    defaults.append("w.content.errorLayout.reload.textStateNormalColor", getReloadTextStateNormalColor("#00000000"));
    defaults.append("w.content.errorLayout.reload.textStatePressedColor", getReloadTextStatePressedColor("#00000000"));
    defaults.append("w.content.progressBar.color", getProgressBarColor("#00000000"));
    defaults.append("w.content.progressBar.height", getProgressBarHeight(12));
    defaults.append("w.content.progressBar.width", getProgressBarWidth(-1));
  }

  public int getTipsTextSize(int defaultValue) {
    String value = config.get("w.content.errorLayout.tips.textSize");
    // "14" gives 14, " 14 " also gives 14 after trimming, and "14sp" fails to parse and returns
    // defaultValue.
    return !TextUtils.isEmpty(value) ? ValueParser.toInt(value, defaultValue) : defaultValue;
  }

  /**
   * Body of a POST window; "" when none is set.
   */
  public String getPostData() {
    String value = config.get("2");
    // Unlike the colour getters, this checks only for null, because a stored empty value is
    // already the wanted result.
    return value != null ? value : "";
  }

  public String getEndColor(String defaultValue) {
    String value = config.get("w.caption.background.endColor");
    return !TextUtils.isEmpty(value) ? value : defaultValue;
  }

  /**
   * No emptiness check here: the value goes to ValueParser as is, with 0 as its fallback. The same
   * holds for the height, orientation and "7" getters.
   */
  public int getWidth() {
    String value = config.get("w.window.width");
    // An absent key gives 0 and "720" gives 720; an unparsable value also gives 0, so callers
    // cannot tell a missing value from a zero.
    return ValueParser.toInt(value, 0);
  }

  public int getTitleTextSize(int defaultValue) {
    String value = config.get("w.caption.title.textSize");
    return !TextUtils.isEmpty(value) ? ValueParser.toInt(value, defaultValue) : defaultValue;
  }

  public String getStartColor(String defaultValue) {
    // The start, center and end colours are read separately, so any one of them can be configured
    // while the others take their callers' defaults.
    String value = config.get("w.caption.background.startColor");
    return !TextUtils.isEmpty(value) ? value : defaultValue;
  }

  public int getHeight() {
    String value = config.get("w.window.height");
    return ValueParser.toInt(value, 0);
  }

  public int getOptionalBackTopMargin(int defaultValue) {
    // Negative margins such as "-4" parse normally and are returned as -4.
    String value = config.get("w.content.optionalBack.topMargin");
    return !TextUtils.isEmpty(value) ? ValueParser.toInt(value, defaultValue) : defaultValue;
  }

  public String getBackStateNormalColor(String defaultValue) {
    // The back and close caption colours, normal and pressed, follow the same empty-to-default
    // rule as the other colour getters.
    String value = config.get("w.caption.back.stateNormalColor");
    return !TextUtils.isEmpty(value) ? value : defaultValue;
  }

  public int getWindowOrientation() {
    String value = config.get("w.window.orientation");
    return ValueParser.toInt(value, 0);
  }

  public int getOptionalCloseTopMargin(int defaultValue) {
    String value = config.get("w.content.optionalClose.topMargin");
    return !TextUtils.isEmpty(value) ? ValueParser.toInt(value, defaultValue) : defaultValue;
  }

  public String getBackStatePressedColor(String defaultValue) {
    String value = config.get("w.caption.back.statePressedColor");
    return !TextUtils.isEmpty(value) ? value : defaultValue;
  }

  public int getContentType() {
    String value = config.get("7");
    return ValueParser.toInt(value, 0);
  }

  public int getProgressBarHeight(int defaultValue) {
    String value = config.get("w.content.progressBar.height");
    return !TextUtils.isEmpty(value) ? ValueParser.toInt(value, defaultValue) : defaultValue;
  }

  public String getTipsStateNormalColor(String defaultValue) {
    String value = config.get("w.content.errorLayout.tips.textStateNormalColor");
    return !TextUtils.isEmpty(value) ? value : defaultValue;
  }

  public int getProgressBarWidth(int defaultValue) {
    String value = config.get("w.content.progressBar.width");
    return !TextUtils.isEmpty(value) ? ValueParser.toInt(value, defaultValue) : defaultValue;
  }

  public String getTitle() {
    // Returned raw, so this is null when the key is absent.
    return config.get("4");
  }

  public String getTitleStateNormalColor(String defaultValue) {
    String value = config.get("w.caption.title.textStateNormalColor");
    return !TextUtils.isEmpty(value) ? value : defaultValue;
  }

  public String getCloseStateNormalColor(String defaultValue) {
    String value = config.get("w.caption.close.stateNormalColor");
    return !TextUtils.isEmpty(value) ? value : defaultValue;
  }

  /**
   * No emptiness check or default; the result rests wholly on ValueParser.toBoolean.
   */
  public boolean isTitleBarVisible() {
    String value = config.get("8");
    // For example, "TRUE" and " 1 " give true, while "yes", "0" or a missing key give false.
    return ValueParser.toBoolean(value);
  }

  public String getCloseStatePressedColor(String defaultValue) {
    String value = config.get("w.caption.close.statePressedColor");
    return !TextUtils.isEmpty(value) ? value : defaultValue;
  }

  public boolean isProgressBarEnabled() {
    String value = config.get("b");
    // Follows the same rule as isTitleBarVisible: "1" or "true" in any case enable it, and
    // anything else, an absent key included, gives false.
    return ValueParser.toBoolean(value);
  }

  /**
   * Unlike the optionalBack colors, the optionalClose colors take no default and return the raw
   * value.
   */
  public String getOptionalCloseStateNormalColor() {
    // Null when the key is absent and "" when it is stored empty, so callers must handle both.
    return config.get("w.content.optionalClose.stateNormalColor");
  }

  public String getOptionalBackStateNormalColor(String defaultValue) {
    String value = config.get("w.content.optionalBack.stateNormalColor");
    return !TextUtils.isEmpty(value) ? value : defaultValue;
  }

  public String getOptionalCloseStatePressedColor() {
    return config.get("w.content.optionalClose.statePressedColor");
  }

  public String getOptionalBackStatePressedColor(String defaultValue) {
    String value = config.get("w.content.optionalBack.statePressedColor");
    return !TextUtils.isEmpty(value) ? value : defaultValue;
  }

  public String getUrl() {
    // Returned raw with no default; a config without "1" yields null.
    return config.get("1");
  }

  /**
   * The six reload getters differ only in their key, and fillParams calls each one with the
   * transparent fallback.
   */
  public String getReloadBackgroundStateNormalColor(String defaultValue) {
    String value = config.get("w.content.errorLayout.reload.backgroundStateNormalColor");
    return !TextUtils.isEmpty(value) ? value : defaultValue;
  }

  public String getReloadBackgroundStatePressedColor(String defaultValue) {
    String value = config.get("w.content.errorLayout.reload.backgroundStatePressedColor");
    return !TextUtils.isEmpty(value) ? value : defaultValue;
  }

  public String getReloadDrawableStateNormalColor(String defaultValue) {
    String value = config.get("w.content.errorLayout.reload.drawableStateNormalColor");
    return !TextUtils.isEmpty(value) ? value : defaultValue;
  }

  public String getReloadDrawableStatePressedColor(String defaultValue) {
    String value = config.get("w.content.errorLayout.reload.drawableStatePressedColor");
    return !TextUtils.isEmpty(value) ? value : defaultValue;
  }

  public String getReloadTextStateNormalColor(String defaultValue) {
    String value = config.get("w.content.errorLayout.reload.textStateNormalColor");
    return !TextUtils.isEmpty(value) ? value : defaultValue;
  }

  public String getReloadTextStatePressedColor(String defaultValue) {
    String value = config.get("w.content.errorLayout.reload.textStatePressedColor");
    return !TextUtils.isEmpty(value) ? value : defaultValue;
  }

  public String getProgressBarColor(String defaultValue) {
    String value = config.get("w.content.progressBar.color");
    return !TextUtils.isEmpty(value) ? value : defaultValue;
  }

  /**
   * Cache mode of the page; 0xFF loads it without the cache.
   */
  public int getCacheMode() {
    String value = config.get("5");
    // An absent or non-numeric value gives 0 here, the same as a configured "0".
    return ValueParser.toInt(value, 0);
  }
}
