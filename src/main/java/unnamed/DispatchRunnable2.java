package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;

import com.cloudwebrtc.webrtc.MethodCallHandlerImpl;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

import org.webrtc.VideoTrack;

/**
 * Runs one of six unrelated jobs chosen by taskType. The five Object fields are cast per case, so
 * their meaning and type depend on taskType. Any value other than 0–4 runs the default branch.
 */
public final class DispatchRunnable2 implements Runnable {
    public final int taskType;
    public final Object target;
    public final Object payload;
    public final Object callback;
    public final Object handler;
    public final Object extra;

    public DispatchRunnable2(Object target, Object payload, Object callback, Object handler, Object extra, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.payload = payload;
        this.callback = callback;
        this.handler = handler;
        this.extra = extra;
    }

    @Override
    public final void run() {
        BundleException bundleException;
        String str;
        switch (this.taskType) {
            case 0:
                ContentResolver contentResolver = (ContentResolver) this.target;
                Uri uri = (Uri) this.payload;
                AvatarRequest request = (AvatarRequest) this.callback;
                Handler handler = (Handler) this.handler;
                WeakReference weakReference = (WeakReference) this.extra;
                // fileIdentity carries the bytes on success and fileIdentity2 the error code.
                // Exactly one of them is set before the result is posted.
                FileHolder fileIdentity = new FileHolder();
                FileHolder fileIdentity2 = new FileHolder();
                try {
                    fileIdentity.value = RandoPushHandler.readAvatarBytes(contentResolver, uri, request);
                } catch (AvatarException e) {
                    fileIdentity2.value = e.value;
                } catch (Exception unused) {
                    // Any other failure is reported as a cancellation if the request was
                    // cancelled, otherwise as unavailable.
                    fileIdentity2.value = request.cancelled ? "avatar_cancelled" : "avatar_unavailable";
                } finally {
                    // activeTask is cleared before the result is posted, on every path, so the
                    // request never still points at a finished task.
                    request.activeTask = null;
                }
                // The post runs even after a failure, so the receiver must check which holder was
                // filled.
                handler.post(new TaskRunnable2(weakReference, request, fileIdentity2, fileIdentity, 0));
                return;
            case 1:
                UploadSession uploadSession = (UploadSession) this.target;
                PreparedBundle preparedBundle = (PreparedBundle) this.payload;
                String str2 = (String) this.callback;
                String str3 = (String) this.handler;
                ResultCallback resultCallback = (ResultCallback) this.extra;
                try {
                    Map map = uploadSession.cache.download(preparedBundle, str2, new ImageCollector(uploadSession, preparedBundle, str3));
                    uploadSession.handler.post(new TaskRunnable2(uploadSession, preparedBundle, resultCallback, map, 7));
                    return;
                } catch (Exception exc) {
                    // Reason mapping: "cancelled" if the bundle is no longer active. Otherwise the
                    // BundleException's reason if it has one. Otherwise "connection".
                    if (!uploadSession.cache.isActive(preparedBundle)) {
                        str = "cancelled";
                    } else {
                        if (exc instanceof BundleException) {
                            bundleException = (BundleException) exc;
                        } else {
                            bundleException = null;
                        }
                        if (bundleException == null || (str = bundleException.code) == null) {
                            str = "connection";
                        }
                    }
                    // Pending items are dropped only for "session" and "denied" failures.
                    if (str.equals("session") || str.equals("denied")) {
                        ExamAssetCache bundleCache = uploadSession.cache;
                        List list;
                        // Only take the pending items if this bundle is still the current one.
                        synchronized (bundleCache.lock) {
                            list = bundleCache.preparedBundle != preparedBundle ? CoreConfig.EMPTY_LIST : bundleCache.abort();
                        }
                        // release runs outside the lock and may receive the empty list.
                        bundleCache.deleteFiles(list);
                    }
                    uploadSession.handler.post(new TaskRunnable(uploadSession, resultCallback, str, 5));
                    return;
                }
            case 2:
                MethodCallHandlerImpl.a((MethodCallHandlerImpl) this.target, (String) this.payload, (String) this.callback, (VideoTrack) this.handler, (String) this.extra);
                return;
            case 3:
                AppChannelRegistry appChannelRegistry = (AppChannelRegistry) this.target;
                RenderRequest request2 = (RenderRequest) this.payload;
                byte[] bArr = (byte[]) this.callback;
                Integer num = (Integer) this.handler;
                ParcelFileDescriptor parcelFileDescriptor = (ParcelFileDescriptor) this.extra;
                int intValue = num.intValue();
                Handler handler2 = (Handler) appChannelRegistry.keyBytes;
                Context context = (Context) appChannelRegistry.context;
                File file = null;
                File file2 = null;
                ParcelFileDescriptor parcelFileDescriptor2 = null;
                try {
                    try {
                        // With bArr present, a temp file replaces the caller's descriptor. Without
                        // it, the descriptor passed in extra is used.
                        if (bArr != null) {
                            file = File.createTempFile("rando-plan-pdf-", ".tmp", context.getCacheDir());
                            java.nio.file.Files.write(file.toPath(), bArr);
                            // 268435456 is MODE_READ_ONLY. Unlinking the file right after opening
                            // leaves the descriptor readable while nothing stays in the cache
                            // directory.
                            parcelFileDescriptor = ParcelFileDescriptor.open(file, 268435456);
                            if (!file.delete()) {
                                throw new IllegalStateException("Check failed.".toString());
                            }
                        }
                        file2 = File.createTempFile("rando-plan-page-", ".tmp", context.getCacheDir());
                        // 805306368 is MODE_READ_WRITE | MODE_CREATE.
                        parcelFileDescriptor2 = ParcelFileDescriptor.open(file2, 805306368);
                        if (!file2.delete()) {
                            throw new IllegalStateException("Check failed.".toString());
                        }
                        // If bArr and the passed descriptor are both null, this throws, and the
                        // catch reports it through PipeCleanup.
                        if (parcelFileDescriptor == null) {
                            throw new IllegalArgumentException("Required value was null.".toString());
                        }
                        // On success the descriptors are not closed here; PipeTask receives them
                        // open.
                        handler2.post(new PipeTask(appChannelRegistry, request2, parcelFileDescriptor, parcelFileDescriptor2, bArr, intValue));
                    } catch (Exception unused2) {
                        // Close whatever was opened and report the failure.
                        if (parcelFileDescriptor != null) {
                            // The caller's descriptor is closed here as well, so the caller must
                            // not reuse it once it has handed it to this task.
                            try {
                                parcelFileDescriptor.close();
                            } catch (Exception unused3) {
                            }
                        }
                        if (parcelFileDescriptor2 != null) {
                            try {
                                parcelFileDescriptor2.close();
                            } catch (Exception unused4) {
                            }
                        }
                        handler2.post(new PipeCleanup(appChannelRegistry, request2, 0));
                    }
                } finally {
                    // Deleting again is a no-op once unlinked. It also covers a failure between
                    // createTempFile and the first delete.
                    if (file != null) {
                        file.delete();
                    }
                    if (file2 != null) {
                        file2.delete();
                    }
                }
                return;
            case 4:
                VideoSource2 videoSource2 = (VideoSource2) this.target;
                String str4 = (String) this.payload;
                StreamHandle streamHandle = (StreamHandle) this.callback;
                ResultCallback resultCallback2 = (ResultCallback) this.handler;
                ByteBuffer byteBuffer = (ByteBuffer) this.extra;
                // Bytes are delivered only while the source is open and the same StreamHandle
                // instance is still registered under the token. A replaced or removed handle gets
                // "cancelled".
                if (!videoSource2.closed && videoSource2.streams.get(str4) == streamHandle) {
                    // array() needs a heap-backed ByteBuffer; a direct buffer throws.
                    resultCallback2.success(byteBuffer.array());
                    return;
                } else {
                    resultCallback2.error("cancelled", "Selection closed", null);
                    return;
                }
            default:
                VideoSource2 videoSource22 = (VideoSource2) this.target;
                StreamHandle streamHandle2 = (StreamHandle) this.payload;
                ResultCallback resultCallback3 = (ResultCallback) this.callback;
                String str5 = (String) this.handler;
                byte[] bArr2 = (byte[]) this.extra;
                // Registration requires an open source, a true activeCheck and an empty stream
                // map, so at most one stream is held at a time.
                if (videoSource22.closed || !((Boolean) videoSource22.enabledCheck.invoke()).booleanValue() || !videoSource22.streams.isEmpty()) {
                    // A rejected handle's sink is closed here, so the caller must not close it
                    // again.
                    try {
                        streamHandle2.stream.close();
                    } catch (java.io.IOException ignored) {
                        // The handle is dropped either way.
                    }
                    resultCallback3.error("cancelled", "Video no longer active", null);
                    return;
                }
                videoSource22.streams.put(str5, streamHandle2);
                // "bytes" is the payload length; for example, a 2048-byte array reports 2048.
                resultCallback3.success(MapUtils.mapOf(new KeyValuePair("token", str5), new KeyValuePair("bytes", Integer.valueOf(bArr2.length)), new KeyValuePair("name", "video.mp4"), new KeyValuePair("mime", "video/mp4")));
                return;
        }
    }
}
