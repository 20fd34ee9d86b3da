package unnamed;

/** Builds one message in place (protobuf's message builder): e is the message, a() hands it out. */
public final class on {
    public final Object e;

    public on(Object message) {
        this.e = message;
    }

    /** Called before each change; the message is only handed out by a(), so there is nothing to copy. */
    public void c() {
    }

    public Object a() {
        return e;
    }
}
