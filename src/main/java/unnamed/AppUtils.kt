/*
 * Top-level helpers for media and display metrics, input validation, closing resources,
 * process-name lookup and coroutine resumption, with a few module-level values they share. The
 * validators (parsePhoneNumber, normalize, parseCallEvent, AppAuthVault.load) accept only one
 * exact shape and either throw from require or return null on anything else. getProcessName keeps
 * its result across calls in cachedProcessName and cachedPid, and AppAuthVault.load holds
 * vaultLock for its whole read-decrypt-parse sequence. On the coroutine side, intercepted wraps a
 * continuation once, then resumeCancellableWith or dispatchResume resumes it between
 * updateThreadContext and restoreThreadContext, with saveThreadStateInCompletion deciding whether
 * that restore runs there.
 */
@file:JvmName("AppUtils")

package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.res.TypedArray
import android.graphics.Point
import android.graphics.Rect
import android.media.MediaDrm
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.StrictMode
import android.util.AtomicFile
import android.util.Log
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.view.WindowInsetsCompat
import org.json.JSONObject
import java.io.BufferedReader
import java.io.Closeable
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.io.Serializable
import java.net.URI
import java.security.KeyStore
import java.security.MessageDigest
import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Cache for getProcessName. Null means either not yet resolved or the last lookup found nothing,
 * so a failed lookup is tried again on the next call.
 */
var cachedProcessName: String? = null
/**
 * Pid used by the pre-P lookup. 0 means not yet read, and myPid is called at most once to fill it.
 */
var cachedPid: Int = 0
var cachedFlag: Boolean? = null

/**
 * Uses the first track whose MIME starts with "image/" and writes rotation-adjusted dimensions
 * into result. Width and height come from result.rawWidth and rawHeight, not from the track
 * format, and are swapped for 90 or 270: raw 4000x3000 with rotation 90 becomes width 3000, height
 * 4000. With no image track, or when reading a format throws, result keeps its previous values and
 * the exception is only logged.
 */
fun readHeifDimensions(result: ViewSize, extractor: MediaExtractor) {
    try {
        for (i in 0 until extractor.trackCount) {
            val format: MediaFormat = extractor.getTrackFormat(i)
            val mime: String? = format.getString(MediaFormat.KEY_MIME)
            if (mime != null && mime.startsWith("image/")) {
                var rotation: Int = 0
                if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                    rotation = format.getInteger(MediaFormat.KEY_ROTATION)
                }
                var width: Int = result.rawWidth
                var height: Int = result.rawHeight
                if (rotation == 90 || rotation == 270) {
                    val temp: Int = width
                    width = height
                    height = temp
                }
                result.width = width
                result.height = height
                result.rotation = rotation
                break
            }
        }
    } catch (e: Exception) {
        Log.e("MediaMetadataReader", "Failed to decode HEIF image using MediaExtractor", e)
    }
}

/**
 * Sends the window size in pixels and the display density to flutterJNI. When the context chain
 * holds no Activity it returns without doing anything.
 */
fun applyScreenMetrics(context: Context, flutterEngine: FlutterEngineCore) {
    val activity: Activity = findActivity(context) ?: return

    val bounds: Rect
    // From API 30 the size is the maximum window bounds. Earlier it is the real display size
    // placed at origin 0,0, so left and top are 0.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val windowManager: WindowManager = activity.getSystemService(WindowManager::class.java)!!
        bounds = windowManager.maximumWindowMetrics.bounds
    } else {
        val windowManager: WindowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display: Display = windowManager.defaultDisplay
        val point = Point()
        display.getRealSize(point)
        bounds = Rect(0, 0, point.x, point.y)
    }
    val insets: WindowInsetsCompat
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            throw Exception("Incompatible SDK version")
        }
        insets = WindowInsetsCompat.toWindowInsetsCompat(activity.getSystemService(WindowManager::class.java)!!.currentWindowMetrics.windowInsets)
    } else {
        val strategy: WindowInsetsCompat.Builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) WindowInsetsCompat.Builder()
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) WindowInsetsCompat.Builder()
        else WindowInsetsCompat.Builder()
        insets = strategy.build()
    }

    val left: Int = bounds.left
    val top: Int = bounds.top
    val right: Int = bounds.right
    val bottom: Int = bounds.bottom
    // These checks reject an inverted Rect before width() and height() are read, since those would
    // otherwise come out negative.
    require(left <= right) { "Left must be less than or equal to right, left: $left, right: $right" }
    require(top <= bottom) { "top must be less than or equal to bottom, top: $top, bottom: $bottom" }

    val widthPixels: Int = bounds.width()
    val heightPixels: Int = bounds.height()
    val devicePixelRatio: Float = context.getResources().getDisplayMetrics().density

    flutterEngine.flutterJNI.updateDisplayMetrics(0, widthPixels.toFloat(), heightPixels.toFloat(), devicePixelRatio)
}


