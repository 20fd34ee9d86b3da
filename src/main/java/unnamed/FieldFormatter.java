package unnamed;

import org.json.JSONObject;

/** Kind 3: an identity field name -> its value in the given identity object, as text. */
public final class FieldFormatter implements DataUpdate {
    public final int kind;
    public final JSONObject source;

    public FieldFormatter(int kind, JSONObject source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public Object invoke(Object field) {
        return String.valueOf(source.opt((String) field));
    }
}
