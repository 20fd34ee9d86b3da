package unnamed;

/** Builds one message in place (protobuf's message builder): instance is the message, build() hands it out. */
public final class MessageBuilder {
    public final Object instance;

    public MessageBuilder(Object message) {
        this.instance = message;
    }

    /** Called before each change; the message is only handed out by build(), so there is nothing to copy. */
    public void copyOnWrite() {
    }

    public Object build() {
        return instance;
    }
}
