/* Stand-in for kotlin.collections.EmptyList under the name the code calls: k is the empty list. */
package y1;

import java.util.List;

public final class m_2 {
    public static final List k = kotlin.collections.CollectionsKt.emptyList();

    private m_2() {}
}
