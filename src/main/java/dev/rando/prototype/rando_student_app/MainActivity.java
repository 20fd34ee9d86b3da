/*
 * Hosts the Flutter engine and ties a set of channel helpers to the activity lifecycle.
 * configureFlutterEngine builds each helper on the engine's messenger and stores it in a field.
 * onResume and onPause switch foreground flags and stop audio, onStart and onStop attach and
 * detach the screen-capture callback, and onDestroy closes each helper, answers its pending Dart
 * callbacks and clears its channel handler. Permission and activity results are routed by request
 * code to the helper that holds the pending callback. The secure-window state survives recreation
 * through two saved-instance keys, and verifyUpdateFile checks a cached update package before
 * returning it.
 */
package dev.rando.prototype.rando_student_app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import unnamed.AppChannelRegistry;
import unnamed.AppContext;
import unnamed.AppUtils;
import unnamed.Assertions;
import unnamed.AvatarRequest;
import unnamed.AvatarSelector;
import unnamed.ByteArrays;
import unnamed.RingtoneState;
import unnamed.CalendarLauncher;
import unnamed.MethodChannel;
import unnamed.ChannelDispatcher;
import unnamed.ChatMediaHandler;
import unnamed.Checks;
import unnamed.CollectionUtils;
import unnamed.DartExecutor;
import unnamed.DispatchRunnable2;
import unnamed.DelayedTask;
import unnamed.DocumentExporter;
import unnamed.DomesticNotifications;
import unnamed.DraftStorage;
import unnamed.StorageSession;
import unnamed.EntryFormatter;
import unnamed.ObjectTriple;
import unnamed.FlagTracker;
import unnamed.FlutterEngineCore;
import unnamed.HandoutViewFactory;
import unnamed.LongSupplier;
import unnamed.MultiService;
import unnamed.OutboxState;
import unnamed.PendingPick;
import unnamed.PickCallback;
import unnamed.PickSource;
import unnamed.PickStep;
import unnamed.ProtoUtil;
import unnamed.QuestionViewFactory;
import unnamed.PushOperationScope;
import unnamed.PluginState;
import unnamed.RandoPushHandler;
import unnamed.RenderRequest;
import unnamed.ResultCallback;
import unnamed.ScopedSyncStore;
import unnamed.ScreenCaptureHelper;
import unnamed.ScreenCaptureListener;
import unnamed.ScreenCaptureWatcher;
import unnamed.StreamHandle;
import unnamed.TaskRunnable;
import unnamed.TaskRunnable2;
import unnamed.OfflineBundleStore;
import unnamed.AssetTask;
import unnamed.ExamAssetsSession;
import unnamed.VideoPreviewPlayer;
import unnamed.VideoSelector;
import unnamed.VoiceWakeAlarms;
import unnamed.VoiceWakeController;

public final class MainActivity extends AppContext {
    /**
     * Every helper field stays null until configureFlutterEngine runs, which is why each lifecycle
     * and result method checks a helper for null before touching it.
     */
    public PluginState alarmClock;
    public DocumentExporter htmlExporter;
    public AppChannelRegistry planPdf;
    public AppChannelRegistry domesticNotifications;
    public ObjectTriple dialer;
    public VoiceWakeController voiceWake;
    public CalendarLauncher calendar;
    public ScreenCaptureHelper screenCaptureHelper;
    public ExamAssetsSession examAssets;
    public ChatMediaHandler chatMedia;
    public VideoSelector video;
    public AvatarSelector avatarSelector;
    public RingtoneState callAudio;
    public OutboxState outbox;
    public StorageSession appAuthVault;
    public StorageSession sessionVault;
    public DraftStorage examDrafts;
    public ScopedSyncStore scopedSyncStore;
    public PluginState push;

    /**
     * Owned by the activity itself and shut down at the end of onDestroy.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set true in onResume and false at the start of onPause; helpers do not get a copy of it but
     * a supplier that reads this field on each call, so they always see the current value.
     */
    public boolean resumed;
    public boolean updateBusy;
    /**
     * Replaced in onCreate before super.onCreate; onSaveInstanceState reads this field, and
     * screenCaptureHelper keeps whichever instance exists when configureFlutterEngine runs.
     */
    public FlagTracker screenState = new FlagTracker(false, false);

