/* Stand-in for kotlin.jvm.functions.Function1 under the name the code calls: b(x) is invoke(x). */
package i2;

public interface l_2 extends kotlin.jvm.functions.Function1 {
    Object b(Object arg);

    @Override
    default Object invoke(Object arg) { return b(arg); }
}
