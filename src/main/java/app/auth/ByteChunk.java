/*
 * A FetchOutcome variant that carries a byte array together with a separate int length.
 */
package app.auth;

import outcome.FetchOutcome;

public final class ByteChunk extends FetchOutcome {
    public final byte[] bytes;
    public final int length;

    public ByteChunk(byte[] bytes, int length) {
        this.bytes = bytes;
        this.length = length;
    }
}
