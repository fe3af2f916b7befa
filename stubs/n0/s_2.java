/* Stand-in for ExoPlayer's LoadErrorInfo (PlaylistRefreshListener.onPlaylistError): only a type here. */
package n0;

public final class s_2 {
}
