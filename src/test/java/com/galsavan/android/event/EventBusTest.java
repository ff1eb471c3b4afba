/*
 * Exercises the event bus with two Recorder receivers that hear events without any explicit
 * registration call. It publishes ids 7001 to 7003 and one that nobody subscribes to, then
 * detaches the receivers one at a time and publishes again.
 */
package com.galsavan.android.event;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The fusion event bus: a published event reaches every live receiver's @EventSubscribe methods
 * for that id (with or without parameters), a failing handler does not stop the others, and a
 * detached receiver hears nothing more.
 */
public class EventBusTest {

    private static class Recorder extends BaseReceiver {
        /**
         * Each handler appends a short text here, so one string comparison checks which handlers
         * ran and in what order.
         */
        final List<String> heard = new ArrayList<String>();

        @EventSubscribe(event = 7001)
        void onData(String value) {
            heard.add("data " + value);
        }

        @EventSubscribe(event = 7002)
        void onPing() {
            heard.add("ping");
        }

        @EventSubscribe(event = 7003)
        void onBoom(String value) {
            // This handler throws on every delivery. That lets 7003 show that publish itself does
            // not throw and the other receiver's delivery still completes.
            throw new IllegalStateException(value);
        }
    }

    @Test
    public void deliversByIdUntilDetached() {
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        EventPublisher.instance().publish(7001, "a");
        EventPublisher.instance().publish(7002, "ignored");
        EventPublisher.instance().publish(7003, "x");
        EventPublisher.instance().publish(7999, "nobody");
        // Neither list has an entry for 7003 or 7999, and entries follow publish order.
        assertEquals("[data a, ping]", first.heard.toString());
        assertEquals("[data a, ping]", second.heard.toString());

        first.detach();
        // Published after first detached, so only second records "data b". After both detach, "c"
        // reaches no one.
        EventPublisher.instance().publish(7001, "b");
        second.detach();
        EventPublisher.instance().publish(7001, "c");
        assertEquals("[data a, ping]", first.heard.toString());
        assertEquals("[data a, ping, data b]", second.heard.toString());
    }
}
