/* Stand-in for Guava's ImmutableList as ExoPlayer uses it: n = of(item), i = copyOf(collection). */
package r1;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Objects;
import java.util.RandomAccess;

public abstract class n0_2<E> extends AbstractList<E> implements RandomAccess {
    private final Object[] items;

    n0_2(Object[] items) {
        for (Object item : items) Objects.requireNonNull(item);
        this.items = items;
    }

    @SuppressWarnings("unchecked")
    @Override public E get(int index) {
        return (E) items[index];
    }

    @Override public int size() {
        return items.length;
    }

    /**
     * Guava's of(element) returns a singleton list class, whereas this stub builds a one-item
     * RegularImmutableList.
     */
    public static <E> f1_2<E> n(E item) {
        return new f1_2<>(new Object[] {item});
    }

    @SuppressWarnings("unchecked")
    public static <E> n0_2<E> i(Collection<? extends E> items) {
        return items instanceof n0_2 ? (n0_2<E>) items : new f1_2<>(items.toArray());
    }
}
