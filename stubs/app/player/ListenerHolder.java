/* Stand-in for ExoPlayer's player ComponentListener: the renderer and surface callbacks of playerInternal. */
package app.player;

public final class ListenerHolder {
    public final PlayerInternal playerInternal;

    public ListenerHolder(PlayerInternal playerInternal) {
        this.playerInternal = playerInternal;
    }
}
