/*
 * Tests the session and app-auth vault channels and the scoped sync store, all called through
 * DartSide. restart tears the activity down and builds a new DartSide, so values must outlive the
 * old instance. The app-auth record is also loaded directly through AppAuthVault.INSTANCE and
 * compared with the sealed file in the no-backup directory. Sync-store writes are optimistic: each
 * one names the revision it expects, null for an empty slot, and gets a new revision back.
 */
package dev.rando.prototype.rando_student_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppAuthVault;
import unnamed.OfflineBundleStore;
import unnamed.ProofToken;

@RunWith(RobolectricTestRunner.class)
public class VaultAndSyncStoreTest {
    /**
     * Sixty-four hex characters, the device identifier shape the vault record and the sync-store
     * slots take.
     */
    static final String DEVICE = "ab".repeat(32);
    static final String ORIGIN = "https://api.rando.test";

    /**
     * Pairs the arguments in order as key and value; unlike Map.of it accepts null values, which
     * the sync store's expected and value fields need.
     */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static DartSide restart(DartSide dart) {
        // The old activity is destroyed before the new DartSide is built, so a value read
        // afterwards cannot come from the destroyed instance's fields.
        dart.controller.pause().stop().destroy();
        return new DartSide();
    }

    @Test
    public void vaultsKeepTheirValuesAcrossANewActivity() {
        DartSide dart = new DartSide();
        // An unwritten session vault reads as null, not as an error.
        assertNull(dart.call("rando/session_vault", "read", null).value);
        String record = "{\"version\":1,\"audience\":\"" + ORIGIN + "\",\"device\":\"" + DEVICE + "\"}";
        assertEquals("success null", dart.call("rando/app_auth_vault", "write", map("value", record)).toString());
        assertEquals("success null", dart.call("rando/session_vault", "write", map("value", "session-1")).toString());
        dart = restart(dart);
        assertEquals(record, dart.call("rando/app_auth_vault", "read", null).value);
        assertEquals("session-1", dart.call("rando/session_vault", "read", null).value);
    }

    /** The device proof that the domestic and push jobs read is the record the app-auth vault wrote. */
    @Test
    public void appAuthVaultRecordIsTheDeviceProof() throws Exception {
        DartSide dart = new DartSide();
        String record = "{\"version\":1,\"audience\":\"" + ORIGIN + "\",\"device\":\"" + DEVICE + "\"}";
        dart.call("rando/app_auth_vault", "write", map("value", record));
        // load matches the record's audience against the origin passed in and returns the record's
        // device together with the SHA-256 hex of the sealed file as attestationResponse; a
        // different origin throws IllegalArgumentException.
        ProofToken proof = AppAuthVault.INSTANCE.load(dart.activity, ORIGIN);
        assertEquals(DEVICE, proof.deviceId);
        byte[] sealed = Files.readAllBytes(new File(dart.activity.getNoBackupFilesDir(), "app-auth-device.v1").toPath());
        assertEquals(OfflineBundleStore.sha256Hex(sealed), proof.attestationResponse);
        assertThrows(IllegalArgumentException.class, () -> AppAuthVault.INSTANCE.load(dart.activity, "https://other.test"));
        // The session vault's record is sealed under its own key and associated data.
        dart.call("rando/session_vault", "write", map("value", record));
        assertEquals(record, dart.call("rando/app_auth_vault", "read", null).value);
    }

    @Test
    public void vaultValueMustBeOneTo4096Utf8Bytes() {
        DartSide dart = new DartSide();
        // The limit counts UTF-8 bytes: 4096 ASCII letters are 4096 bytes and pass, while 2049
        // copies of U+0634, two bytes each, are 4098 bytes and fail.
        assertEquals("success null", dart.call("rando/session_vault", "write", map("value", "a".repeat(4096))).toString());
        assertEquals("SESSION_VAULT_UNAVAILABLE", dart.call("rando/session_vault", "write", map("value", "\u0634".repeat(2049))).code);
        assertEquals("SESSION_VAULT_UNAVAILABLE", dart.call("rando/session_vault", "write", map("value", "")).code);
        assertEquals("APP_AUTH_VAULT_UNAVAILABLE", dart.call("rando/app_auth_vault", "write", map("value", 5)).code);
        // The refused writes left the last good value in place; delete is not a method of the
        // vault.
        assertEquals("a".repeat(4096), dart.call("rando/session_vault", "read", null).value);
        assertEquals("notImplemented", dart.call("rando/session_vault", "delete", null).kind);
    }

