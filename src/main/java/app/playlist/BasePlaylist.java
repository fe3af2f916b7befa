/*
 * Shared base of master and media playlists, holding the base URI, a read-only view of the tags
 * and the independent-segments flag; each subclass overrides z0.a_2's a(List).
 */
package app.playlist;

import java.util.Collections;
import java.util.List;

public abstract class BasePlaylist implements z0.a_2 {

    public final List<String> tags;
    public final boolean hasIndependentSegments;
    public final String baseUri;

    public BasePlaylist(String baseUri, List<String> tags, boolean hasIndependentSegments) {
        this.baseUri = baseUri;
        this.tags = Collections.unmodifiableList(tags);
        this.hasIndependentSegments = hasIndependentSegments;
    }
}
