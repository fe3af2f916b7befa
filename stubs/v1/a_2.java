/* Stand-in for kotlin.jvm.internal.Intrinsics (plus closeFinally and small list helpers) under the name the code calls; hands on to kotlin-stdlib. */
package v1;

import java.io.Closeable;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

public final class a_2 {
    private a_2() {}

    public static void o(Object value, String name) { Intrinsics.checkNotNullParameter(value, name); }

    public static void n(Object value, String expression) { Intrinsics.checkNotNullExpressionValue(value, expression); }

    public static void k(Object value) { Intrinsics.checkNotNull(value); }

    public static boolean e(Object a, Object b) { return Intrinsics.areEqual(a, b); }

    public static int u(long a, long b) { return Intrinsics.compare(a, b); }

    public static void W(String property) { Intrinsics.throwUninitializedPropertyAccessException(property); }

    public static void r(Closeable closeable, Throwable cause) { CloseableKt.closeFinally(closeable, cause); }

    public static int A(List list) { return CollectionsKt.getLastIndex(list); }

    public static List E(Object element) { return CollectionsKt.listOf(element); }
}
