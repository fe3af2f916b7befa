/*
 * Describes a full media segment: the shared BaseSegment fields plus a title and a list of Part
 * entries. The short constructor delegates to the full one, so both paths end in the same super
 * call.
 */
package app.playlist;

import java.util.List;

import k0.q_2;
import r1.f1_2;
import r1.n0_2;

public final class Segment extends BaseSegment {

    public final String title;
    public final n0_2 parts;

    public Segment(String uri, long byteRangeOffset, long byteRangeLength,
            String fullSegmentEncryptionKeyUri, String encryptionIV) {
        // The short form has no initialization segment, an empty title, relative start 0, relative
        // discontinuity -1, the start-time sentinel that MediaPlaylist treats as unset, no DRM
        // data, no gap and parts f1_2.o.
        this(uri, null, "", 0, -1, -9223372036854775807L, null, fullSegmentEncryptionKeyUri,
                encryptionIV, byteRangeOffset, byteRangeLength, false, f1_2.o);
    }

    public Segment(String url, Segment initializationSegment, String title,
            long relativeStartTimeUs, int relativeDiscontinuitySequence, long startTimeUs,
            q_2 drmInitData, String fullSegmentEncryptionKeyUri, String encryptionIv,
            long byteRangeOffset, long byteRangeLength, boolean hasGapTag,
            List<Part> parts) {
        super(url, initializationSegment, relativeStartTimeUs, relativeDiscontinuitySequence,
                startTimeUs, drmInitData, fullSegmentEncryptionKeyUri, encryptionIv, byteRangeOffset,
                byteRangeLength, hasGapTag);
        this.title = title;
        this.parts = n0_2.i(parts);
    }
}
