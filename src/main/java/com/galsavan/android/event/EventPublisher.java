/*
 * Process-wide publisher that sends an event id with parameters to receivers through
 * BaseReceiver.visit. Its visitor makes sure each receiver has run scanSubscriber before handle is
 * called on it.
 */
package com.galsavan.android.event;

public class EventPublisher {
    private BaseReceiver.Visitor<BaseReceiver> visitor = new BaseReceiver.Visitor<BaseReceiver>() {
        @Override
        public void visit(BaseReceiver receiver, int eventId, Object... parameters) {
            // Scanning is deferred to the first event a receiver gets, and then skipped once
            // hasScaned reports true.
            if (!receiver.hasScaned()) {
                receiver.scanSubscriber(receiver);
            }

            receiver.handle(eventId, parameters);
        }
    };

    public static EventPublisher instance() {
        return InstanceHolder.instance;
    }

    public void publish(int eventId, Object... parameters) {
        BaseReceiver.visit(visitor, eventId, parameters);
    }

    /**
     * The holder class is initialized on the first instance() call, and JVM class initialization
     * creates exactly one publisher.
     */
    private static class InstanceHolder {
        private static EventPublisher instance = new EventPublisher();
    }
}
