package unnamed;

import android.media.MediaRecorder;

/** A recorder error drops the recording; a later "finish" then fails with "Recording interrupted". */
public final class RecorderErrorListener implements MediaRecorder.OnErrorListener {
    public final ChatMediaHandler handler;

    public RecorderErrorListener(ChatMediaHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onError(MediaRecorder recorder, int what, int extra) {
        if (handler.recorder == recorder) {
            handler.discardRecording();
        }
    }
}
