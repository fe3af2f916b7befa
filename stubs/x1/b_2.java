/* Stand-in for kotlin.Pair under the name the code calls: k is first, l is second. */
package x1;

public final class b_2 {
    public final Object k;
    public final Object l;

    public b_2(Object first, Object second) {
        this.k = first;
        this.l = second;
    }
}
