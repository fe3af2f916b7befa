/*
 * Predicate over files that matches regular files modified before cutoffMillis whose names do not
 * end in ".tmp".
 */
package app.auth;

import java.io.File;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class OldFileFilter extends Lambda implements Function1 {
    public final long cutoffMillis;

    public OldFileFilter(long cutoffMillis) {
        super(1);
        this.cutoffMillis = cutoffMillis;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        File file = (File) obj;
        Intrinsics.checkNotNullParameter(file, "it");
        boolean matches = false;
        // Directories and missing files fail isFile and never match.
        if (file.isFile()) {
            String name = file.getName();
            Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
            // The suffix test is case-sensitive, so an old "x.TMP" still matches; the strict
            // comparison means a file stamped exactly at the cutoff does not.
            if (!StringsKt.endsWith(name, ".tmp", false) && file.lastModified() < this.cutoffMillis) {
                matches = true;
            }
        }
        return Boolean.valueOf(matches);
    }
}
