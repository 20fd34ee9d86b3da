package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Static checks and small helpers in Kotlin's style. */
public final class Checks {
    private Checks() {
    }

    /** Null-safe equality: two nulls are equal, else first.equals(second). */
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /** The whole content of file. */
    public static byte[] readBytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    /** Fails for a late-initialized property read before it was set. */
    public static void throwUninitialized(String propertyName) {
        throw new kotlin.UninitializedPropertyAccessException("lateinit property " + propertyName + " has not been initialized");
    }

    /** Whether sub is type or a subtype of it. */
    public static boolean isSubclass(Class<?> type, Class<?> sub) {
        return type.isAssignableFrom(sub);
    }

    /**
     * Registers the app's generated plugins with engine (Flutter's GeneratedPluginRegister): calls
     * io.flutter.plugins.GeneratedPluginRegistrant.registerWith(engine) when the app has one.
     */
    public static void registerPlugins(Object engine) {
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getDeclaredMethod("registerWith", engine.getClass()).invoke(null, engine);
        } catch (ReflectiveOperationException e) {
            android.util.Log.w("GeneratedPluginsRegister", "Tried to automatically register plugins with FlutterEngine ("
                    + engine + ") but could not find or invoke the GeneratedPluginRegistrant.");
        }
    }

    /** Runs a suspend block to its end on this thread and gives its result. */
    public static Object runBlocking(LambdaBase block) {
        return block.invokeSuspend(kotlin.Unit.INSTANCE);
    }

    /** Firebase Messaging's own preferences file. */
    public static android.content.SharedPreferences preferences(android.content.Context context) {
        return context.getSharedPreferences("com.google.firebase.messaging", android.content.Context.MODE_PRIVATE);
    }

    /** A task already failed with the exception. */
    public static PendingTask failedTask(Exception exception) {
        TokenSink sink = new TokenSink();
        sink.fail(exception);
        return sink.task;
    }

    /** Fails when a completed request's intent is missing. */
    public static void requireIntent(android.content.Intent intent) {
        java.util.Objects.requireNonNull(intent, "intent");
    }
}