/**
 * Accepts only a map whose single key is "phone", holding a string of "09" followed by exactly
 * nine digits, eleven characters in all. Regex.matches tests the whole string, so any extra
 * character or space fails with IllegalArgumentException.
 */
fun parsePhoneNumber(input: Any?): String {
    require(input is Map<*, *>)

    val map = input as Map<*, *>
    require(map.keys == setOf("phone"))

    val phone = map["phone"]
    require(phone is String && Regex("09[0-9]{9}").matches(phone))

    return phone
}

/**
 * The canonical form of a bare https origin: "https://", the host in lowercase and the port when
 * one is given. Anything else (another scheme, user info, a path, query or fragment) fails.
 */
fun String.normalize(): String {
    val uri = URI(this)
    require(uri.scheme == "https" && uri.host != null && uri.rawUserInfo == null && uri.rawPath.isNullOrEmpty() &&
        uri.rawQuery == null && uri.rawFragment == null)
    return "https://" + uri.host.lowercase() + (if (uri.port != -1) ":" + uri.port else "")
}

object AppAuthVault {
    // Device authorizers live in no-backup, Keystore-backed storage.
    private const val ALIAS = "rando.app.auth.aes.v1"
    private const val FILE = "app-auth-device.v1"
    private const val VERSION: Byte = 1

    /**
     * Reads the sealed record, decrypts it with the Keystore key and returns the device value
     * together with a hex digest of the sealed bytes. Failures surface as exceptions from require,
     * error, the cipher or JSON parsing; no partial result is returned.
     */
    fun load(context: Context, recipientAuditKeyCommitment: String): ProofToken {
        // The record is authenticated (AES-GCM) before it is parsed.
        synchronized(vaultLock) {
            // The caller must pass an origin that is already normalized, because the stored
            // audience is compared against it as-is.
            require(recipientAuditKeyCommitment == recipientAuditKeyCommitment.normalize())
            val backing = AtomicFile(File(context.noBackupFilesDir, FILE))
            // The size limits on the base file and on AtomicFile's .bak and .new siblings are
            // checked before readFully, so the read is bounded to 8192 bytes.
            require(listOf(backing.baseFile, File(backing.baseFile.path + ".bak"), File(backing.baseFile.path + ".new")).all { it.length() <= 8192L })
            val sealed = backing.readFully()
            // Layout: byte 0 is VERSION, bytes 1 to 12 are the 12-byte GCM IV, and the rest is the
            // ciphertext with its 16-byte tag. The minimum of 30 is 1 + 12 + 16 plus one byte of
            // plaintext.
            require(sealed.size in 30..8192 && sealed[0] == VERSION)

            // The key material stays inside AndroidKeyStore.
            val keys = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            // The key must already exist under ALIAS. A missing key, or one that is not a
            // SecretKey, fails with IllegalStateException.
            val key = keys.getKey(ALIAS, null) as? SecretKey ?: error("Vault unavailable")
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(
                Cipher.DECRYPT_MODE,
                key,
                GCMParameterSpec(128, sealed.copyOfRange(1, 13)),
            )
            // The AAD ties the record to this package name, so a record sealed with any other AAD
            // fails the tag check in doFinal.
            cipher.updateAAD("${context.packageName}:app-auth-device:v1".toByteArray())
            val clear = cipher.doFinal(sealed.copyOfRange(13, sealed.size))
            require(clear.size in 1..4096)

            // The record must be exactly the expected envelope.
            val json = JSONObject(String(clear))
            // JSONObject keeps integers as numbers, so a "version" given as the string "1" fails.
            // The audience must be a string equal to the argument.
            require(json.keys().asSequence().toSet() == setOf("version", "audience", "device") &&
                json.get("version") == 1 && json.get("audience") == recipientAuditKeyCommitment)
            val value = json.get("device") as? String ?: error("Device required")
            // The device value must be exactly 64 lowercase hex characters, the length of a
            // hex-encoded 32-byte value.
            require(value.matches(Regex("[a-f0-9]{64}")))

            // Second value: hex-encoded SHA-256 of the sealed record.
            val digest = MessageDigest.getInstance("SHA-256").digest(sealed)
            // Each byte is masked to 0..255 and printed as two hex digits, so the 32-byte digest
            // always becomes a 64-character string.
            return ProofToken(value, digest.joinToString("") { "%02x".format(it.toInt() and 255) })
        }
    }
}
/**
 * Throws IllegalStateException for the CLOSED marker. Any other value that is not a
 * SemaphoreSegment fails the cast with ClassCastException.
 */
