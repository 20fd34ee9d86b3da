package unnamed;

import java.util.regex.Pattern;

/** Scoped-sync file names: 64 lowercase hex characters, so no path can be formed. */
public final class FileNameValidator {
    public static final FileNameValidator INSTANCE = new FileNameValidator();
    private static final Pattern NAME = Pattern.compile("^[a-f0-9]{64}$");

    private FileNameValidator() {
    }

    public boolean isValid(String name) {
        return NAME.matcher(name).matches();
    }
}
