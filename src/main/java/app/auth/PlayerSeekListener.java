/*
 * Maps SeekBar drags to player time for PlayerActivity, treating progress as per mille of dur().
 */
package app.auth;

import android.widget.SeekBar;

import com.belnerel.movie.PlayerActivity;
import com.belnerel.movie.PlayerCore;

/** 播放器进度条拖动监听。 */
public final class PlayerSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final PlayerActivity activity;
    public PlayerSeekListener(PlayerActivity activity) { this.activity = activity; }

    @Override public void onProgressChanged(SeekBar s, int p, boolean fromUser) {
        // Only user drags update the label; e.g. progress 250 with dur() 120000 shows fmt(30000).
        if (fromUser) activity.timeNow.setText(activity.fmt(p * activity.dur() / 1000));
    }

    @Override public void onStartTrackingTouch(SeekBar s) { activity.dragging = true; }

    @Override public void onStopTrackingTouch(SeekBar s) {
        activity.markUserSeek();
        activity.dragging = false;
        // 统一用 PlayerCore 接口 seek
        PlayerCore c = activity.core;
        // A null core skips the seek, but dragging has already been cleared.
        if (c != null) c.seekTo(s.getProgress() * activity.dur() / 1000);
    }
}
