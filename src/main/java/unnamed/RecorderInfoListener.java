package unnamed;

import android.media.MediaRecorder;
import android.os.SystemClock;

/**
 * When the recorder reaches its duration or size limit it stops by itself; the recorded time is
 * frozen there, as for a pause, so status and "finish" see the recording as it ended.
 */
public final class RecorderInfoListener implements MediaRecorder.OnInfoListener {
    public final ChatMediaHandler handler;

    public RecorderInfoListener(ChatMediaHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onInfo(MediaRecorder recorder, int what, int extra) {
        boolean limit = what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED;
        if (limit && handler.recorder == recorder && handler.pausedAt == 0L) {
            handler.pausedAt = SystemClock.elapsedRealtime();
        }
    }
}
