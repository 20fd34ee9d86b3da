package unnamed;

/** Delivers a sign-in response to its callbacks (kind 3 is the only delivery made). */
public final class DeliveryTask implements Runnable {
    public final int kind;
    public final SignInCallbacks callbacks;
    public final ResultPayload payload;

    public DeliveryTask(int kind, SignInCallbacks callbacks, ResultPayload payload) {
        this.kind = kind;
        this.callbacks = callbacks;
        this.payload = payload;
    }

    @Override
    public void run() {
        callbacks.onSignInComplete(payload);
    }
}
