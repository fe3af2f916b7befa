/*
 * When run, passes token to one of three PlayerActivity HUD-hiding steps chosen by mode. Modes 0
 * and 1 are named, and any other value runs hideHudIfCurrent.
 */
package app.auth;

import com.belnerel.movie.PlayerActivity;

public final class PlayerIntTask implements Runnable {
    public final int mode;
    public final int token;
    public final PlayerActivity activity;

    /**
     * The arguments come in the order token, activity, mode, which differs from the field order.
     */
    public PlayerIntTask(int token, PlayerActivity activity, int mode) {
        this.mode = mode;
        this.token = token;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                PlayerActivity.hideAdjHudIfCurrent(this.token, this.activity);
                return;
            case 1:
                PlayerActivity.hideAdjHudFinal(this.token, this.activity);
                return;
            default:
                PlayerActivity.hideHudIfCurrent(this.token, this.activity);
                return;
        }
    }
}
