package jp.co.fenrovex.ic.camcomapp.cw.util;

import java.util.HashMap;

/**
 * Named MyManualResetEvents shared by the whole app. An event is made unsignalled the first time
 * its name is used and stays set until reset. An interrupted wait ends as not signalled.
 */
public class MyManualResetEventWithName {
    private static final MyManualResetEventWithName instance = new MyManualResetEventWithName();
    private final HashMap<String, MyManualResetEvent> events = new HashMap<String, MyManualResetEvent>();

    private MyManualResetEventWithName() {
    }

    public static MyManualResetEventWithName getInstance() {
        return instance;
    }

    private synchronized MyManualResetEvent event(String name) {
        MyManualResetEvent event = events.get(name);
        if (event == null) {
            event = new MyManualResetEvent(false);
            events.put(name, event);
        }
        return event;
    }

    public void set(String name) {
        event(name).set();
    }

    public void reset(String name) {
        event(name).reset();
    }

    public void waitOne(String name) {
        try {
            event(name).waitOne();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** True when set before the timeout. */
    public boolean waitOne(String name, long milliseconds) {
        try {
            return event(name).waitOne(milliseconds);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
