/*
 * Serves two roles, depending on what it is built with. As a success callback, its target is a
 * Context and it stores the proxy-retention flag in preferences. As a method-call handler, its
 * target is an ExamQuestionRenderer and the boolean marks answer-only mode. It answers status
 * queries from renderer state and pushes answer, theme and question content into the renderer's
 * web view through evaluateJavascript. Render revisions reject stale calls: answer state needs the
 * current revision and new content needs a larger one.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class QuestionChannelHandler implements SuccessCallback, ChannelCallHandler {
    /**
     * Cast to Context in onSuccess and to ExamQuestionRenderer in onMethodCall, so each role needs
     * the matching type or a ClassCastException follows.
     */
    public final Object target;
    /**
     * The value to store for onSuccess; in onMethodCall it turns on answer-only mode.
     */
    public final boolean proxyRetention;

    public QuestionChannelHandler(Object target, boolean proxyRetention) {
        this.target = target;
        this.proxyRetention = proxyRetention;
    }

    @Override
    public void onSuccess(Object value) {
        Context context = (Context) this.target;
        Void result = (Void) value;
        // apply writes asynchronously, and the value written is the one captured at construction.
        SharedPreferences.Editor edit = Checks.preferences(context).edit();
        edit.putBoolean("proxy_retention", this.proxyRetention);
        edit.apply();
    }

    @Override
    public void onMethodCall(MethodCall methodCall, ResultCallback result) {
        ExamQuestionRenderer renderer = (ExamQuestionRenderer) this.target;
        boolean answerOnly = this.proxyRetention;
        String method = methodCall.method;

        if (method.equals("renderStatus")) {
            // Reports rendered only when the renderer is available and has rendered; the second
            // value is whether ownerRef still holds an object.
            result.success(renderer.buildStateMessage(renderer.checkAvailable() && renderer.rendered, renderer.ownerRef.get() != null));
            return;
        } else {
            if (method.equals("contentHeight")) {
                LinkedHashMap message = null;
                Long pending = renderer.pendingRevision;
                // Height is sent only when the pending revision equals the current render revision
                // and the renderer is available; for example, pending 7 with renderRevision 8
                // sends null.
                if (pending != null && pending.longValue() == renderer.renderRevision && renderer.checkAvailable()) {
                    message = renderer.buildStateMessage(Double.valueOf(renderer.contentHeight), false);
                }
                result.success(message);
                return;
            } else {
                if (method.equals("renderFailure")) {
                    // The owner reference is cast to String, and when it is null the stored
                    // failureCode is reported instead.
                    String failure = (String) renderer.ownerRef.get();

                    if (failure == null) {
                        failure = renderer.failureCode;
                    }

                    boolean ownerPresent = renderer.ownerRef.get() != null;

                    result.success(renderer.buildStateMessage(failure, ownerPresent));
                    return;
                } else {
                    if (method.equals("answerState")) {
                        Object args = methodCall.arguments;
                        Map arguments = args instanceof Map ? (Map) args : null;
                        // A missing or mismatched revision, or an unavailable renderer, answers
                        // null without touching the web view.
                        Long revision = ExamQuestionRenderer.asLong(arguments != null ? arguments.get("renderRevision") : null);
                        if (revision == null || revision.longValue() != renderer.renderRevision || !renderer.checkAvailable()) {
                            result.success(null);
                            return;
                        } else {
                            // In answer-only mode answerEnabled is always false and selected and correct
                            // are never read.
                            renderer.answerEnabled = !answerOnly && arguments != null && Checks.areEqual(arguments.get("enabled"), Boolean.TRUE);
                            Object selectedValue = !answerOnly ? arguments != null ? arguments.get("selected") : null : null;
                            Number selectedNumber = selectedValue instanceof Number ? (Number) selectedValue : null;
                            Integer selected = selectedNumber != null ? Integer.valueOf(selectedNumber.intValue()) : null;
                            // The selection is kept only from 1 to 4 and becomes 0 otherwise; for
                            // example, 5 or a non-number gives 0 and 3 stays 3, while intValue
                            // truncates 2.9 to 2.
                            Integer selectedIndex = Integer.valueOf(selected != null && selected.intValue() >= 1 && selected.intValue() < 5 ? selected.intValue() : 0);

                            Object correctValue = !answerOnly ? arguments != null ? arguments.get("correct") : null : null;
                            Number correctNumber = correctValue instanceof Number ? (Number) correctValue : null;
                            Integer correct = correctNumber != null ? Integer.valueOf(correctNumber.intValue()) : null;
                            boolean correctInRange = true;

                            // A correct value outside 1 to 4 becomes null and is sent as 0, the
                            // same as a missing one.
                            if (correct != null && (correct.intValue() < 1 || correct.intValue() >= 5)) {
                                correctInRange = false;
                            }

                            if (!correctInRange) {
                                correct = null;
                            }

                            // The page runs the call only if it defines setAnswerState; for
                            // example, selected 2, enabled true and correct 3 send
                            // setAnswerState(2,true,3).
                            renderer.webView.evaluateJavascript("window.setAnswerState && window.setAnswerState(" + selectedIndex + "," + renderer.answerEnabled + "," + (correct != null ? correct.intValue() : 0) + ")", null);
                            result.success(null);
                            return;
                        }
                    } else {
                        if (method.equals("themeState")) {
                            // An invalid theme leaves the stored theme unchanged and returns an
                            // error.
                            LinkedHashMap theme = renderer.normalizeTheme(methodCall.arguments);

                            if (theme == null) {
                                result.error("invalid-theme", "Question theme is invalid.", null);
                                return;
                            } else {
                                renderer.theme = theme;
                                // Entries are joined with commas inside an object literal passed
                                // to setThemeState, and EntryFormatter formats each entry.
                                renderer.webView.evaluateJavascript(CollectionUtils.joinToString(theme.entrySet(), ",", "window.setThemeState&&window.setThemeState({", "})", new EntryFormatter(8), 24), null);
                                result.success(null);
                                return;
                            }
                        } else {
                            // Any other method name is reported as not implemented.
                            if (!method.equals("questionContent")) {
                                result.notImplemented();
                                return;
                            }

                            Object args = methodCall.arguments;
                            Map contentArgs = args instanceof Map ? (Map) args : null;
                            Object value = contentArgs != null ? contentArgs.get("content") : null;
                            String content = value instanceof String ? (String) value : null;
                            Long revision = ExamQuestionRenderer.asLong(contentArgs != null ? contentArgs.get("renderRevision") : null);

                            // Content is accepted only as a string of at most 1,000,000 characters
                            // with a revision strictly greater than the current one, and in
                            // answer-only mode it must also pass isAnswerOnlyJson; for example, a
                            // current revision of 4 rejects 4 and accepts 5.
                            if (content != null && content.length() <= 1000000 && revision != null && revision.longValue() > renderer.renderRevision && (!answerOnly || ExamQuestionRenderer.isAnswerOnlyJson(content))) {
                                String uuid = UUID.randomUUID().toString();

                                uuid.getClass();
                                // The new owner token is the random UUID with its dashes removed,
                                // leaving 32 hex characters.
                                String token = StringHelper.replaceAll(uuid, "-", "");
                                renderer.ownerToken = token;
                                // State is reset for the new revision before the script runs: the
                                // pending height is cleared, rendered is false, the failure is
                                // taken from ownerRef, and answers are disabled.
                                renderer.renderRevision = revision.longValue();
                                renderer.pendingRevision = null;
                                renderer.rendered = false;
                                renderer.failureCode = (String) renderer.ownerRef.get();
                                renderer.answerEnabled = false;
                                // Two tasks receive this render's token: one is posted now and one
                                // runs after 20000 ms.
                                renderer.handler.post(new RenderPostTask(renderer, token, false, 2));
                                renderer.handler.postDelayed(new DelayedTask(15, renderer, token), 20000L);
                                byte[] bytes = content.getBytes(ByteUtils.UTF_8);
                                bytes.getClass();
                                // Base64 output holds only letters, digits, +, / and =, so it
                                // cannot close the single-quoted script string. NO_WRAP keeps it
                                // on one line.
                                String encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
                                StringBuilder sb = new StringBuilder();
                                sb.append("window.setQuestionContent && window.setQuestionContent('");
                                sb.append(encoded);
                                sb.append("','");
                                sb.append(token);
                                sb.append("')");
                                // The script callback also gets the token, which ties its result
                                // to this render.
                                renderer.webView.evaluateJavascript(sb.toString(), new JsResultCallback(renderer, token, 0));
                                result.success(null);
                                return;
                            }

                            // Content that fails the checks leaves all renderer state unchanged.
                            result.error("invalid-content", "Question content is invalid.", null);
                            return;
                        }
                    }
                }
            }
        }
    }
}
