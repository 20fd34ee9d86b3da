/*
 * A StoreCreator is wrapped so that any file it produces is rejected if its name does not end in
 * .preferences_pb.
 */
package unnamed;

import java.io.File;

/** Kind 1 checks that the produced file is a preferences file. */
public final class ProducerWrapper {
    public final int kind;
    public final StoreCreator producer;

    public ProducerWrapper(int kind, StoreCreator producer) {
        this.kind = kind;
        this.producer = producer;
    }

    public File produce() {
        File file = producer.produce();
        // Only the name is checked, so the file does not need to exist yet.
        if (!file.getName().endsWith(".preferences_pb")) {
            throw new IllegalStateException("File extension for file: " + file + " does not match required extension for Preferences file: preferences_pb");
        }
        return file;
    }
}
