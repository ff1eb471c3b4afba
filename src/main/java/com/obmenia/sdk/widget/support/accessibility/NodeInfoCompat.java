/*
 * Holds one platform AccessibilityNodeInfo in a final field and hands it back unchanged through
 * getInfo.
 */
package com.obmenia.sdk.widget.support.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Wraps the platform AccessibilityNodeInfo that NodeProviderCompat hands to the system.
 */
public class NodeInfoCompat {
	private final AccessibilityNodeInfo info;

	public NodeInfoCompat(AccessibilityNodeInfo info) {
		this.info = info;
	}

	public AccessibilityNodeInfo getInfo() {
		return this.info;
	}
}
