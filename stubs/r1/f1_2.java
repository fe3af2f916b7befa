/* Stand-in for Guava's RegularImmutableList; o the empty list. */
package r1;

public final class f1_2<E> extends n0_2<E> {
    public static final f1_2 o = new f1_2<>(new Object[0]);

    f1_2(Object[] items) {
        super(items);
    }
}
