/* Stand-in for kotlin.Lazy (by lazy { }) under the name the code calls; hands on to kotlin-stdlib's lazy(). */
package x1;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class d_2 {
    private final Lazy lazy;

    public d_2(Function0 initializer) { this.lazy = LazyKt.lazy(initializer); }

    public Object a() { return lazy.getValue(); }
}
