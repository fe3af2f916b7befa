package app.auth;

import com.belnerel.movie.PlayerActivity;

public final class PlayerIntTask implements Runnable {
    public final int mode;
    public final int token;
    public final PlayerActivity activity;

    public PlayerIntTask(int i, PlayerActivity playerActivity, int i2) {
        this.mode = i2;
        this.token = i;
        this.activity = playerActivity;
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
