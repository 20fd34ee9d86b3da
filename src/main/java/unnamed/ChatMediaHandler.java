/*
 * Serves the method channel "rando/chat_media", turning each call into Android work for chat
 * media: recording voice notes with MediaRecorder, playing stored files with MediaPlayer, picking
 * and exporting files through document intents, and handing a prepared PDF to an external viewer.
 * handleMethodCall is the single entry point: it checks the arguments and the handler's state,
 * does the work, and then answers the result, stores it for a later callback, or throws. Mutable
 * fields hold at most one recorder, one player, one pending pick, one export and one prepared
 * document. Owner strings and serial counters let later callbacks tell whether their operation has
 * been superseded. releasePlayer, discardRecording, cancelDocument and cancelPick each tear down
 * one of these pieces. Audio focus is requested before recording or playback starts, and abandoned
 * when the recorder or player goes away.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class ChatMediaHandler {
    /**
     * Used for system services, the cache and files directories, permission checks and every
     * intent launch.
     */
    public final Activity activity;
    /**
     * Gate consulted before most state-changing calls; when it yields false the call fails with
     * the generic error.
     */
    public final LongSupplier enabledCheck;

    public final MethodChannel channel;

    /**
     * One background thread, so the startup task and each document copy run one at a time, in the
     * order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Holds at most one player, matched by owner and cache key; releasePlayer clears all of its
     * fields and hands any cached player to its releaser.
     */
    public final PlayerCache playerCache = new PlayerCache(new PlayerCacheCallback(2), new CacheKeyCallback(2), new PlayerCacheCallback(3));
    /**
     * Used to remove the pending playback timeout task from the main looper.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final AudioManager audioManager;
    public AudioFocusListener audioFocusListener;
    /**
     * Bumped on every abandon and every request; a request counts as successful only if this
     * serial is unchanged afterwards.
     */
    public long audioFocusSerial;

    /**
     * Set together with recordingFile in start, and cleared together with it in finish and
     * discardRecording.
     */
    public MediaRecorder recorder;
    public File recordingFile;
    /**
     * Non-null while a RECORD_AUDIO request is outstanding; a second permission call is refused
     * until it is answered.
     */
    public ResultCallback permissionResult;
    /**
     * Non-null while an export document picker (request code 4822) is open; export refuses a
     * second one.
     */
    public ResultCallback exportResult;
    public File exportFile;
    /**
     * Incremented for each seek and by releasePlayer, so a seek listener created with an older
     * serial belongs to a superseded seek.
     */
    public long seekSerial;
    public boolean disposed;
    /**
     * elapsedRealtime at the moment recording started, the base for elapsedRecordingMs.
     */
    public long recordingStartedAt;
    public ResultCallback seekResult;
    /**
     * elapsedRealtime when the recording was paused; 0 means not paused.
     */
    public long pausedAt;
    public PendingPick pendingPick;
    public DelayedTask playbackTimeout;
    /**
     * Milliseconds already spent paused in earlier pauses, subtracted from the elapsed recording
     * time.
     */
    public long pausedTotal;
    public ResultCallback pendingDocumentResult;
    /**
     * Incremented by prepareDocument and cancelDocument; each copy task receives the value current
     * when it was queued.
     */
    public int documentSerial;
    public Uri documentUri;
    public File documentFile;
    /**
     * Owner of the document currently being prepared; cleared once the viewer is launched or the
     * document is cancelled.
     */
    public String documentOwner;
    public MediaPlayer mediaPlayer;
    public ResultCallback playbackResult;
    public String playbackOwner;
    /**
     * Cleared by releasePlayer; pausePlayback, resumePlayback, seek and playbackSpeed all refuse
     * to run while it is false.
     */
    public boolean playbackPrepared;
    /**
     * Token from the play call, echoed back in the playbackReady and playbackReleased messages.
     */
    public Integer readyToken;

    /**
     * Fetches the audio service and queues a startup task on the executor, then registers the
     * channel handler as the last step so calls can arrive.
     */
    public ChatMediaHandler(Activity activity, BinaryMessenger messenger, LongSupplier enabledCheck) {
        this.activity = activity;
        this.enabledCheck = enabledCheck;
        channel = new MethodChannel(messenger, "rando/chat_media");
        audioManager = (AudioManager) activity.getSystemService("audio");
        executor.execute(new DispatchRunnable(3, this));
        channel.setMethodCallHandler(new ChannelDispatcher(5, this));
    }

    /**
     * Each branch either answers result, stores it for a later callback (permission, export, pick,
     * play, seek, prepareDocument) or throws. Any exception, including the IllegalStateException
     * from a failed check, is caught at the end and reported as media_unavailable. Callers
     * therefore see the same code for every validation failure.
     */
    public static final void handleMethodCall(ChatMediaHandler handler, MethodCall call, ResultCallback result) {
        try {
            // Once disposed, every call fails before the method name is even examined.
            if (handler.disposed) {
                throw new IllegalStateException("Check failed.");
            }
            Activity activity = handler.activity;
            switch (call.method) {
                case "pauseRecording": {
                    // Refuses to pause a recording that is already paused (pausedAt is non-zero).
                    if (!(Boolean) handler.enabledCheck.invoke() || handler.pausedAt != 0L) {
                        throw new IllegalStateException("Check failed.");
                    }
                    MediaRecorder activeRecorder = handler.recorder;
                    if (activeRecorder == null) {
                        throw new IllegalStateException("Recording interrupted");
                    }
                    activeRecorder.pause();
                    // The pause instant is later used by elapsedRecordingMs and resumeRecording.
                    handler.pausedAt = SystemClock.elapsedRealtime();
                    result.success(null);
                    return;
                }
                case "fileIdentity":
                    // The path goes through resolveMediaFile, so only a digest-named file in the
                    // media directory can be described.
                    result.success(FileIdentity.of(handler.resolveMediaFile((String) call.argument("path"))));
                    return;
                case "cancel":
                    // Succeeds even when nothing is recording; discardRecording tolerates empty
                    // state.
                    handler.discardRecording();
                    result.success(null);
                    return;
                case "export": {
                    if (!(Boolean) handler.enabledCheck.invoke() || handler.exportResult != null) {
                        throw new IllegalStateException("Check failed.");
                    }
                    // The path is validated before any UI is shown, so a bad path fails without
                    // opening the document picker.
                    handler.exportFile = handler.resolveMediaFile((String) call.argument("path"));
                    Intent exportIntent = new Intent("android.intent.action.CREATE_DOCUMENT");
                    exportIntent.addCategory("android.intent.category.OPENABLE");
                    exportIntent.setType("application/octet-stream");
                    String name = (String) call.argument("name");
                    // Falls back to the title "file" when no name argument is given.
                    String exportName = name != null ? name : "file";
                    exportIntent.putExtra("android.intent.extra.TITLE", exportName);
                    // The result is stored only after the launch succeeds; if
                    // startActivityForResult throws, exportResult stays null and a later export is
                    // still allowed.
                    activity.startActivityForResult(exportIntent, 4822);
                    handler.exportResult = result;
                    return;
                }
                case "finish": {
                    // Finishing needs both the recorder and its output file; either one missing
                    // fails the call.
                    MediaRecorder activeRecorder = handler.recorder;
                    if (activeRecorder == null) {
                        throw new IllegalStateException("Recording interrupted");
                    }
                    File recordingFile = handler.recordingFile;
                    if (recordingFile == null) {
                        throw new IllegalStateException("Missing recording");
                    }
                    // Both fields are cleared before stopping, so even a failing stop leaves the
                    // handler without the recorder; the outer finally still releases it and
                    // abandons focus.
                    handler.recorder = null;
                    handler.recordingFile = null;
                    try {
                        try {
                            activeRecorder.stop();
                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            Long durationMs;
                            try {
                                mediaMetadataRetriever.setDataSource(recordingFile.getPath());
                                String durationString = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                // A missing or non-numeric duration string is treated as a broken
                                // recording.
                                if (durationString == null || (durationMs = StringNumbers.toLongOrNull(durationString)) == null) {
                                    throw new IllegalStateException("Recorded duration unavailable");
                                }
                            } finally {
                                mediaMetadataRetriever.release();
                            }
                            long duration = durationMs;
                            // Bounds match the limits set in start: 1 to 300000 ms and 1 to
                            // 20971520 bytes. For example, a 300000 ms, 10 KB file passes, while a
                            // 0-byte file falls through to the failed check.
                            if (1L <= duration && duration < 300001L) {
                                long length = recordingFile.length();
                                if (1L <= length && length < 20971521L) {
                                    result.success(MapUtils.mapOf(AppUtils.namedValue(recordingFile.getPath(), "path"), AppUtils.namedValue(durationMs, "durationMs")));
                                    return;
                                }
                            }
                            // Any out-of-range duration or size reaches the catch below, which
                            // deletes the file.
                            throw new IllegalStateException("Check failed.");
                        } catch (Exception e) {
                            // A failed recording is not kept on disk
                            recordingFile.delete();
                            throw e;
                        }
                    } finally {
                        // The nested finally makes abandonAudioFocus run even if release throws.
                        try {
                            activeRecorder.release();
                        } finally {
                            handler.abandonAudioFocus();
                        }
                    }
                }
                case "recordingStatus": {
                    // Status needs an active recorder; the paused flag comes from pausedAt being
                    // set.
                    if (!(Boolean) handler.enabledCheck.invoke() || handler.recorder == null) {
                        throw new IllegalStateException("Check failed.");
                    }
                    result.success(MapUtils.mapOf(AppUtils.namedValue(AppUtils.clampDelayMillis(handler.elapsedRecordingMs()), "durationMs"), AppUtils.namedValue(handler.pausedAt > 0L, "paused")));
                    return;
                }
                case "cancelDocument":
                    // Only the matching owner can cancel, so one screen cannot cancel another's
                    // document; the call succeeds either way.
                    if (Checks.areEqual(handler.documentOwner, call.argument("owner"))) {
                        handler.cancelDocument();
                    }
                    result.success(null);
                    return;
                case "discardCapture": {
                    String path = (String) call.argument("path");
                    if (path == null) {
                        throw new IllegalStateException("Path required");
                    }
                    File captureFile = new File(path);
                    List allowedDirs = CollectionUtils.listOf(new String[]{"chat-recordings", "chat-imports"});
                    if (!allowedDirs.isEmpty()) {
                        for (Object dir : allowedDirs) {
                            String dirName = (String) dir;
                            // Canonical forms resolve ".." and symlinks before the comparison, so
                            // only direct children of cache/chat-recordings or cache/chat-imports
                            // are deleted. For example, cache/chat-recordings/voice-1.m4a matches,
                            // while cache/chat-recordings/sub/x.m4a does not.
                            File parentFile = captureFile.getCanonicalFile().getParentFile();
                            File cacheDir = activity.getCacheDir();
                            if (!Checks.areEqual(parentFile, new File(cacheDir, dirName).getCanonicalFile())) continue;
                            captureFile.delete();
                            result.success(null);
                            return;
                        }
                    }
                    // Reached when the file lies in neither allowed directory.
                    throw new IllegalStateException("Check failed.");
                }
                case "openDocument": {
                    // Opening requires the same owner that prepared the document and no copy still
                    // pending.
                    if (!(Boolean) handler.enabledCheck.invoke() || !Checks.areEqual(handler.documentOwner, call.argument("owner")) || handler.pendingDocumentResult != null) {
                        throw new IllegalStateException("Check failed.");
                    }
                    Uri uri = handler.documentUri;
                    if (uri == null) {
                        throw new IllegalStateException("Document not prepared");
                    }
                    try {
                        Intent documentIntent = new Intent("android.intent.action.VIEW");
                        // The PDF type, the raw-URI clip data and the read-grant flag together
                        // give the chosen viewer temporary read access to the URI.
                        documentIntent.setDataAndType(uri, "application/pdf");
                        documentIntent.setClipData(ClipData.newRawUri("document", uri));
                        documentIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(documentIntent);
                        // Clearing the owner means a later cancelDocument neither revokes nor
                        // deletes the document the viewer is reading; the next prepareDocument
                        // does that through revokeDocumentAccess.
                        handler.documentOwner = null;
                        result.success(null);
                        return;
                    } catch (Exception e) {
                        // When no viewer can be launched, access is revoked and the copied file
                        // deleted before the specific error is returned.
                        handler.documentOwner = null;
                        handler.revokeDocumentAccess();
                        result.error("document_viewer_unavailable", "No PDF viewer available", null);
                        return;
                    }
                }
                case "playbackSpeed": {
                    // Speed changes need the current owner, the gate and a prepared player.
                    if (!Checks.areEqual(call.argument("owner"), handler.playbackOwner) || !(Boolean) handler.enabledCheck.invoke() || !handler.playbackPrepared) {
                        throw new IllegalStateException("Check failed.");
                    }
                    float speed = ((Number) call.argument("speed")).floatValue();
                    // Only 1.0, 1.5 and 2.0 are accepted; for example, 1.25 fails the check.
                    if (!CollectionUtils.listOf(new Float[]{1.0F, 1.5F, 2.0F}).contains(speed)) {
                        throw new IllegalStateException("Check failed.");
                    }
                    MediaPlayer player = handler.mediaPlayer;
                    if (player == null) {
                        throw new IllegalStateException("Playback ended");
                    }
                    // Remembers whether the player was already playing before the speed is set.
                    boolean playing = player.isPlaying();
                    player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
                    // Changing the speed starts playback, so restore the paused state
                    if (!playing) {
                        player.pause();
                    }
                    result.success(null);
                    return;
                }
                case "permission":
                    // Only one permission request may be outstanding at a time.
                    if (handler.permissionResult != null) {
                        throw new IllegalStateException("Check failed.");
                    }
                    // When the permission is already granted the call is answered at once;
                    // otherwise the result waits for request code 4821.
                    if (activity.checkSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                        result.success(Boolean.TRUE);
                        return;
                    }
                    handler.permissionResult = result;
                    // Request code 4821 keeps this result apart from export (4822) and the
                    // per-pick codes.
                    activity.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 4821);
                    return;
                case "recordingLevel": {
                    if (!(Boolean) handler.enabledCheck.invoke()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    MediaRecorder activeRecorder = handler.recorder;
                    if (activeRecorder == null) {
                        throw new IllegalStateException("Recording interrupted");
                    }
                    result.success(handler.pausedAt > 0L ? 0 : activeRecorder.getMaxAmplitude());
                    return;
                }
                case "pausePlayback": {
                    if (!Checks.areEqual(call.argument("owner"), handler.playbackOwner) || !(Boolean) handler.enabledCheck.invoke() || !handler.playbackPrepared) {
                        throw new IllegalStateException("Check failed.");
                    }
                    MediaPlayer player = handler.mediaPlayer;
                    if (player == null) {
                        throw new IllegalStateException("Playback ended");
                    }
                    player.pause();
                    result.success(null);
                    return;
                }
                case "pick": {
                    // Only one pick may be in flight.
                    if (!(Boolean) handler.enabledCheck.invoke() || handler.pendingPick != null) {
                        throw new IllegalStateException("Check failed.");
                    }
                    String owner = (String) call.argument("owner");
                    if (owner == null) {
                        // A missing owner gets a random UUID, whose 36 characters of hex and
                        // hyphens pass the pattern below.
                        owner = UUID.randomUUID().toString();
                    }
                    // Owner must be 1 to 100 letters, digits or hyphens.
                    Pattern ownerPattern = Pattern.compile("[A-Za-z0-9-]{1,100}");
                    if (!ownerPattern.matcher(owner).matches()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    SynchronizedLazy pickState = PickSource.DEFAULT;
                    // The per-pick request code is stored in PendingPick, so the activity result
                    // and cancelPick's finishActivity both target this picker.
                    int requestCode = Ids.nextRequestCode();
                    // pendingPick is set before the launch; the catch clears it again if the
                    // launch fails.
                    PendingPick pick = handler.pendingPick = new PendingPick(owner, requestCode, result);
                    try {
                        Intent pickIntent = new Intent("android.intent.action.OPEN_DOCUMENT");
                        pickIntent.addCategory("android.intent.category.OPENABLE");
                        // With images true, any type is offered but restricted to PDF, PNG, JPEG
                        // and WebP; otherwise the picker shows only PDFs.
                        if (Checks.areEqual(call.argument("images"), Boolean.TRUE)) {
                            pickIntent.setType("*/*");
                            pickIntent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"application/pdf", "image/png", "image/jpeg", "image/webp"});
                        } else {
                            pickIntent.setType("application/pdf");
                        }
                        pickIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivityForResult(pickIntent, pick.getRequestCode());
                        return;
                    } catch (Exception e) {
                        handler.pendingPick = null;
                        throw e;
                    }
                }
                case "play": {
                    // Playback is refused while a recorder exists.
                    if (!(Boolean) handler.enabledCheck.invoke() || handler.recorder != null) {
                        throw new IllegalStateException("Check failed.");
                    }
                    File mediaFile = handler.resolveMediaFile((String) call.argument("path"));
                    String owner = (String) call.argument("owner");
                    if (owner == null) {
                        throw new IllegalStateException("Playback owner required");
                    }
                    Integer token = (Integer) call.argument("readyToken");
                    String canonicalPath = mediaFile.getCanonicalPath();
                    long length = mediaFile.length();
                    long lastModified = mediaFile.lastModified();
                    String digest = (String) call.argument("digest");
                    // The key ties reuse to the exact file contents on disk. For a path P, length
                    // 2048, lastModified 5000 and no digest, the key is "P:2048:5000:". Any change
                    // in size, modification time or digest produces a new key, so the prepared
                    // player is not reused.
                    String cacheKey = canonicalPath + ":" + length + ":" + lastModified + ":" + (digest == null ? "" : digest);
                    MediaPlayer prepared = handler.mediaPlayer;
                    // Reuse needs a prepared player with no play call pending, the same owner and
                    // a cache entry for this key.
                    if (prepared != null && handler.playbackPrepared && handler.playbackResult == null && Checks.areEqual(handler.playbackOwner, owner) && handler.playerCache.matches(owner, cacheKey)) {
                        // Reuse the already prepared player for the same file
                        if (handler.playerCache.obtain(owner, cacheKey) != prepared) {
                            throw new IllegalStateException("Check failed.");
                        }
                        // The pending timeout is cancelled because this player is already
                        // prepared.
                        DelayedTask timeout = handler.playbackTimeout;
                        if (timeout != null) {
                            handler.mainHandler.removeCallbacks(timeout);
                        }
                        handler.playbackTimeout = null;
                        handler.playbackResult = result;
                        handler.readyToken = token;
                        try {
                            handler.requestAudioFocus();
                            // Speed is reset to 1.0 after starting, so a speed left over from the
                            // last playback does not carry over.
                            prepared.start();
                            prepared.setPlaybackParams(prepared.getPlaybackParams().setSpeed(1.0F));
                            // No prepare callback will fire on this path, so readiness is
                            // announced immediately. The play result stays in playbackResult until
                            // releasePlayer answers it.
                            handler.notifyPlaybackReady(prepared);
                            return;
                        } catch (Exception e) {
                            // releasePlayer(true) answers the stored result with play_failed;
                            // returning here keeps the outer catch from answering a second time.
                            handler.releasePlayer(true);
                            return;
                        }
                    }
                    // Ends any earlier playback first, which answers that play call with success
                    // and sends playbackReleased.
                    releasePlayback(handler);
                    // The player comes from playerCache.obtain after releasePlayback has emptied
                    // the cache.
                    MediaPlayer player = (MediaPlayer) handler.playerCache.obtain(owner, cacheKey);
                    handler.mediaPlayer = player;
                    handler.playbackResult = result;
                    handler.playbackOwner = owner;
                    handler.readyToken = token;
                    // Preparation is asynchronous; the prepared, completion and error listeners
                    // continue the flow on the handler.
                    try {
                        handler.requestAudioFocus();
                        player.setDataSource(mediaFile.getPath());
                        player.setOnPreparedListener(new OnPreparedHandler(0, handler));
                        player.setOnCompletionListener(new CompletionListener(0, handler));
                        player.setOnErrorListener(new PlayerErrorListener(0, handler));
                        player.prepareAsync();
                        return;
                    } catch (Exception e) {
                        handler.releasePlayer(true);
                        return;
                    }
                }
                case "seek": {
                    if (!Checks.areEqual(call.argument("owner"), handler.playbackOwner) || !(Boolean) handler.enabledCheck.invoke() || !handler.playbackPrepared) {
                        throw new IllegalStateException("Check failed.");
                    }
                    MediaPlayer player = handler.mediaPlayer;
                    if (player == null) {
                        throw new IllegalStateException("Playback ended");
                    }
                    if (handler.seekResult != null) {
                        throw new IllegalStateException("Check failed.");
                    }
                    // The requested position is passed through AppUtils.coerceIn with the player's
                    // duration.
                    int position = AppUtils.coerceIn(((Number) call.argument("positionMs")).intValue(), player.getDuration());
                    // The new serial and the result go to the listener; only one seek may be
                    // outstanding at a time.
                    long serial = handler.seekSerial += 1L;
                    handler.seekResult = result;
                    try {
                        player.setOnSeekCompleteListener(new SeekCompleteListener(handler, player, serial, result));
                        player.seekTo(position);
                        return;
                    } catch (Exception e) {
                        // The catch acts only if this call still owns seekResult: it clears it,
                        // bumps the serial so the listener is ignored, and rethrows for the
                        // generic error. If releasePlayer has already answered seek_cancelled, it
                        // returns silently to avoid a second answer.
                        if (handler.seekResult == result) {
                            handler.seekResult = null;
                            handler.seekSerial += 1L;
                            throw e;
                        }
                        return;
                    }
                }
                case "stop":
                    // Only the current owner can stop playback; a stop from any other owner still
                    // succeeds without effect.
                    if (Checks.areEqual(call.argument("owner"), handler.playbackOwner)) {
                        releasePlayback(handler);
                    }
                    result.success(null);
                    return;
                case "start": {
                    if (!(Boolean) handler.enabledCheck.invoke() || handler.recorder != null) {
                        throw new IllegalStateException("Check failed.");
                    }
                    // start requires the permission to be granted already; it never requests it.
                    if (activity.checkSelfPermission("android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                        throw new IllegalStateException("Check failed.");
                    }
                    // Any playback is ended before recording begins.
                    releasePlayback(handler);
                    File cacheDir = activity.getCacheDir();
                    File recordingDir = new File(cacheDir, "chat-recordings");
                    recordingDir.mkdirs();
                    // Temporary files land in cache/chat-recordings, one of the directories
                    // discardCapture accepts.
                    handler.recordingFile = File.createTempFile("voice-", ".m4a", recordingDir);
                    MediaRecorder mediaRecorder;
                    // On API 31 and later the recorder is built through RecorderFactory with the
                    // activity; older versions use the no-argument constructor.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        ApiLevelCheck.verify();
                        mediaRecorder = RecorderFactory.create(activity);
                    } else {
                        mediaRecorder = new MediaRecorder();
                    }
                    // The recorder is stored before it is configured, so the catch's
                    // discardRecording can release it and delete the file.
                    handler.recorder = mediaRecorder;
                    try {
                        handler.requestAudioFocus();
                        // MediaRecorder requires this order: audio source, then output format,
                        // then encoder and its parameters, then the output file, prepare and
                        // finally start.
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                        mediaRecorder.setAudioEncodingBitRate(96000);
                        mediaRecorder.setAudioSamplingRate(44100);
                        // The caps of 300000 ms and 20971520 bytes are the same limits finish
                        // checks.
                        mediaRecorder.setMaxDuration(300000);
                        mediaRecorder.setMaxFileSize(20971520L);
                        mediaRecorder.setOutputFile(handler.recordingFile.getPath());
                        mediaRecorder.setOnInfoListener(new RecorderInfoListener(handler));
                        mediaRecorder.setOnErrorListener(new RecorderErrorListener(handler));
                        mediaRecorder.prepare();
                        mediaRecorder.start();
                        // Timing state is reset only after start succeeds.
                        handler.recordingStartedAt = SystemClock.elapsedRealtime();
                        handler.pausedAt = 0L;
                        handler.pausedTotal = 0L;
                        result.success(null);
                        return;
                    } catch (Exception e) {
                        handler.discardRecording();
                        throw e;
                    }
                }
                case "resumePlayback": {
                    if (!Checks.areEqual(call.argument("owner"), handler.playbackOwner) || !(Boolean) handler.enabledCheck.invoke() || !handler.playbackPrepared) {
                        throw new IllegalStateException("Check failed.");
                    }
                    MediaPlayer player = handler.mediaPlayer;
                    if (player == null) {
                        throw new IllegalStateException("Playback ended");
                    }
                    // Focus is requested again before resuming, because it may have been abandoned
                    // while the player was paused.
                    handler.requestAudioFocus();
                    player.start();
                    result.success(null);
                    return;
                }
                case "resumeRecording": {
                    // Resuming requires a paused recording (pausedAt above 0).
                    if (!(Boolean) handler.enabledCheck.invoke() || handler.pausedAt <= 0L) {
                        throw new IllegalStateException("Check failed.");
                    }
                    MediaRecorder activeRecorder = handler.recorder;
                    if (activeRecorder == null) {
                        throw new IllegalStateException("Recording interrupted");
                    }
                    activeRecorder.resume();
                    // The paused stretch is added to the running total. For example, paused at
                    // 10000, resumed at 13000 with a prior total of 2000 gives 5000.
                    handler.pausedTotal = SystemClock.elapsedRealtime() - handler.pausedAt + handler.pausedTotal;
                    handler.pausedAt = 0L;
                    result.success(null);
                    return;
                }
                case "prepareDocument": {
                    if (!(Boolean) handler.enabledCheck.invoke() || handler.pendingDocumentResult != null) {
                        throw new IllegalStateException("Check failed.");
                    }
                    // The source must be a digest-named file in the media directory.
                    File documentSource = handler.resolveMediaFile((String) call.argument("path"));
                    String digest = (String) call.argument("sha256");
                    if (digest == null) {
                        throw new IllegalStateException("Missing digest");
                    }
                    Number bytes = (Number) call.argument("bytes");
                    if (bytes == null) {
                        throw new IllegalStateException("Missing size");
                    }
                    long bytesValue = bytes.longValue();
                    String owner = (String) call.argument("owner");
                    if (owner == null) {
                        throw new IllegalStateException("Missing owner");
                    }
                    String documentName = (String) call.argument("name");
                    if (documentName == null) {
                        documentName = "document.pdf";
                    }
                    // The document must be a PDF whose sha256 argument is 64 lowercase hex
                    // characters equal to the file name, with a declared size of 1 to 52428800
                    // bytes.
                    if (Checks.areEqual(call.argument("mime"), "application/pdf")) {
                        Pattern digestPattern = Pattern.compile("[a-f0-9]{64}");
                        if (digestPattern.matcher(digest).matches()) {
                            if (!Checks.areEqual(documentSource.getName(), digest) || 1L > bytesValue || bytesValue >= 52428801L) {
                                throw new IllegalStateException("Check failed.");
                            }
                            int nameLength = documentName.length();
                            // The display name must be 1 to 160 characters long.
                            if (1 <= nameLength && nameLength < 161) {
                                // Reject control characters and path separators in the display name
                                Pattern forbiddenPattern = Pattern.compile("[\\x00-\\x1f/\\\\]");
                                if (!forbiddenPattern.matcher(documentName).find()) {
                                    // The previous document's URI grant and copied file are
                                    // removed before the new one is prepared.
                                    handler.revokeDocumentAccess();
                                    // The serial is captured so the copy task can detect a later
                                    // cancel or prepare.
                                    int serial = ++handler.documentSerial;
                                    handler.documentOwner = owner;
                                    handler.pendingDocumentResult = result;
                                    // The copy runs on the executor; the result is both stored in
                                    // pendingDocumentResult and handed to the task.
                                    handler.executor.execute(new DocumentCopyTask(handler, digest, documentSource, bytesValue, result, serial, documentName));
                                    return;
                                }
                            }
                            throw new IllegalStateException("Check failed.");
                        }
                    }
                    throw new IllegalStateException("Check failed.");
                }
                case "playbackStatus": {
                    // Status checks the owner but not the enabled gate.
                    if (!Checks.areEqual(call.argument("owner"), handler.playbackOwner)) {
                        throw new IllegalStateException("Check failed.");
                    }
                    MediaPlayer player = handler.mediaPlayer;
                    if (player == null) {
                        throw new IllegalStateException("Playback ended");
                    }
                    // Before preparation only the ready flag is reported, because position and
                    // duration are not yet meaningful.
                    if (!handler.playbackPrepared) {
                        KeyValuePair readyPair = AppUtils.namedValue(Boolean.FALSE, "ready");
                        result.success(Collections.singletonMap(readyPair.first, readyPair.second));
                        return;
                    }
                    result.success(MapUtils.mapOf(AppUtils.namedValue(Boolean.TRUE, "ready"), AppUtils.namedValue(player.getCurrentPosition(), "positionMs"), AppUtils.namedValue(player.getDuration(), "durationMs")));
                    return;
                }
                case "cancelPick": {
                    String owner = (String) call.argument("owner");
                    if (owner != null) {
                        PendingPick pick = handler.pendingPick;
                        // A pick is cancelled only when the given owner matches the pending one; a
                        // null owner does nothing.
                        if (Checks.areEqual(pick != null ? pick.getOwner() : null, owner)) {
                            handler.cancelPick();
                        }
                    }
                    result.success(null);
                    return;
                }
                default:
                    result.notImplemented();
                    return;
            }
        } catch (Exception e) {
            // The message never says which check failed.
            result.error("media_unavailable", "Media operation failed", null);
        }
    }

    /**
     * A normal, non-failure release: a pending play call is answered with success.
     */
    public static void releasePlayback(ChatMediaHandler handler) {
        handler.releasePlayer(false);
    }

    /**
     * Sends playbackReady only if this player is still the current one, is prepared and has a
     * token, so a callback from a replaced player is ignored.
     */
    public final void notifyPlaybackReady(MediaPlayer player) {
        if (mediaPlayer == player && playbackPrepared) {
            Integer token = this.readyToken;
            if (token != null) {
                KeyValuePair[] pairs = new KeyValuePair[3];
                int tokenValue = token.intValue();
                pairs[0] = new KeyValuePair("owner", playbackOwner);
                pairs[1] = new KeyValuePair("token", tokenValue);
                pairs[2] = new KeyValuePair("durationMs", player.getDuration());
                channel.invokeMethod("playbackReady", MapUtils.mapOf(pairs), null);
            }
        }
    }

    /**
     * Accepts only a regular file directly inside filesDir/chat-media-v1 whose name is 64
     * lowercase hex characters and whose size is 1 to 52428800 bytes. Canonicalising first means a
     * path containing ".." or a subdirectory does not equal mediaDir/name and is rejected.
     */
    public final File resolveMediaFile(String path) throws IOException {
        if (path != null) {
            File file = new File(path);
            File mediaDir = new File(activity.getFilesDir(), "chat-media-v1").getCanonicalFile();
            // Only files stored directly in the media directory under their digest name are accepted
            if (Checks.areEqual(file.getCanonicalFile(), new File(mediaDir, file.getName()))) {
                Pattern pattern = Pattern.compile("[a-f0-9]{64}");
                String name = file.getName();
                if (pattern.matcher(name).matches()) {
                    if (file.isFile()) {
                        long length = file.length();
                        if (1L <= length && length < 52428801L) {
                            return file;
                        }
                    }
                    // A rejected path throws through Assertions.fail.
                    Assertions.fail("Check failed.");
                    return null;
                }
            }
            Assertions.fail("Check failed.");
            return null;
        }
        Assertions.fail("Path required");
        return null;
    }

    /**
     * The serial is bumped before anything else so a running copy task sees it has been
     * superseded. A waiting prepareDocument call gets document_cancelled, and access is revoked
     * only while an owner is still set, that is, before the viewer was launched.
     */
    public final void cancelDocument() {
        documentSerial++;
        ResultCallback pending = pendingDocumentResult;
        if (pending != null) {
            pending.error("document_cancelled", "Document opening interrupted", null);
        }
        if (documentOwner != null) {
            revokeDocumentAccess();
        }
        pendingDocumentResult = null;
        documentOwner = null;
    }

    /**
     * pendingPick is cleared before answering, so any code reached from the error callback already
     * sees no pick. An import session that exists is failed; otherwise the picker activity is
     * closed by its request code.
     */
    public final void cancelPick() {
        PendingPick pick = this.pendingPick;
        if (pick != null) {
            this.pendingPick = null;
            pick.result.error("pick_cancelled", "File import cancelled", null);
            PickCallback session = pick.importSession;
            if (session != null) {
                session.fail("pick_cancelled");
            }
            if (pick.importSession == null) {
                try {
                    activity.finishActivity(pick.requestCode);
                } catch (Exception e) {
                    // The picker may already be closed
                }
            }
        }
    }

    /**
     * Releases the recorder, deletes its file and resets both fields; audio focus is abandoned
     * only if a recorder existed.
     */
    public final void discardRecording() {
        MediaRecorder activeRecorder = this.recorder;
        boolean hadRecorder = activeRecorder != null;
        if (activeRecorder != null) {
            try {
                activeRecorder.release();
            } catch (Exception e) {
                // Releasing a failed recorder is best effort
            }
        }
        this.recorder = null;
        File file = this.recordingFile;
        if (file != null) {
            file.delete();
        }
        this.recordingFile = null;
        if (hadRecorder) {
            abandonAudioFocus();
        }
    }

    /**
     * Withdraws the viewer's read grant and deletes the copied file, leaving both document fields
     * null.
     */
    public final void revokeDocumentAccess() {
        Uri uri = documentUri;
        if (uri != null) {
            activity.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        documentUri = null;
        File file = documentFile;
        if (file != null) {
            file.delete();
        }
        documentFile = null;
    }

    /**
     * While paused, elapsed time is measured up to the pause instant. For example, started at 1000
     * and paused at 9000 with 2000 already paused gives 6000; running at 12000 with the same
     * totals gives 9000.
     */
    public final long elapsedRecordingMs() {
        long paused = this.pausedAt;
        return (paused <= 0L ? SystemClock.elapsedRealtime() : paused) - recordingStartedAt - pausedTotal;
    }

    /**
     * The serial is bumped even when no listener is held, which still makes an in-flight request's
     * serial check fail.
     */
    public final void abandonAudioFocus() {
        audioFocusSerial += 1L;
        AudioFocusListener listener = audioFocusListener;
        audioFocusListener = null;
        if (listener != null) {
            try {
                audioManager.abandonAudioFocus(listener);
            } catch (Exception e) {
                // Focus may already be lost
            }
        }
    }

    /**
     * Any previous focus is dropped first, then a new listener is created with a fresh serial. The
     * request fails whenever the phone is in a call or in communication mode.
     */
    public final void requestAudioFocus() {
        AudioManager manager = audioManager;
        // Not allowed while a phone call or VoIP call is active
        if (manager.getMode() != AudioManager.MODE_IN_CALL && manager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
            abandonAudioFocus();
            long serial = audioFocusSerial + 1L;
            audioFocusSerial = serial;
            AudioFocusListener listener = new AudioFocusListener(serial, this);
            audioFocusListener = listener;
            int granted;
            try {
                // Requests transient focus on the music stream.
                granted = manager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            } catch (Exception e) {
                // The listener is abandoned only if it is still the current one; a nested request
                // may have replaced it.
                if (audioFocusListener == listener) {
                    abandonAudioFocus();
                }
                throw e;
            }
            // Success needs the grant plus an unchanged serial and listener, because a focus
            // callback during the request could already have abandoned it.
            if (granted == AudioManager.AUDIOFOCUS_REQUEST_GRANTED && serial == audioFocusSerial && audioFocusListener == listener) {
                return;
            }
            if (audioFocusListener == listener) {
                abandonAudioFocus();
            }
            Assertions.fail("Audio focus not granted");
            return;
        }
        Assertions.fail("Check failed.");
    }

    /**
     * Teardown order: detach the player, cancel the timeout, reset readiness, invalidate and fail
     * any pending seek, empty the cache and release its player, clear the play result and owner,
     * drop focus, and finally notify the channel and answer the play call.
     */
    public final void releasePlayer(boolean failed) {
        MediaPlayer player = this.mediaPlayer;
        this.mediaPlayer = null;
        DelayedTask timeout = this.playbackTimeout;
        if (timeout != null) {
            mainHandler.removeCallbacks(timeout);
        }
        this.playbackTimeout = null;
        String owner = this.playbackOwner;
        Integer token = this.readyToken;
        playbackPrepared = false;
        this.readyToken = null;
        seekSerial += 1L;
        ResultCallback pendingSeek = this.seekResult;
        this.seekResult = null;
        if (pendingSeek != null) {
            pendingSeek.error("seek_cancelled", "Playback ended before seeking completed", null);
        }
        PlayerCache cache = this.playerCache;
        Object cached = cache.player;
        cache.player = null;
        cache.owner = null;
        cache.key = null;
        cache.prepared = false;
        cache.listener = null;
        if (cached != null) {
            cache.releaser.invoke(cached);
        }
        ResultCallback pendingPlay = this.playbackResult;
        this.playbackResult = null;
        this.playbackOwner = null;
        if (player != null) {
            abandonAudioFocus();
        }
        // playbackReleased is sent only when both owner and token were set, matching the
        // playbackReady message that carried them.
        if (owner != null && token != null) {
            this.channel.invokeMethod("playbackReleased", MapUtils.mapOf(new KeyValuePair("owner", owner), new KeyValuePair("token", token)), null);
        }
        // A failed release answers the pending play with play_failed; otherwise it is answered
        // with success.
        if (failed) {
            if (pendingPlay != null) {
                pendingPlay.error("play_failed", "Cannot play this file", null);
                return;
            }
        } else if (pendingPlay != null) {
            pendingPlay.success(null);
        }
    }
}
