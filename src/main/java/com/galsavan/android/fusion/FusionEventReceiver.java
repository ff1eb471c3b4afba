package com.galsavan.android.fusion;

import com.galsavan.android.event.BaseReceiver;

/**
 * Receiver of FusionSDK's own events (65281 device ready, 65282 configured, 65283 upgrade done,
 * 130818 Miit ids, 268500737 fusion ready). It registers itself when constructed.
 */
public class FusionEventReceiver extends BaseReceiver {
}
