/* Stand-in for ExoPlayer's FilterableManifest: a(streamKeys) = copy keeping only the selected tracks. */
package z0;

import java.util.List;

public interface a_2<T> {
    T a(List streamKeys);
}
