/*
 * Keeps one JSON object per app id in the files directory. readEntry falls back to a fresh
 * unregistered entry when the file is missing or unreadable, and does not save it. writeEntry
 * builds the new content in a temporary file and renames it over the old one, so a failed write
 * leaves the previous file in place.
 */
package unnamed;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;


/** Keeps an app's InstallationEntry as JSON in a file of its own. */
public final class InstallationStore {
    public final AppInfo app;

    public InstallationStore(AppInfo app) {
        this.app = app;
    }

    public File file() {
        // The app id in the file name keeps the entries of different apps apart.
        return new File(app.context.getFilesDir(), "PersistedInstallation." + app.getAppId() + ".json");
    }

    /** The stored entry; with none stored, a new unregistered one with a fresh id. */
    public InstallationEntry readEntry() {
        File file = file();
        if (file.exists()) {
            try {
                JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                // token, expiresAt and issuedAt are optional and default to null and 0. A missing
                // fid or status makes the whole file count as unreadable.
                return new InstallationEntry(json.getString("fid"), json.getInt("status"),
                        json.optString("token", null), json.optLong("expiresAt"), json.optLong("issuedAt"));
            } catch (IOException | JSONException e) {
                // An unreadable file counts as no installation yet.
            }
        }
        // Nothing is written here, so two reads before any writeEntry give two different ids.
        return new InstallationEntry(newFid(), 3, null, 0L, 0L);
    }

    public void writeEntry(InstallationEntry entry) {
        try {
            JSONObject json = new JSONObject().put("fid", entry.fid).put("status", entry.status)
                    .put("token", entry.token).put("expiresAt", entry.expiresAt).put("issuedAt", entry.issuedAt);
            File temp = File.createTempFile("PersistedInstallation", "tmp", app.context.getFilesDir());
            try (FileOutputStream out = new FileOutputStream(temp)) {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (!temp.renameTo(file())) {
                throw new IOException("unable to rename the tmpfile to PersistedInstallation");
            }
        } catch (IOException | JSONException e) {
            // IO and JSON failures both surface as IllegalStateException, so callers need no
            // checked handling.
            throw new IllegalStateException("unable to write the installation entry", e);
        }
    }

    /** A random id of 22 URL-safe characters whose first four bits are 0111. */
    public static String newFid() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        // Keeps the low four bits of the first byte and forces the high four to 0111. For example,
        // 0xA5 becomes 0x75.
        bytes[0] = (byte) (0x70 | (bytes[0] & 0x0f));
        // 16 bytes encode to 22 characters without padding, with - and _ used in place of + and /.
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
