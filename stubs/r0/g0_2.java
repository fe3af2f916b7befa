/* Stand-in for ExoPlayer's player (ExoPlayerImpl), made by PlayerActivity as new g0_2(context); it is
 * TaskDispatcher's app.player.PlayerInternal. A plain stand-in: it decodes and renders nothing. It keeps
 * the player's state (Y) and moves it the way the player does: commands mask the state at once and tell
 * listeners (l), and the playback thread (k) takes the same command, finds the item ready (nothing to
 * buffer) and sends its PlaybackInfoUpdate back as TaskDispatcher kind 3 on the application handler (i),
 * which applies it once every pending operation (C) is acknowledged. Durations are unknown (unset). */
package r0;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.Surface;
import android.view.TextureView;

import app.dispatch.TaskDispatcher;
import app.event.ListenerEvent;
import app.player.MediaPeriodHolder;
import app.player.PlayerInternal;
import app.player.PlayerMessageHandler;
import app.player.PlaylistTimeline;

import java.util.ArrayList;
import java.util.List;

import k0.h1_2;
import k0.t1_2;
import n0.n_2;
import n0.y_2;

public final class g0_2 extends PlayerInternal implements t_2 {
    private static final long UNSET = -9223372036854775807L;

    static {
        k0.l0_2.register("media3.exoplayer");
    }

    /** The playback thread's update listener: posts each update to the player as TaskDispatcher kind 3. */
    public static final class UpdateListener {
        public final g0_2 k;

        UpdateListener(g0_2 player) {
            k = player;
        }

        public void a(j0_2 update) {
            k.i.c(new TaskDispatcher(k, 3, update));
        }
    }

    /** BecomingNoisyManager: b = setEnabled. */
    public static final class NoisyManager {
        public boolean enabled;

