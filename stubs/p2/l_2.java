/* Stand-in for kotlin.text.StringsKt under the name the code calls; hands on to kotlin-stdlib. */
package p2;

import kotlin.text.StringsKt;

public final class l_2 {
    private l_2() {}

    /** startsWith(prefix, ignoreCase) */
    public static boolean A1(String s, String prefix, boolean ignoreCase) { return StringsKt.startsWith(s, prefix, ignoreCase); }

    /** endsWith(suffix) */
    public static boolean j1(String s, String suffix) { return StringsKt.endsWith(s, suffix, false); }

    /** contains(other, ignoreCase) */
    public static boolean h1(CharSequence s, CharSequence other, boolean ignoreCase) { return StringsKt.contains(s, other, ignoreCase); }

    /** contains(char) */
    public static boolean i1(CharSequence s, char c) { return StringsKt.contains(s, c, false); }

    /** isBlank */
    public static boolean q1(CharSequence s) { return StringsKt.isBlank(s); }

    /** replace(old, new) */
    public static String w1(String s, String oldValue, String newValue) { return StringsKt.replace(s, oldValue, newValue, false); }

    /** substring(range) */
    public static String B1(CharSequence s, m2.c_2 range) { return StringsKt.substring(s, range.k); }

    /** removePrefix */
    public static String v1(String s, String prefix) { return StringsKt.removePrefix(s, prefix); }
}
