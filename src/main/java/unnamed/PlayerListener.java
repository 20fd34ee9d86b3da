package unnamed;

/** Receives a PlayerHost's playback events. */
public interface PlayerListener {
}
