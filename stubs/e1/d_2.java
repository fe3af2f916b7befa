/* Stand-in for ExoPlayer's BandwidthMeter interface; e1.h_2 implements it. */
package e1;

public interface d_2 {
}
