/*
 * Background runnable that finds the newest update info and hands it to the UI. It prefers a
 * recent in-memory or loaded result, and otherwise runs two CheckTask threads that share one
 * AtomicReference and a one-count latch. It reads and writes UpdateManager's shared latestUpdate,
 * lastCheckTime and checking state, and persists any non-null result with saveLastUpdate. On
 * normal completion it posts an UpdateResultTask, delayed by delayMs through DelayedPost, to
 * UpdateManager.mainHandler, even when the result is null.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class UpdateCheckTask2 implements Runnable {
    public final Context appContext;
    /**
     * Shared mutable reference to the progress dialog, passed unchanged to UpdateResultTask.
     */
    public final Ref.ObjectRef progressDialog;
    public final long delayMs;
    /**
     * silent shortens the cache window to 60 s from 300 s and is also passed on to
     * UpdateResultTask.
     */
    public final boolean silent;
    public final Activity activity;
    public final String baseUrl;
    /**
     * Passed to UpdateResultTask as its finished flag; this runnable never sets it itself.
     */
    public final AtomicBoolean atomicBoolean;

    public UpdateCheckTask2(Context context, boolean silent, Activity activity, String baseUrl, AtomicBoolean atomicBoolean, Ref.ObjectRef progressDialog, long delayMs) {
        this.appContext = context;
        this.silent = silent;
        this.activity = activity;
        this.baseUrl = baseUrl;
        this.atomicBoolean = atomicBoolean;
        this.progressDialog = progressDialog;
        this.delayMs = delayMs;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            UpdateInfo2 updateInfo;
            Context context = this.appContext;
            boolean silent = this.silent;
            Activity activity = this.activity;
            String baseUrl = this.baseUrl;
            AtomicBoolean atomicBoolean = this.atomicBoolean;
            Ref.ObjectRef progressRef = this.progressDialog;
            long delay = this.delayMs;
            // These checks run on the worker thread, so a null activity, baseUrl, flag or dialog
            // reference fails there, not at construction.
            Intrinsics.checkNotNullParameter(activity, "$activity");
            Intrinsics.checkNotNullParameter(baseUrl, "$base");
            Intrinsics.checkNotNullParameter(atomicBoolean, "$finished");
            Intrinsics.checkNotNullParameter(progressRef, "$pd");
            // Give a check that is already running a short time to publish its result.
            if (UpdateManager.latestUpdate == null && UpdateManager.checking) {
                // Sleeps in 60 ms steps for at most 1200 ms, which is 20 sleeps, and stops early
                // once checking clears.
                for (int waited = 0; UpdateManager.checking && waited < 1200; waited += 60) {
                    Thread.sleep(60L);
                }
            }
            UpdateInfo2 latestUpdate = UpdateManager.latestUpdate;
            UpdateManager updateManager = UpdateManager.INSTANCE;
            // If nothing was published in memory, loadLastUpdate gets a chance to fill
            // UpdateManager.latestUpdate before the freshness test.
            if (latestUpdate == null) {
                Intrinsics.checkNotNull(context);
                UpdateManager.loadLastUpdate(context);
            }
            UpdateInfo2 cachedUpdate = UpdateManager.latestUpdate;
            // Example: a result checked 90 s ago is reused by a non-silent check (90000 < 300000)
            // but fetched again by a silent one (90000 >= 60000).
            long maxCacheAge = silent ? 60000L : 300000L;
            if (cachedUpdate == null || System.currentTimeMillis() - UpdateManager.lastCheckTime >= maxCacheAge) {
                cachedUpdate = null;
            }
            if (cachedUpdate != null) {
                StringBuilder sb = new StringBuilder("cache hit code=");
                sb.append(cachedUpdate.code);
                sb.append(" age=");
                sb.append(System.currentTimeMillis() - UpdateManager.lastCheckTime);
                sb.append("ms silent=");
                sb.append(silent);
                Log.d("LTVUPD", sb.toString());
                updateInfo = cachedUpdate;
            } else {
                updateInfo = null;
            }
            if (updateInfo == null) {
                // Both threads write into one shared AtomicReference; the await below ends when
                // the latch first reaches zero or after 12 s, whichever comes first.
                AtomicReference atomicReference = new AtomicReference(null);
                CountDownLatch countDownLatch = new CountDownLatch(1);
                Thread thread = new Thread(new CheckTask(atomicReference, countDownLatch, activity, 11));
                Thread thread2 = new Thread(new CheckTask(atomicReference, countDownLatch, baseUrl, 12));
                // As daemon threads, a lookup still running after the timeout does not keep the
                // process alive.
                thread.setDaemon(true);
                thread2.setDaemon(true);
                thread.start();
                thread2.start();
                // The await result is ignored; on timeout the reference is read as it stands and
                // may still be null.
                countDownLatch.await(12000L, TimeUnit.MILLISECONDS);
                updateInfo = (UpdateInfo2) atomicReference.get();
                StringBuilder sb2 = new StringBuilder("parallel: ");
                if (updateInfo != null) {
                    sb2.append("code=");
                    sb2.append(updateInfo.code);
                    sb2.append(" name=");
                    sb2.append(updateInfo.name);
                } else {
                    sb2.append("null");
                }
                Log.d("LTVUPD", sb2.toString());
            }
            StringBuilder sb3 = new StringBuilder("check result: ");
            if (updateInfo != null) {
                sb3.append("code=");
                sb3.append(updateInfo.code);
                sb3.append(" name=");
                sb3.append(updateInfo.name);
                sb3.append(" url=");
                sb3.append(updateInfo.url);
            } else {
                sb3.append("null");
            }
            Log.d("LTVUPD", sb3.toString());
            // Only a non-null result updates latestUpdate, lastCheckTime and the saved copy; a
            // failed check leaves the previous cache untouched.
            if (updateInfo != null) {
                UpdateManager.latestUpdate = updateInfo;
                // A cache hit also reaches this point, so its lastCheckTime is reset to now and
                // the cache window starts again.
                UpdateManager.lastCheckTime = System.currentTimeMillis();
                Intrinsics.checkNotNull(context);
                UpdateManager.saveLastUpdate(context, updateInfo);
            }
            // Built and posted for null results too; the post goes through DelayedPost so the UI
            // work runs after delayMs.
            UpdateResultTask updateResultTask = new UpdateResultTask(atomicBoolean, progressRef, activity, context, updateInfo, silent, 2);
            UpdateManager.mainHandler.post(new DelayedPost(updateResultTask, delay));
        } catch (Throwable throwable) {
            // Any throwable, including InterruptedException from sleep or await, leaves run() here
            // before the UI post, so no UpdateResultTask is sent.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions (from sleep/await) without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, the cast is unchecked and the original throwable is thrown as it
        // is; the declared RuntimeException return is never produced.
        throw (T) thrown;
    }
}
