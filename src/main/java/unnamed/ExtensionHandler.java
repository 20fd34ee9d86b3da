package unnamed;

/**
 * The extension support of a message schema. Message sets here carry no extensions, so it has no
 * members.
 */
public class ExtensionHandler {
}
