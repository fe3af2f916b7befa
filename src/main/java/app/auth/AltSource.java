package app.auth;

public final class AltSource {
    public final String api;
    public final String name;
    public final String url;

    public AltSource(String url, String name, String api) {
        v1.a_2.o(url, "url");
        v1.a_2.o(name, "name");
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
        return v1.a_2.e(this.url, altSource.url) && v1.a_2.e(this.name, altSource.name) && v1.a_2.e(this.api, altSource.api);
    }

    public final int hashCode() {
        return (this.api == null ? 0 : this.api.hashCode()) + android.support.v4.media.a_2.d(this.name, this.url.hashCode() * 31, 31);
    }

    public final String toString() {
        return "AltSource(url=" + this.url + ", name=" + this.name + ", api=" + this.api + ")";
    }
}
