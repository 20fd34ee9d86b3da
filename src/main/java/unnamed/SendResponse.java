package unnamed;

import java.net.URL;

/**
 * The outcome of an upload: the HTTP status, the redirect target if any, and how long to wait
 * before the next upload.
 */
public final class SendResponse {
    public final int code;
    public final URL redirectUrl;
    public final long nextRequestMillis;

    public SendResponse(int code, URL redirectUrl, long nextRequestMillis) {
        this.code = code;
        this.redirectUrl = redirectUrl;
        this.nextRequestMillis = nextRequestMillis;
    }
}
