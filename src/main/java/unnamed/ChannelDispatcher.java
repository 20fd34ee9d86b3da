/*
 * Routes callbacks from several unrelated subsystems through one class: the int kind picks the
 * behaviour, and owner carries the state object that each branch casts to its own type, so a
 * dispatcher built with a mismatched owner fails with ClassCastException at its first use. Most of
 * the code is onMethodCall, which serves Flutter method-channel calls for pickers, calendar and
 * dialer intents, call ringing and foreground services, notifications, document export, PDF
 * rendering, exam assets, app updates, alarms, screen protection and video playback. The other
 * methods match views by class, unpack key-event replies, continue messaging-token tasks, clear a
 * log-event table and upload a gzip JSON batch over HTTP. A handler either answers its
 * ResultCallback at once or parks it in owner state, an executor task or an activity-result flow
 * that answers later. Shared state lives in owner fields and in static fields of the
 * foreground-service classes.
 */
package unnamed;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import dev.rando.prototype.rando_student_app.CallForegroundService;
import dev.rando.prototype.rando_student_app.MainActivity;
import dev.rando.prototype.rando_student_app.OutboxForegroundService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;

/**
 * One object type serves seven callback interfaces. Each interface method reads owner as the type
 * it needs. then, accept and onMethodCall also branch on kind, while the other interface methods
 * ignore kind. A single instance is therefore meaningful only for the interface its kind and owner
 * were built for.
 */
