/*
 * Turns incoming push data into notifications for messages, social activity, reviews and private
 * calls, keeping the registration, a de-duplication list, call phases and pending taps in one JSON
 * file in the no-backup directory. Access is tied to a device key, the SHA-256 of a device auth
 * file: registration needs a matching PushOperationScope, and the tap methods need a matching
 * stamp. onPushMessage (which hands version "2" to onCallPush) filters, de-duplicates, saves state
 * and then posts a notification tagged "rando-push:…" whose PendingIntent returns through
 * handleActivityIntent or handleCallIntent. Those record a tap that takeMessageTap/takeCallTap
 * offer to the shared relays and the consume methods settle. The same class, switched by kind,
 * also serves as a JSON method-channel codec, a Firebase component factory and registrar hook, a
 * task result reader, a clock and a profile-installer logger. Helpers cover preference protos,
 * weekly slot times and bounded avatar reads.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.util.AtomicFile;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.firebase.annotations.concurrent.Background;
import com.google.firebase.annotations.concurrent.Lightweight;
import com.google.firebase.components.ComponentRegistrar;

import dev.rando.prototype.rando_student_app.MainActivity;
import dev.rando.prototype.rando_student_app.RandoMessagingService;
import dev.rando.prototype.rando_student_app.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RandoPushHandler implements MethodCodec, ComponentFactory, ChannelCallHandler, TaskResultReader, Clock,
        ByteArrayCopier, DiagnosticsCallback, ComponentHook {
    /**
     * When set, onPushMessage drops message and social pushes, and onCallPush still saves call
     * state and cancels the ringing notification but posts nothing new; it is volatile because it
     * is read without holding a lock.
     */
    public static volatile boolean notificationsMuted;
    public static RandoPushHandler instance;
    /**
     * These preset instances differ only in kind, which picks the branch in then, provide and
     * onMethodCall; kind 3 makes provide use the Background executor and kind 27 makes then unwrap
     * a CloudMessage.
     */
    public static final RandoPushHandler INSTANCE_1 = new RandoPushHandler(1);
    public static final RandoPushHandler INSTANCE_2 = new RandoPushHandler(2);
    public static final RandoPushHandler INSTANCE_3 = new RandoPushHandler(3);
    public static final RandoPushHandler INSTANCE_4 = new RandoPushHandler(4);
    public static final RandoPushHandler INSTANCE_5 = new RandoPushHandler(5);
    public static final RandoPushHandler PUSH = new RandoPushHandler(6);
    /**
     * Shared by every instance: holds the current PushOperationScope and the last issued scope id,
     * advanced by openScope and read or reset by checkScope, closeScope and clear.
     */
    public static final ScopeRegistry scopes = new ScopeRegistry();
    /**
     * Message taps go through this relay: takeMessageTap offers the stored tap for a request id
     * and consumeMessageTap consumes it; callTapRelay plays the same role for call taps, and
     * clearPushState resets both.
     */
    public static final TapRelay tapRelay = new TapRelay(17, false);
    public static final TapRelay callTapRelay = new TapRelay(17, false);
    public static final RandoPushHandler INSTANCE_8 = new RandoPushHandler(8);
    public static final RandoPushHandler INSTANCE_27 = new RandoPushHandler(27);
    public static final RandoPushHandler INSTANCE_28 = new RandoPushHandler(28);
    /**
     * Fixed at construction; the Object constructor sets it to 21, which takes the default branch
     * in then, provide and onMethodCall.
     */
    public final int kind;

    public RandoPushHandler(Object binding) {
        this.kind = 21;
        new CopyOnWriteArrayList<>();
    }

    public static void requireVaultStamp(Context context, String vaultStamp) throws IOException, NoSuchAlgorithmException {
        // The key is derived before the stamp is looked at, so a missing or wrongly sized auth
        // file fails here whatever the caller passed.
        String current = computeVaultKey(context);
        // A stamp that does not look like 64 lowercase hex characters is reported as "Failed
        // requirement.", while a well-formed stamp that differs from the current key is reported
        // as "Check failed.", so a bad argument can be told apart from a stale key.
        if (ProtoUtil.matches("[a-f0-9]{64}", vaultStamp)) {
            if (vaultStamp.equals(current)) {
                return;
            }
            Assertions.fail("Check failed.");
            return;
        }
        MultiService.throwIllegalArgumentMessage("Failed requirement.");
    }

    public static void clearPushState(Context context) {
        // Pending taps in both relays are dropped first, so nothing queued before the reset can be
        // consumed afterwards.
        tapRelay.pending = null;
        callTapRelay.pending = null;
        // Same file that readState and writeState use.
        AtomicFile atomicFile = new AtomicFile(new File(context.getNoBackupFilesDir(), "messenger-push.v1"));
        try {
            // The notification cleanup sits in finally, so shown notifications are still removed
            // when the delete throws.
            atomicFile.delete();
        } finally {
            // Best effort: remove any push notifications that are still shown.
            try {
                NotificationManager manager = context.getSystemService(NotificationManager.class);
                StatusBarNotification[] activeNotifications = manager.getActiveNotifications();
                ArrayList matching = new ArrayList<>();
                for (StatusBarNotification notification : activeNotifications) {
                    String tag = notification.getTag();
                    // The "rando-push:" prefix matches every tag this class posts:
                    // "rando-push:<event>", "rando-push:missed:<call>" and
                    // "rando-push:call:<call>".
                    if (tag != null && tag.startsWith("rando-push:")) {
                        matching.add(notification);
                    }
                }
                // Matches are gathered first and cancelled in a second pass, so the snapshot array
                // is not read while cancelling.
                for (int i = 0; i < matching.size(); i++) {
                    StatusBarNotification notification = (StatusBarNotification) matching.get(i);
                    manager.cancel(notification.getTag(), notification.getId());
                }
            } catch (Exception ignored) {
            }
        }
        // After deletion the base file and the ".bak" and ".new" side files beside it must all be
        // gone; if any remains the method ends with "Check failed.".
        if (!atomicFile.getBaseFile().exists() && !new File(atomicFile.getBaseFile().getPath() + ".bak").exists()
                && !new File(atomicFile.getBaseFile().getPath() + ".new").exists()) {
            return;
        }
        Assertions.fail("Check failed.");
    }

    /**
     * Returns the epoch millis of the soonest slot strictly after now, evaluated in the
     * Asia/Tehran zone; slots are 1 to 7 WeeklyAlarm entries with distinct weekdays 1..7, hours
     * 12..23 and minutes 0..59, and anything else fails with "Failed requirement.".
     */
    public static long nextSlotTime(long now, ArrayList slots) {
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Tehran");
        // An empty list or more than seven slots skips straight to the failure at the end.
        if (!slots.isEmpty() && slots.size() <= 7) {
            ArrayList days = new ArrayList<>(CollectionUtils.sizeOf(slots));
            Iterator dayIterator = slots.iterator();
            while (dayIterator.hasNext()) {
                days.add(Integer.valueOf(((WeeklyAlarm) dayIterator.next()).weekday));
            }
            // Distinct weekdays are checked by comparing set and list sizes, e.g. Monday 13:00 and
            // Monday 18:00 give a set of 1 against 2 slots and are rejected.
            if (CollectionUtils.toSet(days).size() == slots.size()) {
                Iterator rangeIterator = slots.iterator();
                while (rangeIterator.hasNext()) {
                    WeeklyAlarm slot = (WeeklyAlarm) rangeIterator.next();
                    int day = slot.weekday;
                    int hour = slot.hour;
                    int minute = slot.minute;
                    // Hours below 12 are rejected, so only slots from noon to 23:59 are accepted.
                    if (day < 1 || day >= 8 || hour < 12 || hour >= 24 || minute < 0 || minute >= 60) {
                        MultiService.throwIllegalArgumentMessage("Failed requirement.");
                        return 0L;
                    }
                }
                Iterator slotIterator = slots.iterator();
                if (!slotIterator.hasNext()) {
                    throw new NoSuchElementException();
                }
                // The first slot seeds the minimum and the loop below compares the rest; each slot
                // gets a fresh Calendar set to now, so one slot's day shift never carries into the
                // next.
                WeeklyAlarm first = (WeeklyAlarm) slotIterator.next();
                Calendar calendar = Calendar.getInstance(timeZone);
                calendar.setTimeInMillis(now);
                // (DAY_OF_WEEK + 5) % 7 + 1 turns Sunday=1..Saturday=7 into Monday=1..Sunday=7, the
                // numbering slot.weekday uses.
                // Example: on a Wednesday today is (4 + 5) % 7 + 1 = 3, so a Monday slot is (1 - 3
                // + 7) % 7 = 5 days ahead.
                calendar.add(Calendar.DAY_OF_YEAR, ((first.weekday - (((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7) + 1)) + 7) % 7);
                // Seconds and milliseconds are cleared, so the candidate lands exactly on the slot
                // minute.
                calendar.set(Calendar.HOUR_OF_DAY, first.hour);
                calendar.set(Calendar.MINUTE, first.minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // A slot earlier today or at exactly now moves a week ahead: on Wednesday 14:00 a
                // Wednesday 13:00 slot has a 0-day offset, lands before now and becomes next
                // Wednesday, so the result is always later than now.
                if (calendar.getTimeInMillis() <= now) {
                    calendar.add(Calendar.DAY_OF_YEAR, 7);
                }
                long soonest = calendar.getTimeInMillis();
                while (slotIterator.hasNext()) {
                    WeeklyAlarm next = (WeeklyAlarm) slotIterator.next();
                    Calendar nextCalendar = Calendar.getInstance(timeZone);
                    nextCalendar.setTimeInMillis(now);
                    nextCalendar.add(Calendar.DAY_OF_YEAR, ((next.weekday - (((nextCalendar.get(Calendar.DAY_OF_WEEK) + 5) % 7) + 1)) + 7) % 7);
                    nextCalendar.set(Calendar.HOUR_OF_DAY, next.hour);
                    nextCalendar.set(Calendar.MINUTE, next.minute);
                    nextCalendar.set(Calendar.SECOND, 0);
                    nextCalendar.set(Calendar.MILLISECOND, 0);
                    if (nextCalendar.getTimeInMillis() <= now) {
                        nextCalendar.add(Calendar.DAY_OF_YEAR, 7);
                    }
                    long candidate = nextCalendar.getTimeInMillis();
                    // Keeps the earlier candidate; on a Wednesday, Monday 13:00 is 5 days ahead
                    // and Friday 20:00 is 2 days ahead, so Friday is returned.
                    if (soonest > candidate) {
                        soonest = candidate;
                    }
                }
                return soonest;
            }
        }
        MultiService.throwIllegalArgumentMessage("Failed requirement.");
        return 0L;
    }

    private final void ignoreCall(MethodCall call, ResultCallback reply) {}

    public static boolean messagesPermitted(Context context) {
        // getClass() dereferences context, so a null context throws NullPointerException before
        // any system call.
        context.getClass();
        // Needs both the app-wide notification switch and a message channel not set to
        // IMPORTANCE_NONE; a channel that does not exist yet counts as enabled.
        return NotificationGate.isEnabled(new NotifierWrapper(context).manager) && isChannelEnabled(context, "rando_messenger_messages_v1");
    }

    public static JSONObject readState(Context context) {
        try {
            File file = new File(context.getNoBackupFilesDir(), "messenger-push.v1");
            AtomicFile atomicFile = new AtomicFile(file);
            // With no file there is an empty object, whose missing "enabled" reads as false, so
            // callers treat push as not registered.
            if (!atomicFile.getBaseFile().exists()) {
                return new JSONObject();
            }
            // Files above 32768 bytes are refused; writeState enforces the same cap, so anything
            // it writes can be read back.
            if (atomicFile.getBaseFile().length() <= 32768L) {
                byte[] bytes = atomicFile.readFully();
                return new JSONObject(new String(bytes, ByteUtils.UTF_8));
            }
            Assertions.fail("Check failed.");
            return null;
        } catch (Throwable thrown) {
            // IOException, JSONException and the size failure are all rethrown unchanged through
            // sneakyThrow although the method declares none; isEnabled and status catch them where
            // they need a fallback.
            throw sneakyThrow(thrown);
        }
    }

    public static ResultHolder readPreferences(FileInputStream stream) {
        try {
            PreferenceMap stored;
            try {
                // Decodes the whole stream as a PreferenceMap; a malformed stream becomes
                // CorruptionException with the parse error as cause.
                stored = PreferenceMap.parseFrom(stream);
            } catch (ReadException e) {
                throw new CorruptionException("Unable to parse preferences proto.", e);
            }
            KeyValuePair[] pairs = new KeyValuePair[0];
            ResultHolder preferences = new ResultHolder(false);
            KeyValuePair[] pairsCopy = Arrays.copyOf(pairs, 0);
            preferences.beginWrite();
            if (pairsCopy.length > 0) {
                KeyValuePair pair = pairsCopy[0];
                throw null;
            }
            Map map = stored.getPreferencesMap();
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                String key = (String) entry.getKey();
                PreferenceValue value = (PreferenceValue) entry.getValue();
                int valueCase = value.getValueCase();
                // Value case 0 means no value and maps to -1, failing with "Value case is null.";
                // other cases go through the ValueCaseBranches table to pick the Java type stored
                // under DataRequest(key).
                switch (valueCase == 0 ? -1 : ValueCaseBranches.BRANCH_BY_ORDINAL[ProtoUtil.ordinal(valueCase)]) {
                    case -1:
                        throw new CorruptionException("Value case is null.", null);
                    case 1:
                        preferences.put(new DataRequest(key), value.getBoolean());
                        continue;
                    case 2:
                        preferences.put(new DataRequest(key), value.getFloat());
                        continue;
                    case 3:
                        preferences.put(new DataRequest(key), value.getDouble());
                        continue;
                    case 4:
                        preferences.put(new DataRequest(key), value.getInteger());
                        continue;
                    case 5:
                        preferences.put(new DataRequest(key), value.getLong());
                        continue;
                    case 6: {
                        String text = value.getString();
                        preferences.put(new DataRequest(key), text);
                        continue;
                    }
                    case 7: {
                        List strings = value.getStringSet().getStringsList();
                        // A string set is stored as a Set, the same type writePreferences turns
                        // back into a StringSet.
                        preferences.put(new DataRequest(key), CollectionUtils.toSet(strings));
                        continue;
                    }
                    case 8: {
                        ByteStringValue byteString = value.getBytes();
                        int size = byteString.size();
                        byte[] bytes;
                        // An empty byte string shares the EMPTY array, while any other is copied,
                        // so the returned value does not share the proto's buffer.
                        if (size == 0) {
                            bytes = ByteStringValue.EMPTY.bytes;
                        } else {
                            bytes = new byte[size];
                            System.arraycopy(byteString.bytes, 0, bytes, 0, size);
                        }
                        preferences.put(new DataRequest(key), bytes);
                        continue;
                    }
                    case 9:
                        throw new CorruptionException("Value not set.", null);
                    default:
                        throw new kotlin.NoWhenBranchMatchedException();
                }
            }
            // The result is a new ResultHolder over a LinkedHashMap copy of the filled map, built
            // with true instead of the false flag used while filling.
            return new ResultHolder(new LinkedHashMap<>(preferences.getMap()), true);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static boolean socialPermitted(Context context) {
        context.getClass();
        // Same gate as messagesPermitted but for the social activity channel; onPushMessage uses
        // it for version "3" pushes.
        return NotificationGate.isEnabled(new NotifierWrapper(context).manager) && isChannelEnabled(context, "rando_randogram_activity_v1");
    }

    // Stamp derived from the SHA-256 digest of the device auth file.
    public static String computeVaultKey(Context context) throws IOException, NoSuchAlgorithmException {
        context.getClass();
        // readFully throws when the auth file is missing, so no key exists until that file is
        // written.
        byte[] bytesReadFully = new AtomicFile(new File(context.getNoBackupFilesDir(), "app-auth-device.v1")).readFully();
        int length = bytesReadFully.length;
        // The auth file must hold 30 to 8192 bytes inclusive; e.g. a 29-byte or 8193-byte file
        // fails with "Failed requirement.".
        if (30 <= length && length < 8193) {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytesReadFully);
            // The 32 digest bytes are each formatted by EntryFormatter and joined with no
            // separator; the result is what requireVaultStamp, isEnabled and register compare
            // stamps against.
            return ByteArrays.joinToString(digest, "", new EntryFormatter(14), 30);
        }
        MultiService.throwIllegalArgumentMessage("Failed requirement.");
        return null;
    }

    public static void writeState(Context context, JSONObject state) throws IOException {
        AtomicFile atomicFile = new AtomicFile(new File(context.getNoBackupFilesDir(), "messenger-push.v1"));
        // Serialized as UTF-8, the same encoding readState uses.
        byte[] bytes = state.toString().getBytes(ByteUtils.UTF_8);
        // Oversized state is refused before startWrite, so the previous file stays intact.
        if (bytes.length > 32768) {
            MultiService.throwIllegalArgumentMessage("Failed requirement.");
            return;
        }
        // AtomicFile writes to a side file and finishWrite commits it; on failure failWrite
        // discards it and the exception is rethrown, leaving the old state readable.
        FileOutputStream stream = atomicFile.startWrite();
        try {
            stream.write(bytes);
            atomicFile.finishWrite(stream);
        } catch (Exception e) {
            atomicFile.failWrite(stream);
            throw e;
        }
    }

    public static void writePreferences(Object preferences, java.io.OutputStream output) throws IOException {
        // Inverse of readPreferences: each entry becomes a PreferenceValue chosen by the value's
        // runtime type and is stored under the DataRequest's name.
        Map map = ((ResultHolder) preferences).getMap();
        MessageBuilder builder = PreferenceMap.newBuilder();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            DataRequest key = (DataRequest) entry.getKey();
            Object value = entry.getValue();
            String name = key.name;
            PreferenceValue proto;
            // Float, Double, Integer and Long are tested separately so each keeps its own value
            // case and comes back as the same boxed type.
            if (value instanceof Boolean) {
                MessageBuilder valueBuilder = PreferenceValue.newBuilder();
                boolean booleanValue = (Boolean) value;
                // copyOnWrite comes before each write to builder.instance so a message already
                // returned by build() is not changed afterwards.
                valueBuilder.copyOnWrite();
                PreferenceValue.setBoolean((PreferenceValue) valueBuilder.instance, booleanValue);
                proto = (PreferenceValue) valueBuilder.build();
            } else if (value instanceof Float) {
                MessageBuilder valueBuilder = PreferenceValue.newBuilder();
                float floatValue = ((Number) value).floatValue();
                valueBuilder.copyOnWrite();
                PreferenceValue.setFloat((PreferenceValue) valueBuilder.instance, floatValue);
                proto = (PreferenceValue) valueBuilder.build();
            } else if (value instanceof Double) {
                MessageBuilder valueBuilder = PreferenceValue.newBuilder();
                double doubleValue = ((Number) value).doubleValue();
                valueBuilder.copyOnWrite();
                PreferenceValue.setDouble((PreferenceValue) valueBuilder.instance, doubleValue);
                proto = (PreferenceValue) valueBuilder.build();
            } else if (value instanceof Integer) {
                MessageBuilder valueBuilder = PreferenceValue.newBuilder();
                int intValue = ((Number) value).intValue();
                valueBuilder.copyOnWrite();
                PreferenceValue.setInteger((PreferenceValue) valueBuilder.instance, intValue);
                proto = (PreferenceValue) valueBuilder.build();
            } else if (value instanceof Long) {
                MessageBuilder valueBuilder = PreferenceValue.newBuilder();
                long longValue = ((Number) value).longValue();
                valueBuilder.copyOnWrite();
                PreferenceValue.setLong((PreferenceValue) valueBuilder.instance, longValue);
                proto = (PreferenceValue) valueBuilder.build();
            } else if (value instanceof String) {
                MessageBuilder valueBuilder = PreferenceValue.newBuilder();
                String text = (String) value;
                valueBuilder.copyOnWrite();
                PreferenceValue.setString((PreferenceValue) valueBuilder.instance, text);
                proto = (PreferenceValue) valueBuilder.build();
            } else if (value instanceof Set) {
                MessageBuilder valueBuilder = PreferenceValue.newBuilder();
                MessageBuilder setBuilder = StringSet.newBuilder();
                Set strings = (Set) value;
                setBuilder.copyOnWrite();
                StringSet.addAllStrings((StringSet) setBuilder.instance, strings);
                valueBuilder.copyOnWrite();
                PreferenceValue.setStringSet((PreferenceValue) valueBuilder.instance, (StringSet) setBuilder.build());
                proto = (PreferenceValue) valueBuilder.build();
            } else {
                if (!(value instanceof byte[])) {
                    // Any other value type stops serialization with a message naming its class,
                    // and nothing is written to output.
                    Assertions.fail("PreferencesSerializer does not support type: ".concat(value.getClass().getName()));
                    return;
                }
                MessageBuilder valueBuilder = PreferenceValue.newBuilder();
                byte[] bytes = (byte[]) value;
                // The array is copied before wrapping, so later changes to the caller's array do
                // not reach the message.
                ByteStringValue byteString = new ByteStringValue(Arrays.copyOf(bytes, bytes.length));
                valueBuilder.copyOnWrite();
                PreferenceValue.setBytes((PreferenceValue) valueBuilder.instance, byteString);
                proto = (PreferenceValue) valueBuilder.build();
            }
            builder.copyOnWrite();
            PreferenceMap.getMutablePreferencesMap((PreferenceMap) builder.instance).put(name, proto);
        }
        PreferenceMap message = (PreferenceMap) builder.build();
        int serializedSize = message.getSerializedSize(null);
        // Buffer size follows the message but is capped at 4096 bytes, e.g. a 300-byte message
        // gets a 300-byte buffer and a 10000-byte one gets 4096.
        int bufferSize = serializedSize > 4096 ? 4096 : serializedSize;
        OutputStreamEncoder writer = new OutputStreamEncoder(output, bufferSize);
        message.writeTo(writer);
        // Bytes still held in the encoder are flushed at the end; the output stream itself is left
        // open for the caller.
        if (writer.position > 0) {
            writer.doFlush();
        }
    }

    public static byte[] readAvatarBytes(ContentResolver contentResolver, Uri uri, AvatarRequest job) throws IOException, AvatarException {
        if (job.cancelled) {
            throw new AvatarException("avatar_cancelled");
        }
        // Any scheme other than "content", such as file or http, is reported as
        // "avatar_unavailable".
        if (!Checks.areEqual(uri.getScheme(), "content")) {
            throw new AvatarException("avatar_unavailable");
        }
        // The size query is advisory: when the provider gives no _size or a null value, size stays
        // null and only the streaming cap below applies.
        Cursor cursor = contentResolver.query(uri, new String[]{"_size"}, null, null, null);
        Long size = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex("_size");
                    if (columnIndex >= 0 && !cursor.isNull(columnIndex)) {
                        size = cursor.getLong(columnIndex);
                    }
                }
            } catch (Throwable t) {
                // Rethrowing inside try/finally closes the cursor with the original failure
                // attached, then lets that failure propagate.
                try {
                    throw t;
                } finally {
                    AppUtils.closeFinally(cursor, t);
                }
            }
            cursor.close();
        }
        // A reported size of 0 or above 16777216 is rejected before the stream is opened.
        if (size != null && (size.longValue() == 0L || size.longValue() > 16777216L)) {
            throw new AvatarException("avatar_too_large");
        }
        if (job.cancelled) {
            throw new AvatarException("avatar_cancelled");
        }
        InputStream inputStream = contentResolver.openInputStream(uri);
        if (inputStream == null) {
            throw new AvatarException("avatar_unavailable");
        }
        job.stream = inputStream;
        try {
            if (size != null && (size.longValue() == 0L || size.longValue() > 16777216L)) {
                throw new AvatarException("avatar_too_large");
            }
            ByteArrayOutputStream output = new ByteArrayOutputStream(65536);
            byte[] buffer = new byte[65536];
            // Reading stops when the job is cancelled or the thread is interrupted, and both end
            // in "avatar_cancelled" after the loop.
            while (!job.cancelled && !Thread.currentThread().isInterrupted()) {
                int read = inputStream.read(buffer);
                if (read < 0) {
                    // A stream that ends with no bytes gets the same "avatar_too_large" code as a
                    // reported size of 0.
                    if (output.size() == 0) {
                        throw new AvatarException("avatar_too_large");
                    }
                    if (job.cancelled) {
                        throw new AvatarException("avatar_cancelled");
                    }
                    byte[] byteArray = output.toByteArray();
                    inputStream.close();
                    return byteArray;
                }
                if (read == 0) {
                    throw new AvatarException("avatar_unavailable");
                }
                // Checked before writing, so at most 16777216 bytes are kept; e.g. 16777000
                // buffered plus a 65536-byte read is rejected.
                if (output.size() + read > 16777216) {
                    throw new AvatarException("avatar_too_large");
                }
                output.write(buffer, 0, read);
            }
            throw new AvatarException("avatar_cancelled");
        } catch (Throwable t) {
            try {
                throw t;
            } finally {
                AppUtils.closeFinally(inputStream, t);
            }
        }
    }

    public static void createCallChannel(Context context) {
        context.getClass();
        // Channels exist only from API 26; on older versions nothing is created and the builder's
        // own settings apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            ServiceStarter.init();
            // High importance with ringtone sound and vibration; calling this again for an
            // existing channel keeps the user's changes to it, as Android does for existing
            // channels.
            NotificationChannel channel = new NotificationChannel("rando_private_calls_v1", "rando_private_calls_v1", NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
            channel.enableVibration(true);
            manager.createNotificationChannel(channel);
        }
    }

    public static PendingIntent callIntent(RandoMessagingService service, String callId, String action) {
        // The action string embeds callId and action, so each call/action pair gets its own
        // PendingIntent although request code 109 is shared; handleCallIntent reads the two extras
        // back.
        Intent intent = new Intent(service, MainActivity.class).putExtra("rando_push_call", callId)
                .putExtra("rando_call_action", action).setAction("rando.call." + callId + "." + action).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent, and FLAG_IMMUTABLE
        // stops the receiver from changing them.
        return PendingIntent.getActivity(service, 109, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static boolean callsPermitted(Context context) {
        context.getClass();
        // Same gate as messagesPermitted but for the private calls channel.
        return NotificationGate.isEnabled(new NotifierWrapper(context).manager) && isChannelEnabled(context, "rando_private_calls_v1");
    }

    public static boolean isChannelEnabled(Context context, String channelId) {
        // Only a channel that exists and is set to IMPORTANCE_NONE counts as disabled; below API
        // 26, or when the channel has not been created, the result is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = context.getSystemService(NotificationManager.class)
                    .getNotificationChannel(channelId);
            if (channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                return false;
            }
        }
        return true;
    }

    public static void createMessagingChannels(Context context) {
        context.getClass();
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            ServiceStarter.init();
            // Messages use high importance while the social channel below uses default importance;
            // both hide content on the lock screen.
            NotificationChannel channel = new NotificationChannel("rando_messenger_messages_v1", "rando_messenger_messages_v1", NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            manager.createNotificationChannel(channel);
        }
        if (sdkInt >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            ServiceStarter.init();
            NotificationChannel channel = new NotificationChannel("rando_randogram_activity_v1", "rando_randogram_activity_v1", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Throws IllegalStateException unless Checks.areEqual accepts the scope against registry.current and its
     * vaultStamp equals the current device key.
     */
    public synchronized void checkScope(Context context, PushOperationScope pushOperationScope) throws IOException, NoSuchAlgorithmException {
        context.getClass();
        pushOperationScope.getClass();
        ScopeRegistry registry = RandoPushHandler.scopes;
        // The key is derived again on every check, so replacing the auth file makes scopes opened
        // under the old key fail.
        String vaultKey = computeVaultKey(context);
        if (!Checks.areEqual(registry.current, pushOperationScope) || !pushOperationScope.vaultStamp.equals(vaultKey)) {
            throw new IllegalStateException("Check failed.");
        }
    }

    public synchronized void clear(Context context) {
        // Dropping the current scope first means a scope handed out earlier no longer matches
        // registry.current, so it fails checkScope before register can recreate state.
        scopes.current = null;
        clearPushState(context);
    }

    public void onInitializeNodeInfo(AccessibilityNodeInfo info, androidx.core.view.accessibility.AccessibilityNodeInfoCompat node) {}

    public synchronized boolean isEnabled(Context context) {
        context.getClass();
        boolean enabled = false;
        try {
            JSONObject state = readState(context);
            // Enabled needs the stored flag and a stored vault equal to the current device key;
            // any error reading state or deriving the key gives false instead of throwing.
            if (state.optBoolean("enabled") && Checks.areEqual(state.optString("vault"), computeVaultKey(context))) {
                enabled = true;
            }
        } catch (Exception ignored) {
        }
        return enabled;
    }

    public synchronized Map takeCallTap(Context context, String vaultStamp, String requestId) throws IOException,
            NoSuchAlgorithmException, JSONException {
        context.getClass();
        // The stamp check runs before anything is read, so a stale stamp throws instead of
        // returning null.
        requireVaultStamp(context, vaultStamp);
        JSONObject callTap;
        if (isEnabled(context)) {
            callTap = readState(context).optJSONObject("callTap");
        } else {
            callTap = null;
        }
        String token;
        if (callTap != null) {
            String id = callTap.optString("id");
            String action = callTap.optString("action");
            // The token is built from expires, id and action, so consumeCallTap can rebuild the
            // same token from the same stored tap.
            token = CallTapTokens.encode(callTap.optLong("expires"), id, action);
        } else {
            token = null;
        }
        // The relay receives the token, or null when disabled or no tap exists, under this request
        // id, even if the tap has expired.
        callTapRelay.offer(vaultStamp, requestId, token);
        // An expired tap is still offered to the relay above, but the caller gets null.
        if (callTap != null && token != null && callTap.optLong("expires") > System.currentTimeMillis()) {
            KeyValuePair[] entries = new KeyValuePair[2];
            // getString throws JSONException, which this method declares, if the stored tap lacks
            // id or action.
            String id = callTap.getString("id");
            entries[0] = new KeyValuePair("id", id);
            String action = callTap.getString("action");
            entries[1] = new KeyValuePair("action", action);
            return MapUtils.mapOf(entries);
        }
        return null;
    }

    public synchronized String takeMessageTap(Context context, String vaultStamp, String requestId) throws IOException,
            NoSuchAlgorithmException {
        context.getClass();
        requireVaultStamp(context, vaultStamp);
        boolean enabled = isEnabled(context);
        String tap = null;
        if (enabled) {
            // register sets "tap" to "" when the vault changes, which fails the pattern, so a
            // fresh registration returns null until handleActivityIntent stores an event id.
            String stored = readState(context).optString("tap");
            Pattern pattern = Pattern.compile("[a-f0-9]{64}");
            if (pattern.matcher(stored).matches()) {
                tap = stored;
            }
        }
        // The relay is offered the tap or null for this request, as takeCallTap does for calls.
        tapRelay.offer(vaultStamp, requestId, tap);
        return tap;
    }

    /**
     * Components with a name are rebuilt with a TracedFactory and all other fields copied. Unnamed
     * components pass through unchanged.
     */
    public List processRegistrar(ComponentRegistrar registrar) {
        ArrayList components = new ArrayList<>();
        for (Component component : (List<Component>) registrar.getComponents()) {
            String name = component.name;
            if (name != null) {
                // TracedFactory gets the component's name and the original component; all other
                // fields are copied into the rebuilt Component.
                TracedFactory factory = new TracedFactory(0, name, component);
                component = new Component(name, component.providedInterfaces, component.dependencies, component.instantiation, component.type, factory, component.publishedEvents);
            }
            // Output order follows the registrar's list.
            components.add(component);
        }
        return components;
    }

    public synchronized void onPushMessage(RandoMessagingService service, HashMap data) throws IOException,
            NoSuchAlgorithmException, JSONException {
        // Version "2" is a call push and goes to onCallPush before the mute and permission checks
        // below, which apply only to message and social pushes.
        if (Checks.areEqual(data.get("version"), "2")) {
            onCallPush(service, data);
            return;
        }
        // A version "1" push is dropped when DomesticNotifications reports the service as
        // connected; other versions go on.
        if (Checks.areEqual(data.get("version"), "1") && DomesticNotifications.INSTANCE.isConnected(service)) {
            return;
        }
        // Version "3" needs the social channel; every other version needs the messages channel.
        if (notificationsMuted
                || !(Checks.areEqual(data.get("version"), "3") ? socialPermitted(service) : messagesPermitted(service))) {
            return;
        }
        JSONObject state = readState(service);
        // Pushes are dropped silently unless registration is enabled and bound to the current
        // device key.
        if (!state.optBoolean("enabled") || !Checks.areEqual(state.optString("vault"), computeVaultKey(service))) {
            return;
        }
        long now = System.currentTimeMillis();
        String registrationId = state.optString("id");
        // The parser gets the stored registration id and expiry; a null result means the push is
        // dropped with no state change.
        PushEvent event = PushEventParser.parse(data, registrationId, state.optLong("expires"), now);
        if (event == null) {
            return;
        }
        JSONArray seen = state.optJSONArray("seen");
        if (seen == null) {
            seen = new JSONArray();
        }
        IndexRange range = AppUtils.exclusiveRange(0, seen.length());
        ArrayList entries = new ArrayList<>(CollectionUtils.sizeOf(range));
        IndexRangeIterator iterator = range.iterator();
        while (iterator.hasNext) {
            entries.add(seen.getJSONObject(iterator.nextInt()));
        }
        // Entries with expires at or before now are dropped before the duplicate check, so an id
        // whose entry has expired can be shown again.
        ArrayList live = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            Object entry = entries.get(i);
            if (((JSONObject) entry).optLong("expires") > now) {
                live.add(entry);
            }
        }
        boolean alreadySeen = false;
        for (int i = 0; i < live.size(); i++) {
            if (Checks.areEqual(((JSONObject) live.get(i)).optString("id"), event.id)) {
                alreadySeen = true;
                break;
            }
        }
        // A repeat of a live event id is dropped before anything is written.
        if (alreadySeen) {
            return;
        }
        JSONArray kept = new JSONArray();
        int liveCount = live.size();
        Iterable recent;
        // Up to 63 live entries are kept in stored order; beyond that the last 63 stay, e.g. 70
        // live entries keep indices 7..69, and the new entry makes 64.
        if (63 >= liveCount) {
            recent = CollectionUtils.toList(live);
        } else {
            // Keep only the newest 63 entries so the new one makes 64.
            ArrayList newest = new ArrayList<>(63);
            for (int i = liveCount - 63; i < liveCount; i++) {
                newest.add(live.get(i));
            }
            recent = newest;
        }
        for (JSONObject entry : (Iterable<JSONObject>) recent) {
            kept.put(entry);
        }
        kept.put(new JSONObject().put("id", event.id).put("expires", event.expiresAt));
        state.put("seen", kept);
        // State is saved before the notification is built, so a redelivered event is recognized
        // even if posting fails.
        writeState(service, state);
        // Plain messages also need DomesticNotifications.isMessagingEnabled(); social and review
        // events skip that check, and in either case the event is already marked seen.
        if (!event.social && !event.review && !DomesticNotifications.INSTANCE.isMessagingEnabled()) {
            return;
        }
        createMessagingChannels(service);
        // Embedding the event id in the action keeps each event's PendingIntent separate under the
        // shared request code 108; handleActivityIntent reads the extra.
        Intent intent = new Intent(service, MainActivity.class).putExtra("rando_push_event", event.id)
                .setAction("rando.push." + event.id).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent activity = PendingIntent.getActivity(service, 108, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Social events use the social channel, while review and plain message events use the
        // messages channel.
        NotificationBuilder builder = new NotificationBuilder(service, event.social ? "rando_randogram_activity_v1" : "rando_messenger_messages_v1");
        builder.notification.icon = R.drawable.ic_messenger_notification;
        // Title and text are picked in the same order, review first, then social, then plain
        // message, and passed through limitLength.
        builder.contentTitle = NotificationBuilder.limitLength(event.review
                ? "\u0645\u0631\u0648\u0631 \u0641\u0644\u0634\u200c\u06a9\u0627\u0631\u062a\u200c\u0647\u0627\u06cc \u0622\u0648\u0627"
                : event.social
                ? "\u0627\u06cc\u0646\u0633\u062a\u0627\u06af\u0631\u0627\u0645 \u062f\u0627\u0646\u0634 \u0622\u0645\u0648\u0632 \u0622\u0648\u0627"
                : "\u0622\u0648\u0627");
        builder.contentText = NotificationBuilder.limitLength(event.review
                ? "\u06cc\u0627\u062f\u0622\u0648\u0631\u06cc \u0645\u0631\u0648\u0631 \u06cc\u0627 \u0644\u063a\u0627\u062a \u062a\u0627\u0632\u0647 \u062f\u0627\u0631\u06cc\u061b \u0628\u0631\u0627\u06cc \u0645\u0634\u0627\u0647\u062f\u0647 \u0648\u0627\u0631\u062f \u0641\u0644\u0634\u200c\u06a9\u0627\u0631\u062a\u200c\u0647\u0627 \u0634\u0648."
                : event.social
                ? "\u0641\u0639\u0627\u0644\u06cc\u062a \u062a\u0627\u0632\u0647\u200c\u0627\u06cc \u062f\u0627\u0631\u06cc\u062f\u061b \u0628\u0631\u0627\u06cc \u0645\u0634\u0627\u0647\u062f\u0647 \u0648\u0627\u0631\u062f \u0627\u06cc\u0646\u0633\u062a\u0627\u06af\u0631\u0627\u0645 \u062f\u0627\u0646\u0634 \u0622\u0645\u0648\u0632 \u0622\u0648\u0627 \u0634\u0648\u06cc\u062f."
                : "\u067e\u06cc\u0627\u0645 \u062c\u062f\u06cc\u062f \u062f\u0627\u0631\u06cc\u062f\u061b \u0628\u0631\u0627\u06cc \u0645\u0634\u0627\u0647\u062f\u0647 \u0648\u0627\u0631\u062f \u067e\u06cc\u0627\u0645\u200c\u0631\u0633\u0627\u0646 \u0634\u0648\u06cc\u062f.");
        builder.visibility = Notification.VISIBILITY_PRIVATE;
        builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
        builder.category = "msg";
        builder.contentIntent = activity;
        // The notification times out when the event expires, e.g. an event expiring in 10 minutes
        // gets a timeout of 600000 ms.
        builder.timeoutAfter = event.expiresAt - now;
        Notification notification = builder.build();
        // The tag carries the event id, so clearPushState's prefix match finds it and a repost
        // under the same tag and id 108 replaces it.
        new NotifierWrapper(service).notify("rando-push:" + event.id, 108, notification);
    }

    public synchronized void onCallPush(RandoMessagingService service, HashMap data) throws IOException,
            NoSuchAlgorithmException, JSONException {
        JSONObject state = readState(service);
        // The same registration and device-key gate as message pushes; call pushes skip mute and
        // permission checks until after state is saved.
        if (!state.optBoolean("enabled") || !Checks.areEqual(state.optString("vault"), computeVaultKey(service))) {
            return;
        }
        JSONObject calls = state.optJSONObject("calls");
        if (calls == null) {
            calls = new JSONObject();
        }
        long now = System.currentTimeMillis();
        // Call entries whose "until" is at or before now are pruned; "until" is set 120000 ms
        // after each update, so a call with no push for two minutes is forgotten.
        Iterator<String> keys = calls.keys();
        Iterable callIds = SequenceUtils.toList(SequenceUtils.wrapIterator(keys));
        ArrayList expired = new ArrayList<>();
        for (Object callId : callIds) {
            if (calls.getJSONObject((String) callId).optLong("until") <= now) {
                expired.add(callId);
            }
        }
        // Expired ids are collected first and removed afterwards, so the keys iterator is not used
        // while the object changes.
        for (int i = 0; i < expired.size(); i++) {
            calls.remove((String) expired.get(i));
        }
        String registrationId = state.optString("id");
        long expiresAt = state.optLong("expires");
        String callId = (String) data.get("callId");
        // The stored phase for this call, or null when unknown, is passed to parseCallEvent; a
        // push without callId looks up the empty key.
        JSONObject previous = calls.optJSONObject(callId == null ? "" : callId);
        CallEvent event = AppUtils.parseCallEvent(data, registrationId, expiresAt, now,
                previous != null ? previous.optString("phase") : null);
        if (event == null) {
            return;
        }
        // At most 64 calls are tracked; a new call beyond that is dropped, while updates to
        // tracked calls still go through.
        if (calls.length() >= 64 && !calls.has(event.callId)) {
            return;
        }
        calls.put(event.callId,
                new JSONObject().put("phase", event.phase).put("until", 120000L + now).put("expires", event.expiresAt));
        state.put("calls", calls);
        writeState(service, state);
        NotifierWrapper notifier = new NotifierWrapper(service);
        if (event.phase.equals("stop") || event.phase.equals("missed")) {
            // Stopped and missed call ids are handed to DomesticNotifications.rememberId before
            // any notification work.
            DomesticNotifications.INSTANCE.rememberId(event.callId);
        }
        // A ringing call is not shown while DomesticNotifications reports the service as
        // connected; its state has already been saved.
        if (event.phase.equals("ringing") && DomesticNotifications.INSTANCE.isConnected(service)) {
            return;
        }
        // Any ringing notification for this call is cancelled before deciding what to show, so
        // "stop" ends the ringing even when muted.
        notifier.cancel(109, "rando-push:call:" + event.callId);
        if (event.phase.equals("stop") || notificationsMuted) {
            return;
        }
        // A missed call gets its own "rando-push:missed:" tag on the messages channel, so
        // cancelCallNotifications, which matches "rando-push:call:", leaves it.
        if (event.phase.equals("missed")) {
            if (!messagesPermitted(service)) {
                return;
            }
            createMessagingChannels(service);
            String tag = "rando-push:missed:" + event.callId;
            NotificationBuilder builder = new NotificationBuilder(service, "rando_messenger_messages_v1");
            builder.notification.icon = R.drawable.ic_messenger_notification;
            builder.contentTitle = NotificationBuilder.limitLength("\u0622\u0648\u0627");
            builder.contentText = NotificationBuilder.limitLength("\u062a\u0645\u0627\u0633 \u062e\u0635\u0648\u0635\u06cc \u0628\u06cc\u200c\u067e\u0627\u0633\u062e");
            builder.visibility = Notification.VISIBILITY_PRIVATE;
            builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
            notifier.notify(tag, 109, builder.build());
            return;
        }
        // Any phase other than stop and missed reaches here and is shown as a ringing call if the
        // calls channel is allowed.
        if (!callsPermitted(service)) {
            return;
        }
        createCallChannel(service);
        PendingIntent openIntent = callIntent(service, event.callId, "open");
        PendingIntent declineIntent = callIntent(service, event.callId, "decline");
        NotificationBuilder builder = new NotificationBuilder(service, "rando_private_calls_v1");
        builder.notification.icon = R.drawable.ic_messenger_notification;
        builder.contentTitle = NotificationBuilder.limitLength("\u062a\u0645\u0627\u0633 \u062e\u0635\u0648\u0635\u06cc \u0622\u0648\u0627");
        builder.contentText = NotificationBuilder.limitLength("\u0628\u0631\u0627\u06cc \u067e\u0627\u0633\u062e \u06cc\u0627 \u0631\u062f \u062a\u0645\u0627\u0633\u060c \u0628\u0631\u0646\u0627\u0645\u0647 \u0631\u0627 \u0628\u0627\u0632 \u06a9\u0646\u06cc\u062f");
        builder.visibility = Notification.VISIBILITY_PRIVATE;
        builder.category = "call";
        // Ongoing and not auto-cancelled, it stays until cancelled by tag, replaced by a later
        // push, or removed by the timeout below.
        builder.priority = Notification.PRIORITY_MAX;
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
        builder.setFlag(Notification.FLAG_AUTO_CANCEL, false);
        builder.contentIntent = openIntent;
        // Decline is added before open; the two PendingIntents differ by action string, so both
        // survive.
        builder.addAction(0, declineIntent, "\u0631\u062f \u062a\u0645\u0627\u0633");
        builder.addAction(0, openIntent, "\u0645\u0634\u0627\u0647\u062f\u0647 \u0648 \u067e\u0627\u0633\u062e");
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        // The ringing notification times out when the call event expires.
        builder.timeoutAfter = event.expiresAt - now;
        Notification notification = builder.build();
        // The ringtone repeats until the notification is cancelled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification.flags |= Notification.FLAG_INSISTENT;
        }
        notifier.notify("rando-push:call:" + event.callId, 109, notification);
    }

    public synchronized void cancelCallNotifications(Context context) {
        context.getClass();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Only tags starting with "rando-push:call:" are cancelled; message and missed-call
        // notifications stay.
        StatusBarNotification[] activeNotifications = manager.getActiveNotifications();
        ArrayList matching = new ArrayList<>();
        for (StatusBarNotification notification : activeNotifications) {
            String tag = notification.getTag();
            if (tag != null && tag.startsWith("rando-push:call:")) {
                matching.add(notification);
            }
        }
        for (int i = 0; i < matching.size(); i++) {
            StatusBarNotification notification = (StatusBarNotification) matching.get(i);
            manager.cancel(notification.getTag(), notification.getId());
        }
    }

    public synchronized Map status(Context context, PushOperationScope pushOperationScope) throws IOException,
            NoSuchAlgorithmException {
        context.getClass();
        // The scope is optional; when one is given it must pass checkScope or the call throws
        // IllegalStateException.
        if (pushOperationScope != null) {
            checkScope(context, pushOperationScope);
        }
        boolean enabled = isEnabled(context);
        long expiresAt = 0L;
        if (enabled) {
            // A read failure leaves expiresAt at 0 and registrationId empty, so status still
            // returns a map.
            try {
                expiresAt = readState(context).optLong("expires");
            } catch (Exception ignored) {
            }
        }
        String registrationId;
        try {
            registrationId = enabled ? readState(context).optString("id") : "";
        } catch (Exception e) {
            registrationId = "";
        }
        String vaultStamp = "";
        try {
            // If the device key cannot be derived, the reported vaultStamp is the empty string.
            vaultStamp = computeVaultKey(context);
        } catch (Exception ignored) {
        }
        NotificationGate.isEnabled(new NotifierWrapper(context).manager);
        long now = System.currentTimeMillis();
        isChannelEnabled(context, "rando_messenger_messages_v1");
        isChannelEnabled(context, "rando_private_calls_v1");
        // Registered needs enabled state and an expiry in the future but at most 432000000 ms (5
        // days) ahead, the same window register accepts.
        boolean registered = enabled && expiresAt > now && expiresAt - now <= 432000000L;
        KeyValuePair[] entries = new KeyValuePair[9];
        // "configured" reflects whether AppInfo.getApps() is non-empty; the three permission flags
        // are computed fresh for each call.
        entries[0] = new KeyValuePair("configured", Boolean.valueOf(!AppInfo.getApps().isEmpty()));
        entries[1] = new KeyValuePair("enabled", Boolean.valueOf(enabled));
        entries[2] = new KeyValuePair("registrationId", registrationId);
        entries[3] = new KeyValuePair("vaultStamp", vaultStamp);
        entries[4] = new KeyValuePair("registered", Boolean.valueOf(registered));
        entries[5] = new KeyValuePair("expiresAt", Long.valueOf(expiresAt));
        entries[6] = new KeyValuePair("permitted", Boolean.valueOf(messagesPermitted(context)));
        entries[7] = new KeyValuePair("callsPermitted", Boolean.valueOf(callsPermitted(context)));
        entries[8] = new KeyValuePair("socialPermitted", Boolean.valueOf(socialPermitted(context)));
        return MapUtils.mapOf(entries);
    }

    @Override
    public byte[] copyFrom(byte[] bytes, int offset, int length) {
        // Copies length bytes from offset, e.g. offset 2 and length 3 give the bytes at indices 2
        // to 4.
        return Arrays.copyOfRange(bytes, offset, length + offset);
    }

    @Override
    public Object then(PendingTask task) throws IOException {
        switch (this.kind) {
            case 27: {
                // Kind 27 reads the "notification_data" Intent from the task's Bundle and wraps
                // it, returning null when it is absent.
                Intent intent = (Intent) ((Bundle) task.result).getParcelable("notification_data");
                return intent != null ? new CloudMessage(intent) : null;
            }
            default:
                // Other kinds return the Bundle on success; on failure they log at debug under
                // "Rpc" when loggable and throw IOException("SERVICE_NOT_AVAILABLE") with the
                // task's exception as cause.
                if (task.isSuccessful()) {
                    return (Bundle) task.result;
                }
                if (Log.isLoggable("Rpc", Log.DEBUG)) {
                    Log.d("Rpc", "Error making request: ".concat(String.valueOf(task.getException())));
                }
                throw new IOException("SERVICE_NOT_AVAILABLE", task.getException());
        }
    }

    @Override
    public ByteBuffer encodeMethodCall(MethodCall call) {
        try {
            // A call is sent as {"method": name, "args": normalized arguments}; decodeMethodCall
            // expects exactly this shape.
            JSONObject json = new JSONObject();
            json.put("method", call.method);
            json.put("args", Lists2.normalize(call.arguments));
            Object wrapped = Lists2.normalize(json);
            // A normalized value that is a bare String is quoted as a JSON string literal; any
            // other value is written with toString.
            return wrapped instanceof String ? TextCodec.encode(JSONObject.quote((String) wrapped)) : TextCodec.encode(wrapped.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        // A success reply is a one-element array [result], the length decodeEnvelope treats as
        // success.
        JSONArray envelope = new JSONArray().put(Lists2.normalize(result));
        if (envelope == null) {
            return null;
        }
        Object wrapped = Lists2.normalize(envelope);
        return wrapped instanceof String ? TextCodec.encode(JSONObject.quote((String) wrapped)) : TextCodec.encode(wrapped.toString());
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String code, String message) {
        // An error reply is [code, message, null], the three-element shape decodeEnvelope turns
        // into EnvelopeException.
        JSONArray envelope = new JSONArray().put(Lists2.normalize(code)).put(Lists2.normalize(message)).put(JSONObject.NULL);
        if (envelope == null) {
            return null;
        }
        Object wrapped = Lists2.normalize(envelope);
        return wrapped instanceof String ? TextCodec.encode(JSONObject.quote((String) wrapped)) : TextCodec.encode(wrapped.toString());
    }

    @Override
    public ByteBuffer encodeErrorEnvelopeWithDetails(String code, String message, Object details) {
        // Same three-element error shape, with normalized details in the last slot.
        JSONArray envelope = new JSONArray().put(code).put(Lists2.normalize(message)).put(Lists2.normalize(details));
        if (envelope == null) {
            return null;
        }
        Object wrapped = Lists2.normalize(envelope);
        return wrapped instanceof String ? TextCodec.encode(JSONObject.quote((String) wrapped)) : TextCodec.encode(wrapped.toString());
    }

    @Override
    public long getTime() {
        // Time since boot, which counts deep sleep and does not move when the wall clock is
        // changed.
        return SystemClock.elapsedRealtime();
    }

    @Override
    public void onDiagnosticReceived() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * ProfileInstaller result codes. Codes 6, 7 and 8 are logged as errors with data as the
     * Throwable, the rest at debug. Code 9 and unknown codes log an empty message.
     */
    @Override
    public void onResultReceived(int code, Object data) {
        String message;
        switch (code) {
            case 1:
                message = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                message = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                message = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                message = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                message = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                message = "RESULT_PARSE_EXCEPTION";
                break;
            case 9:
            default:
                message = "";
                break;
            case 10:
                message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }
        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", message, (Throwable) data);
        } else {
            Log.d("ProfileInstaller", message);
        }
    }

    @Override
    public MethodCall decodeMethodCall(ByteBuffer message) {
        Object value;
        // A null buffer gives a null value, which fails below as "Invalid method call: null".
        if (message != null) {
            try {
                String text = TextCodec.decode(message);
                JSONTokener tokener = new JSONTokener(text);
                value = tokener.nextValue();
                // Text left after the first JSON value is rejected, so two concatenated objects do
                // not decode.
                if (tokener.more()) {
                    throw new IllegalArgumentException("Invalid JSON");
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException("Invalid JSON", e);
            }
        } else {
            value = null;
        }
        try {
            if (value instanceof JSONObject) {
                JSONObject json = (JSONObject) value;
                // get throws when "method" is missing, which is reported as "Invalid JSON"; a
                // present but non-string method is reported as an invalid method call.
                Object method = json.get("method");
                Object args = json.opt("args");
                // A JSON null in "args" becomes a Java null.
                if (args == JSONObject.NULL) {
                    args = null;
                }
                if (method instanceof String) {
                    return new MethodCall(args, (String) method);
                }
            }
            throw new IllegalArgumentException("Invalid method call: " + value);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    @Override
    public Object decodeEnvelope(ByteBuffer envelope) {
        Object value;
        try {
            String text = TextCodec.decode(envelope);
            JSONTokener tokener = new JSONTokener(text);
            value = tokener.nextValue();
            if (tokener.more()) {
                throw new IllegalArgumentException("Invalid JSON");
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
        try {
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                // A one-element array is a success reply; a JSON null result is returned as Java
                // null.
                if (array.length() == 1) {
                    Object result = array.opt(0);
                    if (result == JSONObject.NULL) {
                        return null;
                    }
                    return result;
                }
                // A three-element array with a string code and a null or string message is thrown
                // as EnvelopeException carrying the details, e.g. ["E1","bad",null] throws with
                // code "E1" and message "bad".
                if (array.length() == 3) {
                    Object code = array.get(0);
                    Object message = array.opt(1);
                    if (message == JSONObject.NULL) {
                        message = null;
                    }
                    Object details = array.opt(2);
                    if (details == JSONObject.NULL) {
                        details = null;
                    }
                    if ((code instanceof String) && (message == null || (message instanceof String))) {
                        throw new EnvelopeException((String) code, (String) message, details);
                    }
                }
            }
            // Any other shape, including an error array whose code is not a string, ends in
            // IllegalArgumentException.
            throw new IllegalArgumentException("Invalid envelope: " + value);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    @Override
    public Object provide(Container container) {
        // Kind 3 wraps the Background executor; every other kind wraps the Lightweight executor,
        // each in an ExecutorDispatcher.
        switch (kind) {
            case 3: {
                Object executor = container.getInstance(new ComponentKey(Background.class, Executor.class));
                return new ExecutorDispatcher((Executor) executor);
            }
            default: {
                Object executor = container.getInstance(new ComponentKey(Lightweight.class, Executor.class));
                return new ExecutorDispatcher((Executor) executor);
            }
        }
    }

    public synchronized void consumeCallTap(Context context, String vaultStamp, String requestId) throws IOException,
            NoSuchAlgorithmException {
        context.getClass();
        // The stamp must match the current key; unlike takeCallTap, the stored tap is read here
        // without checking isEnabled.
        requireVaultStamp(context, vaultStamp);
        JSONObject state = readState(context);
        JSONObject callTap = state.optJSONObject("callTap");
        String token;
        if (callTap != null) {
            String id = callTap.optString("id");
            String action = callTap.optString("action");
            // The token is rebuilt the same way takeCallTap builds it, so the relay can pair this
            // consume with the earlier offer.
            token = CallTapTokens.encode(callTap.optLong("expires"), id, action);
        } else {
            token = null;
        }
        // The relay gets the token, or null when no tap is stored, with a StateUpdate in mode 0
        // over the state just read.
        callTapRelay.consume(vaultStamp, requestId, token, new StateUpdate(state, context, 0));
    }

    public synchronized void consumeCallTapAction(Context context, String vaultStamp, String requestId, String id,
            String action) throws IOException, NoSuchAlgorithmException {
        context.getClass();
        requireVaultStamp(context, vaultStamp);
        JSONObject state = readState(context);
        JSONObject callTap = state.optJSONObject("callTap");
        // With no stored call tap there is nothing to consume and the relay is not called.
        if (callTap == null) {
            return;
        }
        // The relay is used only when the caller's id and action match the stored tap according to
        // CallTapTokens.matches; StateUpdate mode 3 goes with it.
        if (CallTapTokens.matches(callTap.optString("id"), callTap.optString("action"), id, action)) {
            String storedId = callTap.optString("id");
            String storedAction = callTap.optString("action");
            String token = CallTapTokens.encode(callTap.optLong("expires"), storedId, storedAction);
            callTapRelay.consume(vaultStamp, requestId, token, new StateUpdate(state, context, 3));
        }
    }

    @Override
    public void onMethodCall(MethodCall call, ResultCallback reply) {
        // Kind 16 leaves the call without any reply; every other kind answers success(null).
        switch (kind) {
            case 16:
                break;
            default:
                reply.success(null);
                break;
        }
    }

    /**
     * tap must be 64 lowercase hex characters, and Checks.areEqual must accept it against the stored tap.
     */
    public synchronized void consumeMessageTap(Context context, String vaultStamp, String requestId, String tap)
            throws IOException, NoSuchAlgorithmException {
        context.getClass();
        requireVaultStamp(context, vaultStamp);
        JSONObject state = readState(context);
        String stored = state.optString("tap");
        Pattern pattern = Pattern.compile("[a-f0-9]{64}");
        // The pattern test runs first, so a malformed tap is rejected before it is compared with
        // the stored one.
        if (pattern.matcher(tap).matches() && Checks.areEqual(stored, tap)) {
            // The stored tap, already shown equal to tap, is passed with StateUpdate mode 2.
            tapRelay.consume(vaultStamp, requestId, state.optString("tap"), new StateUpdate(state, context, 2));
        }
    }

    public synchronized PushOperationScope openScope(Context context, String name) throws IOException, NoSuchAlgorithmException {
        context.getClass();
        ScopeRegistry registry = RandoPushHandler.scopes;
        String vaultKey = computeVaultKey(context);
        long lastId = registry.lastId;
        // Ids never wrap: once lastId reaches Long.MAX_VALUE no more scopes can be opened.
        if (lastId >= Long.MAX_VALUE) {
            throw new IllegalStateException("Check failed.");
        }
        registry.lastId = lastId + 1L;
        // The new scope takes the next id and the current device key, e.g. lastId 4 gives scope 5;
        // making it current causes any earlier scope to fail checkScope.
        PushOperationScope pushOperationScope = new PushOperationScope(lastId + 1L, name, vaultKey);
        registry.current = pushOperationScope;
        return pushOperationScope;
    }

    public synchronized void register(Context context, String registrationId, long expiresAt, String vaultStamp,
            PushOperationScope pushOperationScope) throws IOException, NoSuchAlgorithmException, JSONException {
        context.getClass();
        checkScope(context, pushOperationScope);
        // The stamp passed in must equal the one the scope was opened with.
        if (!pushOperationScope.vaultStamp.equals(vaultStamp)) {
            throw new IllegalStateException("Check failed.");
        }
        // Registration ids are 16 to 128 characters of letters, digits, '_' or '-', and expiry
        // must lie after now and at most 432000000 ms (5 days) ahead.
        Pattern pattern = Pattern.compile("[A-Za-z0-9_-]{16,128}");
        if (!pattern.matcher(registrationId).matches() || expiresAt <= System.currentTimeMillis()
                || expiresAt > System.currentTimeMillis() + 432000000L) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // The key is checked again against the stamp, after checkScope already derived it once.
        if (!computeVaultKey(context).equals(vaultStamp)) {
            throw new IllegalStateException("Check failed.");
        }
        JSONObject state = readState(context);
        JSONArray seen;
        // Registering under the same vault keeps seen, tap, calls and callTap; a different vault
        // starts them empty, dropping earlier taps and de-duplication history.
        if (Checks.areEqual(state.optString("vault"), vaultStamp)) {
            seen = state.optJSONArray("seen");
            if (seen == null) {
                seen = new JSONArray();
            }
        } else {
            seen = new JSONArray();
        }
        boolean sameVault = Checks.areEqual(state.optString("vault"), vaultStamp);
        // The state is rebuilt from these keys alone, so any other key in the old file is not
        // kept.
        JSONObject updated = new JSONObject().put("enabled", true).put("id", registrationId).put("expires", expiresAt)
                .put("vault", vaultStamp).put("seen", seen).put("tap", sameVault ? state.optString("tap") : "");
        JSONObject calls;
        if (sameVault) {
            calls = state.optJSONObject("calls");
            if (calls == null) {
                calls = new JSONObject();
            }
        } else {
            calls = new JSONObject();
        }
        // For a new vault callTap is put as null, which org.json treats as removing the key, so no
        // call tap is stored.
        JSONObject result = updated.put("calls", calls).put("callTap", sameVault ? state.optJSONObject("callTap") : null);
        writeState(context, result);
    }

    public synchronized void closeScope(PushOperationScope pushOperationScope) {
        pushOperationScope.getClass();
        ScopeRegistry registry = RandoPushHandler.scopes;
        // Only the scope that is current is cleared; closing an older scope leaves a newer one in
        // place.
        if (Checks.areEqual(registry.current, pushOperationScope)) {
            registry.current = null;
        }
    }

    public synchronized void handleActivityIntent(MainActivity activity, Intent intent) {
        try {
            activity.getClass();
            // Call extras are handled first, so an Intent carrying both kinds of extras is
            // processed for each.
            handleCallIntent(activity, intent);
            if (intent == null) {
                return;
            }
            String eventId = intent.getStringExtra("rando_push_event");
            if (eventId == null) {
                return;
            }
            // The extra is removed before any check, so handling the same Intent again finds
            // nothing to record.
            intent.removeExtra("rando_push_event");
            JSONObject state = readState(activity);
            if (!isEnabled(activity)) {
                return;
            }
            JSONArray seen = state.optJSONArray("seen");
            if (seen == null) {
                return;
            }
            IndexRange range = AppUtils.exclusiveRange(0, seen.length());
            IndexRangeIterator iterator = range.iterator();
            while (iterator.hasNext) {
                int index = iterator.nextInt();
                // A tap is recorded only for an event id still in seen and not yet expired;
                // unknown or expired ids are ignored.
                if (Checks.areEqual(seen.getJSONObject(index).optString("id"), eventId)
                        && seen.getJSONObject(index).optLong("expires") > System.currentTimeMillis()) {
                    state.put("tap", eventId);
                    writeState(activity, state);
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Checked IOException and JSONException from the helpers are rethrown unchanged
            // although this method declares none.
            throw sneakyThrow(thrown);
        }
    }

    public synchronized void handleCallIntent(Context context, Intent intent) throws IOException, JSONException {
        if (intent == null) {
            return;
        }
        String callId = intent.getStringExtra("rando_push_call");
        if (callId == null) {
            return;
        }
        String action = intent.getStringExtra("rando_call_action");
        // Both extras are removed even when the checks below reject the intent, so it cannot be
        // handled twice.
        intent.removeExtra("rando_push_call");
        intent.removeExtra("rando_call_action");
        // The action must be exactly "open" or "decline"; a missing action is rejected too.
        if (!isEnabled(context) || !Sets.setOf(new String[]{"open", "decline"}).contains(action)) {
            return;
        }
        JSONObject state = readState(context);
        JSONObject calls = state.optJSONObject("calls");
        if (calls == null) {
            return;
        }
        JSONObject call = calls.optJSONObject(callId);
        if (call == null) {
            return;
        }
        // The ringing notification is cancelled whatever the phase, once the call is known.
        new NotifierWrapper(context).cancel(109, "rando-push:call:".concat(callId));
        // A tap is stored only while the call is still ringing and its event has not expired; it
        // holds the id, the action and that expiry for takeCallTap.
        if (Checks.areEqual(call.optString("phase"), "ringing") && call.optLong("expires") > System.currentTimeMillis()) {
            state.put("callTap", new JSONObject().put("id", callId).put("action", action)
                    .put("expires", call.optLong("expires")));
            writeState(context, state);
        }
    }

    public RandoPushHandler(int kind, Object target) {
        this.kind = kind;
    }

    public RandoPushHandler(int kind) {
        this.kind = kind;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the original object is thrown as is; the
        // RuntimeException return type lets callers write "throw sneakyThrow(t)" so the compiler
        // sees the path end.
        throw (T) thrown;
    }
}
