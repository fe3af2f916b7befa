/* Stand-in for ExoPlayer's SeekMap: a stream's duration (us, unset = -9223372036854775807) and whether it
 * can be seeked; Unseekable is a map that cannot. */
package androidx.media3.extractor;

public interface SeekMap {
    long getDurationUs();

    boolean isSeekable();

    final class Unseekable implements SeekMap {
        private final long durationUs;

        public Unseekable(long durationUs) {
            this.durationUs = durationUs;
        }

        @Override public long getDurationUs() {
            return durationUs;
        }

        @Override public boolean isSeekable() {
            return false;
        }
    }
}
