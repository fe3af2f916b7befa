/*
 * Dialog dismiss hook that clears UpdateManager.promptShown whenever the dialog closes, by any
 * route.
 */
package app.auth;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {
    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        UpdateManager.promptShown = false;
    }
}
