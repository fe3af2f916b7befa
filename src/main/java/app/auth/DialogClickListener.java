/*
 * Built with a context and a mode, then used as a dialog button listener. onClick does not look at
 * which button was pressed, apart from passing it on in mode 0.
 */
package app.auth;

import android.content.Context;
import android.content.DialogInterface;

import com.belnerel.movie.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/** Dialog button handler: mode 0 hands off to {@link MainActivity}, otherwise {@code UpdateManager.saveHold(context, now + 7d, "7d")}. */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Context context;

    public DialogClickListener(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int mode = this.mode;
        Context context = this.context;
        switch (mode) {
            case 0:
                // Mode 0 casts the context, so the context must be a MainActivity or this throws
                // ClassCastException.
                MainActivity.exitApp((MainActivity) context, dialog, which);
                return;
            default:
                UpdateManager manager = UpdateManager.INSTANCE;
                Intrinsics.checkNotNull(context);
                // 604800000 ms is 7 × 24 × 3600 × 1000, and the hold counts from the click time,
                // not from when the dialog was shown.
                UpdateManager.saveHold(context, System.currentTimeMillis() + 604800000L, "7d");
                return;
        }
    }

}
