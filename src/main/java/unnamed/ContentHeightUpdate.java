package unnamed;

public final class ContentHeightUpdate implements Runnable {
    public final double height;
    public final String key;
    public final ExamQuestionRenderer target;

    public ContentHeightUpdate( ExamQuestionRenderer examQuestionRenderer, String str, double d) {
        this.target = examQuestionRenderer;
        this.key = str;
        this.height = d;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ExamQuestionRenderer examQuestionRenderer = this.target;
        String str = this.key;
        double d = this.height;
        // Skips the update if the renderer is disposed, no longer available, or owned by another
        // token, so updates queued for a previous owner are dropped.
        if (examQuestionRenderer.disposed || !str.equals(examQuestionRenderer.ownerToken) || !examQuestionRenderer.checkAvailable()) {
            return;
        }
        examQuestionRenderer.contentHeight = d;
        // The pending revision is set before the message is sent.
        examQuestionRenderer.pendingRevision = examQuestionRenderer.renderRevision;
        examQuestionRenderer.bridge.invokeMethod("contentHeight", examQuestionRenderer.buildStateMessage(d, false), null);
    }
}
