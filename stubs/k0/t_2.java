/* Stand-in for ExoPlayer's Format as the playlist model names it; it is TaskDispatcher's app.media.Format. */
package k0;

public final class t_2 extends app.media.Format {
}
