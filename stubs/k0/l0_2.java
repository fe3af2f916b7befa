/* Stand-in for ExoPlayer's MediaLibraryInfo: a = registered module names, b = the same as one string
 * (r0.g0_2 registers "media3.exoplayer" when it loads). */
package k0;

import java.util.HashSet;

public final class l0_2 {
    public static final HashSet<String> a = new HashSet<>();
    public static String b = "media3.common";

    static {
        a.add("media3.common");
    }

    public static synchronized void register(String name) {
        if (a.add(name)) b = b + ", " + name;
    }
}
