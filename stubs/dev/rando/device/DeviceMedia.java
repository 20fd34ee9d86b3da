package dev.rando.device;

import android.content.Context;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.SystemClock;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the device's microphone and media decoders, which Robolectric does not have: its
 * shadows of MediaRecorder, MediaPlayer and MediaMetadataRetriever, registered for every run in
 * robolectric.properties.
 * - The recorder writes, at stop, a WAV file (8 kHz, 8-bit mono silence) as long as the time it
 *   recorded on the device's clock, pauses left out.
 * - The decoders read a file's duration from its header: a WAV file's from its data size and byte
 *   rate, an MP4 file's from its movie header (and a video's size from its track header); any
 *   other file is taken as compressed audio of 128 kbit/s. The player accepts each file it is
 *   given with that duration (unless a test gave it media info of its own), keeps its playback
 *   speed, and reports an audio track.
 * - The device's default tones (content://settings/system/...) are WAV tones of 3 s.
 * - A looping player plays one pass after another, as a device does (Robolectric's player schedules
 *   each next pass twice, so its pending passes would double with each loop).
 */
public final class DeviceMedia {
    private DeviceMedia() {
    }

    /** A WAV file of silence, millis long. */
    static byte[] wav(long millis) {
        int data = (int) (millis * 8);
        ByteBuffer wav = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data);
        while (wav.hasRemaining()) {
            wav.put((byte) 128);
        }
        return wav.array();
    }

    static int find(byte[] bytes, String box, int from) {
        byte[] name = box.getBytes(StandardCharsets.US_ASCII);
        search:
        for (int i = from; i + 88 <= bytes.length; i++) {
            for (int j = 0; j < 4; j++) {
                if (bytes[i + j] != name[j]) {
                    continue search;
                }
            }
            return i;
        }
        return -1;
    }

    /** {durationMs, videoWidth, videoHeight} of a file, as the device's decoders read it. */
    static int[] decode(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        if (bytes.length >= 44 && new String(bytes, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
                && new String(bytes, 8, 4, StandardCharsets.US_ASCII).equals("WAVE")) {
            long byteRate = buffer.order(ByteOrder.LITTLE_ENDIAN).getInt(28);
            return new int[] {(int) ((bytes.length - 44) * 1000L / byteRate), 0, 0};
        }
        int movie = find(bytes, "mvhd", 0);
        if (bytes.length >= 8 && new String(bytes, 4, 4, StandardCharsets.US_ASCII).equals("ftyp") && movie >= 0) {
            int[] media = {(int) (buffer.getInt(movie + 20) * 1000L / buffer.getInt(movie + 16)), 0, 0};
            for (int track = find(bytes, "tkhd", 0); track >= 0 && media[1] == 0; track = find(bytes, "tkhd", track + 4)) {
                media[1] = buffer.getInt(track + 80) >>> 16;
                media[2] = buffer.getInt(track + 84) >>> 16;
            }
            return media;
        }
        return new int[] {(int) (bytes.length * 1000L / 16000), 0, 0};
    }

    static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    /** The device's player. */
    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        PlaybackParams params = new PlaybackParams().setSpeed(1.0F);
        int[] media = {0, 0, 0};

        void decoded(DataSource source, byte[] bytes) {
            media = decode(bytes);
            if (getMediaInfo(source) == null) {
                addMediaInfo(source, new MediaInfo(media[0], 0));
            }
            if (media[1] > 0) {
                ReflectionHelpers.setField(this, "videoWidth", media[1]);
                ReflectionHelpers.setField(this, "videoHeight", media[2]);
            }
        }

        @Implementation
        @Override
        protected void setDataSource(String path) throws IOException {
            decoded(DataSource.toDataSource(path), Files.readAllBytes(Paths.get(path)));
            super.setDataSource(path);
        }

        @Implementation
        @Override
        protected void setDataSource(Context context, Uri uri) throws IOException {
            decoded(DataSource.toDataSource(context, uri), "settings".equals(uri.getAuthority()) ? wav(3000)
                    : read(context.getContentResolver().openInputStream(uri)));
            super.setDataSource(context, uri);
        }

        @Implementation
        @Override
        protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
            // The descriptor is the app's: read, not closed.
            FileChannel channel = new FileInputStream(fd).getChannel();
            ByteBuffer bytes = ByteBuffer.allocate((int) Math.min(length, channel.size() - offset));
            while (bytes.hasRemaining() && channel.read(bytes, offset + bytes.position()) > 0) {
            }
            decoded(DataSource.toDataSource(fd, offset, length), bytes.array());
            super.setDataSource(fd, offset, length);
        }

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }

        /** An event is pending once: a looping pass schedules the next pass at its restart, not again after it. */
        @Override
        public void postEventDelayed(MediaEvent event, long delay) {
            getHandler().removeMessages(MEDIA_EVENT, event);
            super.postEventDelayed(event, delay);
        }

        /** One audio track, as the device reports for the audio files it plays. */
        @Implementation
        protected MediaPlayer.TrackInfo[] getTrackInfo() {
            return new MediaPlayer.TrackInfo[] {ReflectionHelpers.callConstructor(MediaPlayer.TrackInfo.class,
                    ClassParameter.from(int.class, MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO),
                    ClassParameter.from(MediaFormat.class, MediaFormat.createAudioFormat("audio/raw", 8000, 1)))};
        }
    }

    /** The device's microphone and recorder. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        long recorded;
        long since = -1;

        @Implementation
        @Override
        protected void start() {
            super.start();
            since = SystemClock.elapsedRealtime();
        }

        @Implementation
        protected void pause() {
            recorded += SystemClock.elapsedRealtime() - since;
            since = -1;
        }

        @Implementation
        protected void resume() {
            since = SystemClock.elapsedRealtime();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try {
                Files.write(Paths.get(getOutputPath()), wav(recorded + (since < 0 ? 0 : SystemClock.elapsedRealtime() - since)));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The device's metadata reader: a file's duration, unless a test gave it metadata of its own. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        String duration;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            super.setDataSource(path);
            try {
                duration = String.valueOf(decode(Files.readAllBytes(Paths.get(path)))[0]);
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Implementation
        @Override
        protected String extractMetadata(int key) {
            String value = super.extractMetadata(key);
            return value == null && key == MediaMetadataRetriever.METADATA_KEY_DURATION ? duration : value;
        }
    }
}
