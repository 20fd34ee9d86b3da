package unnamed;

/** Reading the picked avatar failed; value is the error code sent to Dart. */
public final class AvatarException extends Exception {
    public final String value;

    public AvatarException(String value) {
        super(value);
        this.value = value;
    }
}
