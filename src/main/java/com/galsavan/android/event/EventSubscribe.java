/*
 * RUNTIME retention is required because BaseReceiver.scanSubscriber reads this annotation by
 * reflection on methods.
 */
package com.galsavan.android.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a receiver method that EventPublisher calls for the given event id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventSubscribe {

    int event();
}
