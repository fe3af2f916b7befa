/* Stand-in for ExoPlayer's PlaybackInfoUpdate under its short name: a(n) adds n acknowledged operations. */
package r0;

import app.player.PlaybackInfoUpdate;

public final class j0_2 extends PlaybackInfoUpdate {
    public j0_2(e1_2 info) {
        super(info);
    }

    public void a(int operationAcks) {
        operationCount += operationAcks;
    }
}
