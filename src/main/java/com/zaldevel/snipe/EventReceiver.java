package com.zaldevel.snipe;

import com.galsavan.android.event.BaseReceiver;

/**
 * Receives the EventPublisher events of a web window through its @EventSubscribe methods. It
 * is registered when it is created and stops receiving on detach().
 */
public class EventReceiver extends BaseReceiver {
}
