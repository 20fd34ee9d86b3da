package unnamed;

/** The installations service as its users see it (Firebase FirebaseInstallationsApi). */
public interface FidHolder {
}
