/* Stand-in for the ExoPlayer interface ExoPlayerCore declares its player as; r0.g0_2 implements it. */
package r0;

public interface t_2 {
}
