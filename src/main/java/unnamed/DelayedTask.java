package unnamed;

import dev.rando.prototype.rando_student_app.MainActivity;

/**
 * One Runnable for several posted follow-ups; kind selects what target and arg are.
 */
public final class DelayedTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    public DelayedTask(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
                // A chat-media import runs on the pick executor.
                ((PickCallback) target).run((PickStep) arg);
                return;
            case 5: {
                // No ring call renewed this ring within 2.5 s: the ringtone stops.
                RingtoneState ringtoneState = (RingtoneState) target;
                if (ringtoneState.ringTimeout == ((FileHolder) arg).value) {
                    ringtoneState.stopRinging();
                }
                return;
            }
            case 6: {
                // Chat playback completed 30 s ago and was not replayed: the player is let go.
                ChatMediaHandler handler = (ChatMediaHandler) target;
                if (handler.mediaPlayer == arg && handler.playbackResult == null) {
                    handler.releasePlayer(false);
                }
                return;
            }
            case 25: {
                // The picked video could not be imported: its pick fails, unless it was cancelled.
                VideoSelector source = (VideoSelector) target;
                ResultCallback pending = source.pickResult;
                if (Checks.areEqual(source.pickRequest, arg)) {
                    source.pickRequest = null;
                    source.pickResult = null;
                    if (pending != null) {
                        pending.error("invalid_selection", "Video unavailable, busy or invalid range", null);
                    }
                }
                return;
            }
            case 14: {
                // An offline-bundle call failed on the session executor.
                ExamAssetsSession session = (ExamAssetsSession) target;
                if (!session.closed) {
                    ((ResultCallback) arg).error("EXAM_ASSETS_OFFLINE", "Offline exam unavailable", null);
                }
                return;
            }
            case 15: {
                // The question page did not finish rendering this content within 20 s.
                ExamQuestionRenderer renderer = (ExamQuestionRenderer) target;
                if (!renderer.disposed && !renderer.rendered && arg.equals(renderer.ownerToken)) {
                    renderer.claimOwnerAndPost("renderer", (String) arg);
                }
                return;
            }
            case 18: {
                // A notes request failed; after a failed save or remove the notes are reloaded.
                String lease = (String) ((FileHolder) arg).value;
                if (lease != null) {
                    new NotesSaveRunnable((NoteSyncBridge) target, lease, 1).run();
                }
                return;
            }
            case 19: {
                HandoutWebView view = (HandoutWebView) target;
                if (!view.destroyed) {
                    view.bridge.invokeMethod("status", arg);
                }
                return;
            }
            case 22: {
                // Update verification failed: clear the busy flag and answer.
                MainActivity activity = (MainActivity) target;
                activity.updateBusy = false;
                ((ResultCallback) arg).error("update_invalid", "Update file could not be verified", null);
                return;
            }
            case 24: {
                if (!((ScopedSyncStore) target).closed) {
                    ((ResultCallback) arg).notImplemented();
                }
                return;
            }
            default:
                throw new IllegalStateException("DelayedTask kind " + kind);
        }
    }
}
