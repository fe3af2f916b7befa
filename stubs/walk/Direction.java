/* Stand-in for kotlin.io.FileWalkDirection under the name the code calls. */
package walk;

import kotlin.io.FileWalkDirection;

public enum Direction {
    TOP_DOWN(FileWalkDirection.TOP_DOWN);

    public final FileWalkDirection direction;

    Direction(FileWalkDirection direction) { this.direction = direction; }
}
