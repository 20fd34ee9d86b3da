package unnamed;

/** The installation could not be registered (Firebase FirebaseInstallationsException). */
public final class InstallationException extends Exception {
    public InstallationException() {
        super("Firebase Installations registration failed");
    }
}
