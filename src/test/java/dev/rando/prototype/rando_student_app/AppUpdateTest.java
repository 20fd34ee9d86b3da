/*
 * Robolectric tests of the "rando/app_update" channel. start installs the app with the "release
 * key" signature and writes an update file into the cache. It then tells the shadow package
 * manager which archive facts that file carries: package, version code, signer and minimum SDK.
 * verify checks a Dart announcement of version code, byte count and lowercase SHA-256 against the
 * file and those facts. install also needs the install permission and a resumed activity. If it
 * has both, it starts ACTION_INSTALL_PACKAGE with a content URI that streams the file.
 */
package dev.rando.prototype.rando_student_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/** App update (rando/app_update, kind 15): info, and verify and install of the cached update APK. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    static final String CHANNEL = "rando/app_update";
    /**
     * These are the bytes written as the cached update; their length and digest make up a valid
     * announcement.
     */
    static final byte[] APK = "an update archive".getBytes();

    DartSide dart;
    File apk;

    static SigningInfo signedBy(String signer) {
        SigningInfo info = new SigningInfo();
        // The signature is built from the signer text's bytes, so equal texts give equal
        // signatures and different texts do not.
        shadowOf(info).setSignatures(new Signature[]{new Signature(signer.getBytes())});
        return info;
    }

    /** Starts the app signed by "release key" and caches an update APK with the given archive facts. */
    void start(long versionCode, String signer) throws Exception {
        dart = new DartSide();
        String pkg = dart.activity.getPackageName();
        ShadowPackageManager pm = shadowOf(dart.activity.getPackageManager());
        // The installed app is always signed by "release key", which is the signature the archive
        // is compared against.
        pm.getInternalMutablePackageInfo(pkg).signingInfo = signedBy("release key");
        apk = new File(dart.activity.getCacheDir(), "app-updates/update.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), APK);
        PackageInfo archive = new PackageInfo();
        archive.packageName = pkg;
        archive.setLongVersionCode(versionCode);
        archive.signingInfo = signedBy(signer);
        archive.applicationInfo = new ApplicationInfo();
        // The archive's minimum SDK is set; the tests do not vary it.
        archive.applicationInfo.minSdkVersion = 23;
        // The archive facts are tied to this exact path, so they are the ones returned for the
        // cached update file.
        pm.setPackageArchiveInfo(apk.getPath(), archive);
    }

    static Map<String, Object> announced(long versionCode, long bytes, String sha256) {
        Map<String, Object> args = new HashMap<>();
        args.put("versionCode", versionCode);
        args.put("bytes", bytes);
        args.put("sha256", sha256);
        return args;
    }

    static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
            // Two lowercase hex digits per byte give the 64-character form that verify accepts.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void verifiedUpdateIsHandedToTheInstaller() throws Exception {
        start(2, "release key");
        // The installed versionCode is 1, so an archive with versionCode 2 counts as newer.
        assertEquals(Map.of("version", "1.0.0", "versionCode", 1L, "updateFile", apk.getPath()),
                dart.call(CHANNEL, "info", null).value);
        Map<String, Object> args = announced(2, APK.length, sha256(APK));
        assertEquals("success null", dart.call(CHANNEL, "verify", args).toString());

        // Without the install permission the user is sent to the settings screen first.
        assertEquals("permission", dart.call(CHANNEL, "install", args).value);
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                shadowOf(dart.activity).getNextStartedActivity().getAction());

        shadowOf(dart.activity.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals("requested", dart.call(CHANNEL, "install", args).value);
        Intent install = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        Uri uri = install.getData();
        // The file is served through the app's ".updates" content provider authority, not as a
        // file path.
        assertEquals(dart.activity.getPackageName() + ".updates", uri.getAuthority());
        // Reading the URI returns exactly the cached bytes.
        try (InputStream in = dart.activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(APK, in.readAllBytes());
        }
    }

    @Test
    public void anUpdateThatDoesNotMatchItsAnnouncementIsRefused() throws Exception {
        start(2, "release key");
        String digest = sha256(APK);
        // The refused cases are: a size one byte off; another file's digest; the right digest in
        // uppercase, which is refused, so the comparison is exact; an announced versionCode that
        // differs from the archive's; and install with no versionCode.
        String[] refused = {
            dart.call(CHANNEL, "verify", announced(2, APK.length + 1, digest)).code,
            dart.call(CHANNEL, "verify", announced(2, APK.length, sha256("other".getBytes()))).code,
            dart.call(CHANNEL, "verify", announced(2, APK.length, digest.toUpperCase())).code,
            dart.call(CHANNEL, "verify", announced(3, APK.length, digest)).code,
            dart.call(CHANNEL, "install", Map.of("bytes", APK.length, "sha256", digest)).code,
        };
        for (String code : refused) {
            assertEquals("update_invalid", code);
        }
        // A failed verify frees the channel again: the same good call then passes.
        assertFalse(dart.activity.updateBusy);
        assertEquals("success null", dart.call(CHANNEL, "verify", announced(2, APK.length, digest)).toString());
    }

    @Test
    public void anOlderOrForeignSignedUpdateIsRefused() throws Exception {
        // versionCode 1 equals the installed version, so it is refused as not newer.
        start(1, "release key");
        assertEquals("update_invalid", dart.call(CHANNEL, "verify", announced(1, APK.length, sha256(APK))).code);
        // This archive is newer but signed by a different key, so it is refused.
        start(2, "someone else");
        assertEquals("update_invalid", dart.call(CHANNEL, "verify", announced(2, APK.length, sha256(APK))).code);
    }

    @Test
    public void installNeedsTheForeground() throws Exception {
        start(2, "release key");
        shadowOf(dart.activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // A paused activity makes install fail even though the permission was granted.
        dart.controller.pause();
        assertEquals("install_unavailable", dart.call(CHANNEL, "install", announced(2, APK.length, sha256(APK))).code);
    }
}
