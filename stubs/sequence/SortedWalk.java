/* Stand-in for Sequence.sortedWith(comparator) under the name the code calls; hands on to kotlin-stdlib. */
package sequence;

import java.util.Comparator;
import java.util.Iterator;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class SortedWalk implements Sequence {
    private final Sequence sorted;

    public SortedWalk(Sequence source, Comparator comparator) { this.sorted = SequencesKt.sortedWith(source, comparator); }

    @Override
    public Iterator iterator() { return sorted.iterator(); }
}
