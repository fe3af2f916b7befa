/*
 * Handles dialog button clicks for two dialogs, chosen by kind. Kind 0 opens the system security
 * settings for an UpdateManager prompt. Any other kind cancels the transfer a CloudWebBridge call
 * is waiting on. first and second hold the objects each kind needs and are cast in onClick.
 */
package app.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    /**
     * Kind 0 expects first to be an UpdateManager and second an Activity. Other values expect an
     * AtomicBoolean and a ProgressDialog, or the casts throw ClassCastException.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public DialogClickListener2(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                UpdateManager updateManager = (UpdateManager) this.first;
                Activity activity = (Activity) this.second;
                Intrinsics.checkNotNullParameter(updateManager, "$this_runCatching");
                Intrinsics.checkNotNullParameter(activity, "$a");
                Object it;
                try {
                    activity.startActivity(new Intent("android.settings.SECURITY_SETTINGS"));
                    it = Unit.INSTANCE;
                } catch (Throwable th) {
                    it = new Result.Failure(th);
                }
                // fall back to the general settings screen
                if ((it instanceof Result.Failure ? ((Result.Failure) it).exception : null) != null) {
                    try {
                        activity.startActivity(new Intent("android.settings.SETTINGS"));
                    } catch (Throwable th2) {
                    }
                }
                return;
            default:
                AtomicBoolean atomicBoolean = (AtomicBoolean) this.first;
                ProgressDialog progressDialog = (ProgressDialog) this.second;
                Intrinsics.checkNotNullParameter(atomicBoolean, "$cancelled");
                Intrinsics.checkNotNullParameter(progressDialog, "$this_apply");
                // Sets the flag first. It then fails the active sink with a fixed message and
                // counts its latch down, so the blocked caller wakes at once instead of waiting
                // out its timeout.
                atomicBoolean.set(true);
                JsChunkSink jsChunkSink = JsSinkRelay.instance;
                if (jsChunkSink != null) {
                    jsChunkSink.finalPayload.set("已取消");
                    jsChunkSink.done.countDown();
                }
                try {
                    progressDialog.dismiss();
                } catch (Throwable th3) {
                }
                return;
        }
    }
}