    @Override
    public final void onCreate(Bundle bundle) {
        // The inherited flag is true when the saved state says so, or when the window already
        // carries FLAG_SECURE at this point, even with no saved state.
        boolean inherited = bundle != null && bundle.getBoolean("rando.screen.inherited", false) ||
            (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
        screenState = new FlagTracker(
            bundle != null && bundle.getBoolean("rando.screen.requested", false),
            inherited
        );
        // evaluate is given whether the window is secure right now; only a Boolean true result
        // adds FLAG_SECURE, and this happens before super.onCreate runs.
        Boolean apply = screenState.evaluate((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        if (Checks.areEqual(apply, true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        super.onCreate(bundle);
        // A notification tap that starts the activity is handed on as a later one is in onNewIntent.
        if (bundle == null) onNewIntent(getIntent());
    }

    /** Creates every helper on the engine's messenger, which registers its channel, and the platform views. */
    @Override
    public final void configureFlutterEngine(FlutterEngineCore engine) {
        DartExecutor messenger = engine.dartExecutor;
        // The lambda reads the resumed field at call time, so every helper given it sees whether
        // the activity is currently between onResume and onPause.
        LongSupplier foreground = () -> resumed;
        avatarSelector = new AvatarSelector(this, messenger, foreground);
        calendar = new CalendarLauncher(this, messenger);
        // The dialer channel is created first so it can be passed into the dialer object; only
        // after that object exists is the dispatcher installed as the channel's handler. onDestroy
        // later reaches the channel through dialer.tertiary.
        MethodChannel dialerChannel = new MethodChannel(messenger, "rando/dialer");
        dialer = new ObjectTriple(this, foreground, dialerChannel);
        dialerChannel.setMethodCallHandler(new ChannelDispatcher(2, dialer));
        callAudio = new RingtoneState(this, messenger, foreground);
        chatMedia = new ChatMediaHandler(this, messenger, foreground);
        domesticNotifications = new AppChannelRegistry(this, messenger, foreground);
        htmlExporter = new DocumentExporter(this, messenger, foreground);
        examAssets = new ExamAssetsSession(this, messenger);
        examDrafts = new DraftStorage(this, messenger);
        push = new PluginState(this, messenger);
        outbox = new OutboxState(this, messenger, foreground);
        planPdf = new AppChannelRegistry(this, messenger);
        scopedSyncStore = new ScopedSyncStore(this, messenger);
        screenCaptureHelper = new ScreenCaptureHelper(this, messenger, screenState);
        alarmClock = new PluginState(this, messenger, VoiceWakeAlarms.CHARACTER_LABELS);
        // Unlike the other helpers, the video selector also gets the engine's renderer.
        video = new VideoSelector(this, messenger, foreground, engine.flutterRenderer);
        voiceWake = new VoiceWakeController(this, messenger, foreground);
        // Two storage sessions that differ only in the boolean argument; onDestroy closes each one
        // separately.
        appAuthVault = new StorageSession(this, messenger, true);
        sessionVault = new StorageSession(this, messenger, false);
        // Calls on this channel are dispatched to the activity itself rather than to a helper
        // object.
        new MethodChannel(messenger, "rando/app_update").setMethodCallHandler(new ChannelDispatcher(15, this));
        // Platform views are looked up by these view-type strings; the question factory shares the
        // examAssets session, which onDestroy closes.
        engine.platformViewsController.registry.registerViewFactory("rando/handout_reader", new HandoutViewFactory(messenger));
        engine.platformViewsController.registry.registerViewFactory("rando/exam_question", new QuestionViewFactory(messenger, examAssets));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The screen-capture state is refreshed before the activity marks itself resumed.
        if (screenCaptureHelper != null) {
            screenCaptureHelper.refresh();
        }
        resumed = true;
        // A static switch shared with RandoPushHandler: it is set true here and false again in
        // onPause.
        RandoPushHandler.notificationsMuted = true;
        if (alarmClock != null) alarmClock.flag = true;
        if (calendar != null) calendar.enabled = true;
    }

    @Override
    public final void onPause() {
        // resumed is cleared first, so any helper that consults the foreground supplier during the
        // teardown calls below already sees the activity as in the background.
        resumed = false;
        RandoPushHandler.notificationsMuted = false;
        if (voiceWake != null) voiceWake.release();
        if (calendar != null) calendar.enabled = false;
        // The same audio and media stops run again in onDestroy; here they only pause playback and
        // do not close the helpers.
        if (callAudio != null) {
            callAudio.ringbackState.reset();
            callAudio.stopRinging();
        }
        if (alarmClock != null) {
            alarmClock.flag = false;
            alarmClock.stopPreview();
        }
        if (chatMedia != null) {
            chatMedia.discardRecording();
            chatMedia.releasePlayer(false);
            chatMedia.cancelDocument();
        }
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ResultCallback pending;
        boolean granted;
        // Each branch takes the stored callback out of its helper and nulls the field before
        // answering, so a second result for the same code finds nothing left to answer.
        if (domesticNotifications != null && requestCode == 8110) {
            pending = (ResultCallback) domesticNotifications.documentName;
            domesticNotifications.documentName = null;
            // reattaching is set in onDestroy, which has already answered and cleared the
            // callback; a result that arrives later is dropped.
            if (!domesticNotifications.reattaching && pending != null) {
                granted = true;
                // Below API 33 there is no runtime notification permission, so granted stays true
                // without any check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    granted = ((MainActivity) domesticNotifications.context).checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
                }
                pending.success(granted);
            }
        } else if (push != null && requestCode == 8108) {
            // The callback and its operation scope are both taken out of the helper and cleared
            // before completePrepare runs.
            pending = (ResultCallback) push.companion;
            push.companion = null;
            PushOperationScope scope = (PushOperationScope) push.current;
            push.current = null;
            // flag is set in onDestroy, so a result arriving after destruction is dropped.
            if (pending != null && !push.flag) {
                push.completePrepare(pending, scope);
            }
        } else if (chatMedia != null && requestCode == 4821) {
            pending = chatMedia.permissionResult;
            if (pending != null) {
                // An empty grantResults, as when the request is interrupted, becomes -1 and
                // reports false.
                int first = (grantResults.length == 0) ? -1 : grantResults[0];
                pending.success(first == PackageManager.PERMISSION_GRANTED);
            }
            // Cleared even when no callback was waiting.
            chatMedia.permissionResult = null;
        } else {
            // Request codes that no helper matched fall through to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // Written under the same keys that onCreate reads back: strict becomes requested and
        // seenTrue becomes inherited.
        bundle.putBoolean("rando.screen.requested", screenState.strict);
        bundle.putBoolean("rando.screen.inherited", screenState.seenTrue);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public final void onDestroy() {
        // The closed check makes this teardown run once, even if onDestroy is reached again.
        if (screenCaptureHelper != null && !screenCaptureHelper.closed) {
            screenCaptureHelper.started = false;
            ScreenCaptureWatcher watcher = screenCaptureHelper.watcher;
            if (watcher != null) {
                ScreenCaptureListener callback = watcher.callback;
                if (callback != null) {
                    // The listener and callback are cleared before unregistering, so a second pass
                    // through onStop or onDestroy finds the callback null and skips the unregister
                    // call.
                    watcher.listener = null;
                    watcher.callback = null;
                    try {
                        // Activity.unregisterScreenCaptureCallback exists only from API 34, and
                        // any exception it throws is discarded.
                        watcher.activity.unregisterScreenCaptureCallback(callback);
                    } catch (Exception ignored) {
                    }
                }
            }
            screenCaptureHelper.closed = true;
            // With the handler removed, later calls from Dart on this channel find no handler on
            // the platform side.
            screenCaptureHelper.channel.setMethodCallHandler(null);
        }
        if (domesticNotifications != null) {
            // reattaching is set before the pending callback is answered, so a permission result
            // that arrives afterwards is ignored in onRequestPermissionsResult.
            domesticNotifications.reattaching = true;
            ResultCallback pending = (ResultCallback) domesticNotifications.documentName;
            if (pending != null) {
                pending.error("DIRECT_UNAVAILABLE", "Activity closed", null);
            }
            domesticNotifications.documentName = null;
            // activityBinding holds a session id; reset runs only when
            // DomesticNotifications.INSTANCE.isGeneration accepts that id, and any failure during
            // reset is discarded.
            Long sessionId = (Long) domesticNotifications.activityBinding;
            if (sessionId != null) {
                long id = sessionId.longValue();
                DomesticNotifications notifications = DomesticNotifications.INSTANCE;
                if (notifications.isGeneration(id)) {
                    try {
                        notifications.reset((MainActivity) domesticNotifications.context, "stopped");
                    } catch (Exception ignored) {
                    }
                }
            }
            domesticNotifications.activityBinding = null;
            ((ExecutorService) domesticNotifications.pluginBinding).shutdownNow();
            ((MethodChannel) domesticNotifications.keyBytes).setMethodCallHandler(null);
        }
        if (dialer != null) {
            ((MethodChannel) dialer.tertiary).setMethodCallHandler(null);
        }
        // The avatar request is marked cancelled and its input stream closed, with close errors
        // ignored, and its Dart caller gets an avatar_closed error; then the cache is emptied and
        // the executor is stopped with shutdownNow.
        if (avatarSelector != null && !avatarSelector.closed) {
            avatarSelector.closed = true;
            avatarSelector.generation++;
            AvatarRequest selection = avatarSelector.pending;
            if (selection != null) {
                selection.cancelled = true;
                try {
                    InputStream stream = selection.stream;
                    if (stream != null) {
                        stream.close();
                    }
                } catch (Exception ignored) {
                }
                ResultCallback result = selection.result;
                if (result != null) {
                    result.error("avatar_closed", "Image selection is closed.", null);
                }
                selection.result = null;
            }
            avatarSelector.pending = null;
            avatarSelector.cache.clear();
            avatarSelector.channel.setMethodCallHandler(null);
            avatarSelector.executor.shutdownNow();
        }
        if (outbox != null) {
            outbox.closed = true;
            // OutboxForegroundService.pendingLease is a static field; a lease still held is
            // released here, and the static stop callback is cleared so it no longer refers to
            // this destroyed activity.
            String activeId = OutboxForegroundService.pendingLease;
            if (activeId != null) {
                outbox.release(activeId);
            }
            outbox.handler.removeCallbacksAndMessages(null);
            OutboxForegroundService.pendingStopCallback = null;
            outbox.channel.setMethodCallHandler(null);
        }
        if (push != null) {
            // The flag is set first; onRequestPermissionsResult checks it, so a permission result
            // that arrives after this point is not completed.
            push.flag = true;
            PushOperationScope scope = (PushOperationScope) push.extra;
            if (scope != null) {
                // A scope left open in extra is closed through the shared RandoPushHandler.PUSH
                // before the pending Dart callback is answered with PUSH_UNAVAILABLE.
                RandoPushHandler.PUSH.closeScope(scope);
            }
            push.extra = null;
            ResultCallback pending = (ResultCallback) push.companion;
            if (pending != null) {
                pending.error("PUSH_UNAVAILABLE", "Activity closed", null);
            }
            push.companion = null;
            push.current = null;
            push.channel.setMethodCallHandler(null);
        }
        if (voiceWake != null) {
            voiceWake.closed = true;
            voiceWake.release();
            voiceWake.channel.setMethodCallHandler(null);
        }
        if (calendar != null) {
            calendar.enabled = false;
            calendar.channel.setMethodCallHandler(null);
        }
        if (htmlExporter != null) {
            // The export timeout is unposted and both waiting callbacks get a closed error; the
            // destination and ticket are dropped, so a later write cannot use them.
            htmlExporter.closed = true;
            htmlExporter.channel.setMethodCallHandler(null);
            htmlExporter.handler.removeCallbacks(htmlExporter.timeoutTask);
            ResultCallback pending = htmlExporter.pendingDestination;
            if (pending != null) {
                pending.error("closed", "Activity closed", null);
            }
            ResultCallback commitResult = htmlExporter.commitResult;
            if (commitResult != null) {
                commitResult.error("closed", "Activity closed", null);
            }
            htmlExporter.commitResult = null;
            htmlExporter.pendingDestination = null;
            htmlExporter.destinationUri = null;
            htmlExporter.ticket = null;
            htmlExporter.executor.shutdown();
        }
        if (callAudio != null) {
            callAudio.closed = true;
            callAudio.ringbackState.reset();
            callAudio.stopRinging();
            // CallForegroundService.callId is static; if a call is still recorded, its lease is
            // released before handler messages are removed and the stop callback is cleared.
            String callId = CallForegroundService.callId;
            if (callId != null) {
                callAudio.releaseLease(callId);
            }
            callAudio.handler.removeCallbacksAndMessages(null);
            callAudio.channel.setMethodCallHandler(null);
            CallForegroundService.pendingStopCallback = null;
        }
        if (video != null) {
            // pickRequest is nulled before reset, so a pick result for code 4831 that arrives
            // after this no longer starts an import.
            video.closed = true;
            video.pickRequest = null;
            video.reset();
            VideoPreviewPlayer preview = video.player;
            if (preview != null) {
                preview.release();
            }
            video.player = null;
            ResultCallback pending = video.pickResult;
            if (pending != null) {
                // An open video pick is answered with null, the same as a cancelled pick.
                pending.success(null);
            }
            video.pickResult = null;
            // Each stream close has its own catch, so one failing close does not leave the other
            // streams open.
            for (StreamHandle handle : video.streams.values()) {
                try {
                    handle.stream.close();
                } catch (Throwable ignored) {
                }
            }
            video.streams.clear();
            video.channel.setMethodCallHandler(null);
            video.executor.shutdown();
        }
        if (chatMedia != null) {
            // The pending permission request is answered with false rather than an error, while a
            // waiting export gets a closed error.
            chatMedia.disposed = true;
            chatMedia.discardRecording();
            chatMedia.releasePlayer(false);
            chatMedia.cancelDocument();
            ChatMediaHandler.releasePlayback(chatMedia);
            ResultCallback permission = chatMedia.permissionResult;
            if (permission != null) {
                permission.success(Boolean.FALSE);
            }
            chatMedia.permissionResult = null;
            ResultCallback exportResult = chatMedia.exportResult;
            if (exportResult != null) {
                exportResult.error("closed", "Activity closed", null);
            }
            chatMedia.exportResult = null;
            chatMedia.cancelPick();
            chatMedia.channel.setMethodCallHandler(null);
            chatMedia.executor.shutdown();
        }
        if (alarmClock != null) {
            alarmClock.stopPreview();
            alarmClock.channel.setMethodCallHandler(null);
        }
        if (appAuthVault != null) {
            appAuthVault.closed = true;
            appAuthVault.channel.setMethodCallHandler(null);
        }
        if (sessionVault != null) {
            sessionVault.closed = true;
            sessionVault.channel.setMethodCallHandler(null);
        }
        if (examDrafts != null) {
            examDrafts.closed = true;
            examDrafts.channel.setMethodCallHandler(null);
        }
        if (scopedSyncStore != null) {
            scopedSyncStore.closed = true;
            scopedSyncStore.channel.setMethodCallHandler(null);
        }
        if (examAssets != null) {
            examAssets.closed = true;
            examAssets.channel.setMethodCallHandler(null);
            OfflineBundleStore store = examAssets.store;
            // The leases are cleared while holding the store's monitor, because other code may
            // lock on the same store.
            synchronized (store) {
                store.leases.clear();
            }
            // The cache hands back its unfinished work; the cleanup task for it is queued before
            // shutdown, which still runs tasks already submitted, so the cleanup executes.
            ArrayList pending = examAssets.cache.abort();
            examAssets.executor.execute(new AssetTask(examAssets, pending, 2));
            examAssets.executor.shutdown();
        }
        if (planPdf != null) {
            // The open document is closed and any render request still in flight is finished with
            // null before the channel and executor are released.
            planPdf.reattaching = true;
            planPdf.closeDocument((String) planPdf.documentName);
            RenderRequest request = (RenderRequest) planPdf.activityAwarePlugins;
            if (request != null) {
                planPdf.finishRequest(request, null);
            }
            ((MethodChannel) planPdf.engine).setMethodCallHandler(null);
            ((ExecutorService) planPdf.pluginBinding).shutdown();
        }
        // The activity's own executor is shut down last, just before the base class tears down.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The screen-capture callback is registered only while the helper is open, and started
        // goes back to false in onStop.
        if (screenCaptureHelper != null && !screenCaptureHelper.closed) {
            screenCaptureHelper.started = true;
            screenCaptureHelper.refresh();
            screenCaptureHelper.register();
        }
    }

    @Override
    public final void onStop() {
        // Unlike onDestroy, this does not check closed, because after close the callback fields
        // are already null and nothing is unregistered.
        if (screenCaptureHelper != null) {
            screenCaptureHelper.started = false;
            ScreenCaptureWatcher watcher = screenCaptureHelper.watcher;
            if (watcher != null) {
                ScreenCaptureListener callback = watcher.callback;
                if (callback != null) {
                    watcher.listener = null;
                    watcher.callback = null;
                    try {
                        watcher.activity.unregisterScreenCaptureCallback(callback);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        super.onStop();
    }

    public static final int initialFlag = 0;

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent from now on.
        setIntent(intent);
        try {
            // The push handler runs before the notification handler; an exception from either call
            // ends the block and is discarded.
            RandoPushHandler.PUSH.handleActivityIntent(this, intent);
            DomesticNotifications.INSTANCE.handleLaunchIntent(this, intent);
        } catch (Exception ignored) {
        }
    }

    // Returns the cached update APK only if it matches the announced version, size, SHA-256 digest and signing identity.
    public final File verifyUpdateFile(Map metadata) throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException {
        // The value is accepted as any Number, so an Integer 42 from the channel becomes 42L; a
        // missing value or a non-number fails with Missing version.
        Object vCodeObj = metadata.get("versionCode");
        Long versionCode = null;
        if (vCodeObj instanceof Long) versionCode = (Long) vCodeObj;
        else if (vCodeObj instanceof Number) versionCode = ((Number) vCodeObj).longValue();

        if (versionCode != null) {
            long vCode = versionCode;
            Object bObj = metadata.get("bytes");
            Long bytes = null;
            if (bObj instanceof Long) bytes = (Long) bObj;
            else if (bObj instanceof Number) bytes = ((Number) bObj).longValue();

            if (bytes != null) {
                long size = bytes;
                Object shaObj = metadata.get("sha256");
                String shaString = shaObj instanceof String ? (String) shaObj : null;

                if (shaString != null) {
                    // 1. Bounds Checks
                    if (!(1L <= size && size < 157286401L)) {
                        MultiService.throwIllegalArgumentMessage("Failed requirement.");
                        return null;
                    }
                    // The announced digest must be exactly 64 lowercase hex characters, so an
                    // uppercase digest fails here, before any hashing.
                    if (!ProtoUtil.matches("[a-f0-9]{64}", shaString)) {
                        MultiService.throwIllegalArgumentMessage("Failed requirement.");
                        return null;
                    }

                    // 2. Path integrity checks
                    File file = new File(getCacheDir(), "app-updates/update.apk");
                    // base resolves the cache directory first; if update.apk or app-updates is a
                    // link that leads elsewhere, the canonical path differs and the file is
                    // refused.
                    File base = new File(getCacheDir().getCanonicalFile(), "app-updates/update.apk");
                    // The length is checked against the announced size before hashing, so a file
                    // of the wrong size is never read.
                    if (!file.isFile() || !Checks.areEqual(file.getCanonicalFile(), base) || file.length() != size) {
                        MultiService.throwIllegalArgumentMessage("Failed requirement.");
                        return null;
                    }

                    // 3. Hash verification
                    MessageDigest instance = MessageDigest.getInstance("SHA-256");
                    FileInputStream fileInputStream = new FileInputStream(file);
                    try {
                        // The file is read in 64 KiB chunks, and only the bytes actually read in
                        // each pass are fed to the digest.
                        byte[] buffer = new byte[65536];
                        while (true) {
                            int read = fileInputStream.read(buffer);
                            if (read < 0) break;
                            instance.update(buffer, 0, read);
                        }
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            AppUtils.closeFinally(fileInputStream, th);
                        }
                    }
                    fileInputStream.close();

                    byte[] digest = instance.digest();
                    // The digest string is compared exactly with the announced value, which the
                    // earlier check already limited to lowercase hex.
                    String hexString = ByteArrays.joinToString(digest, "", new EntryFormatter(12), 30);
                    if (!hexString.equals(shaString)) {
                        MultiService.throwIllegalArgumentMessage("Digest mismatch");
                        return null;
                    }

                    // 4. Validate Package Identity & Signature
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(
                        getPackageName(),
                        Build.VERSION.SDK_INT >= 28 ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES
                    );
                    PackageInfo archiveInfo = getPackageManager().getPackageArchiveInfo(
                        file.getPath(),
                        Build.VERSION.SDK_INT >= 28 ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES
                    );

                    // getPackageArchiveInfo gives null for a file it cannot parse as a package.
                    if (archiveInfo == null) {
                        Assertions.fail("Invalid APK");
                        return null;
                    }
                    // The archive must have this app's package name and the announced version and
                    // must be newer than the installed one: installed 41, announced 42 and archive
                    // 42 passes, but announced 41 fails as no upgrade.
                    if (!Checks.areEqual(archiveInfo.packageName, getPackageName()) ||
                        ((Build.VERSION.SDK_INT >= 28 ? archiveInfo.getLongVersionCode() : archiveInfo.versionCode) != vCode) ||
                        !(vCode > (Build.VERSION.SDK_INT >= 28 ? packageInfo.getLongVersionCode() : packageInfo.versionCode))) {
                        MultiService.throwIllegalArgumentMessage("Failed requirement.");
                        return null;
                    }
                    // An installed app with no readable signer set is refused outright; otherwise
                    // the two sets of certificate digests must be equal, with order not counting.
                    if (getSigningCertDigests(packageInfo).isEmpty() || !getSigningCertDigests(archiveInfo).equals(getSigningCertDigests(packageInfo))) {
                        MultiService.throwIllegalArgumentMessage("Signing identity mismatch");
                        return null;
                    }

                    ApplicationInfo appInfo = archiveInfo.applicationInfo;
                    // Missing application info counts as Integer.MAX_VALUE, so the file is
                    // rejected rather than assumed compatible.
                    int minSdk = appInfo != null ? appInfo.minSdkVersion : Integer.MAX_VALUE;
                    if (minSdk <= Build.VERSION.SDK_INT) {
                        return file;
                    }
                    MultiService.throwIllegalArgumentMessage("Failed requirement.");
                    return null;
                } else {
                    Assertions.fail("Missing digest");
                    return null;
                }
            } else {
                Assertions.fail("Missing size");
                return null;
            }
        } else {
            Assertions.fail("Missing version");
            return null;
        }
    }

    /**
     * Returns the SHA-256 of each signer certificate as a string set; both packages go through the
     * same formatting, so the sets compare consistently.
     */
    public static Set getSigningCertDigests(PackageInfo packageInfo) throws IOException, NoSuchAlgorithmException {
        Signature[] sigs = null;
        // From API 28 only the current content signers are taken from signingInfo; a null
        // signingInfo leaves sigs null and gives an empty set.
        if (Build.VERSION.SDK_INT >= 28) {
            SigningInfo signingInfo = packageInfo.signingInfo;
            if (signingInfo != null) {
                sigs = signingInfo.getApkContentsSigners();
            }
        } else {
            sigs = packageInfo.signatures;
        }
        if (sigs != null) {
            ArrayList certList = new ArrayList(sigs.length);
            for (Signature sig : sigs) {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(sig.toByteArray());
                String hex = ByteArrays.joinToString(digest, "", new EntryFormatter(13), 30);
                certList.add(hex);
            }
            // Duplicate signer digests collapse into a single entry in the set.
            return CollectionUtils.toSet(certList);
        }
        return java.util.Collections.emptySet();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (avatarSelector != null && requestCode == 4836) {
            AvatarRequest session = avatarSelector.pending;
            if (session != null) {
                Uri uri = intent != null ? intent.getData() : null;
                // A cancelled selection, a non-OK result or a missing URI clears the pending
                // request and answers Dart with null.
                if (session.cancelled || resultCode != Activity.RESULT_OK || uri == null) {
                    avatarSelector.pending = null;
                    ResultCallback cb = session.result;
                    if (cb != null) cb.success(null);
                    session.result = null;
                } else {
                    // Decoding runs on the selector's executor; the task holds the selector only
                    // through a weak reference and posts back through the main handler. The
                    // pending request is left in place here.
                    WeakReference<AvatarSelector> weakRef = new WeakReference<>(avatarSelector);
                    ContentResolver resolver = avatarSelector.resolver;
                    Handler mainHandler = avatarSelector.handler;
                    avatarSelector.executor.execute(new DispatchRunnable2(resolver, uri, session, mainHandler, weakRef, 0));
                }
            }
        } else if (htmlExporter != null && requestCode == 4841) {
            // The callback is taken and cleared before it is answered, so only the first result
            // counts.
            ResultCallback callback = htmlExporter.pendingDestination;
            if (callback != null) {
                htmlExporter.pendingDestination = null;
                Uri uri = intent != null ? intent.getData() : null;
                // Only a content URI is accepted; a file or other scheme answers null, as does a
                // cancel.
                if (htmlExporter.closed || resultCode != Activity.RESULT_OK || uri == null || !Checks.areEqual(uri.getScheme(), "content")) {
                    callback.success(null);
                } else {
                    htmlExporter.destinationUri = uri;
                    // A fresh random ticket names the chosen destination, and timeoutTask is
                    // posted to run after 120,000 ms, that is two minutes, unless onDestroy
                    // removes it first.
                    htmlExporter.ticket = UUID.randomUUID().toString();
                    htmlExporter.handler.postDelayed(htmlExporter.timeoutTask, 120000L);
                    callback.success(htmlExporter.ticket);
                }
            }
        } else {
            if (chatMedia != null) {
                // Codes 20000 through 60000 all belong to chat picks and never reach the base
                // class, even when no pick matches.
                if (20000 <= requestCode && requestCode < 60001) {
                    PendingPick pick = chatMedia.pendingPick;
                    if (pick != null) {
                        // A result whose code differs from the pending pick, or a pick whose
                        // import has already started, is ignored, so a duplicate delivery is not
                        // handled twice.
                        if (pick.requestCode != requestCode) pick = null;
                        if (pick == null || pick.importSession != null) return;
                        Uri uri = intent != null ? intent.getData() : null;
                        if (resultCode == Activity.RESULT_OK && uri != null) {
                            PickSource source = (PickSource) PickSource.DEFAULT.getValue();
                            PickStep onDone = new PickStep(chatMedia, pick, 0);
                            PickStep onPicked = new PickStep(chatMedia, uri, 1);
                            PickCallback pickCallback = new PickCallback(source, onDone);
                            try {
                                // The import is queued on the shared pick source's executor; a
                                // full queue fails the pick with pick_capacity, and importSession
                                // is set in both cases, so a repeated result is then ignored.
                                source.executor.execute(new DelayedTask(3, pickCallback, onPicked));
                            } catch (RejectedExecutionException e) {
                                pickCallback.fail("pick_capacity");
                            }
                            pick.importSession = pickCallback;
                            return;
                        }
                        // A cancel or a missing URI ends the pick and answers Dart with null.
                        chatMedia.pendingPick = null;
                        pick.result.success(null);
                    }
                    return;
                }
                if (requestCode == 4822) {
                    ResultCallback exportResult = chatMedia.exportResult;
                    if (exportResult == null) return;
                    File source = chatMedia.exportFile;
                    Uri uri = intent != null ? intent.getData() : null;
                    if (resultCode == Activity.RESULT_OK && uri != null && source != null) {
                        // Copying the file into the chosen document runs off the main thread; the
                        // stored callback is not cleared on this path.
                        chatMedia.executor.execute(new TaskRunnable2(chatMedia, uri, source, exportResult, 4));
                        return;
                    }
                    // Any other outcome clears the export state and answers null, so a cancelled
                    // save leaves nothing pending.
                    chatMedia.exportResult = null;
                    chatMedia.exportFile = null;
                    exportResult.success(null);
                    return;
                }
            }
            // Any code still unmatched goes to the base class; chat pick codes have already
            // returned above.
            if (video == null || requestCode != 4831) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }
            // Cleared on every result for this code, even when no pick request is pending.
            video.picking = false;
            String pickRequest = video.pickRequest;
            if (pickRequest != null) {
                if (resultCode == Activity.RESULT_OK && (intent != null ? intent.getData() : null) != null) {
                    Uri uri = intent.getData();
                    // The import runs on the video executor and keeps pickRequest set; only a
                    // cancel or missing data clears it and answers null.
                    video.executor.execute(new TaskRunnable(video, pickRequest, uri, 19));
                    return;
                }
                video.pickRequest = null;
                ResultCallback pending = video.pickResult;
                if (pending != null) pending.success(null);
                video.pickResult = null;
            }
        }
    }
}
