/*
 * Final MessageFactory subclass that only passes its GeneratedMessage to the parent constructor.
 */
package unnamed;

public final class BaseSystemUiWrapper extends MessageFactory {
    public BaseSystemUiWrapper(GeneratedMessage gm) {
        super(gm);
    }
}
