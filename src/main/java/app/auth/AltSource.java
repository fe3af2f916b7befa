/*
 * Immutable value holding a url, a name and an optional api string, with equality, hashing and
 * toString all based on those three fields.
 */
package app.auth;

import kotlin.jvm.internal.Intrinsics;

public final class AltSource {
    public final String api;
    public final String name;
    public final String url;

    /**
     * url and name must be non-null, and the checks throw otherwise; api may be null.
     */
    public AltSource(String url, String name, String api) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(name, "name");
        this.url = url;
        this.name = name;
        this.api = api;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AltSource)) {
            return false;
        }
        AltSource altSource = (AltSource) obj;
        return Intrinsics.areEqual(this.url, altSource.url) && Intrinsics.areEqual(this.name, altSource.name) && Intrinsics.areEqual(this.api, altSource.api);
    }

    public final int hashCode() {
        // Combines the fields in url, name, api order with multiplier 31; a null api contributes
        // 0, so hashing never dereferences it.
        return (this.api == null ? 0 : this.api.hashCode()) + (this.name.hashCode() + this.url.hashCode() * 31) * 31;
    }

    public final String toString() {
        return "AltSource(url=" + this.url + ", name=" + this.name + ", api=" + this.api + ")";
    }
}
