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
import unnamed.UploadSession;
import unnamed.VideoPreviewPlayer;
import unnamed.VideoSource2;
import unnamed.VoiceWakeAlarms;
import unnamed.VoiceWakeController;

/**
 * Hosts the app's platform helpers. Every helper field may be null, so each lifecycle callback
 * guards its use before forwarding.
 */
public final class MainActivity extends AppContext {
    public PluginState backgroundSync;
    public DocumentExporter documentPicker;
    public AppChannelRegistry sharingHelper;
    public AppChannelRegistry directChannel;
    public ObjectTriple cameraHelper;
    public VoiceWakeController connectivityMonitor;
    public CalendarLauncher audioHelper;
    public ScreenCaptureHelper screenCaptureHelper;
    public UploadSession mediaSessionHelper;
    public ChatMediaHandler fileSelector;
    public VideoSource2 uploadManager;
    public AvatarSelector avatarSelector;
    public RingtoneState callNotifier;
    public OutboxState outboxNotifier;
    public StorageSession primaryPoller;
    public StorageSession secondaryPoller;
    public DraftStorage sessionTimer;
    public ScopedSyncStore presenceHelper;
    public PluginState pushHelper;

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public boolean resumed;
    public boolean visible;
    public FlagTracker screenState = new FlagTracker(false, false);

