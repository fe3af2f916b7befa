package app.auth;

public final class UpdateInfo2 {
    public final int code;
    public final String name;
    public final String note;
    public final String sha256;
    public final String url;

    public UpdateInfo2(int code, String name, String url, String sha256, String note) {
        v1.a_2.o(url, "url");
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
        return this.code == other.code && v1.a_2.e(this.name, other.name) && v1.a_2.e(this.url, other.url) && v1.a_2.e(this.sha256, other.sha256) && v1.a_2.e(this.note, other.note);
    }

    public final int hashCode() {
        return this.note.hashCode() + android.support.v4.media.a_2.d(this.sha256, android.support.v4.media.a_2.d(this.url, android.support.v4.media.a_2.d(this.name, this.code * 31, 31), 31), 31);
    }

    public final String toString() {
        return "Info(code=" + this.code + ", name=" + this.name + ", url=" + this.url + ", sha256=" + this.sha256 + ", note=" + this.note + ")";
    }
}
