/*
 * Immutable description of an available update: version code, name, download url, expected SHA-256
 * and a note, with equality over all five fields and a readable toString.
 */
package app.auth;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateInfo2 {
    public final int code;
    public final String name;
    public final String note;
    public final String sha256;
    public final String url;

    /**
     * Only url is null-checked here; name, sha256 and note are stored exactly as given.
     */
    public UpdateInfo2(int code, String name, String url, String sha256, String note) {
        Intrinsics.checkNotNullParameter(url, "url");
        this.code = code;
        this.name = name;
        this.url = url;
        this.sha256 = sha256;
        this.note = note;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpdateInfo2)) {
            return false;
        }
        UpdateInfo2 other = (UpdateInfo2) obj;
        return this.code == other.code && Intrinsics.areEqual(this.name, other.name) && Intrinsics.areEqual(this.url, other.url) && Intrinsics.areEqual(this.sha256, other.sha256) && Intrinsics.areEqual(this.note, other.note);
    }

    public final int hashCode() {
        // Combines the fields in code, name, url, sha256, note order with multiplier 31, so infos
        // that are equal under equals also hash the same.
        return this.note.hashCode() + (this.sha256.hashCode() + (this.url.hashCode() + (this.name.hashCode() + this.code * 31) * 31) * 31) * 31;
    }

    public final String toString() {
        return "Info(code=" + this.code + ", name=" + this.name + ", url=" + this.url + ", sha256=" + this.sha256 + ", note=" + this.note + ")";
    }
}
