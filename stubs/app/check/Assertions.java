/* Stand-in for ExoPlayer's Assertions: check = checkState. */
package app.check;

public class Assertions {
    public static void check(boolean condition) {
        if (!condition) throw new IllegalStateException();
    }
}
