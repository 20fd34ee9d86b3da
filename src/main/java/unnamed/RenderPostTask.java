package unnamed;

/**
 * One Runnable for several results posted to the main thread; kind selects what the three
 * arguments are. Kind 2: (ExamQuestionRenderer, render token, Boolean rendered) records whether
 * the page has rendered the content of that token and tells Dart "renderStatus".
 */
public final class RenderPostTask implements Runnable {
    public final Object target;
    public final Object first;
    public final Object second;
    public final int kind;

    public RenderPostTask(Object target, Object first, Object second, int kind) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                // A chat-media export (request 4822) was copied, ok or not; a closed handler
                // already answered it.
                ChatMediaHandler handler = (ChatMediaHandler) target;
                ResultCallback callback = (ResultCallback) first;
                if (handler.exportResult != callback) {
                    return;
                }
                handler.exportResult = null;
                handler.exportFile = null;
                if ((Boolean) second) {
                    callback.success(Boolean.TRUE);
                } else {
                    callback.error("media_unavailable", "Media operation failed", null);
                }
                return;
            }
            case 1: {
                // An HTML export was written, ok or not: its reply is sent once. committed stays set.
                DocumentExporter exporter = (DocumentExporter) target;
                ResultCallback callback = (ResultCallback) second;
                if (exporter.commitResult != callback) {
                    return;
                }
                exporter.commitResult = null;
                if ((Boolean) first) {
                    callback.success(null);
                } else {
                    callback.error("export_unavailable", "Document export is unavailable", null);
                }
                return;
            }
            case 2: {
                ExamQuestionRenderer renderer = (ExamQuestionRenderer) target;
                if (renderer.disposed || !first.equals(renderer.ownerToken)) {
                    return;
                }
                renderer.rendered = (Boolean) second;
                renderer.bridge.invokeMethod("renderStatus",
                        renderer.buildStateMessage(renderer.checkAvailable() && renderer.rendered, renderer.ownerRef.get() != null));
                return;
            }
            default:
                throw new IllegalStateException("RenderPostTask kind " + kind);
        }
    }
}
