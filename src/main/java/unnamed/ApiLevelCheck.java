package unnamed;

/** Marks code that runs only on API 31 and up; the caller has already checked the level. */
public final class ApiLevelCheck {
    private ApiLevelCheck() {
    }

    public static void verify() {
    }
}
