/*
 * Bridges platform AccessibilityNodeProvider callbacks to overridable methods that work with
 * NodeInfoCompat wrappers. The no-argument constructor builds an inner provider chosen by API
 * level. That provider calls back into this object for every query and unwraps each result with
 * getInfo. The base query methods return null or false, so no virtual nodes are exposed unless a
 * subclass overrides them.
 */
package com.obmenia.sdk.widget.support.accessibility;

import android.os.Build;
import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.ArrayList;
import java.util.List;

public class NodeProviderCompat {
	public NodeProviderCompat() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.provider = new ProviderApi19(this);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			this.provider = new ProviderApi16(this);
		} else {
			// Below Jelly Bean the platform has no node provider class, so getProvider returns
			// null.
			this.provider = null;
		}
	}

	/**
	 * Wraps an already built provider object as is; no inner delegate is created here.
	 */
	public NodeProviderCompat(Object provider) {
		this.provider = provider;
	}

	public Object getProvider() {
		return this.provider;
	}

	public NodeInfoCompat getNode(int virtualViewId) {
		return null;
	}

	public List<NodeInfoCompat> findNodesByText(String text, int virtualViewId) {
		return null;
	}

	public boolean performAction(int virtualViewId, int action, Bundle arguments) {
		return false;
	}

	public NodeInfoCompat findFocusNode(int focus) {
		return null;
	}

	public static final int UNDEFINED = -1;
	private final Object provider;

	static class ProviderApi16 extends AccessibilityNodeProvider {
		ProviderApi16(NodeProviderCompat helper) {
			this.helper = helper;
		}

		@Override
		public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
			NodeInfoCompat compatInfo = this.helper.getNode(virtualViewId);
			return compatInfo == null ? null : compatInfo.getInfo();
		}

		@Override
		public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
			// A null list from the helper is passed on as null, not as an empty list. Otherwise
			// each wrapper is unwrapped in order, so every element must be non-null.
			List<NodeInfoCompat> value = this.helper.findNodesByText(text, virtualViewId);
			if (value == null) {
				return null;
			}
			List<AccessibilityNodeInfo> realValues = new ArrayList<AccessibilityNodeInfo>();
			int index = 0;
			int size = value.size();
			while (index < size) {
				realValues.add(value.get(index).getInfo());
				index++;
			}
			return realValues;
		}

		@Override
		public boolean performAction(int virtualViewId, int action, Bundle arguments) {
			return this.helper.performAction(virtualViewId, action, arguments);
		}

		final NodeProviderCompat helper;

	}

	/**
	 * Adds focus lookup on KitKat and later. It forwards to findFocusNode with the same null
	 * handling as node creation.
	 */
	static class ProviderApi19 extends ProviderApi16 {
		ProviderApi19(NodeProviderCompat helper) {
			super(helper);
		}

		@Override
		public AccessibilityNodeInfo findFocus(int focus) {
			NodeInfoCompat value = this.helper.findFocusNode(focus);
			return value == null ? null : value.getInfo();
		}
	}

}
