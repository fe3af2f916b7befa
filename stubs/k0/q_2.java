/* Stand-in for ExoPlayer's DrmInitData (segment and playlist DRM data): only a type here, no members are called. */
package k0;

public final class q_2 {
}