    @Override
    public final void onCreate(Bundle bundle) {
        // The screen counts as already secured if the saved state says so or the window already
        // has FLAG_SECURE.
        boolean inherited = bundle != null && bundle.getBoolean("rando.screen.inherited", false) ||
            (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
        screenState = new FlagTracker(
            bundle != null && bundle.getBoolean("rando.screen.requested", false),
            inherited
        );
        Boolean apply = screenState.evaluate((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // evaluate returns a Boolean that may be null; only an exact true adds the flag, and the
        // flag is never cleared here. This runs before super.onCreate.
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
        LongSupplier foreground = () -> resumed;
        avatarSelector = new AvatarSelector(this, messenger, foreground);
        audioHelper = new CalendarLauncher(this, messenger);
        MethodChannel dialer = new MethodChannel(messenger, "rando/dialer");
        cameraHelper = new ObjectTriple(this, foreground, dialer);
        dialer.setMethodCallHandler(new ChannelDispatcher(2, cameraHelper));
        callNotifier = new RingtoneState(this, messenger, foreground);
        fileSelector = new ChatMediaHandler(this, messenger, foreground);
        directChannel = new AppChannelRegistry(this, messenger, foreground);
        documentPicker = new DocumentExporter(this, messenger, foreground);
        mediaSessionHelper = new UploadSession(this, messenger);
        sessionTimer = new DraftStorage(this, messenger);
        pushHelper = new PluginState(this, messenger);
        outboxNotifier = new OutboxState(this, messenger, foreground);
        sharingHelper = new AppChannelRegistry(this, messenger);
        presenceHelper = new ScopedSyncStore(this, messenger);
        screenCaptureHelper = new ScreenCaptureHelper(this, messenger, screenState);
        backgroundSync = new PluginState(this, messenger, VoiceWakeAlarms.CHARACTER_LABELS);
        uploadManager = new VideoSource2(this, messenger, foreground, engine.flutterRenderer);
        connectivityMonitor = new VoiceWakeController(this, messenger, foreground);
        primaryPoller = new StorageSession(this, messenger, true);
        secondaryPoller = new StorageSession(this, messenger, false);
        new MethodChannel(messenger, "rando/app_update").setMethodCallHandler(new ChannelDispatcher(15, this));
        engine.platformViewsController.d_2.registerViewFactory("rando/handout_reader", new HandoutViewFactory(messenger));
        engine.platformViewsController.d_2.registerViewFactory("rando/exam_question", new QuestionViewFactory(messenger, mediaSessionHelper));
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (screenCaptureHelper != null) {
            screenCaptureHelper.refresh();
        }
        resumed = true;
        // Set while this activity is in the foreground and cleared again in onPause.
        RandoPushHandler.notificationsMuted = true;
        if (backgroundSync != null) backgroundSync.flag = true;
        if (audioHelper != null) audioHelper.enabled = true;
    }

    @Override
    public final void onPause() {
        // Pause releases short-lived resources but keeps helpers open; only onDestroy closes them.
        resumed = false;
        RandoPushHandler.notificationsMuted = false;
        if (connectivityMonitor != null) connectivityMonitor.release();
        if (audioHelper != null) audioHelper.enabled = false;
        if (callNotifier != null) {
            callNotifier.ringbackState.reset();
            callNotifier.stopRinging();
        }
        if (backgroundSync != null) {
            backgroundSync.flag = false;
            backgroundSync.stopPreview();
        }
        if (fileSelector != null) {
            fileSelector.discardRecording();
            fileSelector.releasePlayer(false);
            fileSelector.cancelDocument();
        }
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int n, String[] permissions, int[] grantResults) {
        ResultCallback pending;
        boolean granted;
        // Each branch clears its stored callback before answering, so a callback completes at most
        // once. Code 8110 is skipped once onDestroy has set reattaching.
        if (directChannel != null && n == 8110) {
            pending = (ResultCallback) directChannel.documentName;
            directChannel.documentName = null;
            if (!directChannel.reattaching && pending != null) {
                granted = true;
                // POST_NOTIFICATIONS is a runtime permission only from API 33; below that the
                // result is true. From 33 on, the live grant state is read instead of
                // grantResults.
                if (Build.VERSION.SDK_INT >= 33) {
                    granted = ((MainActivity) directChannel.context).checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
                }
                pending.success(granted);
            }
        } else if (pushHelper != null && n == 8108) {
            pending = (ResultCallback) pushHelper.companion;
            pushHelper.companion = null;
            PushOperationScope scope = (PushOperationScope) pushHelper.current;
            pushHelper.current = null;
            // flagged is set in onDestroy, so a result arriving after destruction is dropped.
            if (pending != null && !pushHelper.flag) {
                pushHelper.completePrepare(pending, scope);
            }
        } else if (fileSelector != null && n == 4821) {
            pending = fileSelector.permissionResult;
            if (pending != null) {
                // An empty grantResults, as when the request is interrupted, becomes -1 and
                // reports false; 0 is PERMISSION_GRANTED.
                int first = (grantResults.length == 0) ? -1 : grantResults[0];
                pending.success(first == 0);
            }
            fileSelector.permissionResult = null;
        } else {
            super.onRequestPermissionsResult(n, permissions, grantResults);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // These keys must match the ones onCreate reads back.
        bundle.putBoolean("rando.screen.requested", screenState.strict);
        bundle.putBoolean("rando.screen.inherited", screenState.seenTrue);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public final void onDestroy() {
        // Each helper below is marked closed or reattaching before its callbacks are completed, so
        // late results see the flag and do nothing. Pending callers get an error or null answer
        // instead of waiting.
        if (screenCaptureHelper != null && !screenCaptureHelper.closed) {
            screenCaptureHelper.started = false;
            ScreenCaptureWatcher watcher = screenCaptureHelper.watcher;
            if (watcher != null) {
                ScreenCaptureListener callback = (ScreenCaptureListener) watcher.callback;
                if (callback != null) {
                    watcher.listener = null;
                    watcher.callback = null;
                    // Failures here are ignored so the remaining teardown still runs.
                    try {
                        ((Activity) watcher.activity).unregisterScreenCaptureCallback(callback);
                    } catch (Exception ignored) {
                    }
                }
            }
            screenCaptureHelper.closed = true;
            screenCaptureHelper.channel.setMethodCallHandler(null);
        }
        if (directChannel != null) {
            directChannel.reattaching = true;
            ResultCallback pending = (ResultCallback) directChannel.documentName;
            if (pending != null) {
                pending.error("DIRECT_UNAVAILABLE", "Activity closed", null);
            }
            directChannel.documentName = null;
            Long sessionId = (Long) directChannel.activityBinding;
            if (sessionId != null) {
                long id = sessionId.longValue();
                DomesticNotifications notifications = DomesticNotifications.INSTANCE;
                if (notifications.isGeneration(id)) {
                    try {
                        notifications.reset((MainActivity) directChannel.context, "stopped");
                    } catch (Exception ignored) {
                    }
                }
            }
            // After the session is cleared, shutdownNow interrupts running work rather than
            // letting queued tasks finish.
            directChannel.activityBinding = null;
            ((ExecutorService) directChannel.pluginBinding).shutdownNow();
            ((MethodChannel) directChannel.keyBytes).setMethodCallHandler(null);
        }
        if (cameraHelper != null) {
            ((MethodChannel) cameraHelper.tertiary).setMethodCallHandler(null);
        }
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
        if (outboxNotifier != null) {
            outboxNotifier.closed = true;
            String activeId = OutboxForegroundService.pendingLease;
            if (activeId != null) {
                outboxNotifier.release(activeId);
            }
            ((Handler) outboxNotifier.handler).removeCallbacksAndMessages(null);
            OutboxForegroundService.pendingStopCallback = null;
            ((MethodChannel) outboxNotifier.channel).setMethodCallHandler(null);
        }
        if (pushHelper != null) {
            pushHelper.flag = true;
            PushOperationScope scope = (PushOperationScope) pushHelper.extra;
            if (scope != null) {
                RandoPushHandler.INSTANCE_6.closeScope(scope);
            }
            pushHelper.extra = null;
            ResultCallback pending = (ResultCallback) pushHelper.companion;
            if (pending != null) {
                pending.error("PUSH_UNAVAILABLE", "Activity closed", null);
            }
            pushHelper.companion = null;
            pushHelper.current = null;
            ((MethodChannel) pushHelper.channel).setMethodCallHandler(null);
        }
        if (connectivityMonitor != null) {
            connectivityMonitor.closed = true;
            connectivityMonitor.release();
            connectivityMonitor.channel.setMethodCallHandler(null);
        }
        if (audioHelper != null) {
            audioHelper.enabled = false;
            ((MethodChannel) audioHelper.channel).setMethodCallHandler(null);
        }
        if (documentPicker != null) {
            documentPicker.closed = true;
            documentPicker.channel.setMethodCallHandler(null);
            documentPicker.handler.removeCallbacks(documentPicker.timeoutTask);
            ResultCallback pending = documentPicker.pendingDestination;
            if (pending != null) {
                pending.error("closed", "Activity closed", null);
            }
            ResultCallback reading = documentPicker.commitResult;
            if (reading != null) {
                reading.error("closed", "Activity closed", null);
            }
            documentPicker.commitResult = null;
            documentPicker.pendingDestination = null;
            documentPicker.destinationUri = null;
            documentPicker.ticket = null;
            documentPicker.executor.shutdown();
        }
        if (callNotifier != null) {
            callNotifier.closed = true;
            callNotifier.ringbackState.reset();
            callNotifier.stopRinging();
            String callId = CallForegroundService.callId;
            if (callId != null) {
                callNotifier.releaseLease(callId);
            }
            callNotifier.handler.removeCallbacksAndMessages(null);
            callNotifier.channel.setMethodCallHandler(null);
            CallForegroundService.pendingStopCallback = null;
        }
        if (uploadManager != null) {
            uploadManager.closed = true;
            uploadManager.pickRequest = null;
            uploadManager.reset();
            VideoPreviewPlayer preview = uploadManager.player;
            if (preview != null) {
                preview.release();
            }
            uploadManager.player = null;
            ResultCallback pending = uploadManager.pickResult;
            if (pending != null) {
                // An open upload pick is answered with null, the same as a cancelled pick.
                pending.success(null);
            }
            uploadManager.pickResult = null;
            for (StreamHandle handle : (Iterable<StreamHandle>) uploadManager.streams.values()) {
                try {
                    handle.stream.close();
                } catch (Throwable ignored) {
                }
            }
            uploadManager.streams.clear();
            uploadManager.channel.setMethodCallHandler(null);
            uploadManager.executor.shutdown();
        }
        if (fileSelector != null) {
            fileSelector.disposed = true;
            fileSelector.discardRecording();
            fileSelector.releasePlayer(false);
            fileSelector.cancelDocument();
            ChatMediaHandler.releasePlayback(fileSelector);
            ResultCallback permission = fileSelector.permissionResult;
            if (permission != null) {
                // A pending permission request is answered false rather than with an error.
                permission.success(Boolean.FALSE);
            }
            fileSelector.permissionResult = null;
            ResultCallback capture = fileSelector.exportResult;
            if (capture != null) {
                capture.error("closed", "Activity closed", null);
            }
            fileSelector.exportResult = null;
            fileSelector.cancelPick();
            fileSelector.channel.setMethodCallHandler(null);
            fileSelector.executor.shutdown();
        }
        if (backgroundSync != null) {
            backgroundSync.stopPreview();
            ((MethodChannel) backgroundSync.channel).setMethodCallHandler(null);
        }
        if (primaryPoller != null) {
            primaryPoller.ready = true;
            primaryPoller.channel.setMethodCallHandler(null);
        }
        if (secondaryPoller != null) {
            secondaryPoller.ready = true;
            secondaryPoller.channel.setMethodCallHandler(null);
        }
        if (sessionTimer != null) {
            sessionTimer.ready = true;
            sessionTimer.channel.setMethodCallHandler(null);
        }
        if (presenceHelper != null) {
            presenceHelper.ready = true;
            presenceHelper.store.setMethodCallHandler(null);
        }
        if (mediaSessionHelper != null) {
            mediaSessionHelper.closed = true;
            mediaSessionHelper.channel.setMethodCallHandler(null);
            OfflineBundleStore registry = mediaSessionHelper.store;
            synchronized (registry) {
                registry.leases.clear();
            }
            // The drained queue goes to one last task before shutdown. Shutdown still runs tasks
            // already submitted, but an execute after shutdown would be rejected, so this order
            // must stay.
            ArrayList pending = mediaSessionHelper.cache.abort();
            mediaSessionHelper.executor.execute(new AssetTask(mediaSessionHelper, pending, 2));
            mediaSessionHelper.executor.shutdown();
        }
        if (sharingHelper != null) {
            sharingHelper.reattaching = true;
            sharingHelper.closeDocument((String) sharingHelper.documentName);
            RenderRequest request = (RenderRequest) sharingHelper.activityAwarePlugins;
            if (request != null) {
                sharingHelper.finishRequest(request, null);
            }
            ((MethodChannel) sharingHelper.engine).setMethodCallHandler(null);
            ((ExecutorService) sharingHelper.pluginBinding).shutdown();
        }
        // Shut down after all helpers; tasks already submitted still run.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // A closed helper is never started again. onStop unregisters the callback without closing,
        // so a later onStart can register it again.
        if (screenCaptureHelper != null && !screenCaptureHelper.closed) {
            screenCaptureHelper.started = true;
            screenCaptureHelper.refresh();
            screenCaptureHelper.register();
        }
    }

    @Override
    public final void onStop() {
        if (screenCaptureHelper != null) {
            screenCaptureHelper.started = false;
            ScreenCaptureWatcher watcher = screenCaptureHelper.watcher;
            if (watcher != null) {
                ScreenCaptureListener callback = (ScreenCaptureListener) watcher.callback;
                if (callback != null) {
                    watcher.listener = null;
                    watcher.callback = null;
                    try {
                        ((Activity) watcher.activity).unregisterScreenCaptureCallback(callback);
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
        // setIntent makes getIntent return this newer intent. Handler errors are swallowed so a
        // malformed intent cannot crash the activity.
        setIntent(intent);
        try {
            RandoPushHandler.INSTANCE_6.handleActivityIntent(this, intent);
            DomesticNotifications.INSTANCE.handleLaunchIntent(this, intent);
        } catch (Exception ignored) {
        }
    }

    // Returns the cached update APK only if it matches the announced version, size, SHA-256 digest and signing identity.
    public final File verifyUpdateFile(Map metadata) throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException {
        // Version, size and digest may arrive as any Number and are widened to long. Each missing
        // or wrongly typed value fails with its own message.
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
                    // Only 64 lowercase hex characters pass, so the digest comparison further down
                    // is made against lowercase text.
                    if (!ProtoUtil.matches("[a-f0-9]{64}", shaString)) {
                        MultiService.throwIllegalArgumentMessage("Failed requirement.");
                        return null;
                    }

                    // 2. Path integrity checks
                    File file = new File(getCacheDir(), "app-updates/update.apk");
                    File base = new File(getCacheDir().getCanonicalFile(), "app-updates/update.apk");
                    // Canonical form resolves symbolic links and dot segments, so a link at or
                    // inside app-updates that leads elsewhere no longer equals the expected path.
                    // The size is checked against the announced byte count here, before any
                    // hashing.
                    if (!file.isFile() || !Checks.areEqual(file.getCanonicalFile(), base) || file.length() != size) {
                        MultiService.throwIllegalArgumentMessage("Failed requirement.");
                        return null;
                    }

                    // 3. Hash verification
                    MessageDigest instance = MessageDigest.getInstance("SHA-256");
                    FileInputStream fileInputStream = new FileInputStream(file);
                    try {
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
                    String hexString = ByteArrays.joinToString(digest, "", new EntryFormatter(12), 30);
                    // Exact, case-sensitive string comparison with the announced digest.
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

                    if (archiveInfo == null) {
                        Assertions.fail("Invalid APK");
                        return null;
                    }
                    // The archive must carry this app's package name and exactly the announced
                    // version code, and that code must be strictly above the installed one, so
                    // equal or older builds are refused. Below API 28 only the int versionCode
                    // exists.
                    if (!Checks.areEqual(archiveInfo.packageName, getPackageName()) ||
                        ((Build.VERSION.SDK_INT >= 28 ? archiveInfo.getLongVersionCode() : archiveInfo.versionCode) != vCode) ||
                        !(vCode > (Build.VERSION.SDK_INT >= 28 ? packageInfo.getLongVersionCode() : packageInfo.versionCode))) {
                        MultiService.throwIllegalArgumentMessage("Failed requirement.");
                        return null;
                    }
                    // The installed set must be non-empty; otherwise an archive with no readable
                    // signers would also give an empty set and compare equal. Set equality ignores
                    // order but needs every signer to match.
                    if (getSigningCertDigests(packageInfo).isEmpty() || !getSigningCertDigests(archiveInfo).equals(getSigningCertDigests(packageInfo))) {
                        MultiService.throwIllegalArgumentMessage("Signing identity mismatch");
                        return null;
                    }

                    ApplicationInfo appInfo = archiveInfo.applicationInfo;
                    // A missing applicationInfo counts as Integer.MAX_VALUE, which no device SDK
                    // reaches, so such an archive is refused.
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

    public static Set getSigningCertDigests(PackageInfo packageInfo) throws IOException, NoSuchAlgorithmException {
        Signature[] sigs = null;
        if (Build.VERSION.SDK_INT >= 28) {
            // On API 28 and up only the current content signers are hashed, not the rotation
            // history. A null signingInfo or signatures array yields an empty set.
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
            // Turning the list into a set drops duplicates and order.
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
                // A cancelled session, a non-OK result or a missing URI all complete with null and
                // clear the pending session.
                if (session.cancelled || resultCode != Activity.RESULT_OK || uri == null) {
                    avatarSelector.pending = null;
                    ResultCallback cb = session.result;
                    if (cb != null) cb.success(null);
                    session.result = null;
                } else {
                    // The background task holds the selector only weakly, so it does not keep the
                    // selector alive after the activity is gone.
                    WeakReference<AvatarSelector> weakRef = new WeakReference<>(avatarSelector);
                    ContentResolver resolver = avatarSelector.resolver;
                    Handler mainHandler = avatarSelector.handler;
                    avatarSelector.executor.execute(new DispatchRunnable2(resolver, uri, session, mainHandler, weakRef, 0));
                }
            }
        } else if (documentPicker != null && requestCode == 4841) {
            ResultCallback callback = documentPicker.pendingDestination;
            if (callback != null) {
                documentPicker.pendingDestination = null;
                Uri uri = intent != null ? intent.getData() : null;
                // Only content URIs are accepted; anything else, or a result arriving after close,
                // completes with null.
                if (documentPicker.closed || resultCode != Activity.RESULT_OK || uri == null || !Checks.areEqual(uri.getScheme(), "content")) {
                    callback.success(null);
                } else {
                    documentPicker.destinationUri = uri;
                    // The caller gets a random token, not the URI; the URI stays here and the
                    // expiry task fires after 120000 ms, two minutes. onDestroy removes that task.
                    documentPicker.ticket = UUID.randomUUID().toString();
                    documentPicker.handler.postDelayed(documentPicker.timeoutTask, 120000L);
                    callback.success(documentPicker.ticket);
                }
            }
        } else {
            if (fileSelector != null) {
                // Pick request codes span 20000 to 60000 inclusive. Only the code of the current
                // pick is handled, and a pick whose job is already set is ignored, so a repeated
                // result starts no second copy.
                if (20000 <= requestCode && requestCode < 60001) {
                    PendingPick pick = fileSelector.pendingPick;
                    if (pick != null) {
                        if (pick.requestCode != requestCode) pick = null;
                        if (pick == null || pick.importSession != null) return;
                        Uri uri = intent != null ? intent.getData() : null;
                        if (resultCode == Activity.RESULT_OK && uri != null) {
                            PickSource source = (PickSource) PickSource.DEFAULT.getValue();
                            PickStep onDone = new PickStep(fileSelector, pick, 0);
                            PickStep onPicked = new PickStep(fileSelector, uri, 1);
                            PickCallback pickCallback = new PickCallback(source, onDone);
                            try {
                                source.executor.execute(new DelayedTask(3, pickCallback, onPicked));
                            } catch (RejectedExecutionException e) {
                                // A full executor fails the pick with pick_capacity; the job is
                                // still stored, so a later result for the same code is ignored.
                                pickCallback.fail("pick_capacity");
                            }
                            pick.importSession = pickCallback;
                            return;
                        }
                        fileSelector.pendingPick = null;
                        ((ResultCallback) pick.result).success(null);
                    }
                    return;
                }
                if (requestCode == 4822) {
                    ResultCallback capture = fileSelector.exportResult;
                    if (capture == null) return;
                    File target = fileSelector.exportFile;
                    Uri uri = intent != null ? intent.getData() : null;
                    if (resultCode == Activity.RESULT_OK && uri != null && target != null) {
                        // Copying into the capture file runs off the main thread; the stored
                        // callback is not cleared on this path.
                        fileSelector.executor.execute(new TaskRunnable2(fileSelector, uri, target, capture, 4));
                        return;
                    }
                    fileSelector.exportResult = null;
                    fileSelector.exportFile = null;
                    capture.success(null);
                    return;
                }
            }
            if (uploadManager == null || requestCode != 4831) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }
            // Cleared on every result for this code, even when no target is pending.
            uploadManager.picking = false;
            String target = uploadManager.pickRequest;
            if (target != null) {
                if (resultCode == Activity.RESULT_OK && (intent != null ? intent.getData() : null) != null) {
                    Uri uri = intent.getData();
                    uploadManager.executor.execute(new TaskRunnable(uploadManager, target, uri, 19));
                    return;
                }
                uploadManager.pickRequest = null;
                ResultCallback pending = uploadManager.pickResult;
                if (pending != null) pending.success(null);
                uploadManager.pickResult = null;
            }
        }
    }
}
