/*
 * After the app's own package has been replaced by an update, posts a TaskDispatcher carrying this
 * receiver and the context to the main thread with a 700 ms delay. Other actions are ignored.
 */
package com.belnerel.movie;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.dispatch.TaskDispatcher;

public final class PackageReplacedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) return;
        Log.d("LTVUPD", "package replaced -> will relaunch");
        new Handler(Looper.getMainLooper()).postDelayed(new TaskDispatcher(this, 17, context), 700);
    }
    public static final int initialCode = 0;
}