public final class ChannelDispatcher implements StoreOperation,
        TaskResultReader,
        KeyEventListener,
        VideoSink,
        ViewMatcher,
        ResultCallback2,
        ChannelCallHandler {

    /**
     * Selects the branch in then (10 or default), accept (28 or default) and onMethodCall (0 to
     * 23, with the voice-alarm code as default). An unlisted value falls to the default branch, so
     * it is never rejected outright.
     */
    public final int kind;
    /**
     * Holds the context object for this dispatcher. Its runtime type must match what the selected
     * method and kind cast it to, for example Class[] for matches, a ChannelDispatcher for reply
     * and a VideoSelector for kind 23.
     */
    public final Object owner;

    public ChannelDispatcher(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public boolean matches(View view) {
        // Returns true as soon as the view is an instance of any listed class, subclasses
        // included. An empty array yields false.
        Class[] classes = (Class[]) owner;
        for (Class c : classes) {
            if (c.isInstance(view)) return true;
        }
        return false;
    }

    @Override
    public void reply(Object message) {
        // Owner is another dispatcher, and that dispatcher's owner is the KeyEventCallback, so the
        // reply passes through two levels before reaching onKeyHandled.
        ChannelDispatcher keyDispatcher = (ChannelDispatcher) owner;
        boolean handled = false;
        // A null message, or a JSON object whose "handled" value is missing or not a boolean,
        // leaves handled false. The JSONException is only logged, so onKeyHandled still runs and
        // reports the event as unhandled.
        if (message != null) {
            try {
                handled = ((JSONObject) message).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventCallback) keyDispatcher.owner).onKeyHandled(handled);
    }

    @Override
    public Object then(PendingTask task) throws IOException {
        // Kind 10 wraps a completed task in a one-time FID retry. Every other kind unpacks a
        // finished registration task into its token string or an IOException.
        switch (kind) {
            case 10: {
                FidRequest request = (FidRequest) owner;
                // getClass on the owner acts as a null check: a null owner throws
                // NullPointerException before the task is inspected.
                request.getClass();
                // Only a failed task whose exception message contains "FID_ALREADY_USED:" is
                // retried. The file behind the FID store is deleted first, so request.retry()
                // cannot reuse the cached value. Any other failure, and every success, returns the
                // original task unchanged.
                if (!task.isSuccessful()) {
                    Throwable error = task.getException();
                    if (error != null && !TextUtils.isEmpty(error.getMessage())
                            && error.getMessage().contains("FID_ALREADY_USED:")) {
                        Log.w("FirebaseMessaging", "FID_ALREADY_USED Detected. Retrying with FID cache clearing!");
                        ((FidManager) request.holder).store.file().delete();
                        task = request.retry();
                    }
                }
                // Returns a task rather than a value, so callers chain on whichever task is
                // current: the original one or the retry.
                return task;
            }
            default: {
                ((MessagingConnection) owner).getClass();
                Object value;
                // complete, canceled, exception and result are read together under the task's
                // lock, so they describe one consistent state. A task still running is a caller
                // error and throws IllegalStateException.
                synchronized (task.lock) {
                    if (!task.complete) {
                        throw new IllegalStateException("Task is not yet complete");
                    }
                    if (task.canceled) {
                        throw new CancellationException("Task is already canceled.");
                    }
                    Exception exception = task.exception;
                    // An IOException is rethrown as-is so the method's throws clause covers it.
                    // Any other stored exception is wrapped in TaskException.
                    if (IOException.class.isInstance(exception)) {
                        throw IOException.class.cast(exception);
                    }
                    if (exception != null) {
                        throw new TaskException(exception);
                    }
                    value = task.result;
                }
                // The task result must be a Bundle. A null bundle becomes SERVICE_NOT_AVAILABLE,
                // the same outcome as a bundle that carries none of the known keys.
                Bundle response = (Bundle) value;
                if (response == null) {
                    throw new IOException("SERVICE_NOT_AVAILABLE");
                }
                // Keys are tried in order: registration_id, then unregistered, then error.
                // Examples: {unregistered:"abc"} returns "abc"; {error:"RST"} throws
                // INSTANCE_ID_RESET; {error:"TIMEOUT"} throws IOException("TIMEOUT"); an empty
                // bundle logs the response with a stack trace and throws SERVICE_NOT_AVAILABLE.
                String registrationId = response.getString("registration_id");
                if (registrationId == null) {
                    registrationId = response.getString("unregistered");
                    if (registrationId == null) {
                        String error = response.getString("error");
                        if ("RST".equals(error)) {
                            throw new IOException("INSTANCE_ID_RESET");
                        }
                        if (error != null) {
                            throw new IOException(error);
                        }
                        Log.w("FirebaseMessaging", "Unexpected response: " + response, new Throwable());
                        throw new IOException("SERVICE_NOT_AVAILABLE");
                    }
                }
                return registrationId;
            }
        }
    }

    @Override
    public Object runQuery() {
        // Runs both statements in one transaction: every row of log_event_dropped is deleted and
        // last_metrics_upload_ms is stamped, so either both changes land or neither does. Always
        // returns null.
        EventStore store = ((StoreAccess) owner).store;
        SQLiteDatabase db = store.getDatabase();
        db.beginTransaction();
        try {
            SQLiteStatement stmt = db.compileStatement("DELETE FROM log_event_dropped");
            stmt.execute();
            // The timestamp is read from store.clock once, when the UPDATE is compiled, and
            // written into the SQL text as a number.
            stmt = db.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.getTime());
            stmt.execute();
            db.setTransactionSuccessful();
        } finally {
            // If either statement throws, setTransactionSuccessful is never reached and
            // endTransaction rolls back the delete as well as the update.
            db.endTransaction();
        }
        return null;
    }

    @Override
    public void accept(PendingTask task) {
        // The task argument is ignored. Kind 28 runs a check on the owning Intent. Every other
        // kind cancels the listener's registration with cancel(false), which does not interrupt
        // work already running.
        switch (kind) {
            case 28:
                Checks.requireIntent((Intent) owner);
                return;
            default:
                ((ListenerHolder) owner).registration.cancel(false);
                return;
        }
    }

    /**
     * Posts one batch as gzip-compressed JSON and maps the outcome to a SendResponse holding the
     * status code, an optional redirect URL and a wait time in milliseconds. request.primary is
     * the URL, secondary the batch and tertiary an optional API key.
     */
    public SendResponse send(ObjectTriple request) throws IOException {
        CctBackend backend = (CctBackend) owner;
        URL url = (URL) request.primary;
        String tag = Sets.logTag("CctTransportBackend");
        // The URL is only formatted when INFO logging is enabled for the tag.
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format("Making request to: %s", url));
        }
        // The connect timeout is fixed at 30000 ms, while the read timeout comes from the backend.
        // Output is enabled because the request carries a body.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(backend.readTimeout);
        connection.setDoOutput(true);
        // Redirects are not followed automatically, so a 301, 302 or 307 reaches the status check
        // below and is reported back with its Location URL.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/");
        connection.setRequestProperty("Content-Encoding", "gzip");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept-Encoding", "gzip");
        // The API key header is added only when a key is supplied. A null key sends the request
        // without it.
        String apiKey = (String) request.tertiary;
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }
        // Closing the gzip stream before the response is read writes the gzip trailer and
        // completes the body. Both streams close through try-with-resources, in reverse order of
        // opening.
        try (OutputStream outputStream = connection.getOutputStream();
             OutputStream stream = new GZIPOutputStream(outputStream)) {
            DataEncoder encoder = backend.encoder;
            BatchedLogRequest batch = (BatchedLogRequest) request.secondary;
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));
            SerializerRegistry config = encoder.config;
            // The JSON writer is built from the encoder's registered object encoders, primitive
            // encoders, fallback and option flag. finish and flush push the buffered text into the
            // gzip stream before that stream closes.
            JsonValueWriter context = new JsonValueWriter(writer, config.objectEncoders, config.primitiveEncoders,
                    config.fallbackEncoder, config.optionEnabled);
            context.encodeValue(batch);
            context.finish();
            context.writer.flush();
        } catch (ConnectException | UnknownHostException e) {
            // Catch order matters: ConnectException and UnknownHostException are IOException
            // subclasses, so they must be caught first to map to 500. Any other IOException, or an
            // EncodingException, becomes 400. In both cases the wait time is 0.
            Sets.logError("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            return new SendResponse(500, null, 0L);
        } catch (EncodingException | IOException e) {
            Sets.logError("CctTransportBackend", "Couldn't encode request, returning with 400", e);
            return new SendResponse(400, null, 0L);
        }
        // Reading the status code sends the request and waits for the reply. An IOException here
        // is not caught and leaves the method.
        int responseCode = connection.getResponseCode();
        String statusTag = Sets.logTag("CctTransportBackend");
        if (Log.isLoggable(statusTag, Log.INFO)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode));
        }
        Sets.logDebug("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"));
        Sets.logDebug("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"));
        // Status handling, for example: 307 returns the Location header as a URL; 503 returns
        // (503, null, 0); 200 parses the body for the wait time. Only 200 reads a response body.
        if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
            if (responseCode != 200) {
                return new SendResponse(responseCode, null, 0L);
            }
            // The body is decompressed only when the Content-Encoding header is exactly "gzip".
            // Otherwise the raw stream is parsed.
            try (InputStream inputStream = connection.getInputStream();
                 InputStream body = "gzip".equals(connection.getHeaderField("Content-Encoding"))
                         ? new GZIPInputStream(inputStream) : inputStream) {
                // waitMillis is taken from the parsed upload response and passed straight into the
                // result.
                long waitMillis = UploadResponse.parse(new BufferedReader(new InputStreamReader(body))).waitMillis;
                return new SendResponse(responseCode, null, waitMillis);
            }
        }
        String location = connection.getHeaderField("Location");
        return new SendResponse(responseCode, new URL(location), 0L);
    }

    @Override
    public void onFrame(VideoFrame frame) {
        VideoSource.b((VideoSource) owner, frame);
    }

    @Override
    public void onMethodCall(MethodCall call, ResultCallback result) {
        // Each case casts owner to its own state type, so the kind given at construction decides
        // which channel this dispatcher can serve. Several cases delegate to private handlers
        // further down.
        switch (kind) {
            case 0: {
                // Image picking. A closed selector refuses every method. Otherwise requestId is
                // checked before the method name is looked at.
                AvatarSelector selector = (AvatarSelector) owner;
                if (selector.closed) {
                    result.error("avatar_closed", "Image selection is closed.", null);
                } else {
                    String id = (String) call.argument("requestId");
                    // requestId must be 1 to 100 letters, digits, underscores or hyphens. "img_01"
                    // passes, while "a b" and an empty string fail with avatar_invalid_request.
                    if (id != null && ProtoUtil.matches("^[A-Za-z0-9_-]{1,100}$", id)) {
                        String method = call.method;
                        if (method.equals("pick")) {
                            // Only one chooser may be open at a time, and only while the
                            // foreground supplier returns true. Each refusal is a distinct error
                            // code.
                            if (selector.pending != null) {
                                result.error("avatar_busy", "Another image chooser is still open.", null);
                            } else if (!(Boolean) selector.foreground.invoke()) {
                                result.error("avatar_inactive", "Open image selection in the foreground.", null);
                            } else {
                                ResultCallback reply = result;
                                // generation is incremented for every pick, and the pending
                                // request is stored before the chooser launches, so the activity
                                // result can be matched to this request and its reply.
                                AvatarRequest request = selector.pending = new AvatarRequest(id, ++selector.generation, reply);
                                try {
                                    Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                                    intent.addCategory("android.intent.category.OPENABLE");
                                    intent.setType("image/*");
                                    intent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"image/jpeg", "image/png", "image/webp"});
                                    // The chosen image can be read through its URI.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    Activity activity = selector.activityRef.get();
                                    if (activity == null) throw new IllegalStateException("Activity unavailable");
                                    // The reply is not sent here. It is answered later through the
                                    // activity result for request code 4836, or by a matching
                                    // cancel.
                                    activity.startActivityForResult(intent, 4836);
                                } catch (Exception e) {
                                    selector.pending = null;
                                    request.result = null;
                                    reply.error("avatar_unavailable", "Image chooser unavailable.", null);
                                }
                            }
                        } else if (method.equals("cancel")) {
                            // Cancel acts only when the pending request has the same id. It marks
                            // the request cancelled, closes any open input stream, answers the
                            // original pick with null and clears that callback. The cancel call
                            // itself always succeeds with null, whether or not anything matched.
                            AvatarRequest request = selector.pending;
                            if (request != null) {
                                if (!request.id.equals(id)) request = null;
                                if (request != null) {
                                    request.cancelled = true;
                                    try {
                                        InputStream stream = request.stream;
                                        if (stream != null) {
                                            stream.close();
                                        }
                                    } catch (Exception ignored) {
                                    }
                                    ResultCallback callback = request.result;
                                    if (callback != null) {
                                        callback.success(null);
                                    }
                                    request.result = null;
                                }
                            }
                            result.success(null);
                        } else {
                            // Any method other than pick and cancel, with a valid id, is reported
                            // as not implemented.
                            result.notImplemented();
                        }
                    } else {
                        result.error("avatar_invalid_request", "A selection identifier is required.", null);
                    }
                }
                return;
            }
            case 1: {
                // Opens the system calendar's insert form. Only "show" is handled, and every
                // outcome is a success string rather than an error.
                CalendarLauncher launcher = (CalendarLauncher) owner;
                if (!call.method.equals("show")) {
                    result.notImplemented();
                    return;
                }
                Activity activity = launcher.activity;
                // A disabled launcher, or a finishing or destroyed activity, answers "cancelled"
                // without reading the arguments.
                if (!launcher.enabled || activity.isFinishing() || activity.isDestroyed()) {
                    result.success("cancelled");
                    return;
                }
                try {
                    Object raw = call.arguments;
                    Map<?, ?> args;
                    if (raw instanceof Map) {
                        args = (Map<?, ?>) raw;
                    } else {
                        args = null;
                    }
                    if (args == null) {
                        throw new IllegalStateException("Invalid arguments");
                    }
                    // The argument map must have exactly the keys title and startsAt. A missing
                    // key or an extra key fails, and the failure ends as "unavailable".
                    if (!Checks.areEqual(args.keySet(), Sets.setOf(new String[]{"title", "startsAt"}))) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    Object titleObj = args.get("title");
                    String title = titleObj instanceof String ? (String) titleObj : null;
                    if (title == null) {
                        throw new IllegalStateException("Invalid title");
                    }
                    Object startsAtObj = args.get("startsAt");
                    // startsAt must be a Long or an Integer. A Double such as 1.0 is rejected even
                    // when it is whole.
                    if (!(startsAtObj instanceof Long) && !(startsAtObj instanceof Integer)) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    long start = ((Number) startsAtObj).longValue();
                    // The title must not be blank, must be at most 160 characters and must contain
                    // no control character below space and no DEL. "Exam" passes; a title
                    // containing a newline fails.
                    boolean titleValid = !MimeTypes.isBlank(title) && title.length() <= 160;
                    // Control characters are not allowed in the event title.
                    for (int i = 0; titleValid && i < title.length(); i++) {
                        char c = title.charAt(i);
                        if (c < ' ' || c == '\u007f') {
                            titleValid = false;
                        }
                    }
                    // The start time must be at least 0 ms and below 4102441200001 ms. Values
                    // outside that range fail like an invalid title.
                    if (!titleValid || 0L > start || start >= 4102441200001L) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    Intent intent = new Intent("android.intent.action.INSERT");
                    intent.setData(CalendarContract.Events.CONTENT_URI);
                    intent.putExtra("title", title);
                    intent.putExtra("beginTime", start);
                    // The event ends exactly one hour after it starts: a start of 1000 gives an
                    // end of 3601000. The event is not marked all-day.
                    intent.putExtra("endTime", start + 3600000L);
                    intent.putExtra("allDay", false);
                    intent.putExtra("description",
                            "\u0645\u062f\u062a \u067e\u06cc\u0634\u0646\u0647\u0627\u062f\u06cc \u06cc\u06a9 \u0633\u0627\u0639\u062a \u0627\u0633\u062a\u061b \u0632\u0645\u0627\u0646 \u067e\u0627\u06cc\u0627\u0646 \u0648 \u06cc\u0627\u062f\u0622\u0648\u0631 \u0631\u0627 \u062f\u0631 \u062a\u0642\u0648\u06cc\u0645 \u0628\u0631\u0631\u0633\u06cc \u0648 \u0630\u062e\u06cc\u0631\u0647 \u06a9\u0646\u06cc\u062f. \u0628\u0627\u0632\u0634\u062f\u0646 \u0627\u06cc\u0646 \u0641\u0631\u0645 \u0628\u0647 \u0645\u0639\u0646\u06cc \u062b\u0628\u062a \u06cc\u0627\u062f\u0622\u0648\u0631 \u0646\u06cc\u0633\u062a.");
                    activity.startActivity(intent);
                    result.success("opened");
                } catch (ActivityNotFoundException e) {
                    result.success("unavailable");
                } catch (Exception e) {
                    result.success("unavailable");
                }
                return;
            }
            case 2: {
                // The dialer owner is a triple: primary is the Activity and secondary the
                // foreground supplier. Only "open" is handled.
                ObjectTriple dialer = (ObjectTriple) owner;
                if (!call.method.equals("open")) {
                    result.notImplemented();
                    return;
                }
                LongSupplier foreground = (LongSupplier) dialer.secondary;
                Activity activity = (Activity) dialer.primary;
                if (!(Boolean) foreground.invoke() || activity.isFinishing() || activity.isDestroyed()) {
                    result.success("cancelled");
                    return;
                }
                try {
                    // The number is parsed from the raw arguments, and a parse failure ends as
                    // "unavailable". The intent only opens the dialer with the number filled in;
                    // it does not place the call.
                    String number = AppUtils.parsePhoneNumber(call.arguments);
                    activity.startActivity(new Intent("android.intent.action.DIAL", Uri.fromParts("tel", number, null)));
                    result.success("opened");
                } catch (ActivityNotFoundException e) {
                    result.success("unavailable");
                } catch (Exception e) {
                    result.success("unavailable");
                }
                return;
            }
            case 3: {
                handleRingtone(call, result);
                return;
            }
            case 5: {
                ChatMediaHandler.handleMethodCall((ChatMediaHandler) owner, call, result);
                return;
            }
            case 6: {
                handleDirectNotification(call, result);
                return;
            }
            case 7: {
                // Exporting an HTML document takes two steps: pickDestination launches the system
                // save dialog, and commit later writes the bytes under a ticket. The owner's
                // fields track which step is in progress.
                DocumentExporter exporter = (DocumentExporter) owner;
                Runnable timeoutTask = exporter.timeoutTask;
                Handler handler = exporter.handler;
                LongSupplier enabled = exporter.enabled;
                try {
                    if (exporter.closed) {
                        throw new IllegalStateException("Check failed.");
                    }
                    switch (call.method) {
                        case "pickDestination": {
                            // A destination may be picked only while export is enabled, no pick is
                            // pending, nothing has been committed and no ticket is outstanding.
                            if (!(Boolean) enabled.invoke() || exporter.pendingDestination != null || exporter.committed || exporter.ticket != null) {
                                throw new IllegalStateException("Check failed.");
                            }
                            String name = (String) call.argument("name");
                            if (name == null) {
                                throw new IllegalStateException("Missing name");
                            }
                            // The name must be 1 to 120 characters, end with ".html" and contain
                            // no slash, backslash or control character. "notes.html" passes;
                            // "a/b.html" and a 121-character name fail.
                            boolean nameValid = name.length() >= 1 && name.length() < 121 && name.endsWith(".html");
                            int i = 0;
                            if (nameValid) {
                                while (true) {
                                    if (i >= name.length()) {
                                        break;
                                    }
                                    char c = name.charAt(i);
                                    if (c == '/' || c == '\\' || c < ' ') {
                                        nameValid = false;
                                        break;
                                    }
                                    i++;
                                }
                            }
                            // The mime argument must equal "text/html". Failures here, like those
                            // above, reach the outer catch and become export_unavailable.
                            if (!nameValid || !Checks.areEqual(call.argument("mime"), "text/html")) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            // The reply is stored before the dialog opens, so the result for
                            // request code 4841 can answer it. If launching throws, the reply is
                            // cleared and the exception rethrown, which lets the outer catch
                            // answer the call and keeps later picks possible.
                            exporter.pendingDestination = result;
                            try {
                                Activity saveActivity = exporter.activity;
                                Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
                                intent.addCategory("android.intent.category.OPENABLE");
                                intent.setType("text/html");
                                intent.putExtra("android.intent.extra.TITLE", name);
                                saveActivity.startActivityForResult(intent, 4841);
                                return;
                            } catch (Exception e) {
                                exporter.pendingDestination = null;
                                throw e;
                            }
                        }
                        case "commit": {
                            String ticket = (String) call.argument("ticket");
                            byte[] data = (byte[]) call.argument("bytes");
                            Uri destination = exporter.destinationUri;
                            // commit needs export enabled, no earlier commit, a ticket equal to
                            // the exporter's current one and a destination URI.
                            if (!(Boolean) enabled.invoke() || exporter.committed || ticket == null || !ticket.equals(exporter.ticket) || destination == null) {
                                throw new IllegalStateException("Check failed.");
                            }
                            // The payload must be 1 to 4194304 bytes: 4194304 is accepted, 4194305
                            // and empty arrays are rejected.
                            if (data == null || data.length < 1 || data.length >= 4194305) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            // Before the write starts, the timeout is cancelled and the
                            // destination and ticket are cleared while committed is set. A second
                            // commit with the same ticket then fails the ticket check, and
                            // committed stays true, which blocks any further pick.
                            handler.removeCallbacks(timeoutTask);
                            exporter.destinationUri = null;
                            exporter.ticket = null;
                            exporter.committed = true;
                            exporter.commitResult = result;
                            // The write runs on the exporter's executor with the destination,
                            // bytes and reply. The reply is also kept in commitResult and is not
                            // answered on this thread.
                            exporter.executor.execute(new TaskRunnable2(exporter, destination, data, result, 5));
                            return;
                        }
                        case "cancel": {
                            // Cancel clears the destination and ticket only when the given ticket
                            // equals the current one (two nulls also count as equal). It always
                            // answers null.
                            if (Checks.areEqual(call.argument("ticket"), exporter.ticket)) {
                                handler.removeCallbacks(timeoutTask);
                                exporter.destinationUri = null;
                                exporter.ticket = null;
                            }
                            result.success(null);
                            return;
                        }
                        default:
                            result.notImplemented();
                            return;
                    }
                } catch (Exception e) {
                    // Any exception in this case, including the "Check failed." guards, is
                    // reported as export_unavailable with no details.
                    result.error("export_unavailable", "Document export is unavailable", null);
                }
                return;
            }
            case 8: {
                handleExamAssets(call, result);
                return;
            }
            case 9: {
                DraftStorage storage = (DraftStorage) owner;
                // Every draft call is handed to the shared static executor with the call and
                // reply, so none of its work runs on the calling thread.
                DraftStorage.executor.execute(new TaskRunnable(storage, call, result, 8));
                return;
            }
            case 12: {
                // Starts the handout web view once. Only "start" is handled, and any other method
                // is not implemented.
                HandoutWebView handout = (HandoutWebView) owner;
                if (!call.method.equals("start")) {
                    result.notImplemented();
                    return;
                }
                // The ready flag makes start act at most once, and never after destroy. Later
                // calls do nothing but still succeed with null.
                if (!handout.ready && !handout.destroyed) {
                    handout.ready = true;
                    // Without a path config or token the view is told "failed", and with an expiry
                    // already passed it is told "expired". Otherwise the expiry callback is posted
                    // with the remaining time (an expiry 10 s ahead gives a delay of about 10000
                    // ms) and the page loads.
                    if (handout.pathConfig != null && handout.token != null) {
                        if (handout.expiresAt <= System.currentTimeMillis()) {
                            handout.evaluate("expired");
                        } else {
                            handout.mainHandler.postDelayed(handout.taskCallback, handout.expiresAt - System.currentTimeMillis());
                            String url = UrlPolicy.origin() + handout.pathConfig.path;
                            // The URL is the policy origin plus the configured path, converted to
                            // its ASCII form before loading.
                            handout.webView.loadUrl(URI.create(url).toASCIIString());
                        }
                    } else {
                        handout.evaluate("failed");
                    }
                }
                result.success(null);
                return;
            }
            case 15: {
                handleUpdate(call, result);
                return;
            }
            case 16: {
                handlePushNotification(call, result);
                return;
            }
            case 17: {
                handleOutboxService(call, result);
                return;
            }
            case 18: {
                handlePdfDocument(call, result);
                return;
            }
            case 20: {
                handleAsyncRequest(call, result);
                return;
            }
            case 21: {
                handleScreenProtection(call, result);
                return;
            }
            case 22: {
                handleAlarm(call, result);
                return;
            }
            case 23: {
                handleVideoRange(call, result);
                return;
            }
            default: {
                // Voice-alarm calls. Any exception inside the try, including failed argument
                // casts, ends as the VOICE_WAKE error.
                VoiceWakeController controller = (VoiceWakeController) owner;
                try {
                    Object raw = call.arguments;
                    Map<?, ?> args;
                    if (raw instanceof Map) {
                        args = (Map<?, ?>) raw;
                    } else {
                        args = null;
                    }
                    // Non-map arguments are treated as an empty map, so a method that needs a key
                    // then fails its null check instead of throwing a cast error.
                    if (args == null) {
                        args = java.util.Collections.emptyMap();
                    }
                    Object accountObj = args.get("account");
                    String account = accountObj instanceof String ? (String) accountObj : null;
                    // cache needs the app in the foreground plus both bytes and hash. The
                    // getClass calls are null checks that end in the VOICE_WAKE error.
                    if (call.method.equals("cache")) {
                        if (!(Boolean) controller.foregroundCheck.invoke()) {
                            throw new IllegalStateException("Check failed.");
                        }
                        Object bytesObj = args.get("bytes");
                        bytesObj.getClass();
                        byte[] bytes = (byte[]) bytesObj;
                        Object hashObj = args.get("hash");
                        hashObj.getClass();
                        String hash = (String) hashObj;
                        // The byte and hash arguments go to the controller's static executor,
                        // which answers the reply. The method returns without a success here.
                        VoiceWakeController.executor.execute(new TaskRunnable2(bytes, hash, controller, result, 10));
                        return;
                    }
                    String method = call.method;
                    Object res = null;
                    switch (method) {
                        // confirmStart, bind and stopPreview run without the foreground check.
                        // Every other method passes through the foreground gate below.
                        case "confirmStart": {
                            VoiceWakeAlarms alarms = VoiceWakeAlarms.INSTANCE;
                            Activity activity = controller.activity;
                            if (account == null) throw new IllegalStateException("Account required");
                            Object createdObj = args.get("created");
                            createdObj.getClass();
                            // created must be present and a Number. Its long value, the activity
                            // and the account go to confirmPlaying, whose result is the reply.
                            res = alarms.confirmPlaying(activity, ((Number) createdObj).longValue(), account);
                            break;
                        }
                        case "bind":
                            // bind passes the account through unchecked, so a missing account
                            // reaches setAccount as null.
                            VoiceWakeAlarms.INSTANCE.setAccount(controller.activity, account);
                            break;
                        case "stopPreview":
                            controller.release();
                            break;
                        default: {
                            // Without the foreground, every method in this inner switch fails,
                            // including unknown names, which would otherwise be not implemented.
                            if (!(Boolean) controller.foregroundCheck.invoke()) {
                                throw new IllegalStateException("Foreground required");
                            }
                            switch (method) {
                                case "cancel": {
                                    VoiceWakeAlarms alarms = VoiceWakeAlarms.INSTANCE;
                                    Activity activity = controller.activity;
                                    if (account == null) throw new IllegalStateException("Account required");
                                    // The account check and the alarm cancel run inside the alarms
                                    // singleton's monitor, so no other block synchronized on it
                                    // can run between them.
                                    synchronized (alarms) {
                                        activity.getClass();
                                        VoiceWakeAlarms.checkAccount(activity, account);
                                        alarms.cancelAlarm(activity);
                                    }
                                    break;
                                }
                                case "enable": {
                                    VoiceWakeAlarms alarms = VoiceWakeAlarms.INSTANCE;
                                    Activity activity = controller.activity;
                                    if (account == null) throw new IllegalStateException("Account required");
                                    Object charObj = args.get("character");
                                    charObj.getClass();
                                    String character = (String) charObj;
                                    Object hashObj = args.get("hash");
                                    hashObj.getClass();
                                    String hash = (String) hashObj;
                                    Object hourObj = args.get("hour");
                                    hourObj.getClass();
                                    ((Number) hourObj).intValue();
                                    Object minObj = args.get("minute");
                                    minObj.getClass();
                                    ((Number) minObj).intValue();
                                    synchronized (alarms) {
                                        activity.getClass();
                                        VoiceWakeAlarms.checkAccount(activity, account);
                                        alarms.cancelAlarm(activity);
                                        throw new IllegalStateException("Use the weekly afternoon schedule");
                                    }
                                }
                                case "status": {
                                    VoiceWakeAlarms alarms = VoiceWakeAlarms.INSTANCE;
                                    Activity activity = controller.activity;
                                    if (account == null) throw new IllegalStateException("Account required");
                                    res = alarms.getStatus(activity, account);
                                    break;
                                }
                                case "preview": {
                                    // Any earlier player is released first, so at most one preview
                                    // player is held at a time.
                                    controller.release();
                                    MediaPlayer player = new MediaPlayer();
                                    // Held at once, so a preview that fails below is released by
                                    // the next release().
                                    controller.mediaPlayer = player;
                                    // The preview plays at alarm volume.
                                    player.setAudioAttributes(new AudioAttributes.Builder()
                                            .setUsage(AudioAttributes.USAGE_ALARM)
                                            .build());
                                    Activity activity = controller.activity;
                                    Object hashObj = args.get("hash");
                                    hashObj.getClass();
                                    // The audio file is looked up by hash, and prepare runs
                                    // synchronously on this thread. A missing or unreadable file
                                    // throws and ends as VOICE_WAKE, with the new player still
                                    // stored for the next release.
                                    player.setDataSource(VoiceWakeAlarms.voiceFile(activity, (String) hashObj).getPath());
                                    player.prepare();
                                    player.start();
                                    // A follow-up task for the controller is posted 15000 ms after
                                    // playback starts.
                                    controller.handler.postDelayed(new DispatchRunnable(25, controller), 15000L);
                                    break;
                                }
                                case "configureWeekly": {
                                    Object daysObj = args.get("days");
                                    daysObj.getClass();
                                    List<?> daysList = (List<?>) daysObj;
                                    // Each day entry must be a map with exactly the keys weekday,
                                    // hour and minute, and each value is read through
                                    // requireIntValue. One bad entry fails the whole call before
                                    // anything is configured.
                                    ArrayList<WeeklyAlarm> entries = new ArrayList<>(CollectionUtils.sizeOf(daysList));
                                    for (Object item : daysList) {
                                        item.getClass();
                                        Map<?, ?> entry = (Map<?, ?>) item;
                                        if (!Checks.areEqual(entry.keySet(), Sets.setOf(new String[]{"weekday", "hour", "minute"}))) {
                                            throw new IllegalArgumentException("Failed requirement.");
                                        }
                                        entries.add(new WeeklyAlarm(VoiceWakeController.requireIntValue("weekday", entry),
                                                VoiceWakeController.requireIntValue("hour", entry),
                                                VoiceWakeController.requireIntValue("minute", entry)));
                                    }
                                    Object revObj = args.get("revision");
                                    revObj.getClass();
                                    Number revNum = (Number) revObj;
                                    // revision must be a whole number within int range: 3 passes,
                                    // 3.5 fails (3.5 != 3) and 5000000000 fails because its int
                                    // value differs.
                                    if (revNum.doubleValue() != revNum.intValue()) {
                                        throw new IllegalArgumentException("Failed requirement.");
                                    }
                                    VoiceWakeAlarms alarms = VoiceWakeAlarms.INSTANCE;
                                    Activity activity = controller.activity;
                                    if (account == null) throw new IllegalStateException("Account required");
                                    res = alarms.configureWeekly(activity, account, revNum.intValue(), entries);
                                    break;
                                }
                                case "permissions": {
                                    // Leads the user to the first missing permission. On API 33
                                    // and later it asks for notification permission once ever.
                                    // Then, on API 31 and later, it opens exact-alarm settings if
                                    // exact alarms are not allowed. Otherwise it opens the app's
                                    // notification settings, or app details before API 26.
                                    // Example: API 33, notification permission denied and already
                                    // asked, exact alarms blocked gives the exact-alarm screen.
                                    VoiceWakeAlarms.ensureNotificationChannel(controller.activity);
                                    SharedPreferences prefs = controller.activity.getSharedPreferences("voice-wake-permissions", Context.MODE_PRIVATE);
                                    int sdk = Build.VERSION.SDK_INT;
                                    if (sdk >= Build.VERSION_CODES.TIRAMISU
                                            && controller.activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED
                                            && !prefs.getBoolean("asked", false)) {
                                        // The "asked" flag is saved before the prompt, so a denial
                                        // is never asked about again through this path.
                                        prefs.edit().putBoolean("asked", true).apply();
                                        controller.activity.requestPermissions(
                                                new String[]{"android.permission.POST_NOTIFICATIONS"},
                                                8704);
                                    } else if (sdk >= Build.VERSION_CODES.S
                                            && !controller.activity.getSystemService(AlarmManager.class).canScheduleExactAlarms()) {
                                        controller.activity.startActivity(new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM",
                                                Uri.parse("package:" + controller.activity.getPackageName())));
                                    } else if (sdk >= Build.VERSION_CODES.O) {
                                        controller.activity.startActivity(new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                                                .putExtra("android.provider.extra.APP_PACKAGE", controller.activity.getPackageName()));
                                    } else {
                                        controller.activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                                                Uri.parse("package:" + controller.activity.getPackageName())));
                                    }
                                    break;
                                }
                                default:
                                    // Returns without a success, so only notImplemented reaches
                                    // the caller.
                                    result.notImplemented();
                                    return;
                            }
                            break;
                        }
                    }
                    // res stays null for every method except confirmStart, status and
                    // configureWeekly, which reply with their results.
                    result.success(res);
                } catch (Exception e) {
                    result.error("VOICE_WAKE", "Voice alarm could not be confirmed", null);
                }
                return;
            }
        }
    }

    /**
     * Handles ringback, ringing and the call foreground service for one lease string. State shared
     * with other callers sits in the RingtoneState owner and in static fields of
     * CallForegroundService.
     */
    private void handleRingtone(MethodCall call, ResultCallback result) {
        RingtoneState ringtoneState = (RingtoneState) owner;
        AudioManager audioManager = ringtoneState.audioManager;
        String lease = (String) call.argument("lease");
        boolean closed = ringtoneState.closed;
        Handler handler = ringtoneState.handler;
        LongSupplier enabledCheck = ringtoneState.enabledCheck;
        RingbackState ringback = ringtoneState.ringbackState;
        Activity activity = ringtoneState.activity;
        // A closed state or a lease that is not 1 to 100 letters, digits or hyphens gets false,
        // not an error, whatever the method.
        if (closed || lease == null || !ProtoUtil.matches("[a-zA-Z0-9-]{1,100}", lease)) {
            result.success(Boolean.FALSE);
            return;
        }
        switch (call.method) {
            case "ringback": {
                // Ringback is possible only while enabled, with no call running and no ringtone
                // playing. Otherwise the ringback for this lease is stopped and false returned.
                boolean ready = (Boolean) enabledCheck.invoke() && CallForegroundService.callId == null && ringtoneState.ringtone == null;
                boolean accepted = true;
                if (!ready) {
                    ringback.stopRingback(lease);
                    accepted = false;
                } else {
                    String ringbackLease = ringback.lease;
                    // The first lease claims ringback. Only that same lease may renew it, and
                    // other leases get false while it is held.
                    if (ringbackLease == null || ringbackLease.equals(lease)) {
                        if (ringback.lease == null) {
                            // Only the first claimer is checked against ringback.enabled. An
                            // exception from that supplier counts as not allowed, and the stopper
                            // runs so nothing is left half started.
                            boolean allowed = false;
                            try {
                                allowed = (Boolean) ringback.enabled.invoke();
                            } catch (Exception ignored) {
                            }
                            if (!allowed) {
                                ringback.stopper.run();
                                result.success(Boolean.FALSE);
                                return;
                            }
                            ringback.lease = lease;
                        }
                        // Each accepted call bumps the generation, runs the canceller and
                        // schedules a ConditionalClearTask 5000 ms out carrying the new
                        // generation, so only the most recent call's task is scheduled.
                        long ticket = ringback.generation += 1L;
                        ringback.canceller.run();
                        ringback.scheduler.schedule(5000L, new ConditionalClearTask(ticket, ringback, lease));
                    } else {
                        accepted = false;
                    }
                }
                result.success(accepted);
                return;
            }
            case "ring": {
                boolean started = false;
                attempt:
                {
                    // Ringing is refused during a call, while music plays,
                    // while anything records, or unless the ringer mode is RINGER_MODE_NORMAL.
                    if (!(Boolean) enabledCheck.invoke() || CallForegroundService.callId != null || audioManager.getMode() != AudioManager.MODE_NORMAL || audioManager.isMusicActive()) {
                        break attempt;
                    }
                    if (!audioManager.getActiveRecordingConfigurations().isEmpty() || audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                        break attempt;
                    }
                    // A different lease already ringing blocks this one. The same lease may call
                    // ring again to extend its timeout.
                    String ringingLease = ringtoneState.ringingLease;
                    if (ringingLease != null && !ringingLease.equals(lease)) {
                        break attempt;
                    }
                    // A new token object marks each focus request. Comparing
                    // ringtoneState.focusToken with it later shows whether a stop or another
                    // request has replaced this one.
                    Object focusToken = ringtoneState.focusToken;
                    try {
                        // When a ringtone is already playing, audio focus and playback setup are
                        // skipped, and only the lease and the timeout below are refreshed.
                        if (ringtoneState.ringtone == null) {
                            focusToken = new Object();
                            ringtoneState.focusToken = focusToken;
                            AudioFocusListener listener = new AudioFocusListener(ringtoneState, focusToken);
                            AudioAttributes ringingAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build();
                            int sdk = Build.VERSION.SDK_INT;
                            AudioFocusRequest focusRequest;
                            if (sdk >= Build.VERSION_CODES.O) {
                                ServiceStarter.init();
                                focusRequest = ServiceStarter.newFocusRequestBuilder().setAudioAttributes(ringingAttributes)
                                        .setOnAudioFocusChangeListener(listener).build();
                            } else {
                                focusRequest = null;
                            }
                            int focusResult;
                            if (sdk >= Build.VERSION_CODES.O) {
                                if (focusRequest == null) {
                                    throw new IllegalStateException("Required value was null.");
                                }
                                focusResult = audioManager.requestAudioFocus(focusRequest);
                            } else {
                                // Pre-26 path.
                                focusResult = audioManager.requestAudioFocus(listener, AudioManager.STREAM_RING, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                            }
                            // If focus is refused, the token is cleared only when it is still this
                            // request's, so a newer request's token is left alone.
                            if (focusResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                                if (ringtoneState.focusToken == focusToken) {
                                    ringtoneState.focusToken = null;
                                }
                                break attempt;
                            }
                            // From API 26 the focus request holds the listener, so the stored
                            // focusListener stays null there. It is kept only on the older path,
                            // where abandoning focus needs it.
                            if (sdk >= Build.VERSION_CODES.O) {
                                listener = null;
                            }
                            if (ringtoneState.focusToken != focusToken) {
                                // Another request took over meanwhile: give the focus back.
                                try {
                                    if (sdk >= Build.VERSION_CODES.O) {
                                        if (focusRequest != null) {
                                            ServiceStarter.abandonFocus(audioManager, focusRequest);
                                        }
                                    } else if (listener != null) {
                                        audioManager.abandonAudioFocus(listener);
                                    }
                                } catch (Exception ignored) {
                                }
                                break attempt;
                            }
                            ringtoneState.focusRequest = focusRequest;
                            ringtoneState.focusListener = listener;
                            // The tone is stored before the null check so
                            // stopRinging also releases the focus taken above.
                            Ringtone systemTone = RingtoneManager.getRingtone(activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                            ringtoneState.ringtone = systemTone;
                            if (systemTone == null) {
                                ringtoneState.stopRinging();
                                break attempt;
                            }
                            systemTone.setAudioAttributes(ringingAttributes);
                            // Looping is switched on only from API 28 (P). On older versions the
                            // tone plays once per play call.
                            if (sdk >= Build.VERSION_CODES.P) {
                                Ringtone loopTone = ringtoneState.ringtone;
                                if (loopTone != null) {
                                    RingtoneCompat.setLooping(loopTone);
                                }
                            }
                            Ringtone playTone = ringtoneState.ringtone;
                            if (playTone != null) {
                                playTone.play();
                            }
                            // If the token changed while playback was starting, the attempt ends
                            // with started false.
                            if (ringtoneState.focusToken != focusToken) {
                                break attempt;
                            }
                        }
                        // Each successful ring records the lease and restarts a 2500 ms timeout,
                        // so the caller must call ring again within 2.5 s to keep it going. The
                        // holder gets the timeout task after construction, which gives the task a
                        // handle to its own instance.
                        ringtoneState.ringingLease = lease;
                        handler.removeCallbacks(ringtoneState.ringTimeout);
                        FileHolder onceHandle = new FileHolder();
                        DelayedTask timeoutTask = new DelayedTask(5, ringtoneState, onceHandle);
                        onceHandle.value = timeoutTask;
                        ringtoneState.ringTimeout = timeoutTask;
                        handler.postDelayed(timeoutTask, 2500L);
                        started = true;
                    } catch (Exception e) {
                        if (focusToken != null && ringtoneState.focusToken == focusToken) {
                            ringtoneState.stopRinging();
                        }
                    }
                }
                result.success(started);
                return;
            }
            case "stop": {
                // stop releases whatever this lease holds and always answers true.
                ringtoneState.releaseLease(lease);
                result.success(Boolean.TRUE);
                return;
            }
            case "renew": {
                // renew succeeds only when a service instance exists and its call id equals this
                // lease. Only then is its wake lock renewed.
                CallForegroundService service = CallForegroundService.activeService;
                boolean sameCall = Checks.areEqual(CallForegroundService.callId, lease) && service != null;
                if (sameCall && service != null) {
                    service.renewWakeLock();
                }
                result.success(sameCall);
                return;
            }
            case "start": {
                // A call may start only while enabled, with no call id, no running service and
                // RECORD_AUDIO granted. Otherwise the reply is false at once.
                if (!(Boolean) enabledCheck.invoke() || CallForegroundService.callId != null || CallForegroundService.activeService != null
                        || activity.checkSelfPermission("android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                    result.success(Boolean.FALSE);
                    return;
                }
                // Ringback and ringing are stopped before the call claims the lease, so they
                // cannot overlap with it.
                ringback.reset();
                ringtoneState.stopRinging();
                BooleanHolder calledFlag = new BooleanHolder();
                // The lease is published in the static callId before the service starts. The reply
                // is deferred: leaseCallback and the delayed task posted below share calledFlag,
                // so whichever runs first answers and the other does not.
                CallForegroundService.callId = lease;
                ResultCallback reply = result;
                CallForegroundService.leaseCallback = new OnceSuccessListener(calledFlag, reply, 0);
                // When the service stops, the stopped lease is sent to Flutter as a "stopped"
                // event on the owner's channel.
                CallForegroundService.pendingStopCallback = stopped -> {
                    ringtoneState.channel.invokeMethod("stopped", Collections.singletonMap("lease", stopped));
                    return kotlin.Unit.INSTANCE;
                };
                try {
                    Intent intent = new Intent(activity, CallForegroundService.class).putExtra("lease", lease);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ServiceStarter.startForeground(activity, intent);
                    } else {
                        activity.startService(intent);
                    }
                    handler.postDelayed(new TaskRunnable2(calledFlag, ringtoneState, lease, reply, 3), 4000L);
                    return;
                } catch (Exception e) {
                    ringtoneState.releaseLease(lease);
                    if (!calledFlag.value) {
                        calledFlag.value = true;
                        reply.success(Boolean.FALSE);
                    }
                    return;
                }
            }
            case "stopRing": {
                // stopRing stops only the ringing owned by this lease, but always answers true.
                if (Checks.areEqual(ringtoneState.ringingLease, lease)) {
                    ringtoneState.stopRinging();
                }
                result.success(Boolean.TRUE);
                return;
            }
            case "stopRingback": {
                ringback.stopRingback(lease);
                result.success(Boolean.TRUE);
                return;
            }
            default:
                result.notImplemented();
        }
    }

    /**
     * Direct notification calls. Any exception, including the "Check failed." guards, ends as
     * DIRECT_UNAVAILABLE.
     */
    private void handleDirectNotification(MethodCall call, ResultCallback result) {
        AppChannelRegistry registry = (AppChannelRegistry) owner;
        try {
            // While the registry is reattaching, every method, including unknown ones, fails.
            if (registry.reattaching) throw new IllegalStateException("Check failed.");
            switch (call.method) {
                case "retire": {
                    // retire and status work without the foreground gate held in registry.engine.
                    // The other methods require it.
                    DomesticNotifications.INSTANCE.reset((MainActivity) registry.context, "off");
                    result.success(null);
                    return;
                }
                case "status": {
                    result.success(DomesticNotifications.INSTANCE.getStatus((MainActivity) registry.context));
                    return;
                }
                case "permission": {
                    // registry.engine is read as a foreground supplier, and the call fails unless
                    // it returns true.
                    if (!(Boolean) ((LongSupplier) registry.engine).invoke()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ((MainActivity) registry.context)
                            .checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                        // Only one permission request may be pending. Its reply is kept in
                        // registry.documentName until the permission callback, and cleared again if
                        // the request cannot be shown.
                        if (registry.documentName != null) {
                            throw new IllegalStateException("Check failed.");
                        }
                        registry.documentName = result;
                        try {
                            ((MainActivity) registry.context).requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 8110);
                            return;
                        } catch (Exception e) {
                            registry.documentName = null;
                            throw e;
                        }
                    }
                    // Before API 33, or when the permission is already granted, the reply is true
                    // without any prompt.
                    result.success(Boolean.TRUE);
                    return;
                }
                case "start": {
                    // start is refused while a permission reply is still pending in
                    // registry.documentName.
                    if (!(Boolean) ((LongSupplier) registry.engine).invoke() || registry.documentName != null) {
                        throw new IllegalStateException("Check failed.");
                    }
                    Object raw = call.arguments;
                    raw.getClass();
                    Map<?, ?> args = (Map<?, ?>) raw;
                    // Arguments must have exactly the keys origin and access. access must be 64
                    // lowercase hex characters, so an uppercase "AB…" value fails.
                    if (!Checks.areEqual(args.keySet(), Sets.setOf(new String[]{"origin", "access"}))) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    Object originObj = args.get("origin");
                    originObj.getClass();
                    String origin = AppUtils.normalize((String) originObj);
                    Object accessObj = args.get("access");
                    accessObj.getClass();
                    String access = (String) accessObj;
                    if (!Pattern.compile("[a-f0-9]{64}").matcher(access).matches()) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    DomesticNotifications domestic = DomesticNotifications.INSTANCE;
                    MainActivity activity = (MainActivity) registry.context;
                    long generation;
                    // The reset and the reading of the generation happen under the singleton's
                    // monitor, so the generation matches that reset.
                    synchronized (domestic) {
                        activity.getClass();
                        domestic.reset(activity, "off");
                        generation = DomesticNotifications.generation;
                    }
                    // The generation is kept on the registry and passed to the background task,
                    // which answers the reply. registry.pluginBinding is used as the executor.
                    registry.activityBinding = generation;
                    ((ExecutorService) registry.pluginBinding).execute(new DirectNotificationTask(registry, origin, access, generation, result));
                    return;
                }
                case "takeInbox": {
                    if (!(Boolean) ((LongSupplier) registry.engine).invoke()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    Object raw = call.arguments;
                    raw.getClass();
                    Object originObj = ((Map<?, ?>) raw).get("origin");
                    originObj.getClass();
                    String origin = AppUtils.normalize((String) originObj);
                    // The stored proof for the origin is loaded, and its attestation response is
                    // used to consume a pending tap. The Boolean result is the reply.
                    ProofToken auth = AppAuthVault.INSTANCE.load((MainActivity) registry.context, origin);
                    Boolean consumed = DomesticNotifications.INSTANCE.consumeTap((MainActivity) registry.context, origin, auth.attestationResponse);
                    result.success(consumed);
                    return;
                }
                default:
                    break;
            }
            // Reached only by method names no case handles.
            result.notImplemented();
        } catch (Exception e) {
            result.error("DIRECT_UNAVAILABLE", "Direct notification connection unavailable", null);
        }
    }

    /**
     * PDF rendering. Only one render may be active at a time, tracked in
     * registry.activityAwarePlugins and finished through registry.finishRequest.
     */
    private void handlePdfDocument(MethodCall call, ResultCallback result) {
        AppChannelRegistry registry = (AppChannelRegistry) owner;
        switch (call.method) {
            case "closeDocument": {
                // Closing is delegated to the registry with the id as given, which may be null,
                // and always answers null.
                registry.closeDocument((String) call.argument("id"));
                result.success(null);
                return;
            }
            case "render": {
                String requestId = (String) call.argument("id");
                byte[] data = (byte[]) call.argument("bytes");
                String cachedId = (String) call.argument("documentId");
                Integer pageNum = (Integer) call.argument("page");
                // A render needs no reattach in progress, no active render, an id of 32 lowercase
                // hex characters and a page number.
                if (!registry.reattaching && registry.activityAwarePlugins == null && requestId != null
                        && ProtoUtil.matches("[a-f0-9]{32}", requestId) && pageNum != null) {
                    int pageIndex = pageNum;
                    // The page must be 0 to 499. The call either sends fresh bytes without
                    // documentId, or reuses the open document: no bytes, documentId equal to
                    // registry.documentName and a descriptor held in registry.activityBinding.
                    // Sending bytes together with documentId is rejected.
                    if (pageIndex >= 0 && pageIndex < 500 && (cachedId == null
                            || data == null && cachedId.equals(registry.documentName) && registry.activityBinding != null)) {
                        if (cachedId == null) {
                            if (data == null) {
                                result.error("invalid_pdf", "Cannot open document", null);
                                return;
                            }
                            // Fresh bytes must be 5 to 8388608 bytes long, 8388609 is rejected.
                            int len = data.length;
                            // The document has to start with the "%PDF-" header.
                            if (5 > len || len >= 8388609
                                    || !Arrays.equals(ByteArrays.copyOfRange(data, 0, 5), new byte[]{37, 80, 68, 70, 45})) {
                                result.error("invalid_pdf", "Cannot open document", null);
                                return;
                            }
                        }
                        RenderRequest active = new RenderRequest(registry, requestId, result);
                        // The request is made active before any work, so a second render is
                        // refused until it finishes. Its timeout is posted for 25000 ms on the
                        // handler held in registry.keyBytes.
                        registry.activityAwarePlugins = active;
                        ((Handler) registry.keyBytes).postDelayed(active.timeout, 25000L);
                        // For a reused document the worker gets a duplicated descriptor, and for
                        // fresh bytes it gets null and reads the bytes. The work runs on the
                        // registry.pluginBinding executor.
                        ParcelFileDescriptor descriptor = null;
                        if (cachedId != null) {
                            try {
                                ParcelFileDescriptor attached = (ParcelFileDescriptor) registry.activityBinding;
                                attached.getClass();
                                // dup gives the worker its own descriptor, separate from the
                                // cached one. If the cached descriptor is missing or dup fails,
                                // the request finishes with null.
                                descriptor = ParcelFileDescriptor.dup(attached.getFileDescriptor());
                            } catch (Exception e) {
                                registry.finishRequest(active, null);
                                return;
                            }
                        }
                        ((ExecutorService) registry.pluginBinding).execute(new DispatchRunnable2(registry, active, data, pageNum, descriptor, 3));
                        return;
                    }
                }
                // Every failed precondition above ends with the same invalid_pdf error.
                result.error("invalid_pdf", "Cannot open document", null);
                return;
            }
            case "cancel": {
                String requestId = (String) call.argument("id");
                // cancel finishes the active render only if its id matches. It always answers
                // null.
                RenderRequest active = (RenderRequest) registry.activityAwarePlugins;
                if (active != null) {
                    if (!active.id.equals(requestId)) {
                        active = null;
                    }
                    if (active != null) {
                        registry.finishRequest(active, null);
                    }
                }
                result.success(null);
                return;
            }
            default:
                result.notImplemented();
        }
    }

    private void handleExamAssets(MethodCall call, ResultCallback result) {
        ExamAssetsSession session = (ExamAssetsSession) owner;
        // A closed session fails every method with EXAM_ASSETS_CLOSED before the method name is
        // read.
        if (session.closed) {
            result.error("EXAM_ASSETS_CLOSED", "Preparation unavailable", null);
            return;
        }
        try {
            switch (call.method) {
                // The seven offline methods share one path below the switch: they need map
                // arguments and run on the session executor, which answers the reply.
                case "openOffline":
                case "listOffline":
                case "releaseOffline":
                case "stageOffline":
                case "sealOffline":
                case "quarantineOffline":
                case "clockOffline":
                    break;
                case "cancel": {
                    Object argObj = call.arguments;
                    Map<?, ?> args;
                    if (argObj instanceof Map) args = (Map<?, ?>) argObj;
                    else args = null;
                    if (args == null) throw new IllegalStateException("Arguments");
                    Object ridObj = args.get("requestId");
                    String requestId = ridObj instanceof String ? (String) ridObj : null;
                    if (requestId == null) throw new IllegalStateException("Request");
                    ExamAssetCache cache = session.cache;
                    List toDelete;
                    // Under cache.lock the id is checked, and the staged bundle is aborted only if
                    // it has the same requestId. Otherwise the delete list is empty. The files are
                    // deleted on the executor after the lock is released, while the reply goes out
                    // at once.
                    synchronized (cache.lock) {
                        AssetNames.requireValid(requestId);
                        PreparedBundle staged = cache.preparedBundle;
                        toDelete = Checks.areEqual(staged != null ? staged.requestId : null, requestId) ? cache.abort() : CoreConfig.EMPTY_LIST;
                    }
                    session.executor.execute(new AssetTask(session, toDelete, 0));
                    result.success(null);
                    return;
                }
                // Every field is required with its exact type: strings for origin, access,
                // studentId, examId, version and requestId, and any Number for expires. A missing
                // or wrongly typed field throws with a short label and ends as
                // EXAM_ASSETS_INVALID.
                case "prepare": {
                    Object argObj = call.arguments;
                    Map<?, ?> args;
                    if (argObj instanceof Map) args = (Map<?, ?>) argObj;
                    else args = null;
                    if (args == null) throw new IllegalStateException("Arguments");
                    Object originObj = args.get("origin");
                    String origin = originObj instanceof String ? (String) originObj : null;
                    if (origin == null) throw new IllegalStateException("Origin");
                    Object accessObj = args.get("access");
                    String access = accessObj instanceof String ? (String) accessObj : null;
                    if (access == null) throw new IllegalStateException("Access");
                    Object expiresObj = args.get("expires");
                    Number expires = expiresObj instanceof Number ? (Number) expiresObj : null;
                    if (expires == null) throw new IllegalStateException("Expiry");
                    long expiresAt = expires.longValue();
                    Object studentObj = args.get("studentId");
                    String studentId = studentObj instanceof String ? (String) studentObj : null;
                    if (studentId == null) throw new IllegalStateException("Student");
                    Object examObj = args.get("examId");
                    String examId = examObj instanceof String ? (String) examObj : null;
                    if (examId == null) throw new IllegalStateException("Exam");
                    Object versionObj = args.get("version");
                    String version = versionObj instanceof String ? (String) versionObj : null;
                    if (version == null) throw new IllegalStateException("Version");
                    Object ridObj = args.get("requestId");
                    String requestId = ridObj instanceof String ? (String) ridObj : null;
                    if (requestId == null) throw new IllegalStateException("Request");
                    // The request id is checked before the paths are read, so a bad id fails even
                    // when the paths are also bad.
                    AssetNames.requireValid(requestId);
                    Object pathsObj = args.get("paths");
                    List<?> pathList = pathsObj instanceof List ? (List<?>) pathsObj : null;
                    if (pathList == null) throw new IllegalStateException("Paths");
                    ArrayList<String> paths = new ArrayList<>(CollectionUtils.sizeOf(pathList));
                    for (Object item : pathList) {
                        String path = item instanceof String ? (String) item : null;
                        if (path == null) throw new IllegalStateException("Path");
                        paths.add(path);
                    }
                    // Paths are collected as strings, then normalized by AssetNames, and the
                    // normalized list is what the bundle receives.
                    List normalized = AssetNames.normalizePaths(paths);
                    ExamPolicy descriptor = ExamPolicy.describe(origin, access, studentId, examId, version, expiresAt,
                            System.currentTimeMillis(), SystemClock.elapsedRealtime());
                    // The policy records both wall-clock time and elapsed realtime at the moment
                    // of preparing. The bundle is opened on the session cache before the download
                    // task runs.
                    PreparedBundle bundle = session.cache.beginBundle(requestId, descriptor, normalized);
                    session.executor.execute(new DispatchRunnable2(session, bundle, access, requestId, result, 1));
                    return;
                }
                case "release": {
                    Object argObj = call.arguments;
                    Map<?, ?> args;
                    if (argObj instanceof Map) args = (Map<?, ?>) argObj;
                    else args = null;
                    if (args == null) throw new IllegalStateException("Arguments");
                    ExamAssetCache cache = session.cache;
                    Object bundleObj = args.get("bundleId");
                    String bundleId = bundleObj instanceof String ? (String) bundleObj : null;
                    if (bundleId == null) throw new IllegalStateException("Bundle");
                    // The release list comes from the cache on this thread, while deleting the
                    // files runs on the executor. The reply does not wait for the deletion.
                    List toDelete = cache.release(bundleId);
                    session.executor.execute(new AssetTask(session, toDelete, 1));
                    result.success(null);
                    return;
                }
                default:
                    result.notImplemented();
                    return;
            }
            Object argObj = call.arguments;
            Map<?, ?> args;
            if (argObj instanceof Map) args = (Map<?, ?>) argObj;
            else args = null;
            if (args == null) throw new IllegalStateException("Arguments");
            session.executor.execute(new TaskRunnable2(session, call, args, result, 6));
        } catch (Exception e) {
            // A BundleException with a code gives an upper-cased error code, for example "expired"
            // gives EXAM_ASSETS_EXPIRED. Every other exception gives EXAM_ASSETS_INVALID.
            // Locale.ROOT keeps the case mapping the same on every device locale.
            BundleException failure = e instanceof BundleException ? (BundleException) e : null;
            String code;
            String failureCode;
            if (failure != null && (failureCode = failure.code) != null) {
                code = failureCode.toUpperCase(Locale.ROOT);
            } else {
                code = "INVALID";
            }
            result.error("EXAM_ASSETS_".concat(code), "Invalid preparation request", null);
        }
    }

    /**
     * App update calls. "info" answers at once. verify and install share one busy flag and run on
     * the activity's executor.
     */
    private void handleUpdate(MethodCall call, ResultCallback result) {
        try {
            MainActivity activity = (MainActivity) owner;
            switch (call.method) {
                case "info": {
                    PackageInfo packageInfo = activity.getPackageManager()
                            .getPackageInfo(activity.getPackageName(), 0);
                    String versionName = packageInfo.versionName;
                    // The version code comes from getLongVersionCode on API 28 and later, and from
                    // the int versionCode field on older versions.
                    long versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode()
                            : packageInfo.versionCode;
                    // The reply reports where an update file is expected under the cache
                    // directory. The file's existence is not checked here.
                    String updatePath = new File(activity.getCacheDir(), "app-updates/update.apk").getPath();
                    Map<?, ?> info = MapUtils.mapOf(new KeyValuePair[]{
                            new KeyValuePair("version", versionName),
                            new KeyValuePair("versionCode", versionCode),
                            new KeyValuePair("updateFile", updatePath)});
                    result.success(info);
                    return;
                }
                case "verify":
                case "install":
                    break;
                default:
                    result.notImplemented();
                    return;
            }
            // updateBusy is the busy flag for verify and install. Only one such task may run,
            // and a second call gets busy until the flag is cleared.
            if (activity.updateBusy) {
                // The busy error is sent as an error rather than a success. The flag is set before
                // the task is submitted, so two rapid calls cannot both start.
                result.error("busy", "Update verification already running", null);
                return;
            }
            activity.updateBusy = true;
            activity.executor.execute(new TaskRunnable(activity, call, result, 14));
        } catch (Throwable t) {
            // Any throwable, such as the package lookup's NameNotFoundException, leaves this
            // method unchanged through sneakyThrow. The reply is not answered here.
            throw sneakyThrow(t);
        }
    }

    /**
     * Push-notification calls. state.flag set blocks every method, and any exception becomes
     * PUSH_UNAVAILABLE. Most methods read vaultStamp and readId as required strings.
     */
    private void handlePushNotification(MethodCall call, ResultCallback result) {
        PluginState state = (PluginState) owner;
        try {
            // Unlike the alarm handler, a true flag here means unavailable.
            if (state.flag) throw new IllegalStateException("Check failed.");
            switch (call.method) {
                case "beginOperation": {
                    Object raw = call.arguments;
                    raw.getClass();
                    Map<?, ?> args = (Map<?, ?>) raw;
                    RandoPushHandler handler = RandoPushHandler.PUSH;
                    MainActivity act = state.activity;
                    Object operationObj = args.get("operationId");
                    operationObj.getClass();
                    // The opened scope is kept in state.extra, so a later cancelOperation can
                    // close it, and it is returned to the caller as a map.
                    PushOperationScope scope = handler.openScope(act, (String) operationObj);
                    state.extra = scope;
                    result.success(scope.toMap());
                    return;
                }
                case "takeTap": {
                    Object raw = call.arguments;
                    raw.getClass();
                    Map<?, ?> args = (Map<?, ?>) raw;
                    RandoPushHandler handler = RandoPushHandler.PUSH;
                    MainActivity act = state.activity;
                    Object stampObj = args.get("vaultStamp");
                    stampObj.getClass();
                    String stamp = (String) stampObj;
                    Object readObj = args.get("readId");
                    readObj.getClass();
                    result.success(handler.takeMessageTap(act, stamp, (String) readObj));
                    return;
                }
                case "abandonCallTap": {
                    Object raw = call.arguments;
                    raw.getClass();
                    Map<?, ?> args = (Map<?, ?>) raw;
                    RandoPushHandler handler = RandoPushHandler.PUSH;
                    MainActivity act = state.activity;
                    Object stampObj = args.get("vaultStamp");
                    stampObj.getClass();
                    String stamp = (String) stampObj;
                    Object readObj = args.get("readId");
                    readObj.getClass();
                    // The call tap is consumed in the push handler and then cleared from the
                    // domestic notification store with a null id, so both stores drop it.
                    handler.consumeCallTap(act, stamp, (String) readObj);
                    DomesticNotifications domestic = DomesticNotifications.INSTANCE;
                    MainActivity foreground = state.activity;
                    Object stampObj2 = args.get("vaultStamp");
                    stampObj2.getClass();
                    String stamp2 = (String) stampObj2;
                    Object readObj2 = args.get("readId");
                    readObj2.getClass();
                    domestic.clearTapIfMatches(foreground, stamp2, (String) readObj2, null);
                    result.success(null);
                    return;
                }
                case "ackTap": {
                    Object raw = call.arguments;
                    raw.getClass();
                    Map<?, ?> args = (Map<?, ?>) raw;
                    RandoPushHandler handler = RandoPushHandler.PUSH;
                    MainActivity act = state.activity;
                    Object stampObj = args.get("vaultStamp");
                    stampObj.getClass();
                    String stamp = (String) stampObj;
                    Object readObj = args.get("readId");
                    readObj.getClass();
                    String readId = (String) readObj;
                    Object eventObj = args.get("eventId");
                    eventObj.getClass();
                    handler.consumeMessageTap(act, stamp, readId, (String) eventObj);
                    result.success(null);
                    return;
                }
                case "status": {
                    RandoPushHandler handler = RandoPushHandler.PUSH;
                    MainActivity act = state.activity;
                    Object rawArgs = call.arguments;
                    // Scope is optional. Non-map arguments give a null scope, while a map must
                    // carry a generation as Integer or Long, plus operationId and vaultStamp.
                    Map<?, ?> raw = rawArgs instanceof Map ? (Map<?, ?>) rawArgs : null;
                    PushOperationScope scope;
                    if (raw != null) {
                        Object generationObj = raw.get("generation");
                        if (!(generationObj instanceof Integer) && !(generationObj instanceof Long)) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        Object operationObj = raw.get("operationId");
                        operationObj.getClass();
                        String operationId = (String) operationObj;
                        long generation = ((Number) generationObj).longValue();
                        Object stampObj = raw.get("vaultStamp");
                        stampObj.getClass();
                        scope = new PushOperationScope(generation, operationId, (String) stampObj);
                    } else {
                        scope = null;
                    }
                    result.success(handler.status(act, scope));
                    return;
                }
                case "ackCallTap": {
                    Object raw = call.arguments;
                    raw.getClass();
                    Map<?, ?> args = (Map<?, ?>) raw;
                    RandoPushHandler handler = RandoPushHandler.PUSH;
                    MainActivity act = state.activity;
                    Object stampObj = args.get("vaultStamp");
                    stampObj.getClass();
                    String stamp = (String) stampObj;
                    Object readObj = args.get("readId");
                    readObj.getClass();
                    String readId = (String) readObj;
                    Object idObj = args.get("id");
                    idObj.getClass();
                    String id = (String) idObj;
                    Object actionObj = args.get("action");
                    actionObj.getClass();
                    handler.consumeCallTapAction(act, stamp, readId, id, (String) actionObj);
                    DomesticNotifications domestic = DomesticNotifications.INSTANCE;
                    MainActivity foreground = state.activity;
                    Object stampObj2 = args.get("vaultStamp");
                    stampObj2.getClass();
                    String stamp2 = (String) stampObj2;
                    Object readObj2 = args.get("readId");
                    readObj2.getClass();
                    String readId2 = (String) readObj2;
                    Object idObj2 = args.get("id");
                    idObj2.getClass();
                    domestic.clearTapIfMatches(foreground, stamp2, readId2, (String) idObj2);
                    result.success(null);
                    return;
                }
                case "silenceCalls": {
                    Object raw = call.arguments;
                    raw.getClass();
                    Map<?, ?> args = (Map<?, ?>) raw;
                    RandoPushHandler handler = RandoPushHandler.PUSH;
                    MainActivity act = state.activity;
                    Object stampObj = args.get("vaultStamp");
                    stampObj.getClass();
                    String stamp = (String) stampObj;
                    // The stamp check and the cancelling of call notifications run under the
                    // handler's monitor, so no other block synchronized on it can run between
                    // them.
                    synchronized (handler) {
                        act.getClass();
                        RandoPushHandler.requireVaultStamp(act, stamp);
                        handler.cancelCallNotifications(act);
                    }
                    result.success(null);
                    return;
                }
                case "tapScope": {
                    RandoPushHandler handler = RandoPushHandler.PUSH;
                    MainActivity act = state.activity;
                    Map<String, ?> scopeMap;
                    synchronized (handler) {
                        act.getClass();
                        // Only the vault key computed for the activity is returned, in a one-entry
                        // map.
                        scopeMap = Collections.singletonMap("vaultStamp", RandoPushHandler.computeVaultKey(act));
                    }
                    result.success(scopeMap);
                    return;
                }
                case "prepare": {
                    Object rawArgs = call.arguments;
                    Map<?, ?> raw = rawArgs instanceof Map ? (Map<?, ?>) rawArgs : null;
                    PushOperationScope scope;
                    if (raw != null) {
                        Object generationObj = raw.get("generation");
                        if (!(generationObj instanceof Integer) && !(generationObj instanceof Long)) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        Object operationObj = raw.get("operationId");
                        operationObj.getClass();
                        String operationId = (String) operationObj;
                        long generation = ((Number) generationObj).longValue();
                        Object stampObj = raw.get("vaultStamp");
                        stampObj.getClass();
                        scope = new PushOperationScope(generation, operationId, (String) stampObj);
                    } else {
                        scope = null;
                    }
                    // A supplied scope is checked before anything else. The notification channels
                    // are created before the permission prompt, so they exist whatever the user
                    // decides.
                    if (scope != null) {
                        RandoPushHandler.PUSH.checkScope(state.activity, scope);
                    }
                    // Preparing needs at least one configured Firebase app. With none, the call fails with
                    // PUSH_UNAVAILABLE.
                    if (AppInfo.getApps().isEmpty()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    // Both channel groups are created on every prepare that gets past the scope
                    // and app checks.
                    RandoPushHandler.createCallChannel(state.activity);
                    RandoPushHandler.createMessagingChannels(state.activity);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && state.activity
                            .checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                        // Only one prompt may be pending. Its reply and scope wait in
                        // state.companion and state.current for the result of request code 8108,
                        // and they are cleared again if the prompt cannot be shown.
                        if (state.companion != null) {
                            throw new IllegalStateException("Check failed.");
                        }
                        state.companion = result;
                        state.current = scope;
                        try {
                            state.activity
                                    .requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 8108);
                            return;
                        } catch (Exception e) {
                            state.companion = null;
                            state.current = null;
                            throw e;
                        }
                    }
                    // Without a prompt, the prepare step finishes at once with the reply and
                    // scope.
                    state.completePrepare(result, scope);
                    return;
                }
                case "bind": {
                    Object raw = call.arguments;
                    raw.getClass();
                    Map<?, ?> args = (Map<?, ?>) raw;
                    RandoPushHandler handler = RandoPushHandler.PUSH;
                    MainActivity act = state.activity;
                    Object registrationObj = args.get("registrationId");
                    registrationObj.getClass();
                    String registrationId = (String) registrationObj;
                    Object expiresObj = args.get("expiresAt");
                    expiresObj.getClass();
                    long expiresAt = ((Number) expiresObj).longValue();
                    Object stampObj = args.get("vaultStamp");
                    stampObj.getClass();
                    String stamp = (String) stampObj;
                    Object generationObj = args.get("generation");
                    if (!(generationObj instanceof Integer) && !(generationObj instanceof Long)) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    Object operationObj = args.get("operationId");
                    operationObj.getClass();
                    String operationId = (String) operationObj;
                    long generation = ((Number) generationObj).longValue();
                    Object stampObj2 = args.get("vaultStamp");
                    stampObj2.getClass();
                    // vaultStamp is read twice from the same map, so the stamp argument and the
                    // scope's stamp are the same value.
                    handler.register(act, registrationId, expiresAt, stamp,
                            new PushOperationScope(generation, operationId, (String) stampObj2));
                    result.success(null);
                    return;
                }
                case "clear": {
                    RandoPushHandler handler = RandoPushHandler.PUSH;
                    MainActivity act = state.activity;
                    Object raw = call.arguments;
                    raw.getClass();
                    Map<?, ?> args = (Map<?, ?>) raw;
                    Object generationObj = args.get("generation");
                    if (!(generationObj instanceof Integer) && !(generationObj instanceof Long)) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    Object operationObj = args.get("operationId");
                    operationObj.getClass();
                    String operationId = (String) operationObj;
                    long generation = ((Number) generationObj).longValue();
                    Object stampObj = args.get("vaultStamp");
                    stampObj.getClass();
                    PushOperationScope scope = new PushOperationScope(generation, operationId, (String) stampObj);
                    // The scope check and the clearing of push state happen together under the
                    // handler's monitor. A scope mismatch throws before anything is cleared.
                    synchronized (handler) {
                        act.getClass();
                        handler.checkScope(act, scope);
                        RandoPushHandler.clearPushState(act);
                    }
                    result.success(null);
                    return;
                }
                case "abandonTap": {
                    Object raw = call.arguments;
                    raw.getClass();
                    Map<?, ?> args = (Map<?, ?>) raw;
                    RandoPushHandler handler = RandoPushHandler.PUSH;
                    MainActivity act = state.activity;
                    Object stampObj = args.get("vaultStamp");
                    stampObj.getClass();
                    String stamp = (String) stampObj;
                    Object readObj = args.get("readId");
                    readObj.getClass();
                    String readId = (String) readObj;
                    synchronized (handler) {
                        act.getClass();
                        RandoPushHandler.requireVaultStamp(act, stamp);
                        JSONObject settings = RandoPushHandler.readState(act);
                        // The stored "tap" value is read from the saved state (an empty string
                        // when absent, as optString gives) and consumed, with a StateUpdate to
                        // write back the change.
                        RandoPushHandler.tapRelay.consume(stamp, readId, settings.optString("tap"),
                                new StateUpdate(settings, act, 1));
                    }
                    result.success(null);
                    return;
                }
                case "settings": {
                    Map<?, ?> raw;
                    if (call.arguments instanceof Map) raw = (Map<?, ?>) call.arguments;
                    else raw = null;
                    Object kind;
                    if (raw != null) kind = raw.get("kind");
                    else kind = null;
                    String channelId;
                    // The kinds messages, calls and social map to fixed channel ids, and any other
                    // kind opens the app-wide notification settings. Channels are created first so
                    // the channel screen has something to show. Before API 26 only the app details
                    // screen exists.
                    if (Checks.areEqual(kind, "messages")) channelId = "rando_messenger_messages_v1";
                    else if (Checks.areEqual(kind, "calls")) channelId = "rando_private_calls_v1";
                    else if (Checks.areEqual(kind, "social")) channelId = "rando_randogram_activity_v1";
                    else channelId = null;
                    if (channelId != null) {
                        RandoPushHandler.createCallChannel(state.activity);
                        RandoPushHandler.createMessagingChannels(state.activity);
                    }
                    Intent intent;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                                Uri.parse("package:" + state.activity.getPackageName()));
                    } else {
                        if (channelId == null) {
                            intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                                    .putExtra("android.provider.extra.APP_PACKAGE",
                                            state.activity.getPackageName());
                        } else {
                            intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS")
                                    .putExtra("android.provider.extra.APP_PACKAGE",
                                            state.activity.getPackageName())
                                    .putExtra("android.provider.extra.CHANNEL_ID", channelId);
                        }
                    }
                    state.activity.startActivity(intent);
                    result.success(null);
                    return;
                }
                case "cancelOperation": {
                    Object raw = call.arguments;
                    raw.getClass();
                    Map<?, ?> args = (Map<?, ?>) raw;
                    // Only the open scope with the same operationId can be cancelled. If
                    // generation or vaultStamp is given, the whole scope must be equal. With
                    // neither, the id alone is enough. It always answers null.
                    PushOperationScope current = (PushOperationScope) state.extra;
                    if (current != null && Checks.areEqual(args.get("operationId"), current.operationId)) {
                        if (args.containsKey("generation") || args.containsKey("vaultStamp")) {
                            Object generationObj = args.get("generation");
                            if (!(generationObj instanceof Integer) && !(generationObj instanceof Long)) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            Object operationObj = args.get("operationId");
                            operationObj.getClass();
                            String operationId = (String) operationObj;
                            long generation = ((Number) generationObj).longValue();
                            Object stampObj = args.get("vaultStamp");
                            stampObj.getClass();
                            if (new PushOperationScope(generation, operationId, (String) stampObj).equals(current)) {
                                RandoPushHandler.PUSH.closeScope(current);
                                state.extra = null;
                            }
                        } else {
                            RandoPushHandler.PUSH.closeScope(current);
                            state.extra = null;
                        }
                    }
                    result.success(null);
                    return;
                }
                case "takeCallTap": {
                    Object raw = call.arguments;
                    raw.getClass();
                    Map<?, ?> args = (Map<?, ?>) raw;
                    RandoPushHandler handler = RandoPushHandler.PUSH;
                    MainActivity act = state.activity;
                    Object stampObj = args.get("vaultStamp");
                    stampObj.getClass();
                    String stamp = (String) stampObj;
                    Object readObj = args.get("readId");
                    readObj.getClass();
                    // Falls back to the domestic store's launch data when the push handler has no
                    // call tap for this stamp and readId.
                    Map<?, ?> tap = handler.takeCallTap(act, stamp, (String) readObj);
                    if (tap == null) {
                        DomesticNotifications domestic = DomesticNotifications.INSTANCE;
                        MainActivity foreground = state.activity;
                        Object stampObj2 = args.get("vaultStamp");
                        stampObj2.getClass();
                        String stamp2 = (String) stampObj2;
                        Object readObj2 = args.get("readId");
                        readObj2.getClass();
                        tap = domestic.takeLaunchData(foreground, stamp2, (String) readObj2);
                    }
                    result.success(tap);
                    return;
                }
                default:
                    break;
            }
            result.notImplemented();
        } catch (Exception e) {
            result.error("PUSH_UNAVAILABLE", "Notifications unavailable", null);
        }
    }

    /**
     * Outbox foreground-service calls keyed by lease. The running lease and instance live in
     * static fields of OutboxForegroundService.
     */
    private void handleOutboxService(MethodCall call, ResultCallback result) {
        OutboxState outboxState = (OutboxState) owner;
        String lease = (String) call.argument("lease");
        boolean closed = outboxState.closed;
        Activity activity = outboxState.activity;
        // The same lease rule as for calls: 1 to 100 letters, digits or hyphens. A bad lease or a
        // closed state answers false.
        if (closed || lease == null || !ProtoUtil.matches("[a-zA-Z0-9-]{1,100}", lease)) {
            result.success(Boolean.FALSE);
            return;
        }
        switch (call.method) {
            case "start": {
                // Only one outbox lease may exist. A pending lease or a running instance refuses
                // the start with false.
                if (!(Boolean) outboxState.enabledCheck.invoke() || OutboxForegroundService.pendingLease != null
                        || OutboxForegroundService.instance != null) {
                    result.success(Boolean.FALSE);
                    return;
                }
                BooleanHolder calledFlag = new BooleanHolder();
                // The lease is published before the service starts. The start callback and the
                // delayed task posted at 4000 ms share calledFlag, so only the first of them
                // answers the deferred reply.
                OutboxForegroundService.pendingLease = lease;
                ResultCallback reply = result;
                OutboxForegroundService.pendingStartCallback = new OnceSuccessListener(calledFlag, reply, 1);
                // Every way the service ends reports the lease back to Dart.
                OutboxForegroundService.pendingStopCallback = stopped -> {
                    outboxState.channel.invokeMethod("stopped", Collections.singletonMap("lease", stopped));
                    return kotlin.Unit.INSTANCE;
                };
                try {
                    Intent intent = new Intent(activity, OutboxForegroundService.class).putExtra("lease", lease);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ServiceStarter.startForeground(activity, intent);
                    } else {
                        activity.startService(intent);
                    }
                    outboxState.handler.postDelayed(new TaskRunnable2(calledFlag, outboxState, lease, reply, 9), 4000L);
                    return;
                } catch (Exception e) {
                    // A failed start releases the lease and answers false, unless the flag shows a
                    // reply was already sent.
                    outboxState.release(lease);
                    if (!calledFlag.value) {
                        calledFlag.value = true;
                        reply.success(Boolean.FALSE);
                    }
                    return;
                }
            }
            case "renew": {
                OutboxForegroundService instance;
                // renew is true only when this lease is pending, an instance exists and
                // extendLease returns true. Each of the three checks short-circuits the next.
                boolean extended = Checks.areEqual(OutboxForegroundService.pendingLease, lease)
                        && (instance = OutboxForegroundService.instance) != null && instance.extendLease();
                result.success(extended);
                return;
            }
            case "stop": {
                // stop releases the lease and always answers true, even when nothing was held.
                outboxState.release(lease);
                result.success(Boolean.TRUE);
                return;
            }
            default:
                result.notImplemented();
        }
    }

    private void handleAsyncRequest(MethodCall call, ResultCallback result) {
        ScopedSyncStore store = (ScopedSyncStore) owner;
        // Every scoped-sync call runs on the store's static executor, which answers the reply.
        ScopedSyncStore.executor.execute(new TaskRunnable(store, call, result, 15));
    }

    private void handleScreenProtection(MethodCall call, ResultCallback result) {
        ScreenCaptureHelper protector = (ScreenCaptureHelper) owner;
        Object arguments = call.arguments;
        // A closed helper or an unusable activity fails every method before the method name is
        // read.
        if (protector.closed || protector.activity.isFinishing() || protector.activity.isDestroyed()) {
            result.error("protection_unavailable", "Screen protection unavailable", null);
            return;
        }
        try {
            String method = call.method;
            if (method.equals("query")) {
                // query must be called with no arguments. It re-applies the window flags before
                // describing the current state.
                if (arguments != null) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                protector.applyFlags();
                result.success(protector.describe());
                return;
            }
            else if (method.equals("setProtection")) {
                Map<?, ?> raw;

                if (arguments instanceof Map) {
                    raw = (Map<?, ?>) arguments;
                } else {
                    raw = null;
                }

                if (raw == null) {
                    throw new IllegalStateException("Invalid protection request");
                }
                // The argument map must have exactly one key, enabled, with a Boolean value.
                // {"enabled":"yes"} fails.
                if (!Checks.areEqual(raw.keySet(), Sets.setOf("enabled")) || !(raw.get("enabled") instanceof Boolean)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                // protectionEnabled is set even when enabled is false. Only the strict flag
                // follows the argument, and the reply describes the state after the flags are
                // reapplied and refreshed.
                protector.protectionEnabled = true;

                Object enabled = raw.get("enabled");
                enabled.getClass();
                protector.flag.strict = (Boolean) enabled;
                protector.applyFlags();
                protector.refresh();

                result.success(protector.describe());
                return;
            }
            else {
                result.notImplemented();
                return;
            }
        } catch (Exception e) {
            result.error("protection_unavailable", "Screen protection unavailable", null);
        }
    }

    private void handleAlarm(MethodCall call, ResultCallback result) {
        // Alarm calls. Here a false state.flag, or an unusable activity, blocks every action
        // except stopPreview and info. Any exception also stops the preview.
        PluginState alarmState = (PluginState) owner;
        Activity activity = alarmState.activity;
        String method = call.method;
        try {
            switch (method) {
                case "show": {
                    if (!alarmState.flag || activity.isFinishing() || activity.isDestroyed()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    activity.startActivity(new Intent("android.intent.action.SHOW_ALARMS"));
                    result.success(null);
                    return;
                }
                case "loud": {
                    if (!alarmState.flag || activity.isFinishing() || activity.isDestroyed()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    // The alarm stream is raised to its maximum with the system volume UI shown. A
                    // fixed-volume device, a maximum of 0 or less, or a read-back that differs
                    // from the maximum fails.
                    if (alarmState.audioManager().isVolumeFixed()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    // A maximum of 0 or less means there is nothing to
                    // raise.
                    int max = alarmState.audioManager().getStreamMaxVolume(AudioManager.STREAM_ALARM);
                    if (max <= 0) {
                        throw new IllegalStateException("Check failed.");
                    }
                    // The volume change is shown to the user.
                    alarmState.audioManager().setStreamVolume(AudioManager.STREAM_ALARM, max, AudioManager.FLAG_SHOW_UI);
                    // Example: with a maximum of 7 and a read-back of 5, the call ends as
                    // alarm_unavailable.
                    if (alarmState.audioManager().getStreamVolume(AudioManager.STREAM_ALARM) != max) {
                        throw new IllegalStateException("Check failed.");
                    }
                    result.success(null);
                    return;
                }
                case "soundSettings": {
                    if (!alarmState.flag || activity.isFinishing() || activity.isDestroyed()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    activity.startActivity(new Intent("android.settings.SOUND_SETTINGS"));
                    result.success(null);
                    return;
                }
                case "preview": {
                    if (!alarmState.flag || activity.isFinishing() || activity.isDestroyed()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    // Any earlier preview is stopped first. The tone is stored in state before it
                    // plays, so stopPreview can reach it, and a follow-up task is posted 4000 ms
                    // later on the handler in alarmState.companion.
                    alarmState.stopPreview();
                    Ringtone ringtone = RingtoneManager.getRingtone(activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
                    if (ringtone == null) {
                        throw new IllegalStateException("No alarm tone");
                    }
                    ringtone.setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build());
                    alarmState.current = ringtone;
                    ringtone.play();
                    ((Handler) alarmState.companion).postDelayed(new DispatchRunnable(21, alarmState), 4000L);
                    result.success(null);
                    return;
                }
                case "stopPreview": {
                    alarmState.stopPreview();
                    result.success(null);
                    return;
                }
                case "create": {
                    if (!alarmState.flag || activity.isFinishing() || activity.isDestroyed()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    Map<?, ?> args;
                    Object argumentsObj = call.arguments;
                    if (argumentsObj instanceof Map) {
                        args = (Map<?, ?>) argumentsObj;
                    } else {
                        args = null;
                    }
                    if (args == null) {
                        throw new IllegalStateException("Invalid arguments");
                    }
                    Object hourObj = args.get("hour");
                    // hour and minute must be Integer instances, so a Long or a Double fails even
                    // when its value is in range.
                    Integer hour = hourObj instanceof Integer ? (Integer) hourObj : null;
                    if (hour == null) {
                        throw new IllegalStateException("Invalid hour");
                    }
                    int hourInt = hour;
                    Object minuteObj = args.get("minute");
                    Integer minute = minuteObj instanceof Integer ? (Integer) minuteObj : null;
                    if (minute == null) {
                        throw new IllegalStateException("Invalid minute");
                    }
                    int minuteInt = minute;
                    // alarmState.extra holds the map from character key to label. A key with no
                    // label fails with "Invalid character".
                    Map<?, ?> characters = (Map<?, ?>) alarmState.extra;
                    Object charObj = args.get("character");
                    String characterKey = charObj instanceof String ? (String) charObj : null;
                    String characterLabel = (String) characters.get(characterKey);
                    if (characterLabel == null) {
                        throw new IllegalStateException("Invalid character");
                    }
                    // The hour must be 0 to 23 and the minute 0 to 59. 24:00 and 7:60 are
                    // rejected.
                    boolean hourValid = hourInt >= 0 && hourInt < 24;
                    if (!(hourValid && minuteInt >= 0 && minuteInt < 60)) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    Intent intent = new Intent("android.intent.action.SET_ALARM");
                    intent.putExtra("android.intent.extra.alarm.HOUR", hourInt);
                    intent.putExtra("android.intent.extra.alarm.MINUTES", minuteInt);
                    // The alarm message is the character label followed by a fixed suffix.
                    String alarmMessage = characterLabel.concat(" \u2022 \u0628\u06cc\u062f\u0627\u0631\u0628\u0627\u0634 \u0631\u0648\u0632\u0627\u0646\u0647");
                    intent.putExtra("android.intent.extra.alarm.MESSAGE", alarmMessage);
                    intent.putExtra("android.intent.extra.alarm.RINGTONE", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString());
                    intent.putExtra("android.intent.extra.alarm.SKIP_UI", false);
                    intent.putExtra("android.intent.extra.alarm.VIBRATE", true);
                    // Days 1 to 7 are all set, so the alarm repeats every day of the week. The
                    // system UI is still shown because SKIP_UI is false.
                    Integer[] days = {1, 2, 3, 4, 5, 6, 7};
                    intent.putIntegerArrayListExtra("android.intent.extra.alarm.DAYS", new ArrayList<>(java.util.Arrays.asList(days)));
                    // Launching happens only after an activity is found to resolve SET_ALARM.
                    // Otherwise the call fails before startActivity.
                    boolean canHandle = intent.resolveActivity(activity.getPackageManager()) != null;
                    if (!(canHandle)) {
                        throw new IllegalStateException("Check failed.");
                    }
                    activity.startActivity(intent);
                    result.success(null);
                    return;
                }
                case "info": {
                    // info reports support, current volume and maximum without the flag check and
                    // without starting anything.
                    Intent probe = new Intent("android.intent.action.SET_ALARM");
                    boolean supported = probe.resolveActivity(activity.getPackageManager()) != null;
                    int volumeLevel = alarmState.audioManager().getStreamVolume(AudioManager.STREAM_ALARM);
                    int maxVolume = alarmState.audioManager().getStreamMaxVolume(AudioManager.STREAM_ALARM);
                    Map<?, ?> info = MapUtils.mapOf(new KeyValuePair[]{
                            new KeyValuePair("supported", supported),
                            new KeyValuePair("volume", volumeLevel),
                            new KeyValuePair("maximum", maxVolume)});
                    result.success(info);
                    return;
                }
                default:
                    result.notImplemented();
            }
        } catch (Exception e) {
            // Every failure also stops any running preview before the error is sent.
            alarmState.stopPreview();
            result.error("alarm_unavailable", "Cannot complete Android alarm action", null);
        }
    }

    private void handleVideoRange(MethodCall call, ResultCallback result) {
        VideoSelector videoSource = (VideoSelector) owner;
        try {
            // Video selection and playback. A closed selector fails every method. Any exception is
            // swallowed, and the call ends with the single invalid_selection error at the bottom.
            if (videoSource.closed) throw new IllegalStateException("Check failed.");

            switch (call.method) {
                case "rangeCapabilities": {
                    // Capabilities are fixed: version 1 with range playback supported.
                    Map<?, ?> capabilities = MapUtils.mapOf(new KeyValuePair[]{
                            new KeyValuePair("version", 1),
                            new KeyValuePair("rangePlayback", Boolean.TRUE)});
                    result.success(capabilities);
                    return;
                }

                case "cancel": {
                    // A matching cancel answers the pending pick with null and clears it. A
                    // mismatch changes nothing, and the cancel always answers null.
                    if (Checks.areEqual(call.argument("request"), videoSource.pickRequest)) {
                        videoSource.pickRequest = null;
                        ResultCallback pending = videoSource.pickResult;
                        if (pending != null) {
                            pending.success(null);
                        }
                        videoSource.pickResult = null;
                    }
                    result.success(null);
                    return;
                }

                case "rangeCreate": {
                    // Range playback may start only while enabled and idle: no pick running, no
                    // pick reply pending and no open streams.
                    if (!(Boolean) videoSource.enabledCheck.invoke() || videoSource.picking || videoSource.pickResult != null || !videoSource.streams.isEmpty()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    io.flutter.embedding.engine.renderer.FlutterRenderer registry = videoSource.textureRegistry;
                    if (registry == null) {
                        throw new IllegalStateException("Texture registry not connected");
                    }

                    String ownerId = (String) call.argument("token");
                    if (ownerId == null) throw new IllegalStateException("Range owner required");

                    Number totalBytes = (Number) call.argument("bytes");
                    if (totalBytes == null) throw new IllegalStateException("Video size required");
                    long contentLength = totalBytes.longValue();

                    Pattern patternRange = Pattern.compile("^[a-f0-9]{32}$");
                    // The token must be 32 lowercase hex characters, and the size 1 to 20971520
                    // bytes. 20971520 passes, 20971521 fails.
                    if (!patternRange.matcher(ownerId).matches() || contentLength < 1L || contentLength >= 20971521L) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }

                    // Any earlier range state and player are torn down first. The range token is
                    // then set to this owner, so later range calls can be matched to it.
                    videoSource.reset();
                    VideoPreviewPlayer previous = videoSource.player;
                    if (previous != null) previous.release();
                    videoSource.player = null;
                    videoSource.rangeToken = ownerId;

                    RangeStatusCallback statusCallback = new RangeStatusCallback(videoSource, ownerId, 0);
                    RangeErrorCallback errorCallback = new RangeErrorCallback(videoSource, ownerId);
                    RangeReleaseCallback releaseCallback = new RangeReleaseCallback(6, videoSource);

                    // The byte-range source reports status, errors and release through callbacks
                    // bound to this selector and token.
                    PreviewDataSource byteRangeSource = new PreviewDataSource(contentLength, statusCallback, errorCallback, releaseCallback);
                    videoSource.rangeSource = byteRangeSource;

                    RangeStatusCallback previewCallback = new RangeStatusCallback(videoSource, ownerId, 1);

                    // The player gets the reply and answers it itself. No success is sent here.
                    videoSource.player = new VideoPreviewPlayer(
                            videoSource.activity, registry,
                            ownerId, null, contentLength, videoSource.enabledCheck,
                            result, byteRangeSource, previewCallback);
                    return;
                }

                case "previewCreate": {
                    io.flutter.embedding.engine.renderer.FlutterRenderer registry = videoSource.textureRegistry;
                    if (registry == null) {
                        throw new IllegalStateException("Texture registry not connected");
                    }

                    String handleId = (String) call.argument("token");
                    if (handleId == null) {
                        throw new IllegalStateException("Handle required");
                    }

                    // A preview needs an open stream for the token whose channel size still equals
                    // the length recorded when it was opened. A changed size fails.
                    StreamHandle streamHandle = videoSource.streams.get(handleId);
                    if (streamHandle == null) {
                        throw new IllegalStateException("Selection closed");
                    }

                    if (!(Boolean) videoSource.enabledCheck.invoke() || streamHandle.stream.getChannel().size() != streamHandle.length) {
                        throw new IllegalStateException("Check failed.");
                    }

                    videoSource.reset();
                    VideoPreviewPlayer previous = videoSource.player;
                    if (previous != null) {
                        previous.release();
                    }

                    videoSource.player = null;

                    // The player reads from the stream's file descriptor. The stream stays in the
                    // streams map until dispose closes it.
                    FileDescriptor fd = streamHandle.stream.getFD();
                    videoSource.player = new VideoPreviewPlayer(
                            videoSource.activity, registry,
                            handleId,
                            fd,
                            streamHandle.length,
                            videoSource.enabledCheck,
                            result, null,
                            new SystemClock2(7));
                    return;
                }

                case "pick": {
                    // A pick needs the same idle state as rangeCreate, and a request id of 32
                    // lowercase hex characters.
                    if (!(Boolean) videoSource.enabledCheck.invoke() || videoSource.picking || videoSource.pickResult != null || !videoSource.streams.isEmpty()) {
                        throw new IllegalStateException("Check failed.");
                    }

                    String pickRequest = (String) call.argument("request");
                    if (pickRequest == null) {
                        throw new IllegalStateException("Request required");
                    }

                    if (!Pattern.compile("[a-f0-9]{32}").matcher(pickRequest).matches()) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }

                    // The request, reply and picking flag are set before the picker opens. The
                    // reply is answered from the activity result for request code 4831.
                    videoSource.pickRequest = pickRequest;
                    videoSource.pickResult = result;
                    videoSource.picking = true;

                    try {
                        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                        intent.addCategory("android.intent.category.OPENABLE");
                        intent.setType("video/mp4");
                        intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
                        // Needed to read the chosen video.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        videoSource.activity.startActivityForResult(intent, 4831);
                    } catch (Exception e) {
                        // A failed launch restores the idle state and answers with
                        // picker_unavailable directly, so it does not fall through to the generic
                        // error.
                        videoSource.pickRequest = null;
                        videoSource.pickResult = null;
                        videoSource.picking = false;
                        result.error("picker_unavailable", "Cannot open video picker", null);
                    }
                    return;
                }

                case "read": {
                    String token = (String) call.argument("token");
                    if (token == null) {
                        throw new IllegalStateException("Handle required");
                    }
                    StreamHandle handle = videoSource.streams.get(token);
                    if (handle == null) {
                        throw new IllegalStateException("Selection closed");
                    }
                    Number offset = (Number) call.argument("offset");
                    if (offset == null) {
                        throw new IllegalStateException("Offset required");
                    }
                    long offsetLong = offset.longValue();
                    Number length = (Number) call.argument("length");
                    if (length == null) {
                        throw new IllegalStateException("Length required");
                    }
                    int lengthInt = length.intValue();
                    // The offset must be at least 0, the length 1 to 65536 bytes, and offset plus
                    // length no larger than the file. The last check is written as a subtraction
                    // so it cannot overflow. For a 1000-byte file and a length of 100, offset 900
                    // passes and 901 fails.
                    if (offsetLong < 0L || 1 > lengthInt || lengthInt >= 65537 || offsetLong > handle.length - lengthInt) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    // The read runs on the selector's executor, which answers with the bytes.
                    videoSource.executor.execute(new ReadTask(videoSource, token, handle, lengthInt, offsetLong, result));
                    return;
                }

                case "rangeDispose": {
                    // rangeDispose tears down state only for the current range token, and always
                    // answers null.
                    if (Checks.areEqual(videoSource.rangeToken, call.argument("token"))) {
                        videoSource.reset();
                        VideoPreviewPlayer player = videoSource.player;
                        if (player != null) player.release();
                        videoSource.player = null;
                    }
                    result.success(null);
                    return;
                }

                case "dispose": {
                    String token = (String) call.argument("token");
                    VideoPreviewPlayer preview = videoSource.player;
                    // dispose releases the player only if it plays this token's source. It then
                    // closes and removes the token's stream, if there is one.
                    if (Checks.areEqual(preview != null ? preview.sourceId : null, token)) {
                        VideoPreviewPlayer player = videoSource.player;
                        if (player != null) {
                            player.release();
                        }
                        videoSource.player = null;
                    }

                    StreamHandle handle = videoSource.streams.remove(token);
                    if (handle != null) {
                        handle.stream.close();
                    }

                    result.success(null);
                    return;
                }

                case "downloadedSelection": {
                    if (!(Boolean) videoSource.enabledCheck.invoke() || videoSource.picking || videoSource.pickResult != null || !videoSource.streams.isEmpty()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    // Downloaded bytes must be 1 to 20971520 bytes long and are handed to the
                    // executor, which answers.
                    byte[] bytes = (byte[]) call.argument("bytes");
                    if (bytes == null) {
                        throw new IllegalStateException("Video bytes required");
                    }

                    long size = bytes.length;
                    if (1L > size || size >= 20971521L) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }

                    videoSource.executor.execute(new TaskRunnable(videoSource, bytes, result, 20));
                    return;
                }

                case "previewDispose": {
                    VideoPreviewPlayer preview = videoSource.player;
                    // previewDispose matches on the player's uniqueId, not its source token.
                    if (Checks.areEqual(preview != null ? preview.uniqueId : null, call.argument("previewId"))) {
                        VideoPreviewPlayer player = videoSource.player;
                        if (player != null) {
                            player.release();
                        }
                        videoSource.player = null;
                    }
                    result.success(null);
                    return;
                }

                case "previewPlay":
                case "previewPause":
                case "previewSeek": {
                    VideoPreviewPlayer previewPlayer = videoSource.player;
                    if (previewPlayer == null) {
                        throw new IllegalStateException("Preview closed");
                    }
                    // Preview controls need a live player whose uniqueId matches previewId and
                    // whose source stream is still open.
                    if (previewPlayer.isReleased || !Checks.areEqual(previewPlayer.uniqueId, call.argument("previewId"))
                            || !videoSource.streams.containsKey(previewPlayer.sourceId)) {
                        throw new IllegalStateException("Check failed.");
                    }
                    String previewMethod = call.method;
                    if (previewMethod.equals("previewPlay")) {
                        previewPlayer.play();
                    } else if (previewMethod.equals("previewPause")) {
                        previewPlayer.pause();
                    } else {
                        Number position = (Number) call.argument("positionMs");
                        if (position == null) {
                            throw new IllegalStateException("Position required");
                        }
                        previewPlayer.seekTo(position.longValue());
                    }
                    result.success(null);
                    return;
                }

                case "rangePlay":
                case "rangePause":
                case "rangeSeek": {
                    VideoPreviewPlayer rangePlayer = videoSource.player;
                    if (rangePlayer == null) {
                        throw new IllegalStateException("Range playback closed");
                    }
                    // Range controls need a live player, the current range token and a matching
                    // previewId. Seeking also needs positionMs.
                    if (rangePlayer.isReleased || !Checks.areEqual(videoSource.rangeToken, call.argument("token"))
                            || !Checks.areEqual(rangePlayer.uniqueId, call.argument("previewId"))) {
                        throw new IllegalStateException("Check failed.");
                    }
                    String rangeMethod = call.method;
                    if (rangeMethod.equals("rangePlay")) {
                        rangePlayer.play();
                    } else if (rangeMethod.equals("rangePause")) {
                        rangePlayer.pause();
                    } else {
                        Number position = (Number) call.argument("positionMs");
                        if (position == null) {
                            throw new IllegalStateException("Position required");
                        }
                        rangePlayer.seekTo(position.longValue());
                    }
                    result.success(null);
                    return;
                }

                default:
                    result.notImplemented();
                    return;
            }
        } catch (Exception e) {
        }

        // Only failures reach this line: every successful path returns earlier, and every
        // swallowed exception lands here.
        result.error("invalid_selection", "Video unavailable, busy or invalid range", null);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable is thrown
        // unchanged. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(t)"; no value is ever returned.
        throw (T) thrown;
    }
}