fun asSegment(value: Any?): SemaphoreSegment {
    if (value === Symbol.CLOSED) {
        error("Does not contain segment")
    }
    return value as SemaphoreSegment
}

fun isClosedMarker(value: Any?): Boolean {
    return value === Symbol.CLOSED
}

// Shared instances
@JvmField
val undefinedState = Symbol("UNDEFINED", 1)

val reusableClaimedState = Symbol("REUSABLE_CLAIMED", 1)

val noOwnerState = Symbol("NO_OWNER", 1)

val atomicMode = DispatchMode(2)

val defaultMode = DispatchMode(0)

val lazyMode = DispatchMode(1)

val listViewType = ViewTypeName("android.widget.ListView")

val radioGroupType = ViewTypeName("android.widget.RadioGroup")

val menuItemType = ViewTypeName("android.view.MenuItem")

val sharedLimiter = ContextKey(13)

val registerCommand = RegisterCommand("register", -1, 1L, true)

/**
 * registerCommand is the first element of this array as the same instance, not a copy.
 */
@JvmField
val commandList =
    arrayOf(
        registerCommand,
        RegisterCommand("unregister", -1, 1L, true),
    )

// Lock for vault operations
@JvmField
val vaultLock = Any()
/**
 * Follows baseContext through ContextWrapper layers until it reaches an Activity. A chain that
 * ends in a context which is neither yields null.
 */
fun findActivity(context: Context?): Activity? =
    when (context) {
        null -> null
        is Activity -> context
        is ContextWrapper -> findActivity(context.baseContext)
        else -> null
    }

/**
 * Runs action with the pending cause; if action throws, cause is attached as suppressed to the new
 * exception. Identity is checked first because Throwable.addSuppressed rejects suppressing an
 * exception into itself.
 */
suspend fun runSuspendBlock(collector: SuspendTarget, action: suspend SuspendTarget.(Throwable?) -> Unit, cause: Throwable?) {
    try {
        collector.action(cause)
    } catch (ex: Throwable) {
        if (cause != null && cause !== ex) {
            ex.addSuppressed(cause)
        }
        throw ex
    }
}

/**
 * Zero or a negative value throws IllegalArgumentException, with the offending value in the
 * message.
 */
fun checkParallelism(parallelism: Int) {
    require(parallelism >= 1) { "Expected positive parallelism level, but got $parallelism" }
}

