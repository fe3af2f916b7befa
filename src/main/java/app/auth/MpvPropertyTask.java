package app.auth;

import com.belnerel.movie.MpvCore;

/** Task MpvEventSink posts to the main thread for one native property change: runs core.onProp. */
public final class MpvPropertyTask implements Runnable {
    public final MpvCore core;
    public final int id;
    public final double value;

    public MpvPropertyTask(MpvCore core, int id, double value) {
        this.core = core;
        this.id = id;
        this.value = value;
    }

    @Override
    public final void run() {
        this.core.onProp(this.id, this.value);
    }
}
