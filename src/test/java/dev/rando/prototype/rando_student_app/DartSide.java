package dev.rando.prototype.rando_student_app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import dev.rando.keystore.AndroidKeyStoreProvider;

import io.flutter.embedding.engine.FlutterJNI;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.robolectric.Shadows.shadowOf;

import unnamed.EnvelopeException;
import unnamed.FlutterEngineCore;
import unnamed.MethodCall;
import unnamed.StandardMethodCodec;

/**
 * Plays the Dart side of the app under Robolectric: starts MainActivity, sends method calls in
 * through FlutterJNI as Dart would, and collects the replies and the calls the app makes to Dart.
 */
public final class DartSide implements FlutterJNI.DartListener {
    /** One reply: kind is success, error or notImplemented. */
    public static final class Reply {
        public final String kind;
        public final Object value;
        public final String code;

        Reply(String kind, Object value, String code) {
            this.kind = kind;
            this.value = value;
            this.code = code;
        }

        @Override
        public String toString() {
            return kind.equals("error") ? "error " + code + " " + value : value == null && kind.equals("notImplemented") ? kind : kind + " " + value;
        }
    }

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    /** The calls the app made to Dart, as "channel method arguments". */
    public final List<String> appCalls = new ArrayList<>();
    final Map<Integer, ByteBuffer> replies = new HashMap<>();
    final List<Integer> answered = new ArrayList<>();
    int nextReplyId = 1;
    /** Whether waiting for a reply, and idle(), also play Android's part (host()), as the README's start does. */
    public boolean hosting;
    /** The services the app started that the system runs, by class name. */
    public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** The activities the app started that are not its own, in order. */
    public final List<Intent> started = new ArrayList<>();
    boolean inBackground;
    /** The activities started for a result that are not answered yet, newest first. */
    final List<ShadowActivity.IntentForResult> forResult = new ArrayList<>();
    int startId;

    public DartSide() {
        this(null);
    }

