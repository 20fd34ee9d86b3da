package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base of generated protobuf-lite messages. A message starts with the shared empty unknown-field
 * set and gets its own set when one is first written.
 */
public abstract class GeneratedMessage extends ProtoMessageBase implements MessageLite {
    public UnknownFieldSet unknownFields = UnknownFieldSet.EMPTY;

    /**
     * The generated per-type operations: 5 gives a builder (a MessageFactory), 6 the default
     * instance.
     */
    public abstract Object invokeOperation(int operation);

    /** A new empty message of this type. */
    public abstract GeneratedMessage newInstance();

    /** Calls a no-argument accessor of a message, rethrowing its failure unchecked. */
    public static Object invokeGetter(Method method, Object message) {
        try {
            return method.invoke(message);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Couldn't use Java reflection to implement protocol message reflection.", e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException("Unexpected exception thrown by generated accessor method.", cause);
        }
    }
}