        public void b(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /** Wake and Wi-Fi lock managers: f = setStayAwake. */
    public static final class LockManager {
        public boolean stayAwake;

        public void f(boolean stayAwake) {
            this.stayAwake = stayAwake;
        }
    }

    /** TrackSelector: a = release. */
    public static final class TrackSelector {
        public boolean released;

        public void a() {
            released = true;
        }
    }

    public final n_2 l = new n_2((listener, flags) -> { });
    public final y_2 i;
    public final UpdateListener j = new UpdateListener(this);
    public final PlayerMessageHandler k = new PlayerMessageHandler(j);
    public final s0.a_2 r;
    public final e1.d_2 t;
    public final TrackSelector h = new TrackSelector();
    public final NoisyManager x = new NoisyManager();
    public final LockManager z = new LockManager();
    public final LockManager A = new LockManager();
    public final e_2 y = new e_2();
    public e1_2 Y = new e1_2(h1_2.EMPTY);
    public t1_2 W = new t1_2(0, 0, 1f);
    public int C;
    public AudioTrack K;
    public Surface M;
    private TextureView textureView;
    private final TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            setOutput(new Surface(texture));
        }
        @Override public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {}
        @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            setOutput(null);
            return true;
        }
        @Override public void onSurfaceTextureUpdated(SurfaceTexture texture) {}
    };

    public g0_2(Context context) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        i = new y_2(new Handler(looper));
        s0.y_2 collector = new s0.y_2();
        collector.r = new y_2(new Handler(looper));
        r = collector;
        e1.h_2 meter = new e1.h_2();
        meter.b.listeners.add(collector);
        t = meter;
        y.c = this;
    }

    // --- queries ---

    /** getCurrentPosition (ms). */
    public long l() {
        return m(Y) / 1000;
    }

    /** getDuration (ms), unset while unknown. */
    public long p() {
        if (Y.a.r()) return UNSET;
        long us = Y.a.getPeriodByUid(Y.b.uid, period).durationUs;
        return us == UNSET ? UNSET : us / 1000;
    }

    public int r() {
        return Y.e;
    }

    public boolean q() {
        return Y.l;
    }

    /** verifyApplicationThread: this stand-in makes no thread check. */
    public void K() {
    }

    /** getCurrentMediaItemIndex. */
    public int j() {
        if (Y.a.r()) return pendingIndex == -1 ? 0 : pendingIndex;
        return Y.a.getPeriodByUid(Y.b.uid, period).windowIndex;
    }

    /** isPlayingAd. */
    public boolean u() {
        return Y.b.isAd();
    }

    /** The current position (us) of a state. */
    public long m(e1_2 state) {
        return state.a.r() ? pendingIndexPositionUs : state.estimatedPositionUs();
    }

    // --- commands ---

    /** createMediaSources: one holder, with its one-window timeline, per item. */
    public ArrayList e(List items) {
        ArrayList<MediaPeriodHolder> holders = new ArrayList<>();
        for (int n = 0; n < items.size(); n++) {
            Object uid = new Object();
            holders.add(new MediaPeriodHolder(uid, new h1_2(uid, UNSET)));
        }
        return holders;
    }

    /** setMediaSources: the playlist starts at index at startMs. */
    public void B(List holders, int index, long startMs, boolean resetPosition) {
        mediaPeriodHolders = new ArrayList<>(holders);
        h1_2[] children = new h1_2[holders.size()];
        for (int n = 0; n < children.length; n++) children[n] = mediaPeriodHolders.get(n).timeline;
        h1_2 timeline = new PlaylistTimeline(children);
        e1_2 state = v(Y, timeline, w(timeline, index, startMs));
        if (state.e != 1) state = state.g(timeline.r() || index >= timeline.q() ? 4 : 2);
        C++;
        k.r.a(17, state).a();
        H(state, 0, 1, false, 4, UNSET, -1);
    }

    /** prepare. */
    public void y() {
        if (Y.e != 1) return;
        e1_2 state = Y.g(Y.a.r() ? 4 : 2);
        C++;
        k.r.a(0, null).a();
        H(state, 1, 1, false, 5, UNSET, -1);
    }

    /** setPlayWhenReady. */
    public void C(boolean playWhenReady) {
        if (Y.l == playWhenReady) return;
        e1_2 state = Y.withPlayWhenReady(playWhenReady);
        C++;
        k.r.a(1, playWhenReady).a();
        H(state, 0, 1, false, 5, UNSET, -1);
    }

    /** maybeGetSeekPosition: period uid and position (us), or null (position kept for later) when empty. */
    public Pair<Object, Long> w(h1_2 timeline, int index, long positionMs) {
        if (timeline.r()) {
            pendingIndex = index;
            pendingIndexPositionUs = positionMs == UNSET ? 0 : positionMs * 1000;
            return null;
        }
        if (index == -1 || index >= timeline.q()) index = 0;
        return Pair.create(timeline.uidOf(index), positionMs == UNSET ? 0 : n0.a0_2.L(positionMs));
    }

    /** maskTimelineAndPosition. */
    public e1_2 v(e1_2 state, h1_2 timeline, Pair<Object, Long> position) {
        e1_2 masked = position == null ? state.withPosition(new e1_2.Id(new Object(), -1), 0)
                : state.withPosition(new e1_2.Id(position.first, -1), position.second);
        masked.a = timeline;
        return masked;
    }

    /** updatePlaybackInfo: takes the new state and tells listeners what changed. */
    public void H(e1_2 state, int timelineReason, int playWhenReadyReason, boolean positionDiscontinuity,
            int discontinuityReason, long discontinuityPositionUs, int oldIndex) {
        e1_2 old = Y;
        Y = state;
        if (old.e != state.e) l.d(4, new ListenerEvent(0, state.e));
        boolean wasPlaying = old.e == 3 && old.l && old.m == 0;
        boolean playing = state.e == 3 && state.l && state.m == 0;
        if (wasPlaying != playing) l.d(7, new ListenerEvent(1, playing));
        if (!old.n.equals(state.n)) l.d(12, new ListenerEvent(2, state.n));
    }

    /** setVideoTextureView: renders to the view's surface texture, now or once it becomes available. */
    public void setVideoTextureView(TextureView view) {
        z();
        textureView = view;
        view.setSurfaceTextureListener(textureListener);
        setOutput(view.isAvailable() ? new Surface(view.getSurfaceTexture()) : null);
    }

    private void setOutput(Surface surface) {
        if (M != null) M.release();
        M = surface;
        setVideoSurface(surface);
    }

    /** removeSurfaceCallbacks: detaches the player from its TextureView. */
    public void z() {
        if (textureView != null && textureView.getSurfaceTextureListener() == textureListener) {
            textureView.setSurfaceTextureListener(null);
        }
        textureView = null;
    }

    // --- PlayerInternal's names (TaskDispatcher) for the same state ---

    @Override public int getPendingOpCount() { return C; }
    @Override public void setPendingOpCount(int count) { C = count; }
    @Override public e1_2 getPlaybackInfo() { return Y; }
    @Override public s0.a_2 getAnalyticsCollector() { return r; }
    @Override public n_2 getListeners() { return l; }
    @Override public t1_2 getPlayerMetadata() { return W; }
    @Override public void setPlayerMetadata(t1_2 videoSize) { W = videoSize; }

    @Override
    public void updatePlaybackInfo(e1_2 info, int timelineReason, int playWhenReadyReason,
            boolean positionDiscontinuity, int discontinuityReason, long discontinuityPositionUs, int oldIndex) {
        H(info, timelineReason, playWhenReadyReason, positionDiscontinuity, discontinuityReason,
                discontinuityPositionUs, oldIndex);
    }
}
