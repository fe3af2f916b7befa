/*
 * Describes one partial segment: every field of BaseSegment plus the independent and preload
 * flags, which the constructor stores unchanged. Segment keeps a list of these, and MediaPlaylist
 * derives durationUs from its trailing parts before it falls back to segments.
 */
package app.playlist;

import k0.q_2;

public final class Part extends BaseSegment {

    public final boolean independent;
    public final boolean preload;

    public Part(String url, Segment initializationSegment, long relativeStartTimeUs,
            int relativeDiscontinuitySequence, long startTimeUs, q_2 drmInitData,
            String fullSegmentEncryptionKeyUri, String encryptionIv, long byteRangeOffset,
            long byteRangeLength, boolean hasGapTag, boolean independent, boolean preload) {
        super(url, initializationSegment, relativeStartTimeUs, relativeDiscontinuitySequence,
                startTimeUs, drmInitData, fullSegmentEncryptionKeyUri, encryptionIv, byteRangeOffset,
                byteRangeLength, hasGapTag);
        this.independent = independent;
        this.preload = preload;
    }
}
