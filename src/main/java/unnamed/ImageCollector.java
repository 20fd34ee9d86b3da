/*
 * The constructor that ran fixes the mode: bundle mode sets store, bundleId and images and leaves
 * the session fields null, and download mode does the reverse.
 */
package unnamed;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives what ExamAssetCache produces. Built for an offline bundle, it stores each decrypted
 * image encrypted in the bundle and lists it in images as {path, name, mime, bytes, digest}.
 * Built for a download, it reports progress to Dart.
 */
public final class ImageCollector {
    public final OfflineBundleStore store;
    public final String bundleId;
    public final JSONArray images;
    public final ExamAssetsSession session;
    public final PreparedBundle bundle;
    public final String requestId;

    public ImageCollector(OfflineBundleStore store, String bundleId, JSONArray images) {
        this.store = store;
        this.bundleId = bundleId;
        this.images = images;
        this.session = null;
        this.bundle = null;
        this.requestId = null;
    }

    public ImageCollector(ExamAssetsSession session, PreparedBundle bundle, String requestId) {
        this.store = null;
        this.bundleId = null;
        this.images = null;
        this.session = session;
        this.bundle = bundle;
        this.requestId = requestId;
    }

    public void onAsset(String path, String contentType, byte[] data) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (store == null) {
            // In download mode, assets are not stored or listed.
            return;
        }
        // The stored file name comes from the asset path, and the list entry keeps both names so
        // the original path can be matched to its stored file.
        String name = AssetNames.hashedName(path);
        // The write happens before the listing, so an image appears in images only after its
        // encrypted write has returned.
        store.writeEncrypted(bundleId, name, data);
        try {
            // bytes is the plaintext length and digest is the SHA-256 hex of the decrypted data,
            // not of the encrypted file.
            images.put(new JSONObject()
                    .put("path", path)
                    .put("name", name)
                    .put("mime", contentType)
                    .put("bytes", data.length)
                    .put("digest", OfflineBundleStore.sha256Hex(data)));
        } catch (org.json.JSONException e) {
            // Wrapping the JSONException lets callers handle a single IOException type.
            throw new IOException(e);
        }
    }

    public void onProgress(int completed, int total, long bytes) {
        if (session != null) {
            // The report is posted to the session's handler, so it runs on that handler's thread
            // rather than the caller's.
            session.handler.post(new ProgressReportTask(session, bundle, requestId, completed, total, bytes));
        }
    }
}
