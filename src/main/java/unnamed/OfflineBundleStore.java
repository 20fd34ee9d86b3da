/*
 * Keeps exam bundles on the device as AES-GCM encrypted files under the app's no-backup directory
 * and grants in-memory leases that gate reading their images. prepareBundle derives a bundle id
 * from the caller's scope and exam identity, hands the image entries to an ExamAssetCache, then
 * writes the package and finally the manifest; listBundles, issueLease, applyReceipt and
 * quarantineBundle re-read that manifest under the same scope. A server receipt stored by
 * applyReceipt anchors server time to the device's wall and monotonic clocks, and computeServerNow
 * derives the current server time from those anchors or freezes the manifest's clock. Each lease
 * maps a random id to a manifest object, so a freeze made through a lease is seen by that lease at
 * once. The methods that read or change the lease map are synchronized on this store, and
 * readEncrypted and writeEncrypted also lock the BundleFileStore.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OfflineBundleStore {
    public final Context context;
    public final File bundleDir;
    /**
     * Lease id to the decrypted manifest JSONObject the lease was issued from; held only in
     * memory, in insertion order, and kept to at most 64 entries by issueLease.
     */
    public final LinkedHashMap<String, JSONObject> leases;
    /**
     * Exactly 64 lowercase hex characters; applied to bundle directory names, lease ids, exam
     * versions and attempt ids.
     */
    public final kotlin.text.Regex hashPattern;
    /**
     * One to 220 ASCII letters, digits, underscores or hyphens; applied to student ids and exam
     * ids.
     */
    public final kotlin.text.Regex idPattern;
    /**
     * Cap on the UTF-8 package text in prepareBundle, equal to the largest plaintext
     * writeEncrypted accepts.
     */
    public final int maxPackageBytes;
    public final BundleFileStore fileStore;

    public OfflineBundleStore(Context context) {
        super();
        this.context = context;
        // Files under getNoBackupFilesDir are left out of Android's automatic backup.
        this.bundleDir = new File(context.getNoBackupFilesDir(), "exam-offline-v1");
        this.leases = new LinkedHashMap();
        this.hashPattern = new kotlin.text.Regex("^[a-f0-9]{64}$");
        this.idPattern = new kotlin.text.Regex("^[A-Za-z0-9_-]{1,220}$");
        this.maxPackageBytes = 8 * 1024 * 1024;
        // The AAD prefix embeds the app's package name, so a file decrypts only under the same
        // prefix; the key comes from the PlayerFactoryArgs(5, this) provider, called with TRUE
        // when encrypting and FALSE when decrypting.
        this.fileStore = new BundleFileStore(this.bundleDir, context.getPackageName() + ":offline:v1", new PlayerFactoryArgs(5, this), 10);
    }

    /**
     * Digests the whole array with SHA-256 and joins the 32 digest bytes with no separator, each
     * rendered by the PlayerFactoryArgs(6) transform; results serve as bundle ids and are compared
     * as strings against manifest digests.
     */
    public static String sha256Hex(byte[] data) throws IOException, NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
        digest.getClass();
        return ByteArrays.joinToString(digest, "", new PlayerFactoryArgs(6), 30);
    }

    /**
     * Concatenates two random UUID strings and removes every "-", giving 64 lowercase hex
     * characters, the shape leaseClock requires of a lease id.
     */
    public static String newLeaseId() {
        return StringHelper.replaceAll((UUID.randomUUID().toString() + String.valueOf(UUID.randomUUID())), "-", "");
    }

    /**
     * Serves one image of a leased bundle: the lease must pass isLeaseValid for the given scope
     * and exam, path must equal some entry's "path" in the manifest's "images", and the file named
     * by that entry's "name" is decrypted and checked before its "mime" and bytes are returned.
     * Every failure throws rather than returning partial data.
     */
    public synchronized AssetResult getImage(String leaseId, String origin, String studentId, String examId, String sessionGeneration, String path) throws IOException, URISyntaxException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        leaseId.getClass();
        if (!isLeaseValid(leaseId, origin, studentId, examId, sessionGeneration)) {
            throw new IllegalStateException("Check failed.");
        }
        // isLeaseValid just returned true, so the lease is present; the map cannot change in
        // between because both methods hold this store's lock.
        JSONObject lease = this.leases.get(leaseId);
        lease.getClass();
        JSONArray images = lease.getJSONArray("images");
        int length = images.length();
        IndexRange intRange = AppUtils.exclusiveRange(0, length);
        ArrayList result = new ArrayList(CollectionUtils.sizeOf(intRange));
        IndexRangeIterator iterator = intRange.iterator();
        while (iterator.hasNext) {
            result.add(images.getJSONObject(iterator.nextInt()));
        }
        JSONObject image = null;
        for (Object next : result) {
            JSONObject candidate = (JSONObject) next;
            String imagePath = candidate.getString("path");
            // The requested path goes through AssetNames.checkName before each comparison; with an
            // empty images array the loop never runs and the "Image" error follows.
            AssetNames.checkName(path);
            if (Checks.areEqual(imagePath, path)) {
                image = candidate;
                break;
            }
        }
        if (image == null) {
            throw new IllegalStateException("Image");
        }
        String bundleId = lease.getString("bundleId");
        bundleId.getClass();
        String name = image.getString("name");
        name.getClass();
        // The stored file is looked up by the manifest's "name", not by the requested path.
        byte[] buf = this.readEncrypted(bundleId, name);
        // GCM authenticates each file on its own; this also requires the plaintext to match the
        // length and SHA-256 recorded in the manifest for this entry.
        if (buf.length != image.getInt("bytes") || !sha256Hex(buf).equals(image.getString("digest"))) {
            throw new IllegalStateException("Check failed.");
        }
        return new AssetResult(Objects.requireNonNull(image.getString("mime")), buf);
    }

    /**
     * Returns maps of bundleId, examId, version, title and "started" (whether a receipt is stored)
     * for bundles readable under the caller's scope. buildScope runs first, so malformed options
     * throw even when no bundles exist.
     */
    public synchronized List listBundles(Map options) throws URISyntaxException, JSONException {
        JSONObject scope = buildScope(options);
        File[] files = this.bundleDir.listFiles();
        List result;
        // listFiles gives null when the directory does not exist yet or cannot be read, which
        // yields the empty list.
        if (files != null) {
            List bundleFiles = new ArrayList();
            for (File file : files) {
                String name = file.getName();
                name.getClass();
                // Only entries whose names are 64 lowercase hex characters are read as bundles.
                if (this.hashPattern.matches(name)) {
                    bundleFiles.add(file);
                }
            }
            List bundles = new ArrayList();
            result = bundles;
            for (Object element : bundleFiles) {
                File bundleFile = (File) element;

                JSONObject manifest;
                try {
                    String bundleId = bundleFile.getName();
                    bundleId.getClass();
                    // readManifest compares origin, studentId and sessionGeneration, so bundles of
                    // another scope throw here and, like undecryptable or incomplete manifests,
                    // are silently dropped by the catch below.
                    manifest = this.readManifest(bundleId, scope);
                    // Quarantined bundles appear only when includeQuarantined is exactly
                    // Boolean.TRUE; a string "true" does not count.
                    if (manifest.optBoolean("quarantined") && !Checks.areEqual(options.get("includeQuarantined"), Boolean.TRUE)) continue;
                    bundles.add(MapUtils.mapOf(new KeyValuePair[]{
                        new KeyValuePair("bundleId", bundleFile.getName()),
                        new KeyValuePair("examId", manifest.getString("examId")),
                        new KeyValuePair("version", manifest.getString("version")),
                        new KeyValuePair("title", manifest.getString("title")),
                        new KeyValuePair("started", manifest.has("receipt"))
                    }));
                } catch (Exception ignored) {
                }
            }

        } else {
            result = CoreConfig.EMPTY_LIST;
        }
        return result;
    }

    // Stored layout: version byte 1, 12-byte GCM IV, then ciphertext; "<prefix>:<bundleId>:<name>" is bound as AAD.
    public byte[] readEncrypted(String bundleId, String fileName) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Locks the BundleFileStore, the same monitor writeEncrypted takes, so reads and writes of
        // bundle files are serialized even though this method does not lock the store itself.
        BundleFileStore store = this.fileStore;
        byte[] plain;
        synchronized (store) {
            File file = store.fileFor(bundleId, fileName);
            long fileLength = file.length();
            // 30 to 8 388 637 bytes: 1 version byte, 12 IV bytes and a 16-byte GCM tag make 29
            // bytes of overhead, plus 1 to 8 388 608 plaintext bytes as writeEncrypted allows. The
            // length on disk is checked before reading so an oversized file is not loaded, and the
            // array again because the file can change in between.
            if (30L > fileLength || fileLength > 8388637L) {
                throw new IllegalStateException("Check failed.");
            }
            byte[] stored = Checks.readBytes(file);
            int storedLength = stored.length;
            if (30 > storedLength || storedLength > 8388637 || stored[0] != 1) {
                throw new IllegalStateException("Check failed.");
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The IV is bytes 1 to 12 and the ciphertext with its appended 128-bit tag runs from
            // byte 13; doFinal throws if the tag does not verify, whether the key, the AAD or any
            // stored byte differs.
            cipher.init(Cipher.DECRYPT_MODE, (Key) ((PlayerFactoryArgs) store.keyProvider).invoke(Boolean.FALSE), new GCMParameterSpec(128, ByteArrays.copyOfRange(stored, 1, 13)));
            // Rebuilding the AAD from bundleId and fileName means a file copied to another bundle
            // or name fails authentication.
            byte[] aad = ((String) store.aadPrefix + ":" + bundleId + ":" + fileName).getBytes(ByteUtils.UTF_8);
            aad.getClass();
            cipher.updateAAD(aad);
            plain = cipher.doFinal(ByteArrays.copyOfRange(stored, 13, stored.length));
            plain.getClass();
        }
        return plain;
    }

    /**
     * Accepts a decrypted manifest only if it has schema 1, names the same bundleId and has
     * origin, studentId and sessionGeneration equal to the scope's, otherwise going to
     * Assertions.fail; a missing field makes getString throw a JSONException.
     */
    public JSONObject readManifest(String bundleId, JSONObject scope) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        JSONObject manifest = new JSONObject(new String(this.readEncrypted(bundleId, "manifest"), ByteUtils.UTF_8));
        boolean valid = manifest.getInt("schema") == 1 && Checks.areEqual(manifest.getString("bundleId"), bundleId);
        if (!valid) {
            Assertions.fail("Check failed.");
            return null;
        }
        List fields = CollectionUtils.listOf(new String[]{"origin", "studentId", "sessionGeneration"});
        for (Object field : fields) {
            String fieldName = (String) field;
            if (!Checks.areEqual(manifest.getString(fieldName), scope.getString(fieldName))) {
                Assertions.fail("Check failed.");
                return null;
            }
        }
        return manifest;
    }

    /**
     * Reports the current server time for a lease without checking its scope, phase or deadline;
     * the id must be 64 lowercase hex characters and present. computeServerNow may freeze the
     * manifest's clock and throw.
     */
    public synchronized Map leaseClock(String leaseId) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        if (!this.hashPattern.matches(leaseId)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        JSONObject lease = this.leases.get(leaseId);
        if (lease == null) {
            throw new IllegalStateException("Lease");
        }
        Map result = Collections.singletonMap("serverNow", this.computeServerNow(lease));
        result.getClass();
        return result;
    }

    /**
     * Accepts a server receipt for a prepared bundle: it must report ok, match the manifest's
     * student, exam and version, carry a consistent offline state and, if a receipt was stored
     * before, keep its attempt, start and deadline with a revision that does not go back. The
     * receipt is stored with fresh clock anchors, the bundle's leases are dropped and issueLease
     * runs on the same arguments.
     */
    public synchronized LinkedHashMap applyReceipt(Map hashSpec) throws IOException, URISyntaxException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        Object bundleIdObj = hashSpec.get("bundleId");
        String bundleId = bundleIdObj instanceof String ? (String) bundleIdObj : null;
        if (bundleId == null) {
            throw new IllegalStateException("Bundle");
        }
        // The scope comes from the same map, so a receipt can only be applied to a bundle whose
        // manifest matches the caller's origin, student and session generation.
        JSONObject scope = this.buildScope(hashSpec);
        JSONObject manifest = this.readManifest(bundleId, scope);

        Object receiptObj = hashSpec.get("receipt");
        String receiptString = receiptObj instanceof String ? (String) receiptObj : null;
        if (receiptString == null) {
            throw new IllegalStateException("Receipt");
        }

        JSONObject receipt = new JSONObject(receiptString);
        // offline and binding are read before ok is checked, so a receipt lacking them fails with
        // a JSONException rather than at the ok check.
        JSONObject offline = receipt.getJSONObject("offline");
        JSONObject binding = offline.getJSONObject("binding");
        if (!receipt.getBoolean("ok")) {
            throw new IllegalStateException("Check failed.");
        }

        if (!Checks.areEqual(receipt.getString("studentId"), manifest.getString("studentId"))) {
            throw new IllegalStateException("Check failed.");
        }

        if (!Checks.areEqual(binding.getString("studentId"), manifest.getString("studentId")) ||
            !Checks.areEqual(binding.getString("examId"), manifest.getString("examId")) ||
            !Checks.areEqual(binding.getString("version"), manifest.getString("version")) ||
            !this.hashPattern.matches(binding.getString("attemptId"))) {
            throw new IllegalStateException("Check failed.");
        }

        long serverNow = receipt.getLong("serverNow");

        long startedAt = offline.getLong("startedAt");
        Long deadline = offline.isNull("deadline") ? null : offline.getLong("deadline");
        // Example: startedAt 1000, serverNow 1500 and deadline 900 fail because the deadline
        // precedes the start; a null deadline skips that part.
        if (startedAt <= 0 || serverNow < startedAt || (deadline != null && deadline < startedAt)) {
            throw new IllegalStateException("Check failed.");
        }

        String phase = offline.getString("phase");
        // revision must be non-negative, and phase one of three strings; only "open" later lets
        // isLeaseValid accept a lease.
        if (!Sets.setOf(new String[]{"open", "pending", "final"}).contains(phase) || offline.getLong("revision") < 0) {
            throw new IllegalStateException("Check failed.");
        }

        // For a bundle that already has a receipt, attemptId, startedAt and deadline are fixed by
        // the stored one, and revision may stay equal or grow.
        if (manifest.has("receipt")) {
            JSONObject oldReceipt = manifest.getJSONObject("receipt");
            JSONObject oldOffline = oldReceipt.getJSONObject("offline");
            JSONObject oldBinding = oldOffline.getJSONObject("binding");
            if (!Checks.areEqual(oldBinding.getString("attemptId"), binding.getString("attemptId"))) {
                throw new IllegalStateException("Check failed.");
            }
            if (oldOffline.getLong("startedAt") != startedAt || !Checks.areEqual(oldOffline.opt("deadline"), offline.opt("deadline"))) {
                throw new IllegalStateException("Check failed.");
            }
            if (offline.getLong("revision") < oldOffline.getLong("revision")) {
                throw new IllegalStateException("Check failed.");
            }
        }

        // computeServerNow requires the stored boot count to equal the current one, so without a
        // readable "boot_count" no receipt is accepted.
        int bootCount = Settings.Global.getInt(this.context.getContentResolver(), "boot_count", -1);
        if (bootCount < 0) {
            throw new IllegalStateException("Check failed.");
        }

        // Anchor the server clock to the local wall and monotonic clocks of this boot.
        manifest.put("receipt", receipt)
            .put("quarantined", false)
            .put("clockFrozen", false)
            .put("serverAnchor", serverNow)
            .put("wallAnchor", System.currentTimeMillis())
            .put("elapsedAnchor", SystemClock.elapsedRealtime())
            .put("boot", Settings.Global.getInt(this.context.getContentResolver(), "boot_count", -1));

        String manifestJson = manifest.toString();
        manifestJson.getClass();
        byte[] manifestBytes = manifestJson.getBytes(ByteUtils.UTF_8);
        manifestBytes.getClass();
        // The manifest is persisted before leases are dropped; if writing throws, existing leases
        // stay with their old manifest objects.
        this.writeEncrypted(bundleId, "manifest", manifestBytes);

        // Old leases hold the previous manifest object with the old receipt and anchors, so they
        // are removed; issueLease reads the new manifest from disk.
        Iterator iterator = this.leases.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            JSONObject leaseObj = (JSONObject) entry.getValue();
            leaseObj.getClass();
            boolean shouldRemove = Checks.areEqual(leaseObj.getString("bundleId"), bundleId);
            if (shouldRemove) {
                iterator.remove();
            }
        }

        // The lease returned comes from the freshly written manifest; if its clock or the lease
        // cap check fails there, the result carries needsRevalidation instead of a lease.
        return this.issueLease((Map<String, Object>) hashSpec);
    }

    /**
     * Verifies a prepared bundle and returns its package text plus the stored receipt as a JSON
     * string or null. Only a bundle with a receipt gets a lease and serverNow; for it, quarantine,
     * a failed clock check or a full lease table yields needsRevalidation TRUE without throwing.
     * Scope, manifest and package digest failures still throw.
     */
    public synchronized LinkedHashMap issueLease(Map hashSpec) throws IOException, URISyntaxException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        Object bundleIdObj = hashSpec.get("bundleId");
        String bundleId = bundleIdObj instanceof String ? (String) bundleIdObj : null;
        if (bundleId == null) {
            throw new IllegalStateException("Bundle");
        }

        JSONObject scope = this.buildScope(hashSpec);
        JSONObject manifest = this.readManifest(bundleId, scope);
        byte[] packageBytes = this.readEncrypted(bundleId, "package");

        // The package is re-hashed and must equal the manifest's packageDigest before it is
        // returned.
        String computedDigest = sha256Hex(packageBytes);
        String manifestDigest = manifest.getString("packageDigest");
        if (!computedDigest.equals(manifestDigest)) {
            throw new IllegalStateException("Check failed.");
        }

        LinkedHashMap result = new LinkedHashMap();
        result.put("bundleId", bundleId);
        result.put("package", new String(packageBytes, ByteUtils.UTF_8));
        result.put("receipt", manifest.has("receipt") ? manifest.getJSONObject("receipt").toString() : null);

        if (manifest.has("receipt")) {
            try {
                boolean quarantined = manifest.optBoolean("quarantined");
                if (quarantined) {
                    throw new IllegalStateException("Check failed.");
                }

                // computeServerNow runs before existing leases are removed, so a clock failure
                // leaves them in the map; the frozen flag is written to disk from this freshly
                // read manifest object.
                long serverNow = this.computeServerNow(manifest);
                Iterator iterator = this.leases.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    JSONObject leaseObj = (JSONObject) entry.getValue();
                    leaseObj.getClass();
                    // Earlier leases of this bundle are removed before the new id is added, so a
                    // bundle holds at most one lease.
                    boolean shouldRemove = Checks.areEqual(leaseObj.getString("bundleId"), bundleId);
                    if (shouldRemove) {
                        iterator.remove();
                    }
                }

                // At most 64 leases across all bundles; at the cap this throws into the catch,
                // after this bundle's own leases were already removed.
                if (this.leases.size() >= 64) {
                    throw new IllegalStateException("Check failed.");
                }

                String leaseId = newLeaseId();
                // The lease holds this manifest object, so isLeaseValid later checks the scope,
                // exam, receipt and clock anchors read here.
                this.leases.put(leaseId, manifest);
                result.put("lease", leaseId);
                result.put("serverNow", serverNow);
            } catch (Exception e) {
                result.put("needsRevalidation", Boolean.TRUE);
            }
        }

        return result;
    }

    /**
     * Marks a bundle quarantined on disk and drops its leases, after which issueLease returns
     * needsRevalidation for it and listBundles hides it unless asked; applyReceipt writes
     * quarantined false again.
     */
    public synchronized void quarantineBundle(Map hashSpec) throws IOException, URISyntaxException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        Object bundleIdObj = hashSpec.get("bundleId");
        String bundleId = bundleIdObj instanceof String ? (String) bundleIdObj : null;
        if (bundleId == null) {
            throw new IllegalStateException("Bundle");
        }

        JSONObject scope = this.buildScope(hashSpec);
        JSONObject manifest = this.readManifest(bundleId, scope);

        manifest.put("quarantined", true);

        String manifestJson = manifest.toString();
        manifestJson.getClass();
        byte[] manifestBytes = manifestJson.getBytes(ByteUtils.UTF_8);
        manifestBytes.getClass();
        this.writeEncrypted(bundleId, "manifest", manifestBytes);

        Iterator iterator = this.leases.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            JSONObject leaseManifest = (JSONObject) entry.getValue();
            leaseManifest.getClass();
            boolean shouldRemove = Checks.areEqual(leaseManifest.getString("bundleId"), bundleId);
            if (shouldRemove) {
                iterator.remove();
            }
        }
    }

    /**
     * Validates the caller's origin, studentId and sessionGeneration and returns them in a new
     * JSONObject, which readManifest compares against manifests and prepareBundle extends into the
     * manifest itself.
     */
    public JSONObject buildScope(Map params) throws URISyntaxException, JSONException {
        Object originObj = params.get("origin");
        String origin = originObj instanceof String ? (String) originObj : null;
        if (origin == null) {
            Assertions.fail("Origin");
            return null;
        }

        // Only a bare https origin without user info, path, query or fragment is accepted.
        URI uri = new URI(origin);
        if (!Checks.areEqual(uri.getScheme(), "https") || uri.getHost() == null ||
            uri.getRawUserInfo() != null || uri.getRawQuery() != null || uri.getRawFragment() != null) {
            MultiService.throwIllegalArgumentMessage("Failed requirement.");
            return null;
        }

        // getRawPath is empty for an origin with no path; even a trailing "/" gives "/" and is
        // rejected. A port is not checked.
        String path = uri.getRawPath();
        if (path != null && path.length() != 0) {
            MultiService.throwIllegalArgumentMessage("Failed requirement.");
            return null;
        }

        Object studentIdObj = params.get("studentId");
        String studentId = studentIdObj instanceof String ? (String) studentIdObj : null;
        if (studentId == null) {
            Assertions.fail("Student");
            return null;
        }

        Object sessionGenObj = params.get("sessionGeneration");
        String sessionGeneration = sessionGenObj instanceof String ? (String) sessionGenObj : null;
        if (sessionGeneration == null) {
            Assertions.fail("Generation");
            return null;
        }

        // sessionGeneration is rejected when MimeTypes.isBlank holds for it or it exceeds 500
        // characters.
        if (!this.idPattern.matches(studentId) || MimeTypes.isBlank(sessionGeneration) || sessionGeneration.length() > 500) {
            MultiService.throwIllegalArgumentMessage("Failed requirement.");
            return null;
        }

        JSONObject scope = new JSONObject()
            .put("origin", origin)
            .put("studentId", studentId)
            .put("sessionGeneration", sessionGeneration);
        scope.getClass();
        return scope;
    }

    // Any clock inconsistency freezes the manifest's clock permanently until a new receipt is applied.
    public long computeServerNow(JSONObject manifest) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // Server time is serverAnchor plus the monotonic time elapsed since the anchor, provided
        // the device has not rebooted and the wall clock has neither gone more than 1 s before its
        // anchor nor fallen more than 5 s behind the monotonic progress.
        if (!manifest.optBoolean("clockFrozen")) {
            try {
                long serverAnchor = manifest.getLong("serverAnchor");
                long wallAnchor = manifest.getLong("wallAnchor");
                long elapsedAnchor = manifest.getLong("elapsedAnchor");
                int savedBootCount = manifest.getInt("boot");
                long currentWall = System.currentTimeMillis();
                long currentElapsed = SystemClock.elapsedRealtime();
                int currentBootCount = Settings.Global.getInt(this.context.getContentResolver(), "boot_count", -1);

                if (serverAnchor <= 0 || wallAnchor <= 0 || elapsedAnchor < 0 || savedBootCount < 0) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                // elapsedRealtime restarts at each boot, so the delta is meaningful only when the
                // boot count matches and the monotonic clock has not dropped below its anchor.
                if (savedBootCount != currentBootCount || currentElapsed < elapsedAnchor || currentWall < wallAnchor - 1000L) {
                    throw new IllegalStateException("Check failed.");
                }
                long elapsedDelta = currentElapsed - elapsedAnchor;
                // Example: anchors wall 10 000 and elapsed 500, now elapsed 60 500 gives a delta
                // of 60 000; the wall clock must read at least 65 000, that is 70 000 minus the 5
                // s slack.
                if (currentWall < wallAnchor + elapsedDelta - 5000L) {
                    throw new IllegalStateException("Check failed.");
                }
                // The result follows the monotonic clock only, so moving the wall clock forward
                // does not advance server time; addExact throws on overflow, which also freezes
                // the clock.
                return Math.addExact(serverAnchor, elapsedDelta);
            } catch (Exception e) {
                // The passed object is often the manifest held by a lease, so the flag takes
                // effect in memory as well as on disk; the original exception is rethrown after
                // the write.
                manifest.put("clockFrozen", true);
                String bundleId = manifest.getString("bundleId");
                bundleId.getClass();
                String manifestJson = manifest.toString();
                manifestJson.getClass();
                byte[] manifestBytes = manifestJson.getBytes(ByteUtils.UTF_8);
                manifestBytes.getClass();
                this.writeEncrypted(bundleId, "manifest", manifestBytes);
                throw e;
            }
        } else {
            // A frozen manifest goes to Assertions.fail without reading any clock.
            Assertions.fail("Check failed.");
            return 0;
        }
    }

    /**
     * Stores an exam for offline use under a bundle id derived from scope, examId and version, so
     * repeating a request reaches the same bundle. The package must be JSON naming the same exam,
     * version and student. An existing readable manifest is only checked against the package
     * digest; otherwise images, package and manifest are written.
     */
    public synchronized Map prepareBundle(Map request, ExamAssetCache cache) throws IOException, URISyntaxException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException, BundleException {
        cache.getClass();
        JSONObject scope = this.buildScope(request);

        Object examIdObj = request.get("examId");
        String examId = examIdObj instanceof String ? (String) examIdObj : null;
        if (examId == null) {
            throw new IllegalStateException("Exam");
        }

        Object versionObj = request.get("version");
        String version = versionObj instanceof String ? (String) versionObj : null;
        if (version == null) {
            throw new IllegalStateException("Version");
        }

        Object titleObj = request.get("title");
        String title = titleObj instanceof String ? (String) titleObj : null;
        if (title == null) {
            throw new IllegalStateException("Title");
        }

        Object packageObj = request.get("package");
        String packageString = packageObj instanceof String ? (String) packageObj : null;
        if (packageString == null) {
            throw new IllegalStateException("Package");
        }

        // Size is measured in UTF-8 bytes, so non-ASCII text reaches the cap with fewer
        // characters.
        byte[] packageBytes = packageString.getBytes(ByteUtils.UTF_8);
        packageBytes.getClass();

        // version must have the form of a SHA-256 hex digest; title holds 1 to 500 characters.
        if (!this.idPattern.matches(examId) || !this.hashPattern.matches(version) ||
            1 > title.length() || title.length() >= 501 ||
            packageBytes.length > this.maxPackageBytes) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        JSONObject packageJson = new JSONObject(packageString);
        if (!Checks.areEqual(packageJson.getString("examId"), examId) ||
            !Checks.areEqual(packageJson.getString("version"), version) ||
            !Checks.areEqual(packageJson.getString("studentId"), scope.getString("studentId"))) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        // The bundle id is derived from the scope and the exam identity.
        JSONArray bundleIdArray = new JSONArray(CollectionUtils.listOf(new String[]{
            scope.getString("origin"),
            scope.getString("studentId"),
            scope.getString("sessionGeneration"),
            examId,
            version
        }));
        // Serializing the five values as a JSON array keeps their boundaries, so ("ab","c") and
        // ("a","bc") give different ids, which plain concatenation would not.
        String bundleIdJson = bundleIdArray.toString();
        bundleIdJson.getClass();
        byte[] bundleIdBytes = bundleIdJson.getBytes(ByteUtils.UTF_8);
        bundleIdBytes.getClass();
        String bundleId = sha256Hex(bundleIdBytes);

        JSONObject existingManifest = null;
        // Any read failure, including a missing manifest, counts as not prepared and leads to a
        // full write below.
        try {
            existingManifest = this.readManifest(bundleId, scope);
        } catch (Exception ignored) {
        }

        // Re-preparing the same exam version with a different package fails rather than replacing
        // the stored one; with the same package nothing is rewritten.
        if (existingManifest != null) {
            String existingDigest = existingManifest.getString("packageDigest");
            String computedDigest = sha256Hex(packageBytes);
            if (!Checks.areEqual(existingDigest, computedDigest)) {
                throw new IllegalStateException("Check failed.");
            }
        } else {
            // cache.decryptEntries gets the request and an ImageCollector bound to this store, the
            // bundle id and the images array that ends up in the manifest.
            JSONArray images = new JSONArray();
            ImageCollector collector = new ImageCollector(this, bundleId, images);
            cache.decryptEntries(request, collector);
            // The manifest is written last; until it exists readManifest fails, so a bundle
            // interrupted here counts as unprepared and is rebuilt on the next call, and
            // listBundles skips it.
            this.writeEncrypted(bundleId, "package", packageBytes);

            // The manifest is built on the scope object, so its origin, studentId and
            // sessionGeneration are the ones readManifest later compares.
            String manifestJson = scope.put("schema", 1)
                .put("bundleId", bundleId)
                .put("examId", examId)
                .put("version", version)
                .put("title", title)
                .put("packageDigest", sha256Hex(packageBytes))
                .put("images", images)
                .put("quarantined", false)
                .toString();
            manifestJson.getClass();
            byte[] manifestBytes = manifestJson.getBytes(ByteUtils.UTF_8);
            manifestBytes.getClass();
            this.writeEncrypted(bundleId, "manifest", manifestBytes);
        }

        return MapUtils.mapOf(new KeyValuePair[]{
            new KeyValuePair("bundleId", bundleId),
            new KeyValuePair("prepared", Boolean.TRUE)
        });
    }

    /**
     * True only when the lease exists, matches every given scope and exam value, its receipt's
     * phase is "open", the server clock can be computed and the deadline is null or still ahead.
     * Any failure, including a missing field, returns false instead of throwing; a clock failure
     * also freezes the lease manifest's clock.
     */
    public synchronized boolean isLeaseValid(String leaseId, String origin, String studentId, String examId, String sessionGeneration) {
        leaseId.getClass();

        boolean valid;
        try {
            JSONObject lease = this.leases.get(leaseId);
            if (lease == null) {
                throw new IllegalStateException("Lease");
            }

            boolean check1 = Checks.areEqual(lease.getString("origin"), origin);
            boolean check2 = Checks.areEqual(lease.getString("studentId"), studentId);
            boolean check3 = Checks.areEqual(lease.getString("examId"), examId);
            boolean check4 = Checks.areEqual(lease.getString("sessionGeneration"), sessionGeneration);

            if (!(check1 && check2 && check3 && check4)) {
                throw new IllegalStateException("Check failed.");
            }

            JSONObject receipt = lease.getJSONObject("receipt");
            JSONObject offline = receipt.getJSONObject("offline");
            boolean phaseCheck = Checks.areEqual(offline.getString("phase"), "open");
            if (!phaseCheck) {
                throw new IllegalStateException("Check failed.");
            }

            long serverNow = this.computeServerNow(lease);
            boolean deadlineNull = offline.isNull("deadline");
            if (deadlineNull) {
                valid = true;
            } else {
                long deadline = offline.getLong("deadline");
                // Example: deadline 5000 with serverNow 4999 is valid; at 5000 the lease is no
                // longer valid.
                valid = serverNow < deadline;
            }
        } catch (Exception ignored) {
            valid = false;
        }

        return valid;
    }

    /**
     * Encrypts data under a fresh IV and replaces the target through a verified temporary file,
     * after checking the plaintext is 1 to 8 388 608 bytes, the store stays within 128 MiB and the
     * disk keeps headroom.
     */
    public void writeEncrypted(String bundleId, String fileName, byte[] data) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        BundleFileStore store = this.fileStore;
        synchronized (store) {
            int dataSize = data.length;
            if (1 > dataSize || dataSize > 8388608) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            File target = store.fileFor(bundleId, fileName);

            // Sum the stored sizes, rejecting anything that is not a plain directory/file directly under the root.
            File[] bundleDirs = ((File) store.rootDir).listFiles();
            long totalSize;
            if (bundleDirs != null) {
                totalSize = 0L;
                for (File dir : bundleDirs) {
                    if (!dir.isDirectory() || !Checks.areEqual(dir.getCanonicalFile(),
                            new File(((File) store.rootDir).getCanonicalFile(), dir.getName()))) {
                        throw new IllegalStateException("Check failed.");
                    }
                    File[] entries = dir.listFiles();
                    long dirSize;
                    if (entries != null) {
                        dirSize = 0L;
                        for (File entry : entries) {
                            if (!entry.isFile() || !Checks.areEqual(entry.getCanonicalFile(),
                                    new File(dir.getCanonicalFile(), entry.getName()))) {
                                throw new IllegalStateException("Check failed.");
                            }
                            dirSize += entry.length();
                        }
                    } else {
                        dirSize = 0L;
                    }
                    totalSize += dirSize;
                }
            } else {
                totalSize = 0L;
            }
            // The sum of stored files, minus the file being replaced, plus the new data and its 29
            // bytes of overhead must stay at or below 134 217 728 bytes (128 MiB). Example: 100
            // MiB stored, replacing a 1 MiB file with 2 MiB of data gives 101 MiB plus 29 bytes,
            // which passes.
            if (totalSize - target.length() + data.length + 29L > 134217728L) {
                throw new IllegalStateException("Check failed.");
            }
            // Free space must cover the new data plus 16 777 245 bytes, that is 16 MiB plus the 29
            // bytes of header and tag.
            if (((File) store.rootDir).getUsableSpace() < data.length + 16777245L) {
                throw new IllegalStateException("Check failed.");
            }

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is passed, so the cipher generates one, read back with getIV for the header;
            // readEncrypted takes it as 12 bytes.
            cipher.init(Cipher.ENCRYPT_MODE, (Key) ((PlayerFactoryArgs) store.keyProvider).invoke(Boolean.TRUE));
            byte[] aad = ((String) store.aadPrefix + ":" + bundleId + ":" + fileName).getBytes(ByteUtils.UTF_8);
            aad.getClass();
            cipher.updateAAD(aad);
            byte[] version = {1};
            byte[] iv = cipher.getIV();
            iv.getClass();
            byte[] header = ByteArrays.concat(version, iv);
            byte[] encrypted = cipher.doFinal(data);
            encrypted.getClass();
            byte[] output = ByteArrays.concat(header, encrypted);

            // Write to a temporary file, verify it, then rename over the target.
            File tempFile = new File(target.getParentFile(), target.getName() + ".tmp-" + UUID.randomUUID());
            // The random temp name must not already exist; a collision throws before anything is
            // written.
            try {
                if (tempFile.exists()) {
                    throw new IllegalStateException("Check failed.");
                }
                FileOutputStream stream = new FileOutputStream(tempFile);
                try {
                    stream.write(output);
                    // sync forces the bytes to storage before the rename, so the renamed file's
                    // data has reached the disk first.
                    stream.getFD().sync();
                } catch (Throwable t) {
                    AppUtils.closeFinally(stream, t);
                    throw t;
                }
                stream.close();
                // Reading the temp file back and comparing it byte for byte catches a short or
                // corrupted write before it replaces the target.
                if (!Arrays.equals(Checks.readBytes(tempFile), output)) {
                    throw new IllegalStateException("Check failed.");
                }
                // The target changes only through this rename, so a failure at any earlier step
                // leaves the previous file in place.
                if (!tempFile.renameTo(target)) {
                    throw new IllegalStateException("Check failed.");
                }
            } finally {
                // On failure the temp file is deleted; after a successful rename it no longer
                // exists under its temp name, so nothing is removed.
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            }
        }
    }
}
