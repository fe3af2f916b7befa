/* Stand-in for ExoPlayer's playback thread (ExoPlayerImplInternal): r its handler on thread
 * "ExoPlayer:Playback". Each command (17 set sources, 0 prepare, 1 play-when-ready, 3 seek, 4 parameters)
 * changes its own PlaybackInfo and is acknowledged in one PlaybackInfoUpdate sent back to the player.
 * Nothing is loaded or decoded: an item that would buffer is ready at once. x() = release, which waits
 * up to 500 ms for the thread and says whether it finished. */
package app.player;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import k0.u0_2;
import r0.e1_2;
import r0.g0_2;
import r0.j0_2;
import r0.l0_2;

public final class PlayerMessageHandler implements Handler.Callback {
    private static final int RELEASE = 7;

    public final n0.y_2 r;
    private final HandlerThread thread = new HandlerThread("ExoPlayer:Playback");
    private final g0_2.UpdateListener listener;
    private final CountDownLatch released = new CountDownLatch(1);
    private e1_2 info = new e1_2(k0.h1_2.EMPTY);

    public PlayerMessageHandler(g0_2.UpdateListener listener) {
        this.listener = listener;
        thread.start();
        r = new n0.y_2(new Handler(thread.getLooper(), this));
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == RELEASE) {
            info = info.g(1);
            released.countDown();
            thread.quit();
            return true;
        }
        e1_2 state = info;
        switch (msg.what) {
            case 17:
                state = ((e1_2) msg.obj).copy();
                break;
            case 0:
                state = state.g(state.a.r() ? 4 : 2);
                break;
            case 1:
                state = state.withPlayWhenReady((Boolean) msg.obj);
                break;
            case 3:
                l0_2 seek = (l0_2) msg.obj;
                if (!seek.a.r()) {
                    state = state.withPosition(new e1_2.Id(seek.a.uidOf(seek.b), -1), seek.c);
                    if (state.e == 4) state = state.g(2);
                }
                break;
            case 4:
                state = state.f((u0_2) msg.obj);
                break;
            default:
                return false;
        }
        if (state.e == 2) state = state.g(3);
        info = state;
        j0_2 update = new j0_2(state);
        update.a(1);
        if (msg.what == 3) {
            update.positionUpdated = true;
            update.positionUs = 1;
        } else if (msg.what == 1) {
            update.playStateUpdated = true;
            update.playState = 1;
        }
        listener.a(update);
        return true;
    }

    public boolean x() {
        if (released.getCount() == 0 || !thread.isAlive()) return true;
        r.a.sendEmptyMessage(RELEASE);
        try {
            return released.await(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
