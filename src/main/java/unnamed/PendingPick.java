package unnamed;

/**
 * A chat-media pick waiting for its activity result. importSession is set once the chosen file is
 * being imported.
 */
public final class PendingPick {
    public final String owner;
    public final int requestCode;
    public final ResultCallback result;
    public PickCallback importSession;

    public PendingPick(String owner, int requestCode, ResultCallback result) {
        this.owner = owner;
        this.requestCode = requestCode;
        this.result = result;
    }

    public final String getOwner() {
        return owner;
    }

    public final int getRequestCode() {
        return requestCode;
    }
}
