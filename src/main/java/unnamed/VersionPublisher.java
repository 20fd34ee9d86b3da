package unnamed;

import java.util.Set;

/** Holds the library versions that Firebase reports as its user agent (Firebase UserAgentPublisher). */
public final class VersionPublisher {
    public final Set versions;
    public final BinaryChannel registrar;

    public VersionPublisher(Set versions, BinaryChannel registrar) {
        this.versions = versions;
        this.registrar = registrar;
    }
}
