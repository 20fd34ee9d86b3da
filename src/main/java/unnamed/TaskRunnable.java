/*
 * Bundles many unrelated small jobs into one Runnable that other code posts to background
 * executors, main-thread handlers, WebViews or activity UI threads. taskKind picks the branch in
 * run, and the three Object fields carry that branch's arguments, which are cast back to the types
 * the branch expects. Several branches work in pairs: a worker branch (8, 12 and 15) validates a
 * request, does file, crypto or network work and then posts a new TaskRunnable of a reply kind (9
 * or 10, 13, 16 or 17) to the owning component's thread. The reply branches check the owner's
 * closed flag first, so answers that arrive after shutdown are dropped. Other kinds import
 * user-picked media or forward straight to WebRTC renderer helpers.
 */
package unnamed;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.util.AtomicFile;

import com.cloudwebrtc.webrtc.GetUserMediaImpl;
import com.google.firebase.messaging.FirebaseMessagingService;

import dev.rando.prototype.rando_student_app.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import org.json.JSONObject;
import org.webrtc.EglRenderer;
import org.webrtc.VideoFileRenderer;
import org.webrtc.VideoFrame;

/**
 * Instances are immutable. Only the constructor call decides which kind runs, so pairing a kind
 * with the wrong argument types surfaces as a ClassCastException from run.
 */
public final class TaskRunnable implements Runnable {

    /**
     * Selects the branch in run. Values 0 through 20 have named cases, and any other value falls
     * through to the video file renderer default.
     */
    public final int taskKind;
    /**
     * The meaning and type of these three arguments depend entirely on taskKind. For kind 8, for
     * example, they are the draft storage, the method call and its result callback.
     */
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;

