package unnamed;

/**
 * The message contains both integers in argument order.
 */
public final class UnpairedSurrogateException extends IllegalArgumentException {
    public UnpairedSurrogateException(int i, int i2) {
        super(Sdk.concat("Unpaired surrogate at index ", i, " of ", i2));
    }
}