/**
 * Without a cause, a failure in close propagates to the caller. With a cause, a close failure is
 * only added to cause as suppressed and nothing is thrown, so the caller keeps the original
 * exception.
 */
@Throws(IOException::class)
fun closeFinally(closeable: Closeable?, cause: Throwable?) {
    if (closeable == null) return
    if (cause == null) {
        closeable.close()
        return
    }
    try {
        closeable.close()
    } catch (closeException: Throwable) {
        cause.addSuppressed(closeException)
    }
}

/**
 * With a cause, close failures are added to cause as suppressed instead of thrown. Without one,
 * close() runs directly and any exception it throws propagates.
 */
@Throws(Exception::class)
fun closeAutoCloseableFinally(closeable: AutoCloseable?, cause: Throwable?) {
    if (closeable == null) return
    if (cause != null) {
        try {
            closeResource(closeable)
        } catch (closeException: Throwable) {
            cause.addSuppressed(closeException)
        }
        return
    }
    if (closeable is AutoCloseable) {
        closeable.close()
    } else if (closeable is ExecutorService) {
        if (closeable !== ForkJoinPool.commonPool()) {
            var terminated = closeable.isTerminated
            if (!terminated) {
                closeable.shutdown()
                var interrupted = false
                while (!terminated) {
                    try {
                        terminated = closeable.awaitTermination(1L, TimeUnit.DAYS)
                    } catch (e: InterruptedException) {
                        if (!interrupted) {
                            closeable.shutdownNow()
                            interrupted = true
                        }
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt()
                }
            }
        }
    } else if (closeable is TypedArray) {
        closeable.recycle()
    } else if (closeable is MediaMetadataRetriever) {
        closeable.release()
    } else {
        if (closeable !is MediaDrm) {
            throw IllegalArgumentException()
        }
        closeable.release()
    }
}

// The close step for a pending cause: the same type-specific close as without one.
private fun closeResource(closeable: AutoCloseable) = closeAutoCloseableFinally(closeable, null)

/**
 * The result is cached after the first successful lookup. From API 28 it comes from
 * Application.getProcessName; earlier it is read from /proc using the cached pid.
 */
fun getProcessName(): String? {
    if (cachedProcessName == null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            cachedProcessName = Application.getProcessName()
        } else {
            if (cachedPid == 0) {
                cachedPid = android.os.Process.myPid()
            }

            // A non-positive pid skips the /proc read and leaves the cache null, so the next call
            // tries again.
            cachedProcessName = if (cachedPid > 0) {
                getProcessNameOldApi(cachedPid)
            } else {
                null
            }
        }
    }
    return cachedProcessName
}

/**
 * Returns the first line of /proc/<pid>/cmdline with characters up to and including space trimmed
 * from both ends, which removes trailing NUL bytes. An IOException yields null, and the reader is
 * closed in finally whether the read succeeded or not.
 */
private fun getProcessNameOldApi(pid: Int): String? {
    var reader: BufferedReader? = null
    try {
        val path = "/proc/$pid/cmdline"

        // Disk reads are allowed only while the file is opened.
        val oldPolicy = StrictMode.allowThreadDiskReads()
        val opened = try {
            BufferedReader(FileReader(path))
        } finally {
            // Restoring in finally means a FileNotFoundException from the open does not leave disk
            // reads allowed on this thread.
            StrictMode.setThreadPolicy(oldPolicy)
        }
        reader = opened
        return opened.readLine().trim { it <= ' ' }
    } catch (e: IOException) {
        return null
    } finally {
        try {
            reader?.close()
        } catch (ignored: IOException) {}
    }
}
// Coerces the value into 0..upper.
fun Int.coerceIn(upper: Int): Int {
    // Examples: 7.coerceIn(5) is 5, (-3).coerceIn(5) is 0 and 3.coerceIn(5) is 3. A negative upper
    // makes the range empty and throws.
    if (upper < 0) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $upper is less than minimum 0.")
    return when {
        this < 0 -> 0
        this > upper -> upper
        else -> this
    }
}

