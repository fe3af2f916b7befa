/* Stand-in for the small outlined string/hash helpers the code calls under this name. */
package android.support.v4.media;

public final class a_2 {
    private a_2() {}

    /** The data-class hash step: (s.hashCode() + acc) * factor. */
    public static int d(String s, int acc, int factor) { return (s.hashCode() + acc) * factor; }

    /** String concatenation. */
    public static String p(String a, String b) { return a + b; }

    /** Called before the API 26 notification builder; nothing to do on the JVM. */
    public static void j() {}
}
