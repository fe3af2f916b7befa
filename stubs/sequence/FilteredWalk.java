/* Stand-in for kotlin.sequences.FilteringSequence under the name the code calls: keeps the elements whose predicate result equals sendWhen; hands on to kotlin-stdlib. */
package sequence;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class FilteredWalk implements Sequence {
    private final Sequence filtered;

    public FilteredWalk(Sequence source, boolean sendWhen, Function1 predicate) {
        this.filtered = sendWhen ? SequencesKt.filter(source, predicate) : SequencesKt.filterNot(source, predicate);
    }

    @Override
    public Iterator iterator() { return filtered.iterator(); }
}
