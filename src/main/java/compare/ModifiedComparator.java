/* compareBy { it.lastModified() }: oldest file first; ImageCache.trimCache deletes from the front. */
package compare;

import java.io.File;
import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ModifiedComparator implements Comparator<File> {
    public final int kind;

    public ModifiedComparator(int kind) { this.kind = kind; }

    @Override
    public int compare(File a, File b) { return ComparisonsKt.compareValues(a.lastModified(), b.lastModified()); }
}
