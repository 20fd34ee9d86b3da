package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The file a preferences store keeps its data in, read and written with the preferences
 * serializer. A write goes to a scratch file that then replaces the data file.
 */
public final class ProduceFile {
    public final ProducerWrapper producer;
    private File file;

    public ProduceFile(ProducerWrapper producer) {
        this.producer = producer;
    }

    public synchronized File file() {
        if (file == null) {
            file = producer.produce().getAbsoluteFile();
        }
        return file;
    }

    /** The stored data, or empty data when there is no file yet. */
    public ResultHolder read() throws IOException {
        File source = file();
        if (!source.exists()) {
            return new ResultHolder(true);
        }
        try (FileInputStream in = new FileInputStream(source)) {
            return RandoPushHandler.readPreferences(in);
        }
    }

    public void write(ResultHolder data) throws IOException {
        File target = file();
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Unable to create parent directories of " + target);
        }
        File scratch = new File(target.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(scratch)) {
            RandoPushHandler.writePreferences(data, out);
            out.getFD().sync();
        }
        if (!scratch.renameTo(target)) {
            throw new IOException("Unable to rename " + scratch + " to " + target);
        }
    }
}
