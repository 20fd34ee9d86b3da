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
import unnamed.AudioHelper;
import unnamed.AvatarSelection;
import unnamed.AvatarSelector;
import unnamed.ByteArrays;
import unnamed.CallNotifier;
import unnamed.CameraHelper;
import unnamed.ChannelBinding;
import unnamed.ChatMediaHandler;
import unnamed.Checks;
import unnamed.CollectionUtils;
import unnamed.DispatchRunnable2;
import unnamed.DocumentPicker;
import unnamed.DomesticNotifications;
import unnamed.DraftStorage;
import unnamed.EmptySets;
import unnamed.EncryptedFileStore;
import unnamed.EntryFormatter;
import unnamed.FileTaskRunnable;
import unnamed.FlagTracker;
import unnamed.MultiService;
import unnamed.OutboxNotifier;
import unnamed.PendingPick;
import unnamed.PickCallback;
import unnamed.PickSource;
import unnamed.PickStep;
import unnamed.ProtoUtil;
import unnamed.PushOperationScope;
import unnamed.PushSyncHelper;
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
import unnamed.UploadRegistry;
import unnamed.UploadSession;
import unnamed.VideoPreviewPlayer;
import unnamed.VideoSource2;
import unnamed.VoiceWakeController;

/**
 * Hosts the app's platform helpers. Every helper field may be null, so each lifecycle callback
 * guards its use before forwarding.
 */
