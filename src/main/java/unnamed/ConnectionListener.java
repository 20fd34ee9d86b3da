package unnamed;

/** Told how a Play services client's connection goes (its connection and connection-failed callbacks). */
public interface ConnectionListener {
}
