package unnamed;

/** The account and scopes a Play services client connects with; these clients use none. */
public final class ClientSettings {
}
