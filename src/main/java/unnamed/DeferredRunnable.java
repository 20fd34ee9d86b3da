/*
 * Defers one of two actions until run is called, holding a target, an int and a payload. The first
 * constructor sets kind 0, and running it passes index and payload to an AppChannelRegistry's
 * engine. The second sets kind 1, and running it sends a "choice" call through an
 * ExamQuestionRenderer's bridge, checking the renderer's state when it runs rather than when it is
 * built.
 */
package unnamed;

public final class DeferredRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int index;
    public final Object payload;

    public DeferredRunnable(AppChannelRegistry target, int index, Object payload) {
        this.kind = 0;
        this.target = target;
        this.index = index;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Only kind 0 takes the registry branch; any other kind casts target to
        // ExamQuestionRenderer, so kind must match the constructor that filled target.
        switch (this.kind) {
            case 0:
                {
                    AppChannelRegistry registry = (AppChannelRegistry) this.target;
                    ((EngineHandle) registry.engine).receive(this.index, this.payload);
                    return;
                }
            default:
                {
                    ExamQuestionRenderer renderer = (ExamQuestionRenderer) this.target;
                    // The payload is the owner token captured at construction; if the renderer's
                    // token has changed since then, the choice is dropped.
                    String id = (String) this.payload;
                    int index = this.index;
                    // Only forward a choice in 1..4 for the still-active question.
                    if (!renderer.disposed && id.equals(renderer.ownerToken) && renderer.checkAvailable() && renderer.rendered
                            && renderer.answerEnabled && 1 <= index && index < 5) {
                        renderer.bridge.invokeMethod("choice", renderer.buildStateMessage(index, false), null);
                    }
                    return;
                }
        }
    }

    public DeferredRunnable(ExamQuestionRenderer target, String payload, int index) {
        this.kind = 1;
        this.target = target;
        this.payload = payload;
        this.index = index;
    }
}
