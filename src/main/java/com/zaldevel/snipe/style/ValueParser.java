/*
 * Each parser trims surrounding whitespace and returns the caller's default for null or unparsable
 * text instead of throwing.
 */
package com.zaldevel.snipe.style;

/**
 * Null-safe parsing of the string values of a window config.
 */
public class ValueParser {

  public static int toInt(String value, int defaultValue) {
    try {
      // For example, " 42 " gives 42, while "4.2" or "" throws inside the try and returns
      // defaultValue.
      return value != null ? Integer.parseInt(value.trim()) : defaultValue;
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static float toFloat(String value, float defaultValue) {
    try {
      // Float parsing also accepts forms such as "1e3" and "NaN", which pass through unchanged.
      return value != null ? Float.parseFloat(value.trim()) : defaultValue;
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /** "true" (any case) and "1" are true; anything else, null included, is false. */
  public static boolean toBoolean(String value) {
    return value != null && ("true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim()));
  }
}
