/* Stand-in for ExoPlayer's Assertions: check = checkState. */
package app.check;

/**
 * Checks here always run, unlike ExoPlayer's Assertions, which skip them when its assertions flag
 * is off.
 */
public class Assertions {
    public static void check(boolean condition) {
        if (!condition) throw new IllegalStateException();
    }

    public static void checkArgument(boolean condition) {
        if (!condition) throw new IllegalArgumentException();
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) throw new NullPointerException();
        return value;
    }
}
