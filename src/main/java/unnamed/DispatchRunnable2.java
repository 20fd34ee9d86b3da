/*
 * Runs one of six background jobs chosen by taskType, using five untyped slots whose meaning
 * depends on the job. Avatar loading reads image bytes and posts the outcome to a handler. Bundle
 * download fetches exam assets and posts a result map or a failure reason. PDF page preparation
 * opens read and write descriptors backed by unlinked temp files and posts them to the registry's
 * handler. The two video branches either return buffered bytes for an open stream token or
 * register a new stream and return its details. Any taskType other than 0 to 4 takes the
 * video-open branch.
 */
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
 * The five Object slots are cast per branch, so each caller must pass objects of the types that
 * its taskType branch expects.
 */
public final class DispatchRunnable2 implements Runnable {
    public final int taskType;
    public final Object target;
    public final Object payload;
    public final Object callback;
    public final Object handler;
    public final Object extra;

    /**
     * taskType comes last in the argument list, although it is the first field.
     */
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
        String reason;
        switch (this.taskType) {
            case 0:
                ContentResolver contentResolver = (ContentResolver) this.target;
                Uri uri = (Uri) this.payload;
                AvatarRequest request = (AvatarRequest) this.callback;
                Handler handler = (Handler) this.handler;
                WeakReference selectorRef = (WeakReference) this.extra;
                // imageBytes carries the bytes on success and errorCode the error code.
                // Exactly one of them is set before the result is posted.
                FileHolder imageBytes = new FileHolder();
                FileHolder errorCode = new FileHolder();
                try {
                    // AvatarException supplies its own error code. Any other exception becomes
                    // "avatar_cancelled" if the request was marked cancelled, and
                    // "avatar_unavailable" otherwise.
                    imageBytes.value = RandoPushHandler.readAvatarBytes(contentResolver, uri, request);
                } catch (AvatarException e) {
                    errorCode.value = e.value;
                } catch (Exception unused) {
                    errorCode.value = request.cancelled ? "avatar_cancelled" : "avatar_unavailable";
                } finally {
                    // activeTask is cleared whether the read succeeds or fails, and before the
                    // result is posted.
                    request.activeTask = null;
                }
                // The result is always posted, even on failure, so the receiver has to check which
                // holder was filled.
                handler.post(new TaskRunnable2(selectorRef, request, errorCode, imageBytes, 0));
                return;
            case 1:
                ExamAssetsSession session = (ExamAssetsSession) this.target;
                PreparedBundle preparedBundle = (PreparedBundle) this.payload;
                String sessionToken = (String) this.callback;
                String requestId = (String) this.handler;
                ResultCallback resultCallback = (ResultCallback) this.extra;
                try {
                    // The ImageCollector gets the session, bundle and request ID while the
                    // download runs.
                    Map map = session.cache.download(preparedBundle, sessionToken, new ImageCollector(session, preparedBundle, requestId));
                    // On success the downloaded map is posted as TaskRunnable2 variant 7.
                    session.handler.post(new TaskRunnable2(session, preparedBundle, resultCallback, map, 7));
                    return;
                } catch (Exception exc) {
                    // The failure reason is chosen in order. If the cache no longer treats this
                    // bundle as active, the reason is "cancelled". Otherwise a BundleException's
                    // non-null code is used, and any other case falls back to "connection". For
                    // example, an IOException on an active bundle gives "connection", and a
                    // BundleException with code "denied" gives "denied".
                    if (!session.cache.isActive(preparedBundle)) {
                        reason = "cancelled";
                    } else {
                        if (exc instanceof BundleException) {
                            bundleException = (BundleException) exc;
                        } else {
                            bundleException = null;
                        }
                        if (bundleException == null || (reason = bundleException.code) == null) {
                            reason = "connection";
                        }
                    }
                    // Only "session" and "denied" failures abort the cache and delete its files.
                    // Other reasons leave the cache as it is.
                    if (reason.equals("session") || reason.equals("denied")) {
                        ExamAssetCache bundleCache = session.cache;
                        List pending;
                        // Only take the pending items if this bundle is still the current one.
                        synchronized (bundleCache.lock) {
                            pending = bundleCache.preparedBundle != preparedBundle ? CoreConfig.EMPTY_LIST : bundleCache.abort();
                        }
                        // release runs outside the lock and may receive the empty list.
                        bundleCache.deleteFiles(pending);
                    }
                    // Every failure, including "cancelled", is posted as TaskRunnable variant 5
                    // carrying the reason string.
                    session.handler.post(new TaskRunnable(session, resultCallback, reason, 5));
                    return;
                }
            case 2:
                // Passes all five slots through unchanged: the payload and callback as strings,
                // the handler slot as a VideoTrack and the extra slot as a string.
                MethodCallHandlerImpl.a((MethodCallHandlerImpl) this.target, (String) this.payload, (String) this.callback, (VideoTrack) this.handler, (String) this.extra);
                return;
            case 3:
                AppChannelRegistry appChannelRegistry = (AppChannelRegistry) this.target;
                RenderRequest renderRequest = (RenderRequest) this.payload;
                byte[] pdfBytes = (byte[]) this.callback;
                Integer pageNum = (Integer) this.handler;
                ParcelFileDescriptor pdfDescriptor = (ParcelFileDescriptor) this.extra;
                int pageIndex = pageNum.intValue();
                // The registry's keyBytes field is used as the Handler that receives the result,
                // and its context field supplies the cache directory.
                Handler mainHandler = (Handler) appChannelRegistry.keyBytes;
                Context context = (Context) appChannelRegistry.context;
                File pdfFile = null;
                File pageFile = null;
                ParcelFileDescriptor pageDescriptor = null;
                try {
                    try {
                        // With pdfBytes present, a temp file replaces the caller's descriptor. Without
                        // it, the descriptor passed in extra is used.
                        if (pdfBytes != null) {
                            pdfFile = File.createTempFile("rando-plan-pdf-", ".tmp", context.getCacheDir());
                            java.nio.file.Files.write(pdfFile.toPath(), pdfBytes);
                            // Unlinking the file right after opening leaves the descriptor
                            // readable while nothing stays in the cache directory.
                            pdfDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
                            if (!pdfFile.delete()) {
                                throw new IllegalStateException("Check failed.".toString());
                            }
                        }
                        // A fresh page file is always created, whether the PDF came as bytes or as
                        // a descriptor.
                        pageFile = File.createTempFile("rando-plan-page-", ".tmp", context.getCacheDir());
                        pageDescriptor = ParcelFileDescriptor.open(pageFile, ParcelFileDescriptor.MODE_READ_WRITE);
                        // The page file is unlinked right away, as the PDF file is, so only the
                        // read-write descriptor keeps it alive.
                        if (!pageFile.delete()) {
                            throw new IllegalStateException("Check failed.".toString());
                        }
                        // If pdfBytes and the passed descriptor are both null, this throws, and the
                        // catch reports it through PipeCleanup.
                        if (pdfDescriptor == null) {
                            throw new IllegalArgumentException("Required value was null.".toString());
                        }
                        // On success both descriptors go to PipeTask, together with pdfBytes and
                        // the zero-based page index, and are not closed here.
                        mainHandler.post(new PipeTask(appChannelRegistry, renderRequest, pdfDescriptor, pageDescriptor, pdfBytes, pageIndex));
                    } catch (Exception unused2) {
                        // Close whatever was opened and report the failure.
                        if (pdfDescriptor != null) {
                            try {
                                pdfDescriptor.close();
                            } catch (Exception unused3) {
                            }
                        }
                        if (pageDescriptor != null) {
                            try {
                                pageDescriptor.close();
                            } catch (Exception unused4) {
                            }
                        }
                        // Any failure in preparation is reported as PipeCleanup variant 0 after
                        // the opened descriptors are closed.
                        mainHandler.post(new PipeCleanup(appChannelRegistry, renderRequest, 0));
                    }
                } finally {
                    // The finally block deletes again in case an exception came after a file was
                    // created but before it was unlinked. If the unlink already happened, delete
                    // just returns false.
                    if (pdfFile != null) {
                        pdfFile.delete();
                    }
                    if (pageFile != null) {
                        pageFile.delete();
                    }
                }
                return;
            case 4:
                VideoSelector videoSelector = (VideoSelector) this.target;
                String token = (String) this.payload;
                StreamHandle streamHandle = (StreamHandle) this.callback;
                ResultCallback readResult = (ResultCallback) this.handler;
                ByteBuffer byteBuffer = (ByteBuffer) this.extra;
                // Data is only delivered if the selector is still open and the token still maps to
                // this same handle by identity. This keeps a replaced or removed stream from
                // getting data.
                if (!videoSelector.closed && videoSelector.streams.get(token) == streamHandle) {
                    // array() returns the whole backing array of the buffer, not only the bytes
                    // between position and limit.
                    readResult.success(byteBuffer.array());
                    return;
                } else {
                    readResult.error("cancelled", "Selection closed", null);
                    return;
                }
            default:
                VideoSelector source = (VideoSelector) this.target;
                StreamHandle handle = (StreamHandle) this.payload;
                ResultCallback openResult = (ResultCallback) this.callback;
                String newToken = (String) this.handler;
                byte[] videoBytes = (byte[]) this.extra;
                // Opening is refused if the selector is closed, if enabledCheck returns false, or
                // if any stream is already registered, so at most one stream token exists at a
                // time.
                if (source.closed || !((Boolean) source.enabledCheck.invoke()).booleanValue() || !source.streams.isEmpty()) {
                    try {
                        // The refused handle's stream is closed here because it is never stored.
                        handle.stream.close();
                    } catch (java.io.IOException ignored) {
                        // The handle is dropped either way.
                    }
                    openResult.error("cancelled", "Video no longer active", null);
                    return;
                }
                source.streams.put(newToken, handle);
                // Returns the token, the byte count and a fixed name and MIME type. For example, a
                // 2048-byte video gives bytes=2048, name "video.mp4" and mime "video/mp4".
                openResult.success(MapUtils.mapOf(new KeyValuePair("token", newToken), new KeyValuePair("bytes", Integer.valueOf(videoBytes.length)), new KeyValuePair("name", "video.mp4"), new KeyValuePair("mime", "video/mp4")));
                return;
        }
    }
}
