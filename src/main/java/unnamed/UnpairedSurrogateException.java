/*
 * Reports an unpaired surrogate by its index and the total length, as an IllegalArgumentException.
 */
package unnamed;

public final class UnpairedSurrogateException extends IllegalArgumentException {
    public UnpairedSurrogateException(int index, int length) {
        super(Sdk.concat("Unpaired surrogate at index ", index, " of ", length));
    }
}
