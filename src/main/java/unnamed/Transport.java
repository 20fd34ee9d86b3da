package unnamed;

/** A transport backend registered under a name with the transport router. */
public interface Transport {
}