    @Test
    public void syncStoreReadsAndWritesSlotsAcrossANewActivity() {
        DartSide dart = new DartSide();
        Map<String, Object> slot = map("slot", "settings", "origin", ORIGIN, "device", DEVICE);
        // An empty slot reads as a map with both value and revision null.
        assertEquals(map("value", null, "revision", null), dart.call("rando/scoped_sync_store", "read", slot).value);
        Map<String, Object> write = new HashMap<>(slot);
        write.put("expected", null);
        write.put("value", "{\"theme\":\"dark\"}");
        String revision = (String) ((Map) dart.call("rando/scoped_sync_store", "write", write).value).get("revision");
        dart = restart(dart);
        Map read = (Map) dart.call("rando/scoped_sync_store", "read", slot).value;
        assertEquals("{\"theme\":\"dark\"}", read.get("value"));
        assertEquals(revision, read.get("revision"));
        // Another device's slot of the same name is its own.
        slot.put("device", "cd".repeat(32));
        assertNull(((Map) dart.call("rando/scoped_sync_store", "read", slot).value).get("value"));
    }

    @Test
    public void syncStoreRejectsStaleRevisionsBadSlotsAndOversizeValues() {
        DartSide dart = new DartSide();
        Map<String, Object> write = map("slot", "notes", "origin", ORIGIN, "device", DEVICE, "expected", null, "value", "v1");
        String first = (String) ((Map) dart.call("rando/scoped_sync_store", "write", write).value).get("revision");
        // A second writer that still expects the empty slot, or a made-up revision, conflicts.
        assertEquals("sync_conflict", dart.call("rando/scoped_sync_store", "write", write).code);
        write.put("expected", "0".repeat(64));
        assertEquals("sync_conflict", dart.call("rando/scoped_sync_store", "write", write).code);
        write.put("expected", first);
        write.put("value", "v2");
        String second = (String) ((Map) dart.call("rando/scoped_sync_store", "write", write).value).get("revision");
        // The replay still expects first, but the slot has moved to second, so it conflicts.
        assertEquals("sync_conflict", dart.call("rando/scoped_sync_store", "write", write).code);

        write.put("expected", second);
        // 4194305 is 4 × 1024 × 1024 + 1 characters, one over the size limit; an empty slot name
        // and a 513-character name are refused with the same code.
        write.put("value", "x".repeat(4194305));
        assertEquals("sync_storage", dart.call("rando/scoped_sync_store", "write", write).code);
        write.put("value", "v3");
        write.put("slot", "");
        assertEquals("sync_storage", dart.call("rando/scoped_sync_store", "write", write).code);
        write.put("slot", "s".repeat(513));
        assertEquals("sync_storage", dart.call("rando/scoped_sync_store", "write", write).code);
        // read takes exactly slot, origin and device.
        assertEquals("sync_storage", dart.call("rando/scoped_sync_store", "read", map("slot", "notes", "origin", ORIGIN)).code);
        assertEquals("sync_storage", dart.call("rando/scoped_sync_store", "read",
                map("slot", "notes", "origin", ORIGIN, "device", DEVICE, "value", "v")).code);
        assertEquals("notImplemented", dart.call("rando/scoped_sync_store", "clear", map("slot", "notes", "origin", ORIGIN, "device", DEVICE)).kind);
        // The slot still holds v2, so none of the refused calls changed it.
        assertEquals("v2", ((Map) dart.call("rando/scoped_sync_store", "read", map("slot", "notes", "origin", ORIGIN, "device", DEVICE)).value).get("value"));
    }
}
