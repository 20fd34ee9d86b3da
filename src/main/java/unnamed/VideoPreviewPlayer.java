/*
 * Plays a video preview with MediaPlayer into a surface backed by a Flutter texture, and ties the
 * preview to one activity. The constructor creates the texture, surface and player and registers
 * for lifecycle callbacks. It then configures the source and prepares asynchronously under a
 * 15-second timeout; any setup failure calls release. play, pause and seekTo need a prepared,
 * unreleased player, and play also asks for audio focus, which pause and release give back.
 * release runs once, frees every resource and reports preview_closed to a result still pending;
 * pausing, stopping or destroying the owning activity triggers it.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.util.UUID;

public final class VideoPreviewPlayer implements Application.ActivityLifecycleCallbacks {
    public final Activity activity;
    /**
     * Checked before setup and before each play or seek; a false result blocks the call.
     */
    public final LongSupplier canPlay;
    public final MediaPlayer player;
    public final TextureHandle textureEntry;
    public final Surface surface;
    public final MediaDataSource dataSource;
    public final LongSupplier cleanup;
    public final Handler handler;
    public final AudioManager audioManager;
    public final String uniqueId;
    public final AudioFocusListener focusListener;
    public final DispatchRunnable timeoutRunnable;
    public final String sourceId;
    /**
     * Result still owed to the caller; release reports an error to it and clears it.
     */
    public ResultCallback pendingResult;
    /**
     * Cleared by release; play, pause and seekTo all refuse to act while it is false.
     */
    public boolean isPrepared;
    public boolean hasAudioFocus;
    /**
     * Set once by release and never cleared, which makes release run only once.
     */
    public boolean isReleased;

    public VideoPreviewPlayer(
            Activity activity,
            FlutterRenderer textures,
            String sourceId,
            FileDescriptor fileDescriptor,
            long length,
            LongSupplier canPlay,
            ResultCallback result,
            PreviewDataSource source,
            LongSupplier cleanup) {
        this.activity = activity;
        this.sourceId = sourceId;
        this.canPlay = canPlay;
        this.dataSource = source;
        this.cleanup = cleanup;

        this.uniqueId = UUID.randomUUID().toString();

        this.textureEntry = textures.createSurfaceTexture();
        Surface createdSurface;
        try {
            // If the surface cannot be built, the texture just created is released before the
            // exception propagates.
            createdSurface = new Surface(this.textureEntry.texture.surfaceTexture());
        } catch (Exception e) {
            this.textureEntry.release();
            throw e;
        }
        this.surface = createdSurface;

        MediaPlayer createdPlayer;
        try {
            createdPlayer = new MediaPlayer();
        } catch (Exception e) {
            this.surface.release();
            this.textureEntry.release();
            throw e;
        }
        this.player = createdPlayer;

        this.handler = new Handler(Looper.getMainLooper());
        this.audioManager = (AudioManager) activity.getSystemService("audio");
        this.pendingResult = result;
        this.focusListener = new AudioFocusListener(0, this);
        this.timeoutRunnable = new DispatchRunnable(22, this);

        Application app = activity.getApplication();
        // Registered before the try, so release, which unregisters, has a matching registration to
        // undo.
        app.registerActivityLifecycleCallbacks(this);

        try {
            if (!((Boolean) canPlay.invoke()).booleanValue()) {
                throw new IllegalStateException("Check failed.");
            }

            this.player.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                            .build());
            this.player.setSurface(this.surface);

            // A MediaDataSource wins over the file descriptor; with neither, setup fails and
            // release runs.
            if (source != null) {
                this.player.setDataSource(source);
            } else if (fileDescriptor != null) {
                // Reads length bytes from offset 0 of the descriptor.
                this.player.setDataSource(fileDescriptor, 0L, length);
            } else {
                throw new IllegalArgumentException("Required value was null.");
            }

            this.player.setOnPreparedListener(new OnPreparedHandler(1, this));
            this.player.setOnErrorListener(new PlayerErrorListener(1, this));
            this.player.setOnCompletionListener(new CompletionListener(1, this));
            // Timeout of 15000 ms, posted before prepareAsync; release removes it.
            this.handler.postDelayed(this.timeoutRunnable, 15000L);
            this.player.prepareAsync();
        } catch (Exception e) {
            this.release();
        }
    }

    public final void pause() {
        // Pausing before prepare or after release is reported to Assertions.fail and does nothing.
        if (this.isReleased || !this.isPrepared) {
            Assertions.fail("Check failed.");
            return;
        }
        // Only a playing player is paused, but held audio focus is given back either way.
        if (this.player.isPlaying()) {
            this.player.pause();
        }
        if (this.hasAudioFocus) {
            this.hasAudioFocus = false;
            this.audioManager.abandonAudioFocus(this.focusListener);
        }
    }

    public final void play() {
        if (!this.isReleased
                && this.isPrepared
                && ((Boolean) this.canPlay.invoke()).booleanValue()) {
            if (!this.hasAudioFocus) {
                AudioManager manager = this.audioManager;
                // Playback is refused while the audio mode is a phone call or communication mode.
                if (manager.getMode() == AudioManager.MODE_IN_CALL || manager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
                    Assertions.fail("Check failed.");
                    return;
                }
                // Asks for transient focus on the music stream; anything but a grant refuses to
                // start.
                if (manager.requestAudioFocus(this.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    this.hasAudioFocus = true;
                } else {
                    Assertions.fail("Check failed.");
                    return;
                }
            }

            try {
                this.player.start();
            } catch (Exception e) {
                this.release();
                throw e;
            }
            return;
        }
        Assertions.fail("Check failed.");
    }

    public final void seekTo(long position) {
        if (!this.isReleased
                && this.isPrepared
                && ((Boolean) this.canPlay.invoke()).booleanValue()) {
            // Position must lie in 0..duration inclusive. With a 10000 ms duration, 10000 seeks,
            // while 10001 or -1 fails with Failed requirement.
            boolean inRange = 0L <= position;
            if (inRange) {
                long duration = this.player.getDuration();
                if (duration >= position) {
                    // Narrowed to int because MediaPlayer.seekTo takes milliseconds as an int.
                    this.player.seekTo((int) position);
                    return;
                }
            }

            MultiService.throwIllegalArgumentMessage("Failed requirement.");
        } else {
            Assertions.fail("Check failed.");
        }
    }

    public final void release() {
        MediaPlayer player = this.player;
        if (!this.isReleased) {
            // Flags are set first, so any call made while releasing, or later, returns at once.
            this.isReleased = true;
            this.isPrepared = false;
            this.handler.removeCallbacks(this.timeoutRunnable);
            this.activity.getApplication().unregisterActivityLifecycleCallbacks(this);

            // each step is best effort so that later resources are still freed
            try {
                // Listeners are detached before the player is released so they no longer point at
                // this object.
                player.setOnPreparedListener(null);
                player.setOnErrorListener(null);
                player.setOnCompletionListener(null);
            } catch (Throwable ignored) {
            }

            try {
                Closeable source = this.dataSource;
                if (source != null) {
                    source.close();
                }
            } catch (Throwable ignored) {
            }

            try {
                player.release();
            } catch (Throwable ignored) {
            }

            try {
                this.surface.release();
            } catch (Throwable ignored) {
            }

            try {
                this.textureEntry.release();
            } catch (Throwable ignored) {
            }

            try {
                if (this.hasAudioFocus) {
                    this.hasAudioFocus = false;
                    this.audioManager.abandonAudioFocus(this.focusListener);
                }
            } catch (Throwable ignored) {
            }

            try {
                this.cleanup.invoke();
            } catch (Throwable ignored) {
            }

            // Read and cleared before calling, so the error is delivered at most once.
            ResultCallback callback = this.pendingResult;
            this.pendingResult = null;
            if (callback != null) {
                String errorCode = "preview_closed";
                String errorMessage =
                        "Preview cancelled, unsupported, or no longer foreground";
                callback.error(errorCode, errorMessage, null);
            }
        }
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // getClass() throws NullPointerException for a null activity.
        activity.getClass();
    }

    public void onActivityStarted(Activity activity) {
        activity.getClass();
    }

    public void onActivityResumed(Activity activity) {
        activity.getClass();
    }

    public void onActivityPaused(Activity activity) {
        activity.getClass();
        // Only events for the owning activity matter; pausing, stopping or destroying it ends the
        // preview.
        if (activity == this.activity) {
            this.release();
        }
    }

    public void onActivityStopped(Activity activity) {
        activity.getClass();
        if (activity == this.activity) {
            this.release();
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        activity.getClass();
        outState.getClass();
    }

    public void onActivityDestroyed(Activity activity) {
        activity.getClass();
        if (activity == this.activity) {
            this.release();
        }
    }
}
