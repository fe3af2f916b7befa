/* Stand-in for kotlin.Unit under the name the code calls: a is Unit.INSTANCE. */
package x1;

public final class e_2 {
    public static final kotlin.Unit a = kotlin.Unit.INSTANCE;

    private e_2() {}
}
