/*
 * Small background/main-thread jobs chosen by kind (the three objects are cast per kind):
 *  8  DnsResolver's latency probe: (address, latency map, latch) → map[ip] = ms when it answered, count down;
 *  10 UpdateManager.checkUpdate's "checking" progress: (activity, finished flag, holder) → shown
 *     unless the check already finished, kept in the holder for UpdateResultTask to close;
 *  11 the update manifest through the cloud page: (result reference, latch, activity);
 *  12 the update manifest from the base URL: (result reference, latch, base URL).
 * Kinds 11 and 12 race: the first manifest goes into the reference and releases the latch.
 */
package app.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import java.net.InetAddress;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.internal.Ref;

public final class CheckTask implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public CheckTask(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void run() {
        switch (kind) {
            case 8: {
                String ip = ((InetAddress) first).getHostAddress();
                if (ip == null) ip = "";
                try {
                    long ms = DnsResolver.measureLatency(true, ip);
                    if (ms >= 0) ((ConcurrentHashMap<String, Long>) second).put(ip, ms);
                } finally {
                    ((CountDownLatch) third).countDown();
                }
                return;
            }
            case 10: {
                Activity activity = (Activity) first;
                if (((AtomicBoolean) second).get() || activity.isFinishing()) return;
                ProgressDialog pd = new ProgressDialog(activity);
                pd.setMessage("正在检查更新…");
                pd.setCanceledOnTouchOutside(false);
                pd.show();
                ((Ref.ObjectRef) third).element = pd;
                return;
            }
            case 11:
            case 12: {
                UpdateInfo2 info = null;
                try {
                    if (kind == 11) {
                        String raw = CloudWebBridge.evaluate((Activity) third, UpdateManager.getManifestPath(), 4);
                        if (raw != null) info = UpdateManager.parseManifest(raw);
                    } else {
                        info = UpdateManager.fetchManifest((String) third);
                    }
                } catch (Exception e) {
                    Log.d("LTVUPD", "manifest(" + kind + ") failed: " + e.getMessage());
                }
                if (info != null) {
                    ((AtomicReference<UpdateInfo2>) first).compareAndSet(null, info);
                    ((CountDownLatch) second).countDown();
                }
                return;
            }
        }
    }
}
