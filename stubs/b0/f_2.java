/* Stand-in for the base class ByteChunk and ConfigHolder extend (a FetchOutcome), with the static helpers the code calls; hands on to kotlin-stdlib. */
package b0;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

public abstract class f_2 extends outcome.FetchOutcome {
    /** last */
    public static <T> T W(List<T> list) { return CollectionsKt.last(list); }

    /** coerceIn */
    public static long B(long value, long min, long max) { return RangesKt.coerceIn(value, min, max); }

    /** checkArgument */
    public static void j(boolean condition) {
        if (!condition) throw new IllegalArgumentException();
    }

    /** checkNotNull */
    public static <T> T v(T value) {
        if (value == null) throw new NullPointerException();
        return value;
    }
}
