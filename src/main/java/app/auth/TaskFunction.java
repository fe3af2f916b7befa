/*
 * One-argument function whose behaviour and payload type depend on kind. Kind 0 formats an address
 * with its latency. Kind 1 forwards a progress value to a dialog. Kind 2 renders a collection
 * element. Kind 4 prefixes a line. Every other kind slices a string by range.
 */
package app.auth;

import android.app.ProgressDialog;

import java.net.InetAddress;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

public final class TaskFunction extends Lambda implements Function1 {
    public final int kind;
    public final Object payload;

    /**
     * payload must match kind: a ConcurrentHashMap for 0, a ProgressDialog for 1, an
     * AbstractCollection for 2, a String for 4 and a CharSequence for any other kind.
     */
    public TaskFunction(int kind, Object payload) {
        super(1);
        this.kind = kind;
        this.payload = payload;
    }

    @Override // Function1
    public final Object invoke(Object arg) {
        Object payload = this.payload;
        switch (this.kind) {
            case 0:
                InetAddress inetAddress = (InetAddress) arg;
                Intrinsics.checkNotNullParameter(inetAddress, "it");
                // Builds "host=latency", for example "<host>=42"; a null host prints "?" but is
                // looked up under the empty key, and a missing entry prints -1.
                String hostAddress = inetAddress.getHostAddress();
                if (hostAddress == null) {
                    hostAddress = "?";
                }
                StringBuilder sb = new StringBuilder();
                sb.append(hostAddress);
                sb.append("=");
                ConcurrentHashMap concurrentHashMap = (ConcurrentHashMap) payload;
                String hostAddress2 = inetAddress.getHostAddress();
                if (hostAddress2 == null) {
                    hostAddress2 = "";
                }
                Long l = (Long) concurrentHashMap.get(hostAddress2);
                if (l == null) {
                    l = -1L;
                }
                sb.append(l);
                return sb.toString();
            case 1:
                int intValue = ((Number) arg).intValue();
                // The int progress is posted through UpdateManager.mainHandler as a
                // ProgressUpdateTask, not applied to the dialog from the calling thread.
                UpdateManager.mainHandler.post(new ProgressUpdateTask(intValue, 2, (ProgressDialog) payload));
                return Unit.INSTANCE;
            case 2:
                // The identity check stops a collection that contains itself from recursing when
                // it is printed.
                if (arg == ((kotlin.collections.AbstractCollection) payload)) {
                    return "(this Collection)";
                }
                return String.valueOf(arg);
            // default handles every kind other than 0, 1, 2 and 4; placing it before case 4 does
            // not change which label matches.
            default:
                IntRange range = (IntRange) arg;
                Intrinsics.checkNotNullParameter(range, "it");
                // Kotlin substring with an IntRange includes both ends, so 0..2 of "abcdef" gives
                // "abc".
                return StringsKt.substring((CharSequence) payload, range);
            case 4:
                String line = (String) arg;
                Intrinsics.checkNotNullParameter(line, "line");
                // Plain prefixing: payload "> " and line "x" give "> x".
                return ((String) payload) + line;
        }
    }
}
