package unnamed;

/** How a chat-media import ended: the picked file, or the error code it failed with. */
public final class PickOutcome {
    public final PickedFile picked;
    public final String errorCode;

    public PickOutcome(PickedFile picked, String errorCode) {
        this.picked = picked;
        this.errorCode = errorCode;
    }
}
