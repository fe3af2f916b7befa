/* Stand-in for kotlin.jvm.internal.Ref.ObjectRef under the name the code calls. */
package j2;

public final class j_2<T> {
    public T k;
}
