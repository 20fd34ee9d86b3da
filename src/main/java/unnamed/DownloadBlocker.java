package unnamed;

import android.webkit.DownloadListener;

/** Ignores every download the handout page starts. */
public final class DownloadBlocker implements DownloadListener {
    public DownloadBlocker(HandoutWebView view) {
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
    }
}
