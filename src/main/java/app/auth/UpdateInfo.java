/*
 * An immutable value holding a version code, download URL, checksum and force flag, all final and
 * set once by the constructor.
 */
package app.auth;

/** Update description. */
public final class UpdateInfo {
    public final boolean forceUpdate;
    public final int versionCode;
    public final String url;
    public final String checksum;

    public UpdateInfo(int versionCode, String url, String checksum, boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
        this.versionCode = versionCode;
        this.url = url;
        this.checksum = checksum;
    }

}
