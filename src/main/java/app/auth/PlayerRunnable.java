/*
 * Runnable that runs one of two PlayerActivity probes with a string value, and the order of the
 * constructor arguments decides which one.
 */
package app.auth;

import com.belnerel.movie.PlayerActivity;

public final class PlayerRunnable implements Runnable {
    public final int kind;
    public final PlayerActivity activity;
    public final String value;

    /**
     * The (activity, value) order sets kind 1, which runs probeEpisodeUrl.
     */
    public PlayerRunnable(PlayerActivity playerActivity, String value) {
        this.kind = 1;
        this.activity = playerActivity;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                PlayerActivity.probeQualityTiersTask(this.activity, this.value);
                return;
            default:
                PlayerActivity.probeEpisodeUrl(this.activity, this.value);
                return;
        }
    }

    /**
     * The (value, activity) order sets kind 0, which runs probeQualityTiersTask, so swapping the
     * arguments changes the task that runs.
     */
    public PlayerRunnable(String value, PlayerActivity playerActivity) {
        this.kind = 0;
        this.value = value;
        this.activity = playerActivity;
    }
}
