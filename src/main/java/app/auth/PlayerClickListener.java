/*
 * One View click listener class shared by the player controls, with kind choosing which
 * PlayerActivity static handler receives the activity and the clicked view.
 */
package app.auth;

import android.view.View;

import com.belnerel.movie.PlayerActivity;

public final class PlayerClickListener implements View.OnClickListener {
    public final int kind;
    public final PlayerActivity activity;

    /**
     * Kinds 0 to 8 map to the lock, close, engine, play, previous-episode, next-episode, rate,
     * quality and full-screen handlers; any other value, such as 9, goes to the rotate handler.
     */
    public PlayerClickListener(int kind, PlayerActivity playerActivity) {
        this.kind = kind;
        this.activity = playerActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Because the default branch catches every unmatched kind, an out-of-range kind becomes a
        // rotate click rather than an error.
        switch (this.kind) {
            case 0:
                PlayerActivity.lockButtonClicked(this.activity, view);
                return;
            case 1:
                PlayerActivity.closeButtonClicked(this.activity, view);
                return;
            case 2:
                PlayerActivity.engineButtonClicked(this.activity, view);
                return;
            case 3:
                PlayerActivity.playButtonClicked(this.activity, view);
                return;
            case 4:
                PlayerActivity.prevEpisodeClicked(this.activity, view);
                return;
            case 5:
                PlayerActivity.nextEpisodeClicked(this.activity, view);
                return;
            case 6:
                PlayerActivity.rateButtonClicked(this.activity, view);
                return;
            case 7:
                PlayerActivity.qualityButtonClicked(this.activity, view);
                return;
            case 8:
                PlayerActivity.fullScreenButtonClicked(this.activity, view);
                return;
            default:
                PlayerActivity.rotateButtonClicked(this.activity, view);
                return;
        }
    }
}
