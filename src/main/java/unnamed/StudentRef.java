package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** A practice descriptive question whose images come from its own asset endpoint. */
public final class StudentRef {
    public final String id;

    public StudentRef(String id) {
        this.id = id;
    }

    public String assetQuery(String path) throws UnsupportedEncodingException {
        return "path=" + URLEncoder.encode(path, "UTF-8");
    }
}
