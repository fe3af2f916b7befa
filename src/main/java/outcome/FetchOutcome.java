/* The common base of the image fetch outcomes: ByteChunk (the bytes) and ConfigHolder (PRIMARY, FALLBACK). */
package outcome;

public abstract class FetchOutcome {
}