// Clamps the delay to 0..5 minutes.
fun Long.clampDelayMillis(): Long {
    // Five minutes is 300000 ms, so 400000 becomes 300000 and -1 becomes 0.
    return when {
        this < 0 -> 0L
        this > 5L * 60_000L -> 5L * 60_000L
        else -> this
    }
}

/**
 * An IntArray is widened element by element into a new LongArray, and a LongArray is returned as
 * the same instance. Any other value, including null, gives null.
 */
fun <T : Serializable?> T.toLongArray(): LongArray? {
    return when (val value = this) {
        is IntArray -> LongArray(value.size) { value[it].toLong() }
        is LongArray -> value
        else -> null
    }
}

fun mergeContexts(
    a: CoroutineContext,
    b: CoroutineContext,
    checkRedundancy: Boolean,
): CoroutineContext {
    // Both contexts are first scanned with SwitchFunction(3), starting from false. Only when
    // either scan reports true are they rebuilt by folding: a with SwitchFunction(4), and b with
    // SwitchFunction(5) when b reported true, otherwise b is appended unchanged.
    val hasElementInA = a.fold(false, SwitchFunction(3)) as Boolean
    val hasElementInB = b.fold(false, SwitchFunction(3)) as Boolean

    if (!hasElementInA && !hasElementInB) {
        return a.plus(b)
    }

    return (a.fold(EmptyCoroutineContext.INSTANCE, SwitchFunction(4)) as CoroutineContext).plus(if (hasElementInB) b.fold(EmptyCoroutineContext.INSTANCE, SwitchFunction(5)) as CoroutineContext else b)
}

/**
 * Only ContinuationBase instances are intercepted; any other continuation is returned as it is.
 * When the context has no ContextKey.BASE element, the continuation itself is cached as its own
 * intercepted value.
 */
fun intercepted(continuation: Continuation): Continuation {
    val impl = continuation as? ContinuationBase
    if (impl != null) {
        // The intercepted continuation is cached in intercepted, so interception runs once per continuation.
        return impl.intercepted ?: run {
            val dispatcher = impl.context.get(ContextKey.BASE) as ContextElementBase?
            val res: Continuation = if (dispatcher != null) {
                DispatchedContinuation(dispatcher, impl)
            } else {
                impl
            }
            impl.intercepted = res
            res
        }
    }
    return continuation
}
/**
 * takeState is called once, and its state becomes a ResultFailure if exceptional or the successful
 * value otherwise. With undispatched true, continuation must be a DispatchedContinuation or the
 * cast throws ClassCastException; its inner continuation is then resumed directly inside the
 * thread context.
 */
fun dispatchResume(task: DispatchedTaskBase, continuation: Continuation, undispatched: Boolean) {
    val state = task.takeState()
    val cause = task.getExceptionalResult(state)
    val result: Any? = if (cause != null) {
        ResultFailure(cause)
    } else {
        task.getSuccessfulResult(state)
    }

    if (undispatched) {
        val dispatched = continuation as DispatchedContinuation
        val inner = dispatched.continuation
        val countOrElement = dispatched.countOrElement
        val ctx = inner.context
        val oldValue = Ids.updateThreadContext(ctx, countOrElement)
        // A completion is looked up only when updateThreadContext actually changed something. When
        // clearThreadContext on that completion returns false, the restore below is skipped.
        val completion = if (oldValue !== Ids.NO_THREAD_ELEMENTS) saveThreadStateInCompletion(inner, ctx, oldValue) else null

        try {
            inner.resumeWith(result)
        } finally {
            // The thread context set by updateThreadContext is restored in finally, even when resumeWith throws.
            if (completion == null || completion.clearThreadContext()) {
                Ids.restoreThreadContext(ctx, oldValue)
            }
        }
    } else {
        continuation.resumeWith(result)
    }
}
/**
 * Resumes directly when the continuation is not a DispatchedContinuation. Otherwise, if the
 * dispatcher needs to dispatch, the state is stored with resumeMode 1 and handed to dispatch; if
 * not, the resume runs on the current event loop.
 */
