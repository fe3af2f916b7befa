/* Stand-in for ExoPlayer's ExoPlaybackException: k the error code, b() its name. */
package r0;

import app.player.PlaybackException;

public final class o_2 extends PlaybackException {
    public final int k;

    public o_2(String message, Throwable cause, int errorCode) {
        super(message, cause);
        k = errorCode;
    }

    public String b() {
        switch (k) {
            case 1000: return "ERROR_CODE_UNSPECIFIED";
            case 1001: return "ERROR_CODE_REMOTE_ERROR";
            case 1002: return "ERROR_CODE_BEHIND_LIVE_WINDOW";
            case 1003: return "ERROR_CODE_TIMEOUT";
            case 1004: return "ERROR_CODE_FAILED_RUNTIME_CHECK";
            case 2000: return "ERROR_CODE_IO_UNSPECIFIED";
            case 2001: return "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED";
            case 2002: return "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT";
            case 2003: return "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE";
            case 2004: return "ERROR_CODE_IO_BAD_HTTP_STATUS";
            case 2005: return "ERROR_CODE_IO_FILE_NOT_FOUND";
            case 3001: return "ERROR_CODE_PARSING_CONTAINER_MALFORMED";
            case 3002: return "ERROR_CODE_PARSING_MANIFEST_MALFORMED";
            case 4001: return "ERROR_CODE_DECODER_INIT_FAILED";
            case 4003: return "ERROR_CODE_DECODING_FAILED";
            // This stub names only some codes: a defined one such as 2006 gives "invalid error
            // code", where media3's getErrorCodeName names it.
            default: return k >= 1000000 ? "custom error code" : "invalid error code";
        }
    }
}
