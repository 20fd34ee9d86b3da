/*
 * Runs one of many small actions chosen by an integer code fixed at construction. run() casts the
 * stored target to the type that code expects and calls one operation on it, such as releasing a
 * native or media resource, counting down a latch, dispatching lifecycle events, flushing a queue
 * to SharedPreferences, or deleting stale cache files. Whoever creates the runnable must pair the
 * code and target correctly, since a mismatch shows up only as a ClassCastException when run()
 * executes. Any code not listed, negative or above 27, takes the default branch and is treated as
 * a task continuation.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.util.Log;

import com.cloudwebrtc.webrtc.record.FrameCapturer;

import dev.rando.prototype.rando_student_app.CallForegroundService;
import dev.rando.prototype.rando_student_app.OutboxForegroundService;
import dev.rando.prototype.rando_student_app.VoiceWakeService;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.webrtc.EglBase;
import org.webrtc.EglBase10Impl;
import org.webrtc.EglBase14Impl;
import org.webrtc.EglRenderer;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.VideoFileRenderer;
import org.webrtc.VideoFrame;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the switch branch in run(), which decides how target is cast and used.
     */
    public final int type;
    /**
     * Object the selected action works on; its runtime type must match the branch chosen by type.
     */
    public final Object target;

    public DispatchRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    private final void doNothing() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void run() {
        // Every Throwable from a branch, including checked IO exceptions from getCanonicalFile, is
        // caught here and rethrown unchanged.
        try {
            switch (this.type) {
                case 0:
                    ((ResultCallback) this.target).notImplemented();
                    return;
                case 1:
                    ((EventEmitter) this.target).endOfStream();
                    return;
                case 2:
                    ((CallForegroundService) this.target).onLeaseTimeout();
                    return;
                case 3:
                    {
                        // Removes cached viewer PDFs older than a day.
                        ChatMediaHandler handler = (ChatMediaHandler) this.target;
                        // Canonical form lets the parent comparison below match files that resolve
                        // through symlinks to the same path.
                        File viewerDir = new File(handler.activity.getCacheDir(), "chat-document-viewer").getCanonicalFile();
                        // Only files last modified more than 24 hours (86,400,000 ms) before now
                        // qualify.
                        long cutoff = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS;
                        // listFiles returns null when the directory is missing or unreadable, and
                        // then nothing is deleted.
                        File[] files = viewerDir.listFiles();
                        if (files != null) {
                            ArrayList<File> stale = new ArrayList<>();
                            for (File file : files) {
                                // A file whose canonical parent is not the viewer directory, such
                                // as a symlink pointing elsewhere, is skipped, so deletion stays
                                // inside that directory.
                                if (file.isFile() && Checks.areEqual(file.getCanonicalFile().getParentFile(), viewerDir)) {
                                    // Accepts names made of exactly 64 lowercase hex characters, a
                                    // hyphen, digits and .pdf; a name with uppercase hex or a .tmp
                                    // ending is left alone.
                                    Pattern pattern = Pattern.compile("[a-f0-9]{64}-[0-9]+\\.pdf");
                                    String name = file.getName();
                                    if (pattern.matcher(name).matches() && file.lastModified() < cutoff) {
                                        stale.add(file);
                                    }
                                }
                            }
                            // Deletion happens only after the scan; a failed delete returns false,
                            // which is ignored, so the file waits for a later run.
                            for (File file : stale) {
                                file.delete();
                            }
                        }
                        return;
                    }
                case 4:
                    ((HttpsURLConnection) this.target).disconnect();
                    return;
                case 5:
                    EglBase10Impl.EglConnection.b((EglBase10Impl.EglConnection) this.target);
                    return;
                case 6:
                    EglBase14Impl.EglConnection.a((EglBase14Impl.EglConnection) this.target);
                    return;
                case 7:
                    EglRenderer.h((EglRenderer) this.target);
                    return;
                case 8:
                    ((EglBase.EglConnection) this.target).release();
                    return;
                case 9:
                    {
                        CallTracker tracker = (CallTracker) this.target;
                        tracker.firstRef = null;
                        tracker.secondRef = null;
                        return;
                    }
                case 10:
                    ((FontPrefetcher) this.target).loader.flutterJni.prefetchDefaultFontManager();
                    return;
                // Code 11 does nothing; its break, like the break after code 12, leaves the switch
                // and run() returns normally.
                case 11:
                    break;
                case 12:
                    FrameCapturer.a((FrameCapturer) this.target);
                    break;
                case 13:
                    {
                        HandoutWebView view = (HandoutWebView) this.target;
                        // The expired signal is evaluated in the view before its outstanding
                        // requests are cancelled.
                        view.evaluate("expired");
                        view.cancelRequests();
                        return;
                    }
                case 14:
                    ((VideoFrame.I420Buffer) this.target).release();
                    return;
                case 15:
                    ((OutboxForegroundService) this.target).extendLease();
                    return;
                case 16:
                    {
                        // Removes leftover temporary plan files from the cache directory.
                        File[] files = ((Context) ((AppChannelRegistry) this.target).context).getCacheDir().listFiles();
                        if (files != null) {
                            ArrayList<File> leftovers = new ArrayList<>();
                            for (File file : files) {
                                if (file.isFile()) {
                                    String name = file.getName();
                                    // A file is removed only if its name has one of the two plan
                                    // prefixes and ends with .tmp; a plan page file ending in
                                    // .png, for example, is kept.
                                    if (!name.startsWith("rando-plan-pdf-") && !name.startsWith("rando-plan-page-")) {
                                        continue;
                                    }
                                    if (name.endsWith(".tmp")) {
                                        leftovers.add(file);
                                    }
                                }
                            }
                            for (File file : leftovers) {
                                file.delete();
                            }
                        }
                        return;
                    }
                case 17:
                    ((io.flutter.plugin.platform.PlatformViewsController) this.target).finishFrame(false);
                    return;
                case 18:
                    {
                        ProcessLifecycle lifecycle = (ProcessLifecycle) this.target;
                        LifecycleRegistry registry = lifecycle.registry;
                        // With no resumed activities the pause is dispatched and recorded. The
                        // stop step then needs both that record and no started activities, so when
                        // both counts are 0, ON_PAUSE fires before ON_STOP in the same run.
                        if (lifecycle.resumedCount == 0) {
                            lifecycle.pendingFirstStart = true;
                            registry.handleLifecycleEvent(LifecycleEvent.ON_PAUSE);
                        }
                        if (lifecycle.startedCount == 0 && lifecycle.pendingFirstStart) {
                            registry.handleLifecycleEvent(LifecycleEvent.ON_STOP);
                            lifecycle.pendingStop = true;
                        }
                        return;
                    }
                case 19:
                    ScreenCapturerAndroid.a((ScreenCapturerAndroid) this.target);
                    return;
                case 20:
                    {
                        PrefsWriter writer = (PrefsWriter) this.target;
                        // Holding the queue's monitor stops other code that synchronizes on it
                        // from changing the queue while it is joined.
                        synchronized (writer.queue) {
                            SharedPreferences.Editor editor = writer.prefs.edit();
                            String key = writer.key;
                            StringBuilder builder = new StringBuilder();
                            // Each entry is followed by the separator, the last one included:
                            // entries a and b with separator ',' are stored as 'a,b,'.
                            for (String s : writer.queue) {
                                builder.append(s);
                                builder.append(writer.separator);
                            }
                            // apply() updates the in-memory preferences at once and writes to disk
                            // in the background.
                            editor.putString(key, builder.toString()).apply();
                            return;
                        }
                    }
                case 21:
                    ((PluginState) this.target).stopPreview();
                    return;
                case 22:
                    ((VideoPreviewPlayer) this.target).release();
                    return;
                case 23:
                    ((CountDownLatch) this.target).countDown();
                    return;
                case 24:
                    VideoFileRenderer.b((VideoFileRenderer) this.target);
                    return;
                case 25:
                    ((VoiceWakeController) this.target).release();
                    return;
                case 26:
                    VoiceWakeAlarms.INSTANCE.stopPlaying((VoiceWakeService) this.target);
                    return;
                case 27:
                    {
                        IntentHandler handler = (IntentHandler) this.target;
                        // Logs that processing the intent timed out, then completes the handler's
                        // completion with a null result.
                        Log.w("FirebaseMessaging",
                                "Service took too long to process intent: " + handler.intent.getAction() + " finishing.");
                        handler.completion.complete(null);
                        return;
                    }
                default:
                    {
                        // The target is a continuation; its executor receives a new runnable
                        // wrapping it, so the continuation runs later on that executor.
                        TaskContinuation continuation = (TaskContinuation) this.target;
                        ((TaskExecutor) continuation.executor).execute(new ContinuationRunnable(continuation));
                        return;
                    }
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only lets the compiler see that this
            // path ends.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from run() without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable, checked or
        // not, propagates without a wrapper and without a throws clause on run().
        throw (T) thrown;
    }
}
