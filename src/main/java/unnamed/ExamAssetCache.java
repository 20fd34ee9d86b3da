/*
 * Keeps one exam's assets on disk in encrypted form. download fetches each asset over HTTPS, seals
 * it with AES-GCM under a key made by the constructor, and records it in the current
 * PreparedBundle; readAsset and decryptEntries later check the exam policy and decrypt entries
 * back to plaintext. The expected order is beginBundle, then download (which can be repeated to
 * resume), then reads, then release or abort. All shared state (bundle, generation, active
 * connection, pending deletions) is guarded by lock. abort bumps generation, so isActive turns
 * false for the old bundle and every in-flight step throws "cancelled".
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.net.ssl.HttpsURLConnection;

public final class ExamAssetCache {
    /**
     * Holds one subdirectory per bundle, each named by its 64-character lowercase hex bundle id.
     */
    public final File rootDir;
    /**
     * Read through invoke as a Number and compared with policy.expiresAt.
     */
    public final LongSupplier wallClock;
    /**
     * Compared with policy.monotonicExpiresAt, and also the base for the deadline that readAsset
     * pins.
     */
    public final LongSupplier monotonicClock;
    /**
     * Invoked with a URI; download casts the result to HttpsURLConnection, so any other connection
     * type fails with ClassCastException.
     */
    public final DataUpdate httpClient;
    /**
     * A new AES-256 key is made by each constructor call, and decryption needs the same key that
     * sealed the file.
     */
    public final SecretKey key;
    public final Object lock;
    /**
     * Incremented for each new bundle and on every abort; a bundle counts as active only while its
     * own generation still equals this value.
     */
    public long generation;
    /**
     * The single bundle that is in progress or ready, or null when there is none.
     */
    public PreparedBundle preparedBundle;
    /**
     * Bundle directories waiting to be deleted; download drains and deletes them, while abort
     * hands them back to its caller.
     */
    public final ArrayList<File> pendingFiles;
    /**
     * The connection download is reading from, kept so that abort on another thread can disconnect
     * it and end a blocked read.
     */
    public HttpsURLConnection activeConnection;

    public ExamAssetCache(Context context) {
        try {
            // Placed under the no-backup files directory, so the sealed files stay out of device
            // backups.
            this.rootDir = new File(context.getNoBackupFilesDir(), "exam-prepared-v1");
            this.wallClock = new SystemClock2(4);
            this.monotonicClock = new SystemClock2(5);
            this.httpClient = new EntryFormatter(7);
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            this.key = generator.generateKey();
            this.lock = new Object();
            this.pendingFiles = new ArrayList<>();
            // Bundle directories left over from earlier runs; deleted before the next download.
            File[] files = this.rootDir.listFiles();
            if (files != null) {
                ArrayList result = new ArrayList();

                for (File candidate : files) {
                    // Only names in the bundle-id format are queued, so other files in the root
                    // are left alone.
                    Pattern namePattern = Pattern.compile("^[a-f0-9]{64}$");
                    String name = candidate.getName();
                    if (namePattern.matcher(name).matches()) {
                        result.add(candidate);
                    }
                }

                this.pendingFiles.addAll(result);
            }
        } catch (Throwable thrown) {
            // Rethrows checked exceptions from key generation (such as NoSuchAlgorithmException)
            // without declaring them.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the current bundle when request id, policy and asset paths all match and it is still
     * active, so a repeated call resumes the same download. Any other caller gets "busy" until
     * abort or release clears the bundle, even after a matching bundle has expired.
     */
    public final PreparedBundle beginBundle(
            String requestId,
            ExamPolicy policy,
            List assetPaths
    ) throws BundleException {
        PreparedBundle bundle;
        synchronized (lock) {
            bundle = this.preparedBundle;
            if (bundle != null) {
                if (!bundle.requestId.equals(requestId)
                        || !bundle.policy.matches(policy)
                        || !bundle.assetPaths.equals(assetPaths)
                        || !isActive(bundle)) {
                    throw new BundleException("busy");
                }
            } else {
                // The new bundle takes the bumped value, so any later abort makes it inactive.
                generation += 1L;
                // Two UUIDs without dashes give a 64-character hex id.
                String bundleId = StringHelper.replaceAll(UUID.randomUUID().toString() + UUID.randomUUID(), "-", "");
                // The directory is only named here; download creates it.
                bundle = this.preparedBundle = new PreparedBundle(generation, bundleId, requestId, policy, assetPaths,
                        new File(rootDir, bundleId));
            }
        }
        return bundle;
    }

    /**
     * Cancels the current bundle: the generation bump invalidates it, the disconnect breaks any
     * blocked read, and the bundle is cleared. It does no file I/O itself; it returns the pending
     * directories plus the bundle's own directory, which all still exist on disk.
     */
    public final ArrayList abort() {
        ArrayList list;
        synchronized (lock) {
            generation += 1L;
            HttpURLConnection connection = this.activeConnection;
            if (connection != null) {
                connection.disconnect();
            }
            this.activeConnection = null;
            list = CollectionUtils.toList(pendingFiles);
            PreparedBundle bundle = this.preparedBundle;
            if (bundle != null) {
                list.add(bundle.directory);
            }
            pendingFiles.clear();
            this.preparedBundle = null;
        }
        return list;
    }

    /**
     * Checks that the bundle is still the current one, that no abort has happened since it was
     * created, and that both clocks are before their limits. Example: with expiresAt 1000, a wall
     * time of 999 is active and 1000 is not.
     */
    public final boolean isActive(PreparedBundle bundle) {
        boolean active;
        synchronized (lock) {
            PreparedBundle current = this.preparedBundle;
            active = false;
            if (current == bundle && generation == bundle.generation) {
                ExamPolicy policy = bundle.policy;
                long wallNow = ((Number) wallClock.invoke()).longValue();
                long monotonicNow = ((Number) monotonicClock.invoke()).longValue();
                if (wallNow < policy.expiresAt && monotonicNow < policy.monotonicExpiresAt) {
                    active = true;
                }
            }
        }
        return active;
    }

    /**
     * Deletes bundle directories and the sealed files inside them. The input goes through a
     * LinkedHashSet first, so duplicates are handled once.
     */
    public final void deleteFiles(List<File> files) {
        try {
            for (File file : (List<File>) CollectionUtils.toList(new LinkedHashSet<>(files))) {
                Pattern dirPattern = Pattern.compile("^[a-f0-9]{64}$");
                String dirName = file.getName();
                if (dirPattern.matcher(dirName).matches()) {
                    File parent = file.getParentFile();
                    File root = rootDir;

                    // Only delete bundle directories that really sit directly under the root.
                    if (Checks.areEqual(parent, root)
                            && Checks.areEqual(
                            file.getCanonicalFile(),
                            new File(root.getCanonicalFile(), file.getName())
                    )
                    ) {
                        File[] chunks = file.listFiles();
                        if (chunks != null) {
                            for (File chunk : chunks) {
                                Pattern chunkPattern =
                                        Pattern.compile("^[a-f0-9]{64}\\.gcm$");

                                String chunkName = chunk.getName();

                                // Only hex-named .gcm regular files that resolve inside the
                                // directory are removed; any other entry stays behind.
                                if (chunkPattern.matcher(chunkName).matches() &&
                                        Checks.areEqual(
                                                chunk.getCanonicalFile(),
                                                new File(file.getCanonicalFile(), chunk.getName())
                                        ) &&
                                        chunk.isFile()) {
                                    chunk.delete();
                                }
                            }
                        }
                        // File.delete returns false on a non-empty directory, so a directory that
                        // still holds other entries remains. Delete results are ignored.
                        file.delete();
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Expiry and abort both show up here as "cancelled", because isActive covers both.
     */
    public final void checkNotCancelled(PreparedBundle bundle) throws BundleException {
        if (!this.isActive(bundle)) {
            throw new BundleException("cancelled");
        }
    }

    /**
     * Decrypts every entry of a completed bundle in insertion order and passes each one to
     * images.onAsset. The registration map must name this bundle and pass the policy. The whole
     * loop holds lock, so abort waits until it ends.
     */
    public final void decryptEntries(
            Map registration,
            ImageCollector images
    ) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, BundleException {
        synchronized (lock) {
            PreparedBundle bundle = this.preparedBundle;
            if (bundle == null) {
                throw new BundleException("unavailable");
            }
            if (!bundle.complete || !bundle.bundleId.equals(registration.get("preparedBundleId"))) {
                throw new IllegalStateException("Check failed.");
            }
            ExamPolicy policy = bundle.policy;
            String origin = (String) registration.get("origin");
            String access = (String) registration.get("access");
            String studentId = (String) registration.get("studentId");
            String examId = (String) registration.get("examId");
            String version = (String) registration.get("version");
            // A missing "expires" value is null and fails at the Number cast.
            Object expires = registration.get("expires");
            if (!policy.validate(origin, access, studentId, examId, version, ((Number) expires).longValue(),
                    ((Number) wallClock.invoke()).longValue(), ((Number) monotonicClock.invoke()).longValue())) {
                throw new IllegalStateException("Check failed.");
            }
            for (Map.Entry entry : (Set<Map.Entry>) bundle.entries.entrySet()) {
                String path = (String) entry.getKey();
                CachedFile cached = (CachedFile) entry.getValue();
                // The generation cannot change while lock is held, but a clock can pass its expiry
                // between entries, so the check repeats for each one.
                checkNotCancelled(bundle);
                if (!Checks.areEqual(cached.file.getCanonicalFile(),
                        new File(bundle.directory.getCanonicalFile(), cached.file.getName()))) {
                    throw new IllegalStateException("Check failed.");
                }
                // Sealed file: 1 version byte, 12-byte IV, ciphertext with 16-byte tag.
                long length = cached.file.length();
                // The bounds follow the sealed format: 1 + 12 + 16 plus at least 1 plaintext byte
                // gives a minimum of 30, and 8388608 plaintext bytes give 8388637, the largest
                // allowed length.
                if (30L > length || length >= 8388638L) {
                    throw new IllegalStateException("Check failed.");
                }
                byte[] sealed = Checks.readBytes(cached.file);
                if (sealed[0] != 1) {
                    throw new IllegalStateException("Check failed.");
                }
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, ByteArrays.copyOfRange(sealed, 1, 13)));
                // The AAD binds the bundle id, path and content type, so a file moved to another
                // path or bundle fails the GCM tag check in doFinal.
                byte[] aad = (bundle.bundleId + ":" + path + ":" + cached.contentType).getBytes(ByteUtils.UTF_8);
                cipher.updateAAD(aad);
                byte[] plain = cipher.doFinal(ByteArrays.copyOfRange(sealed, 13, sealed.length));
                // The recorded length is checked again after decryption, so a file that decrypts
                // to a different size is rejected.
                if (plain.length != cached.length) {
                    throw new IllegalStateException("Check failed.");
                }
                images.onAsset(path, cached.contentType, plain);
            }
            checkNotCancelled(bundle);
        }
    }

    /**
     * Downloads every asset not yet present, seals each one, and marks the bundle complete.
     * Entries already recorded are skipped, so a repeat call resumes. It returns bundleId, count
     * and bytes. The lock is held only for short bookkeeping, so abort can interrupt the network
     * I/O.
     */
    public final Map download(
            PreparedBundle bundle,
            String sessionToken,
            ImageCollector images
    ) throws IOException, URISyntaxException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, BundleException {
        this.checkNotCancelled(bundle);
        List pending;

        // The queue is taken under lock, but the deletion runs outside it so that file I/O does
        // not block other callers.
        synchronized (this.lock) {
            pending = CollectionUtils.toList(this.pendingFiles);
            this.pendingFiles.clear();
        }

        this.deleteFiles(pending);

        if (!this.rootDir.isDirectory() && !this.rootDir.mkdirs()) {
            Assertions.fail("Check failed.");
            return null;
        }

        // mkdir creates only one level, and that level's parent was ensured just above.
        if (!bundle.directory.isDirectory() && !bundle.directory.mkdir()) {
            Assertions.fail("Check failed.");
            return null;
        }

        // The canonical check rejects a bundle directory that resolves outside the root.
        if (!Checks.areEqual(
                bundle.directory.getCanonicalFile(),
                new File(rootDir.getCanonicalFile(), bundle.bundleId)
        )) {
            Assertions.fail("Check failed.");
            return null;
        }

        // Reports the counts carried over from an earlier, interrupted call before any new work
        // starts.
        images.onProgress(
                bundle.entries.size(),
                bundle.assetPaths.size(),
                bundle.totalBytes
        );

        for (String assetPath : (List<String>) bundle.assetPaths) {
            this.checkNotCancelled(bundle);

            boolean exists;
            synchronized (this.lock) {
                exists = bundle.entries.containsKey(assetPath);
            }

            if (exists) continue;

            // URLEncoder uses form encoding, so a space in the path becomes "+".
            URI uri = new URI(
                    bundle.policy.baseUrl + "/v2/exams/" +
                            bundle.policy.examId +
                            "/asset?path=" +
                            URLEncoder.encode(assetPath, "UTF-8")
            );
            HttpsURLConnection connection = (HttpsURLConnection) httpClient.invoke(uri);
            // The connection is registered only while the bundle is still active, so a later abort
            // can disconnect it.
            synchronized (this.lock) {
                this.checkNotCancelled(bundle);
                this.activeConnection = connection;
            }

            try {
                // Redirects are not followed, so any 3xx response ends as "connection".
                connection.setInstanceFollowRedirects(false);
                connection.setUseCaches(false);
                connection.setConnectTimeout(12000);
                connection.setReadTimeout(15000);
                connection.setRequestProperty(
                        "Authorization",
                        "Bearer " + sessionToken
                );
                // Asking for identity encoding keeps the body bytes equal to the declared
                // Content-Length, which is compared further down.
                connection.setRequestProperty(
                        "Accept-Encoding",
                        "identity"
                );

                int responseCode = connection.getResponseCode();

                if (responseCode == 401) {
                    throw new BundleException("session");
                }
                if (responseCode == 403) {
                    throw new BundleException("denied");
                }
                if (responseCode != 200) {
                    throw new BundleException("connection");
                }

                String contentType = connection.getContentType();
                String contentTypeText = contentType != null
                        ? MimeTypes.mediaType(contentType)
                        : "";

                if (!AssetNames.ALLOWED_CONTENT_TYPES.contains(contentTypeText)) {
                    throw new BundleException("content");
                }

                // An unknown length is -1 and passes here; the read loop then enforces the limit.
                long contentLength = connection.getContentLengthLong();
                if (contentLength > 8388608L) {
                    throw new BundleException("capacity");
                }

                InputStream input = connection.getInputStream();
                byte[] body;
                try {
                    ByteArrayOutputStream output =
                            new ByteArrayOutputStream();
                    byte[] buffer = new byte[32768];

                    while (true) {
                        this.checkNotCancelled(bundle);
                        int count = input.read(buffer);
                        if (count < 0) {
                            break;
                        }
                        // Written as a subtraction so the check cannot overflow, and it allows
                        // exactly 8388608 bytes. Example: with 8388600 bytes already held and a
                        // read of 16, 8388600 > 8388592 throws "capacity".
                        if (output.size() > 8388608 - count) {
                            throw new BundleException("capacity");
                        }
                        output.write(
                                buffer,
                                0,
                                count
                        );
                    }

                    body = output.toByteArray();
                } catch (Throwable t) {
                    AppUtils.closeFinally(input, t);
                    throw t;
                }
                input.close();

                // Empty bodies are rejected, and a declared length must equal the bytes actually
                // received.
                if (body.length == 0
                        || (contentLength >= 0L &&
                        contentLength != body.length)) {
                    throw new BundleException("content");
                }

                AssetNames.verifyContent(contentTypeText, body);
                // Built in the same format that decryption uses, since the GCM tag only verifies
                // when the AAD matches.
                byte[] aad = (bundle.bundleId + ":" + assetPath + ":" + contentTypeText).getBytes(ByteUtils.UTF_8);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // No IV is passed here, so the provider picks one; its length is checked just
                // below because the sealed format reserves exactly 12 bytes for it.
                cipher.init(Cipher.ENCRYPT_MODE, key);
                cipher.updateAAD(aad);
                if (cipher.getIV().length != 12) {
                    throw new IllegalStateException("Check failed.");
                }

                // Sealed file: 1 version byte, 12-byte IV, ciphertext with GCM tag.
                byte[] versionByte = new byte[]{1};
                byte[] iv = cipher.getIV();
                byte[] prefix = ByteArrays.concat(versionByte, iv);
                byte[] ciphertext = cipher.doFinal(body);
                byte[] sealed = ByteArrays.concat(prefix, ciphertext);
                // Checking active status, updating capacity and recording the entry happen under
                // one lock hold, so an abort cannot slip in between.
                synchronized (this.lock) {
                    this.checkNotCancelled(bundle);
                    long totalBytes = bundle.totalBytes;
                    int length = body.length;
                    long usableSpace = rootDir.getUsableSpace();
                    if (1 > length || length >= 8388609 || 0L > totalBytes || totalBytes >= 33554433L) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    long size = length;
                    // The running total may reach 32 MiB, and free space must cover the body plus
                    // 33554461 bytes. Example: with 30000000 stored, a 4000000-byte body gives
                    // 30000000 > 29554432 and throws "capacity".
                    if (totalBytes > 33554432L - size || usableSpace < size + 33554461L) {
                        throw new BundleException("capacity");
                    }

                    File file = new File(bundle.directory, AssetNames.hashedName(assetPath) + ".gcm");
                    // An existing file that has no entry is refused rather than overwritten.
                    if (file.exists()) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    FileOutputStream stream;
                    try {
                        stream = new FileOutputStream(file);
                    } catch (Exception e) {
                        file.delete();
                        throw e;
                    }

                    try {
                        stream.write(sealed);
                        // Syncing before the file is read back means the comparison below checks
                        // data that has been flushed to the device.
                        stream.getFD().sync();
                    } catch (Throwable t) {
                        try {
                            AppUtils.closeFinally(stream, t);
                            throw t;
                        } catch (Exception e) {
                            // Any failure while writing removes the partial file.
                            file.delete();
                            throw e;
                        }
                    }

                    try {
                        stream.close();
                        if (file.length() != sealed.length) {
                            throw new IllegalStateException("Check failed.");
                        }
                        if (!Arrays.equals(Checks.readBytes(file), sealed)) {
                            throw new IllegalStateException("Check failed.");
                        }
                        // The entry and the total are recorded only after the read-back matches,
                        // so a failed write never counts toward the bundle.
                        bundle.entries.put(
                                assetPath,
                                new CachedFile(
                                        file,
                                        contentTypeText,
                                        body.length
                                )
                        );
                        bundle.totalBytes += body.length;
                    } catch (Exception e) {
                        file.delete();
                        throw e;
                    }
                }

                images.onProgress(
                        bundle.entries.size(),
                        bundle.assetPaths.size(),
                        bundle.totalBytes
                );
            } catch (Throwable throwable) {
                // On failure the connection is closed, and activeConnection is cleared only if it
                // still points to this connection, since an abort may already have replaced or
                // cleared it.
                connection.disconnect();
                synchronized (this.lock) {
                    if (activeConnection == connection) {
                        activeConnection = null;
                    }
                }
                throw throwable;
            }

            connection.disconnect();
            synchronized (this.lock) {
                if (activeConnection == connection) {
                    activeConnection = null;
                }
            }
        }
        synchronized (this.lock) {
            this.checkNotCancelled(bundle);
            // Repeated asset paths are skipped as already present, which leaves fewer entries than
            // paths, so this check throws.
            if (bundle.entries.size() != bundle.assetPaths.size()) {
                throw new IllegalStateException("Check failed.");
            }

            bundle.complete = true;
            KeyValuePair[] pairs = new KeyValuePair[]{
                    new KeyValuePair("bundleId", bundle.bundleId),
                    new KeyValuePair("count", bundle.entries.size()),
                    new KeyValuePair("bytes", bundle.totalBytes)
            };
            return MapUtils.mapOf(pairs);
        }
    }

    /**
     * Serves one decrypted asset from a completed bundle after the caller's id and policy fields
     * pass validation. Bundle and policy failures throw "unavailable", and file-level problems
     * throw "content".
     */
    public final AssetResult readAsset(
            String bundleId,
            String origin,
            String access,
            long expires,
            String studentId,
            String examId,
            String version,
            long endsAt,
            String path
    ) throws IOException, URISyntaxException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, BundleException {
        synchronized (lock) {
            PreparedBundle bundle = preparedBundle;
            if (bundle == null) {
                throw new BundleException("unavailable");
            }

            long wallNow = ((Number) wallClock.invoke()).longValue();
            long monotonicNow = ((Number) monotonicClock.invoke()).longValue();
            if (!bundle.complete
                    || !bundle.bundleId.equals(bundleId)
                    || !bundle.policy
                    .validate(
                            origin,
                            access,
                            studentId,
                            examId,
                            version,
                            expires,
                            wallNow,
                            monotonicNow
                    )
            ) {
                throw new BundleException("unavailable");
            }

            // The end time must lie within the next day and stay the same once pinned.
            if (endsAt <= wallNow
                    || endsAt - wallNow > 86400000L
                    || bundle.pinnedEndsAt != null
                    && bundle.pinnedEndsAt != endsAt
            ) {
                throw new BundleException("unavailable");
            }

            // The first successful call pins endsAt and turns it into a monotonic deadline, so
            // later changes to the wall clock cannot extend it. Example: wallNow 1000000, endsAt
            // 1600000 and monotonicNow 50000 give a deadline of 650000.
            if (bundle.pinnedEndsAt == null) {
                bundle.pinnedEndsAt = endsAt;
                // addExact throws ArithmeticException instead of wrapping around on overflow.
                bundle.monotonicDeadline = Math.addExact(
                        monotonicNow,
                        endsAt - wallNow
                );
            }

            Long deadline = bundle.monotonicDeadline;
            if (monotonicNow >= deadline) {
                throw new BundleException("unavailable");
            }

            LinkedHashMap entries = bundle.entries;
            AssetNames.checkName(path);
            CachedFile cached = (CachedFile) entries.get(path);
            if (cached == null) {
                throw new BundleException("unavailable");
            }

            if (!Checks.areEqual(
                    cached.file.getCanonicalFile(),
                    new File(bundle.directory.getCanonicalFile(),
                            cached.file.getName()))) {
                throw new BundleException("content");
            }
            long length = cached.file.length();
            // The same size bounds as in decryptEntries: a 30-byte minimum and at most 8388608
            // plaintext bytes.
            if (30L > length || length >= 8388638L) {
                throw new BundleException("content");
            }

            byte[] sealed = Checks.readBytes(cached.file);

            if (sealed[0] != 1) {
                throw new IllegalStateException(
                        "Check failed."
                );
            }

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(
                    Cipher.DECRYPT_MODE,
                    key,
                    new GCMParameterSpec(
                            128,
                            ByteArrays.copyOfRange(
                                    sealed,
                                    1,
                                    13
                            )
                    )
            );
            // The AAD must match the one used at sealing, or doFinal fails the tag check.
            byte[] aad = (bundle.bundleId + ":" + path + ":" + cached.contentType).getBytes(ByteUtils.UTF_8);

            cipher.updateAAD(aad);
            byte[] plain = cipher.doFinal(ByteArrays.copyOfRange(
                    sealed,
                    13,
                    sealed.length
            ));

            if (plain.length != cached.length) {
                throw new IllegalStateException(
                        "Check failed."
                );
            }

            return new AssetResult(
                    cached.contentType,
                    plain
            );
        }
    }

    /**
     * Aborts only when the id is well formed and names the current bundle; any other well-formed
     * id returns the empty list and leaves the bundle as it is. abort is called while lock is
     * already held, which works because Java monitors are reentrant.
     */
    public final List release(String bundleId) {
        List list;
        synchronized (lock) {
            Pattern idPattern = Pattern.compile("^[a-f0-9]{64}$");
            if (!idPattern.matcher(bundleId).matches()) {
                throw new IllegalArgumentException(
                        "Failed requirement."
                );
            }

            PreparedBundle bundle = preparedBundle;
            list = Checks.areEqual(
                    bundle != null ? bundle.bundleId : null,
                    bundleId
            ) ? abort() : CoreConfig.EMPTY_LIST;
        }
        return list;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at run time, so the original throwable passes through
        // unchanged; at call sites T is inferred as RuntimeException, so no throws clause is
        // needed.
        throw (T) thrown;
    }
}
