package unnamed;

/**
 * The registry of extensions known while a message is read.
 */
public interface ExtensionLookup {
}
