/*
 * Turns touch gestures on the player surface into playback actions using state stored on the
 * PlayerActivity: the touch-down point, the moved flag, the adjustment axis, the long-press and
 * scrub flags and the base values. A double tap toggles play and pause, and a confirmed single tap
 * toggles the controls; both are ignored once the finger has moved. Scrolling either adjusts
 * volume or brightness along a locked vertical axis, or scrubs after a long press turns into a
 * horizontal drag. The activity has to set downX, downY and the flags at touch-down for these
 * calculations to hold.
 */
package app.auth;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ProgressBar;

import com.belnerel.movie.PlayerActivity;
import com.belnerel.movie.PlayerCore;

import kotlin.ranges.RangesKt;

public final class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final PlayerActivity activity;

    public PlayerGestureListener(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public final boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent event) {
        if (this.activity.moved) {
            return true;
        }
        PlayerCore core = this.activity.core;
        if (core != null) {
            if (core.isPlaying()) {
                core.pause();
                this.activity.showHud("已暂停");
            } else {
                core.play();
                this.activity.showHud("继续播放");
            }
        }
        if (!this.activity.controlsVisible) {
            this.activity.toggleControls();
        }
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        // Drift over 40 pixels from the touch-down point marks the gesture as moved, which later
        // cancels tap handling.
        if (Math.abs(event2.getX() - this.activity.downX) > 40.0f || Math.abs(event2.getY() - this.activity.downY) > 40.0f) {
            this.activity.moved = true;
        }
        if (!this.activity.longPressing && !this.activity.scrubbing) {
            float dx = event2.getX() - this.activity.downX;
            float dy = event2.getY() - this.activity.downY;
            // Lock the gesture to one axis: vertical adjusts volume or brightness
            if (this.activity.adjAxis == 0) {
                // adjAxis 0 means undecided; the first drag over 24 pixels chooses vertical (2) or
                // horizontal (1) and keeps it. Cancelling the long-press runnable stops a vertical
                // adjustment from turning into a long press.
                if (Math.abs(dy) > 24.0f && Math.abs(dy) >= Math.abs(dx)) {
                    this.activity.adjAxis = 2;
                    this.activity.main.removeCallbacks(this.activity.longPressRunnable);
                    this.activity.adjVolBase = this.activity.volumeFrac();
                    this.activity.adjBrightBase = this.activity.brightnessFrac();
                } else if (Math.abs(dx) > 24.0f) {
                    this.activity.adjAxis = 1;
                }
            }
            if (this.activity.adjAxis == 2) {
                int h = this.activity.texture.getHeight();
                if (h < 1) {
                    h = 1;
                }
                float start = this.activity.adjRight ? this.activity.adjVolBase : this.activity.adjBrightBase;
                // A full-height drag changes the value by 1 and dragging up raises it: on a
                // 1000-pixel view, moving up 250 pixels adds 0.25 to the base.
                float base = start - (dy / ((float) h));
                if (this.activity.adjRight) {
                    this.activity.setVolumeFrac(base);
                } else {
                    this.activity.setBrightnessFrac(base);
                }
                return true;
            }
        }
        // A horizontal drag during a long press turns into scrubbing
        if (this.activity.longPressing && !this.activity.scrubbing && Math.abs(event2.getX() - this.activity.downX) > 60.0f) {
            this.activity.longPressing = false;
            PlayerCore core = this.activity.core;
            if (core != null) {
                // Playback speed returns to resumeRate before scrubbing starts, which ends the
                // long-press speed change.
                core.setSpeed(this.activity.resumeRate);
            }
            this.activity.scrubbing = true;
            PlayerCore core2 = this.activity.core;
            this.activity.scrubStart = core2 != null ? core2.getPosition() : 0;
            this.activity.scrubTarget = this.activity.scrubStart;
            this.activity.showScrubBar(true);
        }
        if (!this.activity.scrubbing) {
            return false;
        }
        long d = this.activity.dur();
        if (d > 0) {
            int w = this.activity.texture.getWidth();
            if (w < 1) {
                w = 1;
            }
            // Horizontal offset as a fraction of the view width times the duration: with a width
            // of 1000, a duration of 600000 and a drag of 100 pixels, the target moves 60000
            // forward and is clamped to 0..duration.
            long target = this.activity.scrubStart + ((long) ((event2.getX() - this.activity.downX) / ((float) w) * ((float) d)));
            this.activity.scrubTarget = RangesKt.coerceIn(target, 0L, d);
            ProgressBar scrubBar = this.activity.scrubBar;
            if (scrubBar != null) {
                // The bar shows per-mille progress, so the target is scaled to 0..1000 of the
                // duration.
                scrubBar.setProgress((int) ((this.activity.scrubTarget * 1000) / d));
            }
            StringBuilder sb = new StringBuilder();
            this.activity.showHud(sb.append(this.activity.fmt(this.activity.scrubTarget)).append(" / ").append(this.activity.fmt(d)).append("  松手跳转").toString());
        }
        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event) {
        if (this.activity.moved) {
            return true;
        }
        this.activity.toggleControls();
        return true;
    }
}
