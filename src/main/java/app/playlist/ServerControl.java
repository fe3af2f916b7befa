/*
 * A media playlist's server-control attributes (EXT-X-SERVER-CONTROL), held by MediaPlaylist; none of
 * them is read by the app.
 */
package app.playlist;

public final class ServerControl {
}