public final class MainActivity extends AppContext {
    public PushSyncHelper backgroundSync;
    public DocumentPicker documentPicker;
    public AppChannelRegistry sharingHelper;
    public AppChannelRegistry directChannel;
    public CameraHelper cameraHelper;
    public VoiceWakeController connectivityMonitor;
    public AudioHelper audioHelper;
    public ScreenCaptureHelper screenCaptureHelper;
    public UploadSession mediaSessionHelper;
    public ChatMediaHandler fileSelector;
    public VideoSource2 uploadManager;
    public AvatarSelector avatarSelector;
    public CallNotifier callNotifier;
    public OutboxNotifier outboxNotifier;
    public EncryptedFileStore primaryPoller;
    public EncryptedFileStore secondaryPoller;
    public DraftStorage sessionTimer;
    public ScopedSyncStore presenceHelper;
    public PushSyncHelper pushHelper;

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
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (screenCaptureHelper != null) {
            screenCaptureHelper.refresh();
        }
        resumed = true;
        // Set while this activity is in the foreground and cleared again in onPause.
        RandoPushHandler.muted = true;
        if (backgroundSync != null) backgroundSync.flagged = true;
        if (audioHelper != null) audioHelper.active = true;
    }

    @Override
    public final void onPause() {
        // Pause releases short-lived resources but keeps helpers open; only onDestroy closes them.
        resumed = false;
        RandoPushHandler.muted = false;
        if (connectivityMonitor != null) connectivityMonitor.release();
        if (audioHelper != null) audioHelper.active = false;
        if (callNotifier != null) {
            callNotifier.ringer.stop();
            callNotifier.release();
        }
        if (backgroundSync != null) {
            backgroundSync.flagged = false;
            backgroundSync.release();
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
                    granted = ((MainActivity) directChannel.host).checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
                }
                pending.success(granted);
            }
        } else if (pushHelper != null && n == 8108) {
            pending = (ResultCallback) pushHelper.pendingResult;
            pushHelper.pendingResult = null;
            PushOperationScope scope = (PushOperationScope) pushHelper.pendingScope;
            pushHelper.pendingScope = null;
            // flagged is set in onDestroy, so a result arriving after destruction is dropped.
            if (pending != null && !pushHelper.flagged) {
                pushHelper.proceed(pending, scope);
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
            screenCaptureHelper.channel.setHandler(null);
        }
        if (directChannel != null) {
            directChannel.reattaching = true;
            ResultCallback pending = (ResultCallback) directChannel.documentName;
            if (pending != null) {
                pending.error("DIRECT_UNAVAILABLE", "Activity closed", null);
            }
            directChannel.documentName = null;
            Long sessionId = (Long) directChannel.sessionId;
            if (sessionId != null) {
                long id = sessionId.longValue();
                DomesticNotifications notifications = DomesticNotifications.INSTANCE;
                if (notifications.isActive(id)) {
                    try {
                        notifications.updateStatus((MainActivity) directChannel.host, "stopped");
                    } catch (Exception ignored) {
                    }
                }
            }
            // After the session is cleared, shutdownNow interrupts running work rather than
            // letting queued tasks finish.
            directChannel.sessionId = null;
            ((ExecutorService) directChannel.executor).shutdownNow();
            ((ChannelBinding) directChannel.channel).setHandler(null);
        }
        if (cameraHelper != null) {
            ((ChannelBinding) cameraHelper.channel).setHandler(null);
        }
        if (avatarSelector != null && !avatarSelector.closed) {
            avatarSelector.closed = true;
            avatarSelector.generation++;
            AvatarSelection selection = avatarSelector.pending;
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
            avatarSelector.channel.setHandler(null);
            avatarSelector.executor.shutdownNow();
        }
        if (outboxNotifier != null) {
            outboxNotifier.closed = true;
            String activeId = OutboxForegroundService.activeId;
            if (activeId != null) {
                outboxNotifier.stopOutbox(activeId);
            }
            ((Handler) outboxNotifier.handler).removeCallbacksAndMessages(null);
            OutboxForegroundService.controller = null;
            ((ChannelBinding) outboxNotifier.channel).setHandler(null);
        }
        if (pushHelper != null) {
            pushHelper.flagged = true;
            PushOperationScope scope = (PushOperationScope) pushHelper.activeScope;
            if (scope != null) {
                RandoPushHandler.typeSix.releaseScope(scope);
            }
            pushHelper.activeScope = null;
            ResultCallback pending = (ResultCallback) pushHelper.pendingResult;
            if (pending != null) {
                pending.error("PUSH_UNAVAILABLE", "Activity closed", null);
            }
            pushHelper.pendingResult = null;
            pushHelper.pendingScope = null;
            ((ChannelBinding) pushHelper.channel).setHandler(null);
        }
        if (connectivityMonitor != null) {
            connectivityMonitor.closed = true;
            connectivityMonitor.release();
            connectivityMonitor.channel.setHandler(null);
        }
        if (audioHelper != null) {
            audioHelper.active = false;
            ((ChannelBinding) audioHelper.channel).setHandler(null);
        }
        if (documentPicker != null) {
            documentPicker.closed = true;
            documentPicker.channel.setHandler(null);
            documentPicker.handler.removeCallbacks(documentPicker.expiryTask);
            ResultCallback pending = documentPicker.pendingResult;
            if (pending != null) {
                pending.error("closed", "Activity closed", null);
            }
            ResultCallback reading = documentPicker.readResult;
            if (reading != null) {
                reading.error("closed", "Activity closed", null);
            }
            documentPicker.readResult = null;
            documentPicker.pendingResult = null;
            documentPicker.pickedUri = null;
            documentPicker.pickToken = null;
            documentPicker.executor.shutdown();
        }
        if (callNotifier != null) {
            callNotifier.closed = true;
            callNotifier.ringer.stop();
            callNotifier.release();
            String callId = CallForegroundService.activeCallId;
            if (callId != null) {
                callNotifier.endCall(callId);
            }
            callNotifier.handler.removeCallbacksAndMessages(null);
            callNotifier.channel.setHandler(null);
            CallForegroundService.controller = null;
        }
        if (uploadManager != null) {
            uploadManager.closed = true;
            uploadManager.pendingTarget = null;
            uploadManager.release();
            VideoPreviewPlayer preview = uploadManager.preview;
            if (preview != null) {
                preview.release();
            }
            uploadManager.preview = null;
            ResultCallback pending = uploadManager.pendingResult;
            if (pending != null) {
                // An open upload pick is answered with null, the same as a cancelled pick.
                pending.success(null);
            }
            uploadManager.pendingResult = null;
            for (StreamHandle handle : (Iterable<StreamHandle>) uploadManager.streams.values()) {
                try {
                    handle.source.close();
                } catch (Throwable ignored) {
                }
            }
            uploadManager.streams.clear();
            uploadManager.channel.setHandler(null);
            uploadManager.executor.shutdown();
        }
        if (fileSelector != null) {
            fileSelector.closed = true;
            fileSelector.discardRecording();
            fileSelector.releasePlayer(false);
            fileSelector.cancelDocument();
            fileSelector.stopPlayback();
            ResultCallback permission = fileSelector.permissionResult;
            if (permission != null) {
                // A pending permission request is answered false rather than with an error.
                permission.success(Boolean.FALSE);
            }
            fileSelector.permissionResult = null;
            ResultCallback capture = fileSelector.captureResult;
            if (capture != null) {
                capture.error("closed", "Activity closed", null);
            }
            fileSelector.captureResult = null;
            fileSelector.clearPendingPicks();
            fileSelector.channel.setHandler(null);
            fileSelector.executor.shutdown();
        }
        if (backgroundSync != null) {
            backgroundSync.release();
            ((ChannelBinding) backgroundSync.channel).setHandler(null);
        }
        if (primaryPoller != null) {
            primaryPoller.closed = true;
            primaryPoller.channel.setHandler(null);
        }
        if (secondaryPoller != null) {
            secondaryPoller.closed = true;
            secondaryPoller.channel.setHandler(null);
        }
        if (sessionTimer != null) {
            sessionTimer.closed = true;
            sessionTimer.channel.setHandler(null);
        }
        if (presenceHelper != null) {
            presenceHelper.closed = true;
            presenceHelper.channel.setHandler(null);
        }
        if (mediaSessionHelper != null) {
            mediaSessionHelper.closed = true;
            mediaSessionHelper.channel.setHandler(null);
            UploadRegistry registry = mediaSessionHelper.registry;
            synchronized (registry) {
                registry.entries.clear();
            }
            // The drained queue goes to one last task before shutdown. Shutdown still runs tasks
            // already submitted, but an execute after shutdown would be rejected, so this order
            // must stay.
            ArrayList pending = mediaSessionHelper.queue.drain();
            mediaSessionHelper.executor.execute(new TaskRunnable(13, mediaSessionHelper, pending));
            mediaSessionHelper.executor.shutdown();
        }
        if (sharingHelper != null) {
            sharingHelper.reattaching = true;
            sharingHelper.stopSharing((String) sharingHelper.documentName);
            RenderRequest request = (RenderRequest) sharingHelper.activeRequest;
            if (request != null) {
                sharingHelper.finishRequest(request, null);
            }
            ((ChannelBinding) sharingHelper.eventChannel).setHandler(null);
            ((ExecutorService) sharingHelper.executor).shutdown();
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
            RandoPushHandler.typeSix.handleOpenIntent(this, intent);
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
        return EmptySets.INSTANCE;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (avatarSelector != null && requestCode == 4836) {
            AvatarSelection session = avatarSelector.pending;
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
            ResultCallback callback = documentPicker.pendingResult;
            if (callback != null) {
                documentPicker.pendingResult = null;
                Uri uri = intent != null ? intent.getData() : null;
                // Only content URIs are accepted; anything else, or a result arriving after close,
                // completes with null.
                if (documentPicker.closed || resultCode != Activity.RESULT_OK || uri == null || !Checks.areEqual(uri.getScheme(), "content")) {
                    callback.success(null);
                } else {
                    documentPicker.pickedUri = uri;
                    // The caller gets a random token, not the URI; the URI stays here and the
                    // expiry task fires after 120000 ms, two minutes. onDestroy removes that task.
                    documentPicker.pickToken = UUID.randomUUID().toString();
                    documentPicker.handler.postDelayed(documentPicker.expiryTask, 120000L);
                    callback.success(documentPicker.pickToken);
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
                        if (pick == null || pick.job != null) return;
                        Uri uri = intent != null ? intent.getData() : null;
                        if (resultCode == Activity.RESULT_OK && uri != null) {
                            PickSource source = (PickSource) PickSource.provider.get();
                            PickStep onDone = new PickStep(fileSelector, pick, 0);
                            PickStep onPicked = new PickStep(fileSelector, uri, 1);
                            PickCallback pickCallback = new PickCallback(source, onDone);
                            try {
                                source.executor.execute(new TaskRunnable(3, pickCallback, onPicked));
                            } catch (RejectedExecutionException e) {
                                // A full executor fails the pick with pick_capacity; the job is
                                // still stored, so a later result for the same code is ignored.
                                pickCallback.fail("pick_capacity");
                            }
                            pick.job = pickCallback;
                            return;
                        }
                        fileSelector.pendingPick = null;
                        ((ResultCallback) pick.result).success(null);
                    }
                    return;
                }
                if (requestCode == 4822) {
                    ResultCallback capture = fileSelector.captureResult;
                    if (capture == null) return;
                    File target = fileSelector.captureFile;
                    Uri uri = intent != null ? intent.getData() : null;
                    if (resultCode == Activity.RESULT_OK && uri != null && target != null) {
                        // Copying into the capture file runs off the main thread; the stored
                        // callback is not cleared on this path.
                        fileSelector.executor.execute(new FileTaskRunnable(fileSelector, uri, target, capture, 4));
                        return;
                    }
                    fileSelector.captureResult = null;
                    fileSelector.captureFile = null;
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
            String target = uploadManager.pendingTarget;
            if (target != null) {
                if (resultCode == Activity.RESULT_OK && (intent != null ? intent.getData() : null) != null) {
                    Uri uri = intent.getData();
                    uploadManager.executor.execute(new TaskRunnable2(uploadManager, target, uri, 19));
                    return;
                }
                uploadManager.pendingTarget = null;
                ResultCallback pending = uploadManager.pendingResult;
                if (pending != null) pending.success(null);
                uploadManager.pendingResult = null;
            }
        }
    }
}
