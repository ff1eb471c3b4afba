// Stand-in for the Cocos2d-x engine's Cocos2dxJavascriptJavaBridge (outside engine); runs no
// JavaScript, it keeps every script it is handed so the start command and tests can read them.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {

    private static final List<String> scripts = new ArrayList<String>();

    /**
     * Records the script instead of running it; Cocos2d-x evaluates it natively in its JavaScript
     * engine.
     */
    public static int evalString(String value) {
        synchronized (scripts) {
            scripts.add(value);
        }
        return 0;
    }

    /** A copy of the scripts evaluated so far, oldest first. */
    public static List<String> evaluated() {
        synchronized (scripts) {
            return new ArrayList<String>(scripts);
        }
    }

    public static void clearEvaluated() {
        synchronized (scripts) {
            scripts.clear();
        }
    }
}
