package unnamed;

import java.util.Map;

import org.json.JSONObject;

/** A call of a named method with its arguments, as it travels on a method channel. */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(Object arguments, String method) {
        if (method == null) {
            throw new NullPointerException("method");
        }
        this.arguments = arguments;
        this.method = method;
    }

    /** The argument under key when the arguments are a Map or a JSONObject; null when there are none. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        if (arguments instanceof JSONObject) {
            return (T) ((JSONObject) arguments).opt(key);
        }
        throw new ClassCastException("Arguments are neither a Map nor a JSONObject");
    }
}
