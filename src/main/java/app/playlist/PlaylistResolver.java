/*
 * Produces an e1.q_2 from a master and media playlist, or a default one.
 */
package app.playlist;

public interface PlaylistResolver {

    e1.q_2 resolve(MasterPlaylist master, MediaPlaylist media);


    e1.q_2 resolveDefault();
}
