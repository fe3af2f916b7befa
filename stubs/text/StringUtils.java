/* Stand-in for kotlin.text.StringsKt under the name the code calls; hands on to kotlin-stdlib. */
package text;

import kotlin.text.StringsKt;

public final class StringUtils {
    private StringUtils() {}

    public static String replaceLiteral(String s, String oldValue, String newValue) { return StringsKt.replace(s, oldValue, newValue, false); }

    public static boolean contains(CharSequence s, CharSequence other, boolean ignoreCase) { return StringsKt.contains(s, other, ignoreCase); }

    public static boolean contains(CharSequence s, CharSequence other) { return StringsKt.contains(s, other, false); }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) { return StringsKt.startsWith(s, prefix, ignoreCase); }

    public static boolean endsWith(String s, String suffix) { return StringsKt.endsWith(s, suffix, false); }

    public static boolean isBlank(CharSequence s) { return StringsKt.isBlank(s); }

    /** indexOf$default: mask bits 1 and 2 leave startIndex and ignoreCase at 0 and false. */
    public static int indexOf(CharSequence s, char c, int startIndex, boolean ignoreCase, int mask) {
        if ((mask & 2) != 0) startIndex = 0;
        if ((mask & 4) != 0) ignoreCase = false;
        return StringsKt.indexOf(s, c, startIndex, ignoreCase);
    }

    public static String substringBefore(String s, char delimiter) { return StringsKt.substringBefore(s, delimiter, s); }

    public static String substringAfterLast(String s, String delimiter) { return StringsKt.substringAfterLast(s, delimiter, s); }
}
