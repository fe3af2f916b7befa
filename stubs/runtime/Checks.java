/* Stand-in for kotlin.jvm.internal.Intrinsics (and closeFinally) under the name the code calls; hands on to kotlin-stdlib. */
package runtime;

import java.io.Closeable;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

public final class Checks {
    private Checks() {}

    public static void notNullParameter(Object value, String name) { Intrinsics.checkNotNullParameter(value, name); }

    public static void checkNotNullExpressionValue(Object value, String expression) { Intrinsics.checkNotNullExpressionValue(value, expression); }

    public static void notNull(Object value) { Intrinsics.checkNotNull(value); }

    public static boolean areEqual(Object a, Object b) { return Intrinsics.areEqual(a, b); }

    public static int compare(int a, int b) { return Intrinsics.compare(a, b); }

    public static void closeStream(Closeable closeable, Throwable cause) { CloseableKt.closeFinally(closeable, cause); }
}
