/*
 * Replays a script of Dart-side actions against a Robolectric-started MainActivity and prints each
 * outcome; nothing is asserted, so it drives the app by hand. JSON text in call arguments and
 * extras becomes maps, lists and strings before it reaches the channels. Without -Dcalls the
 * script is empty, and only the started line is printed.
 */
package com.norterio.app;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app as Android does (TfsApplication from the manifest, then MainActivity), then plays
 * the Dart side from the file named by -Dcalls, a line each:
 * start {json} (first line only: the launch intent's extras), listen CHANNEL, cancel CHANNEL,
 * call CHANNEL METHOD [json-args], intent {json}. It prints a line per reply or event.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() throws Exception {
        List<String> lines = new ArrayList<>();
        String calls = System.getProperty("calls");
        // readAllLines keeps blank lines. They reach the switch as a single empty word and are
        // skipped silently by the default branch.
        if (calls != null) lines.addAll(Files.readAllLines(Paths.get(calls)));
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (!lines.isEmpty() && lines.get(0).startsWith("start ")) {
            // substring(6) drops the "start " prefix. Only the first line is checked this way, so
            // a later start line is printed as unknown.
            putExtras(launch, lines.remove(0).substring(6));
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        Dart dart = new Dart(controller.get());
        System.out.println("started " + controller.get().getClass().getSimpleName());
        for (String line : lines) {
            // The limit of 4 keeps JSON with spaces in one piece. For example, call tfs/emas
            // bindTags {"tags": ["a"]} splits into call, tfs/emas, bindTags and the whole JSON
            // text.
            String[] words = line.trim().split("\\s+", 4);
            switch (words[0]) {
                case "listen":
                    // Each listener prints with the channel name of the line that created it.
                    dart.listen(words[1], event -> System.out.println("event " + words[1] + " " + event));
                    break;
                case "cancel":
                    dart.cancel(words[1]);
                    break;
                case "call": {
                    // Arguments must be a JSON object. A JSON array or a plain value there throws
                    // from the JSONObject constructor and ends the run.
                    Object arguments = words.length > 3 ? fromJson(new JSONObject(words[3])) : null;
                    System.out.println(words[1] + " " + words[2] + " -> " + dart.call(words[1], words[2], arguments));
                    break;
                }
                case "intent": {
                    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
                    // substring(6) skips "intent" and the space after it. newIntent then hands the
                    // extras to the running activity as a later launch.
                    putExtras(intent, line.trim().substring(6));
                    controller.newIntent(intent);
                    break;
                }
                default:
                    if (!words[0].isEmpty()) System.out.println("unknown line: " + line);
            }
        }
    }

    /**
     * Every extra is stored as a string through toString, so {"n":1} gives the string extra "1",
     * and a nested object gives its JSON text.
     */
    private static void putExtras(Intent intent, String json) throws Exception {
        JSONObject extras = new JSONObject(json);
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            intent.putExtra(key, extras.get(key).toString());
        }
    }

    /**
     * Converts recursively: objects become LinkedHashMaps filled in the order keys() returns, and
     * arrays become ArrayLists. JSONObject.NULL becomes null; strings, numbers and booleans pass
     * through unchanged.
     */
    private static Object fromJson(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(fromJson(array.get(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
