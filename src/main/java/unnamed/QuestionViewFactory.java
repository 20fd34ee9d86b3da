/*
 * Builds one ExamQuestionRenderer per view request, handing it the view's id, its creation
 * arguments and the messenger and asset session that this factory shares among its views.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

/** Makes the exam question views ("rando/exam_question"); their images come from session. */
public final class QuestionViewFactory extends ActionFactory {
    public final BinaryMessenger messenger;
    public final ExamAssetsSession session;

    public QuestionViewFactory(BinaryMessenger messenger, ExamAssetsSession session) {
        this.messenger = messenger;
        this.session = session;
    }

    @Override
    public QuestionHost create(Context context, int id, Object args) throws IOException {
        // The arguments are cast to a Map without a check, so a non-map value fails here.
        return new ExamQuestionRenderer(context, id, (Map<?, ?>) args, messenger, session);
    }
}
