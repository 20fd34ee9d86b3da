package unnamed;

/** Waits for an installation state; each method returns true once it is done waiting. */
public interface TokenCallback {
    boolean onFailure(Exception exception);

    boolean onMessage(InstallationEntry entry);
}
