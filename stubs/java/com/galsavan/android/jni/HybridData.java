/*
 * Stand-in for fbjni's HybridData (outside library): the handle of a C++ peer object. No native
 * peer exists in this build, so it holds nothing.
 */
package com.galsavan.android.jni;

public class HybridData {
}
