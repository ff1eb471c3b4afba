/*
 * Keeps a process-wide list of every receiver and, for each receiver, a map from event id to
 * reflective handlers. The static visit walks the global list and hands each receiver to a
 * Visitor. scanSubscriber fills a receiver's handlers once from the @EventSubscribe methods of a
 * target object, and handle then calls every handler registered for an event id. handle delivers
 * nothing until a scan has run.
 */
package com.galsavan.android.event;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of every event receiver. A receiver is registered in a global list when it is built and
 * stays there until detach(). Its @EventSubscribe methods are scanned on the first event; an event
 * is delivered synchronously on the publishing thread.
 */
public abstract class BaseReceiver {

    public interface Visitor<T extends BaseReceiver> {
        void visit(T receiver, int eventId, Object... params);
    }

    /**
     * The copy-on-write list lets visit iterate over a snapshot, so receivers built or detached
     * during a visit do not affect that walk.
     */
    private static final List<BaseReceiver> receivers = new CopyOnWriteArrayList<BaseReceiver>();

    private final Map<Integer, List<Invocable>> handlers = new HashMap<Integer, List<Invocable>>();
    private volatile boolean scanned = false;

    protected BaseReceiver() {
        // Registration happens before any subclass constructor body runs, so a concurrent visit
        // can reach a receiver whose subclass fields are not yet set.
        receivers.add(this);
    }

    public static void visit(Visitor<BaseReceiver> visitor, int eventId, Object... params) {
        for (BaseReceiver receiver : receivers) {
            visitor.visit(receiver, eventId, params);
        }
    }

    public boolean hasScaned() {
        return scanned;
    }

    /**
     * Only the target's own declared methods are scanned, not inherited ones. Once the flag is
     * set, later calls return at once, even with a different target.
     */
    public synchronized void scanSubscriber(Object target) {
        if (scanned) {
            return;
        }
        for (Method method : target.getClass().getDeclaredMethods()) {
            EventSubscribe subscribe = method.getAnnotation(EventSubscribe.class);
            if (subscribe == null) {
                continue;
            }
            // Several methods for the same event id are all kept, in the order getDeclaredMethods
            // returns, which Java does not guarantee.
            List<Invocable> list = handlers.get(subscribe.event());
            if (list == null) {
                list = new ArrayList<Invocable>();
                handlers.put(subscribe.event(), list);
            }
            list.add(new ReflectMethodHandler(target, method));
        }
        scanned = true;
    }

    public void handle(int eventId, Object... params) {
        List<Invocable> list;
        synchronized (this) {
            List<Invocable> found = handlers.get(eventId);
            if (found == null) {
                return;
            }
            // The handler list is copied under the lock and invoked outside it, so a handler can
            // run without holding this receiver's monitor. Each handler's boolean result is
            // ignored.
            list = new ArrayList<Invocable>(found);
        }
        for (Invocable invocable : list) {
            invocable.invoke(params);
        }
    }

    public void detach() {
        receivers.remove(this);
    }
}
