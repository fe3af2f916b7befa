/* Stand-in for kotlin.collections.CollectionsKt (Iterable helpers) under the name the code calls; hands on to kotlin-stdlib. */
package y1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class k_2 {
    private k_2() {}

    /** joinToString$default: mask bits 1, 2, 3, 4 leave prefix, postfix, limit and truncated at their defaults. */
    public static String u0(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int mask) {
        if ((mask & 1) != 0) separator = ", ";
        if ((mask & 2) != 0) prefix = "";
        if ((mask & 4) != 0) postfix = "";
        if ((mask & 32) != 0) transform = null;
        return CollectionsKt.joinToString(items, separator, prefix, postfix, -1, "...", transform);
    }

    /** take */
    public static List y0(Iterable items, int n) { return CollectionsKt.take(items, n); }

    /** sortedWith */
    public static List x0(Iterable items, Comparator comparator) { return CollectionsKt.sortedWith(items, comparator); }

    /** toList */
    public static List B0(Iterable items) { return CollectionsKt.toList(items); }

    /** plus */
    public static List w0(Collection first, Iterable second) { return CollectionsKt.plus(first, second); }

    /** toCollection into a new ArrayList */
    public static ArrayList r0(Iterable items) { return (ArrayList) CollectionsKt.toCollection(items, new ArrayList()); }
}
