package dev.rando.prototype.rando_student_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.service.notification.StatusBarNotification;

import dev.rando.backend.Backend;
import dev.rando.backend.DomesticRoutes;
import dev.rando.backend.ExamRoutes;
import dev.rando.backend.HandoutRoutes;

import java.io.ByteArrayOutputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import unnamed.ValueCodec;

/**
 * The Dart side of the app, by hand: starts the backend stand-in and MainActivity under
 * Robolectric, reads calls from standard input one a line as {@code channel method {json
 * arguments}} and prints each reply, each call the app makes to Dart, each activity it starts and
 * each notification it posts or cancels. Other lines play the host's part (the user's, the
 * device's, the backend's and Firebase's; see the README), while DartSide plays Android's. Started
 * by the README's command; not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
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
        // The app's backend, with the data the input gives its routes.
        Backend backend = Backend.start();
        Map<String, Object> routes = new HashMap<>();
        routes.put("exam", ExamRoutes.install(backend));
        routes.put("handout", HandoutRoutes.install(backend, "/handouts/"));
        routes.put("domestic", new DomesticRoutes(backend));
        System.setProperty("rando.handout.origin", backend.origin);
        DartSide dart = new DartSide();
        dart.hosting = true;
        Robolectric.setupContentProvider(Documents.class, Documents.AUTHORITY);
        AlarmClockTest.installClockApp();
        System.out.println("started " + dart.activity.getClass().getSimpleName() + ", backend at " + backend.origin);
        Shown shown = new Shown();
        Map<Integer, String> waiting = new TreeMap<>();
        while (true) {
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            dart.idle();
            shown.update(dart, waiting);
            if (line == EOF) {
                return;
            }
            if (line == null || line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            // $origin stands for the backend's origin, whose port changes from run to run.
            line = line.replace("$origin", backend.origin);
            String[] parts = line.trim().split("\\s+", 3);
            try {
                if (parts[0].contains("/")) {
                    Object arguments = parts.length < 3 ? null : fromJson(new JSONTokener(parts[2]).nextValue());
                    if (parts[0].equals("flutter/platform_views") && arguments instanceof Map && !(((Map<?, ?>) arguments).get("params") instanceof byte[])) {
                        // Dart's side encodes a view's creation params with the standard codec.
                        ByteArrayOutputStream params = new ByteArrayOutputStream();
                        ValueCodec.INSTANCE.writeValue(params, ((Map<?, ?>) arguments).get("params"));
                        ((Map<String, Object>) arguments).put("params", params.toByteArray());
                    }
                    String method = parts.length < 2 ? "" : parts[1];
                    int call = dart.send(parts[0], method, arguments);
                    long deadline = System.currentTimeMillis() + 3000;
                    while (!dart.answered(call) && System.currentTimeMillis() < deadline) {
                        Thread.sleep(5);
                        dart.idle();
                    }
                    if (dart.answered(call)) {
                        System.out.println(reply(dart.await(call)));
                    } else {
                        // It waits for the user, the device or time: its reply comes when it is given.
                        System.out.println("waiting (call " + call + ")");
                        waiting.put(call, parts[0] + " " + method);
                    }
                } else {
                    host(dart, routes, parts, line.trim().split("\\s+", 2), shown, waiting);
                }
            } catch (Throwable e) {
                System.out.println("failed: " + e);
            }
            shown.update(dart, waiting);
        }
    }

    /** One line of the host's part: the user's, the device's, the backend's or Firebase's. */
    static void host(DartSide dart, Map<String, Object> routes, String[] parts, String[] rest, Shown shown, Map<Integer, String> waiting) throws Exception {
        switch (parts[0]) {
            case "wait":
                // Time passes on the device's clock, a second at a time. Its wall clock is this
                // machine's: an alarm set by it within the wait comes due in real time first.
                long wall = System.currentTimeMillis();
                for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
                    if (alarm.type <= AlarmManager.RTC && alarm.triggerAtTime <= wall + Double.parseDouble(parts[1]) * 1000) {
                        Thread.sleep(Math.max(0, alarm.triggerAtTime - System.currentTimeMillis()));
                    }
                }
                for (long left = Math.round(Double.parseDouble(parts[1]) * 1000); left > 0; left -= 1000) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(left, 1000)));
                    // The app's own threads (network reads, downloads) get a moment of real time too.
                    Thread.sleep(50);
                    dart.idle();
                    shown.update(dart, waiting);
                }
                break;
            case "home":
                dart.home();
                break;
            case "allow":
            case "deny":
                System.out.println(dart.answerPermissions(parts[0].equals("allow")) ? "answered" : "no permission request is pending");
                break;
            case "pick":
                // pick PATH [TYPE]: the user picks that file of theirs (or, where the app creates a document, that place).
                System.out.println(dart.answerPicker(Documents.add(parts[1], parts.length < 3 ? null : parts[2])) ? "picked" : "no picker is open");
                break;
            case "back":
                System.out.println(dart.answerPicker(null) ? "backed out" : "no picker is open");
                break;
            case "tap":
                for (StatusBarNotification posted : shown.manager().getActiveNotifications()) {
                    if (String.valueOf(posted.getId()).equals(parts[1])) {
                        dart.tap(posted, parts.length < 3 ? -1 : Integer.parseInt(parts[2]));
                        return;
                    }
                }
                System.out.println("no notification " + parts[1]);
                break;
            case "media":
                // media PATH: Dart keeps a file of the user's as chat media, named by its SHA-256, where play reads it.
                File media = dart.keepMedia(Files.readAllBytes(Paths.get(parts[1])));
                System.out.println("stored " + media);
                break;
            case "fcm":
                DartSide.deliverPush((Map<String, ?>) fromJson(new JSONTokener(rest[1]).nextValue()));
                break;
            case "backend":
                // backend ROUTES METHOD [json arguments]: calls that routes' method with the arguments.
                Object target = routes.get(parts[1]);
                String[] call = rest[1].split("\\s+", 3);
                List<?> arguments = call.length < 3 ? new ArrayList<>() : (List<?>) fromJson(new JSONTokener(call[2]).nextValue());
                for (java.lang.reflect.Method method : target.getClass().getMethods()) {
                    if (method.getName().equals(call[1]) && method.getParameterCount() == arguments.size()) {
                        Object[] values = arguments.toArray();
                        for (int i = 0; i < values.length; i++) {
                            Class<?> type = method.getParameterTypes()[i];
                            values[i] = type == long.class ? ((Number) values[i]).longValue() : type == int.class ? ((Number) values[i]).intValue() : values[i];
                        }
                        method.invoke(target, values);
                        System.out.println("done");
                        return;
                    }
                }
                System.out.println("no method " + call[1] + " with " + arguments.size() + " arguments");
                break;
            default:
                System.out.println("unknown line");
        }
    }

    /**
     * The device's documents provider, as its pickers hand on the user's files: each document is a
     * file of the user's, shown under its name and a type, read or (one the app creates) written.
     */
    public static final class Documents extends ContentProvider {
        static final String AUTHORITY = "com.android.providers.downloads.documents";
        static final List<String[]> documents = new ArrayList<>();

        /** A document for the file at path, of the given type (null: by its name). */
        static Uri add(String path, String type) {
            File file = new File(path).getAbsoluteFile();
            documents.add(new String[] {file.getPath(), type != null ? type : URLConnection.guessContentTypeFromName(file.getName())});
            return Uri.parse("content://" + AUTHORITY + "/document/" + (documents.size() - 1));
        }

        static String[] document(Uri uri) {
            return documents.get(Integer.parseInt(uri.getLastPathSegment()));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return document(uri)[1];
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            File file = new File(document(uri)[0]);
            String[] columns = projection != null ? projection : new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = columns[i].equals(OpenableColumns.SIZE) ? (Object) file.length() : columns[i].equals(OpenableColumns.DISPLAY_NAME) ? file.getName() : null;
            }
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(document(uri)[0]), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }
    }

    static String reply(DartSide.Reply reply) {
        return reply.kind.equals("error") ? "error " + reply.code + " " + show(reply.value)
                : reply.kind + (reply.kind.equals("success") ? " " + show(reply.value) : "");
    }

    /** What has been printed of the app: its calls to Dart, the activities it started, its notifications. */
    static final class Shown {
        int appCalls;
        int started;
        Map<String, String> notifications = new HashMap<>();

        NotificationManager manager() {
            return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        }

        void update(DartSide dart, Map<Integer, String> waiting) {
            for (Iterator<Map.Entry<Integer, String>> calls = waiting.entrySet().iterator(); calls.hasNext(); ) {
                Map.Entry<Integer, String> call = calls.next();
                if (dart.answered(call.getKey())) {
                    System.out.println("call " + call.getKey() + " (" + call.getValue() + "): " + reply(dart.await(call.getKey())));
                    calls.remove();
                }
            }
            synchronized (dart) {
                for (; appCalls < dart.appCalls.size(); appCalls++) {
                    System.out.println("app -> dart: " + dart.appCalls.get(appCalls));
                }
            }
            for (; started < dart.started.size(); started++) {
                Intent intent = dart.started.get(started);
                Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
                Map<String, Object> shownExtras = new TreeMap<>();
                for (String key : extras.keySet()) {
                    shownExtras.put(key, extras.get(key));
                }
                System.out.println("app starts: " + intent.getAction() + " " + show(shownExtras));
            }
            Map<String, String> now = new HashMap<>();
            for (StatusBarNotification posted : manager().getActiveNotifications()) {
                Notification notification = posted.getNotification();
                StringJoiner actions = new StringJoiner(", ", " [", "]").setEmptyValue("");
                for (int i = 0; notification.actions != null && i < notification.actions.length; i++) {
                    actions.add(i + ": " + notification.actions[i].title);
                }
                String key = posted.getId() + (posted.getTag() == null ? "" : " " + posted.getTag());
                now.put(key, "notification " + key + ": " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + actions);
            }
            for (Map.Entry<String, String> posted : now.entrySet()) {
                if (!posted.getValue().equals(notifications.get(posted.getKey()))) {
                    System.out.println(posted.getValue());
                }
            }
            for (String key : notifications.keySet()) {
                if (!now.containsKey(key)) {
                    System.out.println("notification " + key + " cancelled");
                }
            }
            notifications = now;
        }
    }

    /**
     * JSON as the standard codec's values; {"$bytes": path} is that file's bytes, {"$now": ms} the
     * device clock's time that many milliseconds from now.
     */
    static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            if (object.length() == 1 && object.has("$bytes")) {
                return Files.readAllBytes(Paths.get(object.getString("$bytes")));
            }
            if (object.length() == 1 && object.has("$now")) {
                return System.currentTimeMillis() + object.getLong("$now");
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
