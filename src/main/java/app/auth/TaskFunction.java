package app.auth;

import android.app.ProgressDialog;

import java.net.InetAddress;
import java.util.concurrent.ConcurrentHashMap;

import q.ProgressUpdateTask;

public final class TaskFunction extends j2.g_2 implements i2.l_2 {
    public final int kind;
    public final Object payload;

    public TaskFunction(int kind, Object payload) {
        super(1);
        this.kind = kind;
        this.payload = payload;
    }

    @Override // i2.l_2
    public final Object b(Object arg) {
        Object payload = this.payload;
        switch (this.kind) {
            case 0:
                InetAddress inetAddress = (InetAddress) arg;
                v1.a_2.o(inetAddress, "it");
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
                UpdateManager.mainHandler.post(new ProgressUpdateTask(intValue, 2, (ProgressDialog) payload));
                return x1.e_2.a;
            case 2:
                if (arg == ((y1.a_2) payload)) {
                    return "(this Collection)";
                }
                return String.valueOf(arg);
            default:
                m2.c_2 range = (m2.c_2) arg;
                v1.a_2.o(range, "it");
                return p2.l_2.B1((CharSequence) payload, range);
            case 4:
                String line = (String) arg;
                v1.a_2.o(line, "line");
                return ((String) payload) + line;
        }
    }
}
