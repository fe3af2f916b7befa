/*
 * Small function objects: HOST_ADDRESS turns an address into its host-address text for
 * DnsResolver's log lines; FINISHED_FILE accepts the image cache's finished files (not ".tmp") for
 * ImageCache.trimCache; NO_PROGRESS is the no-op progress listener of UpdateManager.downloadSilently.
 */
package app.auth;

import java.io.File;
import java.net.InetAddress;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class SimpleFunction extends Lambda implements Function1 {
    public static final SimpleFunction HOST_ADDRESS = new SimpleFunction(0);
    public static final SimpleFunction FINISHED_FILE = new SimpleFunction(1);
    public static final SimpleFunction NO_PROGRESS = new SimpleFunction(2);
    public final int kind;

    public SimpleFunction(int kind) {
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
                return Unit.INSTANCE;
        }
    }
}