    /** Starts MainActivity with the given launch intent (null: the default one). */
    public DartSide(android.content.Intent launch) {
        // The device's key store, which Robolectric lacks.
        AndroidKeyStoreProvider.install();
        FlutterJNI.dartListener = this;
        // The process starts: Android creates the manifest's providers before the activity.
        Application app = RuntimeEnvironment.getApplication();
        try {
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                app.getContentResolver().acquireContentProviderClient(provider.authority.split(";")[0]).close();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
    }

    public FlutterEngineCore engine() {
        // After a recreation the controller holds the new activity and its engine.
        return controller.get().flutterEngine;
    }

    /** A request as a web view would hand it to its WebViewClient. */
    public static android.webkit.WebResourceRequest pageRequest(String method, String url, boolean mainFrame) {
        return new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    /** Creates a platform view as Dart does ("flutter/platform_views" create) and returns it. */
    public Object createView(int id, String viewType, Object params) {
        java.io.ByteArrayOutputStream encoded = new java.io.ByteArrayOutputStream();
        unnamed.ValueCodec.INSTANCE.writeValue(encoded, params);
        Map<String, Object> args = new HashMap<>();
        args.put("id", id);
        args.put("viewType", viewType);
        args.put("params", encoded.toByteArray());
        Reply reply = call("flutter/platform_views", "create", args);
        if (!reply.kind.equals("success")) {
            throw new AssertionError("create " + viewType + ": " + reply);
        }
        return engine().platformViewsController.views.get(id);
    }

    /** Sends one call and waits, running the main looper, until its reply arrives. */
    public Reply call(String channel, String method, Object arguments) {
        return await(send(channel, method, arguments));
    }

    /** Sends one call without waiting; await(id) waits for the reply, answered(id) tells whether it came. */
    public int send(String channel, String method, Object arguments) {
        int replyId;
        synchronized (this) {
            replyId = nextReplyId++;
        }
        ByteBuffer message = StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(arguments, method));
        engine().flutterJNI.handlePlatformMessage(channel, message, replyId);
        return replyId;
    }

    /** Runs what is due on the main looper, such as a sent call's handling. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        if (hosting) {
            host();
        }
    }

    static Class<? extends Service> serviceFor(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        try {
            return Class.forName(app.getPackageManager().resolveService(intent, 0).serviceInfo.name).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Android's part, as the system plays it: creates and starts each service the app started (once
     * created, a service gets each later start), destroys each one stopped, brings each intent for
     * MainActivity to it, keeps the other activities the app started in started, fires the alarms
     * that are due and removes the notifications whose time is up.
     */
    public void host() {
        Application app = RuntimeEnvironment.getApplication();
        // Stops first: the app stops a service before it starts it anew.
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = services.remove(serviceFor(intent).getName());
            if (service != null) {
                service.destroy();
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> type = serviceFor(intent);
            // Robolectric queues bound services too: the one in a process of its own is only bound.
            if (!app.getPackageManager().resolveService(intent, 0).serviceInfo.processName.equals(app.getApplicationInfo().processName)) {
                continue;
            }
            ServiceController<? extends Service> service = services.get(type.getName());
            if (service == null) {
                service = Robolectric.buildService(type, intent).create();
                services.put(type.getName(), service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        for (ServiceController<? extends Service> service : new ArrayList<>(services.values())) {
            if (shadowOf(service.get()).isStoppedBySelf()) {
                services.values().remove(service);
                service.destroy();
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
                controller.newIntent(new Intent(intent));
                if (inBackground) {
                    controller.restart().resume();
                    inBackground = false;
                }
            } else {
                started.add(intent);
            }
        }
        // The device's wall clock (RTC alarms) is this machine's; the elapsed one is the looper's.
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.triggerAtTime <= (alarm.type <= AlarmManager.RTC ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
                alarms.fireAlarm(alarm);
            }
        }
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        for (StatusBarNotification posted : notifications.getActiveNotifications()) {
            long timeout = posted.getNotification().getTimeoutAfter();
            if (timeout > 0 && SystemClock.uptimeMillis() >= posted.getPostTime() + timeout) {
                notifications.cancel(posted.getTag(), posted.getId());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user leaves the app for the home screen; a tap on one of its notifications brings it back. */
    public void home() {
        controller.pause().stop();
        inBackground = true;
    }

    /** Takes the newest pending activity-for-result that matches, or null. */
    ShadowActivity.IntentForResult pending(java.util.function.Predicate<Intent> matches) {
        for (ShadowActivity.IntentForResult request; (request = shadowOf(controller.get()).getNextStartedActivityForResult()) != null; ) {
            forResult.add(0, request);
        }
        for (ShadowActivity.IntentForResult request : forResult) {
            if (matches.test(request.intent)) {
                forResult.remove(request);
                return request;
            }
        }
        return null;
    }

    /** The user answers the app's pending permission request, as the system's dialog does; false when none is pending. */
    public boolean answerPermissions(boolean allow) {
        ShadowActivity.IntentForResult request = pending(intent -> PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        if (request == null) {
            return false;
        }
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(names);
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        shadowOf(controller.get()).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle();
        return true;
    }

    /** The user answers the app's pending picker with a document (null: backs out); false when none is pending. */
    public boolean answerPicker(android.net.Uri document) {
        ShadowActivity.IntentForResult request = pending(intent -> !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        if (request == null) {
            return false;
        }
        shadowOf(controller.get()).receiveResult(request.intent, document == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                document == null ? null : new Intent().setData(document));
        idle();
        return true;
    }

    /**
     * The user taps a posted notification (action -1) or one of its actions: the system sends its
     * PendingIntent, and a tapped auto-cancel notification goes away.
     */
    public void tap(StatusBarNotification posted, int action) throws PendingIntent.CanceledException {
        Notification notification = posted.getNotification();
        (action < 0 ? notification.contentIntent : notification.actions[action].actionIntent).send();
        if (action < 0 && (notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).cancel(posted.getTag(), posted.getId());
        }
        idle();
    }

    /** Dart keeps bytes as chat media, where the app plays them from: named by their SHA-256. */
    public File keepMedia(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        File file = new File(controller.get().getFilesDir(), "chat-media-v1/" + hex);
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), bytes);
        return file;
    }

    /** Hands a data message to the messaging service the manifest declares, as Firebase Messaging does. */
    public static void deliverPush(Map<String, ?> data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (Map.Entry<String, ?> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), String.valueOf(entry.getValue()));
        }
        Robolectric.buildService(serviceFor(intent), intent).create().startCommand(0, 1).destroy();
    }

    public synchronized boolean answered(int replyId) {
        return answered.contains(replyId);
    }

    public Reply await(int replyId) {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            synchronized (this) {
                if (answered.contains(replyId)) {
                    return decode(replies.remove(replyId));
                }
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no reply to call " + replyId);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Reply decode(ByteBuffer envelope) {
        if (envelope == null || envelope.limit() == 0) {
            return new Reply("notImplemented", null, null);
        }
        try {
            return new Reply("success", StandardMethodCodec.INSTANCE.decodeEnvelope(envelope), null);
        } catch (EnvelopeException e) {
            return new Reply("error", e.getMessage(), e.code);
        }
    }

    @Override
    public synchronized void onMessage(String channel, ByteBuffer message, int replyId) {
        String text;
        try {
            MethodCall call = StandardMethodCodec.INSTANCE.decodeMethodCall(message);
            text = channel + " " + call.method + " " + call.arguments;
        } catch (RuntimeException e) {
            text = channel + " (" + (message == null ? 0 : message.limit()) + " bytes)";
        }
        appCalls.add(text);
        if (replyId != 0) {
            // Dart has no handler for the app's calls here: the empty reply of an unhandled call.
            engine().flutterJNI.handlePlatformMessageResponse(replyId, null);
        }
    }

    @Override
    public synchronized void onReply(int replyId, ByteBuffer reply) {
        replies.put(replyId, reply);
        answered.add(replyId);
    }
}