    @Override
    public final void run() {
        // Checked exceptions raised on the failure paths are rethrown unchanged.
        try {
            switch (taskKind) {
                // Finishes a file pick. If the handler was disposed, or a newer pick replaced this
                // one, the copied file is deleted and nobody is answered. A stale pick therefore
                // leaves no file behind and cannot answer the wrong caller.
                case 0: {
                    ChatMediaHandler handler = (ChatMediaHandler) this.firstArg;
                    PendingPick pending = (PendingPick) this.secondArg;
                    PickOutcome result = (PickOutcome) this.thirdArg;
                    if (handler.disposed || handler.pendingPick != pending) {
                        PickedFile picked = result.picked;
                        if (picked != null) {
                            picked.file.delete();
                        }
                        return;
                    }
                    // Cleared before the callback runs, so a later run for the same pending pick
                    // sees a mismatch and only deletes its file.
                    handler.pendingPick = null;
                    PickedFile picked = result.picked;
                    ResultCallback callback = pending.result;
                    if (picked != null) {
                        callback.success(MapUtils.mapOf(new KeyValuePair("path", picked.file.getPath()), new KeyValuePair("name", result.picked.name)));
                    } else {
                        // Without a file, the error code from the outcome is used, and pick_failed
                        // is used when none was set.
                        String errorCode = result.errorCode;
                        if (errorCode == null) {
                            errorCode = "pick_failed";
                        }
                        callback.error(errorCode, "File import did not complete", null);
                    }
                    return;
                }
                // Routes an event to a named transport backend. The backend prepares the event,
                // and a DeliveryRunnable for the prepared event is scheduled on the router's
                // scheduler.
                case 1: {
                    TransportRouter router = (TransportRouter) this.firstArg;
                    TransportRequest request = (TransportRequest) this.secondArg;
                    String backendName = request.backendName;
                    TransportEvent event = (TransportEvent) this.thirdArg;
                    Logger logger = TransportRouter.LOGGER;
                    // Failures during lookup, preparation or scheduling are only logged as
                    // warnings; they do not propagate out of this branch.
                    try {
                        Transport backend = router.backendRegistry.get(backendName);
                        // An unknown backend name is only logged, and nothing is scheduled.
                        if (backend == null) {
                            String msg = "Transport backend '" + backendName + "' is not registered";
                            logger.warning(msg);
                            new IllegalArgumentException(msg);
                        } else {
                            TransportEvent prepared = ((TransportBackend) backend).prepare(event);
                            router.scheduler.schedule(new DeliveryRunnable(router, request, prepared, 0));
                        }
                    } catch (Exception exc) {
                        logger.warning("Error scheduling event " + exc.getMessage());
                    }
                    return;
                }
                // Kinds 2 and 3 pass their three arguments unchanged to static EglRenderer
                // helpers: one takes a frame listener and the other a render listener.
                case 2:
                    EglRenderer.f((EglRenderer) this.firstArg, (CountDownLatch) this.secondArg, (EglRenderer.FrameListener) this.thirdArg);
                    return;
                case 3:
                    EglRenderer.b((EglRenderer) this.firstArg, (CountDownLatch) this.secondArg, (EglRenderer.RenderListener) this.thirdArg);
                    return;
                // Hands the intent to the messaging service and completes the sink with null in
                // the finally block. The waiting side is released even when handling throws, and
                // the exception still propagates out of run.
                case 4: {
                    FirebaseMessagingService service = (FirebaseMessagingService) this.firstArg;
                    Intent intent = (Intent) this.secondArg;
                    TokenSink tokenConsumer = (TokenSink) this.thirdArg;
                    try {
                        service.handleIntent(intent);
                        return;
                    } finally {
                        tokenConsumer.complete(null);
                    }
                }
                // Reports a failed question preparation unless the session is closed. The code is
                // EXAM_ASSETS_ plus the upper-cased question id, so id q7 gives EXAM_ASSETS_Q7.
                // Locale.ROOT keeps that code the same whatever the device language, for example
                // where the Turkish dotted i would otherwise change.
                case 5: {
                    ExamAssetsSession cache = (ExamAssetsSession) this.firstArg;
                    ResultCallback callback = (ResultCallback) this.secondArg;
                    String questionId = (String) this.thirdArg;
                    if (!cache.closed) {
                        callback.error("EXAM_ASSETS_".concat(questionId.toUpperCase(Locale.ROOT)), "Question preparation did not complete", null);
                        return;
                    }
                    return;
                }
                // Success counterpart of kind 5: the prepared assets reach the callback only while
                // the session is open.
                case 6: {
                    ExamAssetsSession cache = (ExamAssetsSession) this.firstArg;
                    ResultCallback callback = (ResultCallback) this.secondArg;
                    Object assets = this.thirdArg;
                    if (!cache.closed) {
                        callback.success(assets);
                        return;
                    }
                    return;
                }
                // Passes both strings to the question renderer's send method.
                case 7:
                    ((ExamQuestionRenderer) this.firstArg).send((String) this.secondArg, (String) this.thirdArg);
                    return;
                // Runs a draft read or write off the main thread. The outcome is posted to
                // storage.mainHandler in one of three ways: kind 9 for success, kind 10 for
                // exceptions, or a DraftStorageReply. The DraftStorageReply uses mode 0 on a
                // revision mismatch and mode 1 for an unknown method name.
                case 8: {
                    DraftStorage storage = (DraftStorage) this.firstArg;
                    MethodCall call = (MethodCall) this.secondArg;
                    ResultCallback result = (ResultCallback) this.thirdArg;
                    try {
                        if (storage.closed) {
                            throw new IllegalStateException("Check failed.");
                        }
                        Map map = null;
                        Object arguments = call.arguments;
                        if (arguments instanceof Map) {
                            map = (Map) arguments;
                        }
                        if (map == null) {
                            throw new IllegalStateException("Invalid arguments");
                        }
                        Object slotObj = map.get("slot");
                        String slot = null;
                        if (slotObj instanceof String) {
                            slot = (String) slotObj;
                        }
                        if (slot == null) {
                            throw new IllegalStateException("Missing slot");
                        }
                        // Slots must be exactly 64 characters from lowercase hex. This keeps
                        // separators and dots out of the slot, so slot plus .v1 always names a
                        // file directly inside rootDir.
                        if (!Pattern.compile("[a-f0-9]{64}").matcher(slot).matches()) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        // Each slot maps to rootDir/<slot>.v1. Access goes through AtomicFile, so
                        // an interrupted replace leaves either the previous contents or the new
                        // ones.
                        AtomicFile atomicFile = new AtomicFile(new File(storage.rootDir, slot.concat(".v1")));
                        // The key prefix plus slot becomes GCM associated data. On write it is
                        // mixed into the authentication tag, and it is also passed to readEntry,
                        // so ciphertext written for one slot does not authenticate as another
                        // slot's data.
                        byte[] associatedData = (storage.keyPrefix + slot).getBytes(ByteUtils.UTF_8);
                        String methodName = call.method;
                        Object response;
                        if (methodName.equals("read")) {
                            // When nothing is stored, readEntry returns null, and both value and
                            // revision are then reported as null.
                            KeyValuePair read = DraftStorage.readEntry(atomicFile, associatedData);
                            KeyValuePair[] pairs = {new KeyValuePair("value", read != null ? (String) read.first : null), new KeyValuePair("revision", read != null ? (String) read.second : null)};
                            response = MapUtils.mapOf(pairs);
                        } else if (methodName.equals("write")) {
                            // The expected key must be present even when its value is null. A null
                            // expected matches only when no entry exists, because a missing entry
                            // yields a null revision in the comparison below.
                            if (!map.containsKey("expected")) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            Object expectedObj = map.get("expected");
                            String expected = null;
                            if (expectedObj instanceof String) {
                                expected = (String) expectedObj;
                            }
                            // A non-null expected must be a 64-character lowercase hex revision.
                            // Any other type or shape is rejected.
                            if (expectedObj != null) {
                                if (expected == null || !Pattern.compile("[a-f0-9]{64}").matcher(expected).matches()) {
                                    throw new IllegalArgumentException("Failed requirement.");
                                }
                            }
                            Object valueObj = map.get("value");
                            String utf8 = null;
                            if (valueObj instanceof String) {
                                utf8 = (String) valueObj;
                            }
                            if (utf8 == null) {
                                throw new IllegalStateException("Missing value");
                            }
                            byte[] value = utf8.getBytes(ByteUtils.UTF_8);
                            int length = value.length;
                            // Accepted sizes are 1 to 131072 UTF-8 bytes (128 KiB), so an empty
                            // string or a 131073-byte value fails. Size is counted after encoding:
                            // 50000 three-byte characters make 150000 bytes and are rejected even
                            // though the string length is only 50000.
                            if (1 > length || length >= 131073) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            // Compare-and-swap: the stored revision must equal expected. Otherwise
                            // the write is refused with the mode 0 reply and the file stays
                            // untouched.
                            KeyValuePair current = DraftStorage.readEntry(atomicFile, associatedData);
                            if (!Checks.areEqual(current != null ? (String) current.second : null, expected)) {
                                storage.mainHandler.post(new DraftStorageReply(storage, result, 0));
                                return;
                            }
                            // The storage directory is created on first write. If it cannot be
                            // created, the request ends in the generic EXAM_STORAGE failure.
                            if (!storage.rootDir.isDirectory() && !storage.rootDir.mkdirs()) {
                                throw new IllegalStateException("Check failed.");
                            }
                            // The cipher is initialised without an explicit IV, so the provider
                            // generates a fresh random one for each encryption. The 12-byte check
                            // pins the nonce size that the stored layout relies on.
                            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                            cipher.init(Cipher.ENCRYPT_MODE, DraftStorage.secretKey(true));
                            cipher.updateAAD(associatedData);
                            if (cipher.getIV().length != 12) {
                                throw new IllegalStateException("Check failed.");
                            }
                            // Stored layout: format byte, IV, ciphertext.
                            byte[] header = ByteArrays.concat(new byte[]{1}, cipher.getIV());
                            // With the default 128-bit GCM tag appended by doFinal, a 10-byte
                            // value is stored as 1 + 12 + 10 + 16 = 39 bytes.
                            byte[] ciphertext = cipher.doFinal(value);
                            byte[] output = ByteArrays.concat(header, ciphertext);
                            // ensureCapacity receives the final size before anything is written.
                            // If it throws, the old file has not been touched.
                            storage.ensureCapacity(atomicFile, output.length);
                            // closed is checked again after the encryption and capacity work, right
                            // before the file is replaced. A write therefore never starts once
                            // closed became set during that work.
                            if (storage.closed) {
                                throw new IllegalStateException("Check failed.");
                            }
                            // startWrite writes to a separate file, and finishWrite swaps it in.
                            // failWrite discards the partial file so the old draft survives, and
                            // the exception is rethrown to reach the failure reply.
                            FileOutputStream stream = atomicFile.startWrite();
                            try {
                                stream.write(output);
                                atomicFile.finishWrite(stream);
                            } catch (Exception e) {
                                atomicFile.failWrite(stream);
                                throw e;
                            }
                            // Reading the file back and comparing every byte catches a write that
                            // completed without persisting exactly these bytes.
                            if (!Arrays.equals(atomicFile.readFully(), output)) {
                                throw new IllegalStateException("Check failed.");
                            }
                            response = DraftStorage.writeResult(output);
                        } else {
                            storage.mainHandler.post(new DraftStorageReply(storage, result, 1));
                            return;
                        }
                        // Posted as kind 9 so the reply is delivered on the main handler. The cast
                        // needs both the mapOf and writeResult results to be Serializable.
                        storage.mainHandler.post(new TaskRunnable(storage, result, (Serializable) response, 9));
                    } catch (Exception failure) {
                        // Failure classification: a DraftStorageException supplies its own reason;
                        // otherwise an out-of-space errno in the cause chain becomes disk_space,
                        // and anything else leaves reason null.
                        Throwable cause = failure;
                        String reason = null;
                        if (cause instanceof DraftStorageException) {
                            reason = ((DraftStorageException) cause).reason;
                        } else {
                            // Walk a few causes looking for an out-of-space error.
                            int i = 0;
                            // At most eight links are inspected, starting with the exception
                            // itself, which also stops a cyclic cause chain from looping forever.
                            // For example, an IOException wrapping an ErrnoException with ENOSPC
                            // yields disk_space on the second step.
                            while (i < 8 && cause != null) {
                                if ((cause instanceof ErrnoException) && ((ErrnoException) cause).errno == OsConstants.ENOSPC) {
                                    reason = "disk_space";
                                    break;
                                }
                                if ((cause instanceof ErrnoException) && ((ErrnoException) cause).errno == OsConstants.EDQUOT) {
                                    reason = "disk_space";
                                    break;
                                } else {
                                    cause = cause.getCause();
                                    i++;
                                }
                            }
                        }
                        // Failures are posted as kind 10 with the reason, or with null for a
                        // generic storage error.
                        storage.mainHandler.post(new TaskRunnable(storage, reason, result, 10));
                    }
                    return;
                }
                case 9: {
                    DraftStorage storage = (DraftStorage) this.firstArg;
                    ResultCallback callback = (ResultCallback) this.secondArg;
                    Serializable response = (Serializable) this.thirdArg;
                    // The reply is delivered only while closed is false, so late results are
                    // dropped.
                    if (!storage.closed) {
                        callback.success(response);
                        return;
                    }
                    return;
                }
                case 10: {
                    DraftStorage storage = (DraftStorage) this.firstArg;
                    String reason = (String) this.secondArg;
                    ResultCallback result = (ResultCallback) this.thirdArg;
                    // Once closed is set, failures are not reported.
                    if (storage.closed) {
                        return;
                    }
                    // A non-null reason produces EXAM_STORAGE_CAPACITY with details such as
                    // {reason: disk_space}; a null reason produces EXAM_STORAGE with no details.
                    if (reason != null) {
                        Map details = Collections.singletonMap("reason", reason);
                        result.error("EXAM_STORAGE_CAPACITY", "Encrypted draft storage capacity reached; existing drafts preserved", details);
                        return;
                    }
                    result.error("EXAM_STORAGE", "Secure draft storage unavailable", null);
                    return;
                }
                case 11:
                    // Passes the integer and the runnable to a static GetUserMediaImpl helper.
                    GetUserMediaImpl.a((GetUserMediaImpl) this.firstArg, (Integer) this.secondArg, (Runnable) this.thirdArg);
                    return;
                case 12: {
                    // Handles one note request from the WebView on a worker thread. It captures
                    // the current lease token, validates backend versions once, runs the operation
                    // and posts the answer back to the WebView as kind 13. inFlightCount is
                    // decremented in the finally block, so it falls even when the reply path
                    // throws.
                    NoteSyncBridge bridge = (NoteSyncBridge) this.firstArg;
                    String messageJson = (String) this.secondArg;
                    String callbackId = (String) this.thirdArg;
                    // Filled only for save and remove, so the DelayedTask posted on failure sees a
                    // value only for mutating operations.
                    FileHolder lease = new FileHolder();
                    try {
                        String currentLease = (String) bridge.tokenProvider.invoke();
                        // A null token aborts the request. It is answered with a null error
                        // object, which kind 13 turns into {"ok":false}.
                        if (currentLease == null) {
                            throw new IllegalStateException();
                        }
                        JSONObject request = new JSONObject(messageJson);
                        String op = request.getString("op");
                        if (CollectionUtils.listOf(new String[]{"save", "remove"}).contains(op)) {
                            lease.value = currentLease;
                        }
                        // The version handshake runs until it has succeeded once. The handouts
                        // response must report handoutParagraphsVersion 1 and noteMutationVersion
                        // 2, or else status 409 is raised and the page sees {ok:false,status:409}.
                        // On success, ownerScopeRequired records whether noteSaveVersion is 2.
                        if (!bridge.strictMode) {
                            JSONObject info = NoteSyncBridge.send(bridge, "handouts", null, currentLease);
                            if (info.optInt("handoutParagraphsVersion") != 1 || info.optInt("noteMutationVersion") != 2) {
                                throw new HttpStatusException(409);
                            }
                            bridge.strictMode = true;
                            bridge.ownerScopeRequired = info.optInt("noteSaveVersion") == 2;
                        }
                        if (op == null) {
                            throw new IllegalArgumentException();
                        }
                        // Cases are the hash codes of "remove", "load" and "save".
                        JSONObject reply = switch (op.hashCode()) {
                            case -934610812 -> {
                                if (op.equals("remove")) {
                                    JSONObject payload = request.getJSONObject("payload");
                                    yield bridge.deleteNote(currentLease, payload);
                                }
                                throw new IllegalArgumentException();
                            }
                            case 3327206 -> {
                                if (op.equals("load")) {
                                    // load adds ok:true to the listing itself. remove and save
                                    // return whatever the bridge methods produce.
                                    yield bridge.listNotes(currentLease).put("ok", true);
                                }
                                throw new IllegalArgumentException();
                            }
                            case 3522941 -> {
                                if (op.equals("save")) {
                                    JSONObject payload = request.getJSONObject("payload");
                                    yield bridge.saveNote(currentLease, payload);
                                }
                                throw new IllegalArgumentException();
                            }
                            default -> {
                                throw new IllegalArgumentException();
                            }
                        };
                        // The token is read again after the operation. If it changed, or the
                        // bridge closed in the meantime, the result is discarded and the failure
                        // path answers instead, so no reply crosses into another lease.
                        if (!Checks.areEqual(bridge.tokenProvider.invoke(), currentLease) || bridge.closed) {
                            throw new IllegalStateException();
                        }
                        if (CollectionUtils.listOf(new String[]{"save", "remove"}).contains(op)) {
                            // After a successful save or remove, a NotesSaveRunnable carrying the
                            // lease is posted ahead of the reply.
                            bridge.webView.post(new NotesSaveRunnable(bridge, currentLease, 1));
                        }
                        bridge.webView.post(new TaskRunnable(bridge, callbackId, reply, 13));
                        return;
                    } catch (Exception failure) {
                        bridge.webView.post(new DelayedTask(18, bridge, lease));
                        // Only an HttpStatusException produces a structured error, such as
                        // {ok:false,status:409}. Any other failure sends null, which kind 13
                        // replaces with {"ok":false}.
                        Object error = failure instanceof HttpStatusException ? new JSONObject().put("ok", false).put("status", ((HttpStatusException) failure).status) : null;
                        bridge.webView.post(new TaskRunnable(bridge, callbackId, error, 13));
                        return;
                    } finally {
                        bridge.inFlightCount.decrementAndGet();
                    }
                }
                case 13: {
                    // Delivers the reply into the page by evaluating a script that calls the
                    // page's global notes-reply function only if that function exists.
                    // JSONObject.quote embeds callbackId as a JavaScript string literal. The reply
                    // is dropped when the bridge is closed or the token is gone.
                    NoteSyncBridge bridge = (NoteSyncBridge) this.firstArg;
                    String callbackId = (String) this.secondArg;
                    JSONObject reply = (JSONObject) this.thirdArg;
                    if (!bridge.closed && bridge.tokenProvider.invoke() != null) {
                        bridge.webView.evaluateJavascript("window.RandoAppNotesReply && window.RandoAppNotesReply(" + JSONObject.quote(callbackId) + "," + String.valueOf(reply != null ? reply : "{\"ok\":false}") + ");", null);
                        return;
                    }
                    return;
                }
                case 14: {
                    // Verifies an update file from the call's argument map off the UI thread, then
                    // continues on the UI thread with TaskRunnable2 kind 8 carrying that file. A
                    // missing map or any verification exception is answered with DelayedTask kind
                    // 22 instead.
                    MainActivity activity = (MainActivity) this.firstArg;
                    MethodCall call = (MethodCall) this.secondArg;
                    ResultCallback result = (ResultCallback) this.thirdArg;
                    int requestCode = MainActivity.initialFlag;
                    try {
                        Object arguments = call.arguments;
                        Map argumentMap = arguments instanceof Map ? (Map) arguments : null;
                        if (argumentMap != null) {
                            File file = activity.verifyUpdateFile(argumentMap);
                            activity.runOnUiThread(new TaskRunnable2(activity, call, result, file, 8));
                            return;
                        }
                        throw new IllegalStateException("Invalid request");
                    } catch (Exception exc) {
                        activity.runOnUiThread(new DelayedTask(22, activity, result));
                        return;
                    }
                }
                case 15:
                    // Kind 15 is the lock-guarded scoped sync request; its replies come back as
                    // kinds 16 and 17.
                    handleStorageRequest();
                    return;
                case 16: {
                    ScopedSyncStore store = (ScopedSyncStore) this.firstArg;
                    ResultCallback callback = (ResultCallback) this.secondArg;
                    Serializable response = (Serializable) this.thirdArg;
                    // The success reply is sent only while closed is false.
                    if (!store.closed) {
                        callback.success(response);
                        return;
                    }
                    return;
                }
                case 17: {
                    ScopedSyncStore store = (ScopedSyncStore) this.firstArg;
                    ResultCallback result = (ResultCallback) this.secondArg;
                    Exception failure = (Exception) this.thirdArg;
                    if (!store.closed) {
                        // A SyncConflictException maps to sync_conflict. Any other failure,
                        // including argument validation errors, maps to sync_storage, and both use
                        // the same message.
                        result.error(failure instanceof SyncConflictException ? "sync_conflict" : "sync_storage", "Secure synchronization storage unavailable", null);
                        return;
                    }
                    return;
                }
                case 18: {
                    // The same closed-guarded success delivery as kinds 9 and 16, here for a sync
                    // session.
                    SyncSession session = (SyncSession) this.firstArg;
                    ResultCallback callback = (ResultCallback) this.secondArg;
                    Object response = this.thirdArg;
                    if (!session.closed) {
                        callback.success(response);
                        return;
                    }
                    return;
                }
                case 19: {
                    // Imports a picked video in several steps. It checks that the picker is still
                    // open for this question and requires a content URI of type video/mp4. It then
                    // reads the display name and size from the provider and cross-checks the size
                    // against the descriptor and the channel. Finally it hands a StreamHandle to
                    // the UI thread through VideoImportTask; any failure posts DelayedTask kind 25
                    // for the question instead.
                    VideoSelector videoSelector = (VideoSelector) this.firstArg;
                    String questionId = (String) this.secondArg;
                    Uri uri = (Uri) this.thirdArg;
                    ParcelFileDescriptor.AutoCloseInputStream streamToClose = null;
                    String logicalName = "video.mp4";
                    try {
                        if (videoSelector.closed || !Checks.areEqual(videoSelector.pickRequest, questionId)) {
                            throw new IllegalStateException("Check failed.");
                        }
                        if (!Checks.areEqual(uri.getScheme(), "content") || !Checks.areEqual(videoSelector.activity.getContentResolver().getType(uri), "video/mp4")) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        FileHolder videoName = new FileHolder();
                        videoName.value = logicalName;
                        LongHolder videoSize = new LongHolder();
                        // -1 marks an unknown size. Since it fails the range check below, a
                        // provider that reports no size is rejected.
                        videoSize.value = -1L;
                        Cursor cursor = videoSelector.activity.getContentResolver().query(uri, new String[]{"_display_name", "_size"}, null, null, null);
                        if (cursor != null) {
                            try {
                                // An empty cursor is an error. A null cursor skips the metadata,
                                // leaving the name video.mp4 and the size -1, which then fails the
                                // size check.
                                if (!cursor.moveToFirst()) {
                                    throw new IllegalStateException("Check failed.");
                                }
                                int sizeIndex = cursor.getColumnIndex("_size");
                                int nameIndex = cursor.getColumnIndex("_display_name");
                                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                                    videoSize.value = cursor.getLong(sizeIndex);
                                }
                                if (nameIndex >= 0 && !cursor.isNull(nameIndex)) {
                                    videoName.value = cursor.getString(nameIndex);
                                }
                            } catch (Throwable th) {
                                AppUtils.closeFinally(cursor, th);
                                throw th;
                            }
                            cursor.close();
                        }
                        // Allowed sizes are 1 to 20971520 bytes (20 MiB), so a zero-byte or
                        // 20971521-byte video is rejected.
                        if (1L > videoSize.value || videoSize.value >= 20971521L) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        ParcelFileDescriptor descriptor = videoSelector.activity.getContentResolver().openFileDescriptor(uri, "r");
                        if (descriptor == null) {
                            throw new IllegalStateException("No descriptor");
                        }
                        try {
                            // The provider's size must match the descriptor's stat size and,
                            // further on, the channel size, so a file that changed after the query
                            // is refused. The descriptor is closed here if this check fails.
                            if (descriptor.getStatSize() != videoSize.value) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                        } catch (Exception e) {
                            descriptor.close();
                            throw e;
                        }
                        ParcelFileDescriptor.AutoCloseInputStream stream = new ParcelFileDescriptor.AutoCloseInputStream(descriptor);
                        StreamHandle handle;
                        String token;
                        try {
                            if (stream.getChannel().size() != videoSize.value) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            // Rewinds the channel so the consumer reads from byte 0.
                            stream.getChannel().position(0L);
                            // Strip control, path separator and bidi override characters from the display name.
                            Pattern pattern = Pattern.compile("[\\p{Cntrl}/\\\\\\u202a-\\u202e\\u2066-\\u2069]");
                            // Each matched character becomes an underscore, so a/b followed by
                            // U+202E and then c becomes a_b_c. The result then goes through
                            // Texts.truncate with a limit of 160 and falls back to video.mp4 when
                            // blank.
                            String sanitized = pattern.matcher((CharSequence) videoName.value).replaceAll("_");
                            String truncated = Texts.truncate(160, sanitized);
                            videoName.value = !MimeTypes.isBlank(truncated) ? truncated : logicalName;
                            token = UUID.randomUUID().toString();
                            handle = new StreamHandle(stream, videoSize.value);
                        } catch (Exception e) {
                            // Only from this point is the stream tracked for closing. Once the
                            // task is posted, the stream belongs to the StreamHandle and is not
                            // closed here.
                            streamToClose = stream;
                            throw e;
                        }
                        videoSelector.activity.runOnUiThread(new VideoImportTask(videoSelector, questionId, handle, token, videoName, videoSize));
                        return;
                    } catch (Exception e) {
                        if (streamToClose != null) {
                            streamToClose.close();
                        }
                        videoSelector.activity.runOnUiThread(new DelayedTask(25, videoSelector, questionId));
                        return;
                    }
                }
                case 20: {
                    // Makes the given video bytes readable as a stream. The bytes are written to a
                    // temporary file in the cache directory, opened read-only, and the file is
                    // then deleted so that only the open descriptor still holds the data.
                    // Ownership of the stream passes to a StreamHandle posted through
                    // DispatchRunnable2. On failure, the stream is closed, any remaining temporary
                    // file is deleted, and ErrorReply kind 1 is sent.
                    VideoSelector videoSelector = (VideoSelector) this.firstArg;
                    byte[] bytes = (byte[]) this.secondArg;
                    ResultCallback callback = (ResultCallback) this.thirdArg;
                    ParcelFileDescriptor.AutoCloseInputStream streamToClose = null;
                    File fileToDelete = null;
                    try {
                        if (videoSelector.closed) {
                            throw new IllegalStateException("Check failed.");
                        }
                        File temporary = File.createTempFile("rando-video-playback-", ".mp4", videoSelector.activity.getCacheDir());
                        fileToDelete = temporary;
                        FileOutputStream out = new FileOutputStream(temporary);
                        try {
                            out.write(bytes);
                        } catch (Throwable th) {
                            AppUtils.closeFinally(out, th);
                            throw th;
                        }
                        out.close();
                        ParcelFileDescriptor.AutoCloseInputStream stream = new ParcelFileDescriptor.AutoCloseInputStream(ParcelFileDescriptor.open(temporary, ParcelFileDescriptor.MODE_READ_ONLY));
                        streamToClose = stream;
                        // The open descriptor keeps the data readable after the file is unlinked.
                        if (!temporary.delete()) {
                            throw new IllegalStateException("Check failed.");
                        }
                        // The file is already gone, so the catch block must not try to delete it
                        // again.
                        fileToDelete = null;
                        String token = UUID.randomUUID().toString();
                        StreamHandle handle = new StreamHandle(stream, bytes.length);
                        // Cleared once the handle owns the stream, so the catch block never closes
                        // a stream the handle is still using.
                        streamToClose = null;
                        videoSelector.activity.runOnUiThread(new DispatchRunnable2(videoSelector, handle, callback, token, bytes, 5));
                        return;
                    } catch (Exception e) {
                        if (streamToClose != null) {
                            streamToClose.close();
                        }
                        if (fileToDelete != null) {
                            fileToDelete.delete();
                        }
                        videoSelector.activity.runOnUiThread(new ErrorReply(callback, 1));
                        return;
                    }
                }
                default:
                    // Any other kind passes the I420 buffer and the frame to a static
                    // VideoFileRenderer helper.
                    VideoFileRenderer.d((VideoFileRenderer) this.firstArg, (VideoFrame.I420Buffer) this.secondArg, (VideoFrame) this.thirdArg);
                    return;
            }
        } catch (Throwable thrown) {
            // The declared RuntimeException return only satisfies the throw statement; sneakyThrow
            // itself never returns.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Called from run for kind 15. Requires a Map argument with string slot, origin and device
     * values, which together form the SyncSlotKey. read and write each demand an exact key set, so
     * extra or missing keys are rejected rather than ignored.
     */
    private void handleStorageRequest() {
        ScopedSyncStore store = (ScopedSyncStore) this.firstArg;
        MethodCall call = (MethodCall) this.secondArg;
        ResultCallback result = (ResultCallback) this.thirdArg;
        try {
            Object response;
            // Validation and the store access run under AppUtils.vaultLock. The reply is posted after
            // the lock is released.
            synchronized (AppUtils.vaultLock) {
                if (store.closed) {
                    throw new IllegalStateException("Check failed.");
                }
                Map map = null;
                Object arguments = call.arguments;
                if (arguments instanceof Map) {
                    map = (Map) arguments;
                }
                if (map == null) {
                    throw new IllegalStateException("Invalid input");
                }
                Object slotObj = map.get("slot");
                String slot = null;
                if (slotObj instanceof String) {
                    slot = (String) slotObj;
                }
                if (slot == null) {
                    throw new IllegalStateException("Slot required");
                }
                Object originObj = map.get("origin");
                String origin = null;
                if (originObj instanceof String) {
                    origin = (String) originObj;
                }
                if (origin == null) {
                    throw new IllegalStateException("Origin required");
                }
                Object deviceObj = map.get("device");
                String device = null;
                if (deviceObj instanceof String) {
                    device = (String) deviceObj;
                }
                if (device == null) {
                    throw new IllegalStateException("Device required");
                }
                SyncSlotKey key = new SyncSlotKey(slot, origin, device);
                String methodName = call.method;
                if (methodName.equals("read")) {
                    // Only the exact set of keys is accepted.
                    if (!Checks.areEqual(map.keySet(), Sets.setOf(new String[]{"slot", "origin", "device"}))) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    SyncRecord record = store.secureStore.read(key);
                    KeyValuePair[] pairs = {new KeyValuePair("value", record.value), new KeyValuePair("revision", record.revision)};
                    response = MapUtils.mapOf(pairs);
                } else {
                    if (!methodName.equals("write")) {
                        // An unknown method is answered with DelayedTask kind 24 and no other
                        // reply. The lock is released as the return leaves the block.
                        store.mainHandler.post(new DelayedTask(24, store, result));
                        return;
                    }
                    // write needs exactly these five keys. expected may map to null, and the key
                    // set comparison still requires the key to be present.
                    if (!Checks.areEqual(map.keySet(), Sets.setOf(new String[]{"slot", "origin", "device", "expected", "value"}))) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    Object expectedObj = map.get("expected");
                    // expected must be null or a string, but no hex pattern is checked here,
                    // unlike in draft storage.
                    if (expectedObj != null && !(expectedObj instanceof String)) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    String expected = expectedObj instanceof String ? (String) expectedObj : null;
                    Object valueObj = map.get("value");
                    String value = null;
                    if (valueObj instanceof String) {
                        value = (String) valueObj;
                    }
                    if (value == null) {
                        throw new IllegalStateException("Value required");
                    }
                    // The caller's expected revision is passed along with the new value. A
                    // SyncConflictException thrown by the write becomes sync_conflict in kind 17.
                    response = store.secureStore.write(key, expected, value);
                }
            }
            store.mainHandler.post(new TaskRunnable(store, result, (Serializable) response, 16));
        } catch (Exception failure) {
            // Any exception, including validation failures thrown while holding the lock, becomes
            // a kind 17 reply carrying that exception.
            store.mainHandler.post(new TaskRunnable(store, result, failure, 17));
        }
    }

    /**
     * General constructor. taskKind comes last, as in new TaskRunnable(storage, result, response,
     * 9).
     */
    public TaskRunnable(Object firstArg, Object secondArg, Object thirdArg, int taskKind) {
        this.taskKind = taskKind;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    /**
     * Fixed to kind 1. assertions is not stored; only the router, request and event are kept for
     * the transport branch.
     */
    public TaskRunnable(TransportRouter router, TransportRequest request, Assertions assertions, TransportEvent event) {
        this.taskKind = 1;
        this.firstArg = router;
        this.secondArg = request;
        this.thirdArg = event;
    }

    /**
     * The cast to T is erased at runtime, so the original Throwable is thrown as is while the
     * compiler sees no checked exception to declare.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
