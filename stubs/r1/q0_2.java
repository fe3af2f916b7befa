/* Stand-in for Guava's ImmutableMap as ExoPlayer uses it: b = copyOf(map), in the map's order. */
package r1;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class q0_2<K, V> extends AbstractMap<K, V> {
    private final Map<K, V> map;

    private q0_2(Map<? extends K, ? extends V> map) {
        this.map = Collections.unmodifiableMap(new LinkedHashMap<>(map));
    }

    @Override public Set<Entry<K, V>> entrySet() {
        return map.entrySet();
    }

    @SuppressWarnings("unchecked")
    public static <K, V> q0_2<K, V> b(Map<? extends K, ? extends V> map) {
        return map instanceof q0_2 ? (q0_2<K, V>) map : new q0_2<>(map);
    }
}
