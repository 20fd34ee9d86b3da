package unnamed;

/** A notes-server reply with a status other than 200. */
public final class HttpStatusException extends Exception {
    public final int status;

    public HttpStatusException(int status) {
        super("HTTP " + status);
        this.status = status;
    }
}
