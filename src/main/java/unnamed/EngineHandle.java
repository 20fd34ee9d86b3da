package unnamed;

/**
 * Receives the outcome of writing an ART profile (androidx.profileinstaller's diagnostics
 * callback): receive gets each result code with its data, reloadUncompressed the note that the
 * profile asset is stored compressed.
 */
public interface EngineHandle {
    void receive(int code, Object data);

    void reloadUncompressed();
}
