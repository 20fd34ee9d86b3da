/*
 * A deferred task that passes a measured content height to an ExamQuestionRenderer and reports it
 * over the renderer's bridge. It is dropped when the renderer is disposed, owned by another token
 * or unavailable.
 */
package unnamed;

public final class ContentHeightUpdate implements Runnable {
    public final double height;
    public final String ownerToken;
    public final ExamQuestionRenderer target;

    public ContentHeightUpdate( ExamQuestionRenderer renderer, String ownerToken, double height) {
        this.target = renderer;
        this.ownerToken = ownerToken;
        this.height = height;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ExamQuestionRenderer renderer = this.target;
        String ownerToken = this.ownerToken;
        double height = this.height;
        // Comparing against the renderer's current ownerToken discards heights that were queued
        // for an earlier owner.
        if (renderer.disposed || !ownerToken.equals(renderer.ownerToken) || !renderer.checkAvailable()) {
            return;
        }
        renderer.contentHeight = height;
        renderer.pendingRevision = renderer.renderRevision;
        renderer.bridge.invokeMethod("contentHeight", renderer.buildStateMessage(height, false), null);
    }
}
