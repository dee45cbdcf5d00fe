// Stand-in for the Cocos engine's CocosActivity: an Activity whose content is the (black) render surface.
// At start it sends in the script events given by the system property cocos.script.events
// ("Name payload;Name payload", the payload optional) or the file named by cocos.script.file (one event a line);
// an event written "@seconds Name payload" is sent that many seconds after the start.
package com.cocos.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CocosActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout surface = new FrameLayout(this);
        surface.setBackgroundColor(Color.BLACK);
        setContentView(surface);
        for (String line : scriptEvents()) {
            String event = line.trim();
            if (event.isEmpty()) {
                continue;
            }
            long delayMs = 0;
            if (event.startsWith("@")) {
                int end = event.indexOf(' ');
                delayMs = (long) (Double.parseDouble(event.substring(1, end)) * 1000);
                event = event.substring(end + 1).trim();
            }
            int space = event.indexOf(' ');
            String name = space < 0 ? event : event.substring(0, space);
            String payload = space < 0 ? "{}" : event.substring(space + 1).trim();
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> JsbBridgeWrapper.getInstance().sendFromScript(name, payload), delayMs);
        }
    }

    private static List<String> scriptEvents() {
        List<String> events = new ArrayList<>();
        String given = System.getProperty("cocos.script.events", "");
        if (!given.isEmpty()) {
            events.addAll(Arrays.asList(given.split(";")));
        }
        String file = System.getProperty("cocos.script.file", "");
        if (!file.isEmpty()) {
            try {
                events.addAll(Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalArgumentException("cocos.script.file: " + file, e);
            }
        }
        return events;
    }
}
