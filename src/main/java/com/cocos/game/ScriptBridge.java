package com.cocos.game;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridgeWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Script events in and out, over the engine's JsbBridgeWrapper. Handlers run on the game thread,
 * with the event's JSON payload as a map (empty when the payload is missing or not a JSON object).
 */
public class ScriptBridge {
    private static ScriptBridge instance;

    public static synchronized ScriptBridge getInstance() {
        if (instance == null) {
            instance = new ScriptBridge();
        }
        return instance;
    }

    public void listen(String event, Consumer<Map<String, Object>> handler) {
        JsbBridgeWrapper.getInstance().addScriptEventListener(event, arg -> handler.accept(toMap(arg)));
    }

    public void dispatchOnThread(String event, String json) {
        CocosHelper.runOnGameThread(() -> JsbBridgeWrapper.getInstance().dispatchEventToScript(event, json));
    }

    private static Map<String, Object> toMap(String json) {
        Map<String, Object> map = new HashMap<>();
        if (json == null || json.isEmpty()) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.get(key));
            }
        } catch (JSONException e) {
            map.clear();
        }
        return map;
    }
}