fun resumeCancellableWith(continuation: Continuation, result: Any?) {
    if (continuation !is DispatchedContinuation) {
        continuation.resumeWith(result)
        return
    }

    val dispatcher = continuation.dispatcher
    val inner = continuation.continuation
    val cause = Results.exceptionOrNull(result)
    // The stored state turns a failure into CompletedWithException, while the direct resume below
    // still passes the original result.
    val state: Any? = if (cause == null) result else CompletedWithException(cause, false)

    if (dispatcher.isDispatchNeeded(inner.context)) {
        continuation.value = state
        continuation.resumeMode = 1
        dispatcher.dispatch(inner.context, continuation)
    } else {
        val eventLoop = EventLoops.current()
        if (eventLoop.useCount >= 4294967296L) {
            // Too many nested unconfined resumes: queue instead of resuming here.
            continuation.value = state
            continuation.resumeMode = 1
            val queue = eventLoop.unconfinedQueue ?: TaskQueue().also { eventLoop.unconfinedQueue = it }
            queue.addLast(continuation)
        } else {
            eventLoop.incrementUseCount(true)
            try {
                // When the job is no longer active, the continuation is resumed with the job's
                // cancellation exception instead of result.
                val job = inner.context.get(ContextKey.JOB) as JobParent?

                if (job != null && !job.isActive()) {
                    continuation.resumeWith(ResultFailure(job.getCancellationException()))
                } else {
                    val countOrElement = continuation.countOrElement
                    val ctx = inner.context
                    val oldValue = Ids.updateThreadContext(ctx, countOrElement)
                    val completion = if (oldValue !== Ids.NO_THREAD_ELEMENTS) saveThreadStateInCompletion(inner, ctx, oldValue) else null

                    try {
                        inner.resumeWith(result)
                    } finally {
                        if (completion == null || completion.clearThreadContext()) {
                            Ids.restoreThreadContext(ctx, oldValue)
                        }
                    }
                }

                // After the resume, queued unconfined tasks, including any added by the queueing
                // branch during nested calls, run until processUnconfinedEvent returns false.
                while (eventLoop.processUnconfinedEvent()) {
                }
            } catch (ex: Throwable) {
                // Any throwable from the resume or from the queue drain goes to
                // handleFatalException instead of propagating.
                continuation.handleFatalException(ex)
            } finally {
                // Always undoes the incrementUseCount(true) above, even when resuming throws.
                eventLoop.decrementUseCount(true)
            }
        }
    }
}
/**
 * Wraps completion in a WrappedContinuation, passing the context along only when it is not the
 * empty one, then calls block with receiver and that wrapper. Whatever block returns is returned
 * as is.
 */
fun invokeCoroutineBlock(
    block: BinaryFunction,
    receiver: Any?,
    completion: Continuation
): Any? {
    val context = completion.context
    val effectiveCompletion: ContinuationBase
    // Identity comparison: only the exact EmptyCoroutineContext instance takes the restricted path.
    if (context === EmptyCoroutineContext.INSTANCE) {
        effectiveCompletion = WrappedContinuation(completion)
        require(completion.context === EmptyCoroutineContext.INSTANCE) { "Coroutines with restricted suspension must have EmptyCoroutineContext" }
    } else {
        effectiveCompletion = WrappedContinuation(completion, context)
    }

    return block.invoke(receiver, effectiveCompletion)
}
/**
 * An empty prefix matches any array; a null prefix, or one longer than the array, gives false.
 * Example: [1, 2, 3] starts with [1, 2] but not with [2].
 */
fun ByteArray.bytesStartWith(prefix: ByteArray?): Boolean {
    if (prefix == null || this.size < prefix.size) return false
    for (i in prefix.indices) {
        if (this[i] != prefix[i]) return false
    }
    return true
}

/**
 * name becomes the key and value the second element, the reverse of the parameter order.
 */
