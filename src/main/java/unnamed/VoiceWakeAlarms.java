/*
 * Schedules a weekly afternoon voice alarm and tracks its lifecycle in the "voice-wake-v1" shared
 * preferences, which most methods read and write: account, weekly and weeklyRevision, enabled,
 * next, token, playingAt and error. setAccount binds the store to an account. configureWeekly
 * validates and saves a schedule, then calls scheduleNextAlarm, which picks the next slot, rotates
 * the token and registers an alarm clock whose broadcast carries that time and token. fireIfDue
 * accepts only a broadcast that matches the stored pair, marks playback and schedules the
 * following slot, and confirmPlaying or stopPlaying ends playback. Every instance method locks its
 * instance, so these read-then-write sequences do not interleave.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;

import dev.rando.prototype.rando_student_app.MainActivity;
import dev.rando.prototype.rando_student_app.VoiceWakeReceiver;
import dev.rando.prototype.rando_student_app.VoiceWakeService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VoiceWakeAlarms {
    /**
     * The shared instance; callers that all use it get one lock, which serializes every preference
     * update made through it.
     */
    public static final VoiceWakeAlarms INSTANCE = new VoiceWakeAlarms();

    /** The voice characters; each key is its own alarm label (no other labels are known). */
    public static final Map<String, String> CHARACTER_LABELS = new LinkedHashMap<>();

    static {
        // Each name maps to itself, and the LinkedHashMap keeps whatever order Sets.setOf iterates
        // in.
        for (String character : Sets.setOf(new String[]{"rooster", "sisi", "ghazanfar", "jennifer", "asghar", "zeynab", "allahyar", "hajagha", "maman"})) {
            CHARACTER_LABELS.put(character, character);
        }
    }

    public static File voiceFile(Context context, String hash) {
        context.getClass();
        Pattern hashPattern = Pattern.compile("[a-f0-9]{64}");
        hashPattern.getClass();
        // The hash must be exactly 64 lowercase hex characters, so a 63-character or uppercase
        // value is rejected and no slash or dot can reach the path; a valid hash resolves to
        // sleep-voices/<hash>.audio under the no-backup directory.
        if (hashPattern.matcher(hash).matches()) {
            return new File(context.getNoBackupFilesDir(), Sdk.concat("sleep-voices/", hash, ".audio"));
        }
        MultiService.throwIllegalArgumentMessage("Failed requirement.");
        return null;
    }

    public static void ensureNotificationChannel(Context context) {
        context.getClass();
        int sdkInt = Build.VERSION.SDK_INT;
        // Notification channels exist only from API 26, so older versions return without doing
        // anything.
        if (Build.VERSION_CODES.O > sdkInt) {
            return;
        }
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        ServiceStarter.init();
        NotificationChannel channel = AlarmChannels.createChannel();
        AlarmChannels.setUp(channel);
        AlarmChannels.configure(channel);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * The fixed request code 8700, receiver and action give every call the same PendingIntent
     * identity, because extras do not count toward Intent equality. FLAG_UPDATE_CURRENT replaces
     * the token and at extras, which is why cancelAlarm can pass 0 and an empty token and still
     * cancel the registered alarm.
     */
    public static PendingIntent buildFirePendingIntent(Context context, long at, String token) {
        int requestCode = 8700;
        Intent intent = new Intent(context, VoiceWakeReceiver.class).setAction("rando.voice-wake.FIRE").putExtra("token", token).putExtra("at", at);
        // FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT
        int flags = PendingIntent.FLAG_IMMUTABLE;
        flags |= PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent broadcast = PendingIntent.getBroadcast(context, requestCode, intent, flags);
        broadcast.getClass();
        return broadcast;
    }

    // Exact alarms, enabled notifications and a non-blocked channel are all required.
    public static boolean canScheduleAlarms(Context context) {
        context.getClass();
        // Creates the channel first, so the channel lookup further down runs after it has been
        // registered.
        ensureNotificationChannel(context);
        int sdkInt = Build.VERSION.SDK_INT;
        // The exact-alarm permission check applies only on API 31 and later, and earlier versions
        // skip it.
        if (Build.VERSION_CODES.S <= sdkInt) {
            AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
            if (!alarmManager.canScheduleExactAlarms()) {
                return false;
            }
        }
        // This checks the app-wide notification switch, while the channel's own importance is
        // checked separately below.
        if (!NotificationGate.isEnabled(new NotifierWrapper(context).manager)) {
            return false;
        }
        if (Build.VERSION_CODES.O <= sdkInt) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // IMPORTANCE_NONE means the user has turned this channel off.
            if (AlarmChannels.find(notificationManager).getImportance() == NotificationManager.IMPORTANCE_NONE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares the stored account with the caller's; on a mismatch it passes "Account changed" to
     * Assertions.fail instead of returning quietly.
     */
    public static void checkAccount(Context context, String account) {
        context.getClass();
        if (Checks.areEqual(context.getSharedPreferences("voice-wake-v1", Context.MODE_PRIVATE).getString("account", null), account)) {
            return;
        }
        Assertions.fail("Account changed");
    }

    public static ArrayList readWeeklySchedule(SharedPreferences sharedPreferences) throws JSONException {
        // A missing "weekly" key reads as "[]" and yields an empty list, while an entry without an
        // integer weekday, hour or minute raises JSONException.
        JSONArray entries = new JSONArray(sharedPreferences.getString("weekly", "[]"));
        IndexRange range = AppUtils.exclusiveRange(0, entries.length());
        ArrayList schedule = new ArrayList(CollectionUtils.sizeOf(range));
        IndexRangeIterator it = range.iterator();
        while (it.hasNext) {
            JSONObject entry = entries.getJSONObject(it.nextInt());
            schedule.add(new WeeklyAlarm(entry.getInt("weekday"), entry.getInt("hour"), entry.getInt("minute")));
        }
        return schedule;
    }

    public static void commitOrLog(SharedPreferences.Editor editor) {
        // commit writes synchronously and returns false when the write fails, and only that case
        // reaches Assertions.fail.
        if (editor.commit()) {
            return;
        }
        Assertions.fail("Alarm state unavailable");
    }

    /**
     * A null account is accepted and stored, while a non-null one must be 64 lowercase hex
     * characters before any preference is read.
     */
    public final synchronized void setAccount(Context context, String account) {
        context.getClass();
        if (account != null) {
            Pattern accountPattern = Pattern.compile("[a-f0-9]{64}");
            accountPattern.getClass();
            if (!accountPattern.matcher(account).matches()) {
                throw new IllegalArgumentException("Failed requirement.");
            }
        }
        // On an account change the old alarm is cancelled and the service stopped first; then
        // every key is wiped, so the schedule, revision, error and voice fields of the previous
        // account do not carry over.
        if (!Checks.areEqual(context.getSharedPreferences("voice-wake-v1", Context.MODE_PRIVATE).getString("account", null), account)) {
            cancelAlarm(context);
            // Editor.clear is applied before the puts in the same commit, so the new account
            // survives the clear.
            SharedPreferences.Editor editor = context.getSharedPreferences("voice-wake-v1", Context.MODE_PRIVATE).edit().clear().putString("account", account);
            editor.getClass();
            commitOrLog(editor);
            return;
        }
        if (account != null) {
            // For the same account with alarms enabled, the alarm is rescheduled from the stored
            // schedule, or cancelled if no schedule is stored.
            if (context.getSharedPreferences("voice-wake-v1", Context.MODE_PRIVATE).getBoolean("enabled", false)) {
                if (!context.getSharedPreferences("voice-wake-v1", Context.MODE_PRIVATE).contains("weekly")) {
                    cancelAlarm(context);
                    return;
                }
                try {
                    scheduleNextAlarm(context);
                } catch (Exception unused) {
                    // Scheduling errors are recorded through markAlarmFailed instead of being
                    // thrown to the caller.
                    markAlarmFailed(context);
                }
            }
        }
    }

    public final synchronized void cancelAlarm(Context context) {
        context.getClass();
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        // The placeholder extras still match the registered alarm, because the PendingIntent
        // identity ignores extras.
        alarmManager.cancel(buildFirePendingIntent(context, 0L, ""));
        // The weekly schedule and weeklyRevision are kept, so a later setAccount or
        // configureWeekly can enable again from them.
        SharedPreferences.Editor editor = context.getSharedPreferences("voice-wake-v1", Context.MODE_PRIVATE).edit().putBoolean("enabled", false).remove("next").remove("token").remove("playingAt");
        editor.getClass();
        commitOrLog(editor);
        context.stopService(new Intent(context, VoiceWakeService.class));
    }

    public final synchronized Map configureWeekly(Context context, String account, int revision, ArrayList schedule) throws JSONException {
        context.getClass();
        checkAccount(context, account);
        // Revision must be zero or more, and the schedule may hold no more than seven entries, one
        // for each weekday.
        if (revision < 0 || schedule.size() > 7) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        ArrayList weekdays = new ArrayList(CollectionUtils.sizeOf(schedule));
        Iterator it = schedule.iterator();
        while (it.hasNext()) {
            weekdays.add(Integer.valueOf(((WeeklyAlarm) it.next()).weekday));
        }
        // At most one alarm per weekday.
        if (CollectionUtils.toSet(weekdays).size() != schedule.size()) {
            // For example, two entries both on weekday 3 give a set of size 1 against a list of
            // size 2, so the schedule is rejected.
            throw new IllegalArgumentException("Failed requirement.");
        }
        Iterator it2 = schedule.iterator();
        while (it2.hasNext()) {
            WeeklyAlarm alarm = (WeeklyAlarm) it2.next();
            // Weekday must be 1 to 7, hour 12 to 23 and minute 0 to 59; hour 11 or minute 60
            // fails.
            if (1 > alarm.weekday || alarm.weekday >= 8) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            if (12 > alarm.hour || alarm.hour >= 24) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            if (alarm.minute < 0 || alarm.minute >= 60) {
                throw new IllegalArgumentException("Failed requirement.");
            }
        }
        // Sorting gives the stored JSON a fixed entry order, so the string comparison with the
        // stored schedule below does not depend on the order the caller sent.
        Comparator comparator = new WeeklyAlarmComparator();
        Iterable sorted;
        if (schedule.size() <= 1) {
            sorted = CollectionUtils.toList(schedule);
        } else {
            Object[] array = schedule.toArray(new Object[0]);
            if (array.length > 1) {
                Arrays.sort(array, comparator);
            }
            sorted = Arrays.asList(array);
        }
        ArrayList entries = new ArrayList(CollectionUtils.sizeOf(sorted));
        Iterator it3 = sorted.iterator();
        while (it3.hasNext()) {
            WeeklyAlarm alarm = (WeeklyAlarm) it3.next();
            Map fields = MapUtils.mapOf(new KeyValuePair[]{new KeyValuePair("weekday", Integer.valueOf(alarm.weekday)), new KeyValuePair("hour", Integer.valueOf(alarm.hour)), new KeyValuePair("minute", Integer.valueOf(alarm.minute))});
            entries.add(new JSONObject(fields));
        }
        String normalizedWeekly = new JSONArray(entries).toString();
        normalizedWeekly.getClass();
        SharedPreferences sharedPreferences = context.getSharedPreferences("voice-wake-v1", Context.MODE_PRIVATE);
        // The stored revision defaults to -1, so revision 0 is accepted first. With a stored
        // revision of 5, revision 4 is stale and revision 5 is accepted only with an identical
        // schedule, which makes a repeated request idempotent; revision 6 always replaces it.
        if (revision < sharedPreferences.getInt("weeklyRevision", -1)) {
            throw new IllegalArgumentException("Stale weekly schedule");
        }
        if (revision == sharedPreferences.getInt("weeklyRevision", -1) && !normalizedWeekly.equals(sharedPreferences.getString("weekly", null))) {
            throw new IllegalArgumentException("Schedule conflict");
        }
        // The old alarm and token are cancelled before the new schedule is written, and the write
        // also clears hash, character and error.
        cancelAlarm(context);
        SharedPreferences.Editor editor = sharedPreferences.edit().putString("weekly", normalizedWeekly).putInt("weeklyRevision", revision).remove("hash").remove("character").remove("error");
        editor.getClass();
        commitOrLog(editor);
        // An empty schedule stays disabled after cancelAlarm. The new schedule and revision are
        // already committed here, so a permission failure leaves them stored with enabled false.
        if (!schedule.isEmpty()) {
            if (!canScheduleAlarms(context)) {
                throw new IllegalStateException("Afternoon alarm permissions required");
            }
            SharedPreferences.Editor enabledEditor = sharedPreferences.edit().putBoolean("enabled", true);
            enabledEditor.getClass();
            commitOrLog(enabledEditor);
            try {
                scheduleNextAlarm(context);
            } catch (Exception e) {
                // cancelAlarm resets enabled to false before the exception is rethrown, so a
                // failed schedule does not leave the flag set.
                cancelAlarm(context);
                throw e;
            }
        }
        // The response lists days in the caller's original order, not the sorted order that was
        // stored.
        ArrayList days = new ArrayList(CollectionUtils.sizeOf(schedule));
        for (Object item : schedule) {
            WeeklyAlarm alarm = (WeeklyAlarm) item;
            days.add(MapUtils.mapOf(new KeyValuePair[]{new KeyValuePair("weekday", Integer.valueOf(alarm.weekday)), new KeyValuePair("hour", Integer.valueOf(alarm.hour)), new KeyValuePair("minute", Integer.valueOf(alarm.minute))}));
        }
        return MapUtils.mapOf(new KeyValuePair[]{new KeyValuePair("configured", Boolean.TRUE), new KeyValuePair("revision", Integer.valueOf(revision)), new KeyValuePair("days", days), new KeyValuePair("enabled", Boolean.valueOf(!schedule.isEmpty()))});
    }

    public final boolean confirmPlaying(Context context, long at, String token) {
        synchronized (this) {
            long playingAt;
            context.getClass();
            SharedPreferences sharedPreferences = context.getSharedPreferences("voice-wake-v1", Context.MODE_PRIVATE);
            playingAt = sharedPreferences.getLong("playingAt", 0L);
            String storedAccount = context.getSharedPreferences("voice-wake-v1", Context.MODE_PRIVATE).getString("account", null);
            long currentTimeMillis = System.currentTimeMillis();
            // The token argument is compared with the stored account, and playback must be marked.
            // With playingAt at 1,000,000 ms, an at of 950,000 passes because the limit is
            // 940,000, while 930,000 returns false.
            if (!Checks.areEqual(storedAccount, token) || playingAt <= 0 || at < playingAt - 60000) {
                return false;
            }
            // An at value more than one minute ahead of the current clock is rejected.
            if (at > currentTimeMillis + 60000) {
                return false;
            }
            // stopPlaying runs while the lock is still held, so no fire can set playingAt between
            // the check and the clear.
            stopPlaying(context);
        }
        return true;
    }

    public final synchronized void markAlarmFailed(Context context) {
        context.getClass();
        // The fixed error text is reported by getStatus. Only playingAt is cleared, and enabled,
        // next and token stay as they were.
        SharedPreferences sharedPreferences = context.getSharedPreferences("voice-wake-v1", Context.MODE_PRIVATE);
        String message = "\u067e\u062e\u0634 \u06cc\u0627 \u0632\u0645\u0627\u0646\u200c\u0628\u0646\u062f\u06cc \u0622\u0644\u0627\u0631\u0645 \u0627\u0646\u062c\u0627\u0645 \u0646\u0634\u062f\u061b \u0645\u062c\u0648\u0632\u0647\u0627 \u0648 \u0648\u06cc\u0633 \u0631\u0627 \u062f\u0648\u0628\u0627\u0631\u0647 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f.";
        SharedPreferences.Editor editor = sharedPreferences.edit().putString("error", message).remove("playingAt");
        editor.getClass();
        commitOrLog(editor);
    }

    public final synchronized boolean fireIfDue(Context context, long at, String token) throws JSONException {
        SharedPreferences sharedPreferences = context.getSharedPreferences("voice-wake-v1", Context.MODE_PRIVATE);
        long currentTimeMillis = System.currentTimeMillis();
        boolean enabled = sharedPreferences.getBoolean("enabled", false);
        String storedToken = sharedPreferences.getString("token", null);
        long next = sharedPreferences.getLong("next", 0L);
        // The token and at come from the fired broadcast's extras, and they must equal the stored
        // token and next, so a broadcast from an earlier scheduling is refused.
        boolean eligible = enabled && token != null && !(token.length() == 0) && token.equals(storedToken);
        eligible = eligible && next == at && at > 0 && currentTimeMillis >= at;
        // The fire may be at most ten minutes late: with at = T, a fire at T + 599,000 ms plays,
        // while one at T + 601,000 ms takes the missed path below.
        eligible = eligible && currentTimeMillis - at <= 600000;
        eligible = eligible && canScheduleAlarms(context);
        if (eligible) {
            SharedPreferences.Editor editor = sharedPreferences.edit().putLong("playingAt", at).remove("error");
            editor.getClass();
            commitOrLog(editor);
            // Rescheduling rotates the token, so delivering the same broadcast again fails the
            // token check.
            scheduleNextAlarm(context);
            return true;
        }
        // A missed alarm is not played, but the next one is still scheduled.
        SharedPreferences sharedPreferences2 = context.getSharedPreferences("voice-wake-v1", Context.MODE_PRIVATE);
        // This repeats the identity checks but needs the current time strictly after at and has no
        // lateness limit, so a stale but genuine fire still advances the schedule.
        if (sharedPreferences2.getBoolean("enabled", false) && Checks.areEqual(token, sharedPreferences2.getString("token", null)) && at == sharedPreferences2.getLong("next", 0L) && at > 0 && currentTimeMillis > at && canScheduleAlarms(context)) {
            scheduleNextAlarm(context);
        }
        return false;
    }

    public final synchronized void scheduleNextAlarm(Context context) throws JSONException {
        context.getClass();
        SharedPreferences sharedPreferences = context.getSharedPreferences("voice-wake-v1", Context.MODE_PRIVATE);
        // Nothing happens while disabled, and a stored schedule without permissions is an error
        // rather than a silent skip.
        if (!sharedPreferences.getBoolean("enabled", false)) {
            return;
        }
        if (!canScheduleAlarms(context)) {
            throw new IllegalStateException("Alarm permissions required");
        }
        if (!sharedPreferences.contains("weekly")) {
            cancelAlarm(context);
            return;
        }
        // The next fire time is computed from the current clock and the stored weekly entries.
        long nextOccurrence = RandoPushHandler.nextSlotTime(System.currentTimeMillis(), readWeeklySchedule(sharedPreferences));
        // A fresh random token per scheduling makes every earlier broadcast fail the token match
        // in fireIfDue.
        String token = UUID.randomUUID().toString();
        token.getClass();
        // Next and token are committed before the alarm is registered, so the stored pair already
        // matches the broadcast's extras whenever it is delivered.
        SharedPreferences.Editor editor = sharedPreferences.edit().putLong("next", nextOccurrence).putString("token", token);
        editor.getClass();
        commitOrLog(editor);
        try {
            AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
            // Opens the app when the user taps the alarm clock entry.
            PendingIntent showIntent = PendingIntent.getActivity(context, 8702, new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // setAlarmClock registers an exact alarm, and the 8702 activity intent opens
            // MainActivity when the alarm clock entry is tapped.
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(nextOccurrence, Objects.requireNonNull(showIntent)), buildFirePendingIntent(context, nextOccurrence, token));
        } catch (Exception e) {
            // If registering fails, next and token are removed so the stored state claims no
            // pending alarm, and the error is rethrown.
            SharedPreferences.Editor rollback = sharedPreferences.edit().remove("next").remove("token");
            rollback.getClass();
            commitOrLog(rollback);
            throw e;
        }
    }

    public final synchronized Map getStatus(Context context, String account) {
        context.getClass();
        checkAccount(context, account);
        SharedPreferences sharedPreferences = context.getSharedPreferences("voice-wake-v1", Context.MODE_PRIVATE);
        boolean canScheduleAlarms = canScheduleAlarms(context);
        // Enabled is reported only when the flag is set, permissions hold and next is still in the
        // future, so a next value that has already passed reads as not enabled.
        Boolean enabled = sharedPreferences.getBoolean("enabled", false) && canScheduleAlarms && sharedPreferences.getLong("next", 0L) > System.currentTimeMillis();

        // Supported is always true, playing means playingAt is set, and volume is the current
        // alarm stream volume.
        return MapUtils.mapOf(new KeyValuePair[]{new KeyValuePair("supported", Boolean.TRUE), new KeyValuePair("permitted", Boolean.valueOf(canScheduleAlarms)), new KeyValuePair("enabled", enabled), new KeyValuePair("character", sharedPreferences.getString("character", null)), new KeyValuePair("hash", sharedPreferences.getString("hash", null)), new KeyValuePair("next", Long.valueOf(sharedPreferences.getLong("next", 0L))), new KeyValuePair("playing", Boolean.valueOf(sharedPreferences.getLong("playingAt", 0L) > 0)), new KeyValuePair("error", sharedPreferences.getString("error", null)), new KeyValuePair("volume", Integer.valueOf(context.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_ALARM)))});
    }


    public final synchronized void stopPlaying(Context context) {
        context.getClass();
        // Only playback state is cleared, and the schedule, next and token stay, so the following
        // alarm still fires.
        SharedPreferences.Editor editor = context.getSharedPreferences("voice-wake-v1", Context.MODE_PRIVATE).edit().remove("playingAt");
        editor.getClass();
        commitOrLog(editor);
        context.stopService(new Intent(context, VoiceWakeService.class));
    }
}
