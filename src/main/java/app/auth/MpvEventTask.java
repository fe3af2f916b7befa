package app.auth;

import com.belnerel.movie.MpvCore;

/** Task posted to the main thread by kind; kind 3 (MpvEventSink) hands one native mpv event to core.onEv. */
public final class MpvEventTask implements Runnable {
    public final MpvCore core;
    public final int id;
    public final String data;
    public final int kind;

    public MpvEventTask(MpvCore core, int id, String data, int kind) {
        this.core = core;
        this.id = id;
        this.data = data;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3:
                this.core.onEv(this.id, this.data);
                return;
        }
    }
}
