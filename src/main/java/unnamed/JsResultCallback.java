package unnamed;

import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * Result of a script run in a WebView. Kind 0: the question page's setQuestionContent for one
 * render token; anything but true means the page could not take the content. Kind 1: the notes
 * bridge script was injected into the handout page, which is then asked to show the initial
 * paragraph; it answers through RandoAppNotes.targetResult.
 */
public final class JsResultCallback implements ValueCallback<String> {
    public final Object owner;
    public final Object subject;
    public final int kind;

    public JsResultCallback(Object owner, Object subject, int kind) {
        this.owner = owner;
        this.subject = subject;
        this.kind = kind;
    }

    @Override
    public void onReceiveValue(String value) {
        if (kind == 0) {
            if (!"true".equals(value)) {
                ((ExamQuestionRenderer) owner).claimOwnerAndPost("renderer", (String) subject);
            }
            return;
        }
        HandoutWebView view = (HandoutWebView) owner;
        if (!view.destroyed && view.initialParagraph != null) {
            ((WebView) subject).evaluateJavascript("window.RandoAppNotesTarget && window.RandoAppNotesTarget(" + view.initialParagraph + ")", null);
        }
    }
}
