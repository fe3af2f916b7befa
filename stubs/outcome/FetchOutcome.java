/* Stand-in for the common base of the image fetch outcomes (ByteChunk, ConfigHolder); coerceIn hands on to kotlin-stdlib. */
package outcome;

import kotlin.ranges.RangesKt;

public abstract class FetchOutcome {
    public static long coerceIn(long value, long min, long max) { return RangesKt.coerceIn(value, min, max); }
}
