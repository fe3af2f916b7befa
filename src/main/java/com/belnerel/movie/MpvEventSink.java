/*
 * Hands native mpv callbacks to MpvCore by posting one task per callback onto core.main, so the
 * handling runs as a posted task and not inside the native call.
 */
package com.belnerel.movie;

import app.auth.MpvEventTask;
import app.auth.MpvPropertyTask;

// Receives the native mpv callbacks and posts each one onto core.main.
public final class MpvEventSink implements MpvJni.Sink {
    public final MpvCore core;

    public MpvEventSink(MpvCore core) {
        this.core = core;
    }

    @Override public void onEvent(int id, String data) {
        core.main.post(new MpvEventTask(core, id, data, 3));
    }

    @Override public void onPropertyChange(int fmt, double value, String data) {
        core.main.post(new MpvPropertyTask(core, fmt, value));
    }
}
