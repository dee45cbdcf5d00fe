// Stand-in for the Cocos engine's JsbBridgeWrapper. It plays the script's side: every event sent to script is
// printed ("script <- name payload") and kept, and script events are sent in with sendFromScript.
package com.cocos.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsbBridgeWrapper {
    public interface OnScriptEventListener {
        void onScriptEvent(String arg);
    }

    private static JsbBridgeWrapper instance;
    private final Map<String, List<OnScriptEventListener>> listeners = new HashMap<>();
    private final List<String[]> received = new ArrayList<>();

    public static synchronized JsbBridgeWrapper getInstance() {
        if (instance == null) {
            instance = new JsbBridgeWrapper();
        }
        return instance;
    }

    public void addScriptEventListener(String eventName, OnScriptEventListener listener) {
        listeners.computeIfAbsent(eventName, k -> new ArrayList<>()).add(listener);
    }

    public void dispatchEventToScript(String eventName, String arg) {
        received.add(new String[]{eventName, arg});
        System.out.println("script <- " + eventName + " " + arg);
    }

    /** The script sends an event to native, delivered on the game thread. */
    public void sendFromScript(String eventName, String arg) {
        System.out.println("script -> " + eventName + " " + arg);
        CocosHelper.runOnGameThread(() -> {
            List<OnScriptEventListener> list = listeners.get(eventName);
            if (list != null) {
                for (OnScriptEventListener l : new ArrayList<>(list)) {
                    l.onScriptEvent(arg);
                }
            }
        });
    }

    /** What script has received so far, as {name, payload} pairs. */
    public List<String[]> received() {
        return received;
    }
}
