/* Stand-in for kotlin-stdlib's Intrinsics, listOf, mapCapacity, closeFinally and File.writeBytes under the name the code calls; hands on to kotlin-stdlib. */
package util;

import java.io.Closeable;
import java.io.File;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;

public final class Checks {
    private Checks() {}

    public static boolean areEqual(Object a, Object b) { return Intrinsics.areEqual(a, b); }

    /** mapCapacity: the initial capacity of a hash set or map for this many elements. */
    public static int listWithCapacity(int expectedSize) { return MapsKt.mapCapacity(expectedSize); }

    public static List listOf(Object[] elements) { return CollectionsKt.listOf(elements); }

    public static List singletonList(Object element) { return CollectionsKt.listOf(element); }

    public static void closeFinally(Closeable closeable, Throwable cause) { CloseableKt.closeFinally(closeable, cause); }

    public static void writeBytes(File file, byte[] bytes) { FilesKt.writeBytes(file, bytes); }
}