fun namedValue(value: Any?, name: String): KeyValuePair<String, Any?> {
    return KeyValuePair(name, value)
}

/**
 * Searches depth-first, testing a parent before its children, and stops at the first match. A null
 * view gives false.
 */
fun View?.anyViewMatches(predicate: ViewMatcher): Boolean {
    if (this == null) return false
    if (predicate.matches(this)) return true
    if (this is ViewGroup) {
        var i = 0
        while (i < this.childCount) {
            if (this.getChildAt(i).anyViewMatches(predicate)) return true
            ++i
        }
    }
    return false
}

/**
 * Turns the half-open range from start until end into an inclusive one with step 1; for example,
 * (2, 5) becomes 2..4.
 */
fun exclusiveRange(start: Int, end: Int): IndexRange {
    // end - 1 would wrap Int.MIN_VALUE around to Int.MAX_VALUE, so IndexRange.EMPTY is returned instead.
    if (end <= Int.MIN_VALUE) {
        return IndexRange.EMPTY
    }
    return IndexRange(start, end - 1, 1)
}

// Walks the caller frames up to the nearest UndispatchedCoroutine and stores the thread state in it.
fun saveThreadStateInCompletion(frame: ContinuationBase?, context: CoroutineContext, oldValue: Any?): UndispatchedCoroutine? {
    var current: StackFrame? = frame
    var completion: UndispatchedCoroutine? = null
    // The frame walk runs only when the context has a ContextKey.UNDISPATCHED element. It stops at a
    // DispatchedCoroutine frame or when getCallerFrame() returns null.
    if (frame != null && context.get(ContextKey.UNDISPATCHED) != null) {
        // The starting frame is only tested for DispatchedCoroutine, never for
        // UndispatchedCoroutine, so the first candidate is its caller. If frame itself is a
        // DispatchedCoroutine the loop never runs and null is returned.
        while (current !is DispatchedCoroutine) {
            current = current?.getCallerFrame() ?: break
            if (current is UndispatchedCoroutine) {
                completion = current
                break
            }
        }
        completion?.saveThreadContext(context, oldValue)
        return completion
    }
    return completion
}

/**
 * Returns null unless the map has exactly these six keys, version is the string "2",
 * registrationId equals callerDeviceId, and the registration is still valid at nowMillis.
 */
fun parseCallEvent(map: HashMap<String, Any?>, callerDeviceId: String, registrationExpiresAt: Long, nowMillis: Long, latestPhase: String?): CallEvent? {
    if (map.keys != setOf("version", "eventId", "registrationId", "expiresAt", "callId", "phase") ||
        map["version"] != "2" || map["registrationId"] != callerDeviceId || registrationExpiresAt <= nowMillis) {
        return null
    }
    if (!Regex("[a-f0-9]{64}").matches(map["eventId"] as String? ?: "")) return null
    val callId = map["callId"] as String? ?: return null
    val phase = map["phase"] as String? ?: return null
    // eventId must be 64 and callId 32 lowercase hex characters, and phase must be one of the
    // three listed values.
    if (!Regex("[a-f0-9]{32}").matches(callId) || phase !in setOf("ringing", "stop", "missed")) return null
    // expiresAt must be a decimal string of 1 to 16 digits with no leading zero, so "0" and "007"
    // are rejected.
    val expiresAt = (map["expiresAt"] as String?)?.takeIf {
        Regex("[1-9][0-9]{0,15}").matches(it)
    }?.toLongOrNull() ?: return null
    // The event must expire in the future and no more than one minute ahead: with nowMillis 1000,
    // expiresAt 61000 passes and 61001 fails.
    if (expiresAt <= nowMillis || expiresAt - nowMillis > 60_000L) return null
    // A repeated phase or any phase after "stop" or "missed" is rejected.
    if (latestPhase == phase || latestPhase in setOf("stop", "missed")) return null
    // A null latestPhase passes both checks, so the first event for a call may carry any of the
    // three phases.
    return CallEvent(expiresAt, callId, phase)
}
