/* Stand-in for kotlin.jvm.functions.Function0 under the name the code calls: c() is invoke(). */
package i2;

public interface a_2 extends kotlin.jvm.functions.Function0 {
    Object c();

    @Override
    default Object invoke() { return c(); }
}
