/*
 * Small function objects: n, o, q, r, s turn an address into its host-address text for
 * DnsResolver's log lines; u accepts the image cache's finished files (not ".tmp") for
 * ImageCache.trimCache; z is the no-op progress listener of UpdateManager.downloadSilently.
 */
package androidx.lifecycle;

import java.io.File;
import java.net.InetAddress;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class g0_2 extends Lambda implements Function1 {
    public static final g0_2 n = new g0_2(0);
    public static final g0_2 o = new g0_2(0);
    public static final g0_2 q = new g0_2(0);
    public static final g0_2 r = new g0_2(0);
    public static final g0_2 s = new g0_2(0);
    public static final g0_2 u = new g0_2(1);
    public static final g0_2 z = new g0_2(2);
    public final int kind;

    public g0_2(int kind) {
        super(1);
        this.kind = kind;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                String hostAddress = ((InetAddress) obj).getHostAddress();
                return hostAddress == null ? "?" : hostAddress;
            case 1:
                File file = (File) obj;
                return Boolean.valueOf(file.isFile() && !file.getName().endsWith(".tmp"));
            default:
                return kotlin.Unit.INSTANCE;
        }
    }
}
