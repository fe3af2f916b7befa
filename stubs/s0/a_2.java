/* Stand-in for ExoPlayer's AnalyticsCollector interface, the type the player holds its collector as;
 * s0.y_2 implements it. */
package s0;

public interface a_2 {
}
