package unnamed;

import java.io.File;

/** A file imported by the chat-media picker: its copy in cache/chat-imports and its display name. */
public final class PickedFile {
    public final File file;
    public final String name;

    public PickedFile(File file, String name) {
        this.file = file;
        this.name = name;
    }
}
