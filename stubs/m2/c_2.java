/* Stand-in for kotlin.ranges.IntRange (final in kotlin-stdlib) under the name the code calls; k is the stdlib range. */
package m2;

import kotlin.ranges.IntRange;

public final class c_2 {
    public final IntRange k;

    public c_2(int first, int last) { this.k = new IntRange(first, last); }
}
