/*
 * Click handler for the update dialog's buttons; both kinds first call
 * UpdateManager.holdUntilTomorrow and then start a download. Kind 0 downloads inside the app
 * through startDownload. Any other kind opens info.url in a browser with an ACTION_VIEW intent. If
 * that launch throws, it falls back to the same in-app download.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class DownloadClickListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final int kind;
    public final UpdateInfo2 info;
    public final Activity activity;

    public DownloadClickListener(Context context, Activity activity, UpdateInfo2 info, int kind) {
        this.kind = kind;
        this.context = context;
        this.activity = activity;
        this.info = info;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(final DialogInterface dialogInterface, int which) {
        Object result;
        final UpdateInfo2 info = this.info;
        final Context context = this.context;
        final Activity activity = this.activity;
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "$activity");
                Intrinsics.checkNotNullParameter(info, "$info");
                UpdateManager updateManager = UpdateManager.INSTANCE;
                // context is only null-checked at click time, so a null context fails when the
                // button is pressed, not when the listener is built.
                Intrinsics.checkNotNull(context);
                UpdateManager.holdUntilTomorrow(context);
                UpdateManager.startDownload(activity, info);
                return;
            default:
                Intrinsics.checkNotNullParameter(activity, "$activity");
                Intrinsics.checkNotNullParameter(info, "$info");
                UpdateManager updateManager2 = UpdateManager.INSTANCE;
                Intrinsics.checkNotNull(context);
                UpdateManager.holdUntilTomorrow(context);
                // Any Throwable from startActivity, such as no activity able to handle the intent,
                // is captured as a Result.Failure instead of escaping the click callback.
                try {
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(info.url)));
                    result = Unit.INSTANCE;
                } catch (Throwable error) {
                    result = new Result.Failure(error);
                }
                boolean failed = result instanceof Result.Failure;
                Throwable failure = failed ? ((Result.Failure) result).exception : null;
                if (failure != null) {
                    // The failure is logged under the LTVUPD tag before the fallback below runs.
                    Log.w("LTVUPD", "浏览器拉起失败: " + failure.getMessage());
                }
                if (!failed) {
                    // Long toast warning that the browser route skips the SHA-256 check and that
                    // the user must open the downloaded package and grant install permission to
                    // the browser.
                    Toast.makeText(activity, "已交给浏览器下载：这条路不做 SHA-256 校验，下载完要点开安装包、授权对象变成浏览器", 1).show();
                    return;
                } else {
                    // Short toast saying no browser is available; the in-app download of kind 0
                    // then runs, so the user still gets a download.
                    Toast.makeText(activity, "这台机器没有可用的浏览器，改在应用内下载", 0).show();
                    UpdateManager.startDownload(activity, info);
                    return;
                }
        }
    }
}
