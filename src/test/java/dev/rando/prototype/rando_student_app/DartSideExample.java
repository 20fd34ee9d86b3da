package dev.rando.prototype.rando_student_app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The Dart side of the app, by hand: starts MainActivity under Robolectric, reads calls from
 * standard input one a line as {@code channel method {json arguments}} and prints each reply, each
 * call the app makes to Dart and each activity it starts. Started by the README's command; not
 * one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class DartSideExample {
    static final String EOF = new String("EOF");

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(DartSideExample.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception e) {
                System.out.println("stdin: " + e);
            }
            lines.add(EOF);
        });
        reader.setDaemon(true);
        reader.start();
        // The device has a clock app, and its user has allowed exact alarms.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        DartSide dart = new DartSide();
        AlarmClockTest.installClockApp();
        System.out.println("started " + dart.activity.getClass().getSimpleName());
        int shown = 0;
        while (true) {
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            shown = showAppCalls(dart, shown);
            if (line == EOF) {
                return;
            }
            if (line == null || line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.trim().split("\\s+", 3);
            System.out.println("> " + line.trim());
            try {
                Object arguments = parts.length < 3 ? null : fromJson(new JSONTokener(parts[2]).nextValue());
                DartSide.Reply reply = dart.call(parts[0], parts.length < 2 ? "" : parts[1], arguments);
                System.out.println(reply.kind.equals("error") ? "error " + reply.code + " " + show(reply.value)
                        : reply.kind + (reply.kind.equals("success") ? " " + show(reply.value) : ""));
            } catch (Throwable e) {
                System.out.println("failed: " + e);
            }
            shown = showAppCalls(dart, shown);
        }
    }

    static int showAppCalls(DartSide dart, int shown) {
        synchronized (dart) {
            for (; shown < dart.appCalls.size(); shown++) {
                System.out.println("app -> dart: " + dart.appCalls.get(shown));
            }
        }
        for (Intent started; (started = shadowOf(dart.activity).getNextStartedActivity()) != null; ) {
            Bundle extras = started.getExtras() != null ? started.getExtras() : new Bundle();
            Map<String, Object> shownExtras = new TreeMap<>();
            for (String key : extras.keySet()) {
                shownExtras.put(key, extras.get(key));
            }
            System.out.println("app starts: " + started.getAction() + " " + show(shownExtras));
        }
        return shown;
    }

    /** JSON as the standard codec's values; {"$bytes": path} is that file's bytes. */
    static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            if (object.length() == 1 && object.has("$bytes")) {
                return Files.readAllBytes(Paths.get(object.getString("$bytes")));
            }
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(fromJson(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    /** A reply value as JSON; byte arrays as {"$bytes": length}. */
    static String show(Object value) {
        if (value instanceof byte[]) {
            return "{\"$bytes\":" + ((byte[]) value).length + "}";
        }
        if (value instanceof String) {
            return JSONObject.quote((String) value);
        }
        if (value instanceof Map) {
            StringJoiner out = new StringJoiner(",", "{", "}");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.add(JSONObject.quote(String.valueOf(entry.getKey())) + ":" + show(entry.getValue()));
            }
            return out.toString();
        }
        if (value instanceof List || (value != null && value.getClass().isArray())) {
            List<?> list = value instanceof List ? (List<?>) value : null;
            int size = list != null ? list.size() : Array.getLength(value);
            StringJoiner out = new StringJoiner(",", "[", "]");
            for (int i = 0; i < size; i++) {
                out.add(show(list != null ? list.get(i) : Array.get(value, i)));
            }
            return out.toString();
        }
        return String.valueOf(value);
    }
}
