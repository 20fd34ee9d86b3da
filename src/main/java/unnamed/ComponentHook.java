package unnamed;

/** Marks a class that Firebase's component runtime may consult about registrars; it has no method of its own. */
public interface ComponentHook {
}
