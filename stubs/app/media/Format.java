/* Stand-in for ExoPlayer's Format (TaskDispatcher kind 6); k0.t_2 extends it. No members are called. */
package app.media;

public class Format {
}
