/*
 * Operations an audio player backend provides: opening, preparing and timing a DataSource, which
 * may fail with IOException or URISyntaxException. It also covers seeking, looping, volume and
 * rate, per-id position and selection, a listener, and channel setup.
 */
package unnamed;

import java.io.IOException;
import java.net.URISyntaxException;

public interface PlayerHost {
    long getDuration(DataSource dataSource) throws IOException, URISyntaxException;

    boolean isPlaying();

    void open(DataSource dataSource) throws IOException, URISyntaxException;

    void prepare(DataSource dataSource) throws IOException, URISyntaxException;

    void select(int id);

    void seekTo(int pos);

    void setListener(PlayerListener listener);

    void setLooping(boolean looping);

    void setPosition(int id, int pos);

    void setUp(PlaybackConfig config, ChannelCallHandler channelCallbackRegistrar);

    void setVolumeAndRate(int id, double volume, double rate);
}
