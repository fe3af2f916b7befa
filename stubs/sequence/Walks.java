/* Stand-in for kotlin.sequences.SequencesKt.toList under the name the code calls. */
package sequence;

import java.util.List;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class Walks {
    private Walks() {}

    public static List toList(Sequence sequence) { return SequencesKt.toList(sequence); }
}
