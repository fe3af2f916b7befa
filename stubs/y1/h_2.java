/* Stand-in for kotlin.collections ArraysKt / MapsKt / IterablesKt helpers under the name the code calls; hands on to kotlin-stdlib. */
package y1;

import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class h_2 {
    private h_2() {}

    /** mapOf(vararg pairs) */
    public static Map i0(x1.b_2[] pairs) {
        Pair[] converted = new Pair[pairs.length];
        for (int i = 0; i < pairs.length; i++) converted[i] = new Pair(pairs[i].k, pairs[i].l);
        return MapsKt.mapOf(converted);
    }

    /** collectionSizeOrDefault(10) */
    public static int b0(Iterable items) { return CollectionsKt.collectionSizeOrDefault(items, 10); }

    /** Array.toList */
    public static List l0(Object[] items) { return ArraysKt.toList(items); }
}
