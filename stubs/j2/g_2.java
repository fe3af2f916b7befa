/* Stand-in for kotlin.jvm.internal.Lambda under the name the code calls; it is kotlin-stdlib's Lambda. */
package j2;

public abstract class g_2 extends kotlin.jvm.internal.Lambda {
    public g_2(int arity) { super(arity); }
}
