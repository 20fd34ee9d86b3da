package unnamed;

/**
 * How Dart wants the system bars (Flutter's SystemChromeStyle). A mode is 0 when unset, else the
 * brightness ordinal plus one; a null field leaves the window's value as it is.
 */
public final class SystemBarStyle {
    public int statusBarMode;
    public int navigationBarMode;
    public Integer statusBarColor;
    public Integer navigationBarColor;
    public Integer navigationBarDividerColor;
    public Boolean statusBarContrastEnforced;
    public Boolean navigationBarContrastEnforced;
}
