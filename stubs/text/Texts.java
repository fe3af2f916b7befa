/* Stand-in for kotlin.text.StringsKt.take under the name the code calls: truncate(n, s) is s.take(n). */
package text;

public final class Texts {
    private Texts() {}

    public static String truncate(int n, String s) { return kotlin.text.StringsKt.take(s, n); }
}
