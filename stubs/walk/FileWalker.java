/* Stand-in for kotlin.io.FileTreeWalk (File.walk(direction)) under the name the code calls; hands on to kotlin-stdlib. */
package walk;

import java.io.File;
import java.util.Iterator;

import kotlin.io.FilesKt;
import kotlin.sequences.Sequence;

public final class FileWalker implements Sequence<File> {
    private final Sequence<File> walk;

    public FileWalker(File start, Direction direction) { this.walk = FilesKt.walk(start, direction.direction); }

    @Override
    public Iterator<File> iterator() { return walk.iterator(); }
}
