/*
 * When run, calls one static PlayerActivity step chosen by mode, so a single Runnable class serves
 * the player's posted timers and probes.
 */
package app.auth;

import com.belnerel.movie.PlayerActivity;

public final class PlayerActionTask implements Runnable {
    /**
     * Values 0 to 9 each pick a named step. Any other value, including a negative one, runs
     * finishOnFailure.
     */
    public final int mode;
    public final PlayerActivity activity;

    public PlayerActionTask(int mode, PlayerActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The mode is read on every run, so a task can be posted repeatedly with the same result.
        switch (this.mode) {
            case 0:
                PlayerActivity.onStartupTimeout(this.activity);
                return;
            case 1:
                PlayerActivity.runPillarProbe(this.activity);
                return;
            case 2:
                PlayerActivity.finishIfNoAlt(this.activity);
                return;
            case 3:
                PlayerActivity.probeTiersAfterMpvStart(this.activity);
                return;
            case 4:
                PlayerActivity.longPressTask(this.activity);
                return;
            case 5:
                PlayerActivity.hideControlsTask(this.activity);
                return;
            case 6:
                PlayerActivity.hideUnlockTask(this.activity);
                return;
            case 7:
                PlayerActivity.probeQualityLater(this.activity);
                return;
            case 8:
                PlayerActivity.showLoadingIfBuffering(this.activity);
                return;
            case 9:
                PlayerActivity.tickTask(this.activity);
                return;
            default:
                PlayerActivity.finishOnFailure(this.activity);
                return;
        }
    }
}
