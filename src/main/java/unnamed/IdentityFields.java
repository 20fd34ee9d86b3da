package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The keys that identify a handout paragraph, in the order they are hashed and joined. */
public final class IdentityFields {
    public static final List<String> FIELDS = Collections.unmodifiableList(Arrays.asList(
            "grade", "subject", "unitId", "noteId", "contentRevision"));

    private IdentityFields() {
    }
}
