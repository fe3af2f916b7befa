/*
 * Dialog cancel hook that calls UpdateManager.holdUntilTomorrow, the same call the download
 * buttons make, so cancelling the dialog and pressing download are handled alike.
 */
package app.auth;

import android.content.Context;
import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateCancelListener implements DialogInterface.OnCancelListener {
    public final Context context;

    public UpdateCancelListener(Context context) {
        this.context = context;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        UpdateManager updateManager = UpdateManager.INSTANCE;
        Context context = this.context;
        // The context is null-checked only when the dialog is cancelled, not in the constructor.
        Intrinsics.checkNotNull(context);
        UpdateManager.holdUntilTomorrow(context);
    }
}
