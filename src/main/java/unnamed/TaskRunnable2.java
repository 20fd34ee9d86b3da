/*
 * Runs one of eleven jobs chosen by kind, with arg0 to arg3 as that job's inputs, so the
 * constructor's argument order must match what the case casts. The jobs deliver a picked avatar
 * image, forward to AnyThreadResult or AnyThreadSink, and send a one-time FALSE result. They also
 * copy a file or bytes to a content URI, serve offline exam asset calls and report a prepared
 * bundle. Others start the package installer and store a checked wake sound. The file-writing,
 * offline-store and wake-sound jobs catch failures and report back through handler.post or
 * runOnUiThread.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.AtomicFile;

import com.cloudwebrtc.webrtc.utils.AnyThreadResult;
import com.cloudwebrtc.webrtc.utils.AnyThreadSink;

import dev.rando.prototype.rando_student_app.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

public final class TaskRunnable2 implements Runnable {
    /**
     * Selects the branch of run; any value other than 0 to 9 falls to the wake sound job.
     */
    public final int kind;
    public final Object arg0;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    public TaskRunnable2(Object arg0, Object arg1, Object arg2, Object arg3, int kind) {
        this.kind = kind;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override
    public final void run() {
        switch (kind) {
        case 0: {
            // The loader is held weakly, so a collected loader sends the task down the discard
            // path.
            Reference loaderRef = (WeakReference) arg0;
            AvatarRequest request = (AvatarRequest) arg1;
            FileHolder errorCode = (FileHolder) arg2;
            FileHolder imageBytes = (FileHolder) arg3;
            AvatarSelector loader = (AvatarSelector) loaderRef.get();
            // The image is delivered only while the loader is open, still waiting on this very
            // request, on the same generation and not cancelled. With loader generation 3 and
            // request generation 2, the task takes the discard path and the callback is never
            // called.
            if (loader != null && !loader.closed && loader.pending == request && loader.generation == request.generation && !request.cancelled) {
                // pending and request.result are cleared before the callback runs, so this request
                // cannot answer twice.
                loader.pending = null;
                ResultCallback callback = request.result;
                request.result = null;
                Object error = errorCode.value;
                // A non-null error value becomes the error code with a fixed message; otherwise
                // the image bytes go to success.
                if (error == null) {
                    if (callback != null)
                        callback.success(imageBytes.value);
                } else if (callback != null)
                    callback.error((String) error, "The selected image could not be read.", null);
            } else {
                // For a stale request, pending is cleared only if it still points at this request,
                // and the image bytes are zeroed so they do not linger in memory.
                if ((loader != null ? loader.pending : null) == request)
                    loader.pending = null;
                request.result = null;
                byte[] bytes = (byte[]) imageBytes.value;
                if (bytes != null)
                    Arrays.fill(bytes, 0, bytes.length, (byte) 0);
            }
            break;
        }
        // Kinds 1 and 2 only forward their four arguments, cast as shown, to static helpers.
        case 1: {
            AnyThreadResult.a((AnyThreadResult) arg0, (String) arg1, (String) arg2, arg3);
            break;
        }
        case 2: {
            AnyThreadSink.b((AnyThreadSink) arg0, (String) arg1, (String) arg2, arg3);
            break;
        }
        case 3: {
            BooleanHolder ref = (BooleanHolder) arg0;
            TagConsumer impl = (TagConsumer) arg1;
            String tag = (String) arg2;
            ResultCallback callback = (ResultCallback) arg3;
            // ref acts as a done flag, and nothing happens if it is already set. The second check
            // lets accept, or anything it sets off, claim the flag first, in which case FALSE is
            // not sent.
            if (!ref.value) {
                impl.accept(tag);
                if (!ref.value) {
                    ref.value = true;
                    callback.success(Boolean.FALSE);
                }
            }
            break;
        }
        case 4: {
            ChatMediaHandler host = (ChatMediaHandler) arg0;
            Uri uri = (Uri) arg1;
            File source = (File) arg2;
            ResultCallback callback = (ResultCallback) arg3;
            boolean ok = false;
            try {
                // Mode "wt" truncates the target, so a shorter copy leaves no old bytes behind; a
                // null stream is turned into an exception and reported as failure.
                OutputStream out = host.activity.getContentResolver().openOutputStream(uri, "wt");
                try {
                    if (out == null) {
                        throw new IllegalStateException("Check failed.");
                    }
                    FileInputStream in = new FileInputStream(source);
                    try {
                        FileIdentity.copy(in, out);
                    } catch (Throwable th) {
                        AppUtils.closeFinally(in, th);
                        throw th;
                    }
                    in.close();
                    out.flush();
                } catch (Throwable th) {
                    AppUtils.closeFinally(out, th);
                    throw th;
                }
                out.close();
                ok = true;
            } catch (Exception exception) {
                // Any Exception while opening, copying or closing gives ok as false.
                ok = false;
            }
            // Success or failure is reported on the UI thread through RenderPostTask kind 0.
            host.activity.runOnUiThread(new RenderPostTask(host, callback, ok, 0));
            break;
        }
        case 5: {
            DocumentExporter host = (DocumentExporter) arg0;
            Uri uri = (Uri) arg1;
            byte[] bytes = (byte[]) arg2;
            ResultCallback callback = (ResultCallback) arg3;
            boolean ok = false;
            try {
                // This is the same truncating write as kind 4 but from an in-memory array, and it
                // is reported through host.handler as RenderPostTask kind 1 with a different
                // argument order.
                OutputStream out = host.activity.getContentResolver().openOutputStream(uri, "wt");
                try {
                    if (out == null) {
                        throw new IllegalStateException("Check failed.");
                    }
                    out.write(bytes);
                    out.flush();
                } catch (Throwable th) {
                    AppUtils.closeFinally(out, th);
                    throw th;
                }
                out.close();
                ok = true;
            } catch (Exception exception) {
                // the failure is reported through ok == false
            }
            host.handler.post(new RenderPostTask(host, ok, callback, 1));
            break;
        }
        case 6: {
            ExamAssetsSession bridge = (ExamAssetsSession) arg0;
            MethodCall call = (MethodCall) arg1;
            Map args = (Map) arg2;
            ResultCallback callback = (ResultCallback) arg3;
            try {
                // A closed session throws into the catch, which reports failure through
                // DelayedTask kind 14.
                if (bridge.closed) {
                    throw new IllegalStateException("Check failed.");
                }
                String name = call.method;
                Object result = null;
                // A null method name also throws and takes the failure path; quarantineOffline
                // reports a null result.
                switch (name) {
                    case "openOffline": {
                        result = bridge.store.issueLease(args);
                        break;
                    }
                    case "listOffline": {
                        result = bridge.store.listBundles(args);
                        break;
                    }
                    case "stageOffline": {
                        result = bridge.store.prepareBundle(args, bridge.cache);
                        break;
                    }
                    case "sealOffline": {
                        result = bridge.store.applyReceipt(args);
                        break;
                    }
                    case "quarantineOffline": {
                        bridge.store.quarantineBundle(args);
                        break;
                    }
                    case "clockOffline": {
                        Object lease = args.get("lease");
                        // A missing lease makes getClass throw, which is reported as failure
                        // instead of calling leaseClock with null.
                        lease.getClass();
                        result = bridge.store.leaseClock((String) lease);
                        break;
                    }
                    // Any other method name releases the lease by removing it from store.leases
                    // while holding the store's monitor.
                    default: {
                        OfflineBundleStore store = bridge.store;
                        Object lease = args.get("lease");
                        lease.getClass();
                        String leaseId = (String) lease;
                        synchronized (store) {
                            store.leases.remove(leaseId);
                        }
                        break;
                    }
                }
                // Results go back through the session's handler as TaskRunnable kind 6.
                bridge.handler.post(new TaskRunnable(bridge, callback, result, 6));
            } catch (Exception exception) {
                bridge.handler.post(new DelayedTask(14, bridge, callback));
            }
            break;
        }
        case 7: {
            ExamAssetsSession bridge = (ExamAssetsSession) arg0;
            PreparedBundle result = (PreparedBundle) arg1;
            ResultCallback callback = (ResultCallback) arg2;
            Map destination = (Map) arg3;
            // A closed session gets no answer at all. Otherwise success needs the prepared bundle
            // to still be active in the cache, and a cancellation error is sent if it is not.
            if (!bridge.closed) {
                if (bridge.cache.isActive(result))
                    callback.success(destination);
                else
                    callback.error("EXAM_ASSETS_CANCELLED", "Preparation cancelled", null);
            }
            break;
        }
    case 8: {
        MainActivity activity = (MainActivity) arg0;
        MethodCall call = (MethodCall) arg1;
        ResultCallback callback = (ResultCallback) arg2;
        File apk = (File) arg3;
        // updateBusy is cleared before any check, so it stays false even when the request fails.
        activity.updateBusy = false;
        try {
            // verify answers success with null and starts nothing.
            if (call.method.equals("verify")) {
                callback.success(null);
            } else {
                // Installs are refused unless the activity is resumed and neither finishing nor
                // destroyed; the exception becomes install_unavailable.
                if (!activity.resumed || activity.isFinishing() || activity.isDestroyed()) {
                    throw new IllegalStateException("App must be foreground");
                }
                // From API 26 the app needs the unknown-sources permission. Without it, the
                // settings page for this package opens and "permission" is reported, so nothing is
                // installed until a later call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
                    activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName())));
                    callback.success("permission");
                } else {
                    // The APK is exposed through a content URI whose authority is the package name
                    // plus ".updates"; any scheme other than content is rejected.
                    Uri uri = FileUris.getUriForFile(activity, activity.getPackageName() + ".updates", apk);
                    uri.getClass();
                    if (!Checks.areEqual(uri.getScheme(), "content")) {
                        throw new IllegalArgumentException("Private update content URI required");
                    }
                    Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // The URI is set both as data and as clip data, and the read grant flag lets
                    // the installer open it.
                    intent.setClipData(ClipData.newRawUri("Acme update", uri));
                    intent.addFlags(
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    callback.success("requested");
                }
            }
        } catch (Exception exception) {
            // Every failure, including a refused foreground check or a bad URI, gives the same
            // install_unavailable error.
            callback.error("install_unavailable", "Cannot open Android installer", null);
        }
        break;
    }
        case 9: {
            BooleanHolder ref = (BooleanHolder) arg0;
            TagConsumer impl = (TagConsumer) arg1;
            String tag = (String) arg2;
            ResultCallback callback = (ResultCallback) arg3;
            if (!ref.value) {
                impl.accept(tag);
                if (!ref.value) {
                    ref.value = true;
                    callback.success(Boolean.FALSE);
                }
            }
            break;
        }
        default: {
            byte[] wakeAudio = (byte[]) arg0;
            String wakeAudioSha256 = (String) arg1;
            VoiceWakeController controller = (VoiceWakeController) arg2;
            Activity activity = controller.activity;
            ResultCallback callback = (ResultCallback) arg3;
            try {
                int length = wakeAudio.length;
                // The wake audio must be 16 to 4194304 bytes inclusive; 16 passes and 4194305
                // throws.
                if (16 > length || length >= 4194305) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                // The SHA-256 digest is joined without separators through EntryFormatter and must
                // equal wakeAudioSha256 exactly; this check happens before anything is written.
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(wakeAudio);
                digest.getClass();
                String digestHex = ByteArrays.joinToString(
                        digest,
                        "",
                        new EntryFormatter(16),
                        30);
                if (!digestHex.equals(wakeAudioSha256)) {
                    throw new IllegalStateException("Check failed.");
                }
                // The file path comes from the checked hash, and its parent directories are
                // created first.
                File file = VoiceWakeAlarms.INSTANCE.voiceFile(activity, wakeAudioSha256);
                File parent = file.getParentFile();
                parent.getClass();
                parent.mkdirs();
                // AtomicFile writes to a side file and replaces the target only on finishWrite;
                // failWrite drops the partial data.
                AtomicFile atomic = new AtomicFile(file);
                FileOutputStream out = atomic.startWrite();
                try {
                    out.write(wakeAudio);
                    atomic.finishWrite(out);
                } catch (Exception e) {
                    atomic.failWrite(out);
                    throw e;
                }
                // The stored file is probed with MediaPlayer: it must last 1000 to 300000 ms and
                // have an audio track. A 45000 ms clip with an audio track passes, and a 500 ms
                // clip fails.
                MediaPlayer audioReader = new MediaPlayer();
                try {
                    audioReader.setDataSource(file.getPath());
                    audioReader.prepare();
                    int duration = audioReader.getDuration();
                    boolean hasAudio = false;
                    if (1000 <= duration && duration < 300001) {
                        MediaPlayer.TrackInfo[] tracks =
                                audioReader.getTrackInfo();
                        tracks.getClass();
                        for (MediaPlayer.TrackInfo track : tracks) {
                            if (track.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                                hasAudio = true;
                                break;
                            }
                        }
                    }
                    if (!hasAudio)
                        throw new IllegalStateException("Check failed.");
                } catch (Exception e) {
                    // A file that fails the probe is deleted before the error is rethrown; the
                    // player is released on every path.
                    file.delete();
                    throw e;
                } finally {
                    audioReader.release();
                }
                // The helper's last argument, 0 here and 1 in the catch below, separates success
                // from failure on the UI thread.
                activity.runOnUiThread(new VoiceAlarmHelper(controller, callback, 0));
            } catch (Exception e) {
                activity.runOnUiThread(new VoiceAlarmHelper(controller, callback, 1));
            }
            break;
        }
        }
    }
}
