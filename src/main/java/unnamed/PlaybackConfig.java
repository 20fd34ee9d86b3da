package unnamed;

/** The settings a PlayerHost is set up with. */
public interface PlaybackConfig {
}
